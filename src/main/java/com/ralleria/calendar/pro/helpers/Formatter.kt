package com.ralleria.calendar.pro.helpers

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Date texts of the module. A day code is yyyyMMdd; the server sends dates as dd-MM-yyyy;
 * timestamps are Unix seconds in the device's zone.
 */
object Formatter {
    private const val DAY_CODE_PATTERN = "yyyyMMdd"
    private const val SERVER_DATE_PATTERN = "dd-MM-yyyy"

    // Today's day code, the date the views open on.
    fun todayCode(): String = toDayCode(DateTime())

    fun toDayCode(dateTime: DateTime): String = dateTime.toString(DAY_CODE_PATTERN)

    fun dayCodeToDateTime(dayCode: String): DateTime = DateTimeFormat.forPattern(DAY_CODE_PATTERN).parseDateTime(dayCode)

    fun currentDate(): String = DateTime().toString(SERVER_DATE_PATTERN)

    fun currentTimestamp(): String = DateTime().toString("yyyy-MM-dd HH:mm:ss")

    fun toTimestamp(serverDate: String): Long = parseDate(serverDate, SERVER_DATE_PATTERN)

    fun toIsoDate(serverDate: String): String = parseServerDate(serverDate).toString("yyyy-MM-dd")

    fun toDisplayDate(serverDate: String): String = parseServerDate(serverDate).toString(SERVER_DATE_PATTERN)

    fun parseDate(date: String, pattern: String): Long = DateTimeFormat.forPattern(pattern).parseDateTime(date).millis / 1000L

    fun timestampToText(ts: Long, pattern: String): String = DateTime(ts * 1000L).toString(pattern)

    private fun parseServerDate(serverDate: String) = DateTimeFormat.forPattern(SERVER_DATE_PATTERN).parseDateTime(serverDate)
}
