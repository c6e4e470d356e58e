package com.beltara.models;

/**
 * A nested object of the survey JSON; nothing reads its fields.
 */
public class SurveyData {
}
