// Stand-in for the video conference SDK's view listener (org.dialtm.sdk.DialtmViewListener).
// Each callback gets the event's data, e.g. "url" for the conference URL.
package org.dialtm.sdk;

import java.util.Map;

public interface DialtmViewListener {

    void onConferenceWillJoin(Map<String, Object> data);

    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);

    void onEndpointTextMessage(Map<String, Object> data);
}
