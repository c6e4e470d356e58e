/*
 * Describes one entry of the dependentFields list in DynamicFormDataFields: five strings and one
 * flag, each behind a getter and setter. The class has no SerializedName annotations, so when Gson
 * reads it as part of that list, each JSON key must match the Java field name exactly, such as
 * masterData or questionId.
 */
package com.beltara.surveymodels;

public class DependencyDropDownModel {

    private String type;
    private String masterData;
    private String question;
    private String questionId;
    /**
     * Primitive flag, so it reads false when the JSON has no dependencyDropdown key or the object
     * is built by hand.
     */
    private boolean dependencyDropdown;

    /**
     * Separate from type above; both are plain strings with no check that they agree.
     */
    private String dependencyType;

    public String getDependencyType() {
        return dependencyType;
    }

    public void setDependencyType(String dependencyType) {
        this.dependencyType = dependencyType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMasterData() {
        return masterData;
    }

    public void setMasterData(String masterData) {
        this.masterData = masterData;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public boolean isDependencyDropdown() {
        return dependencyDropdown;
    }

    public void setDependencyDropdown(boolean dependencyDropdown) {
        this.dependencyDropdown = dependencyDropdown;
    }
}
