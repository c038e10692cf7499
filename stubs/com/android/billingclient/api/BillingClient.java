// Stand-in for com.android.billingclient.api.BillingClient (billing service of Google Play). It answers
// unpaid: it sells no products (details queries give an empty list, launchBillingFlow gives
// ITEM_UNAVAILABLE) and knows no purchases, except those a test adds with addPurchaseForTest.
// Listeners are called on the main thread, as the real service does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int ITEM_UNAVAILABLE = 4;
		int ITEM_NOT_OWNED = 8;
	}

	public interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	/** Owned in-app purchases per application (so each Robolectric test starts with none). */
	private static final Map<Context, List<Purchase>> PURCHASES = new WeakHashMap<>();

	private final Context context;
	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Ignored in this stub; in the Play library this call is required, and build throws
		 * without it.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Accepts a null listener, whereas the Play library's build throws without one.
		 */
		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}

	/**
	 * Test only: the account owns this in-app purchase from now on, until it is consumed. The app
	 * finds it with queryPurchasesAsync (for example on resume).
	 */
	public static void addPurchaseForTest(Context context, Purchase purchase) {
		synchronized (PURCHASES) {
			purchases(context.getApplicationContext()).add(purchase);
		}
	}

	private static List<Purchase> purchases(Context appContext) {
		List<Purchase> list = PURCHASES.get(appContext);
		if (list == null)
			PURCHASES.put(appContext, list = new ArrayList<>());
		return list;
	}

	private BillingResult result(int okCode, String message) {
		return ready ? new BillingResult(okCode, message)
				: new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
	}

	/**
	 * Always succeeds on the next main-thread turn and never calls onBillingServiceDisconnected,
	 * unlike the real service, which can fail to connect or drop.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		mainHandler.post(() -> {
			ready = true;
			stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		BillingResult r = result(BillingResponseCode.OK, "");
		mainHandler.post(() -> l.onProductDetailsResponse(r, new ArrayList<>()));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		BillingResult r = result(BillingResponseCode.OK, "");
		List<Purchase> owned = new ArrayList<>();
		if (ready && ProductType.INAPP.equals(params.productType)) {
			synchronized (PURCHASES) {
				owned.addAll(purchases(context));
			}
		}
		mainHandler.post(() -> l.onQueryPurchasesResponse(r, owned));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult r = result(BillingResponseCode.ITEM_UNAVAILABLE, "No products are sold here.");
		if (listener != null)
			mainHandler.post(() -> listener.onPurchasesUpdated(r, null));
		return r;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		synchronized (PURCHASES) {
			if (ready && purchases(context).removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken)))
				code = BillingResponseCode.OK;
		}
		BillingResult r = result(code, "");
		mainHandler.post(() -> l.onConsumeResponse(r, params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		synchronized (PURCHASES) {
			List<Purchase> owned = purchases(context);
			for (int i = 0; ready && i < owned.size(); i++) {
				Purchase p = owned.get(i);
				if (p.getPurchaseToken().equals(params.purchaseToken)) {
					try {
						owned.set(i, new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), p.getSignature()));
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					code = BillingResponseCode.OK;
				}
			}
		}
		BillingResult r = result(code, "");
		mainHandler.post(() -> l.onAcknowledgePurchaseResponse(r));
	}
}
