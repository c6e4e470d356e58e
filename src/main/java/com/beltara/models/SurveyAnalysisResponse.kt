/*
 * Holds a count, a total, a float average and per-response entries.
 */
package com.beltara.models

import java.io.Serializable

/**
 * Java serialization also needs every SurveyResponseData in data to be serializable.
 */
data class SurveyAnalysisResponse(val count: Int,val total: Int,val average: Float,val data: ArrayList<SurveyResponseData>):Serializable
