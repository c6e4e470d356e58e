/*
 * Wraps a list of Message values under one read-only message property.
 */
package com.beltara.models

data class SurveyCustomerModel (
    val message : List<Message>
)
