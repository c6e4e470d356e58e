/*
 * Checks that signing in schedules an alarm for 09:00 today aimed at a class whose name ends in
 * AlarmNotificationReceiver. Firing that alarm must post a "Mark your attendance" notification
 * that opens TakeAttendance, but only while the user has not checked in. Before each test the
 * backend starts with a team setting that makes attendance mandatory, and the user signs in; after
 * each test the backend is stopped. The test fires the same scheduled alarm twice, once before and
 * once after the check-in.
 */
package com.beltara.attendance;

import static com.beltara.attendance.Att.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import com.beltara.Host;
import com.beltara.activities.TakeAttendance;
import com.beltara.utils.SessionManager;
import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** The attendance reminder, in a team whose admin made attendance mandatory. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Before
    public void signIn() throws Exception {
        // The setting has to be in place before signing in, because the rule reaches the app
        // through the group sync that the test waits on later.
        Host.startStandIn("STUB_TEAM_SETTINGS={\"attendanceMandatory\":true}");   // the team's rule, as its admin sets it
        signedInHere();
    }

    @After
    public void back() throws Exception { Host.stopStandIn(); }

    /**
     * Takes the first scheduled alarm whose saved intent targets a class ending in
     * AlarmNotificationReceiver; get() throws when none is scheduled, which fails the test.
     */
    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream().filter(a -> Shadows.shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("AlarmNotificationReceiver")).findFirst().get();
    }

    /** Set at login for the working hour (9): in a mandatory team it reminds a user not checked in; checked in, not. */
    @Test
    public void reminderAtTheWorkingHourUntilCheckedIn() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
        // triggerAtTime is in milliseconds, so it is divided by 1000 before comparing it with the
        // epoch seconds of 09:00 today in the device's zone.
        assertEquals(LocalDate.now().atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), reminder(alarms).triggerAtTime / 1000);
        TakeAttendance screen = attendanceFromHome();
        // Firing before SessionManager reports the mandatory rule would test a team without it, so
        // the flag is awaited first.
        until("the team's rule from the group sync", new SessionManager(app)::getTeamAttendanceMandatory);
        alarms.fireAlarm(reminder(alarms));
        Host.idle(300);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Mark your attendance", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals(TakeAttendance.class.getName(), Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Clearing the first notification means the final emptiness check sees only what the
        // second firing posts.
        nm.cancelAll();
        screen.checkButton.performClick();
        Host.started(screen, "SuccessAttendance");
        // After the check-in the same alarm is looked up and fired again; this time no
        // notification may appear.
        alarms.fireAlarm(reminder(alarms));
        Host.idle(300);
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }
}
