/*
 * Wraps a single Data value under one read-only data property.
 */
package com.beltara.models

data class SurveyProductModel(
    val data: Data
)
