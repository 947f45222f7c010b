/*
 * Bottom sheet that verifies a customer's phone number and, for a new number, saves them as a
 * guest. The user enters a phone number and requests an OTP, then enters or receives the OTP and
 * submits it. If the login response marks the number as new, the user fills in name, email and
 * address. Each button opens a progress dialog and starts a BasicPresenter call; the presenter,
 * built with this sheet as its listener, answers through isSuccess, whose code branches hide that
 * dialog and switch between the phone, OTP and details layouts. OTPs passed to AppController
 * between onCreate and onDestroy go straight into the OTP view, and a successful insert stores a
 * logged-in guest in PreferenceHelper and tells the CustomerOTPVerifiedListener before the sheet
 * closes.
 */
package com.talladex.mshop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.custom.OtpView;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.CustomerOTPVerifiedListener;
import com.talladex.mshop.interfaces.ReceivedOtpListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import static com.talladex.mshop.utils.CommonUtils.isValidMail;
import static com.talladex.mshop.utils.CommonUtils.isValidMobileNumber;
import static com.talladex.mshop.utils.CommonUtils.isValidString;
import static com.talladex.mshop.utils.CommonUtils.progress_dialog_hide;

public class VerifyCustomerNumberDialog extends BottomSheetDialogFragment implements View.OnClickListener, ReceivedOtpListener, BasicListener {
    private final String TAG = this.getClass().getSimpleName();
    LinearLayout rootLL, insertCustomerLayout;
    /**
     * Set by resendCustomerOTP so the next successful OTP-request result shows a snackbar instead
     * of switching layouts; once set it stays true for the life of this sheet.
     */
    boolean isResendOTP;
    BasicPresenter basicPresenter;
    TextView verifyNoteView;
    LinearLayout verifyOTPLayout;
    /**
     * Holds the progress dialog of the most recent request; each new request replaces it, and the
     * isSuccess branch for that request hides it.
     */
    private ProgressDialog progressDialog;
    private OtpView otpTextView;
    /**
     * Behavior of the sheet's parent view, assigned in onCreateDialog; onStart expands it and the
     * close icon hides it, so neither may run before the dialog exists.
     */
    private BottomSheetBehavior mBehavior;
    private String customerOTP;
    LinearLayout mobileNoVerifyLayout;
    AppCompatEditText editTextPhoneNumber, editTextName, editTextEmail, editTextAddress;
    private Activity activity;
    LinearLayout viewLayout;

    /**
     * Used by the system when it recreates the sheet; onAttach then takes the host as listener.
     */
    public VerifyCustomerNumberDialog() {
    }

    /**
     * A listener given here is kept as is; onAttach looks one up only when this is null, as after
     * the system recreates the sheet through the empty constructor.
     */
    public VerifyCustomerNumberDialog(CustomerOTPVerifiedListener customerOTPVerifiedListener) {
        this.customerOTPVerifiedListener = customerOTPVerifiedListener;
    }

    /**
     * activity is kept so onDismiss can hide the keyboard. The cast throws ClassCastException if
     * neither the parent fragment nor, with no parent, the context implements
     * CustomerOTPVerifiedListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof Activity)
            activity = (Activity) context;
        else
            activity = getActivity();
        // A recreated sheet reports to the fragment or activity that showed it.
        if (customerOTPVerifiedListener == null)
            customerOTPVerifiedListener = (CustomerOTPVerifiedListener) (getParentFragment() != null ? getParentFragment() : context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basicPresenter = new BasicPresenter(getContext(), this);
        // Lets received OTPs be pushed into the OTP view through onReceivedOtp until onDestroy.
        AppController.getInstance().registerReceivedOtpListener(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so AppController stops pushing OTPs into views
        // that belong to a destroyed sheet.
        AppController.getInstance().unregisterReceivedOtpListener();
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The whole content view is built here rather than in onCreateView, so every view field is
        // assigned once the dialog exists.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.verify_client_visit_otp_sheet, null);
        otpTextView = contentView.findViewById(R.id.otp_view);
        TextView resendOTPView = contentView.findViewById(R.id.resendOTPView);
        AppCompatButton verifyCustomerOTPButton = contentView.findViewById(R.id.verifyCustomerOTPView);
        verifyNoteView = contentView.findViewById(R.id.verifyNoteView);

        rootLL = contentView.findViewById(R.id.rootLL);
        insertCustomerLayout = contentView.findViewById(R.id.insertCustomerLayout);
        mobileNoVerifyLayout = contentView.findViewById(R.id.mobileNoVerifyLayout);
        editTextPhoneNumber = contentView.findViewById(R.id.editTextPhoneNumber);
        verifyOTPLayout = contentView.findViewById(R.id.verifyOTPLayout);
        editTextName = contentView.findViewById(R.id.editTextName);
        editTextEmail = contentView.findViewById(R.id.editTextEmail);
        editTextAddress = contentView.findViewById(R.id.editTextAddress);
        viewLayout = contentView.findViewById(R.id.viewLayout);

        // Sets the root layout to the full screen height in pixels so the expanded sheet can fill
        // the screen; getScreenHeight reads the system display metrics, not the window's.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLL.getLayoutParams();
        layoutParams.height = getScreenHeight();
        rootLL.setLayoutParams(layoutParams);

        contentView.findViewById(R.id.removeDialogIv).setOnClickListener(this);
        contentView.findViewById(R.id.submitButton).setOnClickListener(this);
        contentView.findViewById(R.id.addCustomerButton).setOnClickListener(this);
        verifyCustomerOTPButton.setOnClickListener(this);
        // The watcher strips a leading "+91" while the user types, so the number used for the OTP
        // request, for verification and for the saved profile carries no prefix.
        editTextPhoneNumber.addTextChangedListener(m_MobileWatcher);
        resendOTPView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        resendOTPView.setOnClickListener(this);

        // The completion listener only records the OTP; verification waits for the verify button,
        // which reads the view's text itself.
        otpTextView.setOtpCompletionListener(otp -> {
            Log.d("onOtpCompleted=>", otp);
            this.customerOTP = otp;
        });

        dialog.setOnShowListener(dialogInterface -> dialog.getWindow());
        dialog.setContentView(contentView);
        // The behavior is taken from the content view's parent, which exists only after
        // setContentView, so this must follow the previous line.
        mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            setWhiteNavigationBar(dialog);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expanding on every start opens the sheet fully instead of at its peek height.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        CommonUtils.hideKeyboard(activity);
        super.onDismiss(dialog);
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    //make navigation bar white with sheet
    private void setWhiteNavigationBar(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            GradientDrawable dimDrawable = new GradientDrawable();
            GradientDrawable navigationBarDrawable = new GradientDrawable();
            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navigationBarDrawable.setColor(Color.WHITE);

            Drawable[] layers = {dimDrawable, navigationBarDrawable};
            LayerDrawable windowBackground = new LayerDrawable(layers);
            windowBackground.setLayerInsetTop(1, metrics.heightPixels);
            window.setBackgroundDrawable(windowBackground);
        }
    }

    @Override
    public void onClick(View view) {
        // Hiding through the behavior slides the sheet down; BottomSheetDialog then dismisses
        // itself once the state reaches hidden.
        if (view.getId() == R.id.removeDialogIv) {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (view.getId() == R.id.submitButton) {
            // The number is validated before any request. The progress dialog stays up until
            // isSuccess handles the reply.
            if (isValidPhone()) {
                progressDialog = CommonUtils.getProgressDialog(getActivity(), "Requesting for OTP...Please wait.");
                basicPresenter.callForRequestOtp(editTextPhoneNumber.getEditableText().toString());
            }
        } else if (view.getId() == R.id.resendOTPView) {
            resendCustomerOTP();
        } else if (view.getId() == R.id.verifyCustomerOTPView) {
            // Any OTP text of at least six characters is sent. For example, "12345" only shows a
            // toast and makes no call.
            if (otpTextView.getText() != null && otpTextView.getText().length() > 5) {
                progressDialog = CommonUtils.getProgressDialog(getActivity(), "Phone number is verifying...Please wait.");
                basicPresenter.callLoginMobile(otpTextView.getEditableText().toString(), editTextPhoneNumber.getEditableText().toString());
            } else {
                Toast.makeText(getActivity(), "Enter Valid Customer OTP", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.addCustomerButton) {
            if (isValidInsertDetails()) {
                progressDialog = CommonUtils.getProgressDialog(getActivity(), "Adding customer details...Please wait.");
                basicPresenter.callInsertGuestUserDetails(editTextName.getEditableText().toString(),
                        editTextEmail.getEditableText().toString(), editTextPhoneNumber.getEditableText().toString(),
                        editTextAddress.getEditableText().toString(), "0");
            }
        }
    }

    /**
     * Checks name, then email, then address, and stops at the first failure so only one field
     * shows an error. Email is format-checked only when non-empty, so a blank email passes.
     */
    private boolean isValidInsertDetails() {
        if (!isValidString(editTextName.getEditableText().toString())) {
            editTextName.setError("Enter valid name");
            return false;
        }
        if (isValidString(editTextEmail.getEditableText().toString())) {
            if (!isValidMail(editTextEmail.getEditableText().toString())) {
                editTextEmail.setError("Enter valid email");
                return false;
            }
        }
        if (!isValidString(editTextAddress.getEditableText().toString())) {
            editTextAddress.setError("Enter valid address");
            return false;
        }
        return true;
    }


    /**
     * Clears any earlier error first so that a number that is now valid shows no error.
     */
    private boolean isValidPhone() {
        editTextPhoneNumber.setError(null);
        if (!isValidMobileNumber(editTextPhoneNumber.getEditableText().toString())) {
            editTextPhoneNumber.setError(getString(R.string.enter_valid_phone_number));
            return false;
        }
        return true;
    }

    /**
     * Runs on every edit of the phone field. A trimmed entry of exactly "+91" is cleared. A longer
     * one that starts with "+91" has every "+91" removed and the cursor moved to the end, so
     * "+9112345" becomes "12345". The nested setText calls this watcher again, but the new text no
     * longer starts with "+91", so it does nothing further.
     */
    TextWatcher m_MobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String currentText = editTextPhoneNumber.getEditableText().toString().trim();
            if (currentText.equalsIgnoreCase("+91")) {
                editTextPhoneNumber.setText("");
            } else if (currentText.startsWith("+91") && currentText.length() > 0) {
                editTextPhoneNumber.setText(currentText.replace("+91", ""));
                Selection.setSelection(editTextPhoneNumber.getText(), editTextPhoneNumber.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    private CustomerOTPVerifiedListener customerOTPVerifiedListener;

    /**
     * Fills the OTP view with an OTP delivered through AppController, so the user only has to
     * press verify.
     */
    @Override
    public void onReceivedOtp(String receivedOtp) {
        otpTextView.setText(receivedOtp);
    }

    /**
     * Sends the same request as the submit button but first marks it as a resend, so a successful
     * reply shows a snackbar instead of switching layouts.
     */
    private void resendCustomerOTP() {
        isResendOTP = true;
        progressDialog = CommonUtils.getProgressDialog(getActivity(), "Requesting for OTP...Please wait.");
        basicPresenter.callForRequestOtp(editTextPhoneNumber.getEditableText().toString());
    }

    @Override
    public void isSuccess(int code, boolean isSuccess, String response) {
        // Reply to an OTP request: on a first request's success the phone layout gives way to the
        // OTP layout, and the note names the number in bold through Html.fromHtml.
        if (code == 14) {
            progress_dialog_hide(getActivity(), progressDialog);
            if (isSuccess) {
                if (!isResendOTP) {
                    mobileNoVerifyLayout.setVisibility(View.GONE);
                    verifyOTPLayout.setVisibility(View.VISIBLE);
                    verifyNoteView.setText(Html.fromHtml("Please enter the verification otp." + "<br/>" + "Verification otp sent to <b>" + editTextPhoneNumber.getEditableText().toString() + "</b>"));
                } else {
                    //Resend Otp
                    DialogManger.getDialogManager().showSnackBarMessage(getActivity(), viewLayout, getString(R.string.verification_otp_resent_successfully));
                }
            } else {
                DialogManger.getDialogManager().showSnackBarMessage(getActivity(), viewLayout, getString(R.string.failed_to_request_for_otp));
            }
        } else if (code == 15) {
            progress_dialog_hide(getActivity(), progressDialog);
            if (isSuccess) {
                Parse parse = new Parse(getContext());
                // Only a number that the parsed login response marks as new moves on to the
                // details form; otherwise the same failure snackbar as a failed call is shown.
                boolean isNewUser = parse.parseLoginMobileDetails(response);
                if (isNewUser) {
                    verifyOTPLayout.setVisibility(View.GONE);
                    insertCustomerLayout.setVisibility(View.VISIBLE);
                } else {
                    DialogManger.getDialogManager().showSnackBarMessage(getActivity(), viewLayout, getString(R.string.failed_to_verifiy_phone_number));
                }
            } else {
                DialogManger.getDialogManager().showSnackBarMessage(getActivity(), viewLayout, getString(R.string.failed_to_verifiy_phone_number));
            }
        } else if (code == 16) {
            progress_dialog_hide(getActivity(), progressDialog);
            if (isSuccess) {
                // The pair's first value says whether the insert succeeded, and its second is the
                // new id, which is stored as both customer id and user id.
                Pair<Boolean, String> insertedCustomer = new Parse(getContext()).parseInsertCustomerDetails(response);
                if (insertedCustomer.first) {
                    PreferenceHelper.getInstance().setCustomerId(insertedCustomer.second);
                    PreferenceHelper.getInstance().setUserId(insertedCustomer.second);
                    PreferenceHelper.getInstance().setUserIsLoggedIn(true);
                    PreferenceHelper.getInstance().setLoginStatusIsActive(1);
                    PreferenceHelper.getInstance().setAuthorityRole("ROLE_GUEST");
                    // Profile fields are saved exactly as typed, untrimmed, with the email
                    // possibly empty.
                    PreferenceHelper.getInstance().setUserName(editTextName.getEditableText().toString());
                    PreferenceHelper.getInstance().setUserPhoneNumber(editTextPhoneNumber.getEditableText().toString());
                    PreferenceHelper.getInstance().setUserAddress(editTextAddress.getEditableText().toString());
                    PreferenceHelper.getInstance().setUserEmailId(editTextEmail.getEditableText().toString());
                    VideoConfManager.getVideoConfManager().startFcmTokenRegService();
                    CommonUtils.showToast(getContext(), "Successfully verified customer details");
                    // The listener gets the OTP text from the view and is told before the sheet is
                    // dismissed.
                    customerOTPVerifiedListener.isVerifiedCustomer(true, otpTextView.getEditableText().toString());
                    super.dismiss();
                } else {
                    DialogManger.getDialogManager().showSnackBarMessage(getActivity(), viewLayout, getString(R.string.failed_to_insert_customer_details));
                }
            } else {
                DialogManger.getDialogManager().showSnackBarMessage(getActivity(), viewLayout, getString(R.string.failed_to_insert_customer_details));
            }
        }
    }
}
