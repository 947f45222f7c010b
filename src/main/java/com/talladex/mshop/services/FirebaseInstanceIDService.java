/*
 * Extends the app's messaging service so that a refreshed token is stored in preferences and
 * always starts FCMRegistrationIntentService to send it. This replaces the parent's check that
 * starts registration only for a changed token while the app is in the foreground.
 */
package com.talladex.mshop.services;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talladex.mshop.utils.PreferenceHelper;

public class FirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseIIDService";


    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
        PreferenceHelper.getInstance().putFcmKey(token);
        startService(new Intent(this, FCMRegistrationIntentService.class));
    }

}
