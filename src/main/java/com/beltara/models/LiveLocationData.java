/*
 * Holds one location report as a mutable bean: who sent it (user, client, company and attendance
 * ids), where (latitude, longitude and a location text) and when (a dateTime text plus an
 * epochTime count). There is no constructor, so every field starts null, and each setter stores
 * its value with no check, so callers must set whatever they later read. No field is linked to
 * another, so setting one never changes a second.
 */
package com.beltara.models;

public class LiveLocationData {
    private String action;
    private String attendanceId;
    private String backendTopic;
    private String clientId;
    private String companyId;
    private String dateTime;
    /**
     * Boxed Long, so it stays null until set, and unboxing it into a long before then throws
     * NullPointerException. It is kept apart from dateTime, and neither is derived from the other.
     */
    private Long epochTime;
    /**
     * Coordinates are held as text with no parsing or range check, so "abc" is stored as readily
     * as "12.5"; numeric use needs a parse by the caller.
     */
    private String latitude;
    private String location;
    private String longitude;
    private String otherDetails;
    /**
     * topic and backendTopic are separate fields; setting one leaves the other as it was.
     */
    private String topic;
    private String userId;
    private String uuid;

    public String getAction() {
        return this.action;
    }

    public String getAttendanceId() {
        return this.attendanceId;
    }

    public String getBackendTopic() {
        return this.backendTopic;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public Long getEpochTime() {
        return this.epochTime;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLocation() {
        return this.location;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getOtherDetails() {
        return this.otherDetails;
    }

    public String getTopic() {
        return this.topic;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAttendanceId(String attendanceId) {
        this.attendanceId = attendanceId;
    }

    public void setBackendTopic(String backendTopic) {
        this.backendTopic = backendTopic;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOtherDetails(String otherDetails) {
        this.otherDetails = otherDetails;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
