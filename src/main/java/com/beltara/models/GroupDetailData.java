/*
 * Holds one group member's details together with the group the member belongs to, as plain mutable
 * fields read and written through getters and setters. No method here computes or checks anything.
 * The class is not Parcelable, so instances can't be put in a Parcel the way GroupData is.
 */
package com.beltara.models;

public class GroupDetailData {

    private String groupId;
    private String designation;
    private String groupName;
    private String status;
    private String type;
    private String userId;
    private String userName;
    /**
     * The number and the country code are stored as two Strings and never combined here, so a
     * caller building a full number must join them.
     */
    private String mobile;
    private String mobileCountryCode;
    /**
     * The full and thumbnail URLs are independent fields; this class does not choose between them
     * or fall back from one to the other.
     */
    private String userProfileUrl;
    private String userProfileUrlThumbnail;
    private boolean isSecondaryAdmin;
    /**
     * Kept separately from groupId; nothing in this class derives one id from the other.
     */
    private String individualChatId;
    /**
     * isChecked and isCheckedIn are separate flags with no rule linking them. setChecked writes
     * isChecked and setCheckedIn writes isCheckedIn, so the setters drop the "is" prefix.
     */
    private boolean isChecked;
    private boolean isCheckedIn;
    private int groupMemberCount;
    /**
     * Only an int form of task status exists here, with no String alongside it as GroupData has.
     */
    private int userIntTaskStatus;

    /**
     * Fields start as null, false or 0 until setters run.
     */
    public GroupDetailData() {

    }

    public String getDesignation() {
        return designation;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIndividualChatId() {
        return individualChatId;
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

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserIntTaskStatus() {
        return userIntTaskStatus;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public String getUserProfileUrlThumbnail() {
        return userProfileUrlThumbnail;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    public boolean isSecondaryAdmin() {
        return isSecondaryAdmin;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCheckedIn(boolean checkedIn) {
        isCheckedIn = checkedIn;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIndividualChatId(String individualChatId) {
        this.individualChatId = individualChatId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setSecondaryAdmin(boolean secondaryAdmin) {
        isSecondaryAdmin = secondaryAdmin;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIntTaskStatus(int userIntTaskStatus) {
        this.userIntTaskStatus = userIntTaskStatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public void setUserProfileUrlThumbnail(String userProfileUrlThumbnail) {
        this.userProfileUrlThumbnail = userProfileUrlThumbnail;
    }
}
