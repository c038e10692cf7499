/*
 * A base class that wraps a Play Billing client. The constructor builds the client and connects;
 * once setup succeeds, the product details are loaded into a map and the purchases already owned
 * are queried. Purchases from that query, from onResume and from purchase updates all pass through
 * handlePurchases, which acknowledges them when needed before handing them to the subclass. The
 * shared state is the product details map, guarded by its own lock, and a flag that stops a second
 * connection attempt while one is pending.
 */
package eu.obdalia.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connects to the billing service, loads the details of the products the subclass lists, starts
 * purchases and hands every acknowledged purchase to the subclass. Consuming is left to the
 * caller.
 */
public abstract class Billing implements PurchasesUpdatedListener {

    static final String TAG = "BILLING";

    private final BillingClient billingClient;
    private final HashMap<String, ProductDetails> productDetails = new HashMap<>();
    /**
     * Set while a startConnection call is pending and cleared when it finishes or the service
     * disconnects, so onResume can try again.
     */
    private boolean connecting = false;

    public Billing(Context context) {
        // This is the client's listener, so purchase results arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        connect();
    }

    /**
     * In-app products to load.
     */
    protected abstract List<QueryProductDetailsParams.Product> getInAppProductListToFetch();

    /**
     * Subscription products to load, or null for none.
     */
    protected abstract List<QueryProductDetailsParams.Product> getSubsProductListToFetch();

    /**
     * Called for each purchase that is paid and acknowledged.
     */
    protected abstract void handleAcknowledgedPurchase(Purchase purchase);

    private void connect() {
        if (connecting)
            return;
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Cleared even when setup fails; the client then stays not ready and the next
                // onResume calls connect again.
                connecting = false;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                    return;
                }
                // Both detail queries and the purchase query run asynchronously, so owned
                // purchases may reach the subclass before the product details are loaded.
                queryProductDetails(getInAppProductListToFetch());
                queryProductDetails(getSubsProductListToFetch());
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
            }
        });
    }

    private void queryProductDetails(List<QueryProductDetailsParams.Product> products) {
        // Skips a null or empty list, so a subclass without subscriptions can return null.
        if (products == null || products.isEmpty())
            return;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || detailsList == null)
                return;
            // The same lock getProductDetails takes; a later result replaces earlier details with
            // the same product id.
            synchronized (productDetails) {
                for (ProductDetails details : detailsList) {
                    productDetails.put(details.getProductId(), details);
                }
            }
        });
    }

    private void queryPurchases() {
        queryPurchases(BillingClient.ProductType.INAPP);
        // Only a null list skips this; an empty subscription list still makes a SUBS purchase
        // query, even though no details are loaded for it.
        if (getSubsProductListToFetch() != null)
            queryPurchases(BillingClient.ProductType.SUBS);
    }

    private void queryPurchases(String productType) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            // A failed query is dropped without a log; the next onResume asks again.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                handlePurchases(purchases);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        } else {
            // Covers every non-OK result, including a purchase the user cancels.
            Log.i(TAG, "Purchase not completed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /**
     * Pending purchases are skipped; they come back through a later update or query.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null)
            return;
        for (Purchase purchase : purchases) {
            // Pending and unknown states are skipped here.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            if (purchase.isAcknowledged()) {
                // Purchases that are owned and not consumed come back with every query, so the
                // subclass can get the same purchase more than once, for example after each
                // onResume.
                handleAcknowledgedPurchase(purchase);
            } else {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                // The subclass is told only after the acknowledgement succeeds; if it fails, the
                // purchase stays unacknowledged and is tried again on the next query.
                billingClient.acknowledgePurchase(params, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        handleAcknowledgedPurchase(purchase);
                });
            }
        }
    }

    /**
     * Reconnects if needed and looks for purchases made meanwhile.
     */
    public void onResume() {
        // A ready client only needs a new purchase query; otherwise connect runs the full setup,
        // which queries purchases as well.
        if (billingClient.isReady())
            queryPurchases();
        else
            connect();
    }

    /**
     * Null while the details are not loaded.
     */
    public ProductDetails getProductDetails(String productId) {
        synchronized (productDetails) {
            return productDetails.get(productId);
        }
    }

    /**
     * Starts the purchase of a product for the given account. The offer token is needed for
     * subscriptions only and may be null. Without loaded details nothing is bought and the player
     * is told so.
     */
    public void launchBillingFlowRaw(Activity activity, ProductDetails details, String offerToken, String obfuscatedAccountId) {
        // Details are missing until the asynchronous query finishes, or for ever if it failed, so
        // callers should pass the result of getProductDetails as it is.
        if (details == null) {
            Log.w(TAG, "Product details not loaded");
            Toast.makeText(activity, "This product cannot be bought now.", Toast.LENGTH_LONG).show();
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details);
        // Left unset for in-app products, which have no offer token.
        if (offerToken != null)
            productParams.setOfferToken(offerToken);
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(productParams.build());
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        // The result of the flow comes back later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Consuming a token again only gives an error result.
     */
    public void consumePurchase(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The outcome is only logged; nothing is retried and the subclass is not told.
        billingClient.consumeAsync(params, (billingResult, token) ->
                Log.d(TAG, "Consumed " + token + ": " + billingResult.getResponseCode()));
    }
}
