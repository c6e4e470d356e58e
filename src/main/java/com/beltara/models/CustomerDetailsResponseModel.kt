/*
 * Bundles one customer's details response: the customer record plus lists of notes, appointments,
 * leads and documents.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the annotated keys, not the property names, so renaming a property leaves parsing
 * unchanged.
 */
data class CustomerDetailsResponseModel(

    @SerializedName("customerDetails")
    var customer: Customer,

    @SerializedName("notes")
    var notes: ArrayList<Note>,

    @SerializedName("appoinmentDetails")
    var appointmentDetails: ArrayList<AppointmentDetail>,

    @SerializedName("leadDetails")
    var customerLeadDetails: ArrayList<CustomerLeadDetail>,

    @SerializedName("customerDocumentDetails")
    var customerDocDetails: ArrayList<CustomerDocDetail>
)
