package com.beltara.models;

/**
 * A survey of the admin's list, with its association to the current group.
 */
public class ReportListData {
    private String surveyId, surveyName, modifiedOn;
    private boolean associatedWithGroup;
    private int surveySubmitCount;

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public boolean isAssociatedWithGroup() {
        return associatedWithGroup;
    }

    public void setAssociatedWithGroup(boolean associatedWithGroup) {
        this.associatedWithGroup = associatedWithGroup;
    }

    public int getSurveySubmitCount() {
        return surveySubmitCount;
    }

    public void setSurveySubmitCount(int surveySubmitCount) {
        this.surveySubmitCount = surveySubmitCount;
    }
}
