/*
 * Groups a count, percentage, coordinate list and reassignable barRating under an _id, and is
 * Java-serializable.
 */
package com.beltara.models

import java.io.Serializable
import java.util.ArrayList

data class SurveyResponseData(
    var _id: String,
    val count: Int,
    val percentage: Float,
    val coordinates : ArrayList<Double>,
    var barRating : Float
) : Serializable
