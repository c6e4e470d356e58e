/*
 * Pairs an _id string with a Float percantage; both are var, so callers can reassign them.
 */
package com.beltara.models

data class SurveyRatingResponse (
    var _id : String,
    var percantage : Float
)
