// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (billing service of Google Play).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
