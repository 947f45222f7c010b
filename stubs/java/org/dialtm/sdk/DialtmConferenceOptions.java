// Stand-in for the video conference SDK's conference options (org.dialtm.sdk.DialtmConferenceOptions):
// server URL, room and token, built by a Builder and passed between activities as a Parcelable. The
// stand-in conference shows no pages or toolbar, so welcome page, feature flags and interface config
// are accepted and ignored.
package org.dialtm.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

public class DialtmConferenceOptions implements Parcelable {

    private URL serverURL;
    private String room;
    private String token;

    private DialtmConferenceOptions() {
    }

    public URL getServerURL() {
        return serverURL;
    }

    public String getRoom() {
        return room;
    }

    public String getToken() {
        return token;
    }

    public static class Builder {
        private final DialtmConferenceOptions options = new DialtmConferenceOptions();

        public Builder setServerURL(URL serverURL) {
            options.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            return this;
        }

        public Builder setInterfaceConfig(Bundle interfaceConfig) {
            return this;
        }

        public DialtmConferenceOptions build() {
            // Every build call returns the same object, so setters called afterwards change
            // options already built, unlike the SDK, whose build copies the builder's values into
            // a new object.
            return options;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverURL == null ? null : serverURL.toString());
        dest.writeString(room);
        dest.writeString(token);
    }

    public static final Creator<DialtmConferenceOptions> CREATOR = new Creator<DialtmConferenceOptions>() {
        @Override
        public DialtmConferenceOptions createFromParcel(Parcel in) {
            DialtmConferenceOptions options = new DialtmConferenceOptions();
            String url = in.readString();
            try {
                options.serverURL = url == null ? null : new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            options.room = in.readString();
            options.token = in.readString();
            return options;
        }

        @Override
        public DialtmConferenceOptions[] newArray(int size) {
            return new DialtmConferenceOptions[size];
        }
    };
}
