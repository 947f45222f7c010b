package com.talladex.mshop.utils;

import android.os.Bundle;

/**
 * Interface settings handed to the conference options.
 */
public class CustomInterfaceConfig {

    private static CustomInterfaceConfig customInterfaceConfig;

    private CustomInterfaceConfig() {
    }

    public static CustomInterfaceConfig getCustomInterfaceConfig() {
        if (customInterfaceConfig == null) {
            customInterfaceConfig = new CustomInterfaceConfig();
        }
        return customInterfaceConfig;
    }

    /**
     * The conference toolbar without the screen sharing ("desktop") and shared video ("sharedvideo")
     * buttons.
     */
    public Bundle getWithoutScreenSharingAndYouTube() {
        Bundle interfaceConfig = new Bundle();
        interfaceConfig.putStringArray("TOOLBAR_BUTTONS", new String[]{"microphone", "camera", "fullscreen",
                "hangup", "chat", "raisehand", "tileview", "settings", "videoquality"});
        return interfaceConfig;
    }
}
