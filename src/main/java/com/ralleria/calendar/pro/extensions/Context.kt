package com.ralleria.calendar.pro.extensions

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ralleria.calendar.pro.activities.EventActivity
import com.ralleria.calendar.pro.databases.EventsDatabase
import com.ralleria.calendar.pro.helpers.Config
import com.ralleria.calendar.pro.helpers.EventsHelper
import com.ralleria.calendar.pro.interfaces.EventsDao
import com.ralleria.calendar.pro.models.Event
import com.ralleria.calendar.pro.models.ListEvent
import org.joda.time.DateTime

val Context.config: Config get() = Config(applicationContext)

val Context.eventsDB: EventsDao get() = EventsDatabase.getInstance(applicationContext).EventsDao()

val Context.eventsDb: EventsHelper get() = EventsHelper(this)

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
        listItems.add(ListEvent(it.id ?: 0L, it.startTs, it.endTs, it.title ?: "", it.location ?: it.description ?: "", it.color))
    }
    return listItems
}

/**
 * Takes the event's reminder away and brings it back after the given minutes: an alarm then opens
 * the event.
 */
fun Context.snoozeEvent(event: Event?, minutes: Int) {
    val eventId = event?.id ?: return
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(eventId.toInt())
    val intent = Intent(this, EventActivity::class.java).apply {
        putExtra("event_id", eventId)
        putExtra("event_occurrence_ts", event.startTs)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val pendingIntent = PendingIntent.getActivity(this, eventId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, pendingIntent)
}
