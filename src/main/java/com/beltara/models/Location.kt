/*
 * Gson-mapped location: a type string plus a list of coordinates.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so coordinates may be null.
 */
data class Location(
        @SerializedName("coordinates")
        var coordinates: List<Double>? = null,
        @SerializedName("type")
        var type: String = ""
): Serializable
