/*
 * Keeps the adapter's textAnswers map in step with one question's text field. On each text change,
 * an empty field removes that question's entry and reports "Remove" to updateQuestionState, and
 * any other text stores the whole value and reports "Add". Both fields must be set before the
 * first event arrives.
 */
package com.beltara.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.beltara.surveymodels.DynamicFormDataFields;

class QuestionTextWatcher implements TextWatcher
{
    DynamicFormDataFields question;
    SurveyDynamicAdapter adapter;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String text = s.toString();
        if(text.isEmpty()){
            adapter.textAnswers.remove(question.getQuestionId());
            adapter.updateQuestionState(question.getQuestionId(), "Remove");
        } else {
            adapter.textAnswers.put(question.getQuestionId(), text);
            adapter.updateQuestionState(question.getQuestionId(), "Add");
        }

    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
