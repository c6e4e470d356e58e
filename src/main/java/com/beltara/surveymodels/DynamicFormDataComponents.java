/*
 * Models one tab of a form: its label, whether that label is shown, an index kept as text, and the
 * list of question definitions placed in it. Gson fills the public fields from the JSON keys named
 * in the annotations, and the same fields are also reachable through the getters and setters.
 */
package com.beltara.surveymodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * this class represent tabbed layout and get group of questions
 */

public class DynamicFormDataComponents {

    /**
     * Starts as null, so a tab whose JSON has no fields key makes getFields return null, not an
     * empty list; check before iterating.
     */
    @SerializedName("fields")
    @Expose
    public List<DynamicFormDataFields> fields = null;
    /**
     * Primitive boolean, so a missing showTabLabel key leaves it false.
     */
    @SerializedName("showTabLabel")
    @Expose
    public boolean showTabLabel;
    @SerializedName("tabIndex")
    @Expose
    public String tabIndex;
    @SerializedName("tabLabel")
    @Expose
    public String tabLabel;

    public List<DynamicFormDataFields> getFields() {
        return fields;
    }

    public boolean getShowTabLabel() {
        return showTabLabel;
    }

    public String getTabIndex() {
        return tabIndex;
    }

    public String getTabLabel() {
        return tabLabel;
    }

    public void setFields(List<DynamicFormDataFields> fields) {
        this.fields = fields;
    }

    public void setShowTabLabel(boolean showTabLabel) {
        this.showTabLabel = showTabLabel;
    }

    public void setTabIndex(String tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setTabLabel(String tabLabel) {
        this.tabLabel = tabLabel;
    }

}
