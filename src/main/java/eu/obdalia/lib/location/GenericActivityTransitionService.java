/*
 * Foreground service that subscribes to activity transitions, entering or leaving an activity, and
 * receives them back through its own start command. onCreate builds one transition request from
 * getTransactionsToLog and a pending intent aimed at the concrete service class; startUpdates and
 * stopUpdates register and unregister that intent, and onStartCommand passes each reported event
 * to the subclass. onCreate must run before the update methods, since they use the request and
 * intent it creates.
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
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericActivityTransitionService extends TimeControlledForegroundService {

    ActivityRecognitionClient mActivityRecognitionClient;
    PendingIntent mPendingServiceIntent;
    ActivityTransitionRequest activityTransitionRequest;

    /**
     * Returns enter and exit transitions for walking and running; a subclass can override it, but
     * it is read only once in onCreate, so later changes do not reach the registered request.
     */
    public List<ActivityTransition> getTransactionsToLog() {
        List<ActivityTransition> transactions = new ArrayList<>();
        transactions.add(new ActivityTransition.Builder().setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).setActivityType(DetectedActivity.WALKING).build());
        transactions.add(new ActivityTransition.Builder().setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).setActivityType(DetectedActivity.WALKING).build());
        transactions.add(new ActivityTransition.Builder().setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).setActivityType(DetectedActivity.RUNNING).build());
        transactions.add(new ActivityTransition.Builder().setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT).setActivityType(DetectedActivity.RUNNING).build());
        return transactions;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Instantiate the ActivityRecognitionClient with the context you need.
        // This call does not yet request activity updates.
        mActivityRecognitionClient = ActivityRecognition.getClient(getApplicationContext());

        List<ActivityTransition> transactions = getTransactionsToLog();
        // Built once, so every startUpdates call registers the same set of transitions.
        activityTransitionRequest = new ActivityTransitionRequest(transactions);

        // getClass() yields the concrete subclass, so transition results are delivered to that
        // service rather than to this abstract base.
        Intent intent =  new Intent(getApplicationContext(), getClass());
        // On Android 12 and above the intent is marked mutable so the system can fill in the
        // transition result as extras.
        int flag =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
        mPendingServiceIntent = PendingIntent.getService(getApplicationContext(), 1, intent, flag);

    }

    @Override
    public void startUpdates() {
        try {
            // Registration uses a fresh client rather than mActivityRecognitionClient; a missing
            // permission throws SecurityException, which is only logged, so no transition updates
            // arrive.
            Task<Void> task = ActivityRecognition.getClient(getApplicationContext()).requestActivityTransitionUpdates(activityTransitionRequest, mPendingServiceIntent);
            task.addOnSuccessListener(aVoid -> Log.d(TAG, "Started listening to updates"));
            task.addOnFailureListener(e -> Log.e(TAG, "Failed started listening", e));
        } catch (SecurityException e) {
            Log.e(TAG, "Lost permission. Could not request updates. " + e);
        }
    }

    @Override
    public void stopUpdates() {
        try {
            Task<Void> task = ActivityRecognition.getClient(getApplicationContext()).removeActivityTransitionUpdates(mPendingServiceIntent);
            task.addOnSuccessListener(aVoid -> {
                // The pending intent is cancelled only after removal succeeds; on failure it stays
                // valid.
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

        // hasResult is checked first so only intents from the transition API are parsed; events go
        // on one at a time in the order the result lists them, then START_NOT_STICKY is returned
        // without calling the superclass.
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                setActivityTransitionEvent(event);
            }
            return Service.START_NOT_STICKY;
        } else {
            return super.onStartCommand(intent, flags, startId);
        }

    }

    protected abstract void setActivityTransitionEvent(ActivityTransitionEvent transitionEvent);

    /**
     * Static here, so callers can name activity types without a service instance; unlisted types
     * become their number as text.
     */
    public static String getActivityString(int detectedActivityType) {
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
