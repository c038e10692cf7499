// Stand-in for com.google.android.play.core.integrity.IntegrityTokenRequest (device check service of
// Google Play): a token request carrying a nonce.
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {
	private final String nonce;

	private IntegrityTokenRequest(String nonce) {
		this.nonce = nonce;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private String nonce;

		public Builder setNonce(String nonce) {
			this.nonce = nonce;
			return this;
		}

		public IntegrityTokenRequest build() {
			return new IntegrityTokenRequest(nonce);
		}
	}
}
