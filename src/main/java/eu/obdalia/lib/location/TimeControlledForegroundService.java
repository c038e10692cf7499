/*
 * A base class for a foreground service whose updates run at most a limited time after the last
 * start command. Every onStartCommand posts an ongoing notification, goes foreground and resets
 * the start time, but calls startUpdates only on the first start. Subclasses have to call
 * handleAutoRun after each update so that the time limit is checked; stopping the service, by that
 * check or from outside, calls stopUpdates in onDestroy.
 */
package eu.obdalia.lib.location;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import eu.obdalia.lib.notification.Notification;

/**
 * Foreground service whose updates run for a limited time. Each start command goes foreground,
 * starts the updates and restarts the clock; once MAX_RUN_TIME has passed without a new start,
 * handleAutoRun stops the service. Updates also stop when the service is stopped.
 */
public abstract class TimeControlledForegroundService extends Service {

    protected static final String TAG = "TCFService";
    static final String CHANNEL_ID = "foreground";
    static final int NOTIFICATION_ID = 4711;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour of SystemClock.elapsedRealtime time.
     */
    static final long MAX_RUN_TIME = 60 * 60 * 1000;

    private boolean running = false;
    private long startTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The app's label is used for the channel name and description and for the notification
        // title.
        String label = getApplicationInfo().loadLabel(getPackageManager()).toString();
        Notification.createNotificationChannel(this, CHANNEL_ID, label, label);
        android.app.Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(label)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the subclass's service type is passed along when going
            // foreground.
            startForeground(NOTIFICATION_ID, notification, getMyForegroundServiceType());
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Reset on every start command, so each new start gives the service another full run time.
        startTime = SystemClock.elapsedRealtime();
        // Keeps repeated start commands from starting the updates twice.
        if (!running) {
            running = true;
            startUpdates();
        }
        // A service killed by the system is not restarted on its own.
        return START_NOT_STICKY;
    }

    /**
     * Called after each update; stops the service once the run time is over.
     */
    void handleAutoRun() {
        // Started at 1,000 ms, a call at 3,601,001 ms gives a difference of 3,600,001, which
        // exceeds MAX_RUN_TIME, so the service stops.
        if (running && SystemClock.elapsedRealtime() - startTime > MAX_RUN_TIME) {
            Log.d(TAG, "Run time over, stopping");
            // stopSelf leads to onDestroy, which stops the updates.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Only stops updates that were started, so a service destroyed before any start command
        // does not call stopUpdates.
        if (running) {
            running = false;
            stopUpdates();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start commands.
        return null;
    }

    public abstract void startUpdates();

    public abstract void stopUpdates();

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int getMyForegroundServiceType();
}
