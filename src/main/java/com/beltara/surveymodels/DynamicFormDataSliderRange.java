package com.beltara.surveymodels;

/**
 * The "range" object of a question. Nothing reads its values.
 */
public class DynamicFormDataSliderRange {
}
