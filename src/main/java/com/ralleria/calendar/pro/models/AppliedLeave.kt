package com.ralleria.calendar.pro.models

/**
 * One approved leave from /attendance/list/applied/leave. leaveStatus: 0 in progress, 1 upcoming,
 * 2 completed.
 */
class AppliedLeave {
    var reason: String? = null
    var leaveDaysCount = 0
    var fromDateTimestamp = 0L
    var fromDateIso: String? = null
    var fromDateDisplay = ""
    var toDateTimestamp = 0L
    var toDateIso: String? = null
    var toDateDisplay = ""
    var leaveId: String? = null
    var leaveStatus = 0
    var fromDate: String? = null
    var toDate: String? = null
}
