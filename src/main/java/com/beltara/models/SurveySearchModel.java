/*
 * Groups an autocomplete view, the adapter feeding it and the search results behind it, so the
 * three can be handed around as one object. The class only stores and returns references. The
 * result list starts as null rather than empty, so a read before setResponse gives null.
 */
package com.beltara.models;

import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.List;

public class SurveySearchModel {


    /**
     * The raw ArrayAdapter type means the element type isn't checked here.
     */
    private ArrayAdapter arrayAdapter;
    private List<SurveySearchResponse> response = null;
    private AppCompatAutoCompleteTextView autoCompleteTextView;

    public SurveySearchModel() {
    }

    public ArrayAdapter getArrayAdapter() {
        return arrayAdapter;
    }

    public void setArrayAdapter(ArrayAdapter arrayAdapter) {
        this.arrayAdapter = arrayAdapter;
    }

    public List<SurveySearchResponse> getResponse() {
        return response;
    }

    public void setResponse(List<SurveySearchResponse> response) {
        this.response = response;
    }

    public AppCompatAutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public void setAutoCompleteTextView(AppCompatAutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }
}
