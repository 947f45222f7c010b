/*
 * Gson-mapped session record that groups one MeetingDetails with a list of participant entries and
 * a list of chats.
 */
package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MeetingSession {

    @SerializedName("meetingDetails")
    @Expose
    private MeetingDetails meetingDetails;
    /**
     * The JSON key is spelled "participantInformaton" and must match the payload exactly. Both
     * lists start empty, so when Gson builds the object through the implicit constructor and a key
     * is absent, callers get an empty list rather than null; the setters can still store null.
     */
    @SerializedName("participantInformaton")
    @Expose
    private List<ParticipantInformaton> participantInformaton = new ArrayList<>();
    @SerializedName("chats")
    @Expose
    private List<Chat> chats = new ArrayList<>();

    public MeetingDetails getMeetingDetails() {
        return meetingDetails;
    }

    public void setMeetingDetails(MeetingDetails meetingDetails) {
        this.meetingDetails = meetingDetails;
    }

    public List<ParticipantInformaton> getParticipantInformaton() {
        return participantInformaton;
    }

    public void setParticipantInformaton(List<ParticipantInformaton> participantInformaton) {
        this.participantInformaton = participantInformaton;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

}
