/*
 * Describes one note as Gson maps it to and from JSON, with each property tied to a JSON key by
 * @SerializedName.
 */
package com.beltara.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Note(
    @SerializedName("_id") var id: String,
    @SerializedName("noteId")@Expose var noteId: String = "",
    @SerializedName("companyId") var companyId: String,
    @SerializedName("createdBy") var createdBy: String,
    @SerializedName("customerId") var customerId: String,
    @SerializedName("customerName") var customerName: String,
    @SerializedName("createdByName") var createdByName: String,
    @SerializedName("createdOn")@Expose var createdOn: String,
    @SerializedName("modifiedOn")@Expose var modifiedOn: String,
    @SerializedName("isDeleted") var isDeleted: Boolean,
    @SerializedName("modifiedBy") var modifiedBy: String,
    @SerializedName("modifiedByName") var modifiedByName: String,
    @SerializedName("version") var version: Int,
    @SerializedName("note")@Expose var noteDescription: String = "")
