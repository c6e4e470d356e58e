/*
 * Adds the calendar's view, week, sync, snooze and import settings to BaseConfig's preferences
 * file, each with its own default when unset.
 */
package com.ralleria.calendar.pro.helpers

import android.content.Context

/**
 * The calendar's own settings. viewType codes: 1 month, 2 year, 3 simple event list, 4 week,
 * 5 day.
 */
class Config(context: Context) : BaseConfig(context) {
    /**
     * The default of 5 opens the day view.
     */
    var viewType: Int
        get() = prefs.getInt("view_type", 5)
        set(viewType) = prefs.edit().putInt("view_type", viewType).apply()

    /**
     * WeekFragmentsHolder reads this each time it snaps a date to its week.
     */
    var weekStartsOnSunday: Boolean
        get() = prefs.getBoolean("week_starts_on_sunday", false)
        set(weekStartsOnSunday) = prefs.edit().putBoolean("week_starts_on_sunday", weekStartsOnSunday).apply()

    var weekViewOption: Boolean
        get() = prefs.getBoolean("week_view_option", false)
        set(weekViewOption) = prefs.edit().putBoolean("week_view_option", weekViewOption).apply()

    var showMonthDays: Boolean
        get() = prefs.getBoolean("show_month_days", true)
        set(showMonthDays) = prefs.edit().putBoolean("show_month_days", showMonthDays).apply()

    /**
     * A set returned by getStringSet must not be changed in place; build a new set and assign it.
     */
    var eventTypes: Set<String>
        get() = prefs.getStringSet("event_types", HashSet<String>())!!
        set(eventTypes) = prefs.edit().putStringSet("event_types", eventTypes).apply()

    /**
     * Several keys differ from their property names, such as caldav_sync and pull_to_refresh;
     * changing a key string loses stored values, while renaming the property does not.
     */
    var isCalDavEnabled: Boolean
        get() = prefs.getBoolean("caldav_sync", false)
        set(isCalDavEnabled) = prefs.edit().putBoolean("caldav_sync", isCalDavEnabled).apply()

    var isSwipeRefreshAllowed: Boolean
        get() = prefs.getBoolean("pull_to_refresh", true)
        set(isSwipeRefreshAllowed) = prefs.edit().putBoolean("pull_to_refresh", isSwipeRefreshAllowed).apply()

    // minutes
    var snoozeTime: Int
        get() = prefs.getInt("snooze_delay", 10)
        set(snoozeTime) = prefs.edit().putInt("snooze_delay", snoozeTime).apply()

    var refreshData: Boolean
        get() = prefs.getBoolean("refresh_data", false)
        set(refreshData) = prefs.edit().putBoolean("refresh_data", refreshData).apply()

    var isHolidayImported: Boolean
        get() = prefs.getBoolean("holiday_imported", false)
        set(isHolidayImported) = prefs.edit().putBoolean("holiday_imported", isHolidayImported).apply()
}
