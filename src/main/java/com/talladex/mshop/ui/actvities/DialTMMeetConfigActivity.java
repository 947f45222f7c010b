/*
 * Hosts a video conference from the Dialtm SDK and adds a shop ordering and payment flow on top of
 * it. The static launch methods put conference options into an intent, and onCreate reads them
 * back through initialize and getConferenceOptions, then passes them to join. Conference callbacks
 * from DialtmView and app-wide listeners registered with AppController drive the static state
 * `options` and `isRunningVideoConfig`, and also VideoConfManager.isRunningInPipMode. The supplier
 * side opens an order dialog, confirms payment, and calls BasicPresenter; the result comes back in
 * isSuccess and the link is sent to the conference. The customer side's payment comes back through
 * onActivityResult into customerPayOrderStatus.
 */
package com.talladex.mshop.ui.actvities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.dialog.OrderDetailsDialogFragment;
import com.talladex.mshop.dialog.OrderedLinkDetailsFragment;
import com.talladex.mshop.dialog.PaymentModeFromCustomerFragment;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.CustomerPayOrderListener;
import com.talladex.mshop.interfaces.MakePaymentDialogListener;
import com.talladex.mshop.interfaces.OrderInsertedClickListener;
import com.talladex.mshop.interfaces.RestoreFullScreenListener;
import com.talladex.mshop.interfaces.StopVideoConfigListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.model.CustDetailsWithOrderNum;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.fragments.CustomDialTmMeetFragment;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.CustomInterfaceConfig;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Triple;

import org.dialtm.sdk.DialtmActivityDelegate;
import org.dialtm.sdk.DialtmActivityInterface;
import org.dialtm.sdk.DialtmConferenceOptions;
import org.dialtm.sdk.DialtmView;
import org.dialtm.sdk.DialtmViewListener;
import org.dialtm.sdk.log.DialtmLogger;
import org.json.JSONObject;

public class DialTMMeetConfigActivity extends BaseActivity implements
        DialtmActivityInterface, DialtmViewListener, StopVideoConfigListener,
        RestoreFullScreenListener, AlertDialogListener, OrderInsertedClickListener, BasicListener, CustomerPayOrderListener {

    protected static final String TAG = DialTMMeetConfigActivity.class.getSimpleName();
    /**
     * Static, so it outlives any single instance. join sets it and closeConference clears it.
     * restoreIntoFullScreen reads a non-null value as meaning a conference was started.
     */
    public static DialtmConferenceOptions options;
    /**
     * Intent extra key and action used to pass conference options
     */
    private final static String DIALTM_MEET_CONFERENCE_OPTIONS = "DialtmConferenceOptions";
    /**
     * getConferenceOptions reads the parcelled options only when the intent carries exactly this
     * action.
     */
    private final static String ACTION_DIALTM_MEET_CONFERENCE = "org.dialtm.meet.CONFERENCE";
    /**
     * isRunningVideoConfig  is true on active running VideoConference
     */
    public static boolean isRunningVideoConfig = false;
    BasicPresenter basicPresenter;
    JSONObject orderedJsonObjDetails;
    CustomDialTmMeetFragment dialTmMeetFragment;
    OrderedLinkDetailsFragment orderedLinkDetailsFragment;
    PaymentModeFromCustomerFragment paymentModeFromCustomerFragment;
    ProgressDialog progressDialog;
    /**
     * onStop sets this to true and inItOnResumes resets it on every resume. When
     * picture-in-picture ends, it tells a closed PIP window (activity already stopped) apart from
     * one expanded back.
     */
    boolean onStopCalled = false;
    AppBarLayout appbarLayout;
    /**
     * Holds the last mode reported to onPictureInPictureModeChanged, so restoreIntoFullScreen can
     * check it later.
     */
    private boolean isInPictureInPictureMode = false;
    /**
     * The first confirmation dialog and both retry dialogs in isSuccess share this listener. The
     * progress dialog it stores is hidden in isSuccess when request type 19 returns.
     */
    MakePaymentDialogListener makePaymentDialogListener = new MakePaymentDialogListener() {
        @Override
        public void onMakePayment() {
            progressDialog = CommonUtils.getProgressDialog(DialTMMeetConfigActivity.this, "Making payment..Please wait.");
            // Sends the order JSON stored by orderInserted, so a payment can only follow an
            // inserted order.
            basicPresenter.callMakePayment(orderedJsonObjDetails);

        }
    };

    /**
     * launch Conference in DialTMMeetConfigActivity
     */
    public static void launch(Activity activity, DialtmConferenceOptions options) {
        // Clears the PIP flag left by any earlier conference before a new one starts.
        VideoConfManager.isRunningInPipMode = false;
        Intent intent = new Intent(activity, DialTMMeetConfigActivity.class);
        intent.setAction(ACTION_DIALTM_MEET_CONFERENCE);
        intent.putExtra(DIALTM_MEET_CONFERENCE_OPTIONS, options);
        activity.startActivity(intent);
    }

    /**
     * launch Conference in DialTMMeetConfigActivity
     */
    public static void launch(Context context, DialtmConferenceOptions options) {
        VideoConfManager.isRunningInPipMode = false;
        Intent intent = new Intent(context, DialTMMeetConfigActivity.class);
        intent.setAction(ACTION_DIALTM_MEET_CONFERENCE);
        intent.putExtra(DIALTM_MEET_CONFERENCE_OPTIONS, options);
        context.startActivity(intent);
    }

    /**
     * Builds options for a meeting ID and token, with call integration and screen sharing feature
     * flags off and an interface config without screen sharing or YouTube. The meeting ID is saved
     * to preferences before the activity starts.
     */
    public static void launch(Context context, String meetingID, String token) {
        DialtmConferenceOptions options = new DialtmConferenceOptions.Builder()
                .setRoom(meetingID)
                .setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube())
                .setFeatureFlag("call-integration.enabled", false)
                .setFeatureFlag("android.screensharing.enabled", false)
                .setToken(token)
                .build();
        PreferenceHelper.getInstance().setRunningMeetingId(meetingID);
        launch(context, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in leave, so restore requests reach only a live conference
        // screen.
        AppController.getInstance().registerRestoreFullScreenListener(this);
        // getDialTmView looks up the CustomDialTmMeetFragment in the layout each time, and this
        // call also stores it in dialTmMeetFragment, which onConferenceWillJoin later uses.
        getDialTmView().setListener(this);
        appbarLayout = findViewById(R.id.appbarLayout);
        TextView btnOrder = findViewById(R.id.textView3);
        TextView txtViewShopName = findViewById(R.id.textView2);
        btnOrder.setOnClickListener((v -> {
            openOrderDialog();
        }));
        txtViewShopName.setText(CommonUtils.isValidValueOrDefinedString(
                PreferenceHelper.getInstance().getRunningOrderingShopName(), getString(R.string.app_name)));
        // Only a logged-in supplier keeps the order button; everyone else cannot start the
        // ordering flow.
        if (!PreferenceHelper.getInstance().isLoggedInSupplier()) btnOrder.setVisibility(View.GONE);
        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        // extraInitialize returns false here, so this class always joins from the launch intent;
        // an override that returns true skips that join.
        if (!extraInitialize()) {
            initialize();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        inItOnResumes();
    }

    /**
     * Runs on every resume. It registers the stop and customer-pay listeners, which are removed
     * only in leave, and shows the app bar that onStop hides.
     */
    private void inItOnResumes() {
        onStopCalled = false;
        AppController.getInstance().registerStopVideoConfigListener(this);
        AppController.getInstance().registerCustomerPayOrderListener(this);
        VideoConfManager.getVideoConfManager().startToWakeUpGetRunningCustomerDetails();
        appbarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_dialtm_meet_with_cart;
    }

    @Override
    public void onStop() {
        // Set before super.onStop so a later PIP change sees that the activity is no longer
        // visible.
        onStopCalled = true;
        appbarLayout.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Leave the room.
        leave();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Leaves the conference first, then uses finishAndRemoveTask instead of super.finish, so
        // the task is also removed.
        leave();
        super.finishAndRemoveTask();
    }

    protected DialtmView getDialTmView() {
        dialTmMeetFragment = (CustomDialTmMeetFragment) getSupportFragmentManager().findFragmentById(R.id.DialtmFragment);
        return dialTmMeetFragment.getDialtmView();
    }

    public void join(String url) {
        join(
                new DialtmConferenceOptions.Builder()
                        .setRoom(url)
                        .build());
    }

    public void join(DialtmConferenceOptions options) {
        // `options` is static, so this assignment is shared by every instance and read by
        // restoreIntoFullScreen.
        this.options = options;
        getDialTmView().join(options);
    }

    public void leave() {
        // Cleared at once on the calling thread. The unregistering and DialtmView.leave are posted
        // to the UI thread, and any exception there is swallowed.
        isRunningVideoConfig = false;
        runOnUiThread(() -> {
            try {
                AppController.getInstance().unregisterCustomerPayOrderListener();
                AppController.getInstance().unregisterStopVideoConfigListener();
                AppController.getInstance().unregisterRestoreFullScreenListener();
                // Reports the call status to VideoConfManager before the view leaves the room.
                VideoConfManager.getVideoConfManager().startToCallUpdateCallStatus();
                if (getDialTmView() != null) {
                    getDialTmView().leave();
                }
            } catch (Exception ex) {
            }
        });
    }

    /**
     * A VIEW intent with a data URI uses the whole URI string as the room. The conference action
     * returns the parcelled options. Anything else, including a VIEW intent with no data, gives
     * null, and initialize passes that null to join as it is.
     */
    private DialtmConferenceOptions getConferenceOptions(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                return
                        new DialtmConferenceOptions.Builder()
                                .setRoom(uri.toString())
                                .build();
            }
        } else if (ACTION_DIALTM_MEET_CONFERENCE.equals(action)) {
            return intent.getParcelableExtra(DIALTM_MEET_CONFERENCE_OPTIONS);
        }
        return null;
    }

    protected boolean extraInitialize() {
        return false;
    }

    protected void initialize() {
        join(getConferenceOptions(getIntent()));
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment request code is handled here and never forwarded to the delegate. With any
        // result other than RESULT_OK it is dropped without action.
        if (requestCode != PaymentModeFromCustomerFragment.PAYMENT_REQUEST_CODE)
            DialtmActivityDelegate.onActivityResult(this, requestCode, resultCode, data);
        else if (requestCode == PaymentModeFromCustomerFragment.PAYMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            // Brings the conference to the front if it is in PIP or has options set, then parses
            // the payment result.
            restoreIntoFullScreen();
            parsePaymentResult(data);
        }
    }

    @Override
    public void backPressed() {
        // On Android TV below Oreo, back opens a confirmation dialog with this activity as its
        // listener; onSuccess forwards the back press only on a "Yes" answer.
        if (CommonUtils.isAndroidTv() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DialogManger.showAppDialog(this, "Imprint",
                    "Do you want to close meeting conference", this);
        } else DialtmActivityDelegate.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with recognised options joins that room in the running activity; any other
        // intent, such as the reorder intent from restoreIntoFullScreen, which has no action, goes
        // to the delegate.
        DialtmConferenceOptions options = getConferenceOptions(intent);
        if (options != null) {
            join(options);
        } else {
            DialtmActivityDelegate.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        DialtmActivityDelegate.requestPermissions(this, permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DialtmActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConferenceJoined(Map<String, Object> props) {
        DialtmLogger.i("Conference joined: " + props);
        isRunningVideoConfig = true;
        // Takes the meeting ID from the last path segment of the joined URL; for example
        // ".../shop/abc" stores "abc". A missing, null or invalid segment leaves the stored ID
        // unchanged.
        if (props.containsKey("url") && props.get("url") != null) {
            Uri dialtmMeetUri = Uri.parse(props.get("url").toString());
            if (CommonUtils.isValidString(dialtmMeetUri.getLastPathSegment())) {
                PreferenceHelper.getInstance().setRunningMeetingId(dialtmMeetUri.getLastPathSegment());
            }
        }
    }

    @Override
    public void onConferenceTerminated(Map<String, Object> props) {
        DialtmLogger.i("Conference terminated: " + props);
        closeConference();
    }

    @Override
    public void onConferenceWillJoin(Map<String, Object> props) {
        DialtmLogger.i("Conference will join: " + props);
        // Relies on dialTmMeetFragment having been set by getDialTmView during onCreate.
        dialTmMeetFragment.hideProgressbar();
        isRunningVideoConfig = true;
        // Makes the same VideoConfManager call that onResume and every incoming endpoint message
        // make.
        VideoConfManager.getVideoConfManager()
                .startToWakeUpGetRunningCustomerDetails();
    }

    @Override
    public void onEndpointTextMessage(Map<String, Object> props) {
        // The message content is only logged; each message just re-triggers the VideoConfManager
        // call.
        Log.d("messageReceived", "" + props.toString());
        VideoConfManager.getVideoConfManager()
                .startToWakeUpGetRunningCustomerDetails();
    }

    /**
     * Sends a raw string to the conference; isSuccess uses it to pass the payment link and order
     * ID to the other side.
     */
    private void sendMessageCommand(String message) {
        Log.d("sendingMsg", "" + message);
        getDialTmView().sendCommandToConference(message);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The two-argument overload exists only from Android O, so the super call is guarded.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        this.isInPictureInPictureMode = isInPictureInPictureMode;
        if (isInPictureInPictureMode) {
            Log.d(TAG, "isInPictureInPictureMode");
            VideoConfManager.isRunningInPipMode = true;
        } else {
            Log.d(TAG, "restored/stopped PIP");
            VideoConfManager.isRunningInPipMode = false;
            // PIP window closed by the user after the activity was stopped
            if(onStopCalled)
            closeConference();
        }
    }

    /**
     * Shared end path for conference termination, stopVideoConfig(true), and a PIP window closed
     * after onStop. It clears the static state and stored meeting ID, shows a toast, finishes
     * (which also leaves the room), then hides the task from recents.
     */
    private void closeConference() {
        isRunningVideoConfig = false;
        options = null;
        PreferenceHelper.getInstance().setRunningMeetingId("");
        CommonUtils.showToast(getApplicationContext(), "Your Call is closed.");
        finish();
        exitApplication();
    }

    /**
     * Both branches start the same reorder-to-front intent, which brings the existing activity
     * forward instead of creating a new one. The result is true when the activity is in PIP or
     * options are set, and false when neither holds and nothing is started.
     */
    public boolean restoreIntoFullScreen() {
        if (isInPictureInPictureMode ) {
            CommonUtils.logMessage(TAG, "VIDEO CONFERENCE REORDER TO FRONT FROM PIP");
            Intent openConfActivity = new Intent(this, DialTMMeetConfigActivity.class);
            openConfActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(openConfActivity);
            return true;
        } else if (options != null) {
            CommonUtils.logMessage(TAG, "VIDEO CONFERENCE REORDER TO FRONT");
            Intent openConfActivity = new Intent(this, DialTMMeetConfigActivity.class);
            openConfActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(openConfActivity);
            return true;
        }
        CommonUtils.logMessage(TAG, "VIDEO CONFERENCE NOT RUNNING");
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only logs down, move and outside actions; every event is still passed to super, so touch
        // handling is unchanged.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                CommonUtils.logMessage(TAG, "ACTION_DOWN");
                break;

            case MotionEvent.ACTION_MOVE:
                CommonUtils.logMessage(TAG, "ACTION_MOVE");
                break;

            case MotionEvent.ACTION_OUTSIDE:
                CommonUtils.logMessage(TAG, "ACTION_OUTSIDE");
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void exitApplication() {
        // Marks the first app task as excluded from recents; a null manager, or a null or empty
        // task list, does nothing.
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        if (am == null)
            return;
        List < ActivityManager.AppTask > tasks = am.getAppTasks();
        if (tasks != null && tasks.size() > 0)
            tasks.get(0).setExcludeFromRecents(true);
    }

    public static boolean isRunningVideoConfig() {
        return isRunningVideoConfig;
    }

    @Override
    public void stopVideoConfig(boolean stopVideoConfig) {
        if (stopVideoConfig) {
            closeConference();
        }
    }

    @Override
    public boolean restoreFullScreen() {
        return restoreIntoFullScreen();
    }

    @Override
    public void onSuccess(String type) {
        // Compares without regard to case, so both "yes" and "YES" confirm the back press on TV.
        if (CommonUtils.isValidString(type) && type.equalsIgnoreCase("Yes")) {
            DialtmActivityDelegate.onBackPressed();
        }
    }


    private void openOrderDialog() {
        // Not cancelable; this activity is passed in as the listener that receives orderInserted.
        OrderDetailsDialogFragment orderDetailsDialogFragment = new OrderDetailsDialogFragment(this);
        orderDetailsDialogFragment.setCancelable(false);
        orderDetailsDialogFragment.show(getSupportFragmentManager(), "OrderDetailsDialogFragment");
    }

    @Override
    public void orderInserted(JSONObject jsonObject, String orderNumber) {
        CommonUtils.hideKeyboard(this);
        // The order number is saved so the retry dialogs and the message sent after payment can
        // reuse it; the JSON is kept for makePaymentDialogListener.
        PreferenceHelper.getInstance().setRunningOrderId(orderNumber);
        this.orderedJsonObjDetails = jsonObject;
        DialogManger.getDialogManager().showMakeOrderPaymentDialog(this, "Make Payment",
                "Do you want to confirm make payment to this customer order: <b>" + orderNumber + "</b>", makePaymentDialogListener);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void isSuccess(int requestType, boolean isSuccess, String response) {
        // 19: make payment request
        if (requestType == 19) {
            // Hidden before the outcome is checked, so the progress dialog closes on success and
            // failure alike.
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Parse parse = new Parse(this);
                // `first` marks success and `second` is the payment link. If parsing succeeds but
                // the link is invalid, only the success toast is shown: nothing is sent, no link
                // dialog opens, and order status is not started.
                Pair<Boolean, String> pair = parse.parseMakeOrderDetails(response);
                if (pair.first) {
                    CommonUtils.showToast(this, "Payment details link created successfully to this order");
                    //send msg to other
                    if (CommonUtils.isValidString(pair.second)) {
                        // The message has the form "link&orderId"; for example link "L" and order
                        // "42" send "L&42".
                        sendMessageCommand(pair.second
                                + "&" + PreferenceHelper.getInstance().getRunningOrderId());
                        orderedLinkDetailsFragment = OrderedLinkDetailsFragment.newInstance(pair.second);
                        orderedLinkDetailsFragment.setCancelable(false);
                        orderedLinkDetailsFragment.show(getSupportFragmentManager(), "orderDetailsDialogFragment");
                        VideoConfManager.getVideoConfManager().startToCallOrderStatus();
                    }
                } else {
                    // A parse failure and a failed request both show a toast and offer the same
                    // confirmation again with the shared listener, so the user can retry as often
                    // as needed.
                    CommonUtils.showToast(getApplicationContext(), getString(R.string.failed_to_make_payment_to_this_order));
                    DialogManger.getDialogManager().showMakeOrderPaymentDialog(this,
                            "Make Payment", "Failed to make payment, Do you want to confirm again make payment to this customer order: <b>" + PreferenceHelper.getInstance().getRunningOrderId() + "</b>", makePaymentDialogListener);
                }
            } else {
                CommonUtils.showToast(getApplicationContext(), getString(R.string.failed_to_make_payment_to_this_order));
                DialogManger.getDialogManager().showMakeOrderPaymentDialog(this,
                        "Make Payment", "Failed to make payment, Do you want to confirm again make payment to this customer order: <b>" + PreferenceHelper.getInstance().getRunningOrderId() + "</b>", makePaymentDialogListener);
            }
        }
    }

    @Override
    public void customerPayOrder(CustDetailsWithOrderNum custDetailsWithOrderNum) {
        // A new payment dialog opens only when none is showing, so repeated notifications while
        // one is open are dropped without updating the stored order ID.
        if (paymentModeFromCustomerFragment == null || paymentModeFromCustomerFragment.getDialog() == null || !paymentModeFromCustomerFragment.getDialog().isShowing()) {
            PreferenceHelper.getInstance().setRunningOrderId(custDetailsWithOrderNum.getOrdernumber());
            paymentModeFromCustomerFragment = PaymentModeFromCustomerFragment.newInstance(custDetailsWithOrderNum);
            paymentModeFromCustomerFragment.setCancelable(false);
            paymentModeFromCustomerFragment.show(getSupportFragmentManager(), "paymentModesFromCustomerFragment");
        }
    }

    /**
     * Logs every string extra, then parses only when the result holds a "txStatus" key; the triple
     * is (status, message, orderNumber).
     */
    private void parsePaymentResult(Intent intent) {
        Log.d(TAG, "API Response : ");
        Bundle extras;
        if (intent != null && (extras = intent.getExtras()) != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                // Bundle.getString returns null for keys whose value is not a String, so those
                // keys are skipped in the log.
                if (extras.getString(key) == null) continue;
                Log.d(TAG, key + " : " + extras.getString(key));
            }
            if (extras.containsKey("txStatus")) {
                Parse parse = new Parse(getApplicationContext());
                Triple<Boolean, String, String> triple = parse.parsePaymentBundle(extras);
                customerPayOrderStatus(triple.getFirst(), triple.getSecond(), triple.getThird());
            }
        }
    }

    @Override
    public void customerPayOrderStatus(Boolean status, String message, String orderNumber) {
        // Closes the payment link dialog if it is still showing before the result dialog appears.
        // An invalid order number shows as an empty suffix in the title.
        if (orderedLinkDetailsFragment != null && orderedLinkDetailsFragment.getDialog() != null && orderedLinkDetailsFragment.getDialog().isShowing())
            orderedLinkDetailsFragment.dismiss();
        DialogManger.getDialogManager().showAppOkDialog(this,
                "Payment order: " + CommonUtils.isValidValueOrDefinedString(orderNumber, ""), message
                , DialTMMeetConfigActivity.this, true);
    }
}
