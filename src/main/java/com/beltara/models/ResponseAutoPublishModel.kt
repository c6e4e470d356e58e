/*
 * Gson fills this string property from the JSON key "response" when parsing.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class ResponseAutoPublishModel(
    @SerializedName("response")
    var response: String
)
