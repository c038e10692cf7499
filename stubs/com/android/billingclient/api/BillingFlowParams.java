// Stand-in for com.android.billingclient.api.BillingFlowParams (billing service of Google Play): what a
// purchase flow is to buy, and for whom. The stand-in service sells nothing, so none of it is kept.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	private BillingFlowParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			return this;
		}

		/**
		 * Checks nothing, whereas the Play library's build throws when no product details were
		 * given.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}

	public static final class ProductDetailsParams {
		private ProductDetailsParams() {
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setProductDetails(ProductDetails productDetails) {
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams();
			}
		}
	}
}
