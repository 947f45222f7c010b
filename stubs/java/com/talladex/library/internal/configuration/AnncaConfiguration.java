// Stand-in for the camera library's capture configuration
// (com.talladex.library.internal.configuration.AnncaConfiguration): what to record, for how long,
// and which activity asks for the result under which request code. The stand-in camera has one
// face and one quality and takes no query data, so media action, quality, camera face and customer
// query data are accepted and ignored.
package com.talladex.library.internal.configuration;

import android.app.Activity;

import java.util.HashMap;

public class AnncaConfiguration {

    private final Activity activity;
    private final int requestCode;
    private int minimumVideoDuration;
    private int videoDuration;
    private String supPhoneOrShop;

    private AnncaConfiguration(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Milliseconds; a stop asked for earlier waits until this much has been recorded.
     */
    public int getMinimumVideoDuration() {
        return minimumVideoDuration;
    }

    /**
     * Milliseconds; the recording stops by itself after this long.
     */
    public int getVideoDuration() {
        return videoDuration;
    }

    public String getSupPhoneOrShop() {
        return supPhoneOrShop;
    }

    public static class Builder {
        private final AnncaConfiguration configuration;

        public Builder(Activity activity, int requestCode) {
            configuration = new AnncaConfiguration(activity, requestCode);
        }

        public Builder setMediaAction(int mediaAction) {
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            return this;
        }

        public Builder setCameraFace(int cameraFace) {
            return this;
        }

        public Builder setMinimumVideoDuration(int minimumVideoDuration) {
            configuration.minimumVideoDuration = minimumVideoDuration;
            return this;
        }

        public Builder setVideoDuration(int videoDuration) {
            configuration.videoDuration = videoDuration;
            return this;
        }

        public Builder setSupPhoneOrShop(String supPhoneOrShop) {
            configuration.supPhoneOrShop = supPhoneOrShop;
            return this;
        }

        public Builder setCustomerQueryData(HashMap<String, String> customerQueryData) {
            return this;
        }

        public AnncaConfiguration build() {
            return configuration;
        }
    }
}
