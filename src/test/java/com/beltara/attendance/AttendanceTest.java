/*
 * Drives the attendance screens under Robolectric against a backend reached through call, after
 * signedInHere sets up the signed-in state before each test. Most tests open TakeAttendance
 * through attendanceFromHome, press its check button, menu items or route views, then check two
 * things: what the screen shows (button text, dialogs, started activities) and the day's record
 * read back through today. Helpers build the calendar, the stop list and the upload service on top
 * of that same screen. networkBack replays the connectivity broadcast and runs ReportDataUpload by
 * hand, so checks queued offline reach the backend. Waits go through until and Host.idle.
 */
package com.beltara.attendance;

import static com.beltara.attendance.Att.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.MaterialCalendar.CalendarActivity;
import com.beltara.activities.AttendanceDetails;
import com.beltara.activities.PremiumAlert;
import com.beltara.activities.StopOperation;
import com.beltara.activities.TakeAttendance;
import com.beltara.activities.ValidateOtp;
import com.beltara.databases.PostDataBase;
import com.beltara.services.ReportDataUpload;
import com.beltara.utils.DateUtil;
import com.beltara.utils.SessionManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Check in / out (online, at an office, offline), the reminder, the month, a day's details, route stops, the live-tracking gate. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    @Before
    public void signIn() throws Exception { signedInHere(); }

    /**
     * The check button's text is how the tests read the day's state: "CHECK IN", then "CHECK OUT",
     * then "ALREADY CHECKED OUT".
     */
    private static String button(TakeAttendance a) { return ((Button) a.findViewById(R.id.btn_check)).getText().toString(); }

    /**
     * Posts an empty body to the day's activity list; the tests assert on its status, activities
     * and locationsList fields.
     */
    private static JsonObject today() throws Exception { return call("/attendance/activity/list", "{}"); }

    /**
     * Reads only the first activity, which is the check-in record when the day has one.
     */
    private static String checkIn(String key) throws Exception { return today().getAsJsonArray("activities").get(0).getAsJsonObject().get(key).getAsString(); }

    private static String status() {
        // Checked exceptions from the call are rethrown unchecked, so status needs no throws
        // clause and can sit inside condition lambdas and assertions alike.
        try { return today().get("status").getAsString(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The network returns: NetworkChangeReceiver starts ReportDataUpload, which runs until it stops itself. */
    private static void networkBack(ConnectivityManager cm, NetworkInfo online) throws Exception {
        // The saved network info is restored before the broadcast, so the receiver sees the device
        // online.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(300);
        Intent upload;
        // Started services are drained one by one, skipping any that are not ReportDataUpload; a
        // null means the queue ran out without finding it, and the assertion below fails.
        do upload = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (upload != null && !upload.getComponent().getClassName().equals(ReportDataUpload.class.getName()));
        assertNotNull("NetworkChangeReceiver starts ReportDataUpload", upload);
        // The intent the receiver built is reused, so the service gets the same extras;
        // Robolectric does not run started services by itself.
        ServiceController<ReportDataUpload> service = Robolectric.buildService(ReportDataUpload.class, upload).create().startCommand(0, 1);
        // Only the service's own stopSelf ends the wait, so every queued entry has been handled
        // before destroy.
        until("the upload done", () -> Shadows.shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void checkInThenCheckOutFromHome() throws Exception {
        TakeAttendance screen = attendanceFromHome();
        assertEquals("CHECK IN", button(screen));
        screen.checkButton.performClick();
        Host.started(screen, "SuccessAttendance");
        until("checked in", () -> button(screen).equals("CHECK OUT"));
        // The stored position is the test fix written as "latitude,longitude".
        assertEquals(LAT + "," + LNG, checkIn("latLong"));

        screen.checkButton.performClick();
        Intent done = Host.started(screen, "SuccessAttendance");
        // The second press starts the same success screen, told apart only by its CheckOut extra.
        assertTrue(done.getBooleanExtra("CheckOut", false));
        until("checked out", () -> button(screen).equals("ALREADY CHECKED OUT"));
    }


    /** A member checked in today (with a route stop) logs in again: home, and today's check-in stored for the reminder. */
    @Test
    public void checkedInMemberLogsInToHome() throws Exception {
        String mobile = Host.newMobile();
        JsonObject login = Host.signInToTeam(mobile, companyId);
        // The shared token becomes the new member's, so checkInWithAStop below records the day for
        // that member.
        token = login.get("accessToken").getAsString();
        checkInWithAStop();
        ValidateOtp otp = logInToHome(mobile);
        String member = login.getAsJsonObject("data").get("UserId").getAsString();
        // Only the date part of the locally stored last check-in time is compared, so the
        // reminder's record must be from today.
        assertEquals(DateUtil.getTodayDate(), DateUtil.getDate(PostDataBase.getAttendanceNotifications(otp, companyId, member).get(0).getLastCheckInTime()));
    }

    /** A customer added from the nearby map joins the day's stops; the check-in point that the map reads with them stays no stop. */
    @Test
    public void nearbyCustomerJoinsTheDaysStops() throws Exception {
        checkInWithAStop();
        attendanceFromHome();   // keeps the day's attendance id, which the nearby map asks for
        com.beltara.activities.NearByCustomerActivity nearby = Robolectric.buildActivity(com.beltara.activities.NearByCustomerActivity.class).setup().get();
        com.beltara.models.Customer customer = new com.beltara.models.Customer();
        customer.setId("customer-1");
        customer.setName("Ojas Metals");
        customer.setLocation(new com.beltara.models.Location(java.util.List.of(LNG, LAT), "Point"));
        // addStop is private, so reflection reaches it directly.
        java.lang.reflect.Method addStop = nearby.getClass().getDeclaredMethod("addStop", com.beltara.models.Customer.class);
        addStop.setAccessible(true);
        addStop.invoke(nearby, customer);   // the tap on its map marker's window, which has no map under the host
        // The nearby screen finishes itself once the stop is saved, which marks the request as
        // done.
        until("the stop saved", nearby::isFinishing);
        JsonArray stops = today().getAsJsonArray("locationsList");
        // Two stops in all: "Stop one" from checkInWithAStop at index 0, and the added customer at
        // index 1.
        assertEquals(2, stops.size());
        assertEquals("Stop one", stops.get(0).getAsJsonObject().get("location").getAsString());
        assertEquals("customer-1", stops.get(1).getAsJsonObject().get("customerId").getAsString());
    }

    /** An office given to a member (as AddUserMultiOption saves it) is offered near by to a user without one. */
    @Test
    public void checkInAtAnOffice() throws Exception {
        String member = Host.signInToTeam(Host.newMobile(), companyId).getAsJsonObject("data").get("UserId").getAsString();
        // The office list sent has an empty object first and HQ second; the wait below expects the
        // session to end up with exactly one office.
        call("/user/update", "{\"userId\":\"" + member + "\",\"officeAddress\":[{},{\"officeName\":\"HQ\",\"address\":\"HQ, 1 MG Road\",\"isDefault\":true,\"coordinates\":[" + LNG + "," + LAT + "]}]}");
        TakeAttendance screen = attendanceFromHome();
        // Offices reach the session through the group sync, not through the update call, hence the
        // wait.
        until("the group sync's offices", () -> new SessionManager(screen).getOfficeAddress().size() == 1);
        screen.checkButton.performClick();
        Dialog offices = Host.dialogWith(R.id.address_list, Duration.ofSeconds(5));
        // The change-address link is visible because an office is on offer.
        assertEquals(View.VISIBLE, offices.findViewById(R.id.txt_change_address).getVisibility());
        RecyclerView list = offices.findViewById(R.id.address_list);
        until("the office row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_default_office_address).performClick();
        offices.findViewById(R.id.btn_continue).performClick();
        Host.started(screen, "SuccessAttendance");
        // The stored reason is the chosen office's address prefixed with "Office: ".
        assertEquals("Office: HQ, 1 MG Road", checkIn("reason"));
    }

    /** A member whose work location is "office" is offered the member's own office, not the team's others. */
    @Test
    public void officeMemberIsOfferedOnlyItsOwnOffice() throws Exception {
        // Two members are created: other gets an office that must not be offered, and mobile signs
        // in as member below.
        String other = Host.signInToTeam(Host.newMobile(), companyId).getAsJsonObject("data").get("UserId").getAsString(), mobile = Host.newMobile();
        String member = Host.signInToTeam(mobile, companyId).getAsJsonObject("data").get("UserId").getAsString();
        for (String[] o : new String[][]{{other, "HQ, 1 MG Road"}, {member, "Branch, 2 MG Road"}})
            call("/user/update", "{\"userId\":\"" + o[0] + "\",\"officeAddress\":[{\"officeName\":\"O\",\"address\":\"" + o[1] + "\",\"isDefault\":true,\"coordinates\":[" + LNG + "," + LAT + "]}]}");
        logInToHome(mobile);
        TakeAttendance screen = attendanceFromHome();
        // The session holds both members' offices, yet the dialog must list only one.
        until("the group sync's offices", () -> new SessionManager(screen).getOfficeAddress().size() == 2);
        screen.checkButton.performClick();
        RecyclerView list = Host.dialogWith(R.id.address_list, Duration.ofSeconds(5)).findViewById(R.id.address_list);
        until("the office row", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(dialogTexts(), dialogTexts().contains("Branch, 2 MG Road"));
    }

    /** Rules: no request without a known position; once checked out the day is closed. */
    @Test
    public void noCheckInWithoutPositionAndNoneAfterCheckOut() throws Exception {
        // With noFix applied there is no known position, so a press must send nothing.
        noFix();
        TakeAttendance screen = attendanceFromHome();
        screen.checkButton.performClick();
        Host.idle(100);
        assertTrue(Host.texts(screen).contains(screen.getString(R.string.fetch_location)));
        Host.idle(1500);
        // No success screen was started, and the empty status below confirms the backend has no
        // check-in.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals("", status());

        // Check-in and check-out go straight to the server, so the next screen opens on an already
        // closed day.
        checkInAtServer();
        call("/attendance/checkout", "{\"latLong\":\"1,1\",\"geoLocation\":\"x\"}");
        TakeAttendance again = attendanceFromHome();
        until("closed day", () -> button(again).equals("ALREADY CHECKED OUT"));
        again.checkButton.performClick();
        Host.idle(100);
        // A press on a closed day only shows the message and starts nothing.
        assertTrue(Host.texts(again).contains(again.getString(R.string.already_checked_out_msg)));
        Host.idle(1500);
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
    }

    /** Offline (if the team allows) each check is queued; each return of the network sends what was queued since. */
    @Test
    public void offlineQueueSyncedOnEachReturnOfTheNetwork() throws Exception {
        TakeAttendance screen = attendanceFromHome();
        // Offline attendance is allowed before the network is cut; without this setting no check
        // would be queued.
        new SessionManager(screen).setAllowOfflineAttendance(true);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so that networkBack can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        screen.checkButton.performClick();
        Host.started(screen, "SuccessAttendance");
        until("queued check-in shown", () -> button(screen).equals("CHECK OUT"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_offline_pending).getVisibility());
        // The backend still has no record while the check waits in the queue.
        assertEquals("", status());
        networkBack(cm, online);
        until("check-in synced", () -> status().equals("CHECKED_IN"));
        assertEquals(LAT + "," + LNG, checkIn("latLong"));

        // A second round of going offline proves the queue also syncs on a later return, not just
        // the first.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        screen.checkButton.performClick();
        Host.started(screen, "SuccessAttendance");
        networkBack(cm, online);
        until("check-out synced", () -> status().equals("CHECKED_OUT"));
    }

    /** The month from the attendance menu: today's hours; tapping the day opens its details. */
    private static View todayCell(CalendarActivity calendar) {
        GridView grid = calendar.findViewById(R.id.mc_grid);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Weekday of the 1st (Sunday is 1) minus one gives the leading cells, plus today's day
        // minus one. For example, a month starting on Wednesday (4) with today the 10th gives 3 +
        // 9 = 12.
        int pos = first.get(Calendar.DAY_OF_WEEK) - 1 + LocalDate.now().getDayOfMonth() - 1;
        // The cell is built straight from the adapter, so it needs no laid-out grid.
        return grid.getAdapter().getView(pos, null, grid);
    }

    private static CalendarActivity calendarFromAttendance() throws Exception {
        TakeAttendance screen = attendanceFromHome();
        Shadows.shadowOf(screen).clickMenuItem(R.id.my_attendance);
        // The intent the menu started is handed to a newly built CalendarActivity.
        return Robolectric.buildActivity(CalendarActivity.class, Host.started(screen, "CalendarActivity")).setup().get();
    }

    @Test
    public void monthCalendarThenDetailsOfADay() throws Exception {
        checkInWithAStop();
        CalendarActivity calendar = calendarFromAttendance();
        // Today's cell ends in "hrs" once the month's hours have loaded.
        until("today's hours", () -> ((android.widget.TextView) todayCell(calendar).findViewById(R.id.working_hours)).getText().toString().endsWith("hrs"));
        todayCell(calendar).performClick();
        Intent day = Host.started(calendar, "AttendanceDetails");
        AttendanceDetails details = Robolectric.buildActivity(AttendanceDetails.class, day).setup().get();
        until("the day's record and stop", () -> Host.texts(details).contains("MG Road") && Host.texts(details).contains("Stop one"));
    }

    /** A member's month opened from a lead, then "My attendance": the month is the user's own again. */
    @Test
    public void ownMonthAfterAMembersMonth() throws Exception {
        checkInWithAStop();
        // A member's month is opened first with the lead's extras; the following own month must
        // still show the user's own hours.
        Robolectric.buildActivity(CalendarActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("comingFrom", "CustomerDetailForAdmin").putExtra("userId", "member-2").putExtra("userName", "Member")).setup();
        CalendarActivity calendar = calendarFromAttendance();
        until("today's hours", () -> ((android.widget.TextView) todayCell(calendar).findViewById(R.id.working_hours)).getText().toString().endsWith("hrs"));
    }

    private static StopOperation stopsFromAttendance(String farLat) throws Exception {
        checkInAtServer();
        // Two stops are added: index 0 "Here" sits at the test position with customer c1, and
        // index 1 "Far" sits at farLat.
        call("/attendance/activity/add", "{\"locationsList\":[{\"location\":\"Here\",\"latitude\":\"" + LAT + "\",\"longitude\":\"" + LNG
                + "\",\"activityType\":\"customer\",\"customerId\":\"c1\"},{\"location\":\"Far\",\"latitude\":\"" + farLat + "\",\"longitude\":\"" + LNG + "\",\"activityType\":\"location\"}]}");
        TakeAttendance screen = attendanceFromHome();
        Shadows.shadowOf(screen).clickMenuItem(R.id.stops);
        StopOperation stops = Robolectric.buildActivity(StopOperation.class, Host.started(screen, "StopOperation")).setup().get();
        // The list has its adapter only after the stops load.
        until("the stops", () -> ((ListView) stops.findViewById(R.id.lv_stop)).getAdapter() != null);
        return stops;
    }

    private static View stopRow(StopOperation stops, int i) {
        ListView list = stops.findViewById(R.id.lv_stop);
        // Rows are built from the adapter, so their click listeners work without a laid-out list.
        return list.getAdapter().getView(i, null, list);
    }

    private static JsonArray stopList() throws Exception { return call("/activity/stop/in/out/list", "{}").getAsJsonArray("details"); }

    @Test
    public void stopNavigateNoteInThenOutWithinReach() throws Exception {
        // Only stop 0, at the test position itself, is used here, so the distance check passes.
        StopOperation stops = stopsFromAttendance("13.0716");
        stopRow(stops, 0).findViewById(R.id.ll_navigate).performClick();
        // Navigation opens a google.navigation URI built from the stop's coordinates.
        assertEquals("google.navigation:q=" + LAT + "," + LNG, Shadows.shadowOf(stops).getNextStartedActivity().getDataString());
        stopRow(stops, 0).findViewById(R.id.containerAddNote).performClick();
        assertEquals("c1", Host.started(stops, "AddNoteActivity").getStringExtra("customer_id"));
        stopRow(stops, 0).findViewById(R.id.tv_in).performClick();
        until("IN marked", () -> dialogTexts().contains("Stop IN marked successfully."));
        assertTrue(stopList().get(0).getAsJsonObject().get("inActivityIsDone").getAsBoolean());
        // The IN dialog is dismissed so that the OUT message is the one read next.
        ShadowDialog.getLatestDialog().dismiss();
        stopRow(stops, 0).findViewById(R.id.tv_out).performClick();
        until("OUT marked", () -> dialogTexts().contains("Stop OUT marked successfully."));
        assertTrue(stopList().get(0).getAsJsonObject().get("outActivityIsDone").getAsBoolean());
    }

    /** Rule: IN only within 100 m of the stop (one about 150 m away is refused, nothing sent). */
    @Test
    public void stopOutOfReachRefused() throws Exception {
        // The far stop is 0.00135° of latitude north, and at about 111 km per degree that is about
        // 150 m, beyond the 100 m reach.
        StopOperation stops = stopsFromAttendance(String.valueOf(LAT + 0.00135));
        stopRow(stops, 1).findViewById(R.id.tv_in).performClick();
        Host.idle(100);
        assertTrue(Host.texts(stops).contains(stops.getString(R.string.txt_cant_check_in)));
        Host.idle(1500);
        // The backend still has the far stop's IN undone.
        assertFalse(stopList().get(1).getAsJsonObject().get("inActivityIsDone").getAsBoolean());
    }

    /** Without live tracking in the team's plan, adding or removing a route stop opens PremiumAlert and changes nothing. */
    @Test
    public void premiumAlertGatesRouteStops() throws Exception {
        checkInWithAStop();
        TakeAttendance screen = attendanceFromHome();
        // Live tracking is switched off after the screen opens, so only the gate decides the two
        // taps.
        new SessionManager(screen).setLiveTracking(false);
        until("the route", () -> Host.texts(screen).contains("Stop one"));
        screen.findViewById(R.id.tv_add_stop).performClick();
        Intent alert = Host.started(screen, "PremiumAlert");
        RecyclerView route = screen.findViewById(R.id.rv_route_stops);
        route.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove).performClick();
        Host.started(screen, "PremiumAlert");
        // The route still has its single stop, so neither tap changed the backend.
        assertEquals(1, today().getAsJsonArray("locationsList").size());
        PremiumAlert gate = Robolectric.buildActivity(PremiumAlert.class, alert).setup().get();
        assertTrue(Host.texts(gate).contains(gate.getString(R.string.premium_live_tracking)));
        gate.findViewById(R.id.premium_ok).performClick();
        // OK on the gate only closes it.
        assertTrue(gate.isFinishing());
    }
}
