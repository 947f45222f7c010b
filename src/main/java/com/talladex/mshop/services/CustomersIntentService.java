/*
 * Runs two independent supplier polling loops, chosen by the start intent's action. One loads the
 * supplier's customer queue; the other checks the payment status of the running order. Replies
 * reach isSuccess tagged 10 for queue data and 24 for payment status. Each reply is parsed and
 * pushed to AppController listeners, then its loop schedules the next request on its own
 * main-thread Handler: every 10 seconds for the queue, every 5 seconds for payment. The queue loop
 * stops the service once the supplier is logged out. The payment loop also stops it once the
 * running order id is empty.
 */
package com.talladex.mshop.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.manager.NotifyManager;
import com.talladex.mshop.model.CustomersQueueListModel;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CustomersIntentService extends IntentService implements BasicListener {
    /**
     * These action strings route onHandleIntent. The two static start helpers set them.
     */
    private static final String ACTION_CUSTOMER = "com.talladex.mshop.services.action.CUSTOMERS";
    private static final String ACTION_ORDER_STATUS = "com.talladex.mshop.services.action.ORDER_STATUS";

    BasicPresenter basicPresenter;
    PreferenceHelper preferenceHelper;

    private static final long RECALL_TIME = 5 * 1000;
    /**
     * 10 * 1000 = 10000 ms between queue polls, twice the 5000 ms payment-status interval.
     */
    private static final long RECALL_QUEUE_DATA_TIME = 10 * 1000;
    /**
     * Replaced with a fresh list at the start of every isSuccess call, so listeners get only the
     * latest poll's queue, never an accumulation.
     */
    private ArrayList<CustomersQueueListModel> customersQueueListModels = new ArrayList<>();
    /**
     * Shared by every instance: a poll drops the one still pending, so starting the service again
     * does not add a parallel polling chain.
     */
    private static final Handler paymentStatusHandler = new Handler(Looper.getMainLooper());
    /**
     * A separate handler, so clearing the pending queue poll leaves a pending payment poll in
     * place, and the other way round.
     */
    private static final Handler queueHandler = new Handler(Looper.getMainLooper());

    public CustomersIntentService() {
        super("CustomersIntentService");
    }

    /**
     * Starts this service to load the customer queue. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionToLoadCustomer(Context context) {
        Intent intent = new Intent(context, CustomersIntentService.class);
        intent.setAction(ACTION_CUSTOMER);
        context.startService(intent);
    }
    public static void startActionToLoadOrderStatus(Context context) {
        Intent intent = new Intent(context, CustomersIntentService.class);
        intent.setAction(ACTION_ORDER_STATUS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        preferenceHelper = PreferenceHelper.getInstance();
        basicPresenter = new BasicPresenter(this.getApplicationContext(), this);
        // An intent with no action or an unknown action sends no request, so no polling loop
        // starts.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_CUSTOMER)) {
                basicPresenter.callGetSupplierQueueData(preferenceHelper.getSupId());
            } else if (intent.getAction().equals(ACTION_ORDER_STATUS))
            {
                basicPresenter.callGetPaymentStatus(preferenceHelper.getRunningOrderId());
            }
        }
    }

    @Override
    public void isSuccess(int responseFrom, boolean isSuccess, String message) {
            customersQueueListModels = new ArrayList<>();
            boolean isEmpty = false;

        if (responseFrom == 10) {
            if (isSuccess) {
                CommonUtils.logMessage(getClass().getSimpleName(),""+message);
                Pair<Boolean, ArrayList<CustomersQueueListModel>> pair = new Parse(this.getApplicationContext()).parseCustomersQueueList(message);
                if (pair.first && CommonUtils.isValidObject(pair.second))
                {
                    customersQueueListModels.addAll(pair.second);
                    message = "Customers queue data is updated";
                }
                else
                {
                    isEmpty = true;
                }
            }
            else
            {
                isEmpty = true;
            }

            // A failed request, a failed parse or an invalid list all lead here. Listeners then
            // get an empty list with the "customers not available" string instead of the server
            // text.
            if (isEmpty)
            {
                message = getString(R.string.customers_are_not_available);
            }

            AppController.getInstance().updateLoadCustomerQueueDataListener(customersQueueListModels,message);

            recallUpdatePing();
        }
        else if (responseFrom == 24)
        {
            if (isSuccess) {
                Log.d(getClass().getSimpleName(),""+message);
                Pair<Boolean, String> pair = new Parse(this.getApplicationContext())
                        .parsePaymentStatus(message);
                // A parsed status ends tracking of this order. The listener and a "Transaction"
                // notification read the running order id before it is emptied, and the empty id
                // makes the next scheduled check stop the service.
                if (pair.first)
                {
                    AppController.getInstance().updateCustomerPayOrderStatus(true,pair.second,preferenceHelper.getRunningOrderId());
                    NotifyManager.getNotifyManager().sendCustomerAvailabilityNotification(getApplicationContext(),(pair.second+" "+preferenceHelper.getRunningOrderId()),"Transaction");
                    preferenceHelper.setRunningOrderId("");
                }
            }

            // Scheduled after failures too, so an unresolved payment keeps being checked every 5
            // seconds.
            recallPaymentStatus();
        }
    }

    private void recallPaymentStatus() {
        paymentStatusHandler.removeCallbacksAndMessages(null);
        paymentStatusHandler.postDelayed(() -> {
            // Re-read when the task fires, so logging out or finishing the order in the meantime
            // ends this loop.
            if (preferenceHelper.isLoggedInSupplier() && CommonUtils.isValidString(preferenceHelper.getRunningOrderId())) {
                basicPresenter.callGetPaymentStatus(preferenceHelper.getRunningOrderId());
            } else {
                CustomersIntentService.this.stopSelf();
            }
        }, RECALL_TIME);
    }

    private void recallUpdatePing() {
        queueHandler.removeCallbacksAndMessages(null);
        queueHandler.postDelayed(() -> {
            if (preferenceHelper.isLoggedInSupplier()) {
                //Recall for update customer queue list
                basicPresenter.callGetSupplierQueueData(preferenceHelper.getSupId());
            } else {
                CustomersIntentService.this.stopSelf();
            }
        }, RECALL_QUEUE_DATA_TIME);
    }
    /**
     * Scans the services that ActivityManager reports as running and matches on the fully
     * qualified class name. Returns false when the ActivityManager is unavailable.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)
                context.getSystemService(
                        Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service :
                    manager.getRunningServices(Integer.MAX_VALUE))
            {
                if (CustomersIntentService.class.getName()
                        .equals(service.service.getClassName()))
                {
                    CommonUtils.logMessage("Service already","running");
                    return true;
                }
            }
        }
        return false;
    }
}
