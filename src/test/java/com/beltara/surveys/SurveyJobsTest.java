/*
 * Robolectric tests with native graphics, each driving one survey or poll job. Setup, answers and
 * checks go through server calls via Host and Fixture, while the app's activities are built and
 * tapped directly. Before each test, host() targets the servers and then makes a new Fixture,
 * which holds a signed-in admin, their company id and token. Robolectric neither starts recorded
 * activities nor delivers their results, so tests use Fixture.open and receiveResult for that.
 * Started services are built and run by hand through Fixture.startedService. The build, editor,
 * pick and saveAndReopen helpers drive the question editor of the form builder.
 */
package com.beltara.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.FeedBackForm;
import com.beltara.activities.ReportListActivity;
import com.beltara.activities.SurveyDashboard;
import com.beltara.activities.SurveyDetailsActivity;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.activities.SurveyListUser;
import com.beltara.activities.SurveyPreviewWebViewActivity;
import com.beltara.activities.SurveyResponseListActivity;
import com.beltara.activities.SurveyResponsePreviewActivity;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.services.ReportDataUpload;
import com.beltara.services.SurveyMasterDataService;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** One test a survey job, each from the home screen or the group chat's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyJobsTest {
    /**
     * A new Fixture per test, so every test starts with its own admin, company and token.
     */
    Fixture f;

    @Before
    public void host() throws Exception {
        Host.pointAtStandIns();
        // Made after the servers are targeted, because the Fixture's constructor already signs in
        // through Host.
        f = new Fixture();
    }

    /** Home -> Surveys lists the team's published surveys; the group chat's survey button lists the owner's. */
    @Test
    public void surveyHubsListTheSurveys() throws Exception {
        // The answer is given before the dashboard is built, so the dashboard's first load already
        // includes it.
        f.submit(f.survey("Shop audit", false, Fixture.FIELDS), "Corner store");   // answered: the dashboard row shows its download icon
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // The Surveys tab starts SurveyDashboard, which Fixture.open checks by name and then
        // builds.
        home.findViewById(R.id.nav_surveys).performClick();
        Activity dashboard = Fixture.open(home, SurveyDashboard.class);
        Fixture.shows(dashboard, "Shop audit");
        Host.screenshot(dashboard, "survey-dashboard");
        // The group chat's hub for the group "grp-" plus the company id, opened as an admin.
        Activity hub = f.reportList();
        Fixture.shows(hub, "Shop audit");
        Host.screenshot(hub, "survey-hub");
        // This survey is made by a second member and offered to the admin. It is synced into the
        // local list before the group's survey list screen is built.
        String shared = f.shared(false, "");
        Fixture.sync();
        Activity list = Fixture.surveyListUser(shared);
        Fixture.shows(list, "Outlet check");
        ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.surveyviewPager)).setCurrentItem(1, false);
        // Page 1 is set without animation. The 100 ms of idling lets the page lay out before the
        // screenshot.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Host.screenshot(list, "survey-shared");
    }

    /** Group chat -> surveys -> a survey's details: the due date changed with the date picker, then associated with a member, who gets it. */
    @Test
    public void surveyDetailsDueDateAndAssociate() throws Exception {
        String id = f.survey("Route survey", false, Fixture.FIELDS);
        // The member is made before the details screen opens, so the associate screen can list
        // them.
        JsonObject member = f.member();
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Route survey");
        details.findViewById(R.id.tv_changeDueDate).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Tapping the due date opens a DatePickerDialog, which is taken as the latest dialog once
        // the looper has idled.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        int year = java.time.LocalDate.now().getYear() + 1;
        // DatePicker months are zero-based, so month 2 with day 5 is 5 March of next year, which
        // is a future date.
        picker.updateDate(year, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server stores the due date as day-month-year without padding. For a year Y the
        // survey must read "dueDate":"5-3-Y".
        Host.until("the due date", () -> f.surveyQuiet(id).contains("\"dueDate\":\"5-3-" + year + "\""), Duration.ofSeconds(15));
        details.findViewById(R.id.btn_associate).performClick();
        Activity associate = Fixture.open(details, com.beltara.activities.SurveyAssociateTabActivity.class);
        String name = "User " + member.get("mobile").getAsString();
        Fixture.shows(associate, name);
        // The first visible CheckBox is ticked, once the member's name "User <number>" is shown.
        Fixture.all(associate.getWindow().getDecorView(), android.widget.CheckBox.class).stream()
                .filter(c -> c.isShown()).findFirst().get().performClick();
        Shadows.shadowOf(associate).clickMenuItem(R.id.menu_associate_save);
        Host.until("the save", associate::isFinishing, Duration.ofSeconds(15));
        // The member's own survey list, fetched with the member's token, must now contain the
        // survey's id.
        assertTrue(Host.call("/user/survey/list?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"status\":\"\"}").toString().contains(id));
    }

    /** Group chat -> surveys -> a shared survey: filled and submitted online; filled offline it is queued and goes up when the network returns. */
    @Test
    public void fillOnlineAndQueuedOfflineThenSynced() throws Exception {
        // offline is true so the survey can also be answered without network.
        String id = f.shared(true, "");
        Fixture.sync();
        SurveyListUser list = Fixture.surveyListUser(id);
        Fixture.tapShared(list);
        // "7" meets q2's rule of a number greater than 5. The three texts go to q1, q2 and q3 in
        // turn.
        Fixture.answer(Fixture.open(list, SurveyFormActivity.class), "Corner store", "7", "shop@example.com");
        // Waits until the server lists exactly one response.
        Host.until("the answer", () -> f.responsesQuiet(id).size() == 1, Duration.ofSeconds(15));

        // With the network off, a new list screen is built and the form is filled again, this time
        // with an empty email.
        Fixture.online(false);
        list = Fixture.surveyListUser(id);
        Fixture.tapShared(list);
        SurveyFormActivity form = Fixture.open(list, SurveyFormActivity.class);
        Fixture.answer(form, "Kiosk", "9", "");
        // The offline answer is kept locally: exactly one form of type 0 is stored.
        assertEquals(1, PostDataBase.getFormsByType(form, 0).size());
        Fixture.online(true);
        Application app = RuntimeEnvironment.getApplication();
        // The network comes back and the connectivity broadcast is sent by hand, as Robolectric
        // does not send it when the state changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The ReportDataUpload start that the app recorded is run by hand with its own intent
        // (flags 0, start id 1).
        Robolectric.buildService(ReportDataUpload.class, Fixture.startedService(ReportDataUpload.class)).create().startCommand(0, 1);
        // The queued answer arriving makes two responses in all.
        Host.until("the queued answer", () -> f.responsesQuiet(id).size() == 2, Duration.ofSeconds(15));
    }

    /** Group chat -> surveys -> create: the editor of a question of this type (position in arr_type). */
    Activity editor(Activity build, int type) throws Exception {
        // The first Spinner on the builder screen chooses the question type. Selecting a position
        // starts that type's editor, which is then opened: positions 1 and 3 give
        // SurveyTextBoxActivity, and 8 gives SurveyProductActivity elsewhere.
        Fixture.all(build.getWindow().getDecorView(), android.widget.Spinner.class).get(0).setSelection(type);
        return Fixture.open(build, com.beltara.activities.SurveyTextBoxActivity.class);
    }

    Activity build() throws Exception {
        ReportListActivity hub = f.reportList();
        // The hub's create menu item starts CreateFormActivity.
        Shadows.shadowOf(hub).clickMenuItem(R.id.create);
        return Fixture.open(hub, com.beltara.activities.CreateFormActivity.class);
    }

    /** Group chat -> surveys -> create: a text question from its editor, then publish. */
    @Test
    public void buildASurveyAndPublish() throws Exception {
        Activity build = build();
        ((EditText) build.findViewById(R.id.edtFromQuestion)).setText("Store visit");
        Activity editor = editor(build, 1);
        ((EditText) editor.findViewById(R.id.edtQuestion)).setText("Owner name");
        // Done finishes the editor with a result. Robolectric does not pass it back, so the next
        // statement pairs the builder's pending startActivityForResult intent with the editor's
        // result code and data.
        Shadows.shadowOf(editor).clickMenuItem(R.id.doneIcon);
        Shadows.shadowOf(build).receiveResult(Shadows.shadowOf(build).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        // Idles so the builder shows the returned question before the screenshot.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Host.screenshot(build, "form-create");
        // The builder's publish action uses the menu id menu_create_poll. Its AlertDialog is then
        // confirmed with the positive button.
        Shadows.shadowOf(build).clickMenuItem(R.id.menu_create_poll);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until("the publish", build::isFinishing, Duration.ofSeconds(15));
        String list = f.call("/survey/list", "{\"status\":\"PUBLISHED\"}").toString();
        // Both the form name and the question text must be in the published list; the list itself
        // is the assertion message.
        assertTrue(list, list.contains("Store visit") && list.contains("Owner name"));
    }

    /** Create -> an Address question: Done saves it (only a Number question asks for its value). */
    @Test
    public void addressQuestionSavesWithDone() throws Exception {
        Activity editor = editor(build(), 3);
        Shadows.shadowOf(editor).clickMenuItem(R.id.doneIcon);
        // Checked right after the click with no idling, so Done has to finish the editor on its
        // own, without asking anything.
        assertTrue(editor.isFinishing());
    }

    /** Create -> a Date question limited to 15 days, then made a Number question below 5: reopened, each shows what was saved. */
    @Test
    public void textQuestionReopensWithItsSettings() throws Exception {
        Activity build = build();
        Activity editor = editor(build, 1);
        ((EditText) editor.findViewById(R.id.edtQuestion)).setText("Visit date");
        // The type is changed to position 1 and the date limit to position 2. The reopened editor
        // must show "15" as the selected limit.
        pick(editor, R.id.spnType, 1);
        pick(editor, R.id.spnDate, 2);
        // saveAndReopen returns a new editor for the saved question, so the later steps work on
        // the reopened screen.
        editor = saveAndReopen(build, editor, com.beltara.activities.SurveyTextBoxActivity.class);
        assertEquals("15", ((android.widget.Spinner) editor.findViewById(R.id.spnDate)).getSelectedItem());
        // Switched to type position 4 with rule position 3 and the value 5. Reopened, the rule
        // must read "Less than".
        pick(editor, R.id.spnType, 4);
        pick(editor, R.id.spnNumber, 3);
        ((EditText) editor.findViewById(R.id.restrictedNumber)).setText("5");
        editor = saveAndReopen(build, editor, com.beltara.activities.SurveyTextBoxActivity.class);
        assertEquals("Less than", ((android.widget.Spinner) editor.findViewById(R.id.spnNumber)).getSelectedItem());
    }

    static void pick(Activity a, int spinner, int position) {
        ((android.widget.Spinner) a.findViewById(spinner)).setSelection(position);
        // Idles 100 ms so that work posted by the selection runs before the next step reads the
        // screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Done in the editor, its result handed to the builder, then the question tapped to edit it again. */
    static Activity saveAndReopen(Activity build, Activity editor, Class<? extends Activity> screen) throws Exception {
        Shadows.shadowOf(editor).clickMenuItem(R.id.doneIcon);
        // The editor's result is handed to the builder by hand, as Robolectric does not deliver
        // it.
        Shadows.shadowOf(build).receiveResult(Shadows.shadowOf(build).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        androidx.recyclerview.widget.RecyclerView rows = build.findViewById(R.id.rvFormOptionsList);
        // The builder holds one question, so row 0's label reopens that question's editor.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_form_option).performClick();
        Activity again = Fixture.open(build, screen);
        // Idles so the reopened editor has shown its saved settings before they are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return again;
    }

    /** Create -> a Products question allowing several products: reopened, it still allows them. */
    @Test
    public void productQuestionReopensAllowingSeveral() throws Exception {
        Activity build = build();
        // Position 8 opens the products editor instead of the text box editor.
        Fixture.all(build.getWindow().getDecorView(), android.widget.Spinner.class).get(0).setSelection(8);
        Activity editor = Fixture.open(build, com.beltara.activities.SurveyProductActivity.class);
        // Waits up to 15 s for productPro to be hidden, which happens once the products have
        // loaded.
        Host.until("the products", () -> !editor.findViewById(R.id.productPro).isShown(), Duration.ofSeconds(15));
        ((EditText) editor.findViewById(R.id.edtQuestion)).setText("Products sold");
        editor.findViewById(R.id.allowMultiple).performClick();
        Activity again = saveAndReopen(build, editor, com.beltara.activities.SurveyProductActivity.class);
        // The allowMultiple box ticked before saving must still be ticked after reopening.
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.allowMultiple)).isChecked());
    }

    /** Group chat -> surveys: the "created by me" tab lists the user's own survey shared with the group. */
    @Test
    public void createdByMeListsOwnSurveys() throws Exception {
        String id = f.survey("Route survey", false, Fixture.FIELDS);
        // Associating the survey with the group "grp-" plus its id puts it into the list of the
        // screen built for that id.
        f.call("/user/survey/associate", "{\"surveyId\":\"" + id + "\",\"groupsAssociateWithSurvey\":[{\"id\":\"grp-" + id + "\",\"name\":\"Field team\"}]}");
        Fixture.sync();
        // surveyListView is the own-surveys tab, separate from surveySharedListView, and must hold
        // exactly one row.
        ListView mine = Fixture.surveyListUser(id).findViewById(R.id.surveyListView);
        assertEquals(1, mine.getAdapter().getCount());
    }

    /** The group chat's survey button while the server cannot be reached: the hub gives the screen back. */
    @Test
    public void surveyHubWithoutTheServerStaysUsable() throws Exception {
        // Points the app at port 1 on the local host, where a connection attempt fails at once.
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL("http://127.0.0.1:1");
        ReportListActivity hub = f.reportList();
        // Waits until FLAG_NOT_TOUCHABLE is cleared from the hub's window, meaning touches are
        // accepted again after the failed load.
        Host.until("the failure", () -> (hub.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, Duration.ofSeconds(10));
        assertFalse(hub.findViewById(R.id.progressBars).isShown());
    }

    /** The group chat's survey button: a survey's report and its send tapped one after the other: the report comes down and the survey is sent. */
    @Test
    public void surveyHubReportAndSendTogether() throws Exception {
        // A real group is made so that the answer below carries its id and the hub built for that
        // group lists the survey.
        String group = f.call("/group/create", "{\"groupName\":\"Field team\",\"users\":[]}").get("groupId").getAsString();
        f.submit(f.survey("Shop audit", false, Fixture.FIELDS), "Corner store", group);
        ReportListActivity hub = Robolectric.buildActivity(ReportListActivity.class, Fixture.hub(group)).setup().get();
        Host.until("the list", () -> Fixture.listOf(hub).getAdapter() != null && Fixture.listOf(hub).getAdapter().getCount() > 0, Duration.ofSeconds(15));
        ListView rows = Fixture.listOf(hub);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        // The report (iv_arrow) and send (iv_send) are tapped on the same row view straight after
        // one another, with no idling between them.
        row.findViewById(R.id.iv_arrow).performClick();
        row.findViewById(R.id.iv_send).performClick();
        // Reports are written into this company's folder under external storage.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "ralleria/files/" + f.companyId);
        // Reads the first file in the folder. While the folder or file is missing, the exception
        // counts as not yet, until the text contains the answer.
        Host.until("the report file", () -> { try { return new String(java.nio.file.Files.readAllBytes(dir.listFiles()[0].toPath())).contains("Corner store"); } catch (Exception e) { return false; } },
                Duration.ofSeconds(15));
        // The send ends by finishing the hub.
        Host.until("the send", hub::isFinishing, Duration.ofSeconds(15));
    }

    /** The group chat's survey button: a survey's report tapped, then the hub left before the answer: the late answer is let go. */
    @Test
    public void surveyHubLeftBeforeTheAnswer() throws Exception {
        f.survey("Shop audit", false, Fixture.FIELDS);
        // The controller is kept so the activity's lifecycle can be driven after the tap.
        org.robolectric.android.controller.ActivityController<ReportListActivity> hub = Robolectric.buildActivity(ReportListActivity.class, Fixture.hub("grp-" + f.companyId)).setup();
        Host.until("the list", () -> Fixture.listOf(hub.get()).getAdapter() != null && Fixture.listOf(hub.get()).getAdapter().getCount() > 0, Duration.ofSeconds(15));
        ListView rows = Fixture.listOf(hub.get());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_arrow).performClick();
        // The hub is destroyed while the report request is still out.
        hub.pause().stop().destroy();
        // Gives the late reply 1.5 s to arrive on the destroyed screen. The test passes if nothing
        // is thrown.
        Host.idle(1500);
    }

    /** Group chat -> surveys: the owner's surveys, newest first. */
    @Test
    public void ownSurveysNewestFirst() throws Exception {
        f.survey("Old survey", false, Fixture.FIELDS);
        long second = System.currentTimeMillis() / 1000;
        // Waits for the clock to reach the next whole second, so the two surveys are created in
        // different seconds; the ordering below depends on that gap.
        Host.until("the next second", () -> System.currentTimeMillis() / 1000 > second, Duration.ofSeconds(2));
        f.survey("New survey", false, Fixture.FIELDS);
        ReportListActivity hub = f.reportList();
        Host.until("both rows", () -> Fixture.listOf(hub).getAdapter() != null && Fixture.listOf(hub).getAdapter().getCount() == 2, Duration.ofSeconds(15));
        ListView rows = Fixture.listOf(hub);
        // Row 0 must be the survey made second.
        assertEquals("New survey", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_document_list)).getText().toString());
    }

    /** Group chat -> surveys -> a survey's details: the answers collected, as the hub's row hands the count on. */
    @Test
    public void detailsShowTheCollectedCount() throws Exception {
        String id = f.survey("Shop audit", false, Fixture.FIELDS);
        f.submit(id, "Corner store");
        // The association gives the details screen the group name "Field team" that is awaited
        // below.
        f.call("/user/survey/associate", "{\"surveyId\":\"" + id + "\",\"groupsAssociateWithSurvey\":[{\"id\":\"grp-" + id + "\",\"name\":\"Field team\"}]}");
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Field team");
        // Scrolls the first ScrollView to the responses link, so the screenshot shows the count
        // area.
        Fixture.all(details.getWindow().getDecorView(), android.widget.ScrollView.class).get(0).scrollTo(0, details.findViewById(R.id.tv_viewResponse).getTop());
        Host.screenshot(details, "survey-details");
        // tv_value2 must read "1", the one answer submitted above.
        Host.until("the count", () -> ((TextView) details.findViewById(R.id.tv_value2)).getText().toString().equals("1"), Duration.ofSeconds(15));
    }

    /** Details -> responses: the list, the filter applied, a preview marked inappropriate with a remark. */
    @Test
    public void responsesFilterPreviewAndMark() throws Exception {
        String id = f.survey("Shop audit", false, Fixture.FIELDS);
        f.submit(id, "Corner store");
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Shop audit");
        details.findViewById(R.id.tv_viewResponse).performClick();
        SurveyResponseListActivity list = Fixture.open(details, SurveyResponseListActivity.class);
        // The single answer appears as "Response - 1".
        Fixture.shows(list, "Response - 1");
        list.findViewById(R.id.btn_filter).performClick();
        Activity filter = Fixture.open(list, com.beltara.activities.FilterActivity.class);
        // Apply is pressed without changing any filter. Its result is then delivered to the list
        // by hand with RESULT_OK.
        filter.findViewById(R.id.tv_apply).performClick();
        Shadows.shadowOf(list).receiveResult(Shadows.shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        ListView rows = list.findViewById(R.id.lv_surveyResponse);
        // With no filter changed, the list must still hold its one row.
        Host.until("the filtered list", () -> rows.getAdapter().getCount() == 1, Duration.ofSeconds(15));
        // Opens the first response as a click on list position 0 would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        SurveyResponsePreviewActivity preview = Fixture.open(list, SurveyResponsePreviewActivity.class);
        Fixture.shows(preview, "Corner store");
        // The remark action is found as the TextView whose text equals the add_remark string.
        // Tapping it opens the remark dialog.
        Fixture.all(preview.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(preview.getString(R.string.add_remark))).findFirst().get().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_remark)).setText("Fake shop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The response id comes from the server's list, which holds the one answer at index 0.
        String rid = f.responsesQuiet(id).get(0).getAsJsonObject().get("responseId").getAsString();
        Host.until("the remark", () -> f.previewQuiet(id, rid).contains("Fake shop"), Duration.ofSeconds(15));
        // The preview must show the remark and also carry "isInappropriate":true.
        assertTrue(f.previewQuiet(id, rid).contains("\"isInappropriate\":true"));
    }

    /** Details -> analysis: the radio question's answers as a pie chart with one slice a value. */
    @Test
    public void analysisShowsThePie() throws Exception {
        String id = f.survey("Brand survey", false, Fixture.RADIO);
        f.submitRadio(id, "Blue");
        f.submitRadio(id, "Blue");
        // Blue is given twice and Red once, so two different answers are expected.
        f.submitRadio(id, "Red");
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Brand survey");
        details.findViewById(R.id.tvSurveyAnalysis).performClick();
        Activity analysis = Fixture.open(details, com.beltara.activities.SurveyAnalysisActivity.class);
        Fixture.shows(analysis, "Favourite colour");
        Host.until("the pie", () -> Fixture.all(analysis.getWindow().getDecorView(), PieChart.class).size() > 0, Duration.ofSeconds(10));
        PieChart pie = Fixture.all(analysis.getWindow().getDecorView(), PieChart.class).get(0);
        java.lang.reflect.Field data = pie.getClass().getDeclaredField("mData");
        data.setAccessible(true);
        com.github.mikephil.charting.data.PieDataSet slices = ((com.github.mikephil.charting.data.PieData) data.get(pie)).getDataSet();
        // The pie's data set must hold two entries, one for Blue and one for Red.
        assertEquals(2, slices.getEntryCount());
    }

    /** The web views: a form link in the chat (FeedBackForm) and a survey preview page load their address. */
    @Test
    public void webViewsOpenTheirPages() throws Exception {
        // The link carries name=a&mobile=b. The screen must replace both with the signed-in user's
        // values before loading.
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), FeedBackForm.class).putExtra("title", "Feedback").putExtra("URL", Host.SERVER + "/forms/f1?name=a&mobile=b");
        FeedBackForm form = Robolectric.buildActivity(FeedBackForm.class, feedback).setup().get();
        WebView web = Fixture.all(form.getWindow().getDecorView(), WebView.class).get(0);
        // For a number N the loaded address must end in name=User+N&mobile=N, with the space
        // written as +.
        assertEquals(Host.SERVER + "/forms/f1?name=User+" + f.mobile + "&mobile=" + f.mobile, Shadows.shadowOf(web).getLastLoadedUrl());
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), SurveyPreviewWebViewActivity.class).putExtra("title", "Preview").putExtra("url", Host.SERVER + "/preview/s1");
        SurveyPreviewWebViewActivity page = Robolectric.buildActivity(SurveyPreviewWebViewActivity.class, preview).setup().get();
        WebView web2 = Fixture.all(page.getWindow().getDecorView(), WebView.class).get(0);
        // The preview page loads its url extra unchanged.
        assertEquals(Host.SERVER + "/preview/s1", Shadows.shadowOf(web2).getLastLoadedUrl());
    }

    /** A survey in its web view (SurveyView): the page going on to its next page is followed, not turned back to the survey's start. */
    @Test
    public void surveyViewFollowsThePage() throws Exception {
        // The live survey address ends in "?", so the screen appends its parameters straight after
        // it.
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setSurveyLiveURL(Host.SERVER + "/take-Survey?");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.SurveyView.class).putExtra("surveyId", "s1").putExtra("groupId", "g1").putExtra("surveyName", "Shop audit");
        WebView web = Fixture.all(Robolectric.buildActivity(com.beltara.activities.SurveyView.class, i).setup().get().getWindow().getDecorView(), WebView.class).get(0);
        // param1 is the surveyId extra and param2 the groupId extra, followed by more parameters.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(Host.SERVER + "/take-Survey?param1=s1&param2=g1&"));
        android.net.Uri next = android.net.Uri.parse(Host.SERVER + "/take-Survey/2");
        // false from shouldOverrideUrlLoading means the WebView loads /take-Survey/2 itself rather
        // than the app redirecting it. The request is built here for that page, as a main-frame
        // GET with a gesture.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
    }

    /** The background sync (as MessageService runs it): the user's surveys into the local list, then the master data rows. */
    @Test
    public void backgroundSyncFillsSurveysAndMasterData() throws Exception {
        // An offline survey whose state and city dropdowns take their options from the master data
        // sets State and City.
        String id = f.survey("Dealer survey", true, Fixture.DEPENDENT);
        Application app = RuntimeEnvironment.getApplication();
        Fixture.sync();
        // After the sync, the local list holds exactly one entry for this survey.
        assertEquals(1, PostDataBase.getUserFormListBySurveyId(app, id).size());
        // The sync recorded a start of SurveyMasterDataService, which is run here by hand.
        Robolectric.buildService(SurveyMasterDataService.class, Fixture.startedService(SurveyMasterDataService.class)).create().startCommand(0, 1);
        Host.until("the rows", () -> MasterFormDataBase.getMasterDataRows(app, "City").size() == 6, Duration.ofSeconds(15));
        // The waits above expect 6 City rows and 3 State rows.
        assertEquals(3, MasterFormDataBase.getMasterDataRows(app, "State").size());
    }

    /** Group chat -> poll: created with two options, a member votes, the creator sees the counts and the voters. */
    @Test
    public void pollCreateVoteAndResults() throws Exception {
        JsonObject member = f.member();
        String pollId = f.createPoll("Lunch?", false);
        // The member votes for option index 1, Salad, directly through the server.
        Host.call("/submit/poll?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"pollId\":\"" + pollId + "\",\"indexNo\":1,\"answer\":\"Salad\"}");
        // The result screen is opened for the admin as the poll's creator, using the type
        // PollDetails.
        Activity result = f.pollResult(pollId, Fixture.userId(), "PollDetails");
        Fixture.shows(result, "Lunch?");
        // The str_colon string followed by 1 is the single vote shown on the screen.
        Fixture.shows(result, result.getString(R.string.str_colon) + "1");
        result.findViewById(R.id.btnUserResponse).performClick();
        // The voters list must name the member as "User <number>".
        Fixture.shows(Fixture.open(result, com.beltara.activities.PollResultsWithUserListActivity.class), "User " + member.get("mobile").getAsString());
    }

    /** A member's poll taken here: submit shows only once an option is picked. */
    @Test
    public void pollVoteAfterAChoice() throws Exception {
        JsonObject member = f.member();
        // The member makes a poll with Tea at index 0 and Coffee at index 1, due 86400 s (one day)
        // after now in epoch seconds.
        String theirs = Host.call("/create/poll?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"groupId\":\"grp\",\"groupName\":\"Field team\",\"autoPublish\":true,"
                + "\"anonymousVoting\":false,\"dueDate\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"question\":\"Tea or coffee?\",\"options\":[{\"indexNo\":0,\"choice\":\"Tea\"},{\"indexNo\":1,\"choice\":\"Coffee\"}]}")
                .get("pollId").getAsString();
        Activity take = Robolectric.buildActivity(com.beltara.activities.SubmitPollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.SubmitPollActivity.class).putExtra("pollId", theirs)).setup().get();
        Fixture.shows(take, "Coffee");
        androidx.recyclerview.widget.RecyclerView options = take.findViewById(R.id.rvPollOptions);
        // The submit button stays hidden until an option is picked.
        assertFalse(take.findViewById(R.id.btnSubmitPoll).isShown());
        // The second row on screen, Coffee, is picked.
        options.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Host.screenshot(take, "poll-submit");
        take.findViewById(R.id.btnSubmitPoll).performClick();
        Host.until("the vote", take::isFinishing, Duration.ofSeconds(15));
        JsonObject counts = Host.call("/poll/result?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"pollId\":\"" + theirs + "\"}").getAsJsonObject("response");
        // Counted by the server, option index 1 must have exactly one vote.
        assertEquals(1, counts.getAsJsonArray("pollResponse").get(1).getAsJsonObject().get("votes").getAsInt());
    }

    /** A poll's results opened while the server cannot be reached: the screen says so and stays open. */
    @Test
    public void pollResultsWithoutTheServer() throws Exception {
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL("http://127.0.0.1:1");
        Activity result = f.pollResult("poll-1", Fixture.userId(), "PollDetails");
        // The failure message must be shown, and the screen must not finish.
        Fixture.shows(result, result.getString(R.string.something_went_wrong));
        assertFalse(result.isFinishing());
    }

    /** Details -> analysis: a star rating question that nobody has answered yet reads 0 out of 5. */
    @Test
    public void analysisOfAnUnansweredStarRating() throws Exception {
        // A star question with options 1 to 5 and no answers at all.
        String id = f.survey("Service survey", false, "[{\"questionId\":\"s1\",\"type\":\"dropdown\",\"inputType\":\"star\",\"question\":\"Service rating\",\"value\":\"\",\"validation\":[],\"options\":["
                + "{\"text\":\"1\",\"value\":\"1\"},{\"text\":\"2\",\"value\":\"2\"},{\"text\":\"3\",\"value\":\"3\"},{\"text\":\"4\",\"value\":\"4\"},{\"text\":\"5\",\"value\":\"5\"}]},"
                + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"validation\":[]}]");
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Service survey");
        details.findViewById(R.id.tvSurveyAnalysis).performClick();
        Activity analysis = Fixture.open(details, com.beltara.activities.SurveyAnalysisActivity.class);
        // With no answers, the analysis must read "0 out of 5".
        Fixture.shows(analysis, "0 out of 5");
    }

    /** The background survey sync while the server cannot be reached: its caller is told that it failed. */
    @Test
    public void syncWithoutTheServerReportsTheFailure() throws Exception {
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL("http://127.0.0.1:1");
        // Fixture.sync sets its flag from onError as well as from onSuccess. With the server
        // unreachable, the wait can be met only through onError.
        Fixture.sync();
    }

    /** A product question: two rows added, the middle one removed, then the last; the first row is left. */
    @Test
    public void productRowsRemovedInTurn() throws Exception {
        // allowMultiple is true, so the form lets more product rows be added.
        String id = f.shared(false, "", "[{\"questionId\":\"p1\",\"type\":\"products\",\"inputType\":\"text\",\"question\":\"Products sold\",\"value\":\"\",\"allowMultiple\":true,\"validation\":[]},"
                + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"validation\":[]}]");
        Fixture.sync();
        SurveyFormActivity form = Fixture.openShared(id);
        // Waits until the product spinner has entries, meaning the products have loaded.
        Host.until("the products", () -> form.findViewById(R.id.prodSpinner) != null
                && ((android.widget.Spinner) form.findViewById(R.id.prodSpinner)).getCount() > 0, Duration.ofSeconds(15));
        androidx.recyclerview.widget.RecyclerView rows = form.findViewById(R.id.prodRecyclerView);
        form.findViewById(R.id.addView).performClick();
        // Two taps on addView give three rows in total.
        form.findViewById(R.id.addView).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // With 3 rows, removing index 1 leaves 2. Index 1 is then the former last row, and
        // removing it leaves the first row alone.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** Create -> a Products question opened offline: Back hands its blank entry back and the survey stays in the editor. */
    @Test
    public void productQuestionBackOffline() throws Exception {
        Activity build = build();
        // The network goes off before the products editor opens.
        Fixture.online(false);
        Fixture.all(build.getWindow().getDecorView(), android.widget.Spinner.class).get(0).setSelection(8);
        Activity editor = Fixture.open(build, com.beltara.activities.SurveyProductActivity.class);
        editor.onBackPressed();
        // Back leaves a result, which is handed to the builder by hand.
        Shadows.shadowOf(build).receiveResult(Shadows.shadowOf(build).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        // The builder must stay open after taking the blank entry.
        assertFalse(build.isFinishing());
    }

    /** Responses, 16 of them: the end of the first page reached offline, then again online, loads the next page. */
    @Test
    public void responsesNextPageAfterOffline() throws Exception {
        String id = f.survey("Shop audit", false, Fixture.FIELDS);
        // 16 answers, one more than the first page's 15 rows.
        for (int i = 0; i < 16; i++) f.submit(id, "Shop " + i);
        SurveyResponseListActivity list = Robolectric.buildActivity(SurveyResponseListActivity.class, new Intent(RuntimeEnvironment.getApplication(), SurveyResponseListActivity.class)
                .putExtra("surveyId", id).putExtra("isSurveyOwner", true)).setup().get();
        ListView rows = list.findViewById(R.id.lv_surveyResponse);
        Host.until("the first page", () -> rows.getAdapter().getCount() == 15, Duration.ofSeconds(15));
        Fixture.online(false);
        // Selecting the last row (index 14) offline must not add rows.
        rows.setSelection(14);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Fixture.online(true);
        // Selecting it again online loads the next page, taking the list from 15 to 16 rows.
        rows.setSelection(14);
        Host.until("the next page", () -> rows.getAdapter().getCount() == 16, Duration.ofSeconds(15));
    }

    /** An answer queued offline goes up together with a check-in queued offline, and leaves the queue. */
    @Test
    public void queuedAnswerLeavesTheQueueWithAQueuedCheckIn() throws Exception {
        String id = f.shared(true, "");
        Fixture.sync();
        // The network goes off after the sync, so the answer below is queued locally.
        Fixture.online(false);
        SurveyListUser list = Fixture.surveyListUser(id);
        Fixture.tapShared(list);
        SurveyFormActivity form = Fixture.open(list, SurveyFormActivity.class);
        Fixture.answer(form, "Kiosk", "9", "");
        android.content.ContentValues checkIn = new android.content.ContentValues();   // as TakeAttendance queues a check-in offline
        checkIn.put("company_id", f.companyId);
        checkIn.put("column_action", "CHECK_IN");
        checkIn.put("lat_long", "18.5,73.8");
        checkIn.put("address", "1 Main Road");
        checkIn.put("created_time", com.beltara.utils.DateUtil.getAttendanceDate());
        checkIn.put("sync", 1);
        checkIn.put("uniqueid", java.util.UUID.randomUUID().toString());
        // The check-in is stored in the same local store that holds the queued answer.
        PostDataBase.insertAttendance(form, checkIn);
        Fixture.online(true);
        // The upload service is started for check-ins (UPLOAD_ATTENDANCE), and it must also send
        // the queued answer.
        Robolectric.buildService(ReportDataUpload.class, new Intent(form, ReportDataUpload.class).setAction(ReportDataUpload.UPLOAD_ATTENDANCE)).create().startCommand(0, 1);
        Host.until("the queued answer", () -> f.responsesQuiet(id).size() == 1, Duration.ofSeconds(15));
        // The queued answer must then be removed: no form of type 0 is left.
        Host.until("the answer out of the queue", () -> PostDataBase.getFormsByType(form, 0).isEmpty(), Duration.ofSeconds(15));
    }
}
