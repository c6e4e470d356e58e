/*
 * Checks start-up behaviour: the Application starts MessageService, and Splash routes the user
 * when the login is dropped, when mock locations are allowed, when a text share has no text, when
 * the network returns after an offline start, and when an invite link names an unknown server.
 * Each test builds Splash with Robolectric under one Intent or device setting and reads the next
 * started screen through Host. Host is pointed before each test so that any sign-in reaches the
 * same server.
 */
package com.beltara.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.beltara.Host;
import com.beltara.activities.Splash;
import com.beltara.application.App;
import com.beltara.services.MessageService;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.dynamiclinks.internal.FirebaseDynamicLinkRegistrar;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What App.onCreate sets up, and Splash's other routes. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void appStartsTheMessageService() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The Application is created before the test method runs, so the service start its
        // onCreate queued can already be read here.
        assertEquals(MessageService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashSendsAKnownTeamWithoutLoginToTheLogin() throws Exception {
        // The sign-in stores the team; only login_status in login_details is then set false, so
        // Splash sees a known team with no login.
        Host.signIn(Host.newMobile());
        // the team stays known when the login state is dropped (as MessageService.clearSession does)
        PrefsUtil.insertUpdatePrefBoolean(RuntimeEnvironment.getApplication(), "login_details", "login_status", false);
        Host.started(Robolectric.buildActivity(Splash.class).setup().get(), "PhoneNumberKT");
    }

    @Test
    public void splashStopsWhileMockLocationsAreOn() throws Exception {
        // With ALLOW_MOCK_LOCATION set to "1", Splash must start no screen and finish itself.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A null result after the 4 s wait means Splash started nothing.
        assertNull(Host.nextStarted(splash, Duration.ofSeconds(4)));
        assertTrue(splash.isFinishing());
    }

    /** A text share that carries a stream instead of text (a shared text file) goes on to the next screen with the share. */
    @Test
    public void textShareWithoutTextGoesOnWithTheShare() throws Exception {
        // ACTION_SEND typed text/plain that carries only EXTRA_STREAM and no EXTRA_TEXT;
        // MainActivity must still receive the type as extraType.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files.example/notes.txt"));
        Intent next = Host.started(Robolectric.buildActivity(Splash.class, share).setup().get(), "MainActivity");
        assertEquals("text/plain", next.getStringExtra("extraType"));
    }

    /** Started offline, the splash still goes on when the user leaves it and comes back with the network on. */
    @Test
    public void splashStartedOfflineGoesOnWhenResumedOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline setup.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes Splash's setup run as if offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // Pausing then resuming runs the resume path again with the network back, and that pass
        // must start MainActivity.
        splash.pause().resume();
        Host.started(splash.get(), "MainActivity");
    }

    /** An invitation link (as Firebase hands it to a connected device) naming a server that the app does not know leaves the server setting alone. */
    @Test
    public void inviteLinkNamingAnotherServerKeepsTheServerSetting() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Declares the discovery service entry that names the Dynamic Links registrar, so Firebase
        // can find that component once the app is initialised again.
        ServiceInfo discovery = new ServiceInfo();   // the registrar that the merged manifest declares on a device
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.packageName = app.getPackageName();
        discovery.metaData = new Bundle();
        discovery.metaData.putString("com.google.firebase.components:" + FirebaseDynamicLinkRegistrar.class.getName(), "com.google.firebase.components.ComponentRegistrar");
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        // Deleting the default FirebaseApp makes its next use initialise again with the registrar
        // just added.
        FirebaseApp.getInstance().delete();
        // Reports a connected Wi-Fi network as the active one.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The link carries a fresh mobile, companyId c1 and a defaultLiveUrl that the app does not
        // know.
        String link = "https://invite.example/?mobileCountryCode=91&mobileNo=" + Host.newMobile() + "&companyId=c1&defaultLiveUrl=http://127.0.0.1:1";
        Intent intent = new Intent(app, Splash.class);
        // Packs the link into the Intent under the Dynamic Links data key as a serialised
        // DynamicLinkData.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0L, null, Uri.parse(link)), intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // The link still leads to PhoneNumberKT with isInvite true, while the stored server URL
        // stays Host.SERVER.
        assertTrue(Host.started(Robolectric.buildActivity(Splash.class, intent).setup().get(), "PhoneNumberKT").getBooleanExtra("isInvite", false));
        assertEquals(Host.SERVER, new SessionManager(app).getServerURL());
    }
}
