/*
 * Holds one stored survey record: ids, name, creator, timestamps, an offline-access value and the
 * survey definition as a JSON string. This class never parses that JSON or checks any field. Each
 * getter returns what the matching setter stored.
 */
package com.beltara.models;

public class SurveyUserData {

    /**
     * The timestamps and the offline-access value are all plain strings, so this class imposes no
     * format; callers must parse or compare them themselves. Every one reads null until set.
     */
    private String offlineAccess,surveyJson,createdOn,modifiedOn,createdId,surveyId,surveyName,createdBy;
    /**
     * As a primitive this reads false when never set, unlike the string fields, which read null.
     */
    private boolean associatedWithGroup;

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedId() {
        return createdId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getOfflineAccess() {
        return offlineAccess;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyJson() {
        return surveyJson;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public boolean isAssociatedWithGroup() {
        return associatedWithGroup;
    }

    public void setAssociatedWithGroup(boolean associatedWithGroup) {
        this.associatedWithGroup = associatedWithGroup;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedId(String createdId) {
        this.createdId = createdId;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setOfflineAccess(String offlineAccess) {
        this.offlineAccess = offlineAccess;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setSurveyJson(String surveyJson) {
        this.surveyJson = surveyJson;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }
}
