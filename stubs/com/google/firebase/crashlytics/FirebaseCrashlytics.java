// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (crash reports of Firebase): each
// recorded exception is written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		if (throwable == null)
			Log.w("FirebaseCrashlytics", "A null value was passed to recordException. Ignoring.");
		else
			Log.e("FirebaseCrashlytics", "Recorded exception", throwable);
	}
}
