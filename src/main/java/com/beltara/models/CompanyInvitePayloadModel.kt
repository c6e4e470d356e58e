/*
 * Gson model for a single company invite, with equality and hashing keyed only on
 * invitedForCompanyId. Because equals and hashCode agree, sets, map keys or distinct() collapse
 * several invites for the same target company into one, even when sender, uuid or timestamp
 * differ.
 */
package com.beltara.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompanyInvitePayloadModel(
    val id: Int,

    @Expose
    @SerializedName("action")
    val action: String,

    @Expose
    @SerializedName("companyId")
    val companyId: String,

    @Expose
    @SerializedName("groupId")
    val groupId: String,

    @Expose
    @SerializedName("invitedByUserDesignation")
    val invitedByUserDesignation: String,

    @Expose
    @SerializedName("invitedByUserName")
    val invitedByUserName: String,

    @Expose
    @SerializedName("invitedForCompanyId")
    val invitedForCompanyId: String,

    @Expose
    @SerializedName("invitedForCompanyName")
    val invitedForCompanyName: String,

    @Expose
    @SerializedName("msgenv")
    val msgenv: String,

    @Expose
    @SerializedName("senderUserId")
    val senderUserId: String,

    @Expose
    @SerializedName("timeStamp")
    val timeStamp: String,

    @Expose
    @SerializedName("timeStampEpoch")
    val timeStampEpoch: Double,

    @Expose
    @SerializedName("type")
    val type: String,

    @Expose
    @SerializedName("unseenNotificationCount")
    val unseenNotificationCount: Int,

    @Expose
    @SerializedName("userId")
    val userId: String,

    @Expose
    @SerializedName("uuid")
    val uuid: String,

    @Expose
    @SerializedName("version")
    private val version: Int,

    ) {
    // Invites are treated as equal when they are for the same company.
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        if (other is CompanyInvitePayloadModel) {
            // Only the target company id is compared, so this replaces the data class's generated
            // all-field equality; two invites from different senders count as equal.
            return (this.invitedForCompanyId == other.invitedForCompanyId)
        } else
            return false
    }

    /**
     * Hashes the same single field that equals compares, keeping the equals/hashCode contract so
     * HashSet and HashMap lookups find matching invites.
     */
    override fun hashCode(): Int {
        return invitedForCompanyId.hashCode()
    }
}
