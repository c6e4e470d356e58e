/*
 * Exercises the way into the app under Robolectric: the intro's last button, team creation on
 * first sign-in, OTP login for a member, refusal of a wrong OTP and of a short number, the face
 * check's base photo, and the privacy-policy prompt across a logout. Screens are chained by
 * building each activity from the Intent its predecessor started. The static helpers shows and
 * requestOtp are also used by PlanExpiredTest and SwitchTeamTest, so their waits and preconditions
 * hold for those tests too.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.ActivityFaceRecognition;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.MainActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.ProfileActivity;
import com.beltara.activities.Splash;
import com.beltara.activities.ValidateOtp;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The intro's way on, creating a team at login, logging in with the OTP, and Splash once logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void introGetStartedOpensTheLogin() throws Exception {
        MainActivity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is found by position: the parent of R.id.view, whose last child is clicked.
        ViewGroup page = (ViewGroup) intro.findViewById(R.id.view).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();   // "Get started" (the intro pages have a "text" of their own)
        Host.started(intro, "PhoneNumberKT");
    }

    @Test
    public void newNumberCreatesATeamAndSplashThenOpensHome() throws Exception {
        String companyId = Host.signIn(Host.newMobile());
        // signIn returns the new team's companyId; an empty id would mean no team was made.
        assertTrue(companyId.length() > 0);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With a stored login, Splash goes straight to DashBoardActivity.
        Host.started(splash, "DashBoardActivity");
    }

    @Test
    public void memberLogsInWithTheOtp() throws Exception {
        String companyId = Host.signIn(Host.newMobile()), mobile = Host.newMobile();
        Host.signInToTeam(mobile, companyId);
        ValidateOtp otp = requestOtp(mobile);
        Host.enterOtp(otp, Host.otpFor(mobile));
        // nextStarted gives the next started Intent within the timeout, or null; the first one
        // must be the home screen.
        assertEquals(DashBoardActivity.class.getName(), Host.nextStarted(otp, Duration.ofSeconds(20)).getComponent().getClassName());
        assertEquals(null, Host.nextStarted(otp, Duration.ofSeconds(2)));   // one home screen, not one for each list that loads
        // The session's companyId must be the team the member was added to.
        assertEquals(companyId, Host.session("companyId"));
    }

    @Test
    public void wrongOtpIsRefusedWithTheServersMessage() throws Exception {
        String companyId = Host.signIn(Host.newMobile()), mobile = Host.newMobile();
        Host.signInToTeam(mobile, companyId);
        ValidateOtp otp = requestOtp(mobile);
        // Only the first character of the right code is changed: for "4821" the wrong code is
        // "9821", and for "9821" it is "1821". The wrong code therefore always differs from the
        // right one and keeps its length.
        String right = Host.otpFor(mobile), wrong = right.charAt(0) == '9' ? "1" + right.substring(1) : "9" + right.substring(1);
        Host.enterOtp(otp, wrong);
        shows(otp, "Incorrect OTP. Please enter the OTP sent to your mobile number.");
        // A refused code must not start any screen within half a second.
        assertEquals(null, Host.nextStarted(otp, Duration.ofMillis(500)));
    }

    @Test
    public void numberShorterThanSixDigitsIsRefusedOnTheScreen() throws Exception {
        Host.grantLoginPermissions();
        PhoneNumberKT phone = Robolectric.buildActivity(PhoneNumberKT.class).setup().get();
        phone.findViewById(R.id.logButton).performClick();
        // An empty field gives the enter-number message; the retry with five digits gives the
        // invalid-number message instead.
        shows(phone, phone.getString(R.string.enter_mobile_number));
        ((EditText) phone.findViewById(R.id.phone_number)).setText("98765");
        phone.findViewById(R.id.logButton).performClick();
        shows(phone, phone.getString(R.string.invalid_mobile_number));
        assertEquals(null, Host.nextStarted(phone, Duration.ofMillis(500)));
    }

    /** In a team with the face check on, login sends a user without a base photo to take one, and once it is taken lets them in. */
    @Test
    public void faceCheckAsksForTheBasePhotoOnlyUntilItIsTaken() throws Exception {
        // Host.startStandIn gets a team setting with face recognition on; the finally block calls
        // Host.stopStandIn even when a step fails.
        Host.startStandIn("STUB_TEAM_SETTINGS={\"faceRecognition\":true}");
        try {
            // The JSON is left without its closing brace so one prefix serves both calls. The OTP
            // request appends just the brace, and the login appends the otp field and then the
            // brace.
            String mobile = Host.newMobile(), team = "{\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + mobile
                    + "\",\"isRequiredToCreateCompany\":true,\"createCompanyDetails\":{\"request_data\":{\"name\":\"Team " + mobile + "\"}}";
            Host.call("/user/generate/otp", null, team + "}");
            // This direct login creates the admin's team, so the app's own login below meets an
            // existing user with no base photo.
            Host.call("/user/login", null, team + ",\"otp\":" + Host.otpFor(mobile) + "}");
            Host.grantLoginPermissions();
            ValidateOtp otp = requestOtp(mobile);
            Host.enterOtp(otp, Host.otpFor(mobile));
            ActivityFaceRecognition face = Robolectric.buildActivity(ActivityFaceRecognition.class, Host.started(otp, "ActivityFaceRecognition")).setup().get();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Registers an activity for ACTION_IMAGE_CAPTURE with the shadow package manager, so
            // the capture Intent resolves under Robolectric.
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.app";
            camera.activityInfo.name = "camera.app.Capture";
            Shadows.shadowOf(face.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            face.findViewById(R.id.btn_take_photo).performClick();
            // The capture Intent the screen started is kept so it can be answered as its result.
            Intent capture = Shadows.shadowOf(face).getNextStartedActivity();
            // The test plays the camera and writes the photo itself, at the path built from
            // companyId and user_id under the files directory. FileOutputStream does not create
            // directories, so the folder must exist once the button has been pressed.
            File shot = new File(face.getFilesDir(), "ralleria/images/" + Host.session("companyId") + PrefsUtil.fetchPrefString(face, "user_info", "user_id") + "/base_tmp.jpg");
            try (FileOutputStream out = new FileOutputStream(shot)) { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
            // The result is delivered only after try-with-resources has closed the stream, so the
            // JPEG is fully written when the screen handles RESULT_OK.
            Shadows.shadowOf(face).receiveResult(capture, Activity.RESULT_OK, null);
            Host.started(face, "ActivityFaceRecognitionSuccess");

            // A second login, with the photo now on file, passes the face check and reaches
            // InviteUser.
            otp = requestOtp(mobile);
            Host.enterOtp(otp, Host.otpFor(mobile));
            Host.started(otp, "InviteUser");   // an admin's first login offers inviting users
        } finally {
            Host.stopStandIn();
        }
    }

    /** A screen's privacy-policy prompt whose session ends under it (401, logout) is asked again after the next login. */
    @Test
    public void privacyPolicyPromptShowsAgainAfterLoggingOutAndInAgain() throws Exception {
        String mobile = Host.newMobile();
        Host.signIn(mobile);
        // The message is the app's own privacy_policy_msg string; the effective date in this JSON
        // is what the final check looks for.
        String policy = "{\"message\":\"" + RuntimeEnvironment.getApplication().getString(R.string.privacy_policy_msg) + "\",\"fromEffectedDate\":\"01-01-2027\"}";
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        Host.idle(1000);
        Util.updatePrivacyPolicy(profile.get(), policy);   // the screen's 406 answer, as it hands it on
        Host.dialogWith(R.id.txt_pp_content, Duration.ofSeconds(5));
        Host.call("/user/logout", Host.session("accessToken"), "{}");   // the session ends at the server
        profile.pause().resume();   // the screen refreshes: 401, Util.logout
        // Polls until the newest dialog is a showing AlertDialog, the session-expired alert rather
        // than the policy sheet.
        Host.until("the session-expired alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.started(profile.get(), "PhoneNumberKT");
        // The first ProfileActivity is torn down before logging in again, so only the new screen
        // can show the second prompt.
        profile.pause().stop().destroy();
        ValidateOtp otp = requestOtp(mobile);
        Host.enterOtp(otp, Host.otpFor(mobile));
        Host.started(otp, "");   // logged in again
        ActivityController<ProfileActivity> again = Robolectric.buildActivity(ProfileActivity.class).setup();
        Host.idle(1000);
        Util.updatePrivacyPolicy(again.get(), policy);
        Dialog sheet = Host.dialogWith(R.id.txt_pp_content, Duration.ofSeconds(5));
        // The second prompt must carry the effective date from the policy JSON, so it was shown
        // again and not held back.
        assertTrue(((android.widget.TextView) sheet.findViewById(R.id.txt_pp_content)).getText().toString().contains("01-01-2027"));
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
        // ValidateOtp is built from the Intent PhoneNumberKT started, so it gets whatever extras
        // the login screen passed.
        return Robolectric.buildActivity(ValidateOtp.class, Host.started(phone, "ValidateOtp")).setup().get();
    }
}
