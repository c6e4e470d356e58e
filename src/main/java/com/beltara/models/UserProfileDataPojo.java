/*
 * Carries a user's nested profile record as twelve String fields, each with a getter and setter
 * and no logic beyond storage. Field names start with a capital letter, and the setters rely on
 * this: their parameters are lower camel case, so the two names differ only by case and a plain
 * assignment reaches the field. UserProfilePojo holds one instance of this class as its data
 * field.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class UserProfileDataPojo {
    /**
     * Approval status is kept as free text; nothing here restricts its values.
     */
    private String UserApprovedStatus;

    private String BackgroundImage;

    private String CompanyLogo;

    private String CompanyId;

    private String MobileCountryCode;

    private String UserName;

    private String CompanyName;

    private String UserId;

    private String EmailId;

    private String Designation;

    private String RoleId;

    private String MobileNo;

    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public String getCompanyLogo() {
        return CompanyLogo;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getDesignation() {
        return Designation;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getMobileCountryCode() {
        return MobileCountryCode;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getRoleId() {
        return RoleId;
    }

    public String getUserApprovedStatus() {
        return UserApprovedStatus;
    }

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * Assigns without this., which works only because BackgroundImage and backgroundImage are
     * distinct identifiers in Java.
     */
    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public void setCompanyLogo(String companyLogo) {
        CompanyLogo = companyLogo;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        MobileCountryCode = mobileCountryCode;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public void setRoleId(String roleId) {
        RoleId = roleId;
    }

    public void setUserApprovedStatus(String userApprovedStatus) {
        UserApprovedStatus = userApprovedStatus;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    @NotNull
    @Override
    public String toString() {
        return "ClassPojo [UserApprovedStatus = " + UserApprovedStatus + ", BackgroundImage = " + BackgroundImage + ", CompanyLogo = " + CompanyLogo + ", CompanyId = " + CompanyId + ", MobileCountryCode = " + MobileCountryCode + ", UserName = " + UserName + ", CompanyName = " + CompanyName + ", UserId = " + UserId + ", EmailId = " + EmailId + ", Designation = " + Designation + ", RoleId = " + RoleId + ", MobileNo = " + MobileNo + "]";
    }
}
