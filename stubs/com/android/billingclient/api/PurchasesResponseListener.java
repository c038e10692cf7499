// Stand-in for com.android.billingclient.api.PurchasesResponseListener (billing service of Google Play).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
