/*
 * Holds one survey definition as an immutable value: its linked groups, tasks and users, its
 * configuration, creation and modification details, and its deletion, offline and version markers.
 */
package com.beltara.models

/**
 * As a data class, equality, hashCode and copy cover all sixteen properties, and associatedTasks
 * accepts elements of any type.
 */
data class Survey(
    val _id: String,
    val associatedGroups: List<SurveyAnalysisAssociatedGroup>,
    val associatedTasks: List<Any>,
    val associatedUsers: List<SurveyAnalysisAssociatedIndividuals>,
    val companyId: String,
    val config: SurveyAnalysisConfig,
    val createdBy: String,
    val createdByName: String,
    val createdOn: String,
    val isDeleted: Boolean,
    val modifiedBy: String,
    val modifiedByName: String,
    val modifiedOn: String,
    val offlineAccess: Boolean,
    val surveyType: String,
    val version: Int
)
