package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one participant of a meeting session, the user the conference token was issued
 * for. Read only by Gson as part of MeetingSession.
 */
public class ParticipantInformaton {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
}
