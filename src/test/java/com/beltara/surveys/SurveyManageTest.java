package com.beltara.surveys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import androidx.appcompat.app.AlertDialog;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.SurveyAssociateTabActivity;
import com.beltara.activities.SurveyDetailsActivity;
import com.beltara.models.ContactDetailsParcelable;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A survey's details screen (group chat -> surveys -> the survey): its menu's clone, delete and report, and its associate screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyManageTest {
    Fixture f;

    @Before
    public void host() throws Exception {
        Host.pointAtStandIns();
        f = new Fixture();
    }

    /** Picks the menu item and answers yes to its question. */
    static void confirm(SurveyDetailsActivity details, int item) {
        Shadows.shadowOf(details).clickMenuItem(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clone makes a pending copy of the survey at the server. */
    @Test
    public void cloneMakesACopy() throws Exception {
        String id = f.survey("Route survey", false, Fixture.FIELDS);
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Route survey");
        confirm(details, R.id.clone);
        Host.until("the copy", () -> { try { return f.call("/survey/list", "{\"status\":\"PENDING\"}").toString().contains("Route survey (copy)"); } catch (Exception | AssertionError e) { return false; } },
                Duration.ofSeconds(15));
    }

    /** Delete removes the survey at the server and closes the screen. */
    @Test
    public void deleteRemovesTheSurvey() throws Exception {
        String id = f.survey("Old survey", false, Fixture.FIELDS);
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Old survey");
        confirm(details, R.id.delete);
        Host.until("the delete", details::isFinishing, Duration.ofSeconds(15));
        assertTrue(f.surveyQuiet(id).isEmpty());
    }

    /** With live tracking on, a survey that records the location shows the fetching dialog; the app's first location broadcast closes it. */
    @Test
    public void firstLocationClosesTheFetchingDialog() throws Exception {
        new com.beltara.utils.SessionManager(org.robolectric.RuntimeEnvironment.getApplication()).setLiveTracking(true);
        String id = f.survey("Geo survey", false, Fixture.FIELDS.replace("\"type\":\"submit\",", "\"type\":\"submit\",\"allowGeoLocation\":true,"));
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Geo survey");
        android.app.Dialog fetching = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).findFirst().orElseThrow(AssertionError::new);
        assertTrue(fetching.isShowing());
        details.sendBroadcast(new android.content.Intent("com.ralleria.UpdateLocation").putExtra("com.ralleria.UpdateLocation.LatLng", "12.97,77.6"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(fetching.isShowing());
    }

    /** Report fetches the server's report file into the company's folder, with the answers in it. */
    @Test
    public void reportDownloadsTheFile() throws Exception {
        String id = f.survey("Shop audit", false, Fixture.FIELDS);
        f.submit(id, "Corner store");
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Shop audit");
        Shadows.shadowOf(details).clickMenuItem(R.id.report);
        File dir = new File(Environment.getExternalStorageDirectory(), "ralleria/files/" + f.companyId);
        Host.until("the report file", () -> { try { return new String(Files.readAllBytes(dir.listFiles()[0].toPath())).contains("Corner store"); } catch (Exception e) { return false; } },
                Duration.ofSeconds(15));
    }

    /** The survey's associate screen (tasks, groups, individuals) as its details screen opens it. */
    static ActivityController<SurveyAssociateTabActivity> associate(String surveyId) {
        return Robolectric.buildActivity(SurveyAssociateTabActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), SurveyAssociateTabActivity.class)
                .putExtra("surveyId", surveyId).putExtra("surveyName", "Route survey")).setup();
    }

    /** A group or task (id ending _task_) of the signed-in admin, as the group list sync stores it. */
    void groupTask(String id, String name) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("company_id", f.companyId); v.put("id", id); v.put("name", name); v.put("created_by", Fixture.userId());
        v.put("group_owner_name", "Me"); v.put("is_secondary_admin", "false"); v.put("version", "1"); v.put("epoch_time", System.currentTimeMillis());
        com.beltara.databases.PostDataBase.saveGroupTask(RuntimeEnvironment.getApplication(), v);
    }

    /** Turned (the screen recreated), the associate screen still lists the admin's task and group. */
    @Test
    public void associateKeepsTasksAndGroupsWhenTurned() throws Exception {
        groupTask("grp-" + f.companyId, "Field team");
        groupTask("t1_task_", "Site visit");
        ActivityController<SurveyAssociateTabActivity> screen = associate(f.survey("Route survey", false, Fixture.FIELDS));
        Fixture.shows(screen.get(), "Field team");
        screen.recreate();
        Fixture.shows(screen.get(), "Field team");
        Fixture.shows(screen.get(), "Site visit");
        Host.screenshot(screen.get(), "survey-associate-turned");
    }

    static List<String> names(List<ContactDetailsParcelable> contacts) {
        return contacts.stream().map(ContactDetailsParcelable::getName).collect(Collectors.toList());
    }

    static List<String> listed(SurveyAssociateTabActivity screen) {
        return names(((com.beltara.adapter.IndividualFragmentAdapter) ((android.widget.ListView) screen.findViewById(R.id.lv_survey)).getAdapter()).contacts);
    }

    /** Individuals: a name searched and cleared, and the next page asked for, before the search is answered: the team is listed once, in full. */
    @Test
    public void searchClearedBeforeItsAnswerKeepsTheTeam() throws Exception {
        String a = "User " + f.member().get("mobile").getAsString(), b = "User " + f.member().get("mobile").getAsString();
        SurveyAssociateTabActivity screen = associate(f.survey("Route survey", false, Fixture.FIELDS)).get();
        androidx.appcompat.widget.SearchView search = screen.findViewById(R.id.search);
        Host.until("the first page", () -> listed(screen).containsAll(List.of(a, b)), Duration.ofSeconds(15));
        search.setQuery(b, false);
        search.setQuery("", false);
        screen.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof com.beltara.fragments.IndividualFragment)
                .forEach(x -> ((com.beltara.fragments.IndividualFragment) x).loadContacts());   // as scrolling to the last row does
        Host.idle(1500);
        assertTrue(listed(screen).containsAll(List.of(a, b)));
        assertTrue(names(screen.contacts).containsAll(List.of(a, b)) && names(screen.contacts).stream().filter(b::equals).count() == 1);
    }

    /** Individuals: a name searched, then the screen left before the answer: the late answer is let go. */
    @Test
    public void searchAnsweredAfterLeaving() throws Exception {
        String b = "User " + f.member().get("mobile").getAsString();
        ActivityController<SurveyAssociateTabActivity> screen = associate(f.survey("Route survey", false, Fixture.FIELDS));
        Host.until("the first page", () -> listed(screen.get()).contains(b), Duration.ofSeconds(15));
        ((androidx.appcompat.widget.SearchView) screen.get().findViewById(R.id.search)).setQuery(b, false);
        screen.pause().stop().destroy();
        Host.idle(1500);
    }

    /** Individuals of a team of 16: the end of the first page reached offline, then again online, loads the next page. */
    @Test
    public void individualsNextPageAfterOffline() throws Exception {
        for (int i = 0; i < 16; i++) f.member();
        SurveyAssociateTabActivity screen = associate(f.survey("Route survey", false, Fixture.FIELDS)).get();
        android.widget.ListView rows = screen.findViewById(R.id.lv_survey);
        Host.until("the first page", () -> screen.contacts.size() == 15, Duration.ofSeconds(15));
        Fixture.online(false);
        rows.setSelection(14);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Fixture.online(true);
        rows.setSelection(14);
        Host.until("the next page", () -> screen.contacts.size() == 16, Duration.ofSeconds(15));
    }

    /** Individuals of a team of 16: the next page asked for while the server is gone, then again offline: it is asked for again (the screen says it is offline). */
    @Test
    public void individualsNextPageAskedAgainAfterAFailure() throws Exception {
        Host.startStandIn();
        SurveyAssociateTabActivity screen;
        try {
            new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL(Host.SERVER);
            f = new Fixture();
            for (int i = 0; i < 16; i++) f.member();
            screen = associate(f.survey("Route survey", false, Fixture.FIELDS)).get();
            Host.until("the first page", () -> screen.contacts.size() == 15, Duration.ofSeconds(15));
        } finally {
            Host.stopStandIn();
        }
        android.widget.ListView rows = screen.findViewById(R.id.lv_survey);
        rows.setSelection(14);
        Host.idle(2000);
        Fixture.online(false);
        rows.setSelection(14);
        Fixture.shows(screen, screen.getString(R.string.no_internet_connection));
    }
}
