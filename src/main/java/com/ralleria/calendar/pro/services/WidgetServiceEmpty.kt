/*
 * Gives the widget a new EventListWidgetAdapterEmpty, built on the application context, each time
 * a factory is requested.
 */
package com.ralleria.calendar.pro.services

import android.content.Intent
import android.widget.RemoteViewsService
import com.ralleria.calendar.pro.adapters.EventListWidgetAdapterEmpty

class WidgetServiceEmpty : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent) = EventListWidgetAdapterEmpty(applicationContext)
}
