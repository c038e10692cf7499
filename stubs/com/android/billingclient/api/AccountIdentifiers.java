// Stand-in for com.android.billingclient.api.AccountIdentifiers (billing service of Google Play):
// the account id the app attached to a purchase.
package com.android.billingclient.api;

public final class AccountIdentifiers {
	private final String obfuscatedAccountId;

	AccountIdentifiers(String obfuscatedAccountId) {
		this.obfuscatedAccountId = obfuscatedAccountId;
	}

	public String getObfuscatedAccountId() {
		return obfuscatedAccountId;
	}
}
