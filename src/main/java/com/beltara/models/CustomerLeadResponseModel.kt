/*
 * Gson response pairing appointment details with customer lead details.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

/**
 * Appointments bind to the JSON key appoinmentDetails as it is spelled there.
 */
data class CustomerLeadResponseModel(
        @SerializedName("appoinmentDetails")
        var appointmentDetails: ArrayList<AppointmentDetail>,
        @SerializedName("customerLeadDetails")
        var customerLeadDetails: ArrayList<CustomerLeadDetail>
)
