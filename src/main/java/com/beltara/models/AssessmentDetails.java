package com.beltara.models;

/**
 * Name, id and settings of a saved assessment, filled by Gson from "assessment_details".
 */
public class AssessmentDetails {
    private String testId;
    private String testName;
    private Configuration configuration;

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
