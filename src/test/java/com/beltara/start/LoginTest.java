package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.MainActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.Splash;
import com.beltara.activities.ValidateOtp;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro's way on, creating a team at login, logging in with the OTP, and Splash once logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void introGetStartedOpensTheLogin() throws Exception {
        MainActivity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup page = (ViewGroup) intro.findViewById(R.id.view).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();   // "Get started" (the intro pages have a "text" of their own)
        Host.started(intro, "PhoneNumberKT");
    }

    @Test
    public void newNumberCreatesATeamAndSplashThenOpensHome() throws Exception {
        String companyId = Host.signIn(Host.newMobile());
        assertTrue(companyId.length() > 0);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.started(splash, "DashBoardActivity");
    }

    @Test
    public void memberLogsInWithTheOtp() throws Exception {
        String companyId = Host.signIn(Host.newMobile()), mobile = Host.newMobile();
        Host.signInToTeam(mobile, companyId);
        ValidateOtp otp = requestOtp(mobile);
        Host.enterOtp(otp, Host.otpFor(mobile));
        assertEquals(DashBoardActivity.class.getName(), Host.nextStarted(otp, Duration.ofSeconds(20)).getComponent().getClassName());
        assertEquals(null, Host.nextStarted(otp, Duration.ofSeconds(2)));   // one home screen, not one for each list that loads
        assertEquals(companyId, Host.session("companyId"));
    }

    @Test
    public void wrongOtpIsRefusedWithTheServersMessage() throws Exception {
        String companyId = Host.signIn(Host.newMobile()), mobile = Host.newMobile();
        Host.signInToTeam(mobile, companyId);
        ValidateOtp otp = requestOtp(mobile);
        String right = Host.otpFor(mobile), wrong = right.charAt(0) == '9' ? "1" + right.substring(1) : "9" + right.substring(1);
        Host.enterOtp(otp, wrong);
        shows(otp, "Incorrect OTP. Please enter the OTP sent to your mobile number.");
        assertEquals(null, Host.nextStarted(otp, Duration.ofMillis(500)));
    }

    @Test
    public void numberShorterThanSixDigitsIsRefusedOnTheScreen() throws Exception {
        Host.grantLoginPermissions();
        PhoneNumberKT phone = Robolectric.buildActivity(PhoneNumberKT.class).setup().get();
        phone.findViewById(R.id.logButton).performClick();
        shows(phone, phone.getString(R.string.enter_mobile_number));
        ((EditText) phone.findViewById(R.id.phone_number)).setText("98765");
        phone.findViewById(R.id.logButton).performClick();
        shows(phone, phone.getString(R.string.invalid_mobile_number));
        assertEquals(null, Host.nextStarted(phone, Duration.ofMillis(500)));
    }

    /** Waits until the screen shows the text (the app's messages are snackbars), and until it goes: one left showing holds back the next test's (SnackbarManager is one for the process). */
    static void shows(android.app.Activity screen, String text) throws Exception {
        Host.until(text, () -> Host.texts(screen).contains(text), Duration.ofSeconds(10));
        Host.until("the message to go", () -> !Host.texts(screen).contains(text), Duration.ofSeconds(10));
    }

    /** The login screen with a number that belongs to one team: straight on to ValidateOtp. */
    static ValidateOtp requestOtp(String mobile) throws Exception {
        PhoneNumberKT phone = Robolectric.buildActivity(PhoneNumberKT.class).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText(mobile);
        phone.findViewById(R.id.logButton).performClick();
        return Robolectric.buildActivity(ValidateOtp.class, Host.started(phone, "ValidateOtp")).setup().get();
    }
}
