/*
 * Plain holder for one assessment row, filled through setters; nothing is derived or checked.
 */
package com.beltara.models;

/**
 * One row of the assessment list, as read from "assessment_list".
 */
public class AssessmentList {
    private String testName;
    private String testId;
    private String createdBy;
    /**
     * createdOn and formattedCreatedOn are set separately, and neither is computed from the other
     * here, so a caller that changes one must also set the other for the list to stay consistent.
     */
    private String createdOn;
    private String companyId;
    private String formattedCreatedOn;
    /**
     * False until setDeleted runs.
     */
    private boolean deleted;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getFormattedCreatedOn() {
        return formattedCreatedOn;
    }

    public void setFormattedCreatedOn(String formattedCreatedOn) {
        this.formattedCreatedOn = formattedCreatedOn;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
