package com.beltara.surveymodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice of a checkbox, radio, rating or dropdown question.
 */
public class DynamicFormDataOptions {

    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("value")
    @Expose
    public String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
