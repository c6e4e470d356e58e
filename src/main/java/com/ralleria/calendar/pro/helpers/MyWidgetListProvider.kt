/*
 * On update, builds one layout whose list is filled by WidgetService and shows the empty view when
 * there are no rows. It applies the layout to all given widget ids, then asks them to reload their
 * rows.
 */
package com.ralleria.calendar.pro.helpers

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.services.WidgetService

/**
 * The events widget: a list of the coming events, served by WidgetService.
 */
class MyWidgetListProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.widget_event_list_cal).apply {
            setRemoteAdapter(R.id.widget_event_list, Intent(context, WidgetService::class.java))
            setEmptyView(R.id.widget_event_list, R.id.widget_event_list_empty)
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views)
        // Makes the list reload its rows, including widgets whose adapter was already set;
        // Context.updateWidgets sends the same notice.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_event_list)
    }
}
