package com.ralleria.calendar.pro.helpers

import android.app.Activity
import android.content.Context
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.eventsDB
import com.ralleria.calendar.pro.extensions.scheduleEventReminder
import com.ralleria.calendar.pro.extensions.updateWidgets
import com.ralleria.calendar.pro.files.runAsync
import com.ralleria.calendar.pro.models.Event

/**
 * Event reads and writes for the module and the app. Methods without a callback run on the
 * caller's thread, which must not be the main thread; those with a callback do their work in the
 * background and call back on the UI thread.
 */
class EventsHelper(val context: Context) {
    private val config = context.config
    private val eventsDB = context.eventsDB

    // A stored event gets its reminder, and placed widgets list it.
    fun insertEvent(event: Event): Long = eventsDB.insertEvent(event).also {
        event.id = it
        context.scheduleEventReminder(event)
        context.updateWidgets()
    }

    // The event keeps its id, so its row is replaced.
    fun updateEvent(event: Event) {
        insertEvent(event)
    }

    fun getEventKey(event: Event): String = "${event.companyId}_${event.userId}_${event.eventReferenceId}_${event.title}"

    // 0 when no event of this company, user, reference and title exists.
    fun getEventId(companyId: String?, userId: String?, eventReferenceId: String?, title: String?): Long =
        eventsDB.getEventIdByCompanyUserReferenceTitle(companyId, userId, eventReferenceId, title)

    // The follow-up event of a lead call: reference is the call record, title the call type.
    fun getLeadEventId(companyId: String?, userId: String?, eventReferenceId: String?, title: String?): Long =
        eventsDB.getEventIdByCompanyUserReferenceTitle(companyId, userId, eventReferenceId, title)

    fun removeLeadEvent(eventId: Long, userId: String?, companyId: String?, eventReferenceId: String?) {
        eventsDB.deleteByCompanyUserReference(userId, companyId, eventReferenceId)
        context.updateWidgets()
    }

    // Deletes every stored event, in the background.
    fun clearEvents() {
        runAsync {
            eventsDB.deleteEventsByIds(eventsDB.getAllEventIds())
            context.updateWidgets()
        }
    }

    fun deleteEventsByType(userId: String?, companyId: String?, activityEventType: String?) {
        eventsDB.deleteByUserCompanyActivityType(userId, companyId, activityEventType)
        context.updateWidgets()
    }

    fun clearLeaveEvents(userId: String?, companyId: String?, activityEventType: String?) {
        eventsDB.deleteByUserCompanyActivityType(userId, companyId, activityEventType)
        context.updateWidgets()
    }

    fun findEventId(userId: String?, companyId: String?, activityEventType: String?, startTs: Long): Long =
        eventsDB.getEventIdByUserCompanyActivityTypeStart(userId, companyId, activityEventType, startTs)

    fun findLeaveEventId(userId: String?, companyId: String?, leaveId: String?): Long =
        eventsDB.getEventIdByUserCompanyReference(userId, companyId, leaveId)

    fun getLeaveEvents(userId: String?, activityEventType: String?): List<Event> =
        eventsDB.getEventsByUserActivityType(userId, activityEventType)

    // The current user's events that overlap fromTs..toTs.
    fun getEventsInRange(fromTs: Long, toTs: Long): List<Event> =
        eventsDB.getNonRepeatingEventsInRange(toTs, fromTs, config.companyId, config.userId)

    // The event types in use by the current user's events.
    fun fetchEventTypes(activity: Activity, showWritableOnly: Boolean, callback: (ArrayList<Long>) -> Unit) {
        runAsync {
            val eventTypes = eventsDB.getEventsByCompanyUser(config.companyId, config.userId).mapNotNull { it.eventType }.distinct()
            activity.runOnUiThread {
                callback(ArrayList(eventTypes))
            }
        }
    }

    // The current user's events whose title, location or description contains the query; the
    // callback gets the query back with them.
    fun searchEvents(query: String, activity: Activity, callback: (searchedText: String, events: List<Event>) -> Unit) {
        runAsync {
            val events = eventsDB.searchEvents("%$query%").filter { it.companyId == config.companyId && it.userId == config.userId }
                .sortedBy { it.startTs }
            activity.runOnUiThread {
                callback(query, events)
            }
        }
    }
}
