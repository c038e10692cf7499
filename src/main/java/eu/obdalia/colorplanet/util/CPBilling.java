/*
 * Extends the shared Billing base to declare three one-time in-app products by ID and to forward
 * each acknowledged purchase to the app's action queue. handleAcknowledgedPurchase packs the
 * purchase into a small JSON object through purchaseTOJSon, wraps it in a SyncPurchasesAction and
 * queues it on the CPApplication singleton. No subscription products are declared.
 */
package eu.obdalia.colorplanet.util;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.actions.SyncPurchasesAction;
import eu.obdalia.lib.billing.Billing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CPBilling extends Billing {
    /**
     * Built once in the static block and returned as the same list instance on every fetch; all
     * three entries use BillingClient.ProductType.INAPP.
     */
    static final ArrayList<QueryProductDetailsParams.Product> inAppsList = new ArrayList<>();

    static {
        inAppsList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId("supportw").setProductType(BillingClient.ProductType.INAPP)
                        .build());
        inAppsList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId("supportm").setProductType(BillingClient.ProductType.INAPP)
                        .build());
        inAppsList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId("supporty").setProductType(BillingClient.ProductType.INAPP)
                        .build());
    }

    public CPBilling(Context context) {
        super(context);
    }

    @Override
    protected List<QueryProductDetailsParams.Product> getInAppProductListToFetch() {
        return inAppsList;
    }

    @Override
    protected List<QueryProductDetailsParams.Product> getSubsProductListToFetch() {
        // Declares no subscription products; a null is returned rather than an empty list.
        return null;
    }

    @Override
    protected void handleAcknowledgedPurchase(Purchase purchase) {
        try {
            // A JSONException is rethrown unchecked below, so a purchase that cannot be serialized
            // fails loudly instead of being skipped.
            JSONObject obj = purchaseTOJSon(purchase);
            final CPApplication app = CPApplication.getInstance();
            SyncPurchasesAction a = new SyncPurchasesAction(obj);
            // The sync is queued rather than run here.
            app.addActionToQueue(a);
        } catch (JSONException e) {
            throw new RuntimeException("Could not transform purchase to json:" + purchase, e);
        }
    }

    /**
     * Keys are single letters: "j" holds the raw purchase JSON, "s" its signature, and "u" the
     * account ID read through getAccountIdentifiers.
     */
    JSONObject purchaseTOJSon(Purchase purchase) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("j", purchase.getOriginalJson());
        obj.put("s", purchase.getSignature());
        obj.put("u", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        return obj;
    }
}
