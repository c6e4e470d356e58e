/*
 * Mutable holder for one survey submission: group, session and survey ids, a location string,
 * latitude and longitude as separate strings, and an array of SurveyData entries. Values pass
 * through the getters and setters untouched, and the array setter keeps the caller's array itself
 * rather than a copy, so later changes to that array show up here.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class AllSurveyData {

private String groupId;

private SurveyData[] surveyData;

private String sessionId;

private String locationString;

private String longitude;

private String latitude;

private String surveyId;

    public String getGroupId() {
        return groupId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationString() {
        return locationString;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SurveyData[] getSurveyData() {
        return surveyData;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSurveyData(SurveyData[] surveyData) {
        this.surveyData = surveyData;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    @NotNull
    @Override
    public String toString() {
        // Concatenating the surveyData array prints its type and identity hash code, not its
        // entries, so this text cannot be used to inspect the individual answers.
        return "ClassPojo [groupId = " + groupId + ", surveyData = " + surveyData + ", sessionId = " + sessionId + ", locationString = " + locationString + ", longitude = " + longitude + ", latitude = " + latitude + ", surveyId = " + surveyId + "]";
    }
}
