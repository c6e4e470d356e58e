package com.beltara.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.TaskStackBuilder;

import com.beltara.R;
import com.beltara.activities.TakeAttendance;

public class AlarmNotificationReceiver extends BroadcastReceiver {

    private static String NOTIFICATIONS_CHANNEL_ID;

    @Override
    public void onReceive(Context context, Intent intent) {

        NOTIFICATIONS_CHANNEL_ID = context.getString(R.string.default_notification_channel_name);

        Intent markAttandanceIntent = new Intent(context, TakeAttendance.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(TakeAttendance.class);
        stackBuilder.addNextIntent(markAttandanceIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder mBuilder = new Notification.Builder(context);

        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder.setChannelId(NOTIFICATIONS_CHANNEL_ID);
        }

        Notification notification;
        notification = mBuilder.setContentTitle(context.getString(R.string.mark_your_attendance))
                .setContentText(context.getString(R.string.mark_your_attendance))
                .setTicker(context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATIONS_CHANNEL_ID, context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            manager.createNotificationChannel(notificationChannel);
        }

        manager.notify(0, notification);
    }
}
