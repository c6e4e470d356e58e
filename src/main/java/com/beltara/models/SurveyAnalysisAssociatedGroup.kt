/*
 * Pairs a group's id with its name, as held in a survey's associatedGroups list.
 */
package com.beltara.models

data class SurveyAnalysisAssociatedGroup(
    val id: String,
    val name: String
)
