/*
 * Write-only bean for a survey row: its two fields are set through setters only.
 */
package com.beltara.models;

/**
 * A row of survey_table.
 */
public class SurveyModel {
    private String surveyId, surveyName;

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }
}
