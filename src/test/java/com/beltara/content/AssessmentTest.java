/*
 * Exercises the assessment screens under Robolectric against the test backend, for a user newly
 * signed in before each test. It covers listing, searching and deleting tests; importing questions
 * from a spreadsheet; configuring a test and posting it with a validity window; taking a timed
 * test; and adding a score. Each test builds activities directly, follows screen changes with
 * Host.started, and checks the outcome either on screen through Content.texts or on the backend
 * through serverList, report and /assessment/detail. Tests are mostly seeded with
 * Content.createTest, and Content.until waits out asynchronous loads and network calls.
 */
package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AddScore;
import com.beltara.activities.Assessment;
import com.beltara.activities.AssessmentPost;
import com.beltara.activities.AssessmentPreview;
import com.beltara.activities.ConfigAssessment;
import com.beltara.activities.ImportingContentAssessment;
import com.beltara.activities.OnlineTest;
import com.beltara.activities.StartTestScreen;
import com.beltara.fragments.AssessmentConfigFragment;
import com.beltara.models.AssessmentData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.TimerTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Assessments: the list, importing questions from a sheet, sending a test into a chat, taking it timed, scores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessmentTest {
    /**
     * Both are set for each test by signIn; token authorises every backend call the helpers make.
     */
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    JsonArray serverList() throws Exception {
        JsonObject l = Host.call("/assessment/list", token, "{}");
        // A non-array assessment_list counts as no tests, so size checks read zero.
        return l.get("assessment_list").isJsonArray() ? l.getAsJsonArray("assessment_list") : new JsonArray();
    }

    /**
     * Gathers the texts under the activity's content view into one string, for contains checks.
     */
    String texts(Activity a) { return Content.texts(a.findViewById(android.R.id.content)); }

    /** The list shows the user's assessments; search narrows it, a tap previews one, a long press deletes the one shown. */
    @Test
    public void listsSearchesViewsAndDeletesAssessments() throws Exception {
        Content.createTest(token, "Alpha quiz", 2, "2", "10", "50", false);
        Content.createTest(token, "Beta quiz", 2, "2", "10", "50", false);
        Assessment list = Robolectric.buildActivity(Assessment.class).setup().get();
        ListView tests = list.findViewById(R.id.assessment_list);
        // The adapter fills from the network, so its count is awaited before searching.
        Content.until("both assessments", () -> tests.getAdapter().getCount() == 2);

        ((SearchView) Shadows.shadowOf(list).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("Beta", false);
        Content.until("the search result", () -> tests.getAdapter().getCount() == 1);
        // Clicking the first remaining row starts the preview, which is built from the intent it
        // fired.
        tests.performItemClick(tests.getAdapter().getView(0, null, tests), 0, 0);
        AssessmentPreview preview = Robolectric.buildActivity(AssessmentPreview.class, Host.started(list, "AssessmentPreview")).setup().get();
        // Options are expected to read like "Option 1.2", question number then option number.
        Content.until("the first question", () -> texts(preview).contains("Option 1.2"));

        // The long-press listener is called directly. The first entry of the menu dialog it shows
        // leads to a confirmation, found by its delete button.
        tests.getOnItemLongClickListener().onItemLongClick(tests, tests.getAdapter().getView(0, null, tests), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog confirm = Host.dialogWith(R.id.delete, Duration.ofSeconds(5));
        confirm.findViewById(R.id.delete).performClick();
        // The backend is polled until one test remains; a failing call counts as not yet.
        Content.until("the deletion", () -> { try { return serverList().size() == 1; } catch (Exception e) { return false; } });
        // The one left is Alpha, so the deleted one was the Beta test shown by the search.
        assertEquals("Alpha quiz", serverList().get(0).getAsJsonObject().get("testName").getAsString());
    }

    /** An existing test opened from the list goes from its preview to its settings, which are updated in place. */
    @Test
    public void updatesTheSettingsOfAnExistingTest() throws Exception {
        String id = Content.createTest(token, "Forklift", 3, "3", "10", "50", false);
        Assessment list = Robolectric.buildActivity(Assessment.class).setup().get();
        ListView tests = list.findViewById(R.id.assessment_list);
        Content.until("the assessment", () -> tests.getAdapter().getCount() == 1);
        tests.performItemClick(tests.getAdapter().getView(0, null, tests), 0, 0);
        AssessmentPreview preview = Robolectric.buildActivity(AssessmentPreview.class, Host.started(list, "AssessmentPreview")).setup().get();
        // The preview's done item opens the settings, which are filled from the existing test.
        Shadows.shadowOf(preview).clickMenuItem(R.id.done);
        ConfigAssessment config = Robolectric.buildActivity(ConfigAssessment.class, Host.started(preview, "ConfigAssessment")).setup().get();
        assertEquals("Forklift", ((EditText) config.findViewById(R.id.assessment_name)).getText().toString());

        ((EditText) config.findViewById(R.id.assessment_duration)).setText("20");
        ((EditText) config.findViewById(R.id.assessment_questions_count)).setText("2");
        // The wait polls the test's detail until its duration reads 20.
        config.findViewById(R.id.aButton).performClick();
        Content.until("the update", () -> {
            try { return "20".equals(Host.call("/assessment/detail", token, "{\"testId\":\"" + id + "\"}").getAsJsonObject("assessment_details")
                    .getAsJsonObject("configuration").get("testDuration").getAsString()); } catch (Exception e) { return false; }
        });
        // Still one test on the backend: the settings changed the existing test and did not add a
        // new one.
        assertEquals(1, serverList().size());
    }

    /** Questions come from an Excel sheet picked on the device (a sample sheet is offered by SMS); the preview leads to the settings that create the test. */
    @Test
    public void importsQuestionsFromASheetAndCreatesATest() throws Exception {
        Assessment list = Robolectric.buildActivity(Assessment.class).setup().get();
        Shadows.shadowOf(list).clickMenuItem(R.id.add_assessment);
        ImportingContentAssessment importing = Robolectric.buildActivity(ImportingContentAssessment.class, Host.started(list, "ImportingContentAssessment")).setup().get();
        // Asking for the sample sheet shows a dialog with the answer, which is dismissed before
        // importing.
        importing.findViewById(R.id.requestReport).performClick();
        Content.until("the sample sheet answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Content.dropbox hands the screen a generated sheet: a header row, then two questions.
        // The Answer column holds option numbers, with "1,3" marking two right options.
        Content.dropbox(importing, "Quiz.xlsx", Content.xlsx(new String[][]{{"Question", "Option 1", "Option 2", "Option 3", "Option 4", "Answer"},
                {"Which gas do plants take in?", "Oxygen", "Carbon dioxide", "Helium", "Argon", "2"},
                {"Which are prime?", "2", "4", "5", "9", "1,3"}}));
        AssessmentPreview preview = Robolectric.buildActivity(AssessmentPreview.class, Host.started(importing, "AssessmentPreview")).setup().get();
        // The first question's second option, "Carbon dioxide", shows that the sheet was read in
        // row order.
        Content.until("the first question", () -> texts(preview).contains("Carbon dioxide"));

        Shadows.shadowOf(preview).clickMenuItem(R.id.done);
        ConfigAssessment config = Robolectric.buildActivity(ConfigAssessment.class, Host.started(preview, "ConfigAssessment")).setup().get();
        ((EditText) config.findViewById(R.id.assessment_name)).setText("Science basics");
        ((EditText) config.findViewById(R.id.assessment_duration)).setText("10");
        ((EditText) config.findViewById(R.id.assessment_cutoff)).setText("50");
        // The name, duration and cut-off are typed; saving creates the test on the backend.
        config.findViewById(R.id.aButton).performClick();
        Content.until("the created test", () -> { try { return serverList().size() == 1; } catch (Exception e) { return false; } });
        String id = serverList().get(0).getAsJsonObject().get("testId").getAsString();
        JsonObject created = Host.call("/assessment/detail", token, "{\"testId\":\"" + id + "\"}");
        assertEquals("Science basics", created.getAsJsonObject("assessment_details").get("testName").getAsString());
        assertEquals(2, created.getAsJsonArray("questions").size());
        // The two-answer question keeps "1,3" exactly as it was in the sheet.
        assertEquals("1,3", created.getAsJsonArray("questions").get(1).getAsJsonObject().get("answer").getAsString());
    }

    /** From a chat's assessment button: pick a test, preview it, set its window; the answer is what the chat posts. */
    @Test
    public void sendsATestToAGroupWithAWindow() throws Exception {
        String id = Content.createTest(token, "Fire drill", 3, "3", "15", "60", false);
        AssessmentPost post = Robolectric.buildActivity(AssessmentPost.class).setup().get();
        Content.until("the test in the list", () -> texts(post).contains("Fire drill"));
        ListView tests = post.findViewById(R.id.assessment_list);
        // The row view itself is clicked, not the list item, since this screen reacts to clicks on
        // the row.
        tests.getAdapter().getView(0, null, tests).performClick();
        // Preview and settings both open inside this screen, so their texts and button are looked
        // for on the same activity.
        Content.until("the preview", () -> texts(post).contains("Option 1.2"));
        Shadows.shadowOf(post).clickMenuItem(R.id.done);
        Content.until("the settings", () -> post.findViewById(R.id.aButton) != null);

        ((EditText) post.findViewById(R.id.endDate)).setText("31/12/2099");
        post.findViewById(R.id.aButton).performClick();
        // Posting finishes the screen at once with a result intent for the chat.
        assertTrue(post.isFinishing());
        Intent sent = Shadows.shadowOf(post).getResultIntent();
        assertEquals(id, sent.getStringExtra("testId"));
        assertEquals("Fire drill", sent.getStringExtra("testName"));
        // validTill is the end date followed by 23:59:59, so the window closes at the last second
        // of its end day.
        assertEquals("31/12/2099 23:59:59", sent.getStringExtra("validTill"));
    }

    /** The window settings, recreated (the device turned), still hold the test and post it. */
    @Test
    public void windowSettingsSurviveRecreation() throws Exception {
        String id = Content.createTest(token, "Fire drill", 3, "3", "15", "60", false);
        ActivityController<AssessmentPost> c = Robolectric.buildActivity(AssessmentPost.class).setup();
        Content.until("the test in the list", () -> texts(c.get()).contains("Fire drill"));
        ListView tests = c.get().findViewById(R.id.assessment_list);
        tests.getAdapter().getView(0, null, tests).performClick();
        Content.until("the preview", () -> texts(c.get()).contains("Option 1.2"));
        Shadows.shadowOf(c.get()).clickMenuItem(R.id.done);
        Content.until("the settings", () -> c.get().findViewById(R.id.aButton) != null);
        // recreate stands for a configuration change; the settings fragment has to restore the
        // test's name and id.
        AssessmentPost post = c.recreate().get();
        assertEquals("Fire drill", ((EditText) post.findViewById(R.id.assessment_name)).getText().toString());
        ((EditText) post.findViewById(R.id.endDate)).setText("31/12/2099");
        post.findViewById(R.id.aButton).performClick();
        assertEquals(id, Shadows.shadowOf(post).getResultIntent().getStringExtra("testId"));
    }

    /** A test whose settings carry no cut-off is posted with its window. */
    @Test
    public void testWithoutCutOffIsPosted() throws Exception {
        AssessmentPost post = Robolectric.buildActivity(AssessmentPost.class).setup().get();
        // The configuration carries only a duration and no cut-off.
        AssessmentData data = new Gson().fromJson("{\"assessment_details\":{\"testId\":\"t-1\",\"testName\":\"Open quiz\",\"configuration\":{\"testDuration\":\"10\"}}}", AssessmentData.class);
        // The settings fragment replaces the list in dropbox_fragment; commitNow makes its views
        // exist before the fields are set.
        post.getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_fragment, AssessmentConfigFragment.newInstance(data)).commitNow();
        ((EditText) post.findViewById(R.id.endDate)).setText("31/12/2099");
        post.findViewById(R.id.aButton).performClick();
        assertEquals("t-1", Shadows.shadowOf(post).getResultIntent().getStringExtra("testId"));
    }

    /** A date and a time chosen in pickers that were open while the device turned land in the recreated window settings. */
    @Test
    public void pickersOpenWhileRecreatedFillTheirFields() throws Exception {
        ActivityController<AssessmentPost> c = Robolectric.buildActivity(AssessmentPost.class).setup();
        AssessmentData data = new Gson().fromJson("{\"assessment_details\":{\"testId\":\"t-1\",\"testName\":\"Open quiz\",\"configuration\":{\"testDuration\":\"10\"}}}", AssessmentData.class);
        c.get().getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_fragment, AssessmentConfigFragment.newInstance(data)).commitNow();
        // Clicking the end date and end time fields opens a picker for each; idling the looper
        // lets both show before the recreation.
        c.get().findViewById(R.id.endDate).performClick();
        c.get().findViewById(R.id.endTime).performClick();
        ShadowLooper.idleMainLooper();
        AssessmentPost post = c.recreate().get();
        // The shown dialogs are copied into a new list before the loop clicks them, and any that
        // no longer show are skipped.
        for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {   // the pickers as restored, a value chosen in each
            if (!d.isShowing()) continue;
            // Month 11 is December, since DatePicker months are zero-based.
            if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(2099, 11, 31);
            if (d instanceof TimePickerDialog) ((TimePickerDialog) d).updateTime(9, 5);
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();   // the date picker hands its value on through the looper
        assertEquals("31/12/2099", ((EditText) post.findViewById(R.id.endDate)).getText().toString());
        // Hour 9 and minute 5 must come out as "09:05", both with two digits.
        assertEquals("09:05", ((EditText) post.findViewById(R.id.endTime)).getText().toString());
    }

    /** A question is shown as written: its percent sign and hash are text, not URL escapes. */
    @Test
    public void previewShowsAQuestionWithAPercentSignAsWritten() throws Exception {
        String q = "What is 10% of 50? (see #2)";
        // The question reaches the preview as JSON in the question extra, with four options and
        // answer 2.
        AssessmentPreview preview = Robolectric.buildActivity(AssessmentPreview.class, new Intent(RuntimeEnvironment.getApplication(), AssessmentPreview.class)
                .putExtra("question", "{\"questions\":[{\"question\":\"" + q + "\",\"multiAnswer\":false,\"answer\":\"2\",\"options\":{\"option1\":\"2\",\"option2\":\"5\",\"option3\":\"10\",\"option4\":\"20\"}}]}")).setup().get();
        ShadowWebView web = Shadows.shadowOf((WebView) preview.findViewById(R.id.question));
        // loadData reads its data URL-encoded: "%" starts an escape and "#" ends the page.
        String shown = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : Uri.decode(web.getLastLoadData().data.split("#")[0]);
        assertEquals(q, shown);
    }

    /** The chat's test picker, recreated (the device turned), still holds one list. */
    @Test
    public void testPickerKeepsOneListWhenRecreated() throws Exception {
        AssessmentPost post = Robolectric.buildActivity(AssessmentPost.class).setup().recreate().get();
        // Exactly one fragment may sit in dropbox_fragment; a second would mean the list was added
        // again on recreation.
        assertEquals(1, post.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.dropbox_fragment).count());
    }

    StartTestScreen startScreen(String testId, String groupId) {
        // Builds the start screen for a test in a chat group, under the fixed name "Test".
        return Robolectric.buildActivity(StartTestScreen.class, new Intent(RuntimeEnvironment.getApplication(), StartTestScreen.class)
                .putExtra("testId", testId).putExtra("groupId", groupId).putExtra("testName", "Test")).setup().get();
    }

    OnlineTest start(StartTestScreen screen) throws Exception {
        Content.until("the test details", () -> screen.startTestButton.isShown());   // the button starts visible in its gone summary
        screen.startTestButton.performClick();
        // The test screen is built from the intent the start button fired.
        return Robolectric.buildActivity(OnlineTest.class, Host.started(screen, "OnlineTest")).setup().get();
    }

    JsonArray report(String testId, String groupId) throws Exception {
        // The scores recorded for the test in the group; empty until it is submitted.
        return Host.call("/assessment/report", token, "{\"testId\":\"" + testId + "\",\"groupId\":\"" + groupId + "\"}").getAsJsonArray("scoreDetails");
    }

    /** A test posted in a chat: start it, answer each question, submit; the score is worked out from the answers. */
    @Test
    public void takesATestAndIsScored() throws Exception {
        String id = Content.createTest(token, "Ladder safety", 2, "2", "5", "50", false);
        // The group id is made from the test id, so each test's report stands alone.
        StartTestScreen screen = startScreen(id, "group-" + id);
        OnlineTest test = start(screen);
        // The start screen shows the test's duration of 5.
        assertTrue(texts(screen).contains("5"));
        assertTrue(texts(test).contains(test.getString(R.string.c) + "1"));

        test.findViewById(R.id.ROption2).performClick();            // right
        test.findViewById(R.id.nextP).performClick();
        test.findViewById(R.id.ROption3).performClick();            // wrong
        Shadows.shadowOf(test).clickMenuItem(R.id.done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Content.until("the thank-you", () -> texts(test).length() > 0 && ShadowDialog.getLatestDialog() != null
                && Content.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(test.getString(R.string.txt_thank_you)));
        // One of two answers is right, so the score is 50.
        assertEquals("50", report(id, "group-" + id).get(0).getAsJsonObject().get("score").getAsString());
    }

    /** A score given to a chat post (0 to 100) is sent; more than 100 is refused on the screen. */
    @Test
    public void addsAScoreToAPost() throws Exception {
        AddScore score = Robolectric.buildActivity(AddScore.class, new Intent(RuntimeEnvironment.getApplication(), AddScore.class)
                .putExtra("uuid", "post-1").putExtra("groupId", "group-1")).setup().get();
        ((EditText) score.findViewById(R.id.score)).setText("120");
        Shadows.shadowOf(score).clickMenuItem(R.id.done);
        // A score of 120 keeps the screen open, as it is refused.
        assertFalse(score.isFinishing());
        ((EditText) score.findViewById(R.id.score)).setText("85");
        Shadows.shadowOf(score).clickMenuItem(R.id.done);
        // 85 is accepted, and the screen closes once the score is saved.
        Content.until("the score saved", score::isFinishing);
    }

    /** Rule, timer: when the time runs out the test is submitted with the answers given, and it cannot be taken again. */
    @Test
    public void timeRunningOutSubmitsTheTest() throws Exception {
        String id = Content.createTest(token, "Quick check", 2, "2", "1", "50", false);
        OnlineTest test = start(startScreen(id, "group-t"));
        test.findViewById(R.id.ROption2).performClick();
        // The private timerTask is taken by reflection so that seconds can be ticked by hand.
        java.lang.reflect.Field f = OnlineTest.class.getDeclaredField("timerTask");
        f.setAccessible(true);
        TimerTask tick = (TimerTask) f.get(test);
        test.stopTimer();   // the seconds are ticked here instead
        // Up to 60 ticks, each followed by idling the main looper so the posted text updates land,
        // reach "0:01 min left".
        for (int s = 0; s < 60 && !texts(test).contains("0:01 min left"); s++) { tick.run(); ShadowLooper.idleMainLooper(); }
        assertTrue(texts(test).contains("0:01 min left"));
        // No report exists while time remains.
        assertEquals(0, report(id, "group-t").size());
        // One more tick uses up the time and submits the answers given so far.
        tick.run();
        Content.until("the automatic submission", () -> { try { return report(id, "group-t").size() == 1; } catch (Exception e) { return false; } });
        // The single answer given is right, out of two questions, which gives 50.
        assertEquals("50", report(id, "group-t").get(0).getAsJsonObject().get("score").getAsString());

        StartTestScreen again = startScreen(id, "group-t");
        Content.until("the already-taken note", () -> texts(again).contains("already taken"));
        // Reopened, the start screen says the test was already taken and hides its start button.
        assertEquals(android.view.View.GONE, again.startTestButton.getVisibility());
    }

    /** Rules, cut-off and question count: a cut-off of 100 or more and more questions than the sheet holds are refused. */
    @Test
    public void configRefusesCutOffOf100AndTooManyQuestions() throws Exception {
        String questions = "{\"questions\":[{\"question\":\"Q1\",\"multiAnswer\":false,\"answer\":\"1\",\"options\":{\"option1\":\"A\",\"option2\":\"B\",\"option3\":\"C\",\"option4\":\"D\"}},"
                + "{\"question\":\"Q2\",\"multiAnswer\":false,\"answer\":\"2\",\"options\":{\"option1\":\"A\",\"option2\":\"B\",\"option3\":\"C\",\"option4\":\"D\"}}]}";
        ConfigAssessment config = Robolectric.buildActivity(ConfigAssessment.class, new Intent(RuntimeEnvironment.getApplication(), ConfigAssessment.class)
                .putExtra("question", questions)).setup().get();
        // The count defaults to the number of questions in the sheet, here two.
        assertEquals("2", ((EditText) config.findViewById(R.id.assessment_questions_count)).getText().toString());
        ((EditText) config.findViewById(R.id.assessment_name)).setText("Edge cases");
        ((EditText) config.findViewById(R.id.assessment_duration)).setText("10");
        ((EditText) config.findViewById(R.id.assessment_cutoff)).setText("100");
        config.findViewById(R.id.aButton).performClick();
        // A cut-off of 100 is refused with a note; the next attempt uses 99, which passes that
        // rule.
        Content.until("the cut-off note", () -> texts(config).contains(config.getString(R.string.txt_enter_cut_off_less_100)));

        ((EditText) config.findViewById(R.id.assessment_cutoff)).setText("99");
        ((EditText) config.findViewById(R.id.assessment_questions_count)).setText("3");
        config.findViewById(R.id.aButton).performClick();
        // A count of three is more than the sheet's two questions and is refused.
        Content.until("the count note", () -> texts(config).contains(config.getString(R.string.txt_question_in_files)));
        // Neither refusal created anything on the backend.
        assertEquals(0, serverList().size());
    }

    /** Rules, shuffle and question count: a started test holds the set number of questions, each with its own options. */
    @Test
    public void startedTestHoldsTheSetNumberOfShuffledQuestions() throws Exception {
        // A pool of five questions with three to show, shuffled.
        String id = Content.createTest(token, "Pool", 5, "3", "10", "40", true);
        StartTestScreen screen = startScreen(id, "group-s");
        OnlineTest test = start(screen);
        assertTrue(texts(screen).contains("3"));
        for (int q = 0; q < 3; q++) {
            String shown = texts(test);
            // The regex takes the question number from the first "Option n.m" text; all four
            // options of that same question must be on screen, so options are never mixed across
            // questions.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Option (\\d)\\.\\d").matcher(shown);
            assertTrue(shown, m.find());
            String n = m.group(1);
            for (int o = 1; o <= 4; o++) assertTrue(shown, shown.contains("Option " + n + "." + o));
            // Next is pressed after each question but the last.
            if (q < 2) test.findViewById(R.id.nextP).performClick();
        }
        // On the third question Next is invisible, so the test holds exactly the set three
        // questions.
        assertEquals(android.view.View.INVISIBLE, test.findViewById(R.id.nextP).getVisibility());
    }
}
