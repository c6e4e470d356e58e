/*
 * Pairs a user's id with its name, as held in a survey's associatedUsers list.
 */
package com.beltara.models

data class SurveyAnalysisAssociatedIndividuals(
    val id: String,
    val name: String
)
