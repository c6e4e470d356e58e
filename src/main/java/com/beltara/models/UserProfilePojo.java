/*
 * Holds a user profile as Strings, including values that read as counts and flags, plus a nested
 * UserProfileDataPojo under data. Each of its eleven fields has a plain getter and setter with no
 * parsing or checks, so the caller must turn companyCount or isAllowToCreateGroup into the ints
 * and booleans that UserInfo stores. toString lists every field and embeds the nested object's own
 * toString.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class UserProfilePojo {
    private String invitedBy;

    private String iotAccessKey;

    /**
     * Count kept as text, e.g. "3". Filling UserInfo's int invitedUserCount needs a parse, and
     * Integer.parseInt throws NumberFormatException on null or non-numeric text.
     */
    private String invitedUserCount;

    private String iotEndpoint;

    private String cognitoIdentityPoolId;

    /**
     * Permission flag kept as a String, so a check needs a text comparison rather than a boolean
     * test. This class has no upload-lead flag, unlike UserInfo.
     */
    private String isAllowToInviteUsers;

    /**
     * Null until setData is called, so callers of getData() must check it before reading nested
     * fields.
     */
    private UserProfileDataPojo data;

    private String isAllowToCreateGroup;

    private String iotSecretKey;

    private String companyCount;

    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public String getCognitoIdentityPoolId() {
        return cognitoIdentityPoolId;
    }

    public String getCompanyCount() {
        return companyCount;
    }

    public UserProfileDataPojo getData() {
        return data;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public String getInvitedUserCount() {
        return invitedUserCount;
    }

    public String getIotAccessKey() {
        return iotAccessKey;
    }

    public String getIotEndpoint() {
        return iotEndpoint;
    }

    public String getIotSecretKey() {
        return iotSecretKey;
    }

    public String getIsAllowToCreateGroup() {
        return isAllowToCreateGroup;
    }

    public String getIsAllowToInviteUsers() {
        return isAllowToInviteUsers;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCognitoIdentityPoolId(String cognitoIdentityPoolId) {
        this.cognitoIdentityPoolId = cognitoIdentityPoolId;
    }

    public void setCompanyCount(String companyCount) {
        this.companyCount = companyCount;
    }

    public void setData(UserProfileDataPojo data) {
        this.data = data;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }

    public void setInvitedUserCount(String invitedUserCount) {
        this.invitedUserCount = invitedUserCount;
    }

    public void setIotAccessKey(String iotAccessKey) {
        this.iotAccessKey = iotAccessKey;
    }

    public void setIotEndpoint(String iotEndpoint) {
        this.iotEndpoint = iotEndpoint;
    }

    public void setIotSecretKey(String iotSecretKey) {
        this.iotSecretKey = iotSecretKey;
    }

    public void setIsAllowToCreateGroup(String isAllowToCreateGroup) {
        this.isAllowToCreateGroup = isAllowToCreateGroup;
    }

    public void setIsAllowToInviteUsers(String isAllowToInviteUsers) {
        this.isAllowToInviteUsers = isAllowToInviteUsers;
    }

    /**
     * The nested object prints through UserProfileDataPojo.toString, giving output like ClassPojo
     * [... data = ClassPojo [UserApprovedStatus = ...] ...]. A null data prints as data = null, so
     * the result itself is never null.
     */
    @NotNull
    @Override
    public String toString() {
        return "ClassPojo [invitedBy = " + invitedBy + ", iotAccessKey = " + iotAccessKey + ", invitedUserCount = " + invitedUserCount + ", iotEndpoint = " + iotEndpoint + ", cognitoIdentityPoolId = " + cognitoIdentityPoolId + ", isAllowToInviteUsers = " + isAllowToInviteUsers + ", data = " + data + ", isAllowToCreateGroup = " + isAllowToCreateGroup + ", iotSecretKey = " + iotSecretKey + ", companyCount = " + companyCount + ", clientId = " + clientId + "]";
    }
}
