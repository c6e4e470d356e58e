package com.beltara.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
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
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.services.ReportDataUpload;
import com.beltara.services.SurveyMasterDataService;
import com.beltara.utils.SurveyListAPI;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** One test a job of the surveys part, each from the home screen or the group chat's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyJobsTest {
    Fixture f;

    @Before
    public void host() throws Exception {
        Host.pointAtStandIns();
        f = new Fixture();
    }

    /** Home -> Surveys lists the team's published surveys; the group chat's survey button lists the owner's. */
    @Test
    public void surveyHubsListTheSurveys() throws Exception {
        f.survey("Shop audit", false, Fixture.FIELDS);
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_surveys).performClick();
        Fixture.shows(Fixture.open(home, SurveyDashboard.class), "Shop audit");
        Fixture.shows(f.reportList(), "Shop audit");
        String shared = f.shared(false, "");
        Fixture.sync();
        Fixture.shows(Fixture.surveyListUser(shared), "Outlet check");
    }

    /** Group chat -> surveys -> a survey's details: the due date changed with the date picker, then associated with a member, who gets it. */
    @Test
    public void surveyDetailsDueDateAndAssociate() throws Exception {
        String id = f.survey("Route survey", false, Fixture.FIELDS);
        JsonObject member = f.member();
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Route survey");
        details.findViewById(R.id.tv_changeDueDate).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int year = java.time.LocalDate.now().getYear() + 1;
        picker.updateDate(year, 2, 5);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Fixture.until(() -> f.surveyQuiet(id).contains("\"dueDate\":\"5-3-" + year + "\""), Duration.ofSeconds(15));
        details.findViewById(R.id.btn_associate).performClick();
        Activity associate = Fixture.open(details, com.beltara.activities.SurveyAssociateTabActivity.class);
        String name = "User " + member.get("mobile").getAsString();
        Fixture.shows(associate, name);
        Fixture.all(associate.getWindow().getDecorView(), android.widget.CheckBox.class).stream()
                .filter(c -> c.isShown()).findFirst().get().performClick();
        Shadows.shadowOf(associate).clickMenuItem(R.id.menu_associate_save);
        Fixture.until(associate::isFinishing, Duration.ofSeconds(15));
        assertTrue(Host.call("/user/survey/list?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"status\":\"\"}").toString().contains(id));
    }

    /** Group chat -> surveys -> a shared survey: filled and submitted online; filled offline it is queued and goes up when the network returns. */
    @Test
    public void fillOnlineAndQueuedOfflineThenSynced() throws Exception {
        String id = f.shared(true, "");
        Fixture.sync();
        SurveyListUser list = Fixture.surveyListUser(id);
        Fixture.tapShared(list);
        Fixture.answer(Fixture.open(list, SurveyFormActivity.class), "Corner store", "7", "shop@example.com");
        Fixture.until(() -> f.responsesQuiet(id).size() == 1, Duration.ofSeconds(15));

        Fixture.online(false);
        list = Fixture.surveyListUser(id);
        Fixture.tapShared(list);
        SurveyFormActivity form = Fixture.open(list, SurveyFormActivity.class);
        Fixture.answer(form, "Kiosk", "9", "");
        assertEquals(1, PostDataBase.getFormsByType(form, 0).size());
        Fixture.online(true);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.buildService(ReportDataUpload.class, Fixture.startedService(ReportDataUpload.class)).create().startCommand(0, 1);
        Fixture.until(() -> f.responsesQuiet(id).size() == 2, Duration.ofSeconds(15));
    }

    /** Group chat -> surveys -> create: a text question from its editor, then publish. */
    @Test
    public void buildASurveyAndPublish() throws Exception {
        ReportListActivity hub = f.reportList();
        Shadows.shadowOf(hub).clickMenuItem(R.id.create);
        Activity build = Fixture.open(hub, com.beltara.activities.CreateFormActivity.class);
        ((android.widget.EditText) build.findViewById(R.id.edtFromQuestion)).setText("Store visit");
        android.widget.Spinner type = Fixture.all(build.getWindow().getDecorView(), android.widget.Spinner.class).get(0);
        type.setSelection(1);
        Activity editor = Fixture.open(build, com.beltara.activities.SurveyTextBoxActivity.class);
        ((android.widget.EditText) editor.findViewById(R.id.edtQuestion)).setText("Owner name");
        Shadows.shadowOf(editor).clickMenuItem(R.id.doneIcon);
        Shadows.shadowOf(build).receiveResult(Shadows.shadowOf(build).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        Shadows.shadowOf(build).clickMenuItem(R.id.menu_create_poll);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Fixture.until(build::isFinishing, Duration.ofSeconds(15));
        String list = f.call("/survey/list", "{\"status\":\"PUBLISHED\"}").toString();
        assertTrue(list, list.contains("Store visit") && list.contains("Owner name"));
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
        Fixture.shows(list, "Response - 1");
        list.findViewById(R.id.btn_filter).performClick();
        Activity filter = Fixture.open(list, com.beltara.activities.FilterActivity.class);
        filter.findViewById(R.id.tv_apply).performClick();
        Shadows.shadowOf(list).receiveResult(Shadows.shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        ListView rows = list.findViewById(R.id.lv_surveyResponse);
        Fixture.until(() -> rows.getAdapter().getCount() == 1, Duration.ofSeconds(15));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        SurveyResponsePreviewActivity preview = Fixture.open(list, SurveyResponsePreviewActivity.class);
        Fixture.shows(preview, "Corner store");
        Fixture.all(preview.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(t -> t.getText().toString().equals(preview.getString(R.string.add_remark))).findFirst().get().performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_remark)).setText("Fake shop");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String rid = f.responsesQuiet(id).get(0).getAsJsonObject().get("responseId").getAsString();
        Fixture.until(() -> f.previewQuiet(id, rid).contains("Fake shop"), Duration.ofSeconds(15));
        assertTrue(f.previewQuiet(id, rid).contains("\"isInappropriate\":true"));
    }

    /** Details -> analysis: the radio question's answers as a pie chart with one slice a value. */
    @Test
    public void analysisShowsThePie() throws Exception {
        String id = f.survey("Brand survey", false, Fixture.RADIO);
        f.submitRadio(id, "Blue");
        f.submitRadio(id, "Blue");
        f.submitRadio(id, "Red");
        SurveyDetailsActivity details = f.details(id);
        Fixture.shows(details, "Brand survey");
        details.findViewById(R.id.tvSurveyAnalysis).performClick();
        Activity analysis = Fixture.open(details, com.beltara.activities.SurveyAnalysisActivity.class);
        Fixture.shows(analysis, "Favourite colour");
        Fixture.until(() -> Fixture.all(analysis.getWindow().getDecorView(), com.github.mikephil.charting.charts.PieChart.class).size() > 0, Duration.ofSeconds(10));
        com.github.mikephil.charting.charts.PieChart pie = Fixture.all(analysis.getWindow().getDecorView(), com.github.mikephil.charting.charts.PieChart.class).get(0);
        java.lang.reflect.Field data = pie.getClass().getDeclaredField("mData");
        data.setAccessible(true);
        com.github.mikephil.charting.data.PieDataSet slices = ((com.github.mikephil.charting.data.PieData) data.get(pie)).getDataSet();
        assertEquals(2, slices.getEntryCount());
    }

    /** The web views: a form link in the chat (FeedBackForm) and a survey preview page load their address. */
    @Test
    public void webViewsOpenTheirPages() throws Exception {
        Intent feedback = new Intent(RuntimeEnvironment.getApplication(), FeedBackForm.class).putExtra("title", "Feedback").putExtra("URL", Host.SERVER + "/forms/f1?name=a&mobile=b");
        FeedBackForm form = Robolectric.buildActivity(FeedBackForm.class, feedback).setup().get();
        WebView web = Fixture.all(form.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(Host.SERVER + "/forms/f1?name=User+" + f.mobile + "&mobile=" + f.mobile, Shadows.shadowOf(web).getLastLoadedUrl());
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), SurveyPreviewWebViewActivity.class).putExtra("title", "Preview").putExtra("url", Host.SERVER + "/preview/s1");
        SurveyPreviewWebViewActivity page = Robolectric.buildActivity(SurveyPreviewWebViewActivity.class, preview).setup().get();
        WebView web2 = Fixture.all(page.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(Host.SERVER + "/preview/s1", Shadows.shadowOf(web2).getLastLoadedUrl());
    }

    /** The background sync (as MessageService runs it): the user's surveys into the local list, then the master data rows. */
    @Test
    public void backgroundSyncFillsSurveysAndMasterData() throws Exception {
        String id = f.survey("Dealer survey", true, Fixture.DEPENDENT);
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean done = new AtomicBoolean();
        new SurveyListAPI(app, new SuccessErrorCallback() {
            @Override public void onSuccess() { done.set(true); }
            @Override public void onError() { done.set(true); }
        });
        Fixture.until(done::get, Duration.ofSeconds(15));
        assertEquals(1, PostDataBase.getUserFormListBySurveyId(app, id).size());
        Robolectric.buildService(SurveyMasterDataService.class, Fixture.startedService(SurveyMasterDataService.class)).create().startCommand(0, 1);
        Fixture.until(() -> MasterFormDataBase.getMasterDataRows(app, "City").size() == 6, Duration.ofSeconds(15));
        assertEquals(3, MasterFormDataBase.getMasterDataRows(app, "State").size());
    }

    /** Group chat -> poll: created with two options, a member votes, the creator sees the counts and the voters; a member's poll taken here. */
    @Test
    public void pollCreateVoteAndResults() throws Exception {
        JsonObject member = f.member();
        String pollId = f.createPoll("Lunch?", false);
        Host.call("/submit/poll?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"pollId\":\"" + pollId + "\",\"indexNo\":1,\"answer\":\"Salad\"}");
        Activity result = f.pollResult(pollId, Fixture.userId(), "PollDetails");
        Fixture.shows(result, "Lunch?");
        Fixture.shows(result, result.getString(R.string.str_colon) + "1");
        result.findViewById(R.id.btnUserResponse).performClick();
        Fixture.shows(Fixture.open(result, com.beltara.activities.PollResultsWithUserListActivity.class), "User " + member.get("mobile").getAsString());

        String theirs = Host.call("/create/poll?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"groupId\":\"grp\",\"groupName\":\"Field team\",\"autoPublish\":true,"
                + "\"anonymousVoting\":false,\"dueDate\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"question\":\"Tea or coffee?\",\"options\":[{\"indexNo\":0,\"choice\":\"Tea\"},{\"indexNo\":1,\"choice\":\"Coffee\"}]}")
                .get("pollId").getAsString();
        Activity take = Robolectric.buildActivity(com.beltara.activities.SubmitPollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.SubmitPollActivity.class).putExtra("pollId", theirs)).setup().get();
        Fixture.shows(take, "Coffee");
        androidx.recyclerview.widget.RecyclerView options = take.findViewById(R.id.rvPollOptions);
        options.getChildAt(1).performClick();
        take.findViewById(R.id.btnSubmitPoll).performClick();
        Fixture.until(take::isFinishing, Duration.ofSeconds(15));
        JsonObject counts = Host.call("/poll/result?companyId=" + f.companyId, member.get("accessToken").getAsString(), "{\"pollId\":\"" + theirs + "\"}").getAsJsonObject("response");
        assertEquals(1, counts.getAsJsonArray("pollResponse").get(1).getAsJsonObject().get("votes").getAsInt());
    }
}
