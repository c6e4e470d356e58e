/*
 * Describes one survey question, with its ids, text, options, ordering indexes, version and its
 * attached response summary.
 */
package com.beltara.models

/**
 * Timestamps stay raw strings here; nothing parses or checks them.
 */
data class SurveyAnalysisField(val _id: String,val createdOn: String,val inputType: String,val masterData: String,val modifiedOn: String,
                               val options: List<SurveyOptionsModel>,val qIndex: Int,val question: String,val questionId: String,
                               val response: SurveyAnalysisResponse,val slNo: String,val surveyId: String,val tabIndex: Int,val target: String,
                               val type: String,val version: Int)
