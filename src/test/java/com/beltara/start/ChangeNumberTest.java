/*
 * Drives the change-number flow end to end under Robolectric: a signed-in user passes the
 * explanation screen, enters the old and new numbers, and confirms with an OTP. Each screen is
 * built from the Intent the previous one started, so the extras passed along reach ValidateOtp.
 * The final checks ask, through TeamTest.statusOf, about both numbers.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.ChangeNumberActivity;
import com.beltara.activities.ChangeNumberMsgActivity;
import com.beltara.activities.ValidateOtp;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the mobile number (ChangeNumberMsgActivity -> ChangeNumberActivity -> ValidateOtp in change-number mode). */
@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void numberIsChangedWithTheOtpSentToTheNewNumber() throws Exception {
        // Two fresh numbers: the account signs in with old and is moved to fresh.
        String old = Host.newMobile(), fresh = Host.newMobile();
        Host.signIn(old);
        ChangeNumberMsgActivity msg = Robolectric.buildActivity(ChangeNumberMsgActivity.class).setup().get();
        msg.findViewById(R.id.btn_next).performClick();
        ChangeNumberActivity change = Robolectric.buildActivity(ChangeNumberActivity.class, Host.started(msg, "ChangeNumberActivity")).setup().get();
        ((EditText) change.findViewById(R.id.phone_number_old)).setText(old);
        ((EditText) change.findViewById(R.id.phone_number_new)).setText(fresh);
        change.findViewById(R.id.btn_next).performClick();
        ValidateOtp otp = Robolectric.buildActivity(ValidateOtp.class, Host.started(change, "ValidateOtp")).setup().get();
        // The code entered is the one issued for the new number, not the old one.
        Host.enterOtp(otp, Host.otpFor(fresh));
        // The dialog's positive button is confirmed first; only then is DashBoardActivity
        // expected.
        Host.dialogWith(android.R.id.button1, Duration.ofSeconds(10)).findViewById(android.R.id.button1).performClick();
        Host.started(otp, "DashBoardActivity");
        // The old number must no longer be found, so the account was moved rather than duplicated.
        assertEquals("ACTIVE", TeamTest.statusOf(fresh, "ACTIVE"));
        assertEquals("User not found.", TeamTest.statusOf(old, "User not found."));
    }
}
