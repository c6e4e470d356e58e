/*
 * Groups a survey's components, description, status and layout strings, a device-time flag and
 * user location info into one value.
 */
package com.beltara.models

data class SurveyAnalysisConfig(val components: List<SurveyAnalysisComponent>,val description: String,val deviceTime: Boolean,val formLayout: String,val status: String,val surveyName: String,
                             val userLocationInfo: UserLocationInfo)
