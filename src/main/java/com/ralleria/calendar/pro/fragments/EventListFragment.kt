/*
 * Reuses the period view but drops the period: the header is hidden, today and date jumps do
 * nothing, and the go-to-today menu stays hidden.
 */
package com.ralleria.calendar.pro.fragments

import com.ralleria.calendar.pro.extensions.eventsHelper
import com.ralleria.calendar.pro.extensions.toTimestamp
import org.joda.time.DateTime

/**
 * The simple event list: every event of the current user from today on, without periods.
 */
class EventListFragment : MyFragmentHolder() {
    override fun getPeriodStart(date: DateTime): DateTime = date.withTimeAtStartOfDay()

    override fun getPeriodEnd(start: DateTime): DateTime = start.plusDays(1)

    override fun getPeriodTitle(start: DateTime) = ""

    override fun getCurrentDate(): DateTime = DateTime()

    override fun scrollToToday() {}

    override fun goToDate() {}

    override fun isGoToTodayVisible() = false

    override fun refreshView() {
        hideHeader()
        val today = DateTime().withTimeAtStartOfDay().toTimestamp()
        // Long.MAX_VALUE leaves the range open at the end; starting at today's midnight keeps
        // events from earlier today.
        loadEvents { it.eventsHelper.getEventsInRange(today, Long.MAX_VALUE) }
    }
}
