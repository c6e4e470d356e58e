/*
 * Calls Host.startStandIn with STUB_PLAN_DAYS=0 before each test, creates a team through direct
 * API calls and logs its admin in through the app. It keeps the InviteUser Intent that this login
 * produced. Both tests then show that an ended plan sends the admin to PlanExpireActivity, once
 * from the invite screen and once from home, and @After calls Host.stopStandIn.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.InviteUser;
import com.beltara.activities.PlanExpireActivity;
import com.beltara.activities.ValidateOtp;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A team whose plan has ended (the stand-in's STUB_PLAN_DAYS=0) keeps its users on PlanExpireActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlanExpiredTest {
    private Intent invite;

    /** A team made at the stand-in; its admin logs in through the app, which offers inviting users first. */
    @Before
    public void host() throws Exception {
        Host.startStandIn("STUB_PLAN_DAYS=0");
        String mobile = Host.newMobile(), team = "{\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + mobile
                + "\",\"isRequiredToCreateCompany\":true,\"createCompanyDetails\":{\"request_data\":{\"name\":\"Team " + mobile + "\"}}";
        Host.call("/user/generate/otp", null, team + "}");
        Host.call("/user/login", null, team + ",\"otp\":" + Host.otpFor(mobile) + "}");
        Host.grantLoginPermissions();
        ValidateOtp otp = LoginTest.requestOtp(mobile);
        Host.enterOtp(otp, Host.otpFor(mobile));
        // An admin's first login goes to InviteUser; the Intent is kept so that screen can be
        // built later.
        invite = Host.started(otp, "InviteUser");
    }

    @After
    public void back() throws Exception { Host.stopStandIn(); }

    @Test
    public void expiredPlanKeepsTheAdminFromInviting() throws Exception {
        InviteUser users = Robolectric.buildActivity(InviteUser.class, invite).setup().get();
        Host.started(users, "PlanExpireActivity");
        // InviteUser must finish itself after sending the admin on.
        assertTrue(users.isFinishing());
    }

    @Test
    public void expiredPlanLeadsToPlanExpireWhoseWayOnIsSwitchingTeam() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Activity expired = Robolectric.buildActivity(PlanExpireActivity.class, Host.started(home, "PlanExpireActivity")).setup().get();
        // The screen's texts serve as the assertion message, so a failure shows what the screen
        // did say.
        assertTrue(Host.texts(expired), Host.texts(expired).contains(expired.getString(R.string.your_plan_is_expired_admin)));
        expired.findViewById(R.id.btnSwitchTeam).performClick();
        TextView answer = Host.dialogWith(android.R.id.message, Duration.ofSeconds(10)).findViewById(android.R.id.message);
        assertEquals(expired.getString(R.string.message_no_team), answer.getText().toString());   // the new user has no other team
    }
}
