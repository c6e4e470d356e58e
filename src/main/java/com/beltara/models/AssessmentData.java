/*
 * Pairs one AssessmentDetails object with a List of Question objects; both accessors pass the same
 * references through, so edits to the returned list change this object's questions.
 */
package com.beltara.models;

import java.util.List;

public class AssessmentData {

    private AssessmentDetails assessment_details;

    private List<Question> questions;


    public AssessmentDetails getAssessment_details() {
        return assessment_details;
    }

    public void setAssessment_details(AssessmentDetails assessment_details) {
        this.assessment_details = assessment_details;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }


}
