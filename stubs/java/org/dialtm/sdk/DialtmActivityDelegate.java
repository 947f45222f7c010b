// Stand-in for the video conference SDK's activity delegate (org.dialtm.sdk.DialtmActivityDelegate):
// the host activity forwards back presses, intents, results and permission requests to it. Back
// leaves the conference of the view that joined last.
package org.dialtm.sdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.modules.core.PermissionListener;

public class DialtmActivityDelegate {

    private static DialtmView activeView;
    private static PermissionListener permissionListener;

    static void setActiveView(DialtmView view) {
        activeView = view;
    }

    static void clearActiveView(DialtmView view) {
        if (activeView == view) activeView = null;
    }

    public static void onBackPressed() {
        if (activeView != null) activeView.leave();
    }

    /**
     * Nothing inside the stand-in conference starts activities for a result, so no result is
     * expected here.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The stand-in conference takes no links from intents; the host joins from its options.
     */
    public static void onNewIntent(Intent intent) {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
