/*
 * Holds one holiday's fields as plain mutable properties; displayDate starts empty, the other
 * texts start null.
 */
package com.ralleria.calendar.pro.models

/**
 * One company holiday from /attendance/configuration/list.
 */
class HolidaysPojo {
    var timestamp = 0L
    var isoDate: String? = null
    var holidayReason: String? = null
    var optional = false
    var remark: String? = null
    var displayDate = ""
    var date: String? = null
}
