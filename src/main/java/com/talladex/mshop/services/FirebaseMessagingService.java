/*
 * Handles Firebase push messages and token refreshes. A message's "message" data field is
 * URL-decoded as UTF-8 and parsed as JSON. For a logged-in user, the inner "type" picks the
 * notification title by substring, and customer messages also tell AppController to refresh the
 * customer queue. A new token is always stored. Registration through VideoConfManager starts only
 * when the token differs, ignoring case, from PreferenceHelper.getToken() and the app is in the
 * foreground.
 */
package com.talladex.mshop.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.manager.NotifyManager;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getCanonicalName();
    Context context;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        PreferenceHelper.getInstance().putFcmKey(token);
        if (!token.equalsIgnoreCase(PreferenceHelper.getInstance().getToken())) {
            if (CommonUtils.isAppOnForeground(getApplicationContext())) {
                VideoConfManager.getVideoConfManager().startFcmTokenRegService();
            }
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> msg = remoteMessage.getData();
        // A missing "message" key yields null. Decoding then throws, and the catch below drops the
        // message.
        String data = remoteMessage.getData().get("message");
        try {
            Log.d(TAG, data + msg.toString());
            JSONObject messageJson = new JSONObject(URLDecoder.decode(data, "UTF-8"));
            if (CommonUtils.isValidJsonResponse(messageJson.toString())) {
                if (PreferenceHelper.getInstance().isUserLogin()) {
                    String msgString = messageJson.optString("message");
                    String msgType = messageJson.optString("type");
                    // Messages whose type or text is empty post nothing.
                    if (CommonUtils.isValidString(msgType) && CommonUtils.isValidString(msgString)) {
                        Log.d(TAG, msgType + " " + msgString);
                        // The type is lowercased, then checked in order. A type such as
                        // "order_payment" matches "payment" first and gets the "Payment" title.
                        msgType = msgType.toLowerCase();
                        NotifyManager notificationManager = NotifyManager.getNotifyManager();
                        if (msgType.contains("payment"))
                            notificationManager.sendCustomerAvailabilityNotification(this.getApplicationContext(), msgString, "Payment");
                        else if (msgType.contains("order"))
                            notificationManager.sendCustomerAvailabilityNotification(this.getApplicationContext(), msgString, "Order Details");
                        else if (msgType.contains("customer")) {
                            notificationManager.sendCustomerAvailabilityNotification(this.getApplicationContext(), msgString, "Customer");
                            // Only customer messages also trigger a queue refresh through
                            // AppController.
                            AppController.getInstance().updateUpdateCustomersQueueListener();
                        } else
                            notificationManager.sendCustomerAvailabilityNotification(this.getApplicationContext(), msgString, "MShop");
                    }
                }
            }
        } catch (Exception e) {
            // Decoding, parsing and notification errors are only printed; no notification is
            // shown.
            e.printStackTrace();
        }
    }
}
