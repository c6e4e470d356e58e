/*
 * Holds one participant record that Gson reads from or writes to JSON. Each @SerializedName
 * annotation binds a Kotlin property to its JSON key, so renaming a property does not change the
 * wire format.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

/**
 * Property userProfileUrl is bound to the JSON key userProfile, not userProfileUrl, and
 * isBaseImageApproved is read as a String, not a Boolean. Gson may fill the fields without running
 * this constructor's null checks, so a key that is absent from the JSON can leave a non-null
 * property holding null.
 */
data class Participant(
    @SerializedName("baseImageId")
    val baseImageId: Int,
    @SerializedName("baseImageUrl")
    val baseImageUrl: String,
    @SerializedName("baseImageUrlThumbnail")
    val baseImageUrlThumbnail: String,
    @SerializedName("companyId")
    val companyId: String,
    @SerializedName("createdBy")
    val createdBy: String,
    @SerializedName("designation")
    val designation: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isBaseImageApproved")
    val isBaseImageApproved: String,
    @SerializedName("memberCount")
    val memberCount: Int,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("mobileCountryCode")
    val mobileCountryCode: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("userProfile")
    val userProfileUrl: String,
    @SerializedName("userProfileUrlThumbnail")
    val userProfileUrlThumbnail: String,
    @SerializedName("individualChatId")
    val individualChatId: String
)
