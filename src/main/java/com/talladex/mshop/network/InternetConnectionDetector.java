/*
 * Reports whether the device has a connected active network, reading ConnectivityManager through
 * AppController's application context rather than the context given to the constructor.
 */
package com.talladex.mshop.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talladex.mshop.app.AppController;

public class InternetConnectionDetector {
    public InternetConnectionDetector internetConnectionDetector;
    private Context mContext;


    public InternetConnectionDetector(Context context) {

        this.mContext = context;

    }

    public InternetConnectionDetector() {

    }

    /**
     * Builds a fresh instance on every call. Nothing is cached, and the check reads no instance
     * state.
     */
    public static InternetConnectionDetector getInstance() {
        return new InternetConnectionDetector();
    }

    /**
     * Get the network info
     */
    @SuppressWarnings("deprecation")
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }


}
