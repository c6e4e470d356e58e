package com.beltara.start;

import static org.junit.Assert.assertFalse;

import com.beltara.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void newNumberCreatesATeamAndReachesHome() throws Exception {
        String companyId = Host.signIn(Host.newMobile());
        assertFalse(companyId.isEmpty());
        System.out.println("member: " + Host.signInToTeam(Host.newMobile(), companyId));
    }
}
