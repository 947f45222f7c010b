/*
 * Polls the server for the stored customer's latest order while a video call screen is running.
 * Each start of the service fetches the details for the stored customer id. When a reply tagged 25
 * carries an order number that differs from the last paid order id, or no paid id is stored, a
 * payment notification is posted and AppController listeners get the order. Each reply tagged 25
 * schedules another fetch 5 seconds later. Once DialTMMeetConfigActivity reports no running video
 * call, the chain stops the service.
 */
package com.talladex.mshop.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.manager.NotifyManager;
import com.talladex.mshop.model.CustDetailsWithOrderNum;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

public class CustomerOrderDetailsService extends IntentService implements BasicListener {

    BasicPresenter basicPresenter;
    PreferenceHelper preferenceHelper;

    /**
     * 5 * 1000 = 5000 ms between polls.
     */
    private static final long RECALL_TIME = 5 * 1000;
    /**
     * Shared by every instance: a poll drops the one still pending, so starting the service again
     * does not add a parallel polling chain.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public CustomerOrderDetailsService() {
        super("CustomerOrderDetailsService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i(this.getClass().getSimpleName(), "I'm awake! I'm awake! (yawn)");
        preferenceHelper = PreferenceHelper.getInstance();
        // The presenter reports back through isSuccess on this object. That callback and the
        // delayed polls read both fields, so they must be set before the first request.
        basicPresenter = new BasicPresenter(this.getApplicationContext(), this);
        basicPresenter.callGetCustomerDetailsWithOrderNum(preferenceHelper.getCustomerId());
    }

    @Override
    public void isSuccess(int responseFrom, boolean isSuccess, String message) {
        if (responseFrom == 25) {
            if (isSuccess) {
                CommonUtils.logMessage(getClass().getSimpleName(),"" + message);
                Pair<Boolean, CustDetailsWithOrderNum> pair = new Parse(getApplicationContext()).parseCustDetailsWithOrderNum(message);
                if (pair.first && pair.second != null)
                {
                    CustDetailsWithOrderNum custDetailsOrderNum = pair.second;

                    // Notifies when no last-paid order id is stored, or when it differs from the
                    // fetched order number ignoring case. For example, a stored "A12" and a
                    // fetched "a12" count as the same order, so nothing is sent.
                    if (!CommonUtils.isValidString(PreferenceHelper.getInstance().getLastTimePaidOrderedId()) || !preferenceHelper.getLastTimePaidOrderedId().equalsIgnoreCase(custDetailsOrderNum.getOrdernumber()))
                    {
                        NotifyManager.getNotifyManager().sendCustomerAvailabilityNotification(getApplicationContext(),"Please do payment to this order","Payment Order");
                        AppController.getInstance().updateCustomerPayOrderListener(pair.second);
                    }
                }
            }
            // Runs on success and failure alike, so a failed fetch is also retried after the
            // delay.
            recallUpdateOrderDetails();
        }
    }

    private void recallUpdateOrderDetails() {
        handler.removeCallbacksAndMessages(null);
        // When the task fires on the main thread, it checks the video-call state again and reuses
        // the presenter and preferences of the instance that scheduled it.
        handler.postDelayed(() -> {
            if (DialTMMeetConfigActivity.isRunningVideoConfig()) {
                basicPresenter.callGetCustomerDetailsWithOrderNum(preferenceHelper.getCustomerId());
            } else {
                CustomerOrderDetailsService.this.stopSelf();
            }
        }, RECALL_TIME);
    }
}
