/*
 * Joins a video meeting straight away. onCreate reads the meetingCode and token extras and
 * launches DialTMMeetConfigActivity with options that turn off call integration and screen
 * sharing, then finishes. It passes the token only when CommonUtils.isValidString accepts it.
 * Before that it starts a background thread that types the field hint out again and again; the
 * field's focus listener clears isNotFocused, which, together with the activity being destroyed,
 * ends that loop.
 */
package com.talladex.mshop.ui.actvities;

import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.talladex.mshop.R;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.CustomInterfaceConfig;

import org.dialtm.sdk.DialtmConferenceOptions;

public class StartActivity extends BaseActivity {

    AppCompatEditText editText;
    AppCompatButton button;
    /**
     * Cleared when the code field first gains focus. The hint thread checks it, and whether this
     * activity is destroyed, only between full passes, so the current pass still completes.
     */
    boolean isNotFocused = true;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_start_conference;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = findViewById(R.id.conferenceName);
        button = findViewById(R.id.joinBtn);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only the first gain of focus matters; the flag is never set back to true.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                isNotFocused = false;
            }
        });

        button.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                CommonUtils.hideKeyboard(StartActivity.this);
        });

        // The animation thread starts before the meeting launch; since finish follows right away,
        // it runs until isDestroyed turns true and the current pass completes.
        startAnimation();
        String token = getIntent().getStringExtra("token");
        String meetingCode = getIntent().getStringExtra("meetingCode");
        if (CommonUtils.isValidString(token))
            startConferenceMeet(meetingCode, token);
        else
            startConferenceMeet(meetingCode);

    }

    public void startConferenceMeet(String room, String token) {
        // The manager is initialized before each launch, as the splash screen also does.
        VideoConfManager.getVideoConfManager().initializeManager();
        DialTMMeetConfigActivity.launch(StartActivity.this,
                new DialtmConferenceOptions.Builder()
                        .setRoom(room)
                        .setToken(token)
                        .setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube())
                        .setFeatureFlag("call-integration.enabled", false)
                        .setFeatureFlag("android.screensharing.enabled", false)
                        .build());
        // Finishing removes this screen, so leaving the meeting does not come back to it.
        finish();
    }

    public void startConferenceMeet(String room) {
        VideoConfManager.getVideoConfManager().initializeManager();
        DialTMMeetConfigActivity.launch(StartActivity.this,
                new DialtmConferenceOptions.Builder()
                        .setRoom(room).setInterfaceConfig(CustomInterfaceConfig.getCustomInterfaceConfig().getWithoutScreenSharingAndYouTube())
                        .setFeatureFlag("call-integration.enabled", false)
                        .setFeatureFlag("android.screensharing.enabled", false)
                        .build());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Types the hint out one character at a time until the field gets focus or the activity is destroyed
    private void startAnimation() {

        // A plain thread is used, so every hint change is posted to the UI thread.
        new Thread(() -> {
            while (isNotFocused && !isDestroyed()) {
                int i = 0;
                // The hint has 21 characters, so i runs from 0 to 20 and each pass shows 21 hints,
                // from empty up to the first 20 characters, 300 ms apart, about 6.3 seconds in
                // all.
                char[] animate = "Enter Meeting code ..".toCharArray();
                do {
                    String chars = "Enter Meeting code ..".substring(0, i);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editText.setHint(chars);
                        }
                    });
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                while (i < animate.length);
            }
        }).start();
    }

    @Override
    public void backPressed() {
        finish();
    }
}
