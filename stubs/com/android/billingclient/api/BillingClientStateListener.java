// Stand-in for com.android.billingclient.api.BillingClientStateListener (billing service of Google Play).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
