/*
 * Plain holder that ties a Spinner and an AutoCompleteTextView to a question id, a parent id, an
 * entity id, the option list currently shown and the chosen answer. It has no logic, so the code
 * that sets these values must keep the views, the list and the answer consistent.
 */
package com.beltara.models;

import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import java.util.List;

public class DependentSpinnerModel {

    private String qId;
    private String answer;
    private String parentId;
    private String entityId;
    /**
     * Holds the view object itself, so the view stays reachable for as long as this model does.
     */
    private Spinner mSpinner;
    private List<String> currentList;
    private AutoCompleteTextView autoCompleteTextView;

    public String getAnswer() {
        return answer;
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public List<String> getCurrentList() {
        return currentList;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getParentId() {
        return parentId;
    }

    public Spinner getmSpinner() {
        return mSpinner;
    }

    public String getqId() {
        return qId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAutoCompleteTextView(AutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getCurrentList.
     */
    public void setCurrentList(List<String> currentList) {
        this.currentList = currentList;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setmSpinner(Spinner mSpinner) {
        this.mSpinner = mSpinner;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }
}
