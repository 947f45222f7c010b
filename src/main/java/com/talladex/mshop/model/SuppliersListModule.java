/*
 * Holds one supplier record as exchanged in JSON. Each field's @SerializedName gives the key Gson
 * reads and writes, so renaming a Java field is harmless but changing an annotation value breaks
 * the mapping. Gson builds instances through the no-args constructor and fills the fields directly
 * by reflection. Callers then read or change them through plain getters and setters that do no
 * validation and supply no defaults. Implementing Serializable also lets a whole record pass
 * through Java serialization.
 */
package com.talladex.mshop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuppliersListModule implements Serializable {

    /**
     * Fixed serialization version, so instances serialized before a compatible field change can
     * still be read; changing this value makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = -3523941216021168051L;
    /**
     * Boxed Integer so a missing or null "id" key stays null instead of becoming 0; callers must
     * check for null before unboxing.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Name fields are copied exactly as sent, and an absent key leaves them null.
     */
    @SerializedName("sup_name")
    @Expose
    private String supName;
    @SerializedName("sup_short_name")
    @Expose
    private String supShortName;

    /**
     * Held as a String. Gson's string adapter also accepts a JSON number, so a year sent as 2015
     * arrives as the text "2015"; no date or number parsing happens here.
     */
    @SerializedName("sup_registration_year")
    @Expose
    private String supRegistrationYear;

    @SerializedName("sup_email_id")
    @Expose
    private String supEmailId;

    /**
     * Phone numbers are strings, so a value such as "0123" keeps its leading zero, which a numeric
     * type would drop.
     */
    @SerializedName("sup_ll_number")
    @Expose
    private String supLlNumber;

    @SerializedName("sup_mobile_number")
    @Expose
    private String supMobileNumber;

    /**
     * Typed Object, so Gson keeps whatever JSON shape arrives: null, a String, a Double for any
     * number (7 becomes 7.0), a List or a map. Readers must check the runtime type before casting.
     */
    @SerializedName("sup_coie_no")
    @Expose
    private Object supCoieNo;

    /**
     * GST and PAN numbers are plain strings with no format check in this class.
     */
    @SerializedName("sup_gst_no")
    @Expose
    private String supGstNo;

    @SerializedName("sup_pan_no")
    @Expose
    private String supPanNo;

    /**
     * Untyped like supCoieNo, so a URL string arrives as a String, but nothing here enforces that.
     */
    @SerializedName("sup_shop_url")
    @Expose
    private Object supShopUrl;

    @SerializedName("sup_custom_url")
    @Expose
    private Object supCustomUrl;

    /**
     * Read from a numeric JSON value; a true/false value makes Gson fail with a
     * JsonSyntaxException. It is null when the key is absent, so unboxing it, as in getIsDeleted()
     * == 1, throws NullPointerException on such records.
     */
    @SerializedName("is_deleted")
    @Expose
    private Integer isDeleted;


    /**
     * Audit fields are all untyped: a timestamp string stays a String, a numeric user id becomes a
     * Double, and none of them is parsed here.
     */
    @SerializedName("created_by")
    @Expose
    private Object createdBy;
    @SerializedName("created_on")
    @Expose
    private Object createdOn;

    @SerializedName("updated_by")
    @Expose
    private Object updatedBy;

    @SerializedName("updated_on")
    @Expose
    private Object updatedOn;

    @SerializedName("deleted_by")
    @Expose
    private Object deletedBy;

    @SerializedName("deleted_on")
    @Expose
    private Object deletedOn;

    @SerializedName("last_updated_on")
    @Expose
    private Object lastUpdatedOn;

    /**
     * No args constructor for use in serialization
     *
     */
    public SuppliersListModule() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSupName() {
        return supName;
    }

    public void setSupName(String supName) {
        this.supName = supName;
    }

    public String getSupShortName() {
        return supShortName;
    }

    public void setSupShortName(String supShortName) {
        this.supShortName = supShortName;
    }

    public Object getSupRegistrationYear() {
        return supRegistrationYear;
    }

    public void setSupRegistrationYear(String supRegistrationYear) {
        this.supRegistrationYear = supRegistrationYear;
    }

    public String getSupEmailId() {
        return supEmailId;
    }

    public void setSupEmailId(String supEmailId) {
        this.supEmailId = supEmailId;
    }

    public String getSupLlNumber() {
        return supLlNumber;
    }

    public void setSupLlNumber(String supLlNumber) {
        this.supLlNumber = supLlNumber;
    }

    public String getSupMobileNumber() {
        return supMobileNumber;
    }

    public void setSupMobileNumber(String supMobileNumber) {
        this.supMobileNumber = supMobileNumber;
    }

    /**
     * Returns the raw Gson value, whose type varies as described at the field.
     */
    public Object getSupCoieNo() {
        return supCoieNo;
    }

    public void setSupCoieNo(Object supCoieNo) {
        this.supCoieNo = supCoieNo;
    }

    public String getSupGstNo() {
        return supGstNo;
    }

    public void setSupGstNo(String supGstNo) {
        this.supGstNo = supGstNo;
    }

    public String getSupPanNo() {
        return supPanNo;
    }

    public void setSupPanNo(String supPanNo) {
        this.supPanNo = supPanNo;
    }

    public Object getSupShopUrl() {
        return supShopUrl;
    }

    public void setSupShopUrl(Object supShopUrl) {
        this.supShopUrl = supShopUrl;
    }

    public Object getSupCustomUrl() {
        return supCustomUrl;
    }

    public void setSupCustomUrl(Object supCustomUrl) {
        this.supCustomUrl = supCustomUrl;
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

    public Object getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Object createdOn) {
        this.createdOn = createdOn;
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

}
