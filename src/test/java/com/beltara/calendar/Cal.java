package com.beltara.calendar;

import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.google.gson.JsonObject;
import com.ralleria.calendar.pro.activities.MainActivity;
import com.ralleria.calendar.pro.databases.EventsDatabase;
import com.ralleria.calendar.pro.extensions.ContextKt;
import com.ralleria.calendar.pro.models.Event;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the calendar tests share: a signed-in user, the planner from the home screen, the events table, waiting. */
final class Cal {
    private Cal() { }

    static String companyId, token, userId;

    /** A new user with their own team; the events database opened afresh for this test's app. */
    static void signedIn() throws Exception {
        Host.pointAtStandIns();
        EventsDatabase.Companion.destroyInstance();
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
        userId = com.beltara.utils.PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), com.beltara.utils.PrefsUtil.USER_INFO, com.beltara.utils.PrefsUtil.USER_ID);
    }

    /** The home screen's calendar entry, then the planner it starts, with its first pull done. */
    static ActivityController<MainActivity> plannerFromHome() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_calendar).performClick();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, Host.started(home, "MainActivity")).setup();
        until("holidays pulled", () -> type("General leaves").size() > 0);
        return c;
    }

    /** Posts to the stand-in as the signed-in user. */
    static JsonObject call(String path, String json) throws Exception {
        return Host.call(path + "?companyId=" + companyId, token, json);
    }

    /** Applies a leave for the user at the stand-in; returns its id. */
    static String leave(LocalDate from, LocalDate to, String reason) throws Exception {
        return call("/attendance/apply/leave", "{\"fromDate\":\"" + from.toString("dd-MM-yyyy") + "\",\"toDate\":\"" + to.toString("dd-MM-yyyy")
                + "\",\"reason\":\"" + reason + "\"}").get("leaveId").getAsString();
    }

    /** The user's stored events of this activity type (off the main thread, as Room wants). */
    static List<Event> type(String activityEventType) {
        return bg(() -> ContextKt.getEventsDB(RuntimeEnvironment.getApplication()).getEventsByCompanyUser(companyId, userId))
                .stream().filter(e -> activityEventType.equals(e.getActivityEventType())).collect(Collectors.toList());
    }

    static <T> T bg(Callable<T> work) {
        Object[] out = new Object[1];
        Thread t = new Thread(() -> { try { out[0] = work.call(); } catch (Exception e) { throw new RuntimeException(e); } });
        t.start();
        try { t.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        @SuppressWarnings("unchecked") T r = (T) out[0];
        return r;
    }

    static void until(String what, BooleanSupplier ok) throws InterruptedException {
        Host.until(what, ok, java.time.Duration.ofSeconds(15));
    }
}
