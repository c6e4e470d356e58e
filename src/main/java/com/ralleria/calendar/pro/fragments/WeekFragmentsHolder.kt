/*
 * Snaps any date to the first day of its week at midnight, and titles the week by its first and
 * seventh day.
 */
package com.ralleria.calendar.pro.fragments

import com.ralleria.calendar.pro.extensions.config
import org.joda.time.DateTime

// One week's events; the week starts on Monday, or on Sunday when config.weekStartsOnSunday.
class WeekFragmentsHolder : MyFragmentHolder() {
    override fun getPeriodStart(date: DateTime): DateTime {
        val day = date.withTimeAtStartOfDay()
        return if (requireContext().config.weekStartsOnSunday) {
            // Joda numbers Monday 1 to Sunday 7, so % 7 gives the days since Sunday: Wednesday (3)
            // goes back three days, and Sunday (0) stays.
            day.minusDays(day.dayOfWeek % 7)
        } else {
            day.withDayOfWeek(1)
        }
    }

    override fun getPeriodEnd(start: DateTime): DateTime = start.plusWeeks(1)

    override fun getPeriodTitle(start: DateTime): String = "${start.toString("dd MMM")} - ${start.plusDays(6).toString("dd MMM yyyy")}"
}
