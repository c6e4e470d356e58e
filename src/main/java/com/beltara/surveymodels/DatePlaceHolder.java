/*
 * Holds the pair of strings that JSON supplies under the keys endDateField and startDateField,
 * with getters and setters over the same public fields. DynamicFormDataFields carries one of these
 * under its dateRangePlaceHolders key.
 */
package com.beltara.surveymodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DatePlaceHolder {

    @SerializedName("endDateField")
    @Expose
    public String endDateField;
    @SerializedName("startDateField")
    @Expose
    public String startDateField;

    public String getEndDateField() {
        return endDateField;
    }

    public String getStartDateField() {
        return startDateField;
    }

    public void setEndDateField(String endDateField) {
        this.endDateField = endDateField;
    }

    public void setStartDateField(String startDateField) {
        this.startDateField = startDateField;
    }
}
