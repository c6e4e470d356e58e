/*
 * Robolectric tests that drive the survey form, the survey list and the poll result screen, and
 * check what each one shows or what reached the backend. Each test sets up its data through the
 * Fixture held in f, opens a screen, acts on its views, and then checks one of two things. It
 * checks either the screen (errors under text boxes, spinner rows, dialogs) or what f reports back
 * through responsesQuiet and previewQuiet. The static helpers errorOf, tap, indexOf and refused
 * are steps shared between tests, and so is stopped, which reads f.
 */
package com.beltara.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.activities.SurveyListUser;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules the survey and poll jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyRulesTest {
    /**
     * Rebuilt before every test by host(), so no test sees data set up by another; the static
     * helpers cannot reach it and use only Fixture's static methods.
     */
    Fixture f;

    @Before
    public void host() throws Exception {
        Host.pointAtStandIns();
        f = new Fixture();
    }

    /** The error shown under the text box of question q<position+1>. */
    static String errorOf(Activity form, int position) {
        // findViewWithTag searches only the views now attached under the decor view, so the
        // question is passed to Fixture.show before the lookup.
        Fixture.show(form, position);
        // Tags count from 1: position 0 looks for "q1" and position 2 for "q3".
        android.view.View v = form.getWindow().getDecorView().findViewWithTag("q" + (position + 1));
        while (!(v instanceof TextInputLayout)) v = (android.view.View) v.getParent();
        // String.valueOf turns an absent error into the text "null", so a cleared error fails the
        // comparison rather than throwing.
        return String.valueOf(((TextInputLayout) v).getError());
    }

    /** The form's text rules, each stopping the submit with its message under the box: required, number greater than, email; all met, it goes up. */
    @Test
    public void textRulesStopTheSubmitUntilMet() throws Exception {
        // The empty second argument adds no fields; dueDateAndOfflineAccessChecks passes a JSON
        // fragment with a leading comma there instead.
        String id = f.shared(false, "");
        Fixture.sync();
        SurveyFormActivity form = Fixture.openShared(id);
        // Each round fixes the answer that failed before and checks the next message. The empty
        // name comes first, then 5, which the greater-than rule refuses with a message ending in
        // its limit " 5", so the limit itself does not pass while 6 does. Last comes "shop@",
        // which has no domain.
        Fixture.answer(form, "", "7", "");
        assertEquals("Shop name is required", errorOf(form, 0));
        Fixture.answer(form, "Corner store", "5", "");
        assertEquals(form.getString(R.string.greater_number) + " 5", errorOf(form, 1));
        Fixture.answer(form, "Corner store", "6", "shop@");
        assertEquals(form.getString(R.string.txt_valid_email), errorOf(form, 2));
        // Checked once, after the last failing round: the form must still be open with no response
        // stored.
        stopped(form, id);
        Fixture.answer(form, "Corner store", "6", "shop@example.com");
        // The answer reaches the backend asynchronously, so the test polls for up to 15 seconds
        // for exactly one response instead of asserting at once.
        Host.until("the answer", () -> f.responsesQuiet(id).size() == 1, Duration.ofSeconds(15));
    }

    /** A required radio and a required checkbox question, and the submit entry. */
    static final String CHOICES = "[{\"questionId\":\"c1\",\"type\":\"radio\",\"inputType\":\"text\",\"question\":\"Colour\",\"value\":\"\",\"masterData\":\"\","
            + "\"validation\":[{\"validationType\":\"required\",\"value\":\"1\",\"errMessage\":\"Pick a colour\"}],"
            + "\"options\":[{\"text\":\"Red\",\"value\":\"Red\",\"checked\":false,\"optionId\":\"o1\"},{\"text\":\"Blue\",\"value\":\"Blue\",\"checked\":false,\"optionId\":\"o2\"}]},"
            + "{\"questionId\":\"c2\",\"type\":\"checkbox\",\"inputType\":\"text\",\"question\":\"Sizes\",\"value\":\"\",\"masterData\":\"\","
            + "\"validation\":[{\"validationType\":\"required\",\"value\":\"1\",\"errMessage\":\"Pick a size\"}],"
            + "\"options\":[{\"text\":\"Small\",\"value\":\"S\",\"checked\":false,\"optionId\":\"o3\"},{\"text\":\"Large\",\"value\":\"L\",\"checked\":false,\"optionId\":\"o4\"}]},"
            + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"validation\":[]}]";

    /** The form's choice rules: a required radio, then a required checkbox stop the submit; answered, the values go up. */
    @Test
    public void choiceRulesStopTheSubmitUntilMet() throws Exception {
        String id = f.shared(false, "", CHOICES);
        Fixture.sync();
        SurveyFormActivity form = Fixture.openShared(id);
        // The first submit has neither choice answered; the second, at 89, has only the radio, so
        // the checkbox rule alone must stop it.
        Fixture.submit(form);
        stopped(form, id);
        tap(form, 0, android.widget.RadioButton.class, "Blue");
        Fixture.submit(form);
        stopped(form, id);
        tap(form, 1, android.widget.CheckBox.class, "Large");
        Fixture.submit(form);
        Host.until("the answer", () -> f.responsesQuiet(id).size() == 1, Duration.ofSeconds(15));
        // The single response's id fetches its stored answers for the check below.
        String rid = f.responsesQuiet(id).get(0).getAsJsonObject().get("responseId").getAsString();
        String answers = f.previewQuiet(id, rid);
        // The checkbox answer is stored as the option's value "L", not its text "Large"; the
        // radio's text and value are both "Blue".
        assertTrue(answers, answers.contains("\"answer\":\"Blue\"") && answers.contains("\"answer\":\"L\""));
    }

    /** The submit was refused: the form stays open and nothing reached the backend. */
    void stopped(Activity form, String surveyId) {
        // Runs up to a second of pending main-looper work so that anything posted by the submit
        // has happened before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(form.isFinishing());
        assertEquals(0, f.responsesQuiet(surveyId).size());
    }

    /**
     * Clicks the first button of the given type under the form's list whose text equals text
     * exactly; when none matches, the error lists the screen's texts to show what was offered.
     */
    static <V extends android.widget.CompoundButton> void tap(Activity form, int question, Class<V> type, String text) {
        Fixture.show(form, question);
        Fixture.all(form.findViewById(R.id.rv_survey_form), type).stream().filter(b -> b.getText().toString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + text + ": " + Host.texts(form))).performClick();
        // Lets the click's handlers run before the caller submits.
        ShadowLooper.idleMainLooper();
    }

    /** A dependent dropdown offers only the rows under the parent's answer (the synced master data). */
    @Test
    public void dependentDropdownFollowsItsParent() throws Exception {
        String id = f.shared(false, "", Fixture.DEPENDENT);
        Fixture.syncWithMasterData();
        SurveyFormActivity form = Fixture.openShared(id);
        Fixture.show(form, 0);
        Spinner state = Fixture.all(form.findViewById(R.id.rv_survey_form), Spinner.class).get(0);
        assertEquals(4, state.getAdapter().getCount());   // the placeholder and three states
        // The city spinner is read only after this selection has been processed, since the
        // parent's answer is what narrows the child's rows.
        state.setSelection(indexOf(state, "Karnataka"));
        ShadowLooper.idleMainLooper();
        Fixture.show(form, 1);
        List<Spinner> spinners = Fixture.all(form.findViewById(R.id.rv_survey_form), Spinner.class);
        // The last spinner found is taken as the dependent city question at position 1.
        Spinner city = spinners.get(spinners.size() - 1);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at (1,1) form a tap that opens the dropdown as
        // a user would, instead of calling performClick.
        city.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        city.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        List<String> cities = new ArrayList<>();
        // Starts at 1 to skip the placeholder at index 0, the same row counted in the state
        // spinner's four.
        for (int i = 1; i < city.getAdapter().getCount(); i++) cities.add(String.valueOf(city.getAdapter().getItem(i)));
        assertEquals(List.of("Bengaluru", "Mysuru"), cities);
    }

    static int indexOf(Spinner s, String item) {
        // Compares the String.valueOf of each item, so any item type works; a missing item fails
        // the test instead of giving -1.
        for (int i = 0; i < s.getAdapter().getCount(); i++) if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) return i;
        throw new AssertionError(item + " not offered");
    }

    /** Opening a shared survey: a passed due date is refused, today's is allowed; offline only a survey with offline access opens. */
    @Test
    public void dueDateAndOfflineAccessChecks() throws Exception {
        // The due date is written as day-month-year with dashes, for example 05-03-2024.
        DateTimeFormatter due = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // Yesterday must be refused and today allowed, so a survey is still open on its due day.
        String past = f.shared(false, ",\"dueDate\":\"" + LocalDate.now().minusDays(1).format(due) + "\"");
        String today = f.shared(false, ",\"dueDate\":\"" + LocalDate.now().format(due) + "\"");
        String online = f.shared(false, "");
        Fixture.sync();
        refused(past, R.string.due_date_expiry_msg);
        // The today case passes through the list tap opening SurveyFormActivity, not through a
        // dialog.
        SurveyListUser list = Fixture.surveyListUser(today);
        Fixture.tapShared(list);
        Fixture.open(list, SurveyFormActivity.class);
        // Offline is set only after the sync, so the list still holds the survey without offline
        // access, and tapping it must be refused.
        Fixture.online(false);
        refused(online, R.string.survey_offline);
    }

    /** Tapping the survey shows the message and opens no form. */
    static void refused(String surveyId, int message) throws Exception {
        SurveyListUser list = Fixture.surveyListUser(surveyId);
        Fixture.tapShared(list);
        ShadowLooper.idleMainLooper();
        // ShadowDialog.getLatestDialog returns the most recent dialog, which must exist and be
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(list.getString(message), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The tap must have started no activity.
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
        dialog.dismiss();
    }

    /** Poll results show the votes; an anonymous poll hides who voted. */
    @Test
    public void pollCountsAndAnonymousVoting() throws Exception {
        JsonObject a = f.member(), b = f.member();
        String pollId = f.createPoll("Venue?", true);
        // Each member posts one vote for answer "Pizza" at index 0 with their own access token.
        for (JsonObject[] v : new JsonObject[][]{{a}, {b}}) Host.call("/submit/poll?companyId=" + f.companyId, v[0].get("accessToken").getAsString(), "{\"pollId\":\"" + pollId + "\",\"indexNo\":0,\"answer\":\"Pizza\"}");
        Activity result = f.pollResult(pollId, Fixture.userId(), "PollDetails");
        // The count label is the str_colon string followed by 2, one for each vote above.
        Fixture.shows(result, result.getString(R.string.str_colon) + "2");
        // The poll was created with true, and the btnUserResponse button must not be shown;
        // isShown is also false when an ancestor is hidden.
        assertFalse(result.findViewById(R.id.btnUserResponse).isShown());
    }
}
