// Stand-in for the camera library's video capture screen (com.talladex.library.internal.ui), a
// device: the "preview" is a black screen with a record button. Recording writes a small blank MP4
// file (a header and no frames) to the app's cache dir when it stops, and hands its path to
// onVideoRecorded. It stops by itself after EXTRA_VIDEO_DURATION ms; a stop before
// EXTRA_MINIMUM_VIDEO_DURATION ms waits until that much is recorded.
package com.talladex.library.internal.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseCameraActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_DURATION = "videoDuration";
    public static final String EXTRA_MINIMUM_VIDEO_DURATION = "minimumVideoDuration";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopRecordingRunnable = this::stopRecording;
    private TextView statusView;
    private Button recordButton;
    private boolean recording;
    private long recordingStartedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout preview = new FrameLayout(this);
        preview.setBackgroundColor(Color.BLACK);
        statusView = new TextView(this);
        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        statusView.setPadding(padding, padding, padding, padding);
        recordButton = new Button(this);
        recordButton.setText("Record");
        recordButton.setOnClickListener(v -> {
            if (recording) stopRecording();
            else startRecording();
        });
        preview.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = padding;
        preview.addView(recordButton, buttonParams);
        setContentView(preview);
    }

    protected void setStatusText(CharSequence text) {
        statusView.setText(text);
    }

    protected void setRecordEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
    }

    /**
     * Does nothing while recording is disabled or already running.
     */
    public void startRecording() {
        if (recording || !recordButton.isEnabled()) return;
        recording = true;
        recordingStartedAt = SystemClock.elapsedRealtime();
        recordButton.setText("Stop");
        int videoDuration = getIntent().getIntExtra(EXTRA_VIDEO_DURATION, 0);
        if (videoDuration > 0) handler.postDelayed(stopRecordingRunnable, videoDuration);
    }

    public void stopRecording() {
        if (!recording) return;
        handler.removeCallbacks(stopRecordingRunnable);
        long missing = getIntent().getIntExtra(EXTRA_MINIMUM_VIDEO_DURATION, 0)
                - (SystemClock.elapsedRealtime() - recordingStartedAt);
        if (missing > 0) {
            handler.postDelayed(stopRecordingRunnable, missing);
            return;
        }
        recording = false;
        recordButton.setText("Record");
        File videoFile = new File(getCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(videoFile)) {
            out.write(blankMp4());
        } catch (IOException e) {
            Toast.makeText(this, "Failed to save the video", Toast.LENGTH_SHORT).show();
            return;
        }
        onVideoRecorded(videoFile.getAbsolutePath());
    }

    protected abstract void onVideoRecorded(String videoFilePath);

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(stopRecordingRunnable);
        super.onDestroy();
    }

    /**
     * An "ftyp" box naming the ISO base media format, then an empty "mdat" box.
     */
    private static byte[] blankMp4() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '2', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    }
}
