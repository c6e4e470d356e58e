/*
 * Serves the events widget with no rows. getCount is always 0, so the host has no position to
 * request from getViewAt, which returns null. Item ids are simply the positions.
 */
package com.ralleria.calendar.pro.adapters

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService

/**
 * The events widget without rows, for when there is nothing to list.
 */
class EventListWidgetAdapterEmpty(val context: Context) : RemoteViewsService.RemoteViewsFactory {
    override fun onCreate() {}

    override fun onDataSetChanged() {}

    override fun onDestroy() {}

    override fun getCount() = 0

    override fun getViewAt(position: Int): RemoteViews? = null

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    override fun getItemId(position: Int) = position.toLong()

    override fun hasStableIds() = true
}
