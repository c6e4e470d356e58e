/*
 * Plain holder for one invited user's record. It keeps creation and modification stamps, a name, a
 * mobile number with its country code as separate Strings, and a deleted flag, each stored and
 * returned as given.
 */
package com.beltara.models;

/**
 * The invited user's record as read back for the approval screens.
 */
public class InviteUserDetails {
    /**
     * The leading underscore is kept in the get_id and set_id accessors; nothing checks or formats
     * the value.
     */
    private String _id;
    private String createdBy;
    private String createdOn;
    /**
     * An int, so it is 0 when never set.
     */
    private int version;
    private String modifiedBy;
    private String modifiedOn;
    private String name;
    private String mobileCountryCode;
    private String mobile;
    /**
     * Read through getDeleted, and false by default.
     */
    private boolean deleted;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
