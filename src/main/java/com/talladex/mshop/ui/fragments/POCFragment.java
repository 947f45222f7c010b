/*
 * Collects point-of-contact details for a supplier, validates them, and submits a registration
 * request through BasicPresenter. onRegisterClick runs isValidUserDetails first, which reads the
 * inputs into fields, normalizes optional ones and returns false after showing one toast for the
 * first failing rule. If validation passes, a JSON body is built from those fields plus stored
 * supplier values, a progress dialog is shown, and the presenter's reply comes back through
 * isSuccess. A successful reply opens an OK dialog with this fragment as its listener, and
 * onSuccess then sends the user home.
 */
package com.talladex.mshop.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment acts as the presenter's BasicListener and as the AlertDialogListener for the result
 * dialog, so it receives both the network reply and the dialog confirmation.
 */
public class POCFragment extends Fragment implements BasicListener, View.OnContextClickListener, AlertDialogListener {
    AppCompatEditText editTextShopName, editTextDesignation, editTextEmail, editTextMobileNumber, editTextLoginUserName, editTextPassword, editTextConfirmPassword;
    /**
     * These strings are written only by isValidUserDetails and read by onRegisterClick, so they
     * hold meaningful values only after a validation pass.
     */
    String pocName, pocDesignation, userEmail, mobileNumber, userName, password, confirmPassword;
    ProgressDialog progressDialog;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is needed for onCreateOptionsMenu to run, where this screen hides the search
        // and amount actions.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_amount).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_poe, container, false);
        initViews(view);
        // The root view is stored so that isSuccess can later find registrationMainLayout to
        // anchor its snackbar.
        this.view = view;
        return view;
    }

    private void initViews(View view) {
        editTextShopName = view.findViewById(R.id.editTextShopName);
        editTextDesignation = view.findViewById(R.id.editTextDesignation);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextMobileNumber = view.findViewById(R.id.editTextMobileNumber);
        editTextLoginUserName = view.findViewById(R.id.editTextLoginUserName);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = view.findViewById(R.id.editTextConfirmPassword);
        view.findViewById(R.id.onRegisterClick).setOnClickListener(v -> onRegisterClick());
        // When the register button gains focus, the soft keyboard is closed so it no longer covers
        // the screen.
        view.findViewById(R.id.onRegisterClick).setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                CommonUtils.hideKeyboard(getActivity());

        });
        // The filter field is initialized when the fragment is constructed, so it is already set
        // by the time onCreateView calls this.
        editTextLoginUserName.setFilters(new InputFilter[]{filter});
    }

    public void onRegisterClick() {
        if (isValidUserDetails()) {
            JSONObject userDetails = new JSONObject();
            try {
                // The supplier id and, below, createdby come from PreferenceHelper rather than the
                // form, so they reflect the supplier stored on the device.
                userDetails.put("sup_id", PreferenceHelper.getInstance().getSupId());
                userDetails.put("poc_name", pocName);
                userDetails.put("poc_designation", pocDesignation);
                userDetails.put("poc_email", userEmail);
                userDetails.put("poc_phone_number", mobileNumber);
                userDetails.put("login_name", userName);
                userDetails.put("login_password", password);
                userDetails.put("createdby", PreferenceHelper.getInstance().getSupName());
                // Log the request without the password
                JSONObject logDetails = new JSONObject(userDetails.toString());
                // The password is removed only from the copy, so login_password stays in
                // userDetails, which is sent below.
                logDetails.remove("login_password");
                CommonUtils.logMessage("pocRegDetails", logDetails.toString());
                // The dialog is kept in a field because isSuccess must hide it when the reply
                // arrives.
                progressDialog = CommonUtils.showProgress(getActivity(), "Registering..Please wait");
                new BasicPresenter(getContext(), POCFragment.this).callInsertPocSupplier(userDetails);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure. For example, a name "Al" of
     * length 2 is rejected before any other field is looked at.
     */
    private boolean isValidUserDetails() {
        CommonUtils.hideKeyboard(getActivity());
        editTextLoginUserName.setError(null);
        editTextPassword.setError(null);
        pocName = editTextShopName.getEditableText().toString();
        pocDesignation = editTextDesignation.getEditableText().toString();
        userEmail = editTextEmail.getEditableText().toString();
        mobileNumber = editTextMobileNumber.getEditableText().toString();
        userName = editTextLoginUserName.getEditableText().toString();
        password = editTextPassword.getEditableText().toString();
        confirmPassword = editTextConfirmPassword.getEditableText().toString();
        // The name needs at least three characters and must also pass CommonUtils.isValidName.
        if (pocName.isEmpty() || pocName.length() < 3) {
            Toast.makeText(getContext(), "Please enter supplier name must have 3 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!CommonUtils.isValidName(pocName)) {
            Toast.makeText(getActivity(), "Please enter valid supplier name i.e. John Doe", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Designation and email are optional. When empty they are sent as "n/a", and the email is
        // validated only when it is not empty.
        if (pocDesignation.isEmpty()) {
            pocDesignation = "n/a";
        }
        if (!userEmail.isEmpty() && !CommonUtils.isValidMail(userEmail)) {
            Toast.makeText(getContext(), "Please enter valid email", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (userEmail.isEmpty()) {
            userEmail = "n/a";
        }
        if (mobileNumber.isEmpty() || !CommonUtils.isValidMobileNoForReg(mobileNumber)) {
            Toast.makeText(getContext(), "Please enter valid mobile number  must start with 6,7,8 or 9 number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (userName.isEmpty() || userName.contains(" ") || (userName.length() < 6)) {
            Toast.makeText(getContext(), "Please enter valid username minimum length of six without spaces", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.isEmpty()) {
            Toast.makeText(getContext(), "Please enter password must be eight characters or more", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!CommonUtils.isValidPassword(password)) {
            Toast.makeText(getContext(), getResources().getString(R.string.passwordError), Toast.LENGTH_SHORT).show();
            return false;
        } else if (confirmPassword.isEmpty()) {
            Toast.makeText(getContext(), "Please enter confirm password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(getActivity(), "Please enter valid confirm password", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void isSuccess(int requestID, boolean isResponded, String response) {
        // Only request ID 33 is handled here, and replies for any other ID are ignored.
        if (requestID == 33) {
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            if (isResponded) {
                // In the parsed pair, first tells whether registration succeeded and second holds
                // the message shown to the user in either case.
                Pair<Boolean, String> pair = new Parse(getActivity()).parsePOCRegistrationResult(response);
                if (pair.first) {
                    DialogManger.showAppOkDialog(getActivity(), "Registration", pair.second, this, false);
                } else {
                    DialogManger.getDialogManager().showSnackBarMessage(getActivity(), view.findViewById(R.id.registrationMainLayout), pair.second);
                }
            } else {
                // When there is no server reply, the raw response string itself is shown in the
                // snackbar.
                DialogManger.getDialogManager().showSnackBarMessage(getActivity(), view.findViewById(R.id.registrationMainLayout), response);
            }
        }
    }

    /**
     * This casts the host activity to MShopMainActivity, so the fragment must be attached to that
     * activity for navigateToHome to be reached.
     */
    @Override
    public void onSuccess(String action) {
        ((MShopMainActivity) getActivity()).navigateToHome();
    }

    @Override
    public boolean onContextClick(View view) {
        // Returning false leaves the context click unconsumed.
        return false;
    }

    /**
     * onError and onFailure do nothing here, so only isSuccess reacts to presenter results.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onFailure() {

    }

    // Rejects any input that contains whitespace
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // If any inserted character is whitespace, the whole inserted chunk is dropped.
            // Pasting "ab c" adds nothing, while returning null accepts the text unchanged.
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

}
