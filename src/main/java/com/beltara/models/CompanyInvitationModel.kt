/*
 * Describes a company invitation between two company ids, with inviter details and a message;
 * every field is nullable.
 */
package com.beltara.models

data class CompanyInvitationModel(
    val id:Int?,
    val currentCompId:String?,
    val invitedCompId:String?,
    val invitedCompName:String?,
    val invitedByUserName:String?,
    val invitedByUserDesignation:String?,
    val userId:String?,
    val msg:String?,
    val designation:String?
)
