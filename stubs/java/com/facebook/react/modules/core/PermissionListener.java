// Stand-in for the React Native permission callback that the video conference SDK hands to its
// host activity. Only the callback the app's conference activity passes on.
package com.facebook.react.modules.core;

public interface PermissionListener {

    /**
     * Returns true when the request is finished with, so the listener can be dropped.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
