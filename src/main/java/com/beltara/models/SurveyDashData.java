/*
 * Mutable bean for one dashboard survey, filled through setters or Gson and read back through the
 * few getters it offers.
 */
package com.beltara.models;

/**
 * A survey of the dashboard list. jsonData keeps the whole survey object as text.
 */
public class SurveyDashData {
    private String _id, createdBy, modifiedOn, status, jsonData;
    /**
     * An int, so a survey with no count in the JSON reads 0 submissions.
     */
    private int surveySubmitCount;
    private Config config;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public int getSurveySubmitCount() {
        return surveySubmitCount;
    }

    public void setSurveySubmitCount(int surveySubmitCount) {
        this.surveySubmitCount = surveySubmitCount;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
