/*
 * Holds one survey option's text, value, checked state, identifier and code, all stored as
 * strings.
 */
package com.beltara.models

data class SurveyOptionsModel(
    val text: String,
    val value: String,
    val checked: String,
    val optionId: String,
    val code: String
)
