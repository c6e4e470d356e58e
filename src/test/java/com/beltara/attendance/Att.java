package com.beltara.attendance;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.TakeAttendance;
import com.google.gson.JsonObject;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the attendance tests share: a signed-in user at a known place, the home screen's attendance entry, waiting. */
final class Att {
    private Att() { }

    /** Bengaluru, MG Road: where the device is. */
    static final double LAT = 12.9716, LNG = 77.5946;

    static String companyId, token;

    /** A new user signed in with their own team, location permission granted and the device's position known to Android. */
    static void signedInHere() throws Exception {
        Host.pointAtStandIns();
        com.beltara.services.Location.lastLatLng = "";
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(LAT, LNG);
    }

    private static LocationManager lm() { return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE); }

    /** The device moves: Android's location manager has this fix. */
    static void moveTo(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm()).simulateLocation(fix);
    }

    /** The device knows no position. */
    static void noFix() {
        for (String p : lm().getAllProviders()) Shadows.shadowOf(lm()).setLastKnownLocation(p, null);
    }

    /** The home screen, then its attendance entry. */
    static TakeAttendance attendanceFromHome() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_attendance).performClick();
        TakeAttendance screen = Robolectric.buildActivity(TakeAttendance.class, Host.started(home, "TakeAttendance")).setup().get();
        Host.idle(1000);
        return screen;
    }

    /** Logs in from the login screen with the OTP, on to the home screen. */
    static com.beltara.activities.ValidateOtp logInToHome(String mobile) throws Exception {
        com.beltara.activities.PhoneNumberKT phone = Robolectric.buildActivity(com.beltara.activities.PhoneNumberKT.class).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.phone_number)).setText(mobile);
        phone.findViewById(R.id.logButton).performClick();
        com.beltara.activities.ValidateOtp otp = Robolectric.buildActivity(com.beltara.activities.ValidateOtp.class, Host.started(phone, "ValidateOtp")).setup().get();
        Host.enterOtp(otp, Host.otpFor(mobile));
        Host.started(otp, "DashBoardActivity");
        return otp;
    }

    /** Posts to the stand-in as the signed-in user (set-up, reading back). */
    static JsonObject call(String path, String json) throws Exception {
        return Host.call(path + "?companyId=" + companyId, token, json);
    }

    static void checkInAtServer() throws Exception {
        call("/attendance/checkin", "{\"latLong\":\"" + LAT + "," + LNG + "\",\"geoLocation\":\"MG Road\",\"imageUrl\":\"\",\"officeAddress\":\"\"}");
    }

    /** Checked in at the stand-in, with one route stop ("Stop one"). */
    static void checkInWithAStop() throws Exception {
        checkInAtServer();
        call("/attendance/activity/add", "{\"locationsList\":[{\"location\":\"Stop one\",\"latitude\":\"" + LAT + "\",\"longitude\":\"" + LNG + "\",\"activityType\":\"location\"}]}");
    }

    static void until(String what, BooleanSupplier ok) throws InterruptedException {
        Host.until(what, ok, java.time.Duration.ofSeconds(15));
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        Host.visibleTexts(v, b);
        return b.toString();
    }

    /** The texts of the latest dialog while it shows. */
    static String dialogTexts() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
