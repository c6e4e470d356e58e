/*
 * Holds a list of Participant records under a single response property.
 */
package com.beltara.models

data class AllUserListModel(
val response : ArrayList<Participant>
)
