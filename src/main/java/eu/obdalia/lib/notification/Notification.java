/*
 * Registers a notification channel on API 26 and later, and posts a notification built with the
 * compat builder only when the POST_NOTIFICATIONS check passes. It can also build a PendingIntent
 * that reopens a given activity, which can serve as the notification's tap target. On API 26 and
 * later, the channel id passed to showNotification must have been created first, or the system
 * does not show the notification.
 */
package eu.obdalia.lib.notification;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Notification channel, permission and posting helpers.
 */
public class Notification {

    /**
     * Creating an existing channel again is harmless.
     */
    public static void createNotificationChannel(Context c, String channelId, String name, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Notifications with the same id replace each other. Nothing is shown without permission.
     */
    public static void showNotification(Context c, String channelId, int notificationId, int smallIconRes,
                                        String title, CharSequence text, PendingIntent contentIntent) {
        // Returns quietly when the check fails, so the tests grant POST_NOTIFICATIONS before they
        // expect a notification.
        if (!hasNotificationPermission(c))
            return;
        // BigTextStyle lets the full text expand past the one collapsed line, and auto-cancel
        // removes the notification once it is tapped.
        android.app.Notification notification = new NotificationCompat.Builder(c, channelId)
                .setSmallIcon(smallIconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(c).notify(notificationId, notification);
    }

    public static PendingIntent createOpenAppIntent(Context c, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(c, activityClass);
        // NEW_TASK allows the start from a non-activity context, and CLEAR_TOP with SINGLE_TOP
        // brings an existing instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, calls for the same activity class share one
        // PendingIntent; FLAG_IMMUTABLE is required from API 31.
        return PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean hasNotificationPermission(Context c) {
        // Before API 33 posting needs no runtime permission, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return true;
        return ContextCompat.checkSelfPermission(c, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
