// Stand-in for the payment gateway's checkout screen (billing). No money moves: every checkout ends
// unpaid. It finishes at once with RESULT_OK and string extras describing the outcome: txStatus
// "CANCELLED" (or "FAILED" when no payment token was given), txMsg, orderId and orderAmount.
package org.payment.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PaymentGatewayActivity extends Activity {

    public static final String PARAM_TOKEN = "tokenData";
    public static final String PARAM_ORDER_ID = "orderId";
    public static final String PARAM_ORDER_AMOUNT = "orderAmount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        result.putExtra(PARAM_ORDER_ID, request.getStringExtra(PARAM_ORDER_ID));
        result.putExtra(PARAM_ORDER_AMOUNT, request.getStringExtra(PARAM_ORDER_AMOUNT));
        if (TextUtils.isEmpty(request.getStringExtra(PARAM_TOKEN))) {
            result.putExtra("txStatus", "FAILED");
            result.putExtra("txMsg", "Payment token is missing");
        } else {
            result.putExtra("txStatus", "CANCELLED");
            result.putExtra("txMsg", "Payment was not completed, order " + request.getStringExtra(PARAM_ORDER_ID) + " is unpaid");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
