/*
 * Holds one poll choice's result as read by Gson: the choice text, its index, its vote count and
 * its share, where percentage is stored as a whole-number Int.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class PollResponse (@SerializedName("choice")
                             var choice: String,
                         @SerializedName("indexNo")
                             var indexNo:Int,
                         @SerializedName("votes")
                             var votes:Int,
                         @SerializedName("percentage")
                             var percentage:Int)
