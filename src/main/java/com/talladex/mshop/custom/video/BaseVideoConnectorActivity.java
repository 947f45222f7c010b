package com.talladex.mshop.custom.video;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.talladex.library.internal.ui.BaseCameraActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.dialog.VerifyCustomerNumberDialog;
import com.talladex.mshop.dialog.VideoRecordCustomerDetailsFragment;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.CustomerOTPVerifiedListener;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

import kotlin.Triple;

/**
 * Record-video order screen. The supplier named by shop or phone is checked first and kept as the
 * running supplier; a customer who is not signed in then verifies the phone by OTP. The recorded
 * video goes to VideoRecordCustomerDetailsFragment, which saves the order and ends this screen with
 * its result.
 */
public class BaseVideoConnectorActivity extends BaseCameraActivity implements BasicListener, CustomerOTPVerifiedListener {

    public static final String SUP_PHONE_OR_SHOP = "supPhoneOrShop";
    public static final String recordOrderGuidelines = "1. Enter the supplier's shop name, phone number or shop link and press join.\n"
            + "2. Record a video telling the items you need, with their quantity, and show any sample you have.\n"
            + "3. Stop the recording, then give your name and mobile number so the supplier can reach you.\n"
            + "4. The supplier gets your video order and contacts you with the order and payment details.";

    BasicPresenter basicPresenter;
    ProgressDialog progressDialog;
    String shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        // Recording waits for the supplier check.
        setRecordEnabled(false);
        setStatusText(getString(R.string.checking_supplier));
        progressDialog = CommonUtils.showProgress(this, "Checking supplier details...Please wait.");
        basicPresenter.callCheckSupplierBeforeQueue(getIntent().getStringExtra(SUP_PHONE_OR_SHOP));
    }

    /**
     * A customer who is not signed in is asked to verify first, also when the OTP sheet was closed
     * before.
     */
    @Override
    public void startRecording() {
        if (!PreferenceHelper.getInstance().isUserLogin()) {
            verifyCustomer();
        } else {
            super.startRecording();
        }
    }

    private void verifyCustomer() {
        VerifyCustomerNumberDialog verifyCustomerNumberDialog = new VerifyCustomerNumberDialog(this);
        verifyCustomerNumberDialog.show(getSupportFragmentManager(), "VerifyCustomerNumberDialog");
    }

    @Override
    public void isVerifiedCustomer(boolean isVerified, String otp) {
        if (!isVerified) return;
        setStatusText(getString(R.string.record_order_for, shopName));
    }

    @Override
    protected void onVideoRecorded(String videoFilePath) {
        VideoRecordCustomerDetailsFragment customerDetailsFragment = VideoRecordCustomerDetailsFragment.newInstance(videoFilePath);
        customerDetailsFragment.setCancelable(false);
        customerDetailsFragment.show(getSupportFragmentManager(), "VideoRecordCustomerDetailsFragment");
    }

    @Override
    public void isSuccess(int code, boolean isSuccess, String response) {
        // 21: supplier check. An unknown shop or phone ends this screen.
        if (code == 21) {
            CommonUtils.progress_dialog_hide(this, progressDialog);
            if (isSuccess) {
                Triple<Boolean, String, String> supplierDetails = new Parse(this).parseCheckSupplierBeforeQueue(response);
                if (supplierDetails.getFirst()) {
                    // The parser has already stored the running supplier's name.
                    PreferenceHelper.getInstance().setRunningSupplierId(supplierDetails.getSecond());
                    shopName = supplierDetails.getThird();
                    setRecordEnabled(true);
                    if (PreferenceHelper.getInstance().isUserLogin()) {
                        setStatusText(getString(R.string.record_order_for, shopName));
                    } else {
                        setStatusText(getString(R.string.verify_to_record_order));
                        verifyCustomer();
                    }
                } else {
                    CommonUtils.showToast(getApplicationContext(), supplierDetails.getSecond());
                    finish();
                }
            } else {
                CommonUtils.showToast(getApplicationContext(), response);
                finish();
            }
        }
    }
}
