/*
 * Holds one user's session and profile details as a mutable bean. Every field starts at its Java
 * default (null, 0 or false) and changes only through its setter, with no validation or
 * cross-field checks. Counts are ints and most permission flags are booleans here, while the
 * matching values in UserProfilePojo are Strings, so moving data from that class into this one
 * needs a conversion step. toString yields only the user name.
 */
package com.beltara.models;

public class UserInfo {
    private String userId;
    private String companyLogo;
    private String clientId;
    private String baseImageUrl;
    /**
     * Unlike the other flags, this approval value is a String. Its accessors therefore keep the is
     * prefix, as getIsBaseImageApproved and setIsBaseImageApproved, and callers must compare text
     * rather than test a boolean.
     */
    private String isBaseImageApproved;
    private String companyId;
    private String planName;
    private String mobileCountryCode;
    private String emailId;
    private String designation;
    private String userName;
    private String backgroundImage;
    private String roleId;
    private String mobileNo;
    private String companyName;
    private String lastApprovedBaseImageUrl;
    /**
     * Stored exactly as given; no method here checks, expires or refreshes it.
     */
    private String accessToken;
    /**
     * Boolean fields named isX get accessors isX() and setX(...) without the prefix, e.g.
     * isPlanExpired() and setPlanExpired(true). A new instance reports false for all four flags
     * until they are set.
     */
    private boolean isPlanExpired;
    private String invitedBy;
    /**
     * Both count fields default to 0 and accept any int, including negatives, because their
     * setters do no range checks.
     */
    private int invitedUserCount;
    private int companyCount;
    private boolean isAllowToInviteUsers;
    private boolean isAllowToCreateGroup;
    private boolean isAllowToUploadLead;
    private String userProfileUrl;

    public String getAccessToken() {
        return accessToken;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getBaseImageUrl() {
        return baseImageUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public int getCompanyCount() {
        return companyCount;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public int getInvitedUserCount() {
        return invitedUserCount;
    }

    public String getIsBaseImageApproved() {
        return isBaseImageApproved;
    }

    public String getLastApprovedBaseImageUrl() {
        return lastApprovedBaseImageUrl;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPlanName() {
        return planName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public boolean isAllowToCreateGroup() {
        return isAllowToCreateGroup;
    }

    public boolean isAllowToInviteUsers() {
        return isAllowToInviteUsers;
    }

    public boolean isAllowToUploadLead() {
        return isAllowToUploadLead;
    }

    public boolean isPlanExpired() {
        return isPlanExpired;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this. prefix. Renaming
     * the parameter to isAllowToCreateGroup would make the line assign the parameter to itself and
     * leave the field unchanged.
     */
    public void setAllowToCreateGroup(boolean allowToCreateGroup) {
        isAllowToCreateGroup = allowToCreateGroup;
    }

    public void setAllowToInviteUsers(boolean allowToInviteUsers) {
        isAllowToInviteUsers = allowToInviteUsers;
    }

    public void setAllowToUploadLead(boolean allowToUploadLead) {
        isAllowToUploadLead = allowToUploadLead;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBaseImageUrl(String baseImageUrl) {
        this.baseImageUrl = baseImageUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyCount(int companyCount) {
        this.companyCount = companyCount;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }

    public void setInvitedUserCount(int invitedUserCount) {
        this.invitedUserCount = invitedUserCount;
    }

    public void setIsBaseImageApproved(String isBaseImageApproved) {
        this.isBaseImageApproved = isBaseImageApproved;
    }

    public void setLastApprovedBaseImageUrl(String lastApprovedBaseImageUrl) {
        this.lastApprovedBaseImageUrl = lastApprovedBaseImageUrl;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPlanExpired(boolean planExpired) {
        isPlanExpired = planExpired;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    /**
     * Returns only userName, so any code that renders this object as text shows just the name.
     * When userName was never set, the result is null rather than a string.
     */
    @Override
    public String toString() {
        return  userName;
    }
}
