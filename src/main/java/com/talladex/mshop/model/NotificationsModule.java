package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one notification of the signed-in supplier or customer.
 */
public class NotificationsModule {

    @SerializedName("notification")
    @Expose
    private String notification;
    /**
     * Kept as the raw date string the server sends.
     */
    @SerializedName("created_on")
    @Expose
    private String createdOn;

    public String getNotification() {
        return notification;
    }

    public String getCreatedOn() {
        return createdOn;
    }
}
