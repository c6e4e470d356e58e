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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the tests need of the host: the stand-ins' addresses, the next started screen, texts, screenshots. */
public final class Host {
    public static final String SERVER = "http://127.0.0.1:" + System.getenv().getOrDefault("STUB_PORT", "8085");

    /**
     * The device as the host gives it: the server setting pointed at the stand-in, mock locations off,
     * and an Android Keystore (Robolectric has none) that keeps AES keys in memory.
     */
    public static void pointAtStandIns() {
        System.setProperty("serverURL", SERVER);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeyStoreProvider());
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
