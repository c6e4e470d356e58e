/*
 * Wraps the "response" JSON object, which Gson parses into a ResponseX.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class ResponsePollResult(
    @SerializedName("response")
    var response: ResponseX
)
