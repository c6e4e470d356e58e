package com.beltara;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.InviteUser;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.UserRegistration;
import com.beltara.activities.ValidateOtp;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the tests need of the host: the stand-ins' addresses, signing a user in, the next started screen, texts, screenshots. */
public final class Host {
    public static String SERVER = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_PORT", "8085");
    /** The stand-in's log, where it prints the OTPs. */
    public static String LOG = System.getenv().getOrDefault("STUB_LOG", "stubs/server/target/server.log");
    /** The MQTT broker that the stand-in hands to the app. */
    public static final String BROKER = System.getenv().getOrDefault("STUB_MQTT_URL", "tcp://127.0.0.1:1883");

    /**
     * The device as the host gives it: the VM's name, the server setting pointed at the stand-in, mock locations off,
     * the app's signing certificate, and an Android Keystore (Robolectric has none) that keeps AES keys in memory.
     */
    public static void pointAtStandIns() {
        System.setProperty("serverURL", SERVER);
        System.setProperty("java.vm.name", "Dalvik");   // as on a device: Retrofit then calls back on the main looper
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.beltara").signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1})};   // an installed app is signed
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeyStoreProvider());
        // each test is a fresh app process: no message service of an earlier test runs or is connected
        com.beltara.services.MessageService.mqttService = null;
        com.beltara.services.MessageService.isConnectedToServer = com.beltara.services.MessageService.isMessageServiceRunning = false;
        try {   // nor a FileProvider root of an earlier test's data folder
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // nor a snackbar of an earlier test that still holds the screen's one message slot
            java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            // nor the broadcasts of an earlier test's broker client, which reach its callbacks through this one
            java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static final class KeyStoreProvider extends Provider {
        static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

        KeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory Android Keystore for the host");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override public Object newInstance(Object p) { return new Store(); }
            });
            putService(new Service(this, "KeyGenerator", "AES", Gen.class.getName(), null, null) {
                @Override public Object newInstance(Object p) { return new Gen(); }
            });
        }

        static final class Gen extends KeyGeneratorSpi {
            private String alias;
            @Override protected void engineInit(SecureRandom r) { }
            @Override protected void engineInit(int size, SecureRandom r) { }
            @Override protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) { alias = ((KeyGenParameterSpec) p).getKeystoreAlias(); }
            @Override protected SecretKey engineGenerateKey() {
                byte[] b = new byte[32];
                new SecureRandom().nextBytes(b);
                SecretKey k = new SecretKeySpec(b, "AES");
                KEYS.put(alias, k);
                return k;
            }
        }

        static final class Store extends KeyStoreSpi {
            @Override public KeyStore.Entry engineGetEntry(String a, KeyStore.ProtectionParameter p) { return KEYS.containsKey(a) ? new KeyStore.SecretKeyEntry(KEYS.get(a)) : null; }
            @Override public java.security.Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
            @Override public Certificate[] engineGetCertificateChain(String a) { return null; }
            @Override public Certificate engineGetCertificate(String a) { return null; }
            @Override public Date engineGetCreationDate(String a) { return new Date(); }
            @Override public void engineSetKeyEntry(String a, java.security.Key k, char[] p, Certificate[] c) { KEYS.put(a, (SecretKey) k); }
            @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
            @Override public void engineSetCertificateEntry(String a, Certificate c) { }
            @Override public void engineDeleteEntry(String a) { KEYS.remove(a); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
            @Override public boolean engineIsCertificateEntry(String a) { return false; }
            @Override public String engineGetCertificateAlias(Certificate c) { return null; }
            @Override public void engineStore(java.io.OutputStream o, char[] p) { }
            @Override public void engineLoad(java.io.InputStream i, char[] p) { }
        }
    }

    /** A new random Indian mobile number (10 digits), so that each test has its own user. */
    public static String newMobile() { return "9" + (100000000 + new SecureRandom().nextInt(900000000)); }

    /** The permissions that PhoneNumberKT asks for, as the user grants them. */
    public static void grantLoginPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs a new number in as the app does (PhoneNumberKT, create-team dialog, UserRegistration, ValidateOtp with the stand-in's OTP) up to the home screen; returns the new team's id. */
    public static String signIn(String mobile) throws Exception {
        grantLoginPermissions();
        PhoneNumberKT phone = Robolectric.buildActivity(PhoneNumberKT.class).setup().get();
        ((EditText) phone.findViewById(R.id.phone_number)).setText(mobile);
        phone.findViewById(R.id.logButton).performClick();
        Dialog teamDialog = dialogWith(R.id.reBrandCont, Duration.ofSeconds(10));
        teamDialog.findViewById(R.id.reBrandCont).performClick();
        UserRegistration reg = Robolectric.buildActivity(UserRegistration.class, started(phone, "UserRegistration")).setup().get();
        ((EditText) reg.findViewById(R.id.et_companyName)).setText("Team " + mobile);
        ((EditText) reg.findViewById(R.id.name)).setText("User " + mobile);
        ((EditText) reg.findViewById(R.id.email)).setText("u" + mobile + "@example.com");
        reg.findViewById(R.id.button_send).performClick();
        ValidateOtp otp = Robolectric.buildActivity(ValidateOtp.class, started(reg, "ValidateOtp")).setup().get();
        enterOtp(otp, otpFor(mobile));
        Intent next = started(otp, "");
        if (next.getComponent().getClassName().equals(InviteUser.class.getName())) {   // an admin's first login offers inviting users
            InviteUser invite = Robolectric.buildActivity(InviteUser.class, next).setup().get();
            invite.onBackPressed();
            next = started(invite, "DashBoardActivity");
        }
        if (!next.getComponent().getClassName().equals(DashBoardActivity.class.getName())) throw new AssertionError("login ended at " + next);
        Robolectric.buildActivity(DashBoardActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return session("companyId");
    }

    /** Adds a number (new or already known) to the signed-in admin's team (join request, the admin's approval with the app's session) and logs it in there at the stand-in; returns the stand-in's login answer (accessToken, data.UserId). */
    public static JsonObject signInToTeam(String mobile, String companyId) throws Exception {
        String who = "\"companyId\":\"" + companyId + "\",\"mobileCountryCode\":\"+91\",\"mobileNo\":\"" + mobile + "\"";
        call("/user/join/company/request/toadmin", null, "{" + who + ",\"mobile\":\"" + mobile + "\",\"name\":\"User " + mobile + "\",\"email\":\"u" + mobile + "@example.com\"}");
        call("/user/generate/otp", null, "{" + who + ",\"isRequiredToCreateCompany\":false}");
        JsonObject login = call("/user/login", null, "{" + who + ",\"otp\":" + otpFor(mobile) + ",\"deviceId\":\"" + mobile + "\"}");
        call("/user/join/company/request/response/byadmin?companyId=" + companyId, session("accessToken"),
                "{\"userId\":\"" + login.getAsJsonObject("data").get("UserId").getAsString() + "\",\"status\":\"approved\"}");
        return login;
    }

    /** Posts JSON to a stand-in endpoint (with a bearer token when given); returns the answer, failing on an error status. */
    public static JsonObject call(String path, String token, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(SERVER + "/business/services" + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json));
        if (token != null) b.header("Authorization", "Bearer " + token);
        HttpResponse<String> r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) throw new AssertionError(path + " -> " + r.statusCode() + " " + r.body());
        return new JsonParser().parse(r.body()).getAsJsonObject();
    }

    /** Starts a stand-in of its own with the given settings (e.g. "STUB_PLAN_DAYS=0"; no broker) on a free port, and points the host at it until stopStandIn(). */
    public static void startStandIn(String... settings) throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { port = free.getLocalPort(); }
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/server/run.sh").inheritIO();
        LOG = new File(System.getProperty("java.io.tmpdir"), "stand-in-" + port + ".log").getAbsolutePath();
        pb.environment().putAll(Map.of("STUB_PORT", "" + port, "STUB_LOG", LOG, "STUB_MQTT_URL", "tcp://127.0.0.1:1"));
        for (String kv : settings) pb.environment().put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        if (pb.start().waitFor() != 0) throw new AssertionError("stand-in did not start");
        SERVER = "http://127.0.0.1:" + port;
        pointAtStandIns();
    }

    /** Stops the stand-in that startStandIn started and points the host back at the shared one. */
    public static void stopStandIn() throws Exception {
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/server/run.sh", "stop").inheritIO();
        pb.environment().put("STUB_PORT", SERVER.substring(SERVER.lastIndexOf(':') + 1));
        pb.start().waitFor();
        SERVER = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_PORT", "8085");
        LOG = System.getenv().getOrDefault("STUB_LOG", "stubs/server/target/server.log");
    }

    /** The session value (accessToken, companyId) that the app keeps encrypted, as its screens decrypt it. */
    public static String session(String name) throws Exception {
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        boolean token = name.equals("accessToken");
        return new DeCryptor().decryptData(name, android.util.Base64.decode(token ? s.getAccessToken() : s.getCompanyId(), android.util.Base64.DEFAULT),
                android.util.Base64.decode(token ? s.getAccessTokenIV() : s.getCompanyIdIV(), android.util.Base64.DEFAULT));
    }

    /** The latest OTP that the stand-in printed to its log for this (Indian) number. */
    public static String otpFor(String mobile) throws Exception {
        Pattern p = Pattern.compile("OTP for \\+91 " + mobile + ": (\\d{6})");
        Path log = Path.of(LOG);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            String code = null;
            for (Matcher m = p.matcher(Files.readString(log)); m.find(); ) code = m.group(1);
            if (code != null) return code;
        }
        throw new AssertionError("no OTP in " + log + " for " + mobile);
    }

    /** Types the code into ValidateOtp's six boxes (the last box submits it). */
    public static void enterOtp(ValidateOtp screen, String code) {
        int[] ids = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        for (int i = 0; i < 6; i++) ((EditText) screen.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }

    /** The next screen the activity starts (within 20 s), checked to be the named one when a name is given. */
    public static Intent started(Activity a, String screen) throws InterruptedException {
        Intent i = nextStarted(a, Duration.ofSeconds(20));
        if (i == null || !i.getComponent().getClassName().endsWith(screen)) throw new AssertionError(a.getClass().getSimpleName() + " started " + i + ", not " + screen);
        return i;
    }

    /** Runs the main looper until a shown dialog holds a view with this id. */
    public static Dialog dialogWith(int id, Duration max) throws InterruptedException {
        for (long end = System.currentTimeMillis() + max.toMillis(); System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** Runs the main looper (and lets background work finish) until the activity starts another one. */
    public static Intent nextStarted(Activity a, Duration max) throws InterruptedException {
        long end = System.currentTimeMillis() + max.toMillis();
        Intent i;
        while ((i = Shadows.shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return i;
    }

    /** Starts MessageService as the app does (Paho's MqttService bound in-process for its client) and waits until it is connected. */
    public static com.beltara.services.MessageService messageService() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.eclipse.paho.android.service.MqttService paho = Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, org.eclipse.paho.android.service.MqttService.class),
                paho.onBind(new Intent().setClassName(app, org.eclipse.paho.android.service.MqttService.class.getName())));
        com.beltara.services.MessageService s = Robolectric.buildService(com.beltara.services.MessageService.class).create().startCommand(0, 1).get();
        until("the broker connection", () -> com.beltara.services.MessageService.isConnectedToServer && s.client != null && s.client.isConnected(),
                Duration.ofSeconds(15));   // its own client: one of an earlier test's service may still set the flag
        idle(1500);   // the topic list comes from the stand-in, then the subscriptions
        return s;
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds; fails after max. */
    public static void until(String what, java.util.function.BooleanSupplier ok, Duration max) throws InterruptedException {
        for (long end = System.currentTimeMillis() + max.toMillis(); !ok.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the app run for ms of wall time, the main looper's clock moving with it. */
    public static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The visible texts of a screen. */
    public static String texts(Activity a) {
        StringBuilder b = new StringBuilder();
        visibleTexts(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static void visibleTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append('[').append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleTexts(((ViewGroup) v).getChildAt(i), out);
    }

    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
        return out;
    }
}
