package com.beltara.models;

/**
 * One result of a survey search; nothing reads its fields.
 */
public class SurveySearchResponse {
}
