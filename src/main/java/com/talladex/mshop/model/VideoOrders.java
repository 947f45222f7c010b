package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one recorded shopping video of a supplier. Serializable so it can be put into an
 * Intent.
 */
public class VideoOrders implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Name of the uploaded video file on the server.
     */
    @SerializedName("file_name")
    @Expose
    private String fileName;
    /**
     * 1 once the video order is processed, else 0. Boxed, so null when the key is absent.
     */
    @SerializedName("isordercreated")
    @Expose
    private Integer isordercreated;
    @SerializedName("customer_id")
    @Expose
    private Integer customerId;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    @SerializedName("customer_email")
    @Expose
    private String customerEmail;
    @SerializedName("customer_address")
    @Expose
    private String customerAddress;
    @SerializedName("order_number")
    @Expose
    private String orderNumber;
    /**
     * The amount is kept as a string, as the server sends it.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("description")
    @Expose
    private String description;

    public Integer getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getIsordercreated() {
        return isordercreated;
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

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }
}
