/*
 * Feeds the events widget's list. The widget host calls onDataSetChanged, which reloads the
 * current user's events that overlap today and later through EventsHelper.getEventsInRange.
 * getEventListItems then sorts them into ListEvents. getCount, getViewAt and getItemId all read
 * that same list, and each row shows the title and start time.
 */
package com.ralleria.calendar.pro.adapters

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.extensions.eventsHelper
import com.ralleria.calendar.pro.extensions.getEventListItems
import com.ralleria.calendar.pro.extensions.toTimestamp
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.models.ListEvent
import org.joda.time.DateTime

/**
 * The events widget's rows: the current user's events from today on.
 */
class EventListWidgetAdapter(val context: Context) : RemoteViewsService.RemoteViewsFactory {
    private var events = ArrayList<ListEvent>()

    override fun onCreate() {}

    // Runs on a binder thread, so the database may be read here.
    override fun onDataSetChanged() {
        // Midnight at the start of today, in Unix seconds. With Long.MAX_VALUE as the end, the
        // query takes every event that reaches today or later.
        val today = DateTime().withTimeAtStartOfDay().toTimestamp()
        // The list is replaced as a whole, so the getters never see a half-filled list.
        events = context.getEventListItems(context.eventsHelper.getEventsInRange(today, Long.MAX_VALUE))
    }

    override fun onDestroy() {}

    override fun getCount() = events.size

    override fun getViewAt(position: Int): RemoteViews {
        val listEvent = events[position]
        return RemoteViews(context.packageName, R.layout.widget_event_item_cal).apply {
            setTextViewText(R.id.widget_event_title, listEvent.title)
            setTextViewText(R.id.widget_event_time, Formatter.timestampToText(listEvent.startTs, "dd MMM yyyy, HH:mm"))
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    /**
     * Ids come from ListEvent, which is 0 for an event without an id. Together with hasStableIds,
     * the host keeps rows apart by these ids.
     */
    override fun getItemId(position: Int) = events[position].id

    override fun hasStableIds() = true
}
