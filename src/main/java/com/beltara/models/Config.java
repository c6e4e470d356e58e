/*
 * Holds a surveyName string and a Components object as plain mutable fields, both null until set,
 * with no validation.
 */
package com.beltara.models;

public class Config {
    private String surveyName;

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    private Components components;

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }
}
