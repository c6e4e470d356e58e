/*
 * Holds one customer note as Gson parses it from JSON, with the "_id" key mapped to id.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class CustomerDetailsNoteModel(

    @SerializedName("createdByName")
    var createdByName: String,

    @SerializedName("createdOn")
    var createdOn: String,

    @SerializedName("_id")
    var id: String,

    @SerializedName("note")
    var note: String
)
