/*
 * Singleton that starts, restores and shares DialTM video conferences and starts the app's
 * background services. Each conference start method first registers default options through
 * initializeManager, then asks isRunningVideoConfRestoredToFront whether a running conference was
 * brought back. Only when that check returns false does the method open StartConferenceActivity or
 * launch DialTMMeetConfigActivity directly. Direct launches also store the meeting code in
 * PreferenceHelper. The service starters read the queue and order ids from PreferenceHelper and
 * the context from AppController, and three of the four run only while the app is in the
 * foreground.
 */
package com.talladex.mshop.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.services.CustomerOrderDetailsService;
import com.talladex.mshop.services.CustomersIntentService;
import com.talladex.mshop.services.FCMRegistrationIntentService;
import com.talladex.mshop.services.RefreshTokenService;
import com.talladex.mshop.services.UpdateCallStatusService;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.ui.actvities.StartConferenceActivity;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.CustomInterfaceConfig;
import com.talladex.mshop.utils.PreferenceHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.dialtm.sdk.Dialtm;
import org.dialtm.sdk.DialtmConferenceOptions;

public class VideoConfManager {

    /**
     * The tag is the class's simple name, read through the singleton. Calling getVideoConfManager
     * here creates the instance during class initialization, and because videoConfManager has no
     * initializer of its own, that instance is kept.
     */
    private static final String TAG = VideoConfManager.getVideoConfManager().getClass().getSimpleName();
    public static boolean isRunningInPipMode = false;
    /**
     * Created on the first getVideoConfManager call and returned by every later call.
     */
    static VideoConfManager videoConfManager;

    private VideoConfManager() {}

    public static VideoConfManager getVideoConfManager() {
        if (videoConfManager == null) {
            videoConfManager = new VideoConfManager();
        }
        return videoConfManager;
    }

    /**
     * Registers the default DialTM options: the server from Const.Urls.VIDEO_HOST_URL, the welcome
     * page off, call integration and screen sharing flags off, and an interface config without
     * screen sharing and YouTube. A malformed URL is printed and rethrown as a RuntimeException,
     * so any start method that calls this fails before launching anything.
     */
    public void initializeManager() {
        URL serverURL;
        try {
            serverURL = new URL(Const.Urls.VIDEO_HOST_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        Dialtm.setDefaultConferenceOptions(new DialtmConferenceOptions.Builder().setServerURL(serverURL).setWelcomePageEnabled(false).setFeatureFlag("call-integration.enabled", false).setFeatureFlag("android.screensharing.enabled", false).setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube()).build());
    }

    /**
     * Returns true only when there is an active network and it reports connected; with no active
     * network (null) the result is false rather than an exception.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Leaves the actual join to StartConferenceActivity, passing joinMeeting true with the token
     * and meeting code as extras; unlike startConferenceMeet, nothing is stored in
     * PreferenceHelper.
     */
    public void startConferenceMeetFromActivity(Activity context, String meetCode, String tokenId) {
        initializeManager();
        if (!isRunningVideoConfRestoredToFront()) {
            context.startActivity(new Intent(context, StartConferenceActivity.class).putExtra("joinMeeting", true).putExtra("token", tokenId).putExtra("meetingCode", meetCode));
        }
    }

    /**
     * Records meetCode as the running meeting id before launching;
     * isRunningVideoConfRestoredToFront resets that id to an empty string if a later restore
     * fails.
     */
    public void startConferenceMeet(Activity context, String meetCode) {
        initializeManager();
        if (!isRunningVideoConfRestoredToFront()) {
            PreferenceHelper.getInstance().setRunningMeetingId(meetCode);
            // These per-call options repeat the room, interface config and feature flags but set
            // no server URL; only the defaults from initializeManager carry it.
            DialTMMeetConfigActivity.launch(context, new DialtmConferenceOptions.Builder().setRoom(meetCode).setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube()).setFeatureFlag("call-integration.enabled", false).setFeatureFlag("android.screensharing.enabled", false).build());
        }
    }

    /**
     * Same as the two-argument form, but also passes tokenId into the options through setToken.
     */
    public void startConferenceMeet(Activity context, String meetCode, String tokenId) {
        VideoConfManager.getVideoConfManager().initializeManager();
        if (!isRunningVideoConfRestoredToFront()) {
            PreferenceHelper.getInstance().setRunningMeetingId(meetCode);
            DialTMMeetConfigActivity.launch(context, new DialtmConferenceOptions.Builder().setRoom(meetCode).setToken(tokenId).setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube()).setFeatureFlag("call-integration.enabled", false).setFeatureFlag("android.screensharing.enabled", false).build());
        }
    }

    public void startConferenceMeetFromActivity(Activity context, String meetCode) {
        initializeManager();
        if (!isRunningVideoConfRestoredToFront()) {
            context.startActivity(new Intent(context, StartConferenceActivity.class).putExtra("joinMeeting", true).putExtra("meetingCode", meetCode));
        }
    }

    public void startConferenceMeetFromActivity(Activity context) {
        initializeManager();
        if (!isRunningVideoConfRestoredToFront()) {
            context.startActivity(new Intent(context, StartConferenceActivity.class).putExtra("joinMeeting", false));
        }
    }

    /**
     * Returns true only when a conference is flagged as running and AppController restores it to
     * full screen, so callers skip starting another one. If the flag is set but the restore fails,
     * this method tears the state down: it clears the flag, passes true to the stop listener and
     * empties the stored meeting id. It then returns false so the caller can start afresh. Calling
     * it inside a condition therefore has these side effects.
     */
    public boolean isRunningVideoConfRestoredToFront() {
        if (DialTMMeetConfigActivity.isRunningVideoConfig()) {
            //Already Running in-conference , No need to start again
            if (!AppController.getInstance().updateRestoreFullScreenListener()) {
                DialTMMeetConfigActivity.isRunningVideoConfig = false;
                AppController.getInstance().updateStopVideoConfigListener(true);
                PreferenceHelper.getInstance().setRunningMeetingId("");
                CommonUtils.logMessage(TAG, "Failed to auto rejoin meeting,Please join meeting manually");
                return false;
            }
            return true;
        }
        CommonUtils.logMessage(TAG, "Not Running any meetings you can continue join conference");
        return false;
    }

    //Fill meetData in Text format & Share to rest of world
    public void onShareMeetOnClick(Context context, String meetingCode) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Video Conference Link");
        // The shared text is the host URL, a slash and the code; for example, code "abc" gives
        // VIDEO_HOST_URL + "/abc".
        shareIntent.putExtra(Intent.EXTRA_TEXT, Const.Urls.VIDEO_HOST_URL + "/" + meetingCode);
        context.startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }

    public void onShareDetailsToPromote(Activity context) {
        // The supplier name appears twice, and the shop link ends with the stored user phone
        // number; both are read from PreferenceHelper at call time.
        String textToShare = PreferenceHelper.getInstance().getSupName() + " is on mShop, world’s first video shopping platform now. \n" + PreferenceHelper.getInstance().getSupName() + " is inviting you to enjoy the seamless shopping experience with us.\nGhar Baithe Shopping, Jhatpat. Sirf ek call pe.\nSupplier shop link – https://storefront.example/" + PreferenceHelper.getInstance().getUserPhoneNumber() + "   \n";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Promote your shop");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        context.startActivity(Intent.createChooser(shareIntent, "Share link!"));
    }

    /**
     * Acts only on an intent with a fromSplashScreen extra, and only when no conference was
     * restored. Both an action and a data URI are required; otherwise nothing happens. A last path
     * segment such as "abc123" from ".../abc123" forwards the same URI and action; an invalid
     * segment shows a toast.
     */
    public void checkToJoinMeetConfFromLink(Activity context, Intent intent) {
        if (intent.hasExtra("fromSplashScreen")) {
            if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
                Uri pathUri = intent.getData();
                String action = intent.getAction();
                if (action != null && pathUri != null) {
                    CommonUtils.logMessage("PathUri", CommonUtils.isValidString(pathUri.getPath()) + " " + CommonUtils.isValidString(pathUri.getLastPathSegment()));
                    if (CommonUtils.isValidString(pathUri.getLastPathSegment())) {
                        //Clear the link from the incoming intent before handing it on
                        intent.setAction(null);
                        intent.setData(null);
                        context.startActivity(new Intent(context, StartConferenceActivity.class).setData(pathUri).setAction(action));
                    } else {
                        CommonUtils.showToast(context, "Please use valid link to join meet");
                    }
                }
            }
        }
    }

    /**
     * Starts UpdateCallStatusService only when a context exists, RefreshTokenService is not
     * running, no conference was restored and a running queue id is stored. The restore check runs
     * before the queue id check, so its side effects happen even when no queue id is set.
     */
    public void startToCallUpdateCallStatus() {
        if (AppController.getContext() != null && !isServiceRunning(AppController.getContext(), RefreshTokenService.class)) {
            if (!isRunningVideoConfRestoredToFront() && CommonUtils.isValidString(PreferenceHelper.getInstance().getRunningQueueId())) {
                // Starting update call status service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // An exception from starting the service is logged, and the service is then not
                    // started.
                    try {
                        AppController.getContext().startForegroundService(new Intent(AppController.getContext(), UpdateCallStatusService.class));
                    } catch (Exception e) {
                        CommonUtils.logMessage(TAG, "Failed to start call status update: " + e);
                    }
                } else {
                    // Before Android O, the service is started through
                    // AppController.getContextInstance() with no try/catch.
                    AppController.getContextInstance().startService(new Intent(AppController.getContext(), UpdateCallStatusService.class));
                }
            }
        }
    }

    /**
     * Loads the running order's status only when a context exists, an order id is stored and the
     * app is in the foreground.
     */
    public void startToCallOrderStatus() {
        if (AppController.getContext() != null && CommonUtils.isValidString(PreferenceHelper.getInstance().getRunningOrderId()) && CommonUtils.isAppOnForeground(AppController.getContext())) {
            // Loading the running order status
            CustomersIntentService.startActionToLoadOrderStatus(AppController.getContext());
        }
    }

    //custom method to know whether this service already running.
    private boolean isServiceRunning(Context context, Class<RefreshTokenService> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Compares fully qualified class names across all running services; the parameter type
            // limits the check to RefreshTokenService, and a null ActivityManager counts as not
            // running.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    CommonUtils.logMessage("Service already", "running");
                    return true;
                }
            }
        }
        return false;
    }

    public void startFcmTokenRegService() {
        if (CommonUtils.isAppOnForeground(AppController.getContext())) {
            AppController.getContext().startService(new Intent(AppController.getContext(), FCMRegistrationIntentService.class));
        }
    }

    /**
     * Skipped for a logged-in supplier; otherwise starts the service only in the foreground.
     */
    public void startToWakeUpGetRunningCustomerDetails() {
        if (!PreferenceHelper.getInstance().isLoggedInSupplier()) {
            if (CommonUtils.isAppOnForeground(AppController.getContext())) {
                AppController.getContext().startService(new Intent(AppController.getContext(), CustomerOrderDetailsService.class));
            }
        }
    }
}
