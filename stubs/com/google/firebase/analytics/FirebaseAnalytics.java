// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (analytics of Firebase): user
// properties are kept (getUserProperties, a stand-in addition for tests) and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	private final Map<String, String> userProperties = new ConcurrentHashMap<>();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/** A null value removes the property. */
	public void setUserProperty(String name, String value) {
		if (value == null)
			userProperties.remove(name);
		else
			userProperties.put(name, value);
		Log.i("FirebaseAnalytics", "User property " + name + " = " + value);
	}

	public Map<String, String> getUserProperties() {
		return userProperties;
	}
}
