/*
 * Receives push messages through the FcmService base and turns each payload into game Data. A
 * system notification is shown when no CPActivity is active or when the payload carries a purchase
 * message. When an activity is active, a LoadAction is queued so the game reloads its state. New
 * push tokens are stored on CPApplication. setupChannels registers the single channel that
 * displayNotification posts to.
 */
package eu.obdalia.colorplanet.messaging;

import android.content.Context;
import android.util.Log;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.LoadAction;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.lib.fcm.FcmService;
import eu.obdalia.lib.notification.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class CPFirebaseMessagingService extends FcmService {

    final static String TAG = "FBMSG";
    final static String CHANNEL_ID = "all";

    static {
        // Sets the inherited static debug flag to false as soon as the class loads.
        debug = false;
    }

    @Override
    protected void sendTokenToServer(String token) {
        CPApplication app = (CPApplication) getApplication();
        app.setFCMToken(token);
    }

    @Override
    protected void handleData(Context caller, JSONObject data) {
        try {
            Data cpData = new Data(data);
            CPActivity activeActivity = CPApplication.getActiveActivity();
            boolean showNotification = activeActivity == null || cpData.hasPurchaseMsg();
            if (showNotification) {
                displayNotification(cpData);
            }
            if (activeActivity != null) {
                CPApplication app = CPApplication.getInstance();
                // The action is only queued here; CPApplication decides when the queue is sent.
                app.addActionToQueue(new LoadAction());
            }
        }
        catch (JSONException je) {
            // A payload that cannot be parsed as Data is reported by toast and in the log, and no
            // notification or reload follows.
            CPApplication.getInstance().toastEverywhere("Error parsing FCM message as Data:" + data.toString());
            Log.e(TAG, "Error parsing FCM message as Data:" + data.toString(), je);
        }
    }

    public static void setupChannels(CPApplication app) {
        Log.d(TAG, "SetupChannels");
        Notification.createNotificationChannel(app, CHANNEL_ID,
                app.getLocalizedString(R.string.notifyChannelAll),
                app.getLocalizedString(R.string.notifyChannelAllDesc) );
    }

    private void displayNotification(Data cpData)
    {
        // Posted on CHANNEL_ID under the id carried in the payload, so a later message with the
        // same id can replace it; tapping it opens CPActivity.
        Notification.showNotification(getApplicationContext(), CHANNEL_ID, cpData.notificationId(),
                R.drawable.ic_stat_name,
                cpData.notificationTitle(), cpData.notificationText(),
                Notification.createOpenAppIntent(getApplicationContext(), CPActivity.class)
                );
    }

}
