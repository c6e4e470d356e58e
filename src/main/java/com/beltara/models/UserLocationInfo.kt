/*
 * Holds three Boolean flags; latitude and longitude here are Booleans, not coordinate values.
 */
package com.beltara.models

data class UserLocationInfo (
    val autoLocationString: Boolean,
    val latitude: Boolean,
    val longitude: Boolean
)
