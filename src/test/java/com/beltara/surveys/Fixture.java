package com.beltara.surveys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.beltara.Host;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The surveys' test fixtures: a signed-in admin, surveys made at the stand-in, and following the app's screens. */
final class Fixture {
    /** A required text, a number above 5, an email and the submit entry. */
    static final String FIELDS = "[{\"questionId\":\"q1\",\"type\":\"textbox\",\"inputType\":\"text\",\"question\":\"Shop name\",\"placeHolder\":\"Shop\",\"value\":\"\","
            + "\"validation\":[{\"validationType\":\"required\",\"value\":\"1\",\"errMessage\":\"Shop name is required\"}]},"
            + "{\"questionId\":\"q2\",\"type\":\"textbox\",\"inputType\":\"number\",\"question\":\"Staff\",\"placeHolder\":\"Staff\",\"value\":\"\",\"number\":\"5\",\"numberValidation\":\"Greater than\",\"validation\":[]},"
            + "{\"questionId\":\"q3\",\"type\":\"textbox\",\"inputType\":\"email\",\"question\":\"Email\",\"placeHolder\":\"Email\",\"value\":\"\",\"validation\":[]},"
            + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"msgOnlineSubmission\":\"Thanks online\",\"msgOfflineSubmission\":\"Thanks offline\",\"validation\":[]}]";

    final String companyId, token;

    Fixture() throws Exception {
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    JsonObject call(String path, String json) throws Exception {
        return Host.call(path + (path.contains("?") ? "&" : "?") + "companyId=" + companyId, token, json);
    }

    /** A published survey with these fields; returns its id. */
    String survey(String name, boolean offline, String fields) throws Exception {
        String id = call("/survey/insert", "{\"offlineAccess\":" + offline + ",\"config\":{\"surveyName\":\"" + name + "\",\"status\":\"PENDING\",\"formLayout\":\"\","
                + "\"components\":[{\"tabIndex\":0,\"tabLabel\":\"\",\"showTabLabel\":true,\"fields\":" + fields + "}]}}")
                .getAsJsonObject("data").get("surveyId").getAsString();
        call("/survey/publish", "{\"surveyId\":\"" + id + "\"}");
        return id;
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

    static void until(BooleanSupplier done, Duration max) throws InterruptedException {
        for (long end = System.currentTimeMillis() + max.toMillis(); !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static String texts(Activity a) {
        StringBuilder b = new StringBuilder();
        Host.visibleTexts(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    /** Waits until the screen shows this text. */
    static void shows(Activity a, String text) throws InterruptedException {
        try { until(() -> texts(a).contains(text), Duration.ofSeconds(15)); }
        catch (AssertionError e) { throw new AssertionError(a.getClass().getSimpleName() + " does not show " + text + ": " + texts(a)); }
    }

    /** The views of this type under the view, in order. */
    static <V extends View> List<V> all(View v, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }
}
