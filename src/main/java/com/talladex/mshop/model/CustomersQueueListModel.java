package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one entry of a supplier's customer queue. Serializable, since a selected entry
 * is handed on in an Intent.
 */
public class CustomersQueueListModel implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("customer_id")
    @Expose
    private Integer customerId;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    @SerializedName("customer_mail")
    @Expose
    private String customerMail;
    @SerializedName("customer_adress")
    @Expose
    private String customerAdress;
    /**
     * The customer's stored address, which the in-call order form shows and saves.
     */
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * The conference room the supplier joins for this entry.
     */
    @SerializedName("channelid")
    @Expose
    private String channelid;

    public Integer getId() {
        return id;
    }

    public Integer getCustomerId() {
        return customerId;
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

    public String getCustomerAdress() {
        return customerAdress;
    }

    public String getAddress() {
        return address;
    }

    public String getChannelid() {
        return channelid;
    }
}
