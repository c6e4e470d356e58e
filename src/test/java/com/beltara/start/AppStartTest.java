package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import com.beltara.Host;
import com.beltara.activities.Splash;
import com.beltara.application.App;
import com.beltara.services.MessageService;
import com.beltara.utils.PrefsUtil;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What App.onCreate sets up, and Splash's other routes. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void appStartsTheMessageService() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(MessageService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashSendsAKnownTeamWithoutLoginToTheLogin() throws Exception {
        Host.signIn(Host.newMobile());
        // the team stays known when the login state is dropped (as MessageService.clearSession does)
        PrefsUtil.insertUpdatePrefBoolean(RuntimeEnvironment.getApplication(), "login_details", "login_status", false);
        Host.started(Robolectric.buildActivity(Splash.class).setup().get(), "PhoneNumberKT");
    }

    @Test
    public void splashStopsWhileMockLocationsAreOn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNull(Host.nextStarted(splash, Duration.ofSeconds(4)));
        assertTrue(splash.isFinishing());
    }
}
