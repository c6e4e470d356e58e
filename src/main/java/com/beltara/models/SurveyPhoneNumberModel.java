/*
 * Keeps one survey question's text attributes together with the Android input widgets created for
 * it, so a single object links the question record to the views that show and collect its answer.
 * Every setter stores its argument exactly as given, null included, and nothing is checked or
 * converted. The widget fields stay null until a caller sets them.
 */
package com.beltara.models;

import android.widget.EditText;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

public class SurveyPhoneNumberModel {
    /**
     * All eight attributes are strings, including required, so this class fixes no yes/no format;
     * whoever reads required decides which text counts as mandatory.
     */
    private String questionId,inputType,required,placeHolder, question, type,value,answer;
    /**
     * The widget fields hold references to live views, so those views stay reachable for as long
     * as this model does.
     */
    private TextInputLayout textInputLayout;
    private EditText editText;
    private AppCompatAutoCompleteTextView autoCompleteTextView;


    /**
     * The position
     */
    private int position;

    /**
     * This holds the info about the textView/ editText type in the layout
     *
     * @return - textInputLayout
     */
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

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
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

    /**
     * This holds the editText component
     *
     * @return EditText
     */
    public EditText getEditText() {
        // The same EditText object is returned, not a copy, so reading its text gives whatever the
        // user has typed so far.
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public AppCompatAutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public void setAutoCompleteTextView(AppCompatAutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
