/*
 * Holds one survey's feedback on a lead: its identifier, name, description, last-modified text and
 * the list of ResponseModel answers, each bound by Gson to the key in its annotation.
 */
package com.beltara.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeadFeedback {

    /**
     * The JSON key is responses while the field and its accessors use responseList. A rename must
     * keep the annotation value unchanged, or decoding will leave the list null.
     */
    @SerializedName("responses")
    @Expose
    private List<ResponseModel> responseList;
    @SerializedName("surveyDescription")
    @Expose
    private String surveyDescription;
    @SerializedName("surveyId")
    @Expose
    private String surveyId;
    @SerializedName("surveyName")
    @Expose
    private String surveyName;
    /**
     * The modification time stays a raw string; no parsing or format check happens here.
     */
    @SerializedName("modifiedOn")
    @Expose
    private String modifiedOn;

    public String getModifiedOn() {
        return modifiedOn;
    }

    public List<ResponseModel> getResponseList() {
        return responseList;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setResponseList(List<ResponseModel> responseList) {
        this.responseList = responseList;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }
}
