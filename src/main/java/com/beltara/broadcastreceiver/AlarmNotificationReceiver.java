/*
 * Posts a daily reminder to mark attendance. schedule registers an inexact repeating alarm that
 * broadcasts back to this receiver. When it fires, onReceive stops unless attendance is mandatory
 * for the team and no stored attendance record for the current company and user has a last
 * check-in dated today. Otherwise it builds a notification whose tap opens TakeAttendance over its
 * parent stack, and on Android O and later it creates the notification channel before posting.
 */
package com.beltara.broadcastreceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.TaskStackBuilder;

import com.beltara.R;
import com.beltara.activities.TakeAttendance;
import com.beltara.databases.PostDataBase;
import com.beltara.models.AttendanceNotificationDataColumns;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;

import java.util.Calendar;

public class AlarmNotificationReceiver extends BroadcastReceiver {

    /**
     * Set from a string resource each time a notification is built; because it is static, every
     * instance shares one value.
     */
    private static String NOTIFICATIONS_CHANNEL_ID;

    /** Daily at the team's working hour (ValidateOtp at login, BootComplete after a restart); past today's, it fires at once. */
    public static void schedule(Context context) {
        // Starts from the current time and overwrites only hour, minute and second, so the
        // milliseconds stay. A working time of 9 gives today at 09:00:00.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, new SessionManager(context).getTeamWorkingTime());
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        // Request code 100 with the same intent matches any earlier reminder, so AlarmManager
        // replaces that alarm instead of adding a second one.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 100, new Intent(context, AlarmNotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only where the team makes attendance mandatory, and not once today's check-in in this team is stored.
        SessionManager session = new SessionManager(context);
        if (!session.getTeamAttendanceMandatory()) return;
        try {
            // The company id is stored Base64-encoded with its own IV and is decrypted under the
            // alias "companyId". Any failure here or in the lookup below lands in the catch, and
            // nothing is posted.
            String companyId = new DeCryptor().decryptData("companyId", Base64.decode(session.getCompanyId(), Base64.DEFAULT), Base64.decode(session.getCompanyIdIV(), Base64.DEFAULT));
            for (AttendanceNotificationDataColumns row : PostDataBase.getAttendanceNotifications(context, companyId, PrefsUtil.fetchPrefString(context, "user_info", "user_id")))
                if (DateUtil.getTodayDate().equals(DateUtil.getDate(row.getLastCheckInTime()))) return;
        } catch (Exception e) {
            return;   // no team signed in
        }

        // The channel name string also serves as the channel id.
        NOTIFICATIONS_CHANNEL_ID = context.getString(R.string.default_notification_channel_name);

        Intent markAttandanceIntent = new Intent(context, TakeAttendance.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(TakeAttendance.class);
        stackBuilder.addNextIntent(markAttandanceIntent);
        // FLAG_UPDATE_CURRENT with request code 100 makes every reminder reuse one PendingIntent.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder mBuilder = new Notification.Builder(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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

        // Registering a channel id that already exists does not create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATIONS_CHANNEL_ID, context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            manager.createNotificationChannel(notificationChannel);
        }

        // The id is fixed at 0, so each new reminder replaces the previous one if it is still
        // showing.
        manager.notify(0, notification);
    }
}
