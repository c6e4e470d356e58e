/*
 * A period runs from the first of the date's month at midnight to the first of the next month; the
 * header shows month and year.
 */
package com.ralleria.calendar.pro.fragments

import org.joda.time.DateTime

// One month's events.
class MonthFragmentsHolder : MyFragmentHolder() {
    override fun getPeriodStart(date: DateTime): DateTime = date.withDayOfMonth(1).withTimeAtStartOfDay()

    override fun getPeriodEnd(start: DateTime): DateTime = start.plusMonths(1)

    override fun getPeriodTitle(start: DateTime): String = start.toString("MMMM yyyy")
}
