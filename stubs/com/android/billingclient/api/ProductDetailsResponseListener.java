// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (billing service of Google Play).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
