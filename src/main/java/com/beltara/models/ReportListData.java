package com.beltara.models;

/**
 * A survey of the admin's list, with its association to the current group; ordered by modifiedOn
 * ("yyyy-MM-dd HH:mm:ss", so the text order is the time order).
 */
public class ReportListData implements Comparable<ReportListData> {
    private String surveyId, surveyName, modifiedOn, surveySubmitCount;
    private boolean associatedWithGroup;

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

    public String getSurveySubmitCount() {
        return surveySubmitCount;
    }

    public void setSurveySubmitCount(int surveySubmitCount) {
        this.surveySubmitCount = String.valueOf(surveySubmitCount);
    }

    @Override
    public int compareTo(ReportListData other) {
        return modifiedOn.compareTo(other.modifiedOn);
    }
}
