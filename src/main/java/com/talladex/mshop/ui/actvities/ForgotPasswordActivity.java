/*
 * Runs a two-stage password reset screen. The first submit checks the username and asks
 * BasicPresenter to send a reset code. The reply comes back through isSuccess with request code
 * 34; on success it hides the username form, shows the OTP form and sets isVerifyOTP, so the same
 * button then calls the reset. The reset reply comes back with code 35; on success the activity
 * returns the server message to its caller as a "response" extra and finishes. Each request shows
 * a progress dialog that the matching reply hides.
 */
package com.talladex.mshop.ui.actvities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.talladex.mshop.R;
import com.talladex.mshop.custom.OtpView;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;

public class ForgotPasswordActivity extends BaseActivity implements BasicListener {

    AppCompatEditText editTextUserName;
    AppCompatEditText editTextConfirmPassword;
    AppCompatEditText editTextPassword;
    LinearLayout verifyOTPLayout, forgotPassView;
    TextView verifyNoteView;
    OtpView otpView;
    String userName;
    /**
     * Holds the dialog from the latest request so isSuccess can hide it. Each new request replaces
     * it.
     */
    ProgressDialog progressDialog;
    String customerOTP, password, confirmPassword;
    /**
     * Chooses which stage onChangePasswordClick runs. It is false until a successful reply to
     * request 34 sets it, and nothing here sets it back.
     */
    private boolean isVerifyOTP;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editTextUserName = findViewById(R.id.editTextPhone);
        forgotPassView = findViewById(R.id.forgotPassView);
        verifyOTPLayout = findViewById(R.id.verifyOTPLayout);
        verifyNoteView = findViewById(R.id.verifyNoteView);
        otpView = findViewById(R.id.otp_view);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        findViewById(R.id.onChangePasswordClick).setOnClickListener(v -> onChangePasswordClick());
        findViewById(R.id.onGoSignClick).setOnClickListener(v -> onGoSignClick());
        // listener for completion of the OTP enter
        otpView.setOtpCompletionListener(otp -> {
            Log.d("onOtpCompleted=>", otp);
            // This value does not last: isValidOTPCredentials reads the field again before the
            // reset, so the code sent is whatever the field holds at submit time.
            customerOTP = otp;
        });

    }

    /**
     * a method call to change password
     */
    public void onChangePasswordClick() {
        CommonUtils.hideKeyboard(this);
        if (!isVerifyOTP) {
            if (isValidCredentials()) {
                progressDialog = CommonUtils.showProgress(ForgotPasswordActivity.this, "Requesting..Please wait");
                // The username is read from the field again here rather than taken from userName.
                new BasicPresenter(getApplicationContext(), this)
                        .callForgotPassword(editTextUserName.getEditableText().toString());
            }
        } else {
            if (isValidOTPCredentials()) {
                progressDialog = CommonUtils.showProgress(ForgotPasswordActivity.this, "Resetting Password..Please wait");
                new BasicPresenter(getApplicationContext(), this)
                        .callResetPassword(editTextUserName.getEditableText().toString(), customerOTP, password);
            }
        }
    }


    /**
     * a method finish activity call to login screen
     */
    public void onGoSignClick() {
        backPressed();
    }

    /**
     * a method to validate the credentials
     *
     * @return false if the credential is Invalid and true if the credential is valid
     */
    private boolean isValidOTPCredentials() {
        // These three reads feed the reset call, so they happen before any check can return false.
        customerOTP = otpView.getEditableText().toString();
        password = editTextPassword.getEditableText().toString();
        confirmPassword = editTextConfirmPassword.getEditableText().toString();
        // Checks stop at the first failure and show one toast. An OTP of 4 characters is rejected;
        // 5 or more pass.
        if (otpView.getText() == null || otpView.getText().length() < 5) {
            Toast.makeText(getApplicationContext(), "Please enter valid OTP", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.isEmpty()) {
            Toast.makeText(this, "Please enter password must be eight characters or more",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!CommonUtils.isValidPassword(password)) {
            Toast.makeText(this, getResources().getString(R.string.passwordError), Toast.LENGTH_SHORT).show();
            return false;
        } else if (confirmPassword.isEmpty()) {
            Toast.makeText(this, "Please enter confirm password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "Please enter valid confirm password", Toast.LENGTH_SHORT).show();
            return false;

        }

        // data is valid
        return true;
    }

    /**
     * a method to validate the credentials
     *
     * @return false if the credential is Invalid and true if the credential is valid
     */
    private boolean isValidCredentials() {
        // The trimmed-free text is kept in userName, so a value of spaces only is not empty and
        // passes.
        userName = editTextUserName.getEditableText().toString();
        //user name is empty
        if (userName.isEmpty()) {
            Toast.makeText(this, "Please enter valid username", Toast.LENGTH_SHORT).show();
            return false;
        }
        // data is valid
        return true;
    }

    /**
     * @param requestCode it will represent API calling based on integer value
     * @param isSuccess   it will return boolean value after API return response
     * @param result      the response body, or the error message on failure
     */
    @Override
    public void isSuccess(int requestCode, boolean isSuccess, String result) {
        if (requestCode == 34) {
            // The dialog is hidden before branching, so it closes on both network failure and a
            // rejected reply.
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Parse parse = new Parse(this);
                Pair<Boolean, String> pair = parse.parseForgotPass(result);
                // pair.first is the server's verdict and pair.second its message, which is shown
                // in both cases. On success the message also becomes the note above the OTP field.
                if (pair.first) {
                    verifyOTPLayout.setVisibility(View.VISIBLE);
                    forgotPassView.setVisibility(View.GONE);
                    CommonUtils.showToast(getApplicationContext(), pair.second);
                    verifyNoteView.setText(pair.second);
                    // From here on the button sends the reset request instead of asking for a new
                    // code.
                    isVerifyOTP = true;
                } else {
                    CommonUtils.showToast(getApplicationContext(), pair.second);
                }
            } else {
                // On a network failure, result holds the error message rather than a response
                // body.
                CommonUtils.showToast(getApplicationContext(), result);
            }

        } else if (requestCode == 35) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Parse parse = new Parse(this);
                Pair<Boolean, String> pair = parse.parseResetPass(result);
                if (pair.first) {
                    // The caller reads this "response" extra on RESULT_OK and shows it on its own
                    // screen.
                    Intent intent = new Intent();
                    intent.putExtra("response", pair.second);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CommonUtils.showToast(getApplicationContext(), pair.second);
                }
            } else {
                CommonUtils.showToast(getApplicationContext(), result);
            }

        }
    }

    @Override
    public void backPressed() {
        // Finishing without setResult returns RESULT_CANCELED, so the caller shows no message.
        finish();
    }
}
