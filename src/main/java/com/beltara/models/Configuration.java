/*
 * Holds a test's settings as plain mutable fields: boolean switches such as shuffling, negative
 * marking and pausing, plus string values for durations, scores, messages and validity. Setters
 * store values as given, and nothing here checks one setting against another, such as
 * negativeMarksScore against negativeMarking.
 */
package com.beltara.models;

public class Configuration {
    /**
     * Boolean fields default to false, so an unset switch reads the same as one explicitly turned
     * off.
     */
    private boolean gpsConfig;
    private String redirect;
    /**
     * negativeMarksScore is a String, so a caller needing a number must parse it and handle null
     * or non-numeric text itself.
     */
    private String negativeMarksScore;
    private boolean pauseTest;
    private boolean sequencing;
    /**
     * displayQuestionCount is a String, so a count stored here must be parsed before any
     * arithmetic.
     */
    private String displayQuestionCount;
    private boolean proctype;
    /**
     * testDuration is text with no unit fixed here, and it defaults to null, not zero.
     */
    private String testDuration;
    private boolean shuffleQuestions;
    private boolean candidatePic;
    private boolean allQuestionsAreCompulsary;
    private boolean negativeMarking;
    private boolean shuffleOptions;
    private String addInstruction;

    public boolean isGpsConfig() {
        return gpsConfig;
    }

    public void setGpsConfig(boolean gpsConfig) {
        this.gpsConfig = gpsConfig;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getNegativeMarksScore() {
        return negativeMarksScore;
    }

    public void setNegativeMarksScore(String negativeMarksScore) {
        this.negativeMarksScore = negativeMarksScore;
    }

    public boolean isPauseTest() {
        return pauseTest;
    }

    public void setPauseTest(boolean pauseTest) {
        this.pauseTest = pauseTest;
    }

    public boolean isSequencing() {
        return sequencing;
    }

    public void setSequencing(boolean sequencing) {
        this.sequencing = sequencing;
    }

    public String getDisplayQuestionCount() {
        return displayQuestionCount;
    }

    public void setDisplayQuestionCount(String displayQuestionCount) {
        this.displayQuestionCount = displayQuestionCount;
    }

    public boolean isProctype() {
        return proctype;
    }

    public void setProctype(boolean proctype) {
        this.proctype = proctype;
    }

    public String getTestDuration() {
        return testDuration;
    }

    public void setTestDuration(String testDuration) {
        this.testDuration = testDuration;
    }

    public boolean isShuffleQuestions() {
        return shuffleQuestions;
    }

    public void setShuffleQuestions(boolean shuffleQuestions) {
        this.shuffleQuestions = shuffleQuestions;
    }

    public boolean isCandidatePic() {
        return candidatePic;
    }

    public void setCandidatePic(boolean candidatePic) {
        this.candidatePic = candidatePic;
    }

    public boolean isAllQuestionsAreCompulsary() {
        return allQuestionsAreCompulsary;
    }

    public void setAllQuestionsAreCompulsary(boolean allQuestionsAreCompulsary) {
        this.allQuestionsAreCompulsary = allQuestionsAreCompulsary;
    }

    public boolean isNegativeMarking() {
        return negativeMarking;
    }

    public void setNegativeMarking(boolean negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    public boolean isShuffleOptions() {
        return shuffleOptions;
    }

    public void setShuffleOptions(boolean shuffleOptions) {
        this.shuffleOptions = shuffleOptions;
    }

    public String getAddInstruction() {
        return addInstruction;
    }

    public void setAddInstruction(String addInstruction) {
        this.addInstruction = addInstruction;
    }

    /**
     * The accessors for the four string fields declared at the end of the class come before those
     * fields, and this placement has no effect on behaviour.
     */
    public String getAddMessage() {
        return addMessage;
    }

    public void setAddMessage(String addMessage) {
        this.addMessage = addMessage;
    }

    public String getCutOff() {
        return cutOff;
    }

    public void setCutOff(String cutOff) {
        this.cutOff = cutOff;
    }

    public String getTestValidTill() {
        return testValidTill;
    }

    public void setTestValidTill(String testValidTill) {
        this.testValidTill = testValidTill;
    }

    public String getMaintainHistory() {
        return maintainHistory;
    }

    public void setMaintainHistory(String maintainHistory) {
        this.maintainHistory = maintainHistory;
    }

    /**
     * These four are Strings that default to null; maintainHistory is text rather than a boolean
     * like the other switches, so it is compared as text.
     */
    private String addMessage;
    /**
     * cutOff is held as text, and nothing here compares it with any score.
     */
    private String cutOff;
    /**
     * testValidTill is stored unparsed, and no date checks happen here.
     */
    private String testValidTill;
    private String maintainHistory;
}
