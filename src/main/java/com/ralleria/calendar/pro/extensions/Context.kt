package com.ralleria.calendar.pro.extensions

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.activities.EventActivity
import com.ralleria.calendar.pro.databases.EventsDatabase
import com.ralleria.calendar.pro.helpers.Config
import com.ralleria.calendar.pro.helpers.EventsHelper
import com.ralleria.calendar.pro.helpers.MyWidgetListProvider
import com.ralleria.calendar.pro.interfaces.EventsDao
import com.ralleria.calendar.pro.models.Event
import com.ralleria.calendar.pro.models.ListEvent
import com.ralleria.calendar.pro.receivers.NotificationReceiver
import org.joda.time.DateTime

val Context.config: Config get() = Config(applicationContext)

val Context.eventsDB: EventsDao get() = EventsDatabase.getInstance(applicationContext).EventsDao()

val Context.eventsHelper: EventsHelper get() = EventsHelper(this)

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

/**
 * Opens EventActivity for a new event on the given day, at the next full hour.
 */
fun openNewEvent(context: Context, dateTime: DateTime) {
    val start = dateTime.withTime(DateTime().plusHours(1).hourOfDay, 0, 0, 0)
    Intent(context, EventActivity::class.java).apply {
        putExtra("new_event_start_ts", start.toTimestamp())
        if (context !is android.app.Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(this)
    }
}

// List rows of the events, in start order.
fun Context.getEventListItems(events: List<Event>): ArrayList<ListEvent> {
    val listItems = ArrayList<ListEvent>()
    events.sortedWith(compareBy({ it.startTs }, { it.title })).forEach {
        listItems.add(ListEvent(it.id ?: 0L, it.startTs, it.endTs, it.title ?: "", it.location?.ifEmpty { null } ?: it.description ?: "", it.color))
    }
    return listItems
}

/**
 * Takes the event's reminder away and brings it back after the given minutes.
 */
fun Context.snoozeEvent(event: Event?, minutes: Int) {
    val eventId = event?.id ?: return
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(eventId.toInt())
    setReminderAlarm(eventId, System.currentTimeMillis() + minutes * 60000L)
}

// The event's reminder, reminder1Minutes (-1: none) before its start; none once that time has passed.
fun Context.scheduleEventReminder(event: Event) {
    val at = (event.startTs - event.reminder1Minutes * 60L) * 1000L
    if (event.reminder1Minutes != -1 && at > System.currentTimeMillis()) setReminderAlarm(event.id ?: return, at)
}

// At the given time NotificationReceiver posts the event's reminder; a later call for the event replaces it.
fun Context.setReminderAlarm(eventId: Long, at: Long) {
    val intent = Intent(this, NotificationReceiver::class.java).putExtra("event_id", eventId)
    val pendingIntent = PendingIntent.getBroadcast(this, eventId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, at, pendingIntent)
}

// Placed events widgets read the events again.
fun Context.updateWidgets() = AppWidgetManager.getInstance(this).run {
    notifyAppWidgetViewDataChanged(getAppWidgetIds(ComponentName(this@updateWidgets, MyWidgetListProvider::class.java)), R.id.widget_event_list)
}
