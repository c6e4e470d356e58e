/*
 * Describes one customer document entry parsed by Gson, with its type, URL, creator and creation
 * time.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

/**
 * fileName is read from the "documentName" key, and id from "_id", which is separate from
 * documentId.
 */
data class CustomerDocDetail(

    @SerializedName("createdByName")
    var createdByName: String,

    @SerializedName("documentName")
    var fileName: String,

    @SerializedName("createdOn")
    var createdOn: String,

    @SerializedName("documentId")
    var documentId: String,

    @SerializedName("documentType")
    var documentType: String,

    @SerializedName("documentUrl")
    var documentUrl: String,

    @SerializedName("_id")
    var id: String
)
