// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (analytics of Firebase): each user
// property set is written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void setUserProperty(String name, String value) {
		Log.i("FirebaseAnalytics", "User property " + name + " = " + value);
	}
}
