/*
 * Carries one notification entry: an action and type, group and owner details, sender, user, admin
 * and invite names and ids, leave dates and reason, status and version text, plus two epoch values
 * and a flag. Entries can be sorted by their natural order, which compareTo takes from
 * timeStampEpoch alone. It converts each value through DateUtil.convertEpochTimeToDate and
 * compares the results. All fields start null and each setter stores its value unchecked, so any
 * getter may return null.
 */
package com.beltara.models;

import androidx.annotation.NonNull;

import com.beltara.utils.DateUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Implementing Comparable lets Collections.sort and sorted collections order Payloads without a
 * separate Comparator. In a TreeSet, two entries that both lack timeStampEpoch compare as 0, so
 * only one of them is kept.
 */
public class Payload implements Comparable<Payload> {
    private String action;
    private String adminName;
    private String adminResponse;
    private String approvedUserName;
    private String companyId;
    private String companyName;
    private String declinedByUserName;
    /**
     * epochTime is independent of timeStampEpoch, and compareTo never reads it, so an entry with
     * only epochTime set sorts as if it had no time.
     */
    private Long epochTime;
    /**
     * fromDate, toDate and leaveReason are plain text, with no date parsing and no check on the
     * order of the two dates.
     */
    private String fromDate;
    private String groupId;
    private String groupName;
    private String groupOwnerDesignation;
    private String groupOwnerId;
    private String groupOwnerName;
    private String initiatedByName;
    private String initiatedToName;
    private String invitedByUserName;
    private String invitedForCompanyId;
    private String invitedForCompanyName;
    /**
     * Boxed Boolean with three states (null, true and false), read through getFlagged(). Unboxing
     * an unset value into a boolean throws NullPointerException.
     */
    private Boolean isFlagged;
    private String leaveReason;
    private String msgenv;
    private String senderName;
    private String senderUserId;
    private String senderUserName;
    private String status;
    /**
     * timeStamp is text kept apart from timeStampEpoch, and changing it has no effect on sort
     * order.
     */
    private String timeStamp;
    /**
     * The value compareTo orders by. A payload with a null here sorts before any payload that has
     * a value.
     */
    private Long timeStampEpoch;
    private String toDate;
    private String type;
    /**
     * The unseen count is stored as text, so arithmetic on it needs a parse by the caller, and
     * non-numeric text is accepted.
     */
    private String unseenNotificationCount;
    private String userId;
    private String userName;
    private String userStatus;
    private String uuid;
    private String version;


    public String getAction() {
        return this.action;
    }

    public String getAdminName() {
        return this.adminName;
    }

    public String getAdminResponse() {
        return this.adminResponse;
    }

    public String getApprovedUserName() {
        return this.approvedUserName;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getDeclinedByUserName() {
        return this.declinedByUserName;
    }

    public Long getEpochTime() {
        return this.epochTime;
    }

    public Boolean getFlagged() {
        return this.isFlagged;
    }

    public String getFromDate() {
        return this.fromDate;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getGroupOwnerDesignation() {
        return this.groupOwnerDesignation;
    }

    public String getGroupOwnerId() {
        return this.groupOwnerId;
    }

    public String getGroupOwnerName() {
        return this.groupOwnerName;
    }

    public String getInitiatedByName() {
        return this.initiatedByName;
    }

    public String getInitiatedToName() {
        return this.initiatedToName;
    }

    public String getInvitedByUserName() {
        return this.invitedByUserName;
    }

    public String getInvitedForCompanyId() {
        return this.invitedForCompanyId;
    }

    public String getInvitedForCompanyName() {
        return this.invitedForCompanyName;
    }

    public String getLeaveReason() {
        return this.leaveReason;
    }

    public String getMsgenv() {
        return this.msgenv;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public String getSenderUserId() {
        return this.senderUserId;
    }

    public String getSenderUserName() {
        return this.senderUserName;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public Long getTimeStampEpoch() {
        return this.timeStampEpoch;
    }

    public String getToDate() {
        return this.toDate;
    }

    public String getType() {
        return this.type;
    }

    public String getUnseenNotificationCount() {
        return this.unseenNotificationCount;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserStatus() {
        return this.userStatus;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setAdminResponse(String adminResponse) {
        this.adminResponse = adminResponse;
    }

    public void setApprovedUserName(String approvedUserName) {
        this.approvedUserName = approvedUserName;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDeclinedByUserName(String declinedByUserName) {
        this.declinedByUserName = declinedByUserName;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public void setFlagged(Boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupOwnerDesignation(String groupOwnerDesignation) {
        this.groupOwnerDesignation = groupOwnerDesignation;
    }

    public void setGroupOwnerId(String groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }

    public void setInitiatedByName(String initiatedByName) {
        this.initiatedByName = initiatedByName;
    }

    public void setInitiatedToName(String initiatedToName) {
        this.initiatedToName = initiatedToName;
    }

    public void setInvitedByUserName(String invitedByUserName) {
        this.invitedByUserName = invitedByUserName;
    }

    public void setInvitedForCompanyId(String invitedForCompanyId) {
        this.invitedForCompanyId = invitedForCompanyId;
    }

    public void setInvitedForCompanyName(String invitedForCompanyName) {
        this.invitedForCompanyName = invitedForCompanyName;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public void setMsgenv(String msgenv) {
        this.msgenv = msgenv;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * This is the only setter that changes sort order. Altering it on an entry already held in a
     * sorted collection leaves that collection out of order until it is re-sorted.
     */
    public void setTimeStampEpoch(Long timeStampEpoch) {
        this.timeStampEpoch = timeStampEpoch;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnseenNotificationCount(String unseenNotificationCount) {
        this.unseenNotificationCount = unseenNotificationCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints seventeen fields by name. epochTime, timeStampEpoch, isFlagged, the invite
        // fields, senderName and the leave fields are among those left out, so two entries that
        // differ only there print alike.
        return "ClassPojo [groupName = " + this.groupName + ", groupOwnerDesignation = " + this.groupOwnerDesignation + ", groupOwnerName = " + this.groupOwnerName + ", timeStamp = " + this.timeStamp + ", msgenv = " + this.msgenv + ", type = " + this.type + ", version = " + this.version + ", groupId = " + this.groupId + ", groupOwnerId = " + this.groupOwnerId + ", senderUserId = " + this.senderUserId + ", userId = " + this.userId + ", userStatus = " + this.userStatus + ", action = " + this.action + ", uuid = " + this.uuid + ", companyId = " + this.companyId + ", companyName = " + this.companyName + ",  adminName = " + this.adminName + "]";
    }

    @Override
    public int compareTo(@NonNull Payload payload) {
        // Any null takes this branch. Both null gives 0, this null with the other at 1000 gives
        // -1, and this at 1000 with the other null gives 1, so untimed entries group together.
        if (this.timeStampEpoch == null || payload.timeStampEpoch == null) {
            return this.timeStampEpoch == null ? (payload.timeStampEpoch == null ? 0 : -1) : 1;
        }
        // When both epochs are set, each is converted by DateUtil.convertEpochTimeToDate, and the
        // converted values' own compareTo gives the sign. An ascending sort therefore follows that
        // type's natural order, not a subtraction of the raw numbers.
        return DateUtil.convertEpochTimeToDate(this.timeStampEpoch).compareTo(DateUtil.convertEpochTimeToDate(payload.timeStampEpoch.longValue()));
    }
}
