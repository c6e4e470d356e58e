/*
 * Describes one user listed under another, with name, identifier, picture links, phone,
 * designation and a checked flag, as plain mutable properties with no logic or JSON annotations.
 */
package com.beltara.models;

public class LeadSubOrdinateModel {

    private String userName;
    private String userId;
    private String dpUrl;
    private String dpUrlThumbnail;
    private String mobile;
    private String mobileCountryCode;
    private String designation;
    /**
     * An int that reads 0 until set. A char passed to the setter widens to its numeric code.
     */
    private int firstChar;
    /**
     * The field is named isChecked while its accessors are isChecked and setChecked. Bean tools
     * therefore see a property named checked, while Gson, which works on fields, would use the key
     * isChecked.
     */
    private boolean isChecked;

    public String getDesignation() {
        return designation;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public String getDpUrlThumbnail() {
        return dpUrlThumbnail;
    }

    public int getFirstChar() {
        return firstChar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Only changes the in-memory flag; nothing else in this class reacts to it.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public void setDpUrlThumbnail(String dpUrlThumbnail) {
        this.dpUrlThumbnail = dpUrlThumbnail;
    }

    public void setFirstChar(int firstChar) {
        this.firstChar = firstChar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
