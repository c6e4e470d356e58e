package com.beltara.models;

/**
 * One question of an assessment being previewed, filled by Gson. answer holds the correct option
 * numbers, comma separated ("2" or "1,3").
 */
public class Question {
    private String question;
    private boolean multiAnswer;
    private String answer;
    private QuestionOptions options;

    public String getQuestion() {
        return question;
    }

    public boolean isMultiAnswer() {
        return multiAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public QuestionOptions getOptions() {
        return options;
    }

    /**
     * The four option texts of a question, as {"option1".."option4"}.
     */
    public static class QuestionOptions {
        private String option1;
        private String option2;
        private String option3;
        private String option4;

        public String getOption1() {
            return option1;
        }

        public String getOption2() {
            return option2;
        }

        public String getOption3() {
            return option3;
        }

        public String getOption4() {
            return option4;
        }
    }
}
