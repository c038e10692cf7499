/*
 * Foreground service that subscribes to activity recognition updates every second and receives
 * them back through its own start command: onCreate builds a client and a pending intent aimed at
 * the concrete service class, startUpdates and stopUpdates register and unregister that intent,
 * and onStartCommand hands the probable activities to the subclass. onCreate must run before the
 * update methods, since they use the intent it creates.
 */
package eu.obdalia.lib.location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public abstract class GenericActivityRecognitionService extends TimeControlledForegroundService {

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    ActivityRecognitionClient mActivityRecognitionClient;
    PendingIntent mPendingServiceIntent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Instantiate the ActivityRecognitionClient with the context you need.
        // This call does not yet request activity updates.
        mActivityRecognitionClient = ActivityRecognition.getClient(getApplicationContext());

        // getClass() yields the concrete subclass, so results are delivered to that service rather
        // than to this abstract base.
        Intent intent =  new Intent(getApplicationContext(), getClass());
        // On Android 12 and above the intent is marked mutable so the system can fill in the
        // recognition result as extras.
        int flag =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 1 with FLAG_UPDATE_CURRENT makes repeated creation reuse the same pending
        // intent identity, which stopUpdates later removes.
        mPendingServiceIntent = PendingIntent.getService(getApplicationContext(), 1, intent, flag);

    }

    @Override
    public void startUpdates() {
        try {
            Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(UPDATE_INTERVAL_IN_MILLISECONDS, mPendingServiceIntent);
            task.addOnSuccessListener(aVoid -> Log.d(TAG, "Started listening to updates"));
            task.addOnFailureListener(e -> Log.e(TAG, "Failed started listening", e));
        } catch (SecurityException e) {
            // Without the activity recognition permission the request throws; it is only logged,
            // and no updates arrive.
            Log.e(TAG, "Lost permission. Could not request updates. " + e);
        }
    }

    @Override
    public void stopUpdates() {
        try {
            // Removal uses a fresh client from ActivityRecognition rather than the field, and the
            // pending intent is cancelled only after removal succeeds.
            Task<Void> task = ActivityRecognition.getClient(getApplicationContext()).removeActivityUpdates(mPendingServiceIntent);
            task.addOnSuccessListener(aVoid -> {
                mPendingServiceIntent.cancel();
                Log.d(TAG, "Stopped listening to updates");
            });
            task.addOnFailureListener(e -> Log.e(TAG, "Failed stopping", e));
        } catch (SecurityException e) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch(Exception e2) {}
            Log.e(TAG, "Failed stopping:", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Intents carrying a recognition result are consumed here with START_NOT_STICKY and never
        // reach the superclass; every other intent goes to TimeControlledForegroundService.
        if (result != null) {
            ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();
            setIdentifiedActivities(detectedActivities);
            return Service.START_NOT_STICKY;
        } else {
            return super.onStartCommand(intent, flags, startId);
        }

    }

    protected abstract void setIdentifiedActivities(ArrayList<DetectedActivity> activities);

    protected String getActivityString(int detectedActivityType) {
        switch(detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT:
                return "ON_FOOT";
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.UNKNOWN:
                return "UNKNOWN";
            case DetectedActivity.TILTING:
                return "TILTING";
            case DetectedActivity.WALKING:
                return "WALKING";
            case DetectedActivity.RUNNING:
                return "RUNNING";
            default:
                // Activity types not listed fall back to their numeric code as text.
                return "" + detectedActivityType;
        }
    }

    @Override
    int getMyForegroundServiceType() {
        // The health foreground service type is used on Android 14 and above; earlier versions get
        // 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ?
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH : 0;
    }
}
