// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (sign-in service of Google
// Play services). The sign-in intent asks for an account chooser that no activity here handles;
// whoever plays the host answers it (see GoogleSignIn.EXTRA_ACCOUNT_NAME).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	/** Action of the sign-in intent (stand-in). */
	private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.ACCOUNT_CHOOSER";

	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public Intent getSignInIntent() {
		// Unlike the library's intent, this one carries no sign-in options.
		return new Intent(ACTION_SIGN_IN);
	}

	/** Forgets the signed-in account. */
	public Task<Void> signOut() {
		GoogleSignIn.prefs(context).edit().clear().apply();
		return Tasks.forResult(null);
	}
}
