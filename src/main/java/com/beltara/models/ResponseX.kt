/*
 * Holds what Gson reads from one JSON object: a PollResponse list, an integer vote total, the
 * question text, and the anonymousVoting and autoPublish flags.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class ResponseX(
    @SerializedName("pollResponse")
    var pollResponse: List<PollResponse>,
    @SerializedName("totalVotes")
    var totalVotes: Int,
    @SerializedName("question")
    var question: String,
    @SerializedName("anonymousVoting")
    var anonymousVoting: Boolean,
    @SerializedName("autoPublish")
    var autoPublish: Boolean
)
