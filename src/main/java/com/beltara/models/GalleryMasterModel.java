/*
 * Groups FormMediaUploadColumn items under one survey id and name, with a parent selection flag.
 */
package com.beltara.models;

import java.util.List;

public class GalleryMasterModel {
    private List<FormMediaUploadColumn> mediaUploadColumnList;
    private String surveyId;
    private String surveyName;
    /**
     * Stored apart from the items: setParentSelected does not change any item's isChecked or
     * isChildSelected, so the caller keeps parent and children in step.
     */
    private boolean isParentSelected;

    public List<FormMediaUploadColumn> getMediaUploadColumnList() {
        return mediaUploadColumnList;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public boolean isParentSelected() {
        return isParentSelected;
    }

    public void setMediaUploadColumnList(List<FormMediaUploadColumn> mediaUploadColumnList) {
        this.mediaUploadColumnList = mediaUploadColumnList;
    }

    public void setParentSelected(boolean parentSelected) {
        isParentSelected = parentSelected;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }
}
