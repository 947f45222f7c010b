// Stand-in for the video conference SDK's entry point (org.dialtm.sdk.Dialtm): keeps the default
// conference options that every DialtmView.join falls back on.
package org.dialtm.sdk;

public class Dialtm {

    private static DialtmConferenceOptions defaultConferenceOptions;

    public static void setDefaultConferenceOptions(DialtmConferenceOptions options) {
        defaultConferenceOptions = options;
    }

    public static DialtmConferenceOptions getDefaultConferenceOptions() {
        return defaultConferenceOptions;
    }
}
