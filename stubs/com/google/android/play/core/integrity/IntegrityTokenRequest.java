// Stand-in for com.google.android.play.core.integrity.IntegrityTokenRequest (device check service of
// Google Play): a token request carrying a nonce. The stand-in service refuses every request, so the
// nonce is not kept.
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {
	private IntegrityTokenRequest() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setNonce(String nonce) {
			return this;
		}

		public IntegrityTokenRequest build() {
			return new IntegrityTokenRequest();
		}
	}
}
