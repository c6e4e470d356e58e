/*
 * Describes one tab as a list of fields plus its index, label and a flag for showing that label.
 */
package com.beltara.models

data class SurveyAnalysisComponent(
    val fields: List<SurveyAnalysisField>,
    val showTabLabel: Boolean,
    val tabIndex: Int,
    val tabLabel: String
)
