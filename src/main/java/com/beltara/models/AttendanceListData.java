/*
 * Mutable holder for one attendance activity record made of ten string fields, among them action,
 * reason, activityPeriod, endedOn, latLong, location, sessionEndLocation, submittedOn, type and
 * info. Each setter stores its argument as given and each getter returns it, so times such as
 * endedOn and submittedOn and the activityPeriod stay text that must be parsed before any
 * arithmetic, and an unset field reads as null.
 */
package com.beltara.models;

public class AttendanceListData {

    private String action;
    private String reason;
    private String activityPeriod;
    private String endedOn;
    /**
     * latLong keeps both coordinates in one string, separate from the location and
     * sessionEndLocation fields.
     */
    private String latLong;
    private String location;
    private String sessionEndLocation;
    private String submittedOn;
    private String type;
    private String info;


    public String getAction() {
        return action;
    }

    public String getActivityPeriod() {
        return activityPeriod;
    }

    public String getEndedOn() {
        return endedOn;
    }

    public String getInfo() {
        return info;
    }

    public String getLatLong() {
        return latLong;
    }

    public String getLocation() {
        return location;
    }

    public String getReason() {
        return reason;
    }

    public String getSessionEndLocation() {
        return sessionEndLocation;
    }

    public String getSubmittedOn() {
        return submittedOn;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivityPeriod(String activityPeriod) {
        this.activityPeriod = activityPeriod;
    }

    public void setEndedOn(String endedOn) {
        this.endedOn = endedOn;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSessionEndLocation(String sessionEndLocation) {
        this.sessionEndLocation = sessionEndLocation;
    }

    public void setSubmittedOn(String submittedOn) {
        this.submittedOn = submittedOn;
    }

    public void setType(String type) {
        this.type = type;
    }
}
