package com.beltara.surveymodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One validation rule of a question, e.g. {"validationType":"required","value":"1","errMessage":"..."}.
 * An empty object (question not required) leaves validationType "".
 */
public class DynamicQuestionValidation {

    @SerializedName("validationType")
    @Expose
    public String validationType = "";
    @SerializedName("errMessage")
    @Expose
    public String errMessage;

    public String getValidationType() {
        return validationType;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
