// Stand-in for the video conference SDK's host activity contract (org.dialtm.sdk.DialtmActivityInterface):
// the conference asks its host activity for permissions through it.
package org.dialtm.sdk;

import com.facebook.react.modules.core.PermissionListener;

public interface DialtmActivityInterface {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
