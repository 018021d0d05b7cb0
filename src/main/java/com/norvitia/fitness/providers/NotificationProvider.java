/*
 * Builds and posts one status notification for the app, replacing its text on each call. The
 * constructor registers a low-importance channel on Android O and later, so the channel exists
 * before any notification uses it. The system manager and the builder are created lazily and then
 * reused. Because every post uses the same id, notify updates one notification in place and
 * cancelNotifications removes it.
 */
package com.norvitia.fitness.providers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norvitia.staticmob.R;
import com.norvitia.staticmob.activities.MainActivity;

public class NotificationProvider extends ContextWrapper {
    /**
     * This id is used both to create the channel and to build the notification; the two must match
     * for the notification to show on Android O and later.
     */
    private static final String NOTIFICATIONS_ACTIVITY_CHANNEL_ID = "com.norvitia.fitzeeewalk.activity_chanel_id";
    public static final int NOTIFICATION_UNIQUE_ID = 1;

    private NotificationManager manager;
    private NotificationCompat.Builder notification;

    public NotificationProvider(Context base) {
        super(base);
        createNotificationChannel();
    }

    public void createNotificationChannel() {
        // Channels only exist from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATIONS_ACTIVITY_CHANNEL_ID,
                    getString(R.string.application_name),
                    NotificationManager.IMPORTANCE_LOW);
            getManager().createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder getNotification(String contentText) {
        // The builder is made once and reused, so only the content text changes between calls.
        // Tapping dismisses the notification and opens MainActivity, reusing an instance already
        // at the top of the stack instead of stacking a new one.
        if(this.notification == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            this.notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATIONS_ACTIVITY_CHANNEL_ID)
                    .setContentTitle(getString(R.string.application_name))
                    .setSmallIcon(R.drawable.ic_directions_run_white_24dp)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
        }
        this.notification.setContentText(contentText);
        return notification;
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void notify(String contentText) {
        // Posting again with the same id replaces the earlier notification rather than adding a
        // second one.
        getManager().notify(NOTIFICATION_UNIQUE_ID, getNotification(contentText).build());
    }

    public void cancelNotifications() {
        getManager().cancel(NOTIFICATION_UNIQUE_ID);
    }

}
