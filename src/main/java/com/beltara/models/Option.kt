/*
 * Pairs a choice text with its indexNo, both bound to JSON keys by Gson.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("choice")
    var choice: String,
    @SerializedName("indexNo")
    var indexNo: Int
)
