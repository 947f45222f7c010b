/*
 * Decides where the app opens after a short splash. With a network, it starts the call-status
 * update unless a video conference is running, initializes the video conference manager, and after
 * 3 seconds opens the main screen for a logged-in user or the login screen otherwise. It passes on
 * the launch intent's data and action plus a fromSplashScreen flag. Without a network it shows an
 * alert whose button closes this screen.
 */
package com.talladex.mshop.ui.actvities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.utils.PreferenceHelper;

import id.ionbit.ionalert.IonAlert;

public class SplashScreen extends BaseActivity {

    private Handler handler;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Data and action are read now so a link that opened the app is forwarded to the next
        // screen.
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (VideoConfManager.getVideoConfManager().isNetworkAvailable(this)) {
            if (!DialTMMeetConfigActivity.isRunningVideoConfig()) {
                VideoConfManager.getVideoConfManager().startToCallUpdateCallStatus();
            }
            VideoConfManager.getVideoConfManager().initializeManager();
            handler.postDelayed(() -> {
                if (PreferenceHelper.getInstance().isUserLogin()) {
                    startActivity(new Intent(SplashScreen.this, MShopMainActivity.class)
                            .setData(data).setAction(action).putExtra("fromSplashScreen", true));
                } else {
                    startActivity(new Intent(SplashScreen.this, LoginActivity.class)
                            .setData(data).setAction(action).putExtra("fromSplashScreen", true));
                }
                // Finishing keeps the splash out of the back stack.
                finish();
            }, 3000);
        } else {
            showNetworkAlert();
        }
    }

    public void showNetworkAlert() {
        new IonAlert(this, IonAlert.ERROR_TYPE).setTitleText("No internet connection!")
                .setContentText("Mshop requires a working internet connection.")
                .setConfirmText("Ok")
                .setConfirmClickListener(
                        ionAlert -> {
                            ionAlert.dismissWithAnimation();
                            // Confirming the alert closes the splash, and no other screen is
                            // opened.
                            finish();
                        }).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 3-second route so no screen is started after the splash is gone, for
        // example when the user leaves early.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void backPressed() {
        finish();
    }
}
