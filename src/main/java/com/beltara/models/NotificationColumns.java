/*
 * Holds one notification record as flat columns: action and status text, group and owner details,
 * approver details, company and user ids, read and delivery counters with their times, and a task
 * flag. Fields start at null, 0 or false, and every setter stores its value unchecked. Three
 * fields each have two accessor spellings, ID and Id, and both spellings read and write the same
 * field, so callers using either stay in step. toString builds a short label from only the action
 * and the group name.
 */
package com.beltara.models;

public class NotificationColumns {
    private String action;
    private String approvedUserDesignation;
    private String approvedUserID;
    private String approvedUserName;
    private String companyID;
    /**
     * groupID backs both getGroupID/setGroupID and getGroupId/setGroupId. Because both setters
     * write this one field, the later call wins: setGroupID("a") followed by setGroupId("b")
     * leaves "b" for both getters.
     */
    private String groupID;
    private String groupName;
    private String groupOwnerDesignation;
    /**
     * groupOwnerID likewise backs both the ID and the Id accessor pairs.
     */
    private String groupOwnerID;
    private String groupOwnerName;
    /**
     * This is a primitive int, so an unset id reads 0 rather than null, and callers cannot tell an
     * unset id from an id of 0.
     */
    private int id;
    /**
     * This primitive flag is read through isTask() and written through setTask(), and it is false
     * until set.
     */
    private boolean isTask;
    /**
     * msgStatusDelivered, msgStatusRead and read are ints that default to 0 and are stored as
     * given with no range check. Their time texts, msgStatusTimeDelivered and msgStatusTimeRead,
     * are set separately and are not updated when a counter changes.
     */
    private int msgStatusDelivered;
    private int msgStatusRead;
    private String msgStatusTimeDelivered;
    private String msgStatusTimeRead;
    private String otherDetails;
    private int read;
    private String timeStamp;
    /**
     * userID is shared by getUserID/getUserId and setUserID/setUserId in the same way as groupID.
     */
    private String userID;
    private String userStatus;
    private String uuid;

    public String getAction() {
        return this.action;
    }

    public String getApprovedUserDesignation() {
        return this.approvedUserDesignation;
    }

    public String getApprovedUserID() {
        return this.approvedUserID;
    }

    public String getApprovedUserName() {
        return this.approvedUserName;
    }

    public String getCompanyID() {
        return this.companyID;
    }

    public String getGroupID() {
        return this.groupID;
    }

    public String getGroupId() {
        return this.groupID;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getGroupOwnerDesignation() {
        return this.groupOwnerDesignation;
    }

    public String getGroupOwnerID() {
        return this.groupOwnerID;
    }

    public String getGroupOwnerId() {
        return this.groupOwnerID;
    }

    public String getGroupOwnerName() {
        return this.groupOwnerName;
    }

    public int getId() {
        return this.id;
    }

    public int getMsgStatusDelivered() {
        return this.msgStatusDelivered;
    }

    public int getMsgStatusRead() {
        return this.msgStatusRead;
    }

    public String getMsgStatusTimeDelivered() {
        return this.msgStatusTimeDelivered;
    }

    public String getMsgStatusTimeRead() {
        return this.msgStatusTimeRead;
    }

    public String getOtherDetails() {
        return this.otherDetails;
    }

    public int getRead() {
        return this.read;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getUserId() {
        return this.userID;
    }

    public String getUserStatus() {
        return this.userStatus;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isTask() {
        return this.isTask;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setApprovedUserDesignation(String approvedUserDesignation) {
        this.approvedUserDesignation = approvedUserDesignation;
    }

    public void setApprovedUserID(String approvedUserID) {
        this.approvedUserID = approvedUserID;
    }

    public void setApprovedUserName(String approvedUserName) {
        this.approvedUserName = approvedUserName;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupId(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupOwnerDesignation(String groupOwnerDesignation) {
        this.groupOwnerDesignation = groupOwnerDesignation;
    }

    public void setGroupOwnerID(String groupOwnerID) {
        this.groupOwnerID = groupOwnerID;
    }

    public void setGroupOwnerId(String groupOwnerID) {
        this.groupOwnerID = groupOwnerID;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgStatusDelivered(int msgStatusDelivered) {
        this.msgStatusDelivered = msgStatusDelivered;
    }

    public void setMsgStatusRead(int msgStatusRead) {
        this.msgStatusRead = msgStatusRead;
    }

    public void setMsgStatusTimeDelivered(String msgStatusTimeDelivered) {
        this.msgStatusTimeDelivered = msgStatusTimeDelivered;
    }

    public void setMsgStatusTimeRead(String msgStatusTimeRead) {
        this.msgStatusTimeRead = msgStatusTimeRead;
    }

    public void setOtherDetails(String otherDetails) {
        this.otherDetails = otherDetails;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setTask(boolean isTask) {
        this.isTask = isTask;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserId(String userID) {
        this.userID = userID;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Joins action and groupName with one space, so "joined" and "Sales" give "joined Sales".
        // An unset field prints as "null", so a fresh instance gives "null null".
        return this.action + " " + this.groupName;
    }
}
