/*
 * Poll record that Gson maps from JSON, holding the question, options, group, company, status and
 * audit fields, with the "_id" key read into id.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

/**
 * Date types differ: createdOn and modifiedOn are strings while dueDate is a Long, and autoPublish
 * is a string, unlike the Boolean fields isDeleted and anonymousVoting.
 */
data class Response(
    @SerializedName("_id")
    var id: String,
    @SerializedName("createdBy")
    var createdBy: String,
    @SerializedName("createdOn")
    var createdOn: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("isDeleted")
    var isDeleted: Boolean,
    @SerializedName("status")
    var status: String,
    @SerializedName("companyId")
    var companyId: String,
    @SerializedName("modifiedOn")
    var modifiedOn: String,
    @SerializedName("dueDate")
    var dueDate: Long,
    @SerializedName("autoPublish")
    var autoPublish: String,
    @SerializedName("groupId")
    var groupId: String,
    @SerializedName("groupName")
    var groupName: String,
    @SerializedName("anonymousVoting")
    var anonymousVoting: Boolean,
    @SerializedName("options")
    var options: ArrayList<Option>,
    @SerializedName("question")
    var question: String
)
