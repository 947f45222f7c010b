package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one chat message of a meeting session. The date stays a raw string.
 */
public class Chat {

    @SerializedName("sender_name")
    @Expose
    private String senderName;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("sent_date")
    @Expose
    private String sentDate;

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getSentDate() {
        return sentDate;
    }
}
