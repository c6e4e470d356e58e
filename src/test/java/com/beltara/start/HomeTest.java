/*
 * Checks the home screen and three ways a session ends under Robolectric: the group list after a
 * group is made through the API, logout from the profile, a server-side logout met as HTTP 401,
 * and a TEAM_ARCHIVED broadcast. Each logout path confirms a dialog, expects PhoneNumberKT to be
 * started, and then runs assertLoggedOut. That helper checks the stored login flag, the stored
 * token and the server's answer to the old token.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.ProfileActivity;
import com.beltara.activities.Splash;
import com.beltara.utils.PrefsUtil;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen lists the team's groups; logging out (profile, HTTP 401, TEAM_ARCHIVED) returns to the login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void homeListsTheTeamsGroup() throws Exception {
        String companyId = Host.signIn(Host.newMobile());
        // The group is made directly at the server with the admin's token, so the home screen must
        // fetch it on its own once built.
        Host.call("/group/create?companyId=" + companyId, Host.session("accessToken"), "{\"groupName\":\"Field sales\"}");
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Host.until("the group listed", () -> Host.texts(home).contains("[Field sales]"), Duration.ofSeconds(10));
    }

    @Test
    public void logoutFromTheProfileReturnsToTheLoginAndSplashToTheIntro() throws Exception {
        Host.signIn(Host.newMobile());
        // The token is kept before logout because assertLoggedOut must still show it to the server
        // after the app has cleared it.
        String token = Host.session("accessToken");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.tv_logout).performClick();
        Host.dialogWith(android.R.id.button1, Duration.ofSeconds(5)).findViewById(android.R.id.button1).performClick();
        Host.started(profile, "PhoneNumberKT");
        assertLoggedOut(token);
        // With the login cleared, Splash must send the user to the intro MainActivity, not the
        // home screen.
        Host.started(Robolectric.buildActivity(Splash.class).setup().get(), "MainActivity");
    }

    @Test
    public void sessionEndedByTheServerLogsOutOn401() throws Exception {
        Host.signIn(Host.newMobile());
        String token = Host.session("accessToken");
        Host.call("/user/logout", token, "{}");   // e.g. the session ended on the server
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Host.dialogWith(android.R.id.button1, Duration.ofSeconds(10)).findViewById(android.R.id.button1).performClick();
        // The Intent to the login screen must carry the mComing extra with the expired-session
        // reason.
        assertEquals("Session Expired", Host.started(home, "PhoneNumberKT").getStringExtra("mComing"));
        assertLoggedOut(token);
    }

    @Test
    public void archivedTeamLogsOut() throws Exception {
        String companyId = Host.signIn(Host.newMobile());
        String token = Host.session("accessToken");
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // A broadcast with the DASHBOARD_ACTIVITY action, type TEAM_ARCHIVED and the signed-in
        // team's own companyId.
        home.sendBroadcast(new Intent("DASHBOARD_ACTIVITY").putExtra("type", "TEAM_ARCHIVED").putExtra("companyId", companyId));
        Host.dialogWith(android.R.id.button1, Duration.ofSeconds(5)).findViewById(android.R.id.button1).performClick();
        Host.started(home, "PhoneNumberKT");
        assertLoggedOut(token);
    }

    /**
     * The first block throws AssertionError if the token is still readable; as an Error it escapes
     * catch (Exception), which only absorbs Host.session failing on a missing value. The second
     * block turns this around: Host.call is expected to fail with an AssertionError whose message
     * contains 401. If it returns instead, the IllegalStateException is not caught by catch
     * (AssertionError) and fails the test.
     */
    static void assertLoggedOut(String token) throws Exception {
        assertFalse(PrefsUtil.fetchPrefBoolean(RuntimeEnvironment.getApplication(), "login_details", "login_status"));
        try {
            Host.session("accessToken");
            throw new AssertionError("the token is still stored");
        } catch (Exception cleared) { }
        try {
            Host.call("/user/info", token, "{}");
            throw new IllegalStateException("the server still accepts the token");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("401"));
        }
    }
}
