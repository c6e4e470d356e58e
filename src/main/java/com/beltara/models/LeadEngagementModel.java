/*
 * Carries the data of one engagement on a lead, such as call timing, purpose, result, recordings
 * and status, as plain bean properties with no logic. LeadResponse holds a list of these under its
 * customerCallStatus key, so Gson fills them by matching JSON keys to these field names exactly.
 * The fields carry no Expose annotation, so a Gson instance built to honour only exposed fields
 * would leave every one of them at its default.
 */
package com.beltara.models;

public class LeadEngagementModel {

    /**
     * The duration is kept as text and is not derived from the start and end times, so the three
     * values are stored independently and can disagree if they are set that way.
     */
    private String callDuration;
    /**
     * Both call times are longs, so a missing key leaves 0 rather than null, and callers cannot
     * tell an absent time from a real zero.
     */
    private long callEndTime;
    private String callPurpose;
    private String callResult;
    private long callStartTime;
    private String callType;
    private String createdOn;
    private String description;
    private String finalOutcome;
    private String id;
    /**
     * Stored as a string rather than a boolean, so any test on it has to compare its text.
     */
    private String isCallFromAgent;
    private String modeType;
    /**
     * The audio and video recording links are separate strings, and either one stays null when its
     * key is absent.
     */
    private String recordingUrl;
    private String status;
    private String userId;
    private String videoRecordingUrl;



    public String getCallDuration() {
        return callDuration;
    }

    public long getCallEndTime() {
        return callEndTime;
    }

    public String getCallPurpose() {
        return callPurpose;
    }

    public String getCallResult() {
        return callResult;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public String getCallType() {
        return callType;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDescription() {
        return description;
    }

    public String getFinalOutcome() {
        return finalOutcome;
    }

    public String getId() {
        return id;
    }

    public String getIsCallFromAgent() {
        return isCallFromAgent;
    }

    public String getModeType() {
        return modeType;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoRecordingUrl() {
        return videoRecordingUrl;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallEndTime(long callEndTime) {
        this.callEndTime = callEndTime;
    }

    public void setCallPurpose(String callPurpose) {
        this.callPurpose = callPurpose;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinalOutcome(String finalOutcome) {
        this.finalOutcome = finalOutcome;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCallFromAgent(String isCallFromAgent) {
        this.isCallFromAgent = isCallFromAgent;
    }

    public void setModeType(String modeType) {
        this.modeType = modeType;
    }

    public void setRecordingUrl(String recordingUrl) {
        this.recordingUrl = recordingUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoRecordingUrl(String videoRecordingUrl) {
        this.videoRecordingUrl = videoRecordingUrl;
    }
}
