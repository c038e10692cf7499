// Stand-in for com.android.billingclient.api.ConsumeResponseListener (billing service of Google Play).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
