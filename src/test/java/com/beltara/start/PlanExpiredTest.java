package com.beltara.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.PlanExpireActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Issue 5, job 7: a team whose plan has ended (the stand-in's STUB_PLAN_DAYS=0) keeps its users on PlanExpireActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlanExpiredTest {
    @Before
    public void host() throws Exception { Host.startStandIn("STUB_PLAN_DAYS=0"); }

    @After
    public void back() throws Exception { Host.stopStandIn(); }

    @Test
    public void expiredPlanLeadsToPlanExpireWhoseWayOnIsSwitchingTeam() throws Exception {
        Host.signIn(Host.newMobile());
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Activity expired = Robolectric.buildActivity(PlanExpireActivity.class, Host.started(home, "PlanExpireActivity")).setup().get();
        StringBuilder texts = new StringBuilder();
        Host.visibleTexts(expired.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains(expired.getString(R.string.your_plan_is_expired_admin)));
        expired.findViewById(R.id.btnSwitchTeam).performClick();
        ShadowLooper.idleMainLooper();
        StringBuilder answer = new StringBuilder();
        Host.visibleTexts(Host.dialogWith(android.R.id.message, Duration.ofSeconds(10)).getWindow().getDecorView(), answer);
        assertTrue(answer.toString(), answer.toString().contains(expired.getString(R.string.message_no_team)));   // the new user has no other team
    }
}
