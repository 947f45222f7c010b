/*
 * Runs as a started foreground service that sends one call-status update to the backend for the
 * stored running queue id, then shuts itself down. onCreate puts the service in the foreground
 * with the notification from prepareNotification. onStartCommand builds the presenter and sends
 * the request. The presenter answers through isSuccess, which on a successful request 18 clears
 * the stored queue id and tells AppController to refresh the customers queue. Whatever the result,
 * isSuccess then cancels the notification and stops the service, so each start command leads to
 * one request and one shutdown.
 */
package com.talladex.mshop.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.SplashScreen;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

public class UpdateCallStatusService extends Service implements BasicListener {

    /**
     * The same id goes to startForeground and to cancel in clearNotification, so the two calls
     * always refer to the same notification.
     */
    private static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 103;
    private static final String FOREGROUND_CHANNEL_ID = "refresh_token";
    private final String TAG = UpdateCallStatusService.class.getName();
    BasicPresenter basicPresenter;
    PreferenceHelper preferenceHelper;
    NotificationCompat.Builder notificationBuilder;
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be assigned before prepareNotification runs, because on Android O and later it
        // reads this manager to look up and create the channel.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling startForeground in onCreate puts the service in the foreground before
        // onStartCommand sends the network request.
        startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE, prepareNotification());
    }

    private Notification prepareNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is missing, so later starts reuse it; below
            // Android O there are no channels and this block is skipped.
            if (mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
                NotificationChannel mChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, "Updating call status..", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // Tapping the notification opens the splash screen as a new task and clears the app's
        // existing task.
        Intent notificationIntent = new Intent(this, SplashScreen.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent;
        // Android 12 (S) and later require a PendingIntent to state its mutability, so
        // FLAG_IMMUTABLE is added there; older versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Updating call status..")
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return notificationBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, so binding is rejected.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The presenter is created with this service as its listener, so the server reply comes
        // back through isSuccess below.
        basicPresenter = new BasicPresenter(this.getApplicationContext(), this);
        preferenceHelper = PreferenceHelper.getInstance();
        basicPresenter.callForUpdateCallStatus(preferenceHelper.getRunningQueueId());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void isSuccess(int requestType, boolean isSuccess, String response) {
        CommonUtils.logMessage(TAG, requestType + ": " + response);
        // 18: update call status request
        if (requestType == 18 && isSuccess) {
            // The queue id is cleared only after a successful update; on failure it stays stored
            // for the next start.
            PreferenceHelper.getInstance().setRunningQueueId("");
            AppController.getInstance().updateUpdateCustomersQueueListener();
        }
        // This runs for every request type and for failures as well, so the first reply always
        // ends the service.
        clearNotification();

    }

    /**
     * The notification is cancelled by the id used in startForeground, and stopSelf ends the
     * service so it does not outlive its single request.
     */
    private void clearNotification() {
        if (null != mNotificationManager) {
            mNotificationManager.cancel(NOTIFICATION_ID_FOREGROUND_SERVICE);
        }
        stopForeground(true);
        stopSelf();
    }
}
