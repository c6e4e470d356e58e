/*
 * Pairs a survey with its question count and submit count.
 */
package com.beltara.models

data class SurveyAnalysisData(val numberOfQuestions: Int,val survey: Survey,val surveySubmitCount: Int)
