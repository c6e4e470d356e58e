/*
 * Gives the event list widget a new EventListWidgetAdapter, built on the application context, each
 * time a factory is requested.
 */
package com.ralleria.calendar.pro.services

import android.content.Intent
import android.widget.RemoteViewsService
import com.ralleria.calendar.pro.adapters.EventListWidgetAdapter

class WidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent) = EventListWidgetAdapter(applicationContext)
}
