/*
 * Gson model of an appointment, with the JSON _id key mapped to id.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class AppointmentDetail(
    @SerializedName("callTime")
    var callTime: Long,
    @SerializedName("_id")
    var id: String,
    @SerializedName("status")
    var status: String
)
