/*
 * Bottom sheet that collects a customer name and mobile number for a recorded shopping video,
 * updates the stored customer with them, then uploads the video file whose path was passed to
 * newInstance. The continue button validates the fields and starts the update through
 * BasicPresenter, whose result arrives in isSuccess. On success, that method starts a
 * FileUploadTask that reports back to the same isSuccess under another code. The button and close
 * icon are disabled or hidden while work runs and restored when it ends. After a saved upload, an
 * OK dialog calls onSuccess, which finishes the host activity with a result.
 */
package com.talladex.mshop.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.network.FileUploadTask;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

import static com.talladex.mshop.utils.CommonUtils.isValidMobileNumber;
import static com.talladex.mshop.utils.CommonUtils.isValidString;

public class VideoRecordCustomerDetailsFragment extends BottomSheetDialogFragment implements AlertDialogListener, BasicListener {
    /**
     * Action tag handed to the OK dialog and returned to onSuccess, where it separates the
     * finishing path from any other callback.
     */
    private static final String ACTION_ORDER_DONE = "actionOrderDone";
    PreferenceHelper preferenceHelper;
    AppCompatImageView removeDialogIv;
    AppCompatButton onContinueToPayClick;
    TextView sub_title;
    String previewFilePath;
    ProgressBar progressBar, progressHorizontalBar;
    BasicPresenter basicPresenter;
    AppCompatEditText orderMobileEt, orderCustNameEt;
    private String TAG = this.getClass().getSimpleName();

    public VideoRecordCustomerDetailsFragment() {
    }

    /**
     * The path travels in the arguments bundle so it survives recreation. onCreate reads it back,
     * and an instance created without arguments fails there with a NullPointerException.
     */
    public static VideoRecordCustomerDetailsFragment newInstance(String previewFilePath) {
        VideoRecordCustomerDetailsFragment fragment = new VideoRecordCustomerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("previewFilePath", previewFilePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for it to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        basicPresenter = new BasicPresenter(getContext(), this);
        preferenceHelper = PreferenceHelper.getInstance();
        previewFilePath = getArguments().getString("previewFilePath");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_record_customer_details, container, false);
        removeDialogIv = rootView.findViewById(R.id.removeDialogIv);
        onContinueToPayClick = rootView.findViewById(R.id.onContinueToPayClick);
        sub_title = rootView.findViewById(R.id.sub_title);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressHorizontalBar = rootView.findViewById(R.id.progressHorizontalBar);
        orderMobileEt = rootView.findViewById(R.id.orderMobile);
        orderCustNameEt = rootView.findViewById(R.id.orderCustName);

        // Resize mode keeps the fields and button above the soft keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        // The button is disabled at once so a second tap cannot start another update while one
        // runs; hideProgress or the upload result enables it again.
        onContinueToPayClick.setOnClickListener(view -> {
            if (validateDetails()) {
                onContinueToPayClick.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                String orderMobile = orderMobileEt.getEditableText().toString();
                String orderCustName = orderCustNameEt.getEditableText().toString();
                basicPresenter.callUpdateGuestUserdetails(preferenceHelper.getCustomerId(), orderCustName, "n/a", orderMobile, "n/a");
            }
        });
        removeDialogIv.setOnClickListener(view -> {
            // Exit goes through a confirmation dialog that reports back to this fragment as
            // AlertDialogListener. In onSuccess, any action other than ACTION_ORDER_DONE only
            // dismisses the sheet.
            DialogManger.getDialogManager().showAppYesDialog(getActivity(), "Exit", "Are you sure want to exit from add order", VideoRecordCustomerDetailsFragment.this);
        });
        return rootView;
    }


    /**
     * Both errors are cleared first, and the name is checked before the number, so at most one
     * field shows an error.
     */
    private boolean validateDetails() {
        orderMobileEt.setError(null);
        orderCustNameEt.setError(null);
        if (!isValidString(orderCustNameEt.getEditableText().toString())) {
            orderCustNameEt.setError(getString(R.string.enter_customer_name));
            return false;
        }
        if (!isValidString(orderMobileEt.getEditableText().toString()) || !isValidMobileNumber(orderMobileEt.getEditableText().toString())) {
            orderMobileEt.setError(getString(R.string.enter_phone_number));
            return false;
        }
        return true;
    }

    @Override
    public void onError() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess(String action) {
        // ACTION_ORDER_DONE finishes the host activity with RESULT_OK and a response-code extra
        // for its caller; every other action just dismisses this sheet.
        if (!ACTION_ORDER_DONE.equalsIgnoreCase(action)) {
            super.dismiss();
        } else {
            Intent resultData = new Intent();
            resultData.putExtra("response_code_arg", 903);
            getActivity().setResult(Activity.RESULT_OK, resultData);
            getActivity().finish();
        }
    }

    @Override
    public void isSuccess(int code, boolean isSuccess, String response) {
        // Update result: only a parsed success swaps the spinner for the horizontal upload bar,
        // hides the close icon and starts the upload with the running supplier and customer ids,
        // passing 28 and this fragment so the upload result comes back here.
        if (code == 27) {
            if (isSuccess) {
                Pair<Boolean, String> userNameDetailsUpdateStatus = new Parse(getContext()).parseUpdateCustomerDetails(response);
                if (userNameDetailsUpdateStatus.first) {
                    progressBar.setVisibility(View.GONE);
                    progressHorizontalBar.setVisibility(View.VISIBLE);
                    removeDialogIv.setVisibility(View.GONE);
                    new FileUploadTask().uploadShopVideo(getContext(), this, 28,
                            progressHorizontalBar, new File(previewFilePath), PreferenceHelper.getInstance().getRunningSupplierId(),
                            PreferenceHelper.getInstance().getRunningSupplierName(), PreferenceHelper.getInstance().getCustomerId(), orderCustNameEt.getEditableText().toString(), orderMobileEt.getEditableText().toString());
                } else {
                    hideProgress();
                    CommonUtils.showToast(getActivity(), "Failed to insert customer details to continue order");
                }
            } else {
                // The raw response text is shown as the toast message.
                CommonUtils.showToast(getActivity(), response);
                hideProgress();
            }
        } else if (code == 28) {
            // Upload result: the close icon returns and the button is enabled again in both cases.
            // Only success opens the OK dialog that leads to ACTION_ORDER_DONE.
            removeDialogIv.setVisibility(View.VISIBLE);
            if (isSuccess) {
                progressHorizontalBar.setVisibility(View.GONE);
                onContinueToPayClick.setEnabled(true);
                CommonUtils.logMessage("updloadfile", response);
                DialogManger.showAppOkCallBackDialog(getActivity(), "Video Shopping", "Your Order details successfully saved", this, ACTION_ORDER_DONE, false);
            } else {
                CommonUtils.showToast(getActivity(), response);
                progressHorizontalBar.setVisibility(View.GONE);
                onContinueToPayClick.setEnabled(true);
            }
        }
    }

    private void hideProgress() {
        onContinueToPayClick.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }
}
