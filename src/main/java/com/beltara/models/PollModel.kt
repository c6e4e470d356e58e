/*
 * Plain mutable holder for one poll, with no JSON key annotations; isClosed defaults to false when
 * it is not passed.
 */
package com.beltara.models

data class PollModel (var pId : String, var question : String, var option : String,
                      var groupId : String, var teamName : String,
                      var createdBy : String, var teamInfo : String, var isClosed : Boolean = false)
