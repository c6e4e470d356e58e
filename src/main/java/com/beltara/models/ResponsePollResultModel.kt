/*
 * Wraps the "response" JSON object, which Gson parses into a ResponseXX.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class ResponsePollResultModel(
    @SerializedName("response")
    var response: ResponseXX
)
