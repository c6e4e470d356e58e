package com.beltara.models;

/**
 * The "response" of the profile detail answer (EditUserPojo, read with Gson): the user's record and
 * one details entry per team. version and isDeleted come as text.
 */
public class ResponseEditUserPojo {
    private String _id;
    private String createdBy;
    private String version;
    private String modifiedBy;
    private String modifiedOn;
    private String mobileCountryCode;
    private String mobile;
    private String isDeleted;
    private DetailsEditUserPojo[] details;

    public String get_id() {
        return _id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getVersion() {
        return version;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public DetailsEditUserPojo[] getDetails() {
        return details;
    }
}
