/*
 * Gson model for one invite group: a nullable `_id` and its nullable list of invite payloads.
 */
package com.beltara.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompanyInviteListModel(
    @Expose
    @SerializedName("_id")
    private val _id: String?,

    @Expose
    @SerializedName("payload")
    var payloads: List<CompanyInvitePayloadModel>? = null
)
