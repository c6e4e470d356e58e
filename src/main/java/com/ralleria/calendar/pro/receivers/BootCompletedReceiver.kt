package com.ralleria.calendar.pro.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralleria.calendar.pro.extensions.eventsDB
import com.ralleria.calendar.pro.extensions.scheduleEventReminder
import com.ralleria.calendar.pro.extensions.toTimestamp
import com.ralleria.calendar.pro.files.runAsync
import org.joda.time.DateTime

/**
 * A restart clears the alarms: the reminders of the coming events are set again.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        runAsync { context.eventsDB.getEventsWithReminders(DateTime().toTimestamp()).forEach { context.scheduleEventReminder(it) } }
    }
}
