/*
 * A period runs from the first of January at midnight to the next first of January; the header
 * shows only the year.
 */
package com.ralleria.calendar.pro.fragments

import org.joda.time.DateTime

// One year's events.
class YearFragmentsHolder : MyFragmentHolder() {
    override fun getPeriodStart(date: DateTime): DateTime = date.withDayOfYear(1).withTimeAtStartOfDay()

    override fun getPeriodEnd(start: DateTime): DateTime = start.plusYears(1)

    override fun getPeriodTitle(start: DateTime): String = start.toString("yyyy")
}
