// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (sign-in service of Google
// Play services): the signed-in account, named by its e-mail, with the id token made at sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String email;
	private final String idToken;

	GoogleSignInAccount(String email, String idToken) {
		this.email = email;
		this.idToken = idToken;
	}

	/**
	 * This is set even if requestIdToken was never called, unlike the library.
	 */
	public String getIdToken() {
		return idToken;
	}

	@Override
	public String toString() {
		return "GoogleSignInAccount{" + email + "}";
	}
}
