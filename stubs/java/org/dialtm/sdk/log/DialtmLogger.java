// Stand-in for the video conference SDK's logger (org.dialtm.sdk.log.DialtmLogger): writes to logcat.
package org.dialtm.sdk.log;

import android.util.Log;

public class DialtmLogger {

    private static final String TAG = "Dialtm";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
