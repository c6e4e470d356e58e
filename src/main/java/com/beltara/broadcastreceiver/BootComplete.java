/*
 * Does nothing unless a client_id is stored in the "user_info" prefs. When one is, it re-registers
 * the daily attendance reminder and an hourly alarm to AlarmBroadcast, which restarts
 * MessageService when needed.
 */
package com.beltara.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.beltara.utils.PrefsUtil;

public class BootComplete extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    public BootComplete() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (PrefsUtil.fetchPrefString(context, "user_info", "client_id") != null) {
                AlarmNotificationReceiver.schedule(context);
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(context, AlarmBroadcast.class);
                this.alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
                // An elapsed-realtime alarm that first fires one hour (3,600,000 ms) from now,
                // then about hourly, and wakes the device. Request code 0 with the same intent
                // replaces any earlier alarm of this kind.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 60 * 1000, 60 * 60 * 1000, this.alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
