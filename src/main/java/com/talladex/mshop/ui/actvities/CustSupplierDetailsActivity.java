/*
 * Shows one supplier's details and lets the customer queue for a video call with that supplier.
 * onCreate loads the details (request 4) using the supplier from the intent. The call button
 * checks permissions, then requestForLocation gets a location fix. supplierCallClick then either
 * opens an OTP dialog for a user who is not logged in or goes straight to addToQueue. addToQueue
 * sends the queue entry (request 7). A successful entry returns a queue id, which is polled with
 * request 8 every RECALL_TIME until a meeting URL comes back. callToJoinConf then saves the
 * running session in PreferenceHelper and starts the conference. All server replies arrive in
 * isSuccess, which branches on the request type.
 */
package com.talladex.mshop.ui.actvities;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talladex.mshop.R;
import com.talladex.mshop.dialog.OrderDetailsDialogFragment;
import com.talladex.mshop.dialog.VerifyCustomerNumberDialog;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.CustomerOTPVerifiedListener;
import com.talladex.mshop.interfaces.HaltManagerCallback;
import com.talladex.mshop.manager.UserLocationManager;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.model.ErrorData;
import com.talladex.mshop.model.SuccessData;
import com.talladex.mshop.model.SuppliersListModule;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

public class CustSupplierDetailsActivity extends BaseActivity implements BasicListener, CustomerOTPVerifiedListener {

    /**
     * The delay between queue polls is in milliseconds: 10000 means one ping every 10 seconds
     * while the customer waits.
     */
    private final static long RECALL_TIME = 10000;
    BasicPresenter basicPresenter;
    SuppliersListModule suppliersListModule;
    TextView text10, text12, text14, text16, text18, text20;
    AppCompatButton onSupplierCallClick;
    ProgressDialog progressDialog;

    private int REQUEST_CODE_PERMISSIONS = 10;
    /**
     * addToQueue compares this against its initial value; isVerifiedCustomer replaces it with the
     * OTP entered in the dialog.
     */
    String otp = "123456";

    String queueId;

    /**
     * The first value marks that a usable location was found, and addToQueue refuses to send while
     * it is false; the second and third values are the latitude and longitude.
     */
    Triple<Boolean, Double, Double> locationData = new Triple<>(false, 0.0, 0.0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        text10 = findViewById(R.id.text10);
        text12 = findViewById(R.id.text12);
        text14 = findViewById(R.id.text14);
        text16 = findViewById(R.id.text16);
        text18 = findViewById(R.id.text18);
        onSupplierCallClick = findViewById(R.id.onSupplierCallClick);
        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        // This field is reassigned at each step that shows progress, so every hide call acts on
        // the most recent dialog.
        progressDialog = CommonUtils.getProgressDialog(this, "Fetching suppliers details");

        SuppliersListModule supplierFromIntent = (SuppliersListModule) getIntent().getSerializableExtra("suppliersListModule");

        // Without a supplier in the intent no request is made, suppliersListModule stays null, and
        // addToQueue later stops with "Supplier details not found".
        if (null != supplierFromIntent) {
            basicPresenter.callGetSupplierDetails(CommonUtils.isValidValueOrDefinedString(supplierFromIntent.getId().toString(), ""));
        }

        onSupplierCallClick.setOnClickListener(v -> {
            // The click does nothing when isRunningVideoConfRestoredToFront returns true.
            if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
                if (allPermissionsGranted()) {
                    requestForLocation();
                } else {
                    // The requested set is the login permissions plus the location permissions,
                    // the same list allPermissionsGranted checks, so onRequestPermissionsResult
                    // can check again and continue.
                    List<String> permissions = new ArrayList<>(Arrays.asList(LoginActivity.REQUIRED_PERMISSIONS));
                    permissions.addAll(Arrays.asList(OrderDetailsDialogFragment.REQUIRED_LOCATION_PERMISSIONS));
                    ActivityCompat.requestPermissions(
                            this, permissions.toArray(new String[0]),
                            REQUEST_CODE_PERMISSIONS
                    );
                }
            }
        });

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_supplier_details;
    }

    private void requestForLocation() {
        progressDialog = CommonUtils.showProgress(CustSupplierDetailsActivity.this, "Please wait connecting");
        // Only a non-null Location whose latitude and longitude are both non-zero continues to
        // supplierCallClick; every other result goes to locationError, which hides the dialog.
        UserLocationManager.getUserLocationManager().getUserCurrentLocation(10, new HaltManagerCallback() {
            @Override
            public void onSuccess(SuccessData data) {
                if (data.getResponseObject() != null) {
                    Location userCurLocation = (Location) data.getResponseObject();
                    // A coordinate of exactly 0.0 on either axis counts as no fix, so a point on
                    // the equator or the prime meridian is rejected.
                    if ((null != userCurLocation) && (userCurLocation.getLatitude() != 0.0) && (userCurLocation.getLongitude() != 0.0)) {
                        double latitude = userCurLocation.getLatitude();
                        double longitude = userCurLocation.getLongitude();
                        locationData = new Triple<>(true, latitude, longitude);
                        supplierCallClick();
                    } else {
                        locationError("Your location is not found, Please try again");
                    }
                } else {
                    locationError("Your location is not found, Please try again");
                }
            }

            @Override
            public void onError(ErrorData data) {
                locationError(data.getErrorMessage());
            }
        }, 2, true);
    }

    private void locationError(String errorMessage) {
        CommonUtils.showToast(getApplicationContext(), errorMessage);
        CommonUtils.progress_dialog_hide(this, progressDialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Location is requested only when every permission in the combined list is now
            // granted; a single denial shows a toast and nothing more.
            if (allPermissionsGranted()) {
                requestForLocation();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backPressed();
        } else {
            return false;
        }
        return true;
    }

    private void supplierCallClick() {
        // The location dialog is closed before the OTP dialog or addToQueue opens its own.
        CommonUtils.progress_dialog_hide(this, progressDialog);
        if (!PreferenceHelper.getInstance().isUserLogin()) {
            // A user who is not logged in must pass the OTP dialog first; its result returns
            // through isVerifiedCustomer, which then calls addToQueue.
            VerifyCustomerNumberDialog verifyCustomerNumberDialog = new VerifyCustomerNumberDialog(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("suppliersListModule", suppliersListModule);
            verifyCustomerNumberDialog.show(getSupportFragmentManager(), "VerifyCustomerNumberDialog");
        } else {
            addToQueue();
        }
    }

    private void addToQueue() {
        progressDialog = CommonUtils.getProgressDialog(this, "Adding to the queue...Please wait.");
        try {
            // Both checks run after the dialog is created, so each early return hides it again.
            if (!locationData.getFirst()) {
                CommonUtils.progress_dialog_hide(this, progressDialog);
                CommonUtils.showToast(getApplicationContext(), "Your location is not found, Please try again");
                return;
            }
            if (suppliersListModule == null) {
                CommonUtils.progress_dialog_hide(this, progressDialog);
                CommonUtils.showToast(getApplicationContext(), "Supplier details not found");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_id", PreferenceHelper.getInstance().getCustomerId());
            jsonObject.put("customer_phone", PreferenceHelper.getInstance().getUserPhoneNumber());
            jsonObject.put("id", PreferenceHelper.getInstance().getUserId());
            jsonObject.put("supplier_id", suppliersListModule.getId());
            jsonObject.put("supplier_identity", suppliersListModule.getSupName());
            // isVerified is 0 only when the user is not logged in and otp still holds its initial
            // value; a logged-in user, or one whose OTP came from the dialog, sends 1.
            if (otp.equalsIgnoreCase("123456") && !PreferenceHelper.getInstance().isUserLogin())
                jsonObject.put("isVerified", 0);
            else
                jsonObject.put("isVerified", 1);
            jsonObject.put("otp", otp);
            // Coordinates are sent as "latitude,longitude"; for example, 12.5 and 77.25 become
            // "12.5,77.25".
            jsonObject.put("latlng", String.valueOf(locationData.getSecond()) + "," + String.valueOf(locationData.getThird()));
            basicPresenter.callInsertCustomerIntoQueue(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isVerifiedCustomer(boolean isVerified, String otp) {
        // An unverified result leaves otp unchanged and sends nothing.
        if (!isVerified) return;
        this.otp = otp;
        addToQueue();
    }

    @Override
    public void isSuccess(int requestType, boolean isSuccess, String response) {
        // 4: supplier details, 7: insert into customer queue, 8: queue ping update
        if (requestType == 4) {
            // The details dialog is hidden before parsing, so it closes whatever the reply
            // contains.
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                // If parsing fails, the text views keep their layout values and the call button
                // later stops in addToQueue.
                Pair<Boolean, SuppliersListModule> pair = new Parse(this.getApplicationContext()).parseSupplierDetails2(response);
                if (pair.first) {
                    suppliersListModule = pair.second;
                    if (CommonUtils.isValidObject(suppliersListModule)) {
                        text10.setText(CommonUtils.isValidProfileValueOrNAString(suppliersListModule.getSupName()));
                        text12.setText(CommonUtils.isValidProfileValueOrNAString(suppliersListModule.getSupShortName()));
                        text14.setText(CommonUtils.isValidProfileValueOrNAString(suppliersListModule.getSupEmailId()));
                        text16.setText(CommonUtils.isValidProfileValueOrNAString(suppliersListModule.getSupLlNumber()));
                        text18.setText(CommonUtils.isValidProfileValueOrNAString(suppliersListModule.getSupMobileNumber()));
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "Supplier details not found");
                    }
                } else {
                    CommonUtils.showToast(getApplicationContext(), "Supplier details not found");
                }
            } else {
                CommonUtils.showToast(getApplicationContext(), response);
            }
        } else if (requestType == 7) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Triple<Boolean, String, String> triplePair = new Parse(this.getApplicationContext()).parseInsertIntoQueue(response);
                if (triplePair.getFirst()) {
                    // The third value is the queue id; it is used for every poll and later saved
                    // as the running queue id that UpdateCallStatusService reports.
                    queueId = triplePair.getThird();
                    // This dialog stays open through the whole polling loop until the join
                    // succeeds or a failure hides it.
                    progressDialog = CommonUtils.getProgressDialog(this, "Adding to the queue...Please wait.");
                    basicPresenter.callUpdateQueueTime(queueId);
                } else {
                    CommonUtils.showToast(getApplicationContext(), triplePair.getSecond());
                }
            } else {
                CommonUtils.showToast(getApplicationContext(), response);
            }
        } else if (requestType == 8) {
            if (isSuccess) {
                Triple<Boolean, String, String> triplePair = new Parse(this.getApplicationContext()).parseUpdatePingDetails(response);
                if (triplePair.getFirst()) {
                    // A non-empty third value is the meeting URL; joining waits 2000 ms, and the
                    // isDestroyed check drops the join if the activity has already closed.
                    if (CommonUtils.isValidString(triplePair.getThird())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;
                                CommonUtils.progress_dialog_hide(CustSupplierDetailsActivity.this, progressDialog);
                                CommonUtils.showToast(getApplicationContext(), "Successfully joined, Please wait to connect supplier");
                                callToJoinConf(triplePair.getThird());
                            }
                        }, 2000);
                    } else {
                        CommonUtils.progress_dialog_hide(CustSupplierDetailsActivity.this, progressDialog);
                        CommonUtils.showToast(getApplicationContext(), "Failed to join shopping conference");
                    }
                } else {
                    // While the customer is not yet admitted, the second value is shown as the
                    // queue status and another ping is scheduled; the loop continues until a URL
                    // arrives, a request fails, or the activity is destroyed.
                    progressDialog.setMessage("Your in queue " + triplePair.getSecond() + " , Please wait...");
                    recallUpdatePing(triplePair.getSecond());
                }
            } else {
                CommonUtils.progress_dialog_hide(this, progressDialog);
                CommonUtils.showToast(getApplicationContext(), response);
            }
        }
    }

    /**
     * The shop name, customer id, queue id and phone number are saved as the running session
     * before the conference starts, so later code such as UpdateCallStatusService can read them.
     */
    private void callToJoinConf(String meetingURL) {
        if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
            PreferenceHelper.getInstance().setRunningOrderingShopName(suppliersListModule.getSupName());
            PreferenceHelper.getInstance().setRunningShopCustomerID(PreferenceHelper.getInstance().getCustomerId());
            PreferenceHelper.getInstance().setRunningQueueId(queueId);
            PreferenceHelper.getInstance().setRunningCustomerNumber(PreferenceHelper.getInstance().getUserPhoneNumber());
            VideoConfManager.getVideoConfManager().startConferenceMeetFromActivity(this, meetingURL);
        }
    }

    private void recallUpdatePing(String message) {
        new Handler().postDelayed(() -> {
            // The isDestroyed check stops polling once the activity has gone, so no more requests
            // are sent for a closed screen.
            if (!isDestroyed()) basicPresenter.callUpdateQueueTime(queueId);
        }, RECALL_TIME);
    }

    /**
     * Returns false at the first permission that is not granted, and true only when the whole
     * combined list is granted.
     */
    private boolean allPermissionsGranted() {
        List<String> permissions = new ArrayList<>(Arrays.asList(LoginActivity.REQUIRED_PERMISSIONS));
        permissions.addAll(Arrays.asList(OrderDetailsDialogFragment.REQUIRED_LOCATION_PERMISSIONS));
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void backPressed() {
        finish();
    }
}
