// Stand-in for com.google.firebase.messaging.FirebaseMessaging (push service of Firebase): the
// registration token is made once per install and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private FirebaseMessaging() {
	}

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", 0);
		String token = prefs.getString("token", null);
		if (token == null) {
			// Random here and never renewed; Firebase fetches its token from its servers and may
			// replace it.
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).apply();
		}
		return Tasks.forResult(token);
	}
}
