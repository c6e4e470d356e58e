/*
 * Carries one call's data as a flat mutable bean: group, room and company identifiers, caller and
 * callee details, a participant list, status text and four long values. Flags such as isIncoming
 * and isAdmin are held as strings, so callers compare text rather than booleans. Fields are
 * declared between the accessors, and Java binds them wherever they are placed, so their order has
 * no effect.
 */
package com.beltara.models;

public class CallLogModel {


    /**
     * id, groupId and roomId are separate string identifiers, and none is derived from another.
     */
    private String groupId,groupName,accessToken,id;

    /**
     * These flag-like fields are Strings, not booleans, and start as null, so any code testing
     * them must handle null as well as whatever text values it expects.
     */
    private String isIncoming,isReceivedByMQTT,userListWithoutOthers,isAdmin;

    private String companyId,callType;

    private String actions,callerName;

    /**
     * Unlike the string fields, the long fields start at 0 rather than null, so an unset duration
     * or time looks the same as a real zero.
     */
    private long callDuration;

    public long getCallReceivedEpoch() {
        return callReceivedEpoch;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }


    public void setCallReceivedEpoch(long callReceivedEpoch) {
        this.callReceivedEpoch = callReceivedEpoch;
    }

    /**
     * Three long values declared in one statement after their accessors, each 0 until its setter
     * runs. Nothing here ties callDuration to callEndTime minus callStartTime, so the caller must
     * keep them consistent.
     */
    private long callReceivedEpoch,callEndTime,callStartTime;

    public String getUserListWithoutOthers() {
        return userListWithoutOthers;
    }

    public void setUserListWithoutOthers(String userListWithoutOthers) {
        this.userListWithoutOthers = userListWithoutOthers;
    }

    /**
     * callStatus, callUUID and otherDetail are free text, and nothing here constrains their
     * content.
     */
    private String callStatus,callUUID,otherDetail;

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setIsReceivedByMQTT(String isReceivedByMQTT) {
        this.isReceivedByMQTT = isReceivedByMQTT;
    }

    /**
     * userList and userListWithoutOthers are separate strings with no link kept between them, so
     * setting one leaves the other unchanged.
     */
    private String userList,calledTo;

    public String getIsReceivedByMQTT() {
        return isReceivedByMQTT;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    private String loggedInUserId,roomName,roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    /**
     * userCount is a String, not an int, so whoever reads it must parse it before using it as a
     * number.
     */
    private String userCount,callerUserId;

    public String getGroupId() {
        return groupId;
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsIncoming() {
        return isIncoming;
    }

    public void setIsIncoming(String isIncoming) {
        this.isIncoming = isIncoming;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public long getCallEndTime() {
        return callEndTime;
    }

    public void setCallEndTime(long callEndTime) {
        this.callEndTime = callEndTime;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getCallUUID() {
        return callUUID;
    }

    public void setCallUUID(String callUUID) {
        this.callUUID = callUUID;
    }

    public String getOtherDetail() {
        return otherDetail;
    }

    public void setOtherDetail(String otherDetail) {
        this.otherDetail = otherDetail;
    }

    public String getUserList() {
        return userList;
    }

    public void setUserList(String userList) {
        this.userList = userList;
    }

    public String getCalledTo() {
        return calledTo;
    }

    public void setCalledTo(String calledTo) {
        this.calledTo = calledTo;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public void setCallerUserId(String callerUserId) {
        this.callerUserId = callerUserId;
    }
}
