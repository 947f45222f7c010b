/*
 * Builds the intent for BaseVideoConnectorActivity from an AnncaConfiguration, carrying its
 * maximum and minimum video durations and the supplier's shop or phone, and starts it for a
 * result.
 */
package com.talladex.mshop.custom.video;

import android.app.Activity;
import android.content.Intent;

import com.talladex.library.internal.configuration.AnncaConfiguration;
import com.talladex.library.internal.ui.BaseCameraActivity;

/**
 * Opens the record-video order screen from the configuration's activity, which gets the screen's
 * result under the configuration's request code.
 */
public class VideoAnnca {

    private final AnncaConfiguration anncaConfiguration;

    public VideoAnnca(AnncaConfiguration anncaConfiguration) {
        this.anncaConfiguration = anncaConfiguration;
    }

    public void launchCamera() {
        Activity activity = anncaConfiguration.getActivity();
        Intent cameraIntent = new Intent(activity, BaseVideoConnectorActivity.class);
        cameraIntent.putExtra(BaseCameraActivity.EXTRA_VIDEO_DURATION, anncaConfiguration.getVideoDuration());
        cameraIntent.putExtra(BaseCameraActivity.EXTRA_MINIMUM_VIDEO_DURATION, anncaConfiguration.getMinimumVideoDuration());
        // BaseVideoConnectorActivity hands this value unchanged to its supplier check as soon as
        // it is created, so this value picks the supplier it checks.
        cameraIntent.putExtra(BaseVideoConnectorActivity.SUP_PHONE_OR_SHOP, anncaConfiguration.getSupPhoneOrShop());
        activity.startActivityForResult(cameraIntent, anncaConfiguration.getRequestCode());
    }
}
