/*
 * Builds the ongoing notification for a connected video call. The constructor sets up a
 * low-importance channel on Android 8 and later. buildNotification then makes a notification on
 * that channel whose tap reopens VideoActivity, with the given text or a default one.
 */
package com.beltara.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.beltara.R;
import com.beltara.activities.VideoActivity;

/**
 * Foreground notification of VideoService while a video call is connected; a tap brings the call
 * screen back.
 */
public class RoomNotification {

    /**
     * The channel id is shared by the constructor and the builder. On Android 8 and later the
     * channel must exist before a notification on it is posted.
     */
    private static final String CHANNEL_ID = "video_call_channel";
    private final Context context;

    public RoomNotification(Context context) {
        this.context = context;
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.video_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * An empty text shows the default "video call in progress" text.
     */
    public Notification buildNotification(String text) {
        Intent intent = new Intent(context, VideoActivity.class);
        // SINGLE_TOP together with REORDER_TO_FRONT brings a running VideoActivity forward instead
        // of stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the user from swiping the notification away while the call lasts.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.str_ralleria_video_call))
                .setContentText(text == null || text.isEmpty() ? context.getString(R.string.video_call_in_progress) : text)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build();
    }
}
