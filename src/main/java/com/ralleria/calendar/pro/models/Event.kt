package com.ralleria.calendar.pro.models

/**
 * One row of the events table. Times are Unix seconds. The constructor takes the columns in the
 * order EventsDao_Impl reads them; color is set after construction, and eventKey is not stored.
 */
data class Event(
    var id: Long?,
    var startTs: Long,
    var endTs: Long,
    var title: String?,
    var location: String?,
    var description: String?,
    var reminder1Minutes: Int,
    var reminder2Minutes: Int,
    var reminder3Minutes: Int,
    var reminder1Type: Int,
    var reminder2Type: Int,
    var reminder3Type: Int,
    var repeatInterval: Int,
    var repeatRule: Int,
    var repeatLimit: Long,
    var repetitionExceptions: ArrayList<String>,
    var attendees: String?,
    var importId: String?,
    var timeZone: String?,
    var flags: Int,
    var eventType: Long?,
    var parentId: Long?,
    var lastUpdated: Long?,
    var source: String?,
    var companyId: String?,
    var userId: String?,
    var eventReferenceId: String?,
    var activityEventType: String?,
    var otherDetails: String?,
    var date: String?
) {
    var color: Int = 0
    var eventKey: String = ""
}
