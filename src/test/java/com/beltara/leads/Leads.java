package com.beltara.leads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.beltara.Host;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the leads tests share: a team on the stand-in, its customers and leads, screens and their texts. */
final class Leads {
    private Leads() { }

    /** A team's admin (signed in in the app), its company and token. */
    static final class Team {
        String companyId, adminToken;
    }

    static Team team() throws Exception {
        Team t = new Team();
        t.companyId = Host.signIn(Host.newMobile());
        t.adminToken = Host.session("accessToken");
        return t;
    }

    /** A new member of the team (joined and approved at the stand-in), then signed in in the app in the admin's place; returns the member's user id. */
    static String member(Team t) throws Exception {
        String mobile = Host.newMobile();
        String userId = Host.signInToTeam(mobile, t.companyId).getAsJsonObject("data").get("UserId").getAsString();
        com.beltara.activities.PhoneNumberKT phone = open(com.beltara.activities.PhoneNumberKT.class, new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.PhoneNumberKT.class));
        ((android.widget.EditText) phone.findViewById(com.beltara.R.id.phone_number)).setText(mobile);
        phone.findViewById(com.beltara.R.id.logButton).performClick();
        com.beltara.activities.ValidateOtp otp = next(phone, com.beltara.activities.ValidateOtp.class);
        Host.enterOtp(otp, Host.otpFor(mobile));
        started(otp, com.beltara.activities.DashBoardActivity.class);
        return userId;
    }

    static JsonObject post(String token, String path, String json) throws Exception {
        return Host.call(path, token, json);
    }

    /** A customer at lat, lng, added with the token; returns its id. */
    static String customer(String token, String name, double lat, double lng) throws Exception {
        return post(token, "/add/customer", "{\"name\":\"" + name + "\",\"mobileCountryCode\":\"+91\",\"mobileNo\":\"9800000001\",\"address\":\"1 Main Road\","
                + "\"district\":\"Pune\",\"latLong\":[" + lng + "," + lat + "]}").get("customerId").getAsString();
    }

    /** A lead for the customer, posted by the token's user; returns its id. */
    static String lead(String token, String customerId, String name) throws Exception {
        return post(token, "/lead/add", "{\"customerId\":\"" + customerId + "\",\"leadName\":\"" + name + "\",\"leadType\":\"Hot\"}").get("leadId").getAsString();
    }

    static JsonObject detail(String token, String leadId) throws Exception {
        return post(token, "/lead/detail", "{\"leadId\":\"" + leadId + "\"}").getAsJsonObject("response");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity starts, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        return open(screen, started(from, screen));
    }

    /** The intent that starts the screen; other screens started meanwhile (the host keeps one queue for the app) are passed over. */
    static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            Intent i = Host.nextStarted(from, Duration.ofMillis(end - System.currentTimeMillis()));
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName());
    }

    /** Runs the main looper (background work goes on) until the condition holds; false when it never does. */
    static boolean until(BooleanSupplier done, Duration max) throws InterruptedException {
        for (long end = System.currentTimeMillis() + max.toMillis(); System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
        }
        return done.getAsBoolean();
    }

    /** Waits until the screen shows the text. */
    static boolean shows(Activity a, String text) throws InterruptedException {
        return until(() -> Host.texts(a).contains(text), Duration.ofSeconds(10));
    }

    static boolean visible(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
