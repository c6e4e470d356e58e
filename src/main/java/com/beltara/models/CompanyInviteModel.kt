/*
 * Top-level Gson response holding a nullable list of invite groups, each carrying payloads.
 */
package com.beltara.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompanyInviteModel(
    @Expose
    @SerializedName("response")
    var response: List<CompanyInviteListModel>? = null
)
