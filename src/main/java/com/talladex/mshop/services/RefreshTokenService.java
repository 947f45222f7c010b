/*
 * Foreground service that refreshes the server auth token on each start. onCreate posts an ongoing
 * notification on its own channel and enters the foreground. Each onStartCommand rebuilds the
 * presenter and requests a refresh. The reply arrives in isSuccess tagged 2. A successfully parsed
 * token triggers a user-details request for the stored user name. A "sessionExpired" failure
 * clears all preferences, asks a running video call to stop, and opens LoginActivity on a fresh
 * task. On any reply tagged 2, the notification is removed and the service stops itself.
 */
package com.talladex.mshop.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.actvities.SplashScreen;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

public class RefreshTokenService extends Service implements BasicListener {

    BasicPresenter basicPresenter;

    PreferenceHelper preferenceHelper;
    /**
     * Set in onCreate before prepareNotification runs, because the channel lookup and creation use
     * it.
     */
    private NotificationManager mNotificationManager;
    private final String TAG = RefreshTokenService.class.getName();
    private static final String FOREGROUND_CHANNEL_ID = "refresh_token";
    /**
     * startForeground and clearNotification share this id, so the cancel removes the same
     * notification.
     */
    private static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 103;
    NotificationCompat.Builder notificationBuilder;

    public RefreshTokenService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForeground(NOTIFICATION_ID_FOREGROUND_SERVICE, prepareNotification());
    }

    /**
     * On API 26 and higher a notification needs a channel. The "refresh_token" channel is created
     * once with vibration off and reused on later starts. Tapping the notification opens
     * SplashScreen in a new, cleared task.
     */
    private Notification prepareNotification() {
        // Checking if notification channel exists, create if not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Obtain notification channel using notification_id
            NotificationChannel mNotificationChannel = mNotificationManager
                    .getNotificationChannel(FOREGROUND_CHANNEL_ID);

            if (mNotificationChannel == null) {
                //If notification channel with notification_id is null then create new notification_id
                mNotificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, "Receiving Token..",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mNotificationChannel);
            }
        }

        //Create main activity launcher intent
        Intent intent = new Intent(this, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =  PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =  PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder = new NotificationCompat.Builder(this,
                FOREGROUND_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Refreshing data")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return notificationBuilder.build();
    }
    /**
     * Binding throws, so this service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        basicPresenter = new BasicPresenter(this.getApplicationContext(), this);
        preferenceHelper =  PreferenceHelper.getInstance();
        // Each start sends its own refresh request. If the service is started several times before
        // a reply, several requests go out, and the first reply tagged 2 stops the service.
        basicPresenter.callRefreshToken();
        // Uses the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void isSuccess(int responseFrom, boolean isSuccess, String message) {
        CommonUtils.logMessage(TAG,""+responseFrom+": "+message);
        // Replies with any other code are only logged and leave the service running.
        if (responseFrom == 2) {
            if (isSuccess) {
                Pair<Boolean, ?> pair = new Parse(this).parseAuthTokenResponse(message);
                if (pair.first)
                {
                    // The follow-up request is made only when a logged user name is stored. Its
                    // "n/a" argument is passed unchanged.
                    if (CommonUtils.isValidObject(PreferenceHelper.getInstance().getLoggedUserName()))
                    {
                        basicPresenter.callGetUserDetails(PreferenceHelper.getInstance().getLoggedUserName(), "n/a");
                    }
                }
            } else {

                // Only the text "sessionExpired", ignoring case, forces a logout. Other failures
                // just end the service.
                if ("sessionExpired".equalsIgnoreCase(message)) {
                    //Session is expired

                    PreferenceHelper.getInstance().clearAllPreferences();
                    // Preferences have been cleared before the login screen opens, so it starts
                    // with no stored session, and the extra tells it why.
                    if (this.getApplicationContext() != null) {
                        if (DialTMMeetConfigActivity.isRunningVideoConfig()) {
                            AppController.getInstance().updateStopVideoConfigListener(true);
                        }
                        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
                        intent.putExtra("sessionExpired", true);
                        // NEW_TASK is required when starting an activity from the application
                        // context. CLEAR_TASK removes existing screens so that back cannot return
                        // to them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        this.getApplicationContext().startActivity(intent);
                    }

                }
            }
            // Runs after success and failure alike.
            clearNotification();
        }
    }

    /**
     * Cancels the notification by id, leaves the foreground state and stops the service.
     */
    private void clearNotification()
    {
        if (mNotificationManager != null)
        {
            mNotificationManager.cancel(NOTIFICATION_ID_FOREGROUND_SERVICE);
        }
        stopForeground(true);
        stopSelf();
    }
}
