/*
 * Midnight of the date starts the period and the next midnight ends it; the header shows weekday,
 * day, month and year.
 */
package com.ralleria.calendar.pro.fragments

import org.joda.time.DateTime

// One day's events.
class DayFragmentsHolder : MyFragmentHolder() {
    override fun getPeriodStart(date: DateTime): DateTime = date.withTimeAtStartOfDay()

    override fun getPeriodEnd(start: DateTime): DateTime = start.plusDays(1)

    override fun getPeriodTitle(start: DateTime): String = start.toString("EEE, dd MMM yyyy")
}
