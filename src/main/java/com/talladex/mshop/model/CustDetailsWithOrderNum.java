/*
 * Gson-mapped record of a customer order: the customer's name, phone, mail and address, plus the
 * order number, description, amount, payment status, payment URL and audit fields. @SerializedName
 * binds each field to its snake_case or camelCase JSON key, and a getter and setter expose every
 * field. Because the class is Serializable, an instance can be put into an Intent extra or a
 * Bundle.
 */
package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustDetailsWithOrderNum implements Serializable {

    @SerializedName("orderdesc")
    @Expose
    private String orderdesc;
    @SerializedName("paymentStatus")
    @Expose
    private String paymentStatus;
    /**
     * Audit fields typed Object take whatever JSON value arrives, so Gson yields null, a String, a
     * Double, a List or a map depending on the payload. Readers must check the type before using
     * them.
     */
    @SerializedName("deleted_on")
    @Expose
    private Object deletedOn;
    @SerializedName("cus_name")
    @Expose
    private String cusName;
    @SerializedName("deleted_by")
    @Expose
    private Object deletedBy;
    @SerializedName("cus_address")
    @Expose
    private String cusAddress;
    /**
     * A boxed Integer, so a missing or null id stays null instead of defaulting to 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("cus_phone_number")
    @Expose
    private String cusPhoneNumber;
    /**
     * The amount is kept as the JSON string and is not parsed into a number, so arithmetic needs
     * an explicit parse.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("cus_mail_id")
    @Expose
    private String cusMailId;
    /**
     * A boxed Integer, null when absent; nothing in this class interprets its values.
     */
    @SerializedName("is_deleted")
    @Expose
    private Integer isDeleted;
    @SerializedName("created_by")
    @Expose
    private Object createdBy;
    @SerializedName("updated_by")
    @Expose
    private Object updatedBy;
    @SerializedName("updated_on")
    @Expose
    private Object updatedOn;
    @SerializedName("last_updated_on")
    @Expose
    private Object lastUpdatedOn;
    /**
     * Kept as a String, so leading zeros or letters in the order number survive.
     */
    @SerializedName("ordernumber")
    @Expose
    private String ordernumber;
    /**
     * The payment link exactly as the server sends it; this class neither checks nor builds it.
     */
    @SerializedName("paymentUrl")
    @Expose
    private String paymentUrl;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderdesc() {
        return orderdesc;
    }

    public void setOrderdesc(String orderdesc) {
        this.orderdesc = orderdesc;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getCusPhoneNumber() {
        return cusPhoneNumber;
    }

    public void setCusPhoneNumber(String cusPhoneNumber) {
        this.cusPhoneNumber = cusPhoneNumber;
    }

    public String getCusMailId() {
        return cusMailId;
    }

    public void setCusMailId(String cusMailId) {
        this.cusMailId = cusMailId;
    }

    public String getCusAddress() {
        return cusAddress;
    }

    public void setCusAddress(String cusAddress) {
        this.cusAddress = cusAddress;
    }

    public Integer getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Object getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Object createdBy) {
        this.createdBy = createdBy;
    }

    public Object getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(Object updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Object getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Object updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Object getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(Object deletedBy) {
        this.deletedBy = deletedBy;
    }

    public Object getDeletedOn() {
        return deletedOn;
    }

    public void setDeletedOn(Object deletedOn) {
        this.deletedOn = deletedOn;
    }

    public Object getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Object lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }


    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

}
