/*
 * Covers users in more than one team under Robolectric. It tests choosing a team at login and
 * switching from the profile's team switcher, with and without Host.messageService running. It
 * also tests creating a team from the switcher, accepting invitations from the home screen or from
 * CompanyInvitationActivity, and join requests on an admin's home screen, including a recreated
 * screen and an unreachable server. Teams come from Host.signIn, after which Host.session serves
 * that number's token, so the order of signIn calls decides whose token later API calls carry.
 * logIn drives the login's team choice, switcher opens the profile's list, and TeamTest supplies
 * the join-request steps.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.CompanyInvitationActivity;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.ProfileActivity;
import com.beltara.activities.UserRegistration;
import com.beltara.activities.ValidateOtp;
import com.beltara.dialog.CompanyInvitationDialog;
import com.beltara.models.CompanyInviteModel;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.google.gson.Gson;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A number in two teams picks one at login, switches to the other, accepts an invitation. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTeamTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void memberOfTwoTeamsPicksOneAtLoginAndSwitchesToTheOther() throws Exception {
        String a = Host.newMobile(), b = Host.newMobile(), user = Host.newMobile();
        // Each signIn makes a team under its own admin number, and user is then added to it, so
        // user ends up in both teams.
        String teamA = Host.signIn(a);
        Host.signInToTeam(user, teamA);
        String teamB = Host.signIn(b);
        Host.signInToTeam(user, teamB);
        // Teams are named "Team " plus the admin's number, which is the label the login's team
        // choice is matched against.
        logIn(user, "Team " + a);
        assertEquals(teamA, Host.session("companyId"));
        Host.messageService();   // running on a device since the app's start
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = switcher(profile);
        // RecyclerView.getChildCount counts only rows currently laid out, so team B's row must be
        // on screen. If no company_name matches, nothing is clicked and the wait below times out.
        for (int i = 0; i < list.getChildCount(); i++)   // the first row offers a new team: this user administers none
            if (((TextView) list.getChildAt(i).findViewById(R.id.company_name)).getText().toString().equals("Team " + b)) list.getChildAt(i).findViewById(R.id.companySwitchLayout).performClick();
        // The profile screen finishing marks the end of the switch; only then is the stored
        // companyId compared.
        Host.until("the switch to end by closing the screen it was opened from", profile::isFinishing, Duration.ofSeconds(15));
        assertEquals(teamB, Host.session("companyId"));
    }

    @Test
    public void newTeamCreatedFromTheSwitcherOpensItsHomeScreen() throws Exception {
        String user = Host.newMobile(), team = Host.signIn(Host.newMobile());
        Host.signInToTeam(user, team);
        // user is in one team only, so requestOtp goes straight to ValidateOtp without a team
        // choice.
        ValidateOtp otp = LoginTest.requestOtp(user);
        Host.enterOtp(otp, Host.otpFor(user));
        Host.started(otp, "DashBoardActivity");
        Host.messageService();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        switcher(profile).getChildAt(0).findViewById(R.id.companySwitchLayout).performClick();   // "Add new team"
        // The form is built from the Intent the switcher row started.
        UserRegistration form = Robolectric.buildActivity(UserRegistration.class, Host.started(profile, "UserRegistration")).setup().get();
        ((EditText) form.findViewById(R.id.et_companyName)).setText("Harbour Logistics");
        ((EditText) form.findViewById(R.id.email)).setText("u" + user + "@example.com");
        form.findViewById(R.id.button_send).performClick();
        Host.dialogWith(android.R.id.button1, Duration.ofSeconds(10)).findViewById(android.R.id.button1).performClick();   // go on to the new team
        Host.started(form, "DashBoardActivity");   // the new team has no surveys
        // The stored companyId must now be the new team's, not the one the user logged in with.
        assertNotEquals(team, Host.session("companyId"));
    }

    /** The profile's team switcher, once its list has loaded. */
    static RecyclerView switcher(ProfileActivity profile) throws Exception {
        // Waits up to five seconds for a dialog holding R.id.company_list, then up to ten more for
        // its first rows, since the list fills after loading.
        profile.findViewById(R.id.tv_switchTeam).performClick();
        RecyclerView list = Host.dialogWith(R.id.company_list, Duration.ofSeconds(5)).findViewById(R.id.company_list);
        Host.until("the teams", () -> list.getChildCount() > 0, Duration.ofSeconds(10));
        return list;
    }

    @Test
    public void invitationToAnotherTeamIsAcceptedFromTheHomeScreen() throws Exception {
        String a = Host.newMobile(), b = Host.newMobile(), user = Host.newMobile();
        Host.signIn(b);
        // b is still the signed-in number here, so the invitation to user comes from b's team.
        Host.call("/user/invite", Host.session("accessToken"), "{\"mobileCountryCode\":\"+91\",\"mobile\":\"" + user + "\",\"name\":\"User " + user + "\"}");
        String teamA = Host.signIn(a);
        Host.signInToTeam(user, teamA);
        // user logs in to team A, so the invitation from b's team is still pending.
        logIn(user, "Team " + a);
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Fetched with the user's team-A token; the Gson round trip through CompanyInviteModel
        // keeps only the fields that model maps.
        String pending = Host.call("/user/company/pending/invitation?companyId=" + teamA, Host.session("accessToken"), "{}").toString();
        home.sendBroadcast(new Intent("DASHBOARD_ACTIVITY").putExtra("type", "JOIN_COMPANY_INVITATION")   // as MessageService hands it on
                .putExtra("message", new Gson().toJson(new Gson().fromJson(pending, CompanyInviteModel.class))));
        CompanyInvitationActivity invitations = Robolectric.buildActivity(CompanyInvitationActivity.class, Host.started(home, "CompanyInvitationActivity")).setup().get();
        RecyclerView rows = invitations.findViewById(R.id.rv_invite_list);
        // Joins through the first row of the invitation list.
        rows.getChildAt(0).findViewById(R.id.btn_join).performClick();
        // Polls the company list for user every 50 ms for up to 10 seconds while it still shows
        // INVITED. Each round idles the main looper so the app's join callbacks can run; a timeout
        // just leaves the loop and the checks below fail.
        for (long end = System.currentTimeMillis() + 10000; Host.call("/active/company/list", null, "{\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + user + "\"}")
                .toString().contains("INVITED") && System.currentTimeMillis() < end; Thread.sleep(50)) ShadowLooper.idleMainLooper();
        // After the join, the list must show ACTIVE and no INVITED entry.
        assertNotEquals(-1, Host.call("/active/company/list", null, "{\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + user + "\"}").toString().indexOf("ACTIVE"));
        assertEquals(-1, Host.call("/active/company/list", null, "{\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + user + "\"}").toString().indexOf("INVITED"));
    }

    /** "Join and switch" on the invitation the user came in for makes the invited team the current one, with no message service running. */
    @Test
    public void invitationAcceptedWithJoinAndSwitchMovesToTheInvitedTeam() throws Exception {
        String a = Host.newMobile(), b = Host.newMobile(), user = Host.newMobile();
        String teamA = Host.signIn(a);
        Host.signInToTeam(user, teamA);
        String teamB = Host.signIn(b);   // a member of a team gets the invitation as a notification
        Host.call("/user/invite", Host.session("accessToken"), "{\"mobileCountryCode\":\"+91\",\"mobile\":\"" + user + "\",\"name\":\"User " + user + "\"}");
        logIn(user, "Team " + a);
        String pending = Host.call("/user/company/pending/invitation?companyId=" + teamA, Host.session("accessToken"), "{}").toString();
        // INVITED_COMPANY_ID names team B as the invitation the user came in for; the list extra
        // uses the same Gson round trip as the home-screen test.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CompanyInvitationActivity.class).putExtra("INVITED_COMPANY_ID", teamB)
                .putExtra("INVITED_COMPANY_LIST", new Gson().toJson(new Gson().fromJson(pending, CompanyInviteModel.class)));
        CompanyInvitationActivity invitations = Robolectric.buildActivity(CompanyInvitationActivity.class, open).setup().get();
        ((RecyclerView) invitations.findViewById(R.id.rv_invite_list)).getChildAt(0).findViewById(R.id.btn_join).performClick();
        // Host.session can throw while no companyId is stored, as assertLoggedOut relies on, so a
        // throw counts as not yet switched instead of ending the wait.
        Host.until("the switch to the invited team", () -> { try { return teamB.equals(Host.session("companyId")); } catch (Exception e) { return false; } }, Duration.ofSeconds(15));
    }

    /** A join request on the admin's home screen survives the screen being recreated (counted once) and its reject takes it off the pending count. */
    @Test
    public void joinRequestSurvivesRecreationAndItsRejectRestoresThePendingCount() throws Exception {
        String admin = Host.newMobile(), companyId = Host.signIn(admin), mobile = Host.newMobile();
        TeamTest.askToJoin(mobile, "Team " + admin);
        ActivityController<DashBoardActivity> home = Robolectric.buildActivity(DashBoardActivity.class).setup();
        TeamTest.requestOnHome(home.get(), companyId);
        // Read after the first home screen has shown the request. For example, if it is 1 here, it
        // must still be 1 after recreation and 0 after the reject.
        int pending = PrefsUtil.fetchPrefInt(home.get(), "notification_count", companyId);   // one for each home screen showing the request
        home.recreate();   // the device turned
        // The request dialog must come back on the recreated screen.
        Dialog request = Host.dialogWith(R.id.accept, Duration.ofSeconds(5));
        assertEquals("User " + mobile, ((TextView) request.findViewById(R.id.grp_name)).getText().toString());
        // Recreation must not count the same request a second time.
        assertEquals(pending, PrefsUtil.fetchPrefInt(home.get(), "notification_count", companyId));
        request.findViewById(R.id.dismiss).performClick();
        // The reject must lower the count by exactly one, checked by polling.
        Host.until("the pending count one less", () -> PrefsUtil.fetchPrefInt(home.get(), "notification_count", companyId) == pending - 1, Duration.ofSeconds(10));
    }

    /** With the server out of reach, a join request's reject and an invitation's join drop their spinner and say so. */
    @Test
    public void rejectAndJoinWithTheServerOutOfReachSaySo() throws Exception {
        String admin = Host.newMobile(), companyId = Host.signIn(admin), mobile = Host.newMobile();
        TeamTest.askToJoin(mobile, "Team " + admin);
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Changes the app's stored server URL so the reject and join below cannot reach the
        // server.
        new SessionManager(home).setServerURL("http://127.0.0.1:1/");
        Dialog request = TeamTest.requestOnHome(home, companyId);
        // The toast count is taken before each click, so the wait reacts only to a toast shown
        // after it.
        int told = ShadowToast.shownToastCount();
        request.findViewById(R.id.dismiss).performClick();
        Host.until("the reject's failure told", () -> ShadowToast.shownToastCount() > told, Duration.ofSeconds(10));
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // The failure must also hide the dialog's progress_bar.
        assertEquals(View.GONE, request.findViewById(R.id.progress_bar).getVisibility());

        // The dialog is built by hand, with its public title and companyId fields set before show,
        // instead of arriving from a notification.
        CompanyInvitationDialog invitation = new CompanyInvitationDialog();
        invitation.title = home.getString(R.string.invitation_to_join_company);
        invitation.companyId = companyId;
        invitation.show(home.getSupportFragmentManager(), "invitation");
        Dialog join = Host.dialogWith(R.id.accept, Duration.ofSeconds(5));
        int toldBefore = ShadowToast.shownToastCount();
        join.findViewById(R.id.accept).performClick();
        Host.until("the join's failure told", () -> ShadowToast.shownToastCount() > toldBefore, Duration.ofSeconds(10));
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, join.findViewById(R.id.progress_bar).getVisibility());
    }

    /** Logs a number in through PhoneNumberKT, picking the named team in the app's team choice, and ValidateOtp, up to the home screen. */
    static void logIn(String mobile, String team) throws Exception {
        PhoneNumberKT phone = Robolectric.buildActivity(PhoneNumberKT.class).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText(mobile);
        phone.findViewById(R.id.logButton).performClick();
        // The team choice is found as the dialog with a positive button; its items are matched by
        // toString against the team name.
        AlertDialog choice = (AlertDialog) Host.dialogWith(android.R.id.button1, Duration.ofSeconds(10));
        ListView teams = choice.getListView();
        // performItemClick gets the index as both position and id; if no item matches, nothing is
        // selected before the positive button is pressed.
        for (int i = 0; i < teams.getCount(); i++) if (teams.getItemAtPosition(i).toString().equals(team)) teams.performItemClick(teams, i, i);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // ValidateOtp is built from the Intent PhoneNumberKT started after the choice.
        ValidateOtp otp = Robolectric.buildActivity(ValidateOtp.class, Host.started(phone, "ValidateOtp")).setup().get();
        Host.enterOtp(otp, Host.otpFor(mobile));
        Host.started(otp, "DashBoardActivity");
    }

    /** The switch goes on to the other team when no message service is connected (nothing to disconnect first). */
    @Test
    public void switchWithNoMessageServiceReachesTheOtherTeam() throws Exception {
        String a = Host.newMobile(), b = Host.newMobile(), user = Host.newMobile();
        // Creates team A and adds user in one step; team A's id is not kept because only team B is
        // checked.
        Host.signInToTeam(user, Host.signIn(a));
        String teamB = Host.signIn(b);
        Host.signInToTeam(user, teamB);
        logIn(user, "Team " + a);
        // Unlike the first switch test, Host.messageService is never called here.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = switcher(profile);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.company_name)).getText().toString().equals("Team " + b)) list.getChildAt(i).findViewById(R.id.companySwitchLayout).performClick();
        Host.until("the switch to end by closing the screen it was opened from", profile::isFinishing, Duration.ofSeconds(15));
        assertEquals(teamB, Host.session("companyId"));
    }

    /** A new team made from the switcher opens its home screen when no message service is connected. */
    @Test
    public void newTeamWithNoMessageServiceOpensItsHomeScreen() throws Exception {
        String user = Host.newMobile(), team = Host.signIn(Host.newMobile());
        Host.signInToTeam(user, team);
        ValidateOtp otp = LoginTest.requestOtp(user);
        Host.enterOtp(otp, Host.otpFor(user));
        Host.started(otp, "DashBoardActivity");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        switcher(profile).getChildAt(0).findViewById(R.id.companySwitchLayout).performClick();   // "Add new team"
        UserRegistration form = Robolectric.buildActivity(UserRegistration.class, Host.started(profile, "UserRegistration")).setup().get();
        ((EditText) form.findViewById(R.id.et_companyName)).setText("Harbour Logistics");
        ((EditText) form.findViewById(R.id.email)).setText("u" + user + "@example.com");
        form.findViewById(R.id.button_send).performClick();
        Host.dialogWith(android.R.id.button1, Duration.ofSeconds(10)).findViewById(android.R.id.button1).performClick();
        Host.started(form, "DashBoardActivity");
        assertNotEquals(team, Host.session("companyId"));
    }
}
