/*
 * Collects a supplier's shop and login details, checks them, and sends them as one JSON object for
 * registration. A tap on register runs isValidUserDetails. It reads every field into the String
 * fields, stops at the first failing check with a toast, and fills empty optional fields with
 * "n/a". onRegisterClick then builds the JSON from those fields, so validation must run first. The
 * presenter reports back through isSuccess, which hides the progress dialog and then either
 * returns the server message to the caller or shows it in a snackbar.
 */
package com.talladex.mshop.ui.actvities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements BasicListener, View.OnContextClickListener {

    /**
     * Looked up once in initViews; every later read of the form goes through these references.
     */
    AppCompatEditText editTextShopName, editTextSupplierName, editTextNickName, editTextRegYear, editTextEmail, editTextMobileNumber,
            editTextLoginUserName, editTextPassword, editTextConfirmPassword, editTextLlNo, editTextCOIENo, editTextGstNo, editTextPanNo, editTextSupShopUrl, editTextSupCustomWebSite;
    /**
     * Filled by isValidUserDetails on each register attempt and read by onRegisterClick; after a
     * passing check, empty optional ones hold "n/a".
     */
    String shopName, supplierName, nickName, regYear, userEmail, gstNo, panNo, mobileNumber, userName, password, confirmPassword, llNo, coieNo, shopUrl, websiteUrl;
    /**
     * Created in onRegisterClick just before the request is sent, and hidden in isSuccess when the
     * reply arrives.
     */
    ProgressDialog progressDialog;
    // Rejects any input chunk that contains whitespace
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Example: pasting "ab c" finds the space at index 2, so the whole chunk is replaced by
        // nothing, not just the space; returning null keeps the typed text unchanged.
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                return "";
            }
        }
        return null;
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_registration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        editTextShopName = findViewById(R.id.editTextShopName);
        editTextSupplierName = findViewById(R.id.editTextName);
        editTextNickName = findViewById(R.id.editTextNickName);
        editTextRegYear = findViewById(R.id.editTextRegYear);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextMobileNumber = findViewById(R.id.editTextMobileNumber);
        editTextLoginUserName = findViewById(R.id.editTextLoginUserName);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        editTextLlNo = findViewById(R.id.editTextLlNo);
        editTextCOIENo = findViewById(R.id.editTextCOIENo);
        editTextGstNo = findViewById(R.id.editTextGstNo);
        editTextPanNo = findViewById(R.id.editTextPanNo);
        editTextSupShopUrl = findViewById(R.id.editTextSupShopUrl);
        editTextSupCustomWebSite = findViewById(R.id.editTextSupCustomWebSite);
        // Going back to sign in only finishes this screen, returning to whatever started it.
        findViewById(R.id.onGoSignClick).setOnClickListener(view -> onGoSignClick());
        findViewById(R.id.onRegisterClick).setOnClickListener(view -> onRegisterClick());
        // Hides the soft keyboard when focus moves onto the register button.
        findViewById(R.id.onRegisterClick).setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                CommonUtils.hideKeyboard(this);
            }
        });
        // Only the login username gets the whitespace filter; isValidUserDetails separately
        // rejects a username that contains a space.
        editTextLoginUserName.setFilters(new InputFilter[]{filter});

    }

    public void onRegisterClick() {
        // Validation also loads the String fields this method reads, so it must run before the
        // JSON is built; when it fails nothing is sent.
        if (isValidUserDetails()) {
            try {
                JSONObject supplierDetails = new JSONObject();
                supplierDetails.put("sup_name", supplierName);
                supplierDetails.put("shopname", shopName);
                supplierDetails.put("sup_short_name", nickName);
                supplierDetails.put("sup_registration_year", regYear);
                supplierDetails.put("sup_email_id", userEmail);
                supplierDetails.put("sup_ll_number", llNo);
                supplierDetails.put("sup_mobile_number", mobileNumber);
                supplierDetails.put("sup_coie_no", coieNo);
                supplierDetails.put("sup_gst_no", gstNo);
                supplierDetails.put("sup_pan_no", panNo);
                supplierDetails.put("sup_shop_url", shopUrl);
                supplierDetails.put("sup_custom_url", websiteUrl);
                // Every request carries the fixed value "mobile" for created_by.
                supplierDetails.put("created_by", "mobile");

                supplierDetails.put("user_login_name", userName);
                supplierDetails.put("user_login_password", password);

                // Log a copy without the password
                JSONObject loggedDetails = new JSONObject(supplierDetails.toString());
                loggedDetails.remove("user_login_password");
                CommonUtils.logMessage("supplierDetails", loggedDetails.toString());
                // Shown before the call so it covers the wait; isSuccess hides it.
                progressDialog = CommonUtils.showProgress(this, "Registering..Please wait");
                // This activity is passed as the BasicListener, so the outcome arrives in
                // isSuccess.
                new BasicPresenter(getApplicationContext(), this).callRegisterSupplier(supplierDetails);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUserDetails() {
        // The keyboard is hidden and old username and password errors are cleared before the new
        // checks run.
        CommonUtils.hideKeyboard(this);
        editTextLoginUserName.setError(null);
        editTextPassword.setError(null);

        // Every field is read fresh on each attempt, so edits made between taps are picked up.
        shopName = editTextShopName.getEditableText().toString();
        supplierName = editTextSupplierName.getEditableText().toString();
        nickName = editTextNickName.getEditableText().toString();
        regYear = editTextRegYear.getEditableText().toString();
        userEmail = editTextEmail.getEditableText().toString();
        mobileNumber = editTextMobileNumber.getEditableText().toString();
        userName = editTextLoginUserName.getEditableText().toString();
        password = editTextPassword.getEditableText().toString();
        confirmPassword = editTextConfirmPassword.getEditableText().toString();
        llNo = editTextLlNo.getEditableText().toString();
        coieNo = editTextCOIENo.getEditableText().toString();
        gstNo = editTextGstNo.getEditableText().toString();
        panNo = editTextPanNo.getEditableText().toString();
        shopUrl = editTextSupShopUrl.getEditableText().toString();
        websiteUrl = editTextSupCustomWebSite.getEditableText().toString();


        // Checks run in order, and the first failure shows one toast and returns false. The shop
        // name must have 3 to 40 characters: "ab" fails here and a 41-character name fails the
        // next check.
        if (shopName.isEmpty() || shopName.length() < 3) {
            Toast.makeText(this, "Please enter valid shop name must have 3 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (shopName.length() > 40) {
            Toast.makeText(this, "Please enter valid shop name must be less than 40 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (supplierName.isEmpty() || supplierName.length() < 3) {
            Toast.makeText(this, "Please enter supplier name must have 3 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (supplierName.length() > 40) {
            Toast.makeText(this, "Please enter supplier name must be less than 40 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!CommonUtils.isValidName(supplierName)) {
            Toast.makeText(this, "Please enter valid supplier name i.e. John Doe", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!nickName.isEmpty() && nickName.length() < 3) {
            Toast.makeText(this, "Please enter supplier short name must have 3 characters", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (nickName.isEmpty()) {
            nickName = "n/a";
        }
        // A filled registration year needs at least 4 characters; "abc" is rejected and an empty
        // value becomes "n/a".
        if (!regYear.isEmpty() && regYear.length() < 4) {
            Toast.makeText(this, "Please enter shop registration year must have 4 digits", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (regYear.isEmpty()) {
            regYear = "n/a";
        }
        // The mobile number is required, and its format is left to
        // CommonUtils.isValidMobileNoForReg.
        if (mobileNumber.isEmpty() || !CommonUtils.isValidMobileNoForReg(mobileNumber)) {
            Toast.makeText(this, "Please enter valid mobile number must start with 6,7,8 or 9 number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (userName.isEmpty() || userName.contains(" ") || userName.length() < 6) {
            Toast.makeText(this, "Please enter valid username minimum length of six without spaces", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.isEmpty()) {
            Toast.makeText(this, "Please enter password must be eight characters or more", Toast.LENGTH_SHORT).show();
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
        } else if (!llNo.isEmpty() && !CommonUtils.isValidMobileNumber(llNo)) {
            Toast.makeText(this, "Please enter valid landline number", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (llNo.isEmpty()) {
            llNo = "n/a";
        }
        if (!userEmail.isEmpty() && !CommonUtils.isValidMail(userEmail)) {
            Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (userEmail.isEmpty()) {
            userEmail = "n/a";
        }
        // COIE, GST and PAN numbers are checked only for a minimum length of 5, 15 and 10
        // characters; longer values pass.
        if (!coieNo.isEmpty() && coieNo.length() < 5) {
            Toast.makeText(this, "Please enter valid COIE number must have 5 character length", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (coieNo.isEmpty()) {
            coieNo = "n/a";
        }
        if (!gstNo.isEmpty() && gstNo.length() < 15) {
            Toast.makeText(this, "Please enter valid GST number must have 15 character length", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (gstNo.isEmpty()) {
            gstNo = "n/a";
        }
        if (!panNo.isEmpty() && panNo.length() < 10) {
            Toast.makeText(this, "Please enter valid PAN number must have 10 character length", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (panNo.isEmpty()) {
            panNo = "n/a";
        }
        // A filled URL must begin with an http or https scheme as judged by URLUtil, so a value
        // without the scheme is rejected.
        if (!shopUrl.isEmpty() && !URLUtil.isHttpUrl(shopUrl) && !URLUtil.isHttpsUrl(shopUrl)) {
            Toast.makeText(this, "Please enter valid supplier website url", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (shopUrl.isEmpty()) {
            shopUrl = "n/a";
        }
        if (!websiteUrl.isEmpty() && !URLUtil.isHttpUrl(websiteUrl) && !URLUtil.isHttpsUrl(websiteUrl)) {
            Toast.makeText(this, "Please enter valid supplier custom website url", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (websiteUrl.isEmpty()) {
            websiteUrl = "n/a";
        }
        // Reaching here means every check passed, and every empty optional field now holds "n/a".
        return true;
    }

    @Override
    public boolean onContextClick(View v) {
        // Returning false leaves context clicks unconsumed.
        return false;
    }
    public void onGoSignClick() {
        backPressed();
    }

    @Override
    public void backPressed() {
        finish();
    }

    @Override
    public void isSuccess(int requestType, boolean isSuccess, String response) {
        // The dialog is hidden for every reply, before the request type is checked.
        CommonUtils.progress_dialog_hide(this, progressDialog);
        // Only request type 32 is handled; any other type does nothing more.
        if (requestType == 32) {
            if (isSuccess) {
                Parse parse = new Parse(this);
                // The Pair holds whether registration succeeded and the message to show or to pass
                // on.
                Pair<Boolean, String> registerResponse = parse.parseRegistrationResult(response);
                if (registerResponse.first) {
                    // On success the message goes back to the calling activity as the "response"
                    // extra with RESULT_OK.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("response", registerResponse.second);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    DialogManger.getDialogManager().showSnackBarMessage(this, findViewById(R.id.registrationMainLayout), registerResponse.second);
                }
            } else {
                // A failed request shows the raw response text in the snackbar, without parsing.
                DialogManger.getDialogManager().showSnackBarMessage(this, findViewById(R.id.registrationMainLayout), response);
            }
        }
    }
}
