// Stand-in for com.android.billingclient.api.ProductDetails (billing service of Google Play): a
// product on sale. The stand-in service sells nothing, so none is ever made.
package com.android.billingclient.api;

public final class ProductDetails {
	private final String productId;
	private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

	ProductDetails(String productId, String formattedPrice) {
		this.productId = productId;
		oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return productId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
