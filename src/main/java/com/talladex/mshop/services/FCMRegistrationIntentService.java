/*
 * Fetches the Firebase instance-id token and stores it in preferences. When a supplier or customer
 * id is stored, the service also sends the token with the device IMEI to the server through
 * BasicPresenter. The send result reaches isSuccess tagged 22, which stops the service and records
 * in preferences whether the token was sent. Most failure paths before the send record false
 * instead. The token arrives asynchronously, so all work after the fetch happens in the completion
 * listener, not in onHandleIntent itself.
 */
package com.talladex.mshop.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMRegistrationIntentService extends IntentService implements BasicListener {

    public static final String TAG = FCMRegistrationIntentService.class.getSimpleName();
    BasicPresenter basicPresenter;
    PreferenceHelper preferenceHelper;
    /**
     * The token from the latest successful fetch; null until then.
     */
    String deviceToken = null;

    public FCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        preferenceHelper = PreferenceHelper.getInstance();
        basicPresenter = new BasicPresenter(this.getApplicationContext(), this);
        registerFCM();
    }

    private void registerFCM() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // A failed task or an empty result logs the exception and stops the
                            // service without touching the token-sent flag.
                            if (!task.isSuccessful() || task.getResult() == null) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                FCMRegistrationIntentService.this.stopSelf();
                                return;
                            }

                            InstanceIdResult result = task.getResult();
                            // Get new Instance ID token
                            deviceToken = result.getToken();
                            preferenceHelper.putFcmKey(deviceToken);
                            Log.e("FCMRegIntentService", "token: " + deviceToken);

                            // The token is sent only when at least one id is stored. Otherwise it
                            // is marked unsent, so it still counts as pending.
                            if (CommonUtils.isValidString(preferenceHelper.getSupId())
                                    || CommonUtils.isValidString(preferenceHelper.getCustomerId())) {
                                try {
                                    JSONObject tokenDetails = new JSONObject();
                                    tokenDetails.put("device_imei", CommonUtils.getIMEI(AppController.getContext()));
                                    tokenDetails.put("id", "0");
                                    tokenDetails.put("token", deviceToken);
                                    // A non-null supplier id wins: it goes in sup_id with cus_id
                                    // "0". Otherwise the customer id goes in cus_id with sup_id
                                    // "0".
                                    if (PreferenceHelper.getInstance().getSupId() != null) {
                                        tokenDetails.put("sup_id", PreferenceHelper.getInstance().getSupId());
                                        tokenDetails.put("cus_id", "0");

                                    } else {
                                        tokenDetails.put("sup_id", "0");
                                        tokenDetails.put("cus_id", PreferenceHelper.getInstance().getCustomerId());
                                    }
                                    Log.d("TokeSent", tokenDetails.toString());
                                    basicPresenter.callInsertFcmToken(tokenDetails);
                                } catch (JSONException e) {
                                    // A JSON build failure stops the service and marks the token
                                    // unsent, so no request is made.
                                    FCMRegistrationIntentService.this.stopSelf();
                                    PreferenceHelper.getInstance().putTokenIsSent(false);
                                }
                            } else
                                PreferenceHelper.getInstance().putTokenIsSent(false);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while requesting the token, rather than inside the listener, mark
            // it unsent and stop the service.
            PreferenceHelper.getInstance().putTokenIsSent(false);
            this.stopSelf();
        }
    }

    @Override
    public void isSuccess(int responseFrom, boolean isSuccess, String message) {
        if (responseFrom == 22) {
            // Logged for failed replies as well; the flag below records the actual outcome.
            Log.d("TokeSent", "yes");
            this.stopSelf();
            if (isSuccess) {
                PreferenceHelper.getInstance().putTokenIsSent(true);
            } else {
                PreferenceHelper.getInstance().putTokenIsSent(false);
            }
        }
    }
}
