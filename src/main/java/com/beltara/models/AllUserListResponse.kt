/*
 * Gson model of a user list, holding active and inactive counts, participants and the total object
 * count.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class AllUserListResponse(
    @SerializedName("activeUserCount") val activeUserCount: Int,
    @SerializedName("inActiveUserCount") val inActiveUserCount: Int,
    @SerializedName("participants") val participants: ArrayList<Participant>,
    @SerializedName("totalAvailableObjects") val totalAvailableObjects: Int
)
