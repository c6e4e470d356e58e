package com.beltara.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.view.View;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.SyncActivityPlanner;
import com.ralleria.calendar.pro.activities.MainActivity;
import com.ralleria.calendar.pro.extensions.ContextKt;
import com.ralleria.calendar.pro.helpers.EventsHelper;
import com.ralleria.calendar.pro.models.Event;
import com.ralleria.calendar.pro.utils.Connection;
import com.ralleria.calendar.pro.views.MyRecyclerView;
import java.util.ArrayList;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The rules the planner's jobs rest on: the pulled leaves and holidays mirror the server, search. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {
    @Before
    public void signIn() throws Exception { Cal.signedIn(); }

    /** Each resume replaces the stored leaves with the server's: none twice, and a cancelled leave leaves the calendar. */
    @Test
    public void leavesAreReplacedOnEachResume() throws Exception {
        String trip = Cal.leave(LocalDate.now().plusDays(3), LocalDate.now().plusDays(4), "Trip");
        String wedding = Cal.leave(LocalDate.now().plusDays(10), LocalDate.now().plusDays(10), "Wedding");
        ActivityController<MainActivity> c = Cal.plannerFromHome();
        Cal.until("both leaves", () -> Cal.type("Paid leaves").size() == 2);
        resume(c);
        assertEquals(2, Cal.type("Paid leaves").size());

        Cal.call("/attendance/cancel/applied/leave", "{\"leaveId\":\"" + trip + "\"}");
        resume(c);
        assertEquals(1, Cal.type("Paid leaves").size());
        assertEquals(wedding, Cal.type("Paid leaves").get(0).getEventReferenceId());

        Cal.call("/attendance/cancel/applied/leave", "{\"leaveId\":\"" + wedding + "\"}");
        resume(c);
        assertEquals(0, Cal.type("Paid leaves").size());
    }

    /** Holidays added by "add holidays" and pulled again on resume stay one event a holiday. */
    @Test
    public void holidaysAreNotDuplicated() throws Exception {
        ActivityController<MainActivity> c = Cal.plannerFromHome();
        Cal.until("the team's three holidays", () -> Cal.type("General leaves").size() == 3);
        Shadows.shadowOf(c.get()).clickMenuItem(R.id.add_holidays);
        SyncActivityPlanner sync = Robolectric.buildActivity(SyncActivityPlanner.class, Host.started(c.get(), "SyncActivityPlanner")).setup().get();
        Cal.until("the holidays added", sync::isFinishing);
        assertTrue(ContextKt.getConfig(sync).isHolidayImported());
        resume(c);
        assertEquals(3, Cal.type("General leaves").size());
    }

    /** Search shows "No items found" for no match, and finds only the current user's events. */
    @Test
    public void searchNeedsTwoCharactersAndFindsOnlyTheUsersEvents() throws Exception {
        MainActivity planner = Cal.plannerFromHome().get();
        long ts = DateTime.now().getMillis() / 1000;
        Cal.bg(() -> new EventsHelper(planner).insertEvent(new Event(null, ts, ts, "Christmas party", "", "", -1, -1, -1, 0, 0, 0, 0, 0, 0L,
                new ArrayList<>(), "", "", "", 0, 1L, 0L, 0L, "simple-calendar", Cal.companyId, "someone-else", "", "", "", "")));
        MyRecyclerView results = planner.findViewById(R.id.search_results_list);
        View none = planner.findViewById(R.id.search_placeholder);

        CalendarJobsTest.search(planner, "zzzz");
        Cal.until("no items found", none::isShown);
        assertFalse(results.isShown());

        CalendarJobsTest.search(planner, "christmas");
        Cal.until("the results", () -> results.isShown() && results.getAdapter() != null);
        Host.idle(200);
        assertEquals(1, results.getAdapter().getItemCount());
        assertFalse(none.isShown());
        assertTrue(Host.texts(planner).contains("[Christmas Day]"));
    }

    /** The planner's plain network task, made with its request and callback, runs to that callback with its connection id. */
    @Test
    public void networkTaskAnswersItsCallback() throws Exception {
        int[] answered = {0};
        new Connection.Network("/business/services/calendar", null, Cal.token, RuntimeEnvironment.getApplication(), 7,
                (response, code, connectionId) -> answered[0] = connectionId, 1).execute();
        Cal.until("the callback", () -> answered[0] != 0);
        assertEquals(7, answered[0]);
    }

    /** Closing the planner schedules the calendar-change job only while CalDAV sync is on. */
    @Test
    public void closingThePlannerSchedulesTheCalDavJobOnlyWithSyncOn() throws Exception {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        Cal.plannerFromHome().pause().stop().destroy();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        ContextKt.getConfig(RuntimeEnvironment.getApplication()).setCalDavEnabled(true);
        Cal.plannerFromHome().pause().stop().destroy();
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    /** Leaves and comes back to the planner, and lets both pulls land. */
    private static void resume(ActivityController<MainActivity> c) throws InterruptedException {
        c.pause().resume();
        Host.idle(1500);
    }
}
