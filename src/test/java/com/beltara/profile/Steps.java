package com.beltara.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.ProfileActivity;
import com.google.gson.JsonObject;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The steps the profile tests share: home screen, profile hub, the next screen, waiting. */
final class Steps {
    /** Runs the main looper until the condition holds (20 s at most). */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        Host.until(what, done, java.time.Duration.ofSeconds(20));
    }

    /** The home screen of the signed-in user. */
    static DashBoardActivity home() {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Clicks the view and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws InterruptedException {
        from.findViewById(viewId).performClick();
        return next(from, screen);
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent i = Host.started(from, screen.getSimpleName());
        T t = Robolectric.buildActivity(screen, i).setup().get();
        ShadowLooper.idleMainLooper();
        return t;
    }

    /** Home screen -> profile hub, after its /user/info refresh. */
    static ProfileActivity profile() throws InterruptedException {
        ProfileActivity p = open(home(), R.id.nav_profile, ProfileActivity.class);
        until("the /user/info reply", () -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return p;
    }


    /** The shown dialog, once there is one. */
    static Dialog dialog() throws InterruptedException {
        until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Lays the list out; the row's view. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of this type on the screen. */
    static <V extends android.view.View> V find(android.view.View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The stand-in's answer to a call in the signed-in user's team. */
    static JsonObject call(String path, String token, String json) throws Exception {
        return Host.call(path + (path.contains("?") ? "&" : "?") + "companyId=" + Host.session("companyId"), token, json);
    }

    /** Posts a photo as the app's multipart uploads do (part fileUpload). */
    static void upload(String pathAndQuery, String token, byte[] photo) throws Exception {
        String boundary = "profile" + System.nanoTime();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"base.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes();
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();
        java.net.http.HttpResponse<String> r = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create(Host.SERVER + "/business/services" + pathAndQuery)).header("Authorization", "Bearer " + token)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(java.net.http.HttpRequest.BodyPublishers.ofByteArrays(java.util.List.of(head, photo, tail))).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) throw new AssertionError(pathAndQuery + " -> " + r.statusCode() + " " + r.body());
    }

    /** Logs in again from the login screen; the screen the OTP check opens (home, or inviting users first as an admin). */
    static Intent logInAgain(String mobile) throws Exception {
        com.beltara.activities.PhoneNumberKT phone = Robolectric.buildActivity(com.beltara.activities.PhoneNumberKT.class).setup().get();
        while (org.robolectric.Shadows.shadowOf(phone).getNextStartedActivity() != null) { }   // earlier requests (a screen's location permission)
        ((android.widget.EditText) phone.findViewById(R.id.phone_number)).setText(mobile);
        phone.findViewById(R.id.logButton).performClick();
        com.beltara.activities.ValidateOtp otp = Robolectric.buildActivity(com.beltara.activities.ValidateOtp.class, Host.started(phone, "ValidateOtp")).setup().get();
        Host.enterOtp(otp, Host.otpFor(mobile));
        return Host.started(otp, "");
    }

    static String token() throws Exception { return Host.session("accessToken"); }
}
