/*
 * Carries the same JSON keys as ResponseX, plus a Long dueDate; its entries are PollResponseX
 * items in a mutable ArrayList rather than a read-only List.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class ResponseXX(
    @SerializedName("dueDate")
    var dueDate: Long,
    @SerializedName("anonymousVoting")
    var anonymousVoting: Boolean,
    @SerializedName("autoPublish")
    var autoPublish: Boolean,
    @SerializedName("pollResponse")
    var pollResponse: ArrayList<PollResponseX>,
    @SerializedName("question")
    var question: String,
    @SerializedName("totalVotes")
    var totalVotes: Int
)
