/*
 * Drives the planner's features through its real screens under Robolectric, as a user signed in by
 * Cal.signedIn before each test, with data created on the test backend through Cal.call and
 * Cal.leave. Each test opens the planner from a customer screen or from home, or places a widget,
 * and works its menus, dialogs and fields. It then waits with Cal.until for texts or stored events
 * to change, since pulls and database writes finish off the main thread. Cal.companyId, Cal.userId
 * and Cal.token are shared static state: switchTeam and the second-user step overwrite them, so
 * later backend calls and inserted events belong to the new team or user.
 */
package com.beltara.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.CustomerDetailsActivity;
import com.beltara.activities.ProfileActivity;
import com.beltara.activities.UserStatusActivity;
import com.ralleria.calendar.pro.activities.EventActivity;
import com.ralleria.calendar.pro.activities.MainActivity;
import com.ralleria.calendar.pro.extensions.ContextKt;
import com.ralleria.calendar.pro.fragments.MonthFragmentsHolder;
import com.ralleria.calendar.pro.fragments.YearFragmentsHolder;
import com.ralleria.calendar.pro.helpers.EventsHelper;
import com.ralleria.calendar.pro.helpers.MyWidgetListProvider;
import com.ralleria.calendar.pro.models.Event;
import com.ralleria.calendar.pro.services.SnoozeService;
import com.ralleria.calendar.pro.services.WidgetService;
import com.ralleria.calendar.pro.views.MyRecyclerView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The planner's jobs as a signed-in user runs them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    @Before
    public void signIn() throws Exception { Cal.signedIn(); }

    @Test
    public void plannerFromACustomerShowsTheEventsInTheConfiguredView() throws Exception {
        // The leave is applied before any screen opens, so the planner's first pull already brings
        // it in.
        Cal.leave(LocalDate.now(), LocalDate.now(), "Family trip");
        // View type 1 is stored in the config before the planner starts; the assertion below
        // expects it to open on the month holder.
        ContextKt.getConfig(RuntimeEnvironment.getApplication()).setViewType(1);
        String customerId = customer();
        // The customer screen receives the new customer's id in the currentCustomerItem extra, and
        // its ivTimer view is the way into the planner.
        CustomerDetailsActivity customer = Robolectric.buildActivity(CustomerDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerDetailsActivity.class).putExtra("currentCustomerItem", customerId)).setup().get();
        customer.findViewById(R.id.ivTimer).performClick();
        // The planner is built from the intent the customer screen fired for MainActivity, so it
        // gets the extras a real launch would.
        MainActivity planner = Robolectric.buildActivity(MainActivity.class, Host.started(customer, "MainActivity")).setup().get();
        assertTrue(planner.getSupportFragmentManager().getFragments().get(0) instanceof MonthFragmentsHolder);
        Cal.until("the leave in the month", () -> Host.texts(planner).contains("[Family trip]"));
        assertTrue(Host.texts(planner).contains("[" + DateTime.now().toString("MMMM yyyy") + "]"));
    }

    @Test
    public void goesToTodayAndToADate() throws Exception {
        MainActivity planner = Cal.plannerFromHome().get();
        String today = "[" + DateTime.now().toString("EEE, dd MMM yyyy") + "]";
        // Moving one period forward takes today off the screen, which is when the go-to-today
        // action shows; the test waits until it is shown before checking that today's heading is
        // gone.
        planner.findViewById(R.id.period_next).performClick();
        Cal.until("the go-to-today action", () -> planner.findViewById(R.id.go_to_today) != null && planner.findViewById(R.id.go_to_today).isShown());
        assertFalse(Host.texts(planner).contains(today));
        planner.findViewById(R.id.go_to_today).performClick();
        assertTrue(Host.texts(planner).contains(today));

        Shadows.shadowOf(planner).clickMenuItem(R.id.go_to_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December and the picked date is 25 December
        // of this year.
        picker.updateDate(LocalDate.now().getYear(), 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Christmas Day has to come from the team's pulled holidays, so finding it proves the
        // planner jumped to that date and shows its events.
        Cal.until("Christmas Day", () -> Host.texts(planner).contains("[Christmas Day]"));
        assertTrue(Host.texts(planner).contains("[" + new LocalDate(LocalDate.now().getYear(), 12, 25).toString("EEE, dd MMM yyyy") + "]"));
    }

    @Test
    public void switchesTheView() throws Exception {
        MainActivity planner = Cal.plannerFromHome().get();
        Shadows.shadowOf(planner).clickMenuItem(R.id.change_view);
        AlertDialog views = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 3 is the yearly view, but the config stores it as view type 2, so position
        // and stored type differ by one here.
        views.getListView().performItemClick(views.getListView(), 3, 3);   // Yearly view
        Host.idle(200);
        assertEquals(2, ContextKt.getConfig(planner).getViewType());
        assertTrue(planner.getSupportFragmentManager().getFragments().get(0) instanceof YearFragmentsHolder);
        // In the year view the add button is hidden.
        assertFalse(planner.findViewById(R.id.calendar_fab).isShown());
        assertTrue(Host.texts(planner).contains("[" + DateTime.now().getYear() + "]"));
    }

    @Test
    public void searchesEventsFromTheSearchItem() throws Exception {
        MainActivity planner = Cal.plannerFromHome().get();
        // The event is written on a worker thread through Cal.bg, for this company and user, forty
        // days ahead.
        Cal.bg(() -> new EventsHelper(planner).insertEvent(event("Demo at Acme", DateTime.now().plusDays(40))));
        MyRecyclerView results = planner.findViewById(R.id.search_results_list);
        View periods = planner.findViewById(R.id.fragments_holder);
        // The lower-case query "acme" has to find "Demo at Acme", so the match ignores case. While
        // results show, the period holder is hidden.
        search(planner, "acme");
        Cal.until("a search result", () -> results.isShown() && results.getAdapter() != null);
        Host.idle(200);
        assertTrue(Host.texts(planner).contains("[Demo at Acme]"));
        assertFalse(periods.isShown());
        // A single letter makes no search: the results list hides and the period pages come back.
        search(planner, "a");
        Host.idle(300);
        assertFalse(results.isShown());
        assertTrue(periods.isShown());
    }

    @Test
    public void addsAnEventShownWithItsDescription() throws Exception {
        ActivityController<MainActivity> c = Cal.plannerFromHome();
        // The add button starts the event editor, which is then built from the intent it fired.
        c.get().findViewById(R.id.calendar_fab).performClick();
        EventActivity editor = Robolectric.buildActivity(EventActivity.class, Host.started(c.get(), "EventActivity")).setup().get();
        ((EditText) editor.findViewById(R.id.event_title)).setText("Visit Acme");
        ((EditText) editor.findViewById(R.id.event_description)).setText("Weekly sync notes");
        editor.findViewById(R.id.event_save).performClick();
        // Saving finishes the editor. The pause and resume that follow make the planner reload, so
        // both the title and the description show in the day's list.
        Cal.until("the editor closes", editor::isFinishing);
        c.pause().resume();
        Cal.until("the new event in the day", () -> Host.texts(c.get()).contains("[Visit Acme]"));
        assertTrue(Host.texts(c.get()).contains("[Weekly sync notes]"));
    }

    @Test
    public void resumePullsLeavesAndHolidaysIntoTheEvents() throws Exception {
        ActivityController<MainActivity> c = Cal.plannerFromHome();
        // The leave is applied after the planner's first pull, so only the following resume can
        // bring it into the stored events.
        String leaveId = Cal.leave(LocalDate.now().plusDays(3), LocalDate.now().plusDays(4), "Wedding");
        c.pause().resume();
        Cal.until("the leave pulled", () -> Cal.type("Paid leaves").size() == 1);
        Event leave = Cal.type("Paid leaves").get(0);
        // The pulled leave keeps the server's leave id as its reference id and the reason in its
        // location field. Its start is local midnight of the first day, in seconds.
        assertEquals(leaveId, leave.getEventReferenceId());
        assertEquals("Wedding", leave.getLocation());
        assertEquals(LocalDate.now().plusDays(3).toDateTimeAtStartOfDay().getMillis() / 1000, leave.getStartTs());
        // The holidays from the first pull are still three after the resume, not doubled.
        assertEquals(3, Cal.type("General leaves").size());
    }

    @Test
    public void aPlacedWidgetListsTheSignedInUsersComingEvents() throws Exception {   // no planner opened
        EventsHelper events = new EventsHelper(RuntimeEnvironment.getApplication());
        // One event is inserted a day in the past and one two days ahead; only the coming one may
        // show in the widget. The two results are joined with + only so the lambda returns a value
        // for Cal.bg.
        Cal.bg(() -> events.insertEvent(event("Yesterday's call", DateTime.now().minusDays(1))) + events.insertEvent(event("Demo at Acme", DateTime.now().plusDays(2))));
        RemoteViewsService.RemoteViewsFactory rows = placedWidget();
        assertEquals("[Demo at Acme]", texts(rows, R.id.widget_event_title).toString());

        // A second user signs in on the device, and Cal.companyId and Cal.userId are overwritten.
        // event() now builds events for that user, and the same row factory, refreshed by texts,
        // must list only this user's event.
        Cal.companyId = Host.signIn(Host.newMobile());   // a second user signs in on the device
        Cal.userId = com.beltara.utils.PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), "user_info", "user_id");
        Cal.bg(() -> new EventsHelper(RuntimeEnvironment.getApplication()).insertEvent(event("Call Bina", DateTime.now().plusDays(1))));
        assertEquals("[Call Bina]", texts(rows, R.id.widget_event_title).toString());
    }

    @Test
    public void aPlacedWidgetListsTheFollowUpsOfTheTeamSwitchedTo() throws Exception {   // no planner opened
        // Registering a second company gives the user another team, which switchTeam later finds
        // as the only one listed.
        Cal.call("/company/registration/request/mobileapp", "{\"request_data\":{\"name\":\"Harbour Logistics\"}}");   // the user's second team
        // Both follow-ups are at 10:00 on consecutive days, so the time strings differ only in the
        // day and tell each team's row apart. The brackets match List.toString of a single row.
        DateTime inA = DateTime.now().plusDays(1).withTime(10, 0, 0, 0), inB = inA.plusDays(1);
        String a = "[" + inA.toString("dd MMM yyyy, HH:mm") + "]", b = "[" + inB.toString("dd MMM yyyy, HH:mm") + "]";
        followUp(inA);
        // Cal.type filters by Cal.companyId, so after each switch the count of lead events is
        // again one for the team now current.
        Cal.until("team A's follow-up", () -> Cal.type("lead").size() == 1);
        RemoteViewsService.RemoteViewsFactory rows = placedWidget();
        assertEquals(a, texts(rows, R.id.widget_event_time).toString());
        switchTeam();
        followUp(inB);
        Cal.until("team B's follow-up", () -> Cal.type("lead").size() == 1);
        // With team B current the same widget lists only B's follow-up. After switching back, A's
        // row returns, so the widget follows the current team both ways.
        assertEquals(b, texts(rows, R.id.widget_event_time).toString());
        switchTeam();
        assertEquals(a, texts(rows, R.id.widget_event_time).toString());
    }

    /** Profile -> Switch team, to the user's other team (the only one listed); the tests' calls go to it then. */
    private static void switchTeam() throws Exception {
        Host.messageService();   // running, as on a device since the app's start (or the last switch)
        // The profile screen is built without an intent; its switch-team entry opens a dialog
        // listing the companies.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.tv_switchTeam).performClick();
        // Host.dialogWith waits up to five seconds for a dialog that holds the company list. The
        // list then fills from the network, so the first row is awaited.
        RecyclerView list = Host.dialogWith(R.id.company_list, Duration.ofSeconds(5)).findViewById(R.id.company_list);
        Cal.until("the other team", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.companySwitchLayout).performClick();
        // The profile screen finishes once the switch ends, and only then are the new session
        // values ready to read.
        Cal.until("the switch to end", profile::isFinishing);
        // Re-reading the session means later Cal.call requests carry the new team's id and token.
        Cal.companyId = Host.session("companyId");
        Cal.token = Host.session("accessToken");
    }

    /** A widget placed through the host's widget manager; its rows, as the host reads them from WidgetService. */
    private static RemoteViewsService.RemoteViewsFactory placedWidget() {
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);   // views applied in a host view, which binds the list's service
        // createWidget places a widget for MyWidgetListProvider with the event-list layout, and
        // getViewFor returns its host view. A non-null adapter shows that the list was bound to
        // its service.
        ListView list = widgets.getViewFor(widgets.createWidget(MyWidgetListProvider.class, R.layout.widget_event_list_cal)).findViewById(R.id.widget_event_list);
        assertTrue(list.getAdapter() != null);
        // The rows are read from a WidgetService built directly with an empty intent, not through
        // the ListView's adapter.
        return Robolectric.buildService(WidgetService.class).create().get().onGetViewFactory(new Intent());
    }

    /** The rows' texts in this view, read after onDataSetChanged as the host does (Robolectric's adapter calls none). */
    private static List<String> texts(RemoteViewsService.RemoteViewsFactory rows, int view) {
        // onDataSetChanged runs on a worker thread, as a widget host calls it, which also lets it
        // reach the database.
        Cal.bg(() -> { rows.onDataSetChanged(); return null; });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        // Each row's RemoteViews is inflated into a throwaway FrameLayout parent, and the text of
        // the requested view id is collected in row order.
        for (int i = 0; i < rows.getCount(); i++)
            titles.add(((TextView) rows.getViewAt(i).apply(RuntimeEnvironment.getApplication(), parent).findViewById(view)).getText().toString());
        return titles;
    }

    @Test
    public void aFollowUpCallOfALeadBecomesAnEventWithItsReminder() throws Exception {
        // The time is 22 minutes ahead with seconds zeroed, since the entry field takes whole
        // minutes. The reminder, 15 minutes earlier, then falls between 6 and 7 minutes from now,
        // which reminderIn(id, 6) accepts within its one-minute tolerance.
        DateTime when = DateTime.now().plusMinutes(22).withSecondOfMinute(0).withMillisOfSecond(0);
        String leadId = followUp(when);
        Cal.until("the follow-up in the calendar", () -> Cal.type("lead").size() == 1);
        Event followUp = Cal.type("lead").get(0);
        assertEquals("Follow up", followUp.getTitle());
        assertEquals(when.getMillis() / 1000, followUp.getStartTs());
        // The lead's id is stored in the event's other details, linking the calendar entry back to
        // the lead.
        assertEquals(leadId, followUp.getOtherDetails());

        long id = followUp.getId();   // its reminder, 15 minutes before: a notification that opens it, with a snooze
        // Sending the alarm's PendingIntent delivers the reminder broadcast at once instead of
        // waiting for its time.
        reminderIn(id, 6).send();
        ShadowNotificationManager shown = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // The notification is looked up by the event id cast to int.
        Cal.until("the reminder", () -> shown.getNotification((int) id) != null);
        Intent opens = Shadows.shadowOf(shown.getNotification((int) id).contentIntent).getSavedIntent();
        assertEquals(EventActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(id, opens.getLongExtra("event_id", 0L));
        Intent snooze = Shadows.shadowOf(shown.getNotification((int) id).actions[0].actionIntent).getSavedIntent();
        assertEquals(SnoozeService.class.getName(), snooze.getComponent().getClassName());
        SnoozeService service = Robolectric.buildIntentService(SnoozeService.class, snooze).create().get();
        // onHandleIntent is protected on IntentService, so it is reached by reflection with
        // setAccessible, and Cal.bg runs it off the main thread.
        java.lang.reflect.Method handle = SnoozeService.class.getDeclaredMethod("onHandleIntent", Intent.class);   // as the service's worker thread calls it
        handle.setAccessible(true);
        Cal.bg(() -> handle.invoke(service, snooze));
        // After snoozing, an alarm for the same event is expected about ten minutes ahead.
        Cal.until("the snoozed reminder", () -> reminderIn(id, 10) != null);
        // The snoozed alarm is cancelled before the boot broadcast, so a reminder found near six
        // minutes afterwards has to come from the boot-time rescheduling.
        RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class).cancel(reminderIn(id, 10));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Cal.until("the reminder set again at boot", () -> reminderIn(id, 6) != null);
    }

    /** A new customer's lead in the current team, and its follow-up call at this time saved on the call status screen; returns the lead's id. */
    private static String followUp(DateTime when) throws Exception {
        String customerId = customer();
        // The lead is created on the backend for the new customer. Its createdOn is then read from
        // the detail call and handed to the call screen in the extra of that name.
        String leadId = Cal.call("/lead/add", "{\"customerId\":\"" + customerId + "\",\"leadName\":\"Bina shelving\",\"leadType\":\"Hot\"}").get("leadId").getAsString();
        String createdOn = Cal.call("/lead/detail", "{\"leadId\":\"" + leadId + "\"}").getAsJsonObject("response").get("createdOn").getAsString();
        // The call status screen gets the extras it reads when opened from the admin's customer
        // detail, including empty date lists and fixed purpose and mode choices.
        UserStatusActivity call = Robolectric.buildActivity(UserStatusActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserStatusActivity.class)
                .putExtra("leadId", leadId).putExtra("leadName", "Bina Stores").putExtra("leadCrmId", "CRM-1").putExtra("comingFrom", "CustomerDetailForAdmin")
                .putExtra("createdOn", createdOn).putExtra("dateTimeArrayList", new ArrayList<Long>())
                .putExtra("purposeList", new ArrayList<>(List.of("None", "Demo"))).putExtra("modeTypeList", new ArrayList<>(List.of("Phone")))).setup().get();
        Spinner callType = call.findViewById(R.id.callSpinner);
        // Spinner position 3 is expected to read "Follow up"; the wait confirms the selection
        // before the time is typed.
        callType.setSelection(3);
        Cal.until("Follow up picked", () -> "Follow up".equals(callType.getSelectedItem()));
        // The idle lets the selection's handling run before the start field is filled.
        Host.idle(300);
        ((EditText) call.findViewById(R.id.tvStart)).setText(when.toString("dd MMM yyyy hh:mm a", java.util.Locale.getDefault()));
        Shadows.shadowOf(call).clickMenuItem(R.id.callStatusDone);
        return leadId;
    }

    /** The alarm that brings the event's reminder about this many minutes from now; null if none. */
    private static PendingIntent reminderIn(long id, int minutes) {
        // Keeps alarms whose saved intent carries this event_id and whose trigger lies within
        // 60000 ms of now plus minutes times 60000. For minutes 6 that accepts triggers between 5
        // and 7 minutes ahead. The PendingIntent itself is returned, so callers can send or cancel
        // it.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && Shadows.shadowOf(a.operation).getSavedIntent().getLongExtra("event_id", 0L) == id
                        && Math.abs(a.triggerAtTime - System.currentTimeMillis() - minutes * 60000L) < 60000L).map(a -> a.operation).findFirst().orElse(null);
    }

    private static String customer() throws Exception {
        // Each call creates another customer with the same fixed details and returns the id the
        // backend assigns.
        return Cal.call("/add/customer", "{\"name\":\"Bina Stores\",\"mobileCountryCode\":\"+91\",\"mobileNo\":\"9800000001\","
                + "\"address\":\"1 Main Road\",\"district\":\"Pune\",\"latLong\":[73.8,18.5]}").get("customerId").getAsString();
    }

    private static Event event(String title, DateTime at) {
        // Start and end are the same second. Company and user come from Cal's shared fields when
        // event() runs, so the event belongs to whoever is current then.
        long ts = at.getMillis() / 1000;
        return new Event(null, ts, ts, title, "", "", -1, -1, -1, 0, 0, 0, 0, 0, 0L, new ArrayList<>(), "", "", "", 0, 1L, 0L, 0L,
                "simple-calendar", Cal.companyId, Cal.userId, "", "", "", "");
    }

    /** Opens the planner's search item (unless open) and types the query into its box, as the user does. */
    static void search(MainActivity planner, String query) {
        // The search item is clicked only while its text box is absent, so a second call types
        // into the box already open.
        if (planner.findViewById(R.id.search_src_text) == null) planner.findViewById(R.id.search).performClick();
        ((EditText) planner.findViewById(R.id.search_src_text)).setText(query);
    }

    @Test
    public void anEditedLeaveKeepsItsDays() throws Exception {
        ActivityController<MainActivity> c = Cal.plannerFromHome();
        // The leave spans three days, from three to five days ahead.
        Cal.leave(LocalDate.now().plusDays(3), LocalDate.now().plusDays(5), "Wedding");
        c.pause().resume();
        Cal.until("the leave pulled", () -> Cal.type("Paid leaves").size() == 1);
        long id = Cal.type("Paid leaves").get(0).getId();
        EventActivity editor = Robolectric.buildActivity(EventActivity.class, new Intent(c.get(), EventActivity.class).putExtra("event_id", id)).setup().get();
        EditText title = editor.findViewById(R.id.event_title);
        // The editor loads the leave under the title "On Leave"; it is saved without changes.
        Cal.until("the leave in the editor", () -> "On Leave".equals(title.getText().toString()));
        editor.findViewById(R.id.event_save).performClick();
        Cal.until("the editor closes", editor::isFinishing);
        // After the save the end is still local midnight of the last leave day, so editing keeps
        // the leave's days.
        assertEquals(LocalDate.now().plusDays(5).toDateTimeAtStartOfDay().getMillis() / 1000, Cal.type("Paid leaves").get(0).getEndTs());
    }
}
