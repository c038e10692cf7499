// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (sign-in service of Google
// Play services): what the sign-in asks for. The stand-in's sign-in always gives the chosen
// account's e-mail and an id token, so nothing asked for is kept.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestEmail() {
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
