/*
 * Ties one survey question's data to the Android views that show it. The question id, type, text,
 * required marker, placeholder and input type sit beside references to an auto-complete box, an
 * edit text, an address text view and the surrounding TextInputLayout. Code that holds this model
 * can therefore find the widget for a question and record what was entered. The stored position
 * lets a list of these be matched back to where each entry sits.
 */
package com.beltara.surveymodels;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

public class DynamicEditTextModel {

    private String questionId;
    private String type;
    private String value;
    private String question;

    /**
     * These are live view objects, so this model is only meaningful while the screen that created
     * those views still exists.
     */
    private AppCompatAutoCompleteTextView autoCompleteTextView;
    private EditText editText;
    private TextView address;

    /**
     * Kept as a String, not a boolean, so callers must compare its text rather than test a flag.
     */
    private String required;
    private String placeHolder;
    private String inputType;

    private TextInputLayout textInputLayout;

    /**
     * answer and value are two independent strings; setting one never changes the other.
     */
    private String answer;
    /**
     * Defaults to 0 when never set, which looks the same as a real first position.
     */
    private int position;


    public TextView getAddress() {
        return address;
    }

    public void setAddress(TextView address) {
        this.address = address;
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    public void setTextInputLayout(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public AppCompatAutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public void setAutoCompleteTextView(AppCompatAutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
