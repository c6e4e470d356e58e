/*
 * Serializable poll choice that Gson fills from JSON, holding its position, vote count, percentage
 * and per-user responses.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * userResponses is the only nullable field, so code reading it must handle null.
 */
data class PollResponseX(
        @SerializedName("choice")
        var choice: String,
        @SerializedName("indexNo")
        var indexNo: Int,
        @SerializedName("percentage")
        var percentage: Float,
        @SerializedName("userResponses")
        var userResponses: List<UserResponse>?,
        @SerializedName("votes")
        var votes: Int
): Serializable
