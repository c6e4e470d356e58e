/*
 * Describes one user entry, including customer name, sign-image URL and task status, as eleven
 * String fields, each with a plain getter and setter. Flags such as isSecondaryAdmin and
 * isCustomerSigned are text, so their accessors are getIs... and setIs... and callers compare
 * strings rather than test booleans. No field is checked, and each stays null until set.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class Users {
    private String customerName;

    private String userTaskStatus;

    private String mobileCountryCode;

    /**
     * Stored as text, and null when never set. Writing a comparison as a literal's
     * equals(getIsSecondaryAdmin()) avoids a NullPointerException in that case.
     */
    private String isSecondaryAdmin;

    private String status;

    private String userId;

    /**
     * Kept separate from customerSignImageUrl. No code here keeps the two consistent, so a signed
     * flag can coexist with a null URL.
     */
    private String isCustomerSigned;

    private String designation;

    private String userName;

    private String mobile;

    private String customerSignImageUrl;

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerSignImageUrl() {
        return customerSignImageUrl;
    }

    public String getDesignation() {
        return designation;
    }

    public String getIsCustomerSigned() {
        return isCustomerSigned;
    }

    public String getIsSecondaryAdmin() {
        return isSecondaryAdmin;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserTaskStatus() {
        return userTaskStatus;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerSignImageUrl(String customerSignImageUrl) {
        this.customerSignImageUrl = customerSignImageUrl;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setIsCustomerSigned(String isCustomerSigned) {
        this.isCustomerSigned = isCustomerSigned;
    }

    public void setIsSecondaryAdmin(String isSecondaryAdmin) {
        this.isSecondaryAdmin = isSecondaryAdmin;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserTaskStatus(String userTaskStatus) {
        this.userTaskStatus = userTaskStatus;
    }

    /**
     * Prints all eleven fields under the label ClassPojo. Null fields become the text null, so the
     * result itself is never null.
     */
    @NotNull
    @Override
    public String toString() {
        return "ClassPojo [customerName = " + customerName + ", userTaskStatus = " + userTaskStatus + ", mobileCountryCode = " + mobileCountryCode + ", isSecondaryAdmin = " + isSecondaryAdmin + ", status = " + status + ", userId = " + userId + ", isCustomerSigned = " + isCustomerSigned + ", designation = " + designation + ", userName = " + userName + ", mobile = " + mobile + ", customerSignImageUrl = " + customerSignImageUrl + "]";
    }
}
