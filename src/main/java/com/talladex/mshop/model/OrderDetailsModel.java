/*
 * Holds one order as Gson fills it from its JSON keys. The class has no setters, so its values
 * come only from deserialization and are read through the getters. Being Serializable lets the
 * whole object travel in an Intent extra.
 */
package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one order of the order list. Serializable so it can be put into an Intent.
 */
public class OrderDetailsModel implements Serializable {

    @SerializedName("order_number")
    @Expose
    private String orderNumber;
    @SerializedName("order_description")
    @Expose
    private String orderDescription;
    /**
     * Boxed: null when the key is absent.
     */
    @SerializedName("total_amount")
    @Expose
    private Double totalAmount;
    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("order_date")
    @Expose
    private Long orderDate;
    /**
     * The transaction status is kept as the raw string from the server.
     */
    @SerializedName("tx_status")
    @Expose
    private String txStatus;
    @SerializedName("meetingid")
    @Expose
    private String meetingid;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    @SerializedName("customer_mail")
    @Expose
    private String customerMail;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    /**
     * Callers must check for null before unboxing; otherwise an absent amount throws a
     * NullPointerException.
     */
    public Double getTotalAmount() {
        return totalAmount;
    }

    /**
     * Same as the amount: unboxing a missing date throws, so check for null first.
     */
    public Long getOrderDate() {
        return orderDate;
    }

    public String getTxStatus() {
        return txStatus;
    }

    public String getMeetingid() {
        return meetingid;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerMail() {
        return customerMail;
    }
}
