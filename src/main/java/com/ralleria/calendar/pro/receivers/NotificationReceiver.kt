/*
 * Turns a reminder broadcast into a notification for the event whose id comes in the "event_id"
 * extra. The event is read from the events database off the main thread, and nothing is posted
 * when no event has that id. The notification shows the start time followed by the event's list
 * description. Tapping it opens EventActivity, and its snooze action goes to SnoozeService.
 */
package com.ralleria.calendar.pro.receivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.activities.EventActivity
import com.ralleria.calendar.pro.extensions.eventsDB
import com.ralleria.calendar.pro.extensions.getEventListItems
import com.ralleria.calendar.pro.files.runAsync
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.services.SnoozeService

/**
 * An event's reminder alarm ("event_id"): a notification that opens the event, with a snooze action.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields 0, and the lookup below then decides whether anything is shown.
        val eventId = intent.getLongExtra("event_id", 0L)
        runAsync {
            val event = context.eventsDB.getEventById(eventId) ?: return@runAsync
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // The event id, cut to Int, serves as the request code here and as the notification id
            // below. A later reminder for the same event therefore updates these intents and
            // replaces this notification instead of adding another.
            val open = PendingIntent.getActivity(context, eventId.toInt(), Intent(context, EventActivity::class.java).putExtra("event_id", eventId), flags)
            val snooze = PendingIntent.getService(context, eventId.toInt(), Intent(context, SnoozeService::class.java).putExtra("event_id", eventId), flags)
            val channelId = context.getString(R.string.default_notification_channel_id)
            val manager = NotificationManagerCompat.from(context)
            // Creating a channel whose id already exists keeps that channel, so this can run on
            // every reminder.
            manager.createNotificationChannel(NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.default_notification_channel_name)).build())
            // trim drops the separating spaces when the description is empty.
            manager.notify(eventId.toInt(), NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(event.title)
                .setContentText((Formatter.timestampToText(event.startTs, "dd MMM yyyy, HH:mm") + "  " + context.getEventListItems(listOf(event))[0].description).trim())
                .setContentIntent(open)
                .setAutoCancel(true)
                .addAction(0, context.getString(R.string.cal_snooze), snooze)
                .build())
        }
    }
}
