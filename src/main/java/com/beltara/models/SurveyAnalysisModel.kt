/*
 * Top-level wrapper whose single data property carries the analysis payload.
 */
package com.beltara.models

data class SurveyAnalysisModel(val data: SurveyAnalysisData)
