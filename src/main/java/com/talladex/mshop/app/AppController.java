/*
 * Application object that exposes itself as a static singleton, owns one shared Volley request
 * queue, and works as a hub between screens through single-slot listener fields. Each listener
 * kind has register, notify and unregister methods. Notifying does nothing when no listener is
 * set, and registering replaces the previous one. onCreate must run first, because it sets the
 * instance, the context and the main-thread handler that the static accessors return.
 */
package com.talladex.mshop.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.talladex.mshop.interfaces.ActivityLifecycleCallbackManager;
import com.talladex.mshop.interfaces.BackPressedListener;
import com.talladex.mshop.interfaces.CustomerPayOrderListener;
import com.talladex.mshop.interfaces.LoadCustomerQueueDataListener;
import com.talladex.mshop.interfaces.ReceivedOtpListener;
import com.talladex.mshop.interfaces.RestoreFullScreenListener;
import com.talladex.mshop.interfaces.StopVideoConfigListener;
import com.talladex.mshop.interfaces.UpdateCustomersQueueListener;
import com.talladex.mshop.interfaces.UpdateTotalCountListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.model.CustDetailsWithOrderNum;
import com.talladex.mshop.model.CustomersQueueListModel;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

public class AppController extends MultiDexApplication {

    private RequestQueue mRequestQueue;

    /**
     * Assigned in onCreate, so getInstance and getContext return null or fail if called before the
     * application is created.
     */
    private static AppController mInstance;
    static Context mContext;
    public static final String TAG = "AppController";
    RestoreFullScreenListener restoreFullScreenListener;
    UpdateCustomersQueueListener updateCustomersQueueListener;
    CustomerPayOrderListener customerPayOrderListener;
    LoadCustomerQueueDataListener loadCustomerQueueDataListener;
    ReceivedOtpListener receivedOtpListener;
    StopVideoConfigListener stopVideoConfigListener;
    private UpdateTotalCountListener updateTotalCountListener;
    BackPressedListener pressedListener;

    public static int createdActivities = 0;

    /**
     * Caches the application instance on first use; if called before onCreate, it returns null and
     * tries again on the next call.
     */
    public static Context getContextInstance() {
        if (mContext == null) {
            mContext = AppController.mInstance;
        }
        return mContext;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Volatile so that other threads read the values written in onCreate; the handler posts work
     * to the main thread.
     */
    public static volatile Handler applicationHandler = null;
    public static volatile Context applicationContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the managers initialised below may already call getInstance.
        mInstance = this;
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        CommonUtils.generateRandomUUId();
        VideoConfManager.getVideoConfManager().initializeManager();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackManager());
    }

    /**
     * Built lazily, and the same queue is then reused for every request.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The given stack is used only when no queue exists yet; after that, the existing queue is
     * returned and the stack is ignored.
     */
    public RequestQueue getRequestQueue(HurlStack hurlStack) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), hurlStack);
        }
        return mRequestQueue;
    }

    /**
     * An empty or null tag falls back to TAG, so every request carries a tag that can be used to
     * cancel by group.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }


    public void updateStopVideoConfigListener(boolean status) {
        if (stopVideoConfigListener != null) {
            stopVideoConfigListener.stopVideoConfig(status);
        }
    }

    /**
     * A null argument is ignored, so the current listener stays in place; clearing it requires the
     * unregister method.
     */
    public void registerStopVideoConfigListener(StopVideoConfigListener stopVideoConfigListener) {
        if (stopVideoConfigListener != null) {
            this.stopVideoConfigListener = stopVideoConfigListener;
        }
    }

    public void unregisterStopVideoConfigListener() {
        this.stopVideoConfigListener = null;
    }

    public void registerRestoreFullScreenListener(RestoreFullScreenListener restoreFullScreenListener) {
        if (restoreFullScreenListener != null) {
            this.restoreFullScreenListener = restoreFullScreenListener;
        }
    }

    /**
     * Returns false when no listener is registered; otherwise it returns the listener's own
     * result.
     */
    public boolean updateRestoreFullScreenListener() {
        if (restoreFullScreenListener != null) {
            return restoreFullScreenListener.restoreFullScreen();
        } else {
            return false;
        }
    }

    public void unregisterRestoreFullScreenListener() {
        this.restoreFullScreenListener = null;
    }

    public void updateReceivedOtp(String otp) {
        if (receivedOtpListener != null) {
            receivedOtpListener.onReceivedOtp(otp);
        }
    }

    public void registerReceivedOtpListener(ReceivedOtpListener receivedOtpListener) {
        if (receivedOtpListener != null) {
            this.receivedOtpListener = receivedOtpListener;
        }
    }

    public void unregisterReceivedOtpListener() {
        if (receivedOtpListener != null)
            this.receivedOtpListener = null;
    }

    /**
     * Passes only the list on to the listener.
     */
    public void updateLoadCustomerQueueDataListener(ArrayList<CustomersQueueListModel> customersQueueListModels, String message) {
        if (loadCustomerQueueDataListener != null) {
            loadCustomerQueueDataListener.customersQueData(customersQueueListModels);
        }
    }

    public void registerLoadCustomerQueueDataListener(LoadCustomerQueueDataListener loadCustomerQueueDataListener) {
        if (loadCustomerQueueDataListener != null) {
            this.loadCustomerQueueDataListener = loadCustomerQueueDataListener;
        }
    }

    public void unregisterLoadCustomerQueueDataListener() {
        if (loadCustomerQueueDataListener != null)
            this.loadCustomerQueueDataListener = null;
    }


    public void updateUpdateCustomersQueueListener() {
        if (updateCustomersQueueListener != null) {
            updateCustomersQueueListener.updateCustomersQueue();
        }
    }

    public void registerUpdateCustomersQueueListener(UpdateCustomersQueueListener updateCustomersQueueListener) {
        if (updateCustomersQueueListener != null) {
            this.updateCustomersQueueListener = updateCustomersQueueListener;
        }
    }

    public void unregisterUpdateCustomersQueueListener() {
        if (updateCustomersQueueListener != null)
            this.updateCustomersQueueListener = null;
    }

    /**
     * Both pay-order notifications go to the same registered listener: one sends customer details,
     * the other a status with its message and order number.
     */
    public void updateCustomerPayOrderListener(CustDetailsWithOrderNum customerDetails) {
        if (customerPayOrderListener != null) {
            customerPayOrderListener.customerPayOrder(customerDetails);
        }
    }

    public void updateCustomerPayOrderStatus(Boolean status, String message, String orderNumber) {
        if (customerPayOrderListener != null) {
            customerPayOrderListener.customerPayOrderStatus(status, message, orderNumber);
        }
    }

    public void registerCustomerPayOrderListener(CustomerPayOrderListener customerPayOrderListener) {
        if (customerPayOrderListener != null) {
            this.customerPayOrderListener = customerPayOrderListener;
        }
    }

    public void unregisterCustomerPayOrderListener() {
        if (customerPayOrderListener != null)
            this.customerPayOrderListener = null;
    }

    /**
     * Unlike most register methods here, this one also accepts null, which clears the slot.
     */
    public void registerUpdateTotalCountListener(UpdateTotalCountListener updateTotalCountListener) {
        this.updateTotalCountListener = updateTotalCountListener;
    }

    public void updateTotalCountListener(boolean isOnlineShop, int totalCount) {
        if (updateTotalCountListener != null) {
            updateTotalCountListener.updateTotalCount(isOnlineShop, totalCount);
        }
    }

    /**
     * Sends a final (false, 0) update before clearing, so the listener removes its subtitle while
     * it is still reachable.
     */
    public void unregisterUpdateTotalCountListener() {
        updateTotalCountListener(false, 0);
        this.updateTotalCountListener = null;
    }

    /**
     * Holds one back-press listener; a later registration replaces the earlier one.
     */
    public void registerBackPressed(BackPressedListener backPressedListener) {
        this.pressedListener = backPressedListener;
    }

    public void unregisterBackPressed() {
        pressedListener = null;
    }

    /**
     * Does nothing when no listener is registered.
     */
    public void performBackPress() {
        if (pressedListener != null)
            pressedListener.backPressed();
    }
}
