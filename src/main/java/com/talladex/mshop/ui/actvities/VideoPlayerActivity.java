/*
 * Plays a shop video in a WebView that hosts a local HTML player, and shows the order for that
 * video as either an entry form or a read-only summary. onCreate reads the VideoOrders extra and
 * builds the stream URL. init then sets up the player and picks the panel by whether an order
 * already exists. Placing an order runs as a chain: validate the form, check location services and
 * permissions, fetch a location with one retry, update the customer, insert the order, then link
 * the order number to the video. Each network step continues from isSuccess by request code, and
 * every failure path hides the shared progress dialog. mCurrentMode switches between a full-size
 * video and the split view.
 */
package com.talladex.mshop.ui.actvities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.dialog.OrderDetailsDialogFragment;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.HaltManagerCallback;
import com.talladex.mshop.manager.UserLocationManager;
import com.talladex.mshop.model.ErrorData;
import com.talladex.mshop.model.SuccessData;
import com.talladex.mshop.model.VideoOrders;
import com.talladex.mshop.network.InternetConnectionDetector;
import com.talladex.mshop.network.LocationUtils;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;

import kotlin.Triple;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements
        AlertDialogListener, BasicListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; both places must use
     * this same value.
     */
    private int REQUEST_CODE_PERMISSIONS = 11;
    ImageView backArrow, ibFullScreen;
    FrameLayout frameLayout3;
    TextView alertView;
    WebView html5WebView;
    NestedScrollView insertOrderDetailsView;
    String streamUrl;
    AppCompatEditText orderCustName, editTextOrderDescription, editTextOrderAmount, orderMobile, orderCustMail, orderCustAddress;
    RelativeLayout detailsView;
    BasicPresenter basicPresenter;
    JSONObject orderedJsonObjDetails;
    ProgressDialog progressDialog;
    VideoOrders videoOrders;
    /**
     * Holds the number parsed from the insert-order reply and is shown in the success dialog; it
     * stays null until that reply is parsed.
     */
    private String orderNumber;
    private boolean isSecondTimeFetchedLocation;
    /**
     * Holds (found, latitude, longitude) and starts as (false, 0, 0); requestForLocation replaces
     * it only with a fix whose latitude and longitude are both nonzero.
     */
    Triple<Boolean, Double, Double> locationData = new Triple<>(false, 0d, 0d);
    /**
     * 1 means the split view with an order panel and 0 means the full-size video;
     * updateOrientationViews flips it on each button press.
     */
    private int mCurrentMode = 1;
    int videoWidth;
    int width;
    LinearLayout root;
    boolean isFromSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init reads these views, so these lookups must stay ahead of the call to init.
        backArrow = findViewById(R.id.backArrow);
        ibFullScreen = findViewById(R.id.ibFullScreen);
        frameLayout3 = findViewById(R.id.frameLayout3);
        alertView = findViewById(R.id.alertView);
        insertOrderDetailsView = findViewById(R.id.insertOrderDetailsView);
        detailsView = findViewById(R.id.detailsView);
        root = findViewById(R.id.root);
        backArrow.setOnClickListener(view -> backPressed());
        ibFullScreen.setOnClickListener(view -> {
            switchToFullScreen();
        });
        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        // The intent must carry a VideoOrders under "shopVideoDetails"; without it videoOrders is
        // null and the next line throws.
        videoOrders = (VideoOrders) getIntent().getSerializableExtra("shopVideoDetails");
        // FilenameUtils.getExtension returns the text after the last dot, so a file "clip.mp4"
        // gives VIDEO_STREAM_URL + "mp4/clip.mp4"; a name with no dot gives an empty extension and
        // the URL ends in "/" followed by the file name.
        streamUrl = Const.Urls.VIDEO_STREAM_URL + FilenameUtils.getExtension(videoOrders.getFileName()) + "/" + videoOrders.getFileName();
        CommonUtils.logMessage("STREAM_URL", streamUrl);
        init();
    }

    private void init() {
        inItVideoPlayer();
        initOrderValues();
    }

    /**
     * A getIsordercreated value of 0 shows the editable form and any other value shows the
     * summary; updateOrientationViews runs this again when leaving full size, which binds the
     * button again and refills the prefilled fields from videoOrders.
     */
    private void initOrderValues() {
        if (videoOrders.getIsordercreated() == 0) {
            detailsView.setVisibility(View.GONE);
            insertOrderDetailsView.setVisibility(View.VISIBLE);
            inItCustomerOrderDetailsViews();
        } else {
            detailsView.setVisibility(View.VISIBLE);
            insertOrderDetailsView.setVisibility(View.GONE);
            initProcessedOrderDetails();
        }
    }

    /**
     * Page script can call this method as video.resizeBig through the interface added in
     * inItVideoPlayer; its body is empty, so such a call has no effect.
     */
    @JavascriptInterface
    public void resizeBig(int width, int height) {
    }

    @JavascriptInterface
    public void resizeSmall() {
    }

    private void inItVideoPlayer() {
        html5WebView = findViewById(R.id.nice_video_player);
        videoWidth = root.getWidth();
        WebSettings webSettings = html5WebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Both custom-view callbacks are empty, so the page's own full-screen request shows no
        // custom view; the larger layout comes from updateOrientationViews instead.
        html5WebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
            }
        });
        webSettings.setSaveFormData(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        html5WebView.setInitialScale(100);
        // Makes this activity visible to page script as "video"; only its @JavascriptInterface
        // methods, resizeBig and resizeSmall, can be called from the page.
        html5WebView.addJavascriptInterface(this, "video");
        html5WebView.setWebViewClient(new WebViewClient() {
            boolean checkhasOnPageStarted = false;
            // These flags belong to this one client instance, so once reloaded is set no later
            // error reloads the page for as long as this client is installed.
            boolean reloaded = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                html5WebView.setVisibility(View.VISIBLE);
                checkhasOnPageStarted = true;
            }

            // Returning true stops the WebView from loading the requested URL, so links the page
            // opens are not followed; only the WebView's visibility changes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                html5WebView.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Both branches put up the same error state and differ only in the toast text.
                // onPageFinished undoes that state once a load completes. The page is reloaded
                // once only, so a lasting error does not reload it again and again.
                if (!reloaded) {
                    reloaded = true;
                    view.reload();
                }
                if (!InternetConnectionDetector.getInstance().isInternetAvailable()) {
                    html5WebView.setVisibility(View.INVISIBLE);
                    alertView.setVisibility(View.VISIBLE);
                    CommonUtils.showToast(getApplicationContext(), "Failed to load video due to internet connectivity");
                } else {
                    html5WebView.setVisibility(View.INVISIBLE);
                    alertView.setVisibility(View.VISIBLE);
                    CommonUtils.showToast(getApplicationContext(), "Failed to play video");
                }
                // Tints the back arrow white for the error state; onPageFinished tints it black
                // again.
                backArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
                ibFullScreen.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after any load finishes, including the reload that onReceivedError starts,
                // and undoes the error state.
                backArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.MULTIPLY);
                ibFullScreen.setVisibility(View.VISIBLE);
                alertView.setVisibility(View.GONE);
                html5WebView.setVisibility(View.VISIBLE);
                // Pass the stream URL as a quoted JS string literal
                html5WebView.loadUrl("javascript:loadVideoSource(" + JSONObject.quote(streamUrl) + ")");
            }
        });
        webSettings.setDomStorageEnabled(true);
        html5WebView.loadUrl(streamUrl);
        // The local player page is loaded last; when it finishes, onPageFinished hands streamUrl
        // to its loadVideoSource function.
        html5WebView.loadUrl("file:///android_asset/video.html");

    }

    /**
     * Each value goes through isValidProfileValueOrNAString before display; the amount line puts
     * the rupee sign first, so a valid amount "250" is shown as "₹250" after its label.
     */
    private void initProcessedOrderDetails() {
        ((TextView) findViewById(R.id.text1)).setText(String.format("Customer Name  : %s", CommonUtils.isValidProfileValueOrNAString(videoOrders.getCustomerName())));
        ((TextView) findViewById(R.id.text2)).setText(String.format("Phone Number    : %s", CommonUtils.isValidProfileValueOrNAString(videoOrders.getCustomerPhone())));
        ((TextView) findViewById(R.id.text3)).setText(String.format("Order Number      : %s", CommonUtils.isValidProfileValueOrNAString(videoOrders.getOrderNumber())));
        ((TextView) findViewById(R.id.text4)).setText(String.format("Amount                 : %s%s", "₹", CommonUtils.isValidProfileValueOrNAString(videoOrders.getAmount())));
        ((TextView) findViewById(R.id.text5)).setText(String.format("Description           : %s", CommonUtils.isValidProfileValueOrNAString(videoOrders.getDescription())));
        ((TextView) findViewById(R.id.text6)).setText(String.format("Email-Id                : %s", CommonUtils.isValidProfileValueOrNAString(videoOrders.getCustomerEmail())));
        ((TextView) findViewById(R.id.text7)).setText(String.format("Address                : %s", CommonUtils.isValidProfileValueOrNAString(videoOrders.getCustomerAddress())));
    }

    private void inItCustomerOrderDetailsViews() {
        orderCustName = findViewById(R.id.orderCustName);
        editTextOrderDescription = findViewById(R.id.editTextOrderDescription);
        editTextOrderAmount = findViewById(R.id.editTextOrderAmount);
        orderMobile = findViewById(R.id.orderMobile);
        orderCustMail = findViewById(R.id.orderCustMail);
        orderCustAddress = findViewById(R.id.orderCustAddress);
        // Only values that isValidProfileId accepts are prefilled; any other field keeps its
        // current text.
        if (CommonUtils.isValidProfileId(videoOrders.getCustomerName()))
            orderCustName.setText(videoOrders.getCustomerName());
        if (CommonUtils.isValidProfileId(videoOrders.getCustomerPhone()))
            orderMobile.setText(videoOrders.getCustomerPhone());
        if (CommonUtils.isValidProfileId(videoOrders.getCustomerAddress()))
            orderCustAddress.setText(videoOrders.getCustomerAddress());
        if (CommonUtils.isValidProfileId(videoOrders.getCustomerEmail()))
            orderCustMail.setText(videoOrders.getCustomerEmail());
        // The gates run in order: valid fields, then location services on, then permissions. The
        // progress dialog appears and the location fetch starts only when all three pass; a
        // missing permission prompts the user, and onRequestPermissionsResult resumes from the
        // same point.
        findViewById(R.id.onOrderInsertClick).setOnClickListener(view -> {
            CommonUtils.hideKeyboard(VideoPlayerActivity.this);
            if (isValidOrderDetails()) {
                if (LocationUtils.isLocationEnabled(AppController.getContext())) {
                    if (allPermissionsGranted()) {
                        progressDialog = CommonUtils.showProgress(this, "Order placing. Please wait.");
                        requestForLocation();
                    } else {
                        ActivityCompat.requestPermissions(VideoPlayerActivity.this, OrderDetailsDialogFragment.REQUIRED_LOCATION_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                } else
                    buildAlertMessageNoGps();
            }
        });
    }

    /**
     * Returns false at the first permission not granted; it returns true only when every entry in
     * REQUIRED_LOCATION_PERMISSIONS is granted.
     */
    private boolean allPermissionsGranted() {
        for (String p : OrderDetailsDialogFragment.REQUIRED_LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which includes coming back from the settings screen that
        // buildAlertMessageNoGps opens or from the permission prompt.
        UserLocationManager.getUserLocationManager().callGetLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; allPermissionsGranted checks again, so a partial grant is
        // handled as a refusal.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                progressDialog = CommonUtils.showProgress(this, "Order placing. Please wait.");
                requestForLocation();
            } else
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only prompts the user: Yes opens the location settings, and the order is not retried
     * afterwards, so the user must press the order button again.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Your GPS seems to be disabled, Please enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                });
        builder.setNegativeButton("No", (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        html5WebView.saveState(outState);
    }

    private void requestForLocation() {
        // A usable fix is stored in locationData and orderPlace continues the chain. A null
        // response, a null Location or a zero coordinate each ends in locationError, which also
        // hides the progress dialog.
        UserLocationManager.getUserLocationManager().getUserCurrentLocation(10, new HaltManagerCallback() {
            @Override
            public void onSuccess(SuccessData data) {
                // Clearing the flag on success gives the next order attempt its own retry.
                isSecondTimeFetchedLocation = false;
                if (data.getResponseObject() != null) {
                    final Location location = (Location) data.getResponseObject();
                    if (location != null) {
                        // A fix with either coordinate exactly 0.0 counts as not found; for
                        // example, (12.9, 0.0) is rejected.
                        if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                            double currentLatitude = location.getLatitude();
                            double currentLongitude = location.getLongitude();
                            locationData = new Triple<>(true, currentLatitude, currentLongitude);
                            orderPlace();
                        } else {
                            locationError("Your location is not found, Please try again");
                        }
                    } else {
                        locationError("Your location is not found, Please try again");
                    }
                } else {
                    locationError("Your location is not found, Please try again");
                }
            }

            @Override
            public void onError(ErrorData data) {
                String errorMessage = data.getErrorMessage();
                // Retry once before reporting the error
                if (!isSecondTimeFetchedLocation) {
                    // The flag is cleared after the second failure and on a success, so the next
                    // attempt gets its retry too.
                    isSecondTimeFetchedLocation = true;
                    CommonUtils.logMessage("isSecondTimeFetchedLocation", String.valueOf(isSecondTimeFetchedLocation));
                    requestForLocation();
                } else {
                    isSecondTimeFetchedLocation = false;
                    // Shows the message from the second failure; the first failure's message is
                    // only logged through the retry flag, never shown.
                    locationError(errorMessage);
                }
            }
        }, 2, true);
    }

    /**
     * Every location failure ends here: a toast, then dismissal of the dialog that the order
     * button opened.
     */
    private void locationError(String message) {
        CommonUtils.showToast(getApplicationContext(), message);
        CommonUtils.progress_dialog_hide(this, progressDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void backPressed() {
        finish();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_video_player;
    }

    private void orderPlace() {
        // The email and address go through isValidValueOrDefinedString with "n/a" as the fallback,
        // while name and phone are sent as typed. isSuccess handles the reply in the branch for
        // request code 27, which parses a customer update and then calls continueToPayOrder.
        basicPresenter.callUpdateGuestUserdetails(String.valueOf(videoOrders.getCustomerId()), orderCustName.getEditableText().toString(), CommonUtils.isValidValueOrDefinedString(orderCustMail.getEditableText().toString(), "n/a"), orderMobile.getEditableText().toString(), CommonUtils.isValidValueOrDefinedString(orderCustAddress.getEditableText().toString(), "n/a"));
    }

    /**
     * Old errors are cleared first so that only one field shows an error. Checks run in order:
     * name, phone, email (only when not empty), amount, description; the first failure stops the
     * rest. The address field is not checked.
     */
    private boolean isValidOrderDetails() {
        editTextOrderAmount.setError(null);
        editTextOrderDescription.setError(null);
        orderCustName.setError(null);
        orderMobile.setError(null);
        orderCustMail.setError(null);
        if (!CommonUtils.isValidString(orderCustName.getEditableText().toString())) {
            orderCustName.setError(getString(R.string.enter_customer_name1));
            return false;
        }
        if (!CommonUtils.isValidString(orderMobile.getEditableText().toString())) {
            orderMobile.setError(getString(R.string.enter_phone_number));
            return false;
        }

        if (CommonUtils.isValidString(orderCustMail.getEditableText().toString())) {
            if (!CommonUtils.isValidMail(orderCustMail.getEditableText().toString())) {
                orderCustMail.setError(getString(R.string.enter_email));
                return false;
            }
        }
        if (!CommonUtils.isValidString(editTextOrderAmount.getEditableText().toString())) {
            editTextOrderAmount.setError(getString(R.string.enter_order_amount));
            return false;
        }
        if (!CommonUtils.isValidString(editTextOrderDescription.getEditableText().toString())) {
            editTextOrderDescription.setError(getString(R.string.enter_order_description));
            return false;
        }
        return true;
    }

    /**
     * Reached only after locationData holds a fix. The address key carries coordinates rather than
     * the typed address; for example, (true, 12.97, 77.59) sends "12.97,77.59". The amount and
     * description are sent as typed strings, and meetingid is always "offline".
     */
    private void continueToPayOrder() {
        try {
            orderedJsonObjDetails = new JSONObject();
            orderedJsonObjDetails.put("cus_id", videoOrders.getCustomerId());
            orderedJsonObjDetails.put("sup_id", PreferenceHelper.getInstance().getSupId());
            orderedJsonObjDetails.put("total_amount", editTextOrderAmount.getEditableText().toString());
            orderedJsonObjDetails.put("order_description", editTextOrderDescription.getEditableText().toString());
            orderedJsonObjDetails.put("created_by", PreferenceHelper.getInstance().getSupName());
            orderedJsonObjDetails.put("phoneNumber", orderMobile.getEditableText().toString());
            orderedJsonObjDetails.put("meetingid", "offline");
            orderedJsonObjDetails.put("address", locationData.getSecond() + "," + locationData.getThird());
            basicPresenter.callInsertOrderDetails(orderedJsonObjDetails);
        } catch (JSONException e) {
            // A failed put leaves no request in flight, so the dialog is hidden here to avoid a
            // spinner that never ends.
            CommonUtils.progress_dialog_hide(this, progressDialog);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(String response) {
        // Returns RESULT_OK to the activity that started this one and closes this screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void isSuccess(int requestCode, boolean success, String jsonString) {
        if (requestCode == 27) {
            if (success) {
                Parse parse = new Parse(getApplicationContext());
                Pair<Boolean, String> response = parse.parseUpdateCustomerDetails(jsonString);
                // response.first marks a successful customer update; only then is the order body
                // built and sent.
                if (response.first) {
                    continueToPayOrder();
                } else {
                    CommonUtils.progress_dialog_hide(this, progressDialog);
                    CommonUtils.showToast(this, "Failed to insert customer details to continue order");
                }
            } else {
                CommonUtils.progress_dialog_hide(this, progressDialog);
                CommonUtils.showToast(this, jsonString);
            }
        } else if (requestCode == 12) {
            if (success) {
                Parse parse = new Parse(this.getApplicationContext());
                Pair<Boolean, String> response = parse.parseOrderInsertedDetails(jsonString);
                if (response.first) {
                    // The parsed order number is kept for the success dialog and sent with
                    // videoOrders.getId() so that the order is linked to this video.
                    orderNumber = response.second;
                    basicPresenter.callUpdateViOrderId(String.valueOf(videoOrders.getId()), orderNumber);
                } else {
                    CommonUtils.progress_dialog_hide(this, progressDialog);
                    CommonUtils.showToast(getApplicationContext(), getString(R.string.failed_to_place_your_order));
                }
            } else {
                CommonUtils.progress_dialog_hide(this, progressDialog);
                CommonUtils.showToast(getApplicationContext(), getString(R.string.failed_to_place_your_order));
            }
        } else if (requestCode == 36) {
            // The dialog is hidden before the branch runs, and the success dialog depends only on
            // the success flag; the result of parseUpdatedOrderIdStatus is not checked.
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (success) {
                Parse parse = new Parse(this.getApplicationContext());
                parse.parseUpdatedOrderIdStatus(jsonString);
                CommonUtils.progress_dialog_hide(this, progressDialog);
                CommonUtils.showToast(getApplicationContext(), "Order added successfully");
                // The message puts <b> tags around the order number; for example, "ORD12" gives
                // "Successfully added customer order: <b>ORD12</b>". This activity is passed as
                // the dialog's listener.
                DialogManger.showAppOkDialog(this, "Customer Order", "Successfully added customer order: <b>" + orderNumber + "</b>", this, false);
            } else {
                CommonUtils.showToast(getApplicationContext(), jsonString);
            }
        } else if (requestCode == 30) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (success) {
                new Parse(this.getApplicationContext()).parseUpdateOrderDetails(jsonString);
                CommonUtils.showToast(getApplicationContext(), "Order added successfully");
                DialogManger.showAppOkDialog(this, "Customer Order", "Successfully added customer order: <b>" + orderNumber + "</b>", this, false);
            } else {
                CommonUtils.showToast(getApplicationContext(), jsonString);
            }
        }
    }

    public static int getScreenWidth() {
        // Resources.getSystem() gives the metrics of the whole display in pixels, not of this
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private void switchToFullScreen() {
        // Marks that the mode change came from the full-screen button before toggling.
        isFromSwitch = true;
        updateOrientationViews();
    }


    private void updateOrientationViews() {
        // From mode 1 both order panels are hidden and the page is asked to enlarge. From mode 0,
        // initOrderValues shows the right panel again and the page is asked to shrink. These
        // javascript: URLs call functions in the loaded page, which are separate from the Java
        // resizeBig and resizeSmall methods.
        if (mCurrentMode == 1) {
            insertOrderDetailsView.setVisibility(View.GONE);
            detailsView.setVisibility(View.GONE);
            mCurrentMode = 0;
            html5WebView.loadUrl("javascript:resizeBig(',')");
        } else {
            mCurrentMode = 1;
            initOrderValues();
            html5WebView.loadUrl("javascript:resizeSmall()");
            Log.d("resizeBig", getScreenHeight() + "," + getScreenWidth());

        }
    }

    /**
     * Returns the context itself when it is an AppCompatActivity. It unwraps appcompat
     * ContextThemeWrapper layers recursively through getBaseContext and returns null for null or
     * any other context type.
     */
    private static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Gives the display width as a percentage of 360 pixels; a width of 1080 gives 1080 / 360 =
     * 3.0, times 100 = 300.0.
     */
    private double getScale() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        double val = width / 360.0;
        val = val * 100d;
        return val;
    }
}
