/*
 * Holds one chat post as a plain bean: getters and setters over its fields, with no logic besides
 * ordering. Primitive fields read as 0 or false when never set, while epochTime, being a boxed
 * Long, stays null until set; compareTo maps that null to 0 so such posts sort ahead of any post
 * with a positive time.
 */
package com.beltara.models;

import com.google.gson.JsonObject;

/**
 * One chat post: a row of post_table and the JSON payload published over MQTT (Gson, field names
 * as they are). position and dateVisibility are set only for the list (PostDataBase.toPostColumns).
 * Posts sort by epochTime, oldest first; a post without one counts as 0.
 */
public class PostDataColumns implements Comparable<PostDataColumns> {
    private int id;
    private String action;
    private String type;
    private String data;
    private String thumbnail;
    private String dateTime;
    /**
     * Kept as an int, so a post that never had it set reads 0.
     */
    private int upload;
    private String groupId;
    private String groupName;
    private String senderUserId;
    private String senderName;
    private String receiverUserId;
    private String uuid;
    private String address;
    private String latLong;
    private String onlineURL;
    private String topic;
    private String createdBy;
    private int version;
    private int download;
    private int noOfPages;
    private int bookmark;
    private String fileId;
    /**
     * Boxed so that an absent time can stay null; any code unboxing getEpochTime must check for
     * null first, as compareTo does.
     */
    private Long epochTime;
    private String companyId;
    private String clientId;
    private String msgenv;
    /**
     * A Gson tree rather than a typed object, so whatever keys it carries are kept as they
     * arrived.
     */
    private JsonObject otherDetails;
    /**
     * Only meaningful after the list sets it; a post built elsewhere reads 0 here, which cannot be
     * told apart from the first row.
     */
    private int position;
    private boolean dateVisibility;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public String getGroupId() {
        return groupId;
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

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public String getOnlineURL() {
        return onlineURL;
    }

    public void setOnlineURL(String onlineURL) {
        this.onlineURL = onlineURL;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getNoOfPages() {
        return noOfPages;
    }

    public void setNoOfPages(int noOfPages) {
        this.noOfPages = noOfPages;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public Long getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMsgenv() {
        return msgenv;
    }

    public void setMsgenv(String msgenv) {
        this.msgenv = msgenv;
    }

    public JsonObject getOtherDetails() {
        return otherDetails;
    }

    public void setOtherDetails(JsonObject otherDetails) {
        this.otherDetails = otherDetails;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDateVisibility() {
        return dateVisibility;
    }

    public void setDateVisibility(boolean dateVisibility) {
        this.dateVisibility = dateVisibility;
    }

    /**
     * Each side's null time becomes 0 before comparing. For example, a post with epochTime 1000
     * against one with null compares 1000 with 0, giving a positive result, so the null post goes
     * first. Without the null checks, unboxing would throw NullPointerException. Long.compare is
     * used instead of subtraction, which could overflow for widely spread long values.
     */
    @Override
    public int compareTo(PostDataColumns other) {
        return Long.compare(epochTime == null ? 0 : epochTime, other.epochTime == null ? 0 : other.epochTime);
    }
}
