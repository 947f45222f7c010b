// Stand-in for the video conference SDK's view (org.dialtm.sdk.DialtmView). It renders nothing and
// talks to no server: join reports will-join then joined with the room's URL, leave (and back
// through DialtmActivityDelegate) reports terminated. Commands sent into the conference are kept
// in getSentCommands().
package org.dialtm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialtmView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> sentCommands = new ArrayList<>();
    private DialtmViewListener listener;
    private boolean inConference;
    private String conferenceUrl;
    /**
     * Counts joins and leaves, so a joined event still queued for an earlier join is dropped.
     */
    private int conferenceChanges;

    public DialtmView(Context context) {
        super(context);
    }

    public void setListener(DialtmViewListener listener) {
        this.listener = listener;
    }

    /**
     * Joining while already in a conference moves to the new room without a terminated event.
     * Without options (or a room) the server's own page is joined.
     */
    public void join(DialtmConferenceOptions options) {
        String url = conferenceUrlOf(options);
        int change = ++conferenceChanges;
        inConference = true;
        conferenceUrl = url;
        DialtmActivityDelegate.setActiveView(this);
        handler.post(() -> {
            if (listener != null) listener.onConferenceWillJoin(eventData(url));
        });
        handler.post(() -> {
            if (listener != null && change == conferenceChanges) listener.onConferenceJoined(eventData(url));
        });
    }

    /**
     * Reports terminated once for the conference in progress; does nothing when not in one.
     */
    public void leave() {
        if (!inConference) return;
        String url = conferenceUrl;
        inConference = false;
        conferenceUrl = null;
        conferenceChanges++;
        DialtmActivityDelegate.clearActiveView(this);
        handler.post(() -> {
            if (listener != null) listener.onConferenceTerminated(eventData(url));
        });
    }

    public void sendCommandToConference(String command) {
        sentCommands.add(command);
    }

    public List<String> getSentCommands() {
        return Collections.unmodifiableList(sentCommands);
    }

    /**
     * A room that is already a URL is used as it is; otherwise it is put under the server URL of
     * the options, or of the default options.
     */
    private static String conferenceUrlOf(DialtmConferenceOptions options) {
        String room = options == null ? null : options.getRoom();
        if (room != null && room.contains("://")) return room;
        URL serverURL = options == null ? null : options.getServerURL();
        DialtmConferenceOptions defaults = Dialtm.getDefaultConferenceOptions();
        if (serverURL == null && defaults != null) serverURL = defaults.getServerURL();
        if (serverURL == null) return room;
        String server = serverURL.toString();
        if (room == null || room.isEmpty()) return server;
        return (server.endsWith("/") ? server : server + "/") + room;
    }

    private static Map<String, Object> eventData(String url) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        return data;
    }
}
