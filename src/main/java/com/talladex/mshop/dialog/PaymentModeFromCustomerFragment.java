/*
 * Shows a supplier's order to the customer in a bottom sheet and starts its payment. onCreate
 * reads the order back from the arguments, the view fills the three labels from it, and Pay sends
 * the order id, amount and currency to BasicPresenter. The presenter answers through isSuccess
 * under code 26. A token starts PaymentGatewayActivity and closes the sheet, while every failure
 * path calls hideProgress so Pay can be tapped again.
 */
package com.talladex.mshop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.model.CustDetailsWithOrderNum;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.payment.gateway.PaymentGatewayActivity;

/**
 * Bottom sheet that shows the customer the order the supplier made (number, amount, description).
 * Pay gets a payment token for the order, then opens the payment gateway from the host activity
 * under request code 9919, so the result reaches the activity's onActivityResult.
 */
public class PaymentModeFromCustomerFragment extends BottomSheetDialogFragment implements BasicListener {
    /**
     * Public so the host activity can match the gateway's result against it in onActivityResult.
     */
    public static final int PAYMENT_REQUEST_CODE = 9919;
    CustDetailsWithOrderNum custDetailsWithOrderNum;
    BasicPresenter basicPresenter;
    AppCompatButton payButton;
    ProgressBar progressBar;

    /**
     * The order travels in the arguments so it survives recreation.
     */
    public static PaymentModeFromCustomerFragment newInstance(CustDetailsWithOrderNum custDetailsWithOrderNum) {
        PaymentModeFromCustomerFragment fragment = new PaymentModeFromCustomerFragment();
        Bundle args = new Bundle();
        args.putSerializable("custDetailsWithOrderNum", custDetailsWithOrderNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        basicPresenter = new BasicPresenter(getContext(), this);
        // Only newInstance sets these arguments, so a fragment built any other way has none and
        // this line fails with a null pointer.
        custDetailsWithOrderNum = (CustDetailsWithOrderNum) getArguments().getSerializable("custDetailsWithOrderNum");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_mode_from_customer, container, false);
        TextView orderNumberTv = view.findViewById(R.id.orderNumberTv);
        TextView orderAmountTv = view.findViewById(R.id.orderAmountTv);
        TextView orderDescTv = view.findViewById(R.id.orderDescTv);
        AppCompatImageView removeDialogIv = view.findViewById(R.id.removeDialogIv);
        payButton = view.findViewById(R.id.payButton);
        progressBar = view.findViewById(R.id.progressBar);

        // Both labels format the order's number and amount through string resources, and the same
        // two values are sent again when asking for the token and when opening the gateway.
        orderNumberTv.setText(getString(R.string.payment_order_number, custDetailsWithOrderNum.getOrdernumber()));
        orderAmountTv.setText(getString(R.string.payment_order_amount, custDetailsWithOrderNum.getAmount()));
        orderDescTv.setText(CommonUtils.isValidValueOrDefinedString(custDetailsWithOrderNum.getOrderdesc(), ""));

        payButton.setOnClickListener(v -> {
            // Disabled so one tap asks for one token. A failed request enables it again.
            payButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject orderJson = new JSONObject();
                orderJson.put("orderId", custDetailsWithOrderNum.getOrdernumber());
                orderJson.put("orderAmount", custDetailsWithOrderNum.getAmount());
                // The currency is fixed to INR, and the amount goes through as the order holds it,
                // with no conversion here.
                orderJson.put("orderCurrency", "INR");
                basicPresenter.callGetPaymentToken(orderJson);
            } catch (JSONException e) {
                // If building the JSON fails, no request is sent, so the button is enabled again
                // and the spinner hidden right away.
                hideProgress();
            }
        });
        removeDialogIv.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void isSuccess(int code, boolean isSuccess, String response) {
        // 26: payment token of the order
        if (code == 26) {
            if (isSuccess) {
                // The Pair holds whether a token was found and, in that case, the token itself.
                Pair<Boolean, String> token = new Parse(getContext()).parseTokenOrderDetails(response);
                if (token.first) {
                    startPayment(token.second);
                    return;
                }
            }
            // Reached when the request failed or the reply held no token, and both cases show the
            // same toast.
            hideProgress();
            CommonUtils.showToast(getContext(), getString(R.string.failed_to_get_payment_token));
        }
    }

    /**
     * The order is stored as the last one paid for, so the order polling stops offering it again.
     */
    private void startPayment(String paymentToken) {
        // Stored before the gateway starts, so the order is recorded even if the payment is then
        // abandoned.
        PreferenceHelper.getInstance().setLastTimePaidOrderedId(custDetailsWithOrderNum.getOrdernumber());
        Intent paymentIntent = new Intent(getActivity(), PaymentGatewayActivity.class);
        paymentIntent.putExtra(PaymentGatewayActivity.PARAM_TOKEN, paymentToken);
        paymentIntent.putExtra(PaymentGatewayActivity.PARAM_ORDER_ID, custDetailsWithOrderNum.getOrdernumber());
        paymentIntent.putExtra(PaymentGatewayActivity.PARAM_ORDER_AMOUNT, custDetailsWithOrderNum.getAmount());
        // Started from the activity rather than the fragment because dismiss right after removes
        // this sheet, so the result has to land on the host.
        getActivity().startActivityForResult(paymentIntent, PAYMENT_REQUEST_CODE);
        dismiss();
    }

    /**
     * Undoes what the Pay click set up. It runs on every failure path, since success dismisses the
     * sheet instead.
     */
    private void hideProgress() {
        payButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }
}
