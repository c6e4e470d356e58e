/*
 * Snoozes an event in the background for the configured snooze time. The event is looked up by the
 * event_id long extra, which falls back to 0 when that extra is absent; a null intent does
 * nothing.
 */
package com.ralleria.calendar.pro.services

import android.app.IntentService
import android.content.Intent
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.eventsDB
import com.ralleria.calendar.pro.extensions.snoozeEvent

class SnoozeService : IntentService("Snooze") {
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val eventId = intent.getLongExtra("event_id", 0L)
            val event = eventsDB.getEventById(eventId)
            snoozeEvent(event, config.snoozeTime)
        }
    }
}
