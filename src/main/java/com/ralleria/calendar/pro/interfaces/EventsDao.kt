/*
 * Declares the event table access that EventsHelper reaches through Context.eventsDB; single-id
 * lookups return a Long, and lists come back as Event rows.
 */
package com.ralleria.calendar.pro.interfaces

import com.ralleria.calendar.pro.models.Event

/**
 * Queries of the events table; EventsDao_Impl holds their SQL. Times are Unix seconds.
 */
interface EventsDao {
    /**
     * Returns the row id, which EventsHelper stores on the event; updateEvent calls this for an
     * event that already has an id, so the insert must replace that row.
     */
    fun insertEvent(event: Event): Long

    fun resetEventType(oldEventTypeId: Long)

    fun updateImportIdAndSource(newImportId: String?, newSource: String?, id: Long)

    fun updateRepeatLimit(repeatLimit: Long, id: Long)

    fun updateRepetitionExceptions(newRepetitionExceptions: String?, id: Long)

    fun deleteByUserCompanyActivityType(userId: String?, companyId: String?, activityEventType: String?)

    fun deleteByUserCompanyReferenceId(userId: String?, companyId: String?, eventReferenceId: String?)

    /**
     * Despite the name, userId comes first, then companyId; EventsHelper.removeLeadEvent passes
     * them in that order.
     */
    fun deleteByCompanyUserReference(userId: String?, companyId: String?, eventReferenceId: String?)

    fun deleteEventsByIds(ids: List<Long>)

    fun getEventsByUserActivityType(userId: String?, activityEventType: String?): List<Event>

    fun listEventsByActivityType(userId: String?, companyId: String?, activityEventType: String?): List<Event>

    fun getEventsByIds(ids: List<Long>): List<Event>

    fun getImportedEventsByIds(ids: List<Long>): List<Event>

    fun getIdsByParentIds(parentIds: List<Long>): List<Long>

    /**
     * EventsHelper wraps the query in % on both sides, then filters the results to the current
     * company and user itself.
     */
    fun searchEvents(query: String?): List<Event>

    fun getEventByImportId(importId: String?): Event?

    fun getEventById(eventId: Long): Event?

    fun getNonRepeatingEventsInRange(toTs: Long, fromTs: Long, companyId: String?, userId: String?): List<Event>

    /**
     * toTs comes before fromTs, as in getNonRepeatingEventsInRange, and
     * EventsHelper.getEventsInRange passes them in that order.
     */
    fun getNonRepeatingEventsInRangeByTypes(toTs: Long, fromTs: Long, eventTypes: List<Long>, companyId: String?, userId: String?): List<Event>

    fun getRepeatingEventsInRangeByTypes(toTs: Long, eventTypes: List<Long>, companyId: String?, userId: String?): List<Event>

    fun getRepeatingEventsStartedBefore(startDate: Long, companyId: String?, userId: String?): List<Event>

    fun getNonRepeatingEventById(eventId: Long, toTs: Long, fromTs: Long, companyId: String?, userId: String?): List<Event>

    fun getRepeatingEventById(eventId: Long, toTs: Long): List<Event>

    fun getEventsWithReminders(timeStart: Long): List<Event>

    fun getIdsByEventTypes(eventTypes: List<Long>): List<Long>

    fun getIdsByEventType(eventTypeId: Long): List<Long>

    /**
     * clearEvents passes this whole list to deleteEventsByIds.
     */
    fun getAllEventIds(): List<Long>

    fun getImportedEvents(): List<Event>

    fun getImportedEventIdsBySource(source: String?): List<Long>

    fun getEventsBySource(source: String?): List<Event>

    fun getEventIdByUserCompanyReference(userId: String?, companyId: String?, eventReferenceId: String?): Long

    fun getEventIdByUserCompanyActivityTypeStart(userId: String?, companyId: String?, activityEventType: String?, start: Long): Long

    /**
     * companyId comes first here, unlike the userId-first lookups above.
     */
    fun getEventIdByCompanyUserReferenceTitle(companyId: String?, userId: String?, eventReferenceId: String?, title: String?): Long

    fun getEventsByCompanyUser(companyId: String?, userId: String?): List<Event>

    fun getEventsByUserCompanyActivityType(userId: String?, companyId: String?, activityEventType: String?): List<Event>
}
