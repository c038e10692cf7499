/*
 * Receives Firebase Cloud Messaging events and hands them to subclass hooks: each new registration
 * token goes straight to sendTokenToServer, and for a data message one entry, keyed by
 * getParameterName, is parsed as a JSON object and passed to handleData with the application
 * context.
 */
package eu.obdalia.lib.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FcmService extends FirebaseMessagingService {

    protected static boolean debug;

    @Override
    public void onNewToken(String s) {
        sendTokenToServer(s);
    }

    protected abstract void handleData(Context c, JSONObject data);

    protected String getParameterName() {
        return "d";
    }

    protected abstract void sendTokenToServer(String token);


    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (debug) Log.d("FCM","Got message");
        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            if (debug) Log.d("FCM","Message data:"+message.getData());
            try {
                String s = message.getData().get(getParameterName());
                if (debug) Log.d("FCM","My data:"+s);
                // A data message without the expected key is dropped silently, so handleData is
                // never given null.
                if (s == null) return;
                JSONObject data = new JSONObject(s);
                handleData(getApplicationContext(), data);
            } catch(JSONException e) {
                // Malformed JSON is reported to Crashlytics and not rethrown, so the message is
                // simply lost.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            super.onMessageReceived(message);
        }
    }

}
