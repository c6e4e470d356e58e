package com.beltara.surveys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.ReportListActivity;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.activities.SurveyListUser;
import com.beltara.models.GroupData;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The surveys' test fixtures: a signed-in admin, surveys made at the stand-in, and following the app's screens. */
final class Fixture {
    /** A required text, a number above 5, an email and the submit entry. */
    static final String FIELDS = "[{\"questionId\":\"q1\",\"type\":\"textbox\",\"inputType\":\"text\",\"question\":\"Shop name\",\"placeHolder\":\"Shop\",\"value\":\"\","
            + "\"validation\":[{\"validationType\":\"required\",\"value\":\"1\",\"errMessage\":\"Shop name is required\"}]},"
            + "{\"questionId\":\"q2\",\"type\":\"textbox\",\"inputType\":\"number\",\"question\":\"Staff\",\"placeHolder\":\"Staff\",\"value\":\"\",\"number\":\"5\",\"numberValidation\":\"Greater than\",\"validation\":[]},"
            + "{\"questionId\":\"q3\",\"type\":\"textbox\",\"inputType\":\"email\",\"question\":\"Email\",\"placeHolder\":\"Email\",\"value\":\"\",\"validation\":[]},"
            + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"msgOnlineSubmission\":\"Thanks online\",\"msgOfflineSubmission\":\"Thanks offline\",\"validation\":[]}]";

    /** A radio question (Red/Blue) and the submit entry. */
    static final String RADIO = "[{\"questionId\":\"r1\",\"type\":\"radio\",\"inputType\":\"text\",\"question\":\"Favourite colour\",\"value\":\"\",\"validation\":[],"
            + "\"options\":[{\"text\":\"Red\",\"value\":\"Red\",\"checked\":false,\"optionId\":\"o1\"},{\"text\":\"Blue\",\"value\":\"Blue\",\"checked\":false,\"optionId\":\"o2\"}]},"
            + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"validation\":[]}]";
    /** A state dropdown and the city dropdown that depends on it (master data), and the submit entry. */
    static final String DEPENDENT = "[{\"questionId\":\"d1\",\"type\":\"dropdown\",\"inputType\":\"text\",\"question\":\"State\",\"masterData\":\"State\",\"placeHolder\":\"Select state\",\"parentReference\":\"\",\"value\":\"\",\"validation\":[],\"options\":[]},"
            + "{\"questionId\":\"d2\",\"type\":\"dropdown\",\"inputType\":\"text\",\"question\":\"City\",\"masterData\":\"City\",\"placeHolder\":\"Select city\",\"parentReference\":\"d1\",\"type1\":\"dependentdropdown\",\"value\":\"\",\"validation\":[],\"options\":[]},"
            + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"validation\":[]}]";

    final String mobile = Host.newMobile(), companyId, token;

    Fixture() throws Exception {
        // An installed app is signed; Robolectric's package has no signatures.
        android.content.pm.PackageInfo app = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (app.signatures == null) app.signatures = new Signature[]{new Signature("00")};
        online(true);   // the host keeps the network state of the test before
        companyId = Host.signIn(mobile);
        token = Host.session("accessToken");
    }

    JsonObject call(String path, String json) throws Exception {
        return Host.call(path + (path.contains("?") ? "&" : "?") + "companyId=" + companyId, token, json);
    }

    /** A published survey of the signed-in admin with these fields; returns its id. */
    String survey(String name, boolean offline, String fields) throws Exception {
        return survey(token, name, offline, fields, "");
    }

    /** A published survey made by the user of this token, config entries added (e.g. ,"dueDate":"01-01-2020"); returns its id. */
    String survey(String by, String name, boolean offline, String fields, String config) throws Exception {
        String id = Host.call("/survey/insert?companyId=" + companyId, by, "{\"offlineAccess\":" + offline + ",\"config\":{\"surveyName\":\"" + name + "\",\"status\":\"PENDING\",\"formLayout\":\"\","
                + "\"components\":[{\"tabIndex\":0,\"tabLabel\":\"\",\"showTabLabel\":true,\"fields\":" + fields + "}]" + config + "}}")
                .getAsJsonObject("data").get("surveyId").getAsString();
        Host.call("/survey/publish?companyId=" + companyId, by, "{\"surveyId\":\"" + id + "\"}");
        return id;
    }

    /** A second user of the team (another phone); the stand-in's login answer with "mobile" added. */
    JsonObject member() throws Exception {
        String mobile = Host.newMobile();
        JsonObject login = Host.signInToTeam(mobile, companyId);
        login.addProperty("mobile", mobile);
        return login;
    }

    static String userId() { return com.beltara.utils.PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), "user_info", "user_id"); }

    /** A survey that a member made, offered to the signed-in user in the group "grp-<id>"; returns its id. */
    String shared(boolean offline, String config) throws Exception {
        return shared(offline, config, FIELDS);
    }

    String shared(boolean offline, String config, String fields) throws Exception {
        String by = member().get("accessToken").getAsString();
        String id = survey(by, "Outlet check", offline, fields, config);
        Host.call("/user/survey/associate?companyId=" + companyId, by, "{\"surveyId\":\"" + id + "\",\"groupsAssociateWithSurvey\":[{\"id\":\"grp-" + id + "\",\"name\":\"Field team\"}],"
                + "\"usersAssociateWithSurvey\":[{\"id\":\"" + userId() + "\",\"name\":\"Me\"}]}");
        return id;
    }

    /** The background survey sync, as MessageService runs it. */
    static void sync() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new com.beltara.utils.SurveyListAPI(RuntimeEnvironment.getApplication(), new com.beltara.interfaces.SuccessErrorCallback() {
            @Override public void onSuccess() { done.set(true); }
            @Override public void onError() { done.set(true); }
        });
        Host.until("the sync", done::get, Duration.ofSeconds(15));
    }

    /** The next started service of this class (others skipped). */
    static Intent startedService(Class<?> service) {
        Intent i;
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        return null;
    }

    /** The group chat's survey list (SurveyListUser, shared tab) of the group the survey is shared with. */
    static SurveyListUser surveyListUser(String surveyId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SurveyListUser.class)
                .putExtra("isAdmin", true).putExtra("isSecondaryAdmin", false).putExtra("groupId", "grp-" + surveyId).putExtra("groupName", "Field team");
        return Robolectric.buildActivity(SurveyListUser.class, i).setup().get();
    }

    /** Taps the first row of the shared surveys list. */
    static void tapShared(Activity list) throws InterruptedException {
        Host.until("the list", () -> list.findViewById(R.id.surveySharedListView) != null
                && ((ListView) list.findViewById(R.id.surveySharedListView)).getAdapter().getCount() > 0, Duration.ofSeconds(10));
        ListView rows = list.findViewById(R.id.surveySharedListView);
        rows.getAdapter().getView(0, null, rows).performClick();
    }

    /** The group chat's survey button: ReportListActivity as GroupPost opens it for an admin. */
    ReportListActivity reportList() {
        return Robolectric.buildActivity(ReportListActivity.class, hub("grp-" + companyId)).setup().get();
    }

    /** How GroupPost opens ReportListActivity for an admin of this group. */
    static Intent hub(String groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class)
                .putExtra("isAdmin", true).putExtra("isSecondaryAdmin", false).putExtra("groupId", groupId);
    }

    /** ReportListActivity -> tap the survey's row -> its details screen. */
    com.beltara.activities.SurveyDetailsActivity details(String surveyId) throws Exception {
        sync();   // the details screen reads the survey from the synced local list
        ReportListActivity hub = reportList();
        Host.until("the list", () -> listOf(hub).getAdapter() != null && listOf(hub).getAdapter().getCount() > 0, Duration.ofSeconds(15));
        ListView rows = listOf(hub);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_survey_row).performClick();
        return open(hub, com.beltara.activities.SurveyDetailsActivity.class);
    }

    static ListView listOf(Activity a) {
        List<ListView> l = all(a.getWindow().getDecorView(), ListView.class);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Scrolls the form to each question in turn and types the answers into the text boxes of q1, q2, ...; then presses submit. */
    static void answer(Activity form, String... texts) throws InterruptedException {
        for (int i = 0; i < texts.length; i++) {
            String tag = "q" + (i + 1);
            show(form, i);
            EditText box = form.getWindow().getDecorView().findViewWithTag(tag);
            if (box == null) throw new AssertionError("no box " + tag + ": " + Host.texts(form));
            box.setText(texts[i]);
        }
        submit(form);
    }

    /** Scrolls the form's list to this question. */
    static void show(Activity form, int position) {
        RecyclerView rv = form.findViewById(R.id.rv_survey_form);
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static void submit(Activity form) throws InterruptedException {
        RecyclerView rv = form.findViewById(R.id.rv_survey_form);
        show(form, rv.getAdapter().getItemCount() - 1);
        android.widget.Button button = all(form.getWindow().getDecorView(), android.widget.Button.class).stream().filter(b -> b.getText().toString().equals("SUBMIT")).findFirst()
                .orElseThrow(() -> new AssertionError("no submit: " + Host.texts(form)));
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The device's network on or off, as ConnectionUtil reads it. */
    static void online(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** An answer to a FIELDS survey given at the stand-in (as another device would send it). */
    void submit(String surveyId, String shop) throws Exception {
        submit(surveyId, shop, "");
    }

    /** The same, given in the group chat of this group. */
    void submit(String surveyId, String shop, String groupId) throws Exception {
        call("/survey/submit", "{\"surveyId\":\"" + surveyId + "\",\"allSurveyData\":[{\"surveyId\":\"" + surveyId + "\",\"sessionId\":\"" + java.util.UUID.randomUUID() + "\",\"groupId\":\"" + groupId + "\",\"groupName\":\"\","
                + "\"surveyData\":[{\"questionId\":\"q1\",\"question\":\"Shop name\",\"answers\":\"" + shop + "\",\"type\":\"plain\"}],"
                + "\"location\":{\"address\":\"MG Road, Bengaluru\",\"locality\":\"MG Road\",\"city\":\"Bengaluru\",\"state\":\"Karnataka\",\"country\":\"India\",\"pinCode\":\"560001\",\"coordinates\":[77.6,12.97]}}]}");
    }

    void submitRadio(String surveyId, String colour) throws Exception {
        call("/survey/submit", "{\"surveyId\":\"" + surveyId + "\",\"allSurveyData\":[{\"surveyId\":\"" + surveyId + "\",\"sessionId\":\"" + java.util.UUID.randomUUID() + "\",\"groupId\":\"\",\"groupName\":\"\","
                + "\"surveyData\":[{\"questionId\":\"r1\",\"question\":\"Favourite colour\",\"answers\":\"" + colour + "\",\"type\":\"plain\"}],\"location\":{}}]}");
    }

    String surveyQuiet(String surveyId) {
        try { return call("/survey/getsurvey", "{\"surveyId\":\"" + surveyId + "\"}").toString(); }
        catch (Exception | AssertionError e) { return ""; }
    }

    String previewQuiet(String surveyId, String responseId) {
        try { return call("/survey/response/preview", "{\"surveyId\":\"" + surveyId + "\",\"responseId\":\"" + responseId + "\",\"isSurveyOwner\":true}").toString(); }
        catch (Exception | AssertionError e) { return ""; }
    }

    /** The survey's responses as the stand-in lists them to the owner (empty on any failure). */
    com.google.gson.JsonArray responsesQuiet(String surveyId) {
        try { return call("/survey/response/list", "{\"surveyId\":\"" + surveyId + "\",\"isSurveyOwner\":true}").getAsJsonObject("responseList").getAsJsonArray("result"); }
        catch (Exception | AssertionError e) { return new com.google.gson.JsonArray(); }
    }

    /** Builds and starts the screen that the activity opens next (checked by name). */
    static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent next = Host.started(from, screen.getSimpleName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits until the screen shows this text. */
    static void shows(Activity a, String text) throws InterruptedException {
        Host.until(text, () -> Host.texts(a).contains(text), Duration.ofSeconds(15));
    }

    /** The views of this type under the view, in order. */
    static <V extends View> List<V> all(View v, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** Group chat -> poll icon: CreatePollActivity as GroupPost opens it; the poll made with options Pizza and Salad, due tomorrow; returns its id (the chat row's file id). */
    String createPoll(String question, boolean anonymous) throws Exception {
        GroupData group = new GroupData();
        group.setId("grp-" + companyId);
        group.setName("Field team");
        group.setAdmin(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.CreatePollActivity.class)
                .putExtra("groupId", group.getId()).putExtra("groupName", group.getName()).putExtra("groupData", group);
        Activity create = Robolectric.buildActivity(com.beltara.activities.CreatePollActivity.class, i).setup().get();
        ((EditText) create.findViewById(R.id.edt_question)).setText(question);
        ((android.widget.TextView) create.findViewById(R.id.edtValidTill)).setText(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date(System.currentTimeMillis() + 86_400_000L)));
        if (anonymous) create.findViewById(R.id.switchAnonymous).performClick();
        create.findViewById(R.id.switchAutoPublish).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView options = create.findViewById(R.id.rvOptionsList);
        String[] labels = {"Pizza", "Salad"};
        for (int k = 0; k < 2; k++) {
            options.scrollToPosition(k);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ((EditText) options.findViewHolderForAdapterPosition(k).itemView.findViewById(R.id.textEditOption)).setText(labels[k]);
        }
        Host.screenshot(create, "poll-create");
        Shadows.shadowOf(create).clickMenuItem(R.id.menu_create_poll);
        Host.until("the poll", () -> create.isFinishing() && pollRow() != null, Duration.ofSeconds(15));
        return pollRow();
    }

    static String pollRow() {
        try (android.database.Cursor c = com.beltara.databases.PostDataBase.openWritableDatabase(RuntimeEnvironment.getApplication())
                .rawQuery("SELECT file_id FROM post_table WHERE type = ? ORDER BY id DESC", new String[]{"POLLING"})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The poll's result screen as the chat opens it. */
    Activity pollResult(String pollId, String createdBy, String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.PollResultActivity.class)
                .putExtra("pollId", pollId).putExtra("createdBy", createdBy).putExtra("pollType", type);
        return Robolectric.buildActivity(com.beltara.activities.PollResultActivity.class, i).setup().get();
    }

    /** The background sync with its master data download (SurveyMasterDataService run as started). */
    static void syncWithMasterData() throws Exception {
        sync();
        Intent service = startedService(com.beltara.services.SurveyMasterDataService.class);
        Robolectric.buildService(com.beltara.services.SurveyMasterDataService.class, service).create().startCommand(0, 1);
        Host.until("the rows", () -> com.beltara.databases.MasterFormDataBase.getMasterDataRows(RuntimeEnvironment.getApplication(), "City").size() > 0, Duration.ofSeconds(15));
    }

    /** Group chat -> surveys -> the shared survey's form. */
    static SurveyFormActivity openShared(String surveyId) throws Exception {
        SurveyListUser list = surveyListUser(surveyId);
        tapShared(list);
        return open(list, SurveyFormActivity.class);
    }
}
