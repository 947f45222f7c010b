/*
 * Keeps one lazily created NotifyManager and uses it to post notifications.
 * sendCustomerAvailabilityNotification first makes sure the channel exists on Android O and later.
 * It then builds a PendingIntent that restarts the app at SplashScreen and posts the notification
 * under a fresh id. Only the id counter is shared between calls, and it lives in memory, so it
 * starts again at 200 when the process restarts.
 */
package com.talladex.mshop.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talladex.mshop.R;
import com.talladex.mshop.ui.actvities.SplashScreen;

/**
 * Posts the app's message notifications on one channel. A tap opens the app from its start.
 */
public class NotifyManager {

    private static final String CHANNEL_ID = "mshop_messages";
    private static NotifyManager notifyManager;
    /**
     * Each notification gets its own id, so a new one does not replace the last.
     */
    private int notificationId = 200;

    private NotifyManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NotifyManager getNotifyManager() {
        if (notifyManager == null) {
            notifyManager = new NotifyManager();
        }
        return notifyManager;
    }

    public void sendCustomerAvailabilityNotification(Context context, String message, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; the null check means the channel is created once
        // and later calls reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MShop messages", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent notificationIntent = new Intent(context, SplashScreen.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
        // existing task so the app opens fresh from its splash screen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every notification uses request code 0 and the same intent, so they share one
        // PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // Post-increment means the first notification gets id 200 and the next gets 201.
        notificationManager.notify(notificationId++, builder.build());
    }
}
