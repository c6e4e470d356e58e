/*
 * Holds one radio button choice: the question id it belongs to, a serial number, the displayed
 * value and an int id. The fields are package-private, so other classes in surveymodels can read
 * them directly as well as through the accessors. The id defaults to 0 until set.
 */
package com.beltara.surveymodels;

public class DynamicRadioButtonModel {

    String questionId;
    String slNo;
    String radioButtonValue;
    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getRadioButtonValue() {
        return radioButtonValue;
    }

    public void setRadioButtonValue(String radioButtonValue) {
        this.radioButtonValue = radioButtonValue;
    }

    public String getSlNo() {
        return slNo;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }
}
