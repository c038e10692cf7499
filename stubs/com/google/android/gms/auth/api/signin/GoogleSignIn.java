// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (sign-in service of Google Play
// services). The host answers the sign-in intent (GoogleSignInClient.getSignInIntent) with an activity
// result whose Intent carries the chosen account's e-mail in EXTRA_ACCOUNT_NAME. The account, with an
// id token made at sign-in, is kept in the app's SharedPreferences until GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {
	/** Extra of the sign-in result naming the chosen account (an e-mail address). Stand-in. */
	public static final String EXTRA_ACCOUNT_NAME = "authAccount";

	private GoogleSignIn() {
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		// The options are ignored here, whereas the library's client follows them.
		return new GoogleSignInClient(context);
	}

	/** The signed-in account, or null. */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		SharedPreferences p = prefs(context);
		String email = p.getString("email", null);
		return email == null ? null : new GoogleSignInAccount(email, p.getString("idToken", null));
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
		if (email == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account chosen")));
		// The id token is a random UUID string, not one issued by the service, and it is saved
		// with the e-mail for getLastSignedInAccount.
		GoogleSignInAccount account = new GoogleSignInAccount(email, UUID.randomUUID().toString());
		prefs(ActivityThread.currentApplication()).edit()
				.putString("email", email).putString("idToken", account.getIdToken()).apply();
		return Tasks.forResult(account);
	}
}
