// Stand-in for com.android.billingclient.api.Purchase (billing service of Google Play): a purchase,
// read from its JSON (fields purchaseToken, purchaseState with 4 = pending, acknowledged,
// obfuscatedAccountId) and kept with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		originalJson = jsonPurchaseInfo;
		this.signature = signature;
		json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getPurchaseToken() {
		return json.optString("token", json.optString("purchaseToken"));
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged", true);
	}

	/** null when the purchase carries no account id. */
	public AccountIdentifiers getAccountIdentifiers() {
		String account = json.optString("obfuscatedAccountId", null);
		return account == null ? null : new AccountIdentifiers(account);
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}
}
