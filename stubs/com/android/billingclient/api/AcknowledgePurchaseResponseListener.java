// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (billing service of Google Play).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
