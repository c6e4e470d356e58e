/*
 * Wraps the "response" JSON object, which Gson parses into a Response.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class ResponseSubmitPoll(
    @SerializedName("response")
    var response: Response
)
