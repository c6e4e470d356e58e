/*
 * Holds the top-level settings of one survey form: owning company id, name, description, layout,
 * status, question count and a geolocation switch. It also holds the list of tabs, each a
 * DynamicFormDataComponents containing its DynamicFormDataFields. Data therefore flows from
 * DynamicFormData through this config to each tab and then to each question. There are no
 * annotations, so any name-based mapping uses the private field names, such as components and
 * allowGeoLocation, not the accessor names.
 */
package com.beltara.surveymodels;

import java.io.Serializable;
import java.util.List;

/**
 * this class represent main layout of form
 */

public class DynamicFormDataConfig implements Serializable {

    private String companyId;
    private String description;
    private String formLayout;
    private String surveyName;
    private String status;
    /**
     * A string, so any arithmetic needs parsing first; Integer.parseInt on a non-numeric value
     * would throw NumberFormatException.
     */
    private String numberOfQuestions;
    /**
     * Read and written through isGeoLocationEnable and setGeoLocationEnable, whose names do not
     * match this field.
     */
    private boolean allowGeoLocation;

    /**
     * Null until set; the accessors expose it as getDynamicFormDataComponents and
     * setDynamicFormDataComponents.
     */
    private List<DynamicFormDataComponents> components;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormLayout() {
        return formLayout;
    }

    public void setFormLayout(String formLayout) {
        this.formLayout = formLayout;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DynamicFormDataComponents> getDynamicFormDataComponents() {
        return components;
    }

    public void setDynamicFormDataComponents(List<DynamicFormDataComponents> dynamicFormDataComponents) {
        this.components = dynamicFormDataComponents;
    }

    public String getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setNumberOfQuestions(String numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public boolean isGeoLocationEnable() {
        return allowGeoLocation;
    }

    public void setGeoLocationEnable(boolean geoLocation) {
        this.allowGeoLocation = geoLocation;
    }
}
