/*
 * Describes one user's submitted answer together with profile and contact details. Gson fills it
 * from JSON using the SerializedName keys, and it is Java-serializable, so it can be passed as a
 * whole.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserResponse(
    @SerializedName("answer")
    var answer: String,
    @SerializedName("submittedOn")
    var submittedOn: String,
    @SerializedName("userDp")
    var userDp: String,
    @SerializedName("userId")
    var userId: String,
    @SerializedName("userName")
    var userName: String,
    @SerializedName("designation")
    var designation: String,
    @SerializedName("mobileNo")
    var mobileNumber: String,
    @SerializedName("mobileCountryCode")
    var mobileCountryCode: String
) : Serializable
