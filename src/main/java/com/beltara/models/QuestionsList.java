package com.beltara.models;

import java.util.List;

/**
 * One question of a test being taken, filled by Gson. question holds HTML.
 */
public class QuestionsList {
    private String questionId;
    private String question;
    private boolean multiAnswer;
    private List<Options> options;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isMultiAnswer() {
        return multiAnswer;
    }

    public List<Options> getOptions() {
        return options;
    }
}
