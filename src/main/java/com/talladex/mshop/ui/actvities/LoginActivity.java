package com.talladex.mshop.ui.actvities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.dialog.VerifyCustomerNumberDialog;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.CustomerOTPVerifiedListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.net.URI;
import java.net.URISyntaxException;

public class LoginActivity extends BaseActivity implements BasicListener, CustomerOTPVerifiedListener {

    private static final int REQUEST_FOR_REGISTER = 101;
    private static final int REQUEST_FOR_FORGOT = 14;
    TextView onGoLoginWithOTPOrPassClick;
    private int REQUEST_CODE_PERMISSIONS = 10;
    private final static int REQUEST_CODE_CHECK_SETTINGS = 13;
    private AppCompatEditText editTextUserName;
    private AppCompatEditText editTextPassword;
    private String userName, password;
    boolean isFromSplash = true;
    TextView onContinueAsGuestClick;
    BasicPresenter basicPresenter;
    DialogManger dialogManager;
    int flag_show_password;
    ProgressDialog progressDialog;
    public static final String[] REQUIRED_PERMISSIONS;

    static {
        REQUIRED_PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        } : (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE} : new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO});

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editTextUserName = findViewById(R.id.editTextPhone);
        editTextPassword = findViewById(R.id.editTextPassword);
        onGoLoginWithOTPOrPassClick = findViewById(R.id.onGoLoginWithOTPOrPassClick);
        onContinueAsGuestClick = findViewById(R.id.onContinueAsGuestClick);
        ImageView imageShowHidePassword = findViewById(R.id.im_show_hide_password);
        /* call an on Click event of TextView onGoForgotPasswordClick
         to move on ForgotActivity as activity result to change the password
         **/
        findViewById(R.id.onGoForgotPasswordClick).setOnClickListener(v -> onGoForgotPasswordClick());
        /* call an on Click event of TextView onSignClick
         * validate the credentials and logged in with credentials
         **/
        findViewById(R.id.onSignClick).setOnClickListener(v -> onSignClick());
        /* call an on Click event of TextView onSignUpClick
         * move on the register page
         * */
        findViewById(R.id.onGoRegisterClick).setOnClickListener(v -> onSignUpClick());
        /* call an on Click event of TextView onContinueAsGuestClick
         * start a meeting as a guest
         * */
        onContinueAsGuestClick.setOnClickListener(v -> actionVideoConf(true));
        /* call an on Click event of TextView onGoLoginWithOTPOrPassClick
         * verify the customer number with OTP
         * */
        findViewById(R.id.onGoLoginWithOTPOrPassClick).setOnClickListener(v ->
                onContinueAsOtpClick());
        onContinueAsGuestClick.setPaintFlags(onContinueAsGuestClick.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        dialogManager = DialogManger.getDialogManager();
        if (getIntent().hasExtra("sessionExpired")) {
            dialogManager.showSnackBarMessage(this, findViewById(R.id.loginMainLayout), getString(R.string.session_is_expired_please_login));
        }

        imageShowHidePassword.setOnClickListener(v -> {
            if (flag_show_password == 0) {
                imageShowHidePassword.setImageResource(R.drawable.hide_password);
                editTextPassword.setTransformationMethod(null);
                flag_show_password = 1;
                editTextPassword.setSelection(editTextPassword.getEditableText().toString().length(),
                        editTextPassword.getEditableText().toString().length());
            } else {
                flag_show_password = 0;
                imageShowHidePassword.setImageResource(R.drawable.show_password);
                editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
                editTextPassword.setSelection(editTextPassword.getEditableText().toString().length(),
                        editTextPassword.getEditableText().toString().length());
            }

        });

        actionVideoConf(false);
    }


    /**
     * a launcher for the register screen; shows the returned response message on the login page
     */
    private ActivityResultLauncher<Intent> registerActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            if (intent != null && intent.hasExtra("response")) {
                                dialogManager.showSnackBarMessage(this,
                                        findViewById(R.id.loginMainLayout), intent.getStringExtra("response"));

                            }
                        }
                    });

    /**
     * a launcher for the forgot password screen; shows the returned response message on the login page
     */
    private ActivityResultLauncher<Intent> forgotPasswordLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            if (intent != null && intent.hasExtra("response")) {
                                dialogManager.showSnackBarMessage(this,
                                        findViewById(R.id.loginMainLayout), intent.getStringExtra("response"));
                            }
                        }
                    });

    /**
     * a method to move on the register activity
     */
    private void onSignUpClick() {
        Intent intent = new Intent(this, RegisterActivity.class);
        registerActivityResultLauncher.launch(intent);
    }

    /**
     * a method to return the boolean after the required permissions
     *
     * @return true if the permission are given and vice versa
     */

    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * a callback for request permission
     *
     * @param requestCode  Permission code of the android application
     * @param permissions  the requested permissions
     * @param grantResults value of granted result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                callAuthTokenToLogin();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * a method take for validate the customer number from server
     */
    private void onContinueAsOtpClick() {
        if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
            VerifyCustomerNumberDialog customerNumberDialog = new VerifyCustomerNumberDialog(this);
            customerNumberDialog.show(getSupportFragmentManager(), "VerifyCustomerNumberDialog");
        }
    }

    /**
     * @param isVerified      it will return the boolean value of is verified false if it not verified else true
     * @param otp             the OTP the customer was verified with
     */
    @Override
    public void isVerifiedCustomer(boolean isVerified, String otp) {
        if (!isVerified) return;
        Intent intent = new Intent(this, MShopMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * a method called when back button pressed and if the call id running before it will not
     * finish the activity
     */
    @Override
    public void backPressed() {
        if (!DialTMMeetConfigActivity.isRunningVideoConfig()) {
            finishAffinity();
        }
    }

    /**
     * a method to start meeting as a guest, or to open the meeting of a deep link
     *
     * @param isFromGuest it will boolean value of guest user or not
     */
    private void actionVideoConf(boolean isFromGuest) {
        Uri uri = getIntent().getData();
        String action = getIntent().getAction();

        if (isFromGuest) {
            Intent intent = new Intent(this, StartConferenceActivity.class);
            intent.putExtra("joinMeeting", false);
            startActivity(intent);
        } else if (action != null && uri != null) {
            try {
                // checks the link syntax
                new URI(uri.toString());
                int lastSlashIndex = uri.toString().lastIndexOf('/');

                // Extract the characters after the last "/" character
                String extractedString = uri.toString().substring(lastSlashIndex + 1);
                CommonUtils.logMessage("PathUri", uri.getPath() + " " + uri.getLastPathSegment());
                if ((CommonUtils.isValidString(uri.getLastPathSegment()) || CommonUtils.isValidString(extractedString))) {
                    callToStartActivityConfig(action, uri);
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (getIntent().hasExtra("fromSplashScreen")) {
            CommonUtils.removeIntentData(getIntent());
            VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront();
        }
    }

    /**
     * clears the intent data and starts the conference screen with the deep link
     *
     * @param action action of the deep link intent
     * @param uri    the deep link
     */
    private void callToStartActivityConfig(String action, Uri uri) {
        CommonUtils.removeIntentData(getIntent());
        Intent intent = new Intent(getApplicationContext(), StartConferenceActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        startActivity(intent);

    }

    /**
     * a method to start login after the credential is valid and permission is granted
     */
    public void onSignClick() {
        if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront() && isValidCredentials()) {
            if (allPermissionsGranted()) {
                callAuthTokenToLogin();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        REQUIRED_PERMISSIONS,
                        REQUEST_CODE_PERMISSIONS
                );
            }
        }
    }

    /**
     * a method to call when the given credentials is correct and granted permission
     */
    private void callAuthTokenToLogin() {
        progressDialog = CommonUtils.showProgress(LoginActivity.this, "Authenticating ..Please wait.");
        /*If BasicPresenter call Authentication token API with userName and Password
          It's value return from server true or false */
        basicPresenter.callAuthToken(userName, password);
    }

    /**
     * a registered launcher call  successfully to start forgot password screen
     */
    public void onGoForgotPasswordClick() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        forgotPasswordLauncher.launch(intent);
    }

    /**
     * a method to check a credentials
     *
     * @return true if the validation of credentials is true otherwise false is return
     */
    public boolean isValidCredentials() {
        CommonUtils.hideKeyboard(this);
        userName = editTextUserName.getEditableText().toString();
        password = editTextPassword.getEditableText().toString();
        if (userName.isEmpty()) {
            Toast.makeText(this, "Please enter username or mobile number", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * @param requestCode it will represent API calling based on integer value
     * @param isSuccess   it will return boolean value after API return response
     * @param result      the response body, or the error message on failure
     */
    @Override
    public void isSuccess(int requestCode, boolean isSuccess, String result) {
        if (requestCode == 1) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Parse parse = new Parse(this);
                Pair<Boolean, String> pair = parse.parseAuthTokenResponse(result);
                if (pair.first) {
                    progressDialog = CommonUtils.showProgress(LoginActivity.this, "Authenticating... Please wait.");
                    basicPresenter.callGetUserDetails(userName, "n/a");
                } else {
                    dialogManager.showSnackBarMessage(this, findViewById(R.id.loginMainLayout), pair.second);
                }
            } else {
                dialogManager.showSnackBarMessage(this, findViewById(R.id.loginMainLayout), result);
            }
        } else if (requestCode == 3) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Parse parse = new Parse(getApplicationContext());
                Pair<Boolean, String> pair = parse.parseGetUserDetails(result);
                if (pair.first) {
                    progressDialog = CommonUtils.showProgress(LoginActivity.this, "Authenticating... Please wait.");
                    basicPresenter.callUserIsLoggedIn(1);
                } else {
                    dialogManager.showSnackBarMessage(this, findViewById(R.id.loginMainLayout), pair.second);
                }
            } else {
                dialogManager.showSnackBarMessage(this, findViewById(R.id.loginMainLayout), result);
            }
        } else if (requestCode == 5) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                PreferenceHelper.getInstance().setLoggedUserName(userName);
                PreferenceHelper.getInstance().setUserPassword(password);
                PreferenceHelper.getInstance().setUserIsLoggedIn(true);
                PreferenceHelper.getInstance().setLoginStatusIsActive(1);
                CommonUtils.showToast(getApplicationContext(), getString(R.string.login_successfully_granted));
                VideoConfManager.getVideoConfManager().startFcmTokenRegService();
                Intent intent = new Intent(this, MShopMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                dialogManager.showSnackBarMessage(this, findViewById(R.id.loginMainLayout), result);
            }
        }
    }

    /**
     * enabling the location of the user required when user is logged
     */
    protected void enableLocationSettings() {
        try {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(2 * 1000);
            locationRequest.setFastestInterval(500);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(this, locationSettingsResponse -> {

            });
            task.addOnFailureListener(this, e -> {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(LoginActivity.this, REQUEST_CODE_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException ignored) {
                        // Ignore the error.
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
