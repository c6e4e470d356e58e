/*
 * Drives the team join flow end to end: askToJoin takes a fresh number from the phone screen
 * through the team search and the join form, requestOnHome sends the admin's first pending
 * notification to the home screen as a broadcast and returns the dialog it opens, and statusOf
 * polls the active-company lookup for the number. Each test signs an admin in through Host first,
 * which returns the company id used to fetch that admin's notifications.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AcceptUserRegistration;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.RegisterCompany;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A new number finds a team and asks to join (RegisterCompany); the admin answers from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void joinRequestIsApprovedByTheAdmin() throws Exception {
        // Each test uses two fresh numbers: the admin's, whose sign-in returns the company id, and
        // the one that asks to join. The team name searched for is "Team " followed by the admin's
        // number.
        String admin = Host.newMobile(), companyId = Host.signIn(admin), mobile = Host.newMobile();
        askToJoin(mobile, "Team " + admin);
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Accept leads on to AcceptUserRegistration, whose intent Host.started takes from the home
        // screen after checking the screen's name.
        requestOnHome(home, companyId).findViewById(R.id.accept).performClick();
        AcceptUserRegistration screen = Robolectric.buildActivity(AcceptUserRegistration.class, Host.started(home, "AcceptUserRegistration")).setup().get();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_accept).performClick();
        // statusOf returns the last value it read, so on a timeout the assertion shows what the
        // server actually answered.
        assertEquals("ACTIVE", statusOf(mobile, "ACTIVE"));
    }

    @Test
    public void joinRequestDeclinedByTheAdminLeavesTheNumberWithoutTeam() throws Exception {
        String admin = Host.newMobile(), companyId = Host.signIn(admin), mobile = Host.newMobile();
        askToJoin(mobile, "Team " + admin);
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        requestOnHome(home, companyId).findViewById(R.id.dismiss).performClick();
        assertEquals("User not found.", statusOf(mobile, "User not found."));
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        // The query includes a fresh number so that no existing team can match it.
        RegisterCompany register = Robolectric.buildActivity(RegisterCompany.class, new Intent().putExtra("comingFrom", "PhoneNumber")).setup().get();
        ((SearchView) register.findViewById(R.id.search)).setQuery("No such team " + Host.newMobile(), false);
        LoginTest.shows(register, "No team found with this name.");
    }

    /** The admin's pending join request, handed to the visible home screen as MessageService does; returns the dialog it opens. */
    static Dialog requestOnHome(DashBoardActivity home, String companyId) throws Exception {
        JsonObject n = Host.call("/user/get/all/pending/notifications?companyId=" + companyId, Host.session("accessToken"), "{}");
        // Only the first pending notification's payload is used, written back out as a JSON string
        // for the intent extra.
        String payload = n.getAsJsonObject("notifications").getAsJsonArray("payload").get(0).toString();
        home.sendBroadcast(new Intent("DASHBOARD_ACTIVITY").putExtra("type", "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST").putExtra("message", payload));
        return Host.dialogWith(R.id.accept, Duration.ofSeconds(5));
    }

    /** The number's state in its (one) team as the login screen learns it, waited for until it is the expected one. */
    static String statusOf(String mobile, String expected) throws Exception {
        String s = null;
        // Polls every 50 ms for up to 10 s and stops once the status equals the expected one. s
        // starts null, so the first pass always runs.
        for (long end = System.currentTimeMillis() + 10000; !expected.equals(s) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            try {
                s = Host.call("/active/company/list", null, "{\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + mobile + "\"}")
                        .getAsJsonArray("companiesList").get(0).getAsJsonObject().get("userStatus").getAsString();
            } catch (AssertionError e) {
                // A failed call surfaces as an AssertionError. The regex keeps only the "message"
                // value from its text, so text holding {"message":"User not found."} becomes User
                // not found.
                s = e.getMessage().replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
            }
        }
        return s;
    }

    /** The join request through the app: the login's create-team dialog, "find a team", search, pick, the form; it ends at ValidateOtp. */
    static void askToJoin(String mobile, String team) throws Exception {
        PhoneNumberKT phone = Robolectric.buildActivity(PhoneNumberKT.class).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText(mobile);
        phone.findViewById(R.id.logButton).performClick();
        Host.dialogWith(R.id.findTeamContainer, Duration.ofSeconds(10)).findViewById(R.id.findTeamContainer).performClick();
        RegisterCompany register = Robolectric.buildActivity(RegisterCompany.class, Host.started(phone, "RegisterCompany")).setup().get();
        ((SearchView) register.findViewById(R.id.search)).setQuery(team, false);
        ListView list = register.findViewById(R.id.lv_company);
        // setQuery with false changes the text without submitting, so this waits up to 10 s for
        // the list adapter to hold at least one team.
        Host.until("the team found", () -> list.getAdapter() != null && !list.getAdapter().isEmpty(), Duration.ofSeconds(10));
        // Tapping the first row's name picks the team. The form's own field is also R.id.name, so
        // it is reached through rl_form rather than from the row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.name).performClick();
        ((EditText) register.findViewById(R.id.rl_form).findViewById(R.id.name)).setText("User " + mobile);
        register.findViewById(R.id.button_send).performClick();
        Host.started(register, "ValidateOtp");
    }
}
