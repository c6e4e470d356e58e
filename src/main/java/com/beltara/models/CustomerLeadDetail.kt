/*
 * Holds one lead linked to a customer: its id, status, and the id and name of whoever accepted it.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class CustomerLeadDetail(

    @SerializedName("_id")
    var id: String,

    @SerializedName("leadAcceptedById")
    var leadAcceptedById: String,

    @SerializedName("leadAcceptedByName")
    var leadAcceptedByName: String,

    @SerializedName("status")
    var status: String
)
