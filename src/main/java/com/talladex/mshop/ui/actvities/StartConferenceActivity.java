/*
 * Lets a user who is not logged in as a supplier start a video call with a supplier. The target
 * comes either from a link delivered in the launching intent or from a shop, phone or link typed
 * into the text field, and the intent can also carry joinMeeting extras that open a meeting
 * directly. onCreate and onNewIntent mark the intent as pending, and onResume hands it to
 * initVideoDataToConnect, then connectFromIntentData, then parseIntentDetails. Both the intent
 * path and the button path need location enabled and every login and location permission; if any
 * permission is missing they request it, and onRequestPermissionsResult resumes the right path
 * through startConferenceDetails. The text watcher parses typed http(s) links into pathUri,
 * supPhoneOrShop and customerQueryData, which dialToConnectConf hands to the camera launcher.
 */
package com.talladex.mshop.ui.actvities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talladex.library.internal.configuration.AnncaConfiguration;
import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.custom.video.BaseVideoConnectorActivity;
import com.talladex.mshop.custom.video.VideoAnnca;
import com.talladex.mshop.dialog.OrderDetailsDialogFragment;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.manager.UserLocationManager;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.network.LocationUtils;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.CustomInterfaceConfig;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.facebook.common.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.dialtm.sdk.DialtmConferenceOptions;

/**
 * This activity is the starting point of running a conference call.
 */
public class StartConferenceActivity extends BaseActivity implements TextWatcher, AlertDialogListener {

    /**
     * Passed as the second argument of AnncaConfiguration.Builder in dialToConnectConf.
     */
    private static final int CAPTURE_MEDIA = 368;
    private static final long RECALL_TIME = 10000L;

    Toolbar toolbar;
    AppCompatEditText conferenceName;
    AppCompatButton joinBtn;
    ProgressDialog progressDialog;
    BasicPresenter basicPresenter;

    /**
     * Set to true by connectFromOnClick whenever the typed text, rather than a parsed link,
     * becomes the supplier target.
     */
    boolean supDetailsChanged;

    String supId;
    /**
     * True only while this activity writes a link into conferenceName itself, so afterTextChanged
     * skips that write.
     */
    boolean isfromAction;
    /**
     * Becomes true once pathUri holds a parsed link, from the intent or from typed text;
     * connectFromOnClick compares the field against it.
     */
    private boolean isParsedUri;
    Uri pathUri;
    /**
     * Either the last path segment of a link or the raw typed text; while it is empty,
     * connectFromOnClick refuses to dial.
     */
    String supPhoneOrShop = "";
    /**
     * Query parameters of the parsed link, handed to the camera builder together with
     * supPhoneOrShop.
     */
    HashMap<String, String> customerQueryData;
    String customerId;
    String queueId;

    private boolean onClickFromGpsPerm;
    /**
     * Used for every permission request here and matched again in onRequestPermissionsResult.
     */
    private int REQUEST_CODE_PERMISSIONS = 10;
    /**
     * Stays true from onCreate or onNewIntent until parseIntentDetails runs, so a later onResume
     * (for example after the GPS settings screen or the permission dialog) retries the pending
     * intent, while a handled intent is not dialed twice.
     */
    public boolean isFromNewIntent;
    /**
     * Set by the join button and never cleared; startConferenceDetails uses it after a permission
     * result to choose between the button path and the intent path.
     */
    boolean isFromOnClick;
    List<String> requiredPermissionList = new ArrayList<>();
    /**
     * Union of the login and location permissions, built once in onCreate for the permission
     * requests.
     */
    String[] requiredPermissions;

    String meetingId;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_start_guest_conference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the launch intent as pending so the first onResume processes it.
        isFromNewIntent = true;
        toolbar = findViewById(R.id.toolbar);
        joinBtn = findViewById(R.id.joinBtn);
        conferenceName = findViewById(R.id.conferenceName);
        setSupportActionBar(toolbar);
        customerQueryData = new HashMap<>();
        conferenceName.addTextChangedListener(this);

        //Setting record order guide lines
        TextView recordOrderGuidelineTv = findViewById(R.id.recordGuideLines);
        recordOrderGuidelineTv.setPaintFlags(recordOrderGuidelineTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener passed here is this activity, whose dialog callbacks are empty, so the
        // dialog only displays the guidelines.
        recordOrderGuidelineTv.setOnClickListener(v -> DialogManger.showAppOkDialog(this, "Order with video record",
                BaseVideoConnectorActivity.recordOrderGuidelines, this, true));

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.start_shopping);

        requiredPermissionList.addAll(Arrays.asList(LoginActivity.REQUIRED_PERMISSIONS));
        requiredPermissionList.addAll(Arrays.asList(OrderDetailsDialogFragment.REQUIRED_LOCATION_PERMISSIONS));
        requiredPermissions = requiredPermissionList.toArray(new String[0]);

        joinBtn.setOnClickListener(v -> {
            isFromOnClick = true;
            CommonUtils.hideKeyboard(this);
            // When a running conference was just brought back to the front, the tap does nothing.
            if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
                if (LocationUtils.isLocationEnabled(AppController.getContext())) {
                    if (allPermissionsGranted()) {
                        connectFromOnClick();
                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                requiredPermissions,
                                REQUEST_CODE_PERMISSIONS
                        );
                    }
                } else {
                    // With location off, only the GPS dialog is shown; the tap is not retried
                    // automatically after the user returns.
                    buildAlertMessageNoGps();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new link, and the onResume that follows
        // processes it because of the flag.
        setIntent(intent);
        isFromNewIntent = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initVideoDataToConnect();
    }

    private void initVideoDataToConnect() {
        // A pending intent is dialed only when no supplier is logged in; if a supplier and a user
        // are both logged in, the main screen replaces this activity; a supplier without
        // isUserLogin gets neither.
        if (isFromNewIntent) {
            if (!PreferenceHelper.getInstance().isLoggedInSupplier()) {
                connectFromIntentData();
            } else if (PreferenceHelper.getInstance().isUserLogin()) {
                startActivity(new Intent(StartConferenceActivity.this, MShopMainActivity.class));
                finish();
            }
        }
    }

    private void connectFromIntentData() {
        // The field is filled before the permission and GPS checks, so it already shows the link
        // while a dialog is up.
        setUrlIntentData();
        if (LocationUtils.isLocationEnabled(AppController.getContext())) {
            if (allPermissionsGranted()) {
                // The location fetch is started before parsing and dialing.
                UserLocationManager.getUserLocationManager().callGetLocation();
                parseIntentDetails();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        requiredPermissions,
                        REQUEST_CODE_PERMISSIONS
                );
            }
        } else {
            buildAlertMessageNoGps();
        }
    }

    /**
     * An unparsed entry, or text that no longer matches the parsed link, is taken as the supplier
     * shop or phone. Only a non-empty shop or phone dials. pathUri is non-null whenever isParsedUri
     * is true.
     */
    private void connectFromOnClick() {
        if (CommonUtils.isValidString(conferenceName.getEditableText().toString())) {
            if (allPermissionsGranted()) {
                // Example: a link parsed to shop "abc" and left unchanged keeps supPhoneOrShop
                // "abc" and its query data; if the text is edited to "98765", that text becomes
                // the target. The comparison ignores case.
                if (isParsedUri && !pathUri.toString().equalsIgnoreCase(conferenceName.getEditableText().toString())) {
                    supPhoneOrShop = conferenceName.getEditableText().toString();
                    supDetailsChanged = true;
                } else if (!isParsedUri) {
                    supPhoneOrShop = conferenceName.getEditableText().toString();
                    supDetailsChanged = true;
                }
                if (CommonUtils.isValidString(supPhoneOrShop)) dialToConnectConf();
                else CommonUtils.showToast(getApplicationContext(), "Please enter supplier shop or phone or link details");
            } else {
                // Only the login permissions are requested on this branch, not the location ones.
                ActivityCompat.requestPermissions(this, LoginActivity.REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        } else CommonUtils.showToast(getApplicationContext(),
                "Please enter supplier shop or phone or link details");
    }

    private void dialToConnectConf() {
        CommonUtils.removeIntentData(getIntent());
        AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(this, CAPTURE_MEDIA);
        builder.setMediaAction(100);
        builder.setMediaQuality(11);
        // The target and query data come from whichever path last set these fields.
        builder.setSupPhoneOrShop(supPhoneOrShop);
        builder.setCustomerQueryData(customerQueryData);
        builder.setMinimumVideoDuration(1000);
        builder.setCameraFace(6);
        builder.setVideoDuration(600000);
        VideoAnnca videoAnnca = new VideoAnnca(builder.build());
        videoAnnca.launchCamera();
    }

    public void setUrlIntentData() {
        // Copies the intent link into the field only when the intent has both an action and data
        // and no DialTM meeting configuration is running; isfromAction brackets the write so the
        // watcher ignores it.
        if (getIntent().getAction() != null && getIntent().getData() != null && !DialTMMeetConfigActivity.isRunningVideoConfig()) {
            Uri urlData = getIntent().getData();
            isfromAction = true;
            conferenceName.setText(CommonUtils.isValidValueOrDefinedString(urlData.toString(), ""));
            isfromAction = false;
        }
    }

    private void parseIntentDetails() {
        // Cleared first, so a later onResume does not parse and dial the same intent again.
        isFromNewIntent = false;
        if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
            if (getIntent().getAction() != null && getIntent().getData() != null) {
                Uri uri = getIntent().getData();
                isfromAction = true;
                conferenceName.setText(CommonUtils.isValidValueOrDefinedString(uri.toString(), ""));
                pathUri = uri;
                isParsedUri = true;
                if (CommonUtils.isValidString(uri.getLastPathSegment())) {
                    supPhoneOrShop = uri.getLastPathSegment();
                } else {
                    supPhoneOrShop = uri.toString().substring(uri.toString().lastIndexOf('/') + 1);
                }
                // An empty target leaves the link in the field without dialing.
                if (CommonUtils.isValidString(supPhoneOrShop)) {
                    customerQueryData = getQueryString(uri);
                    dialToConnectConf();
                }
                isfromAction = false;
            } else if (getIntent().hasExtra("joinMeeting") && getIntent().getBooleanExtra("joinMeeting", false)) {
                String token = getIntent().getStringExtra("token");
                String meetingCode = getIntent().getStringExtra("meetingCode");
                if (CommonUtils.isValidString(token))
                    startConferenceMeet(meetingCode, token);
                else if (CommonUtils.isValidString(meetingCode))
                    startConferenceMeet(meetingCode);
            }
        } else {
            // While a running conference is restored to the front, the intent's data is discarded
            // instead of dialing.
            CommonUtils.removeIntentData(getIntent());
        }
    }

    /**
     * Checks the live grant state of the union of login and location permissions and returns false
     * at the first one that is not granted.
     */
    private boolean allPermissionsGranted() {
        List<String> permissionList = new LinkedList<>(Arrays.asList(LoginActivity.REQUIRED_PERMISSIONS));
        permissionList.addAll(new LinkedList<>(Arrays.asList(OrderDetailsDialogFragment.REQUIRED_LOCATION_PERMISSIONS)));
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onSuccess(String success) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Re-checks the actual permission state instead of reading grantResults; if any
            // permission is denied, a toast is shown and the activity closes.
            if (allPermissionsGranted()) {
                startConferenceDetails();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void startConferenceDetails() {
        if (allPermissionsGranted()) {
            if (!isFromOnClick) {
                parseIntentDetails();
            } else {
                connectFromOnClick();
            }
        } else {
            // Reached only if permissions were revoked between the result and this call; only the
            // login set is requested again.
            ActivityCompat.requestPermissions(this, LoginActivity.REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Collects each query parameter that has a non-null value. Example: "?a=1&b=2" gives {a=1,
     * b=2}; for "?a=1&a=2" Uri.getQueryParameter returns the first value, so a=1. Opaque URIs make
     * getQueryParameterNames throw, which the catch turns into an empty map.
     */
    public static HashMap<String, String> getQueryString(Uri uri) {
        HashMap<String, String> tagMap = new HashMap<>();
        try {
            uri.getPathSegments();
            Set<String> paramNames = uri.getQueryParameterNames();
            for (String paramName : paramNames) {
                if (paramName != null) {
                    String paramValue = uri.getQueryParameter(paramName);
                    if (paramValue != null) {
                        tagMap.put(paramName, paramValue);
                        Log.d("paramName", paramName);
                    }
                }
            }
        } catch (Exception e) {
        }

        return tagMap;
    }

    public void startConferenceMeet(String meetingCode) {
        // Stores the meeting code as the running meeting before launching DialTM with call
        // integration and screen sharing turned off, then finishes so this screen leaves the back
        // stack.
        PreferenceHelper.getInstance().setRunningMeetingId(meetingCode);
        VideoConfManager.getVideoConfManager().initializeManager();
        DialTMMeetConfigActivity.launch(StartConferenceActivity.this,
                new DialtmConferenceOptions.Builder()
                        .setRoom(meetingCode)
                        .setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube())
                        .setFeatureFlag("call-integration.enabled", false)
                        .setFeatureFlag("android.screensharing.enabled", false)
                        .build());
        finish();
    }

    /**
     * Same launch as the one-argument overload, with the access token added to the conference
     * options.
     */
    public void startConferenceMeet(String meetingCode, String accessToken) {
        VideoConfManager.getVideoConfManager().initializeManager();
        PreferenceHelper.getInstance().setRunningMeetingId(meetingCode);
        DialTMMeetConfigActivity.launch(StartConferenceActivity.this,
                new DialtmConferenceOptions.Builder()
                        .setRoom(meetingCode)
                        .setToken(accessToken)
                        .setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube())
                        .setFeatureFlag("call-integration.enabled", false)
                        .setFeatureFlag("android.screensharing.enabled", false)
                        .build());
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only user-typed text that is an http or https URL is parsed; Fresco's
        // UriUtil.parseUriOrNull yields null when parsing fails, and then nothing changes.
        if (!isfromAction && CommonUtils.isValidString(conferenceName.getEditableText().toString()) &&
                (URLUtil.isHttpUrl(conferenceName.getEditableText().toString()) ||
                        URLUtil.isHttpsUrl(conferenceName.getEditableText().toString()))) {
            Uri uri = UriUtil.parseUriOrNull(conferenceName.getEditableText().toString());
            if (uri != null) {
                CommonUtils.logMessage("PathUri", CommonUtils.isValidString(uri.getPath()) + " " +
                        CommonUtils.isValidString(uri.getLastPathSegment()));
                if (CommonUtils.isValidString(uri.getLastPathSegment())) {
                    pathUri = uri;
                    supPhoneOrShop = uri.getLastPathSegment();
                    customerQueryData = getQueryString(uri);
                    // isParsedUri is never reset here, so after a link is edited into plain text
                    // the last parsed values remain; connectFromOnClick then takes the text.
                    isParsedUri = true;
                } else {
                    // A link without path segments falls back to the text after the last '/', as
                    // in parseIntentDetails.
                    pathUri = uri;
                    supPhoneOrShop = uri.toString().substring(uri.toString().lastIndexOf('/') + 1);
                    customerQueryData = getQueryString(uri);
                    isParsedUri = true;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, like the system back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return false;
    }

    @Override
    public void backPressed() {
        // When the first listed running process is this app and this activity is the task root,
        // back opens the main screen (user logged in) or the login screen before finishing, so the
        // app is not left without a screen; in every other case it only finishes.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        if (runningProcesses != null && !runningProcesses.isEmpty()) {
            String runningProcessName = runningProcesses.get(0).processName;
            if (runningProcessName.equals(getPackageName())) {
                if (isTaskRoot()) {
                    if (PreferenceHelper.getInstance().isUserLogin()) {
                        startActivity(new Intent(StartConferenceActivity.this, MShopMainActivity.class));
                    } else
                        startActivity(new Intent(StartConferenceActivity.this, LoginActivity.class));
                    finish();
                } else finish();
            } else finish();
        } else finish();
    }

    /**
     * Non-cancelable prompt: "Yes" sets onClickFromGpsPerm and opens the system location settings;
     * after the user returns, onResume retries a pending intent because isFromNewIntent is still
     * set.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, Please enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        onClickFromGpsPerm = true;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
