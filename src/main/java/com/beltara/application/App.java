/*
 * Application subclass that sets up process-wide state once at startup and exposes it through
 * getInstance(). onCreate stores the singleton and initializes Firebase and foreground tracking.
 * It then starts MessageService when needed, registers a network receiver, loads shared typefaces
 * from assets and opens six SQLite databases. It also reports online or offline status as the app
 * moves between foreground and background. Adapters and other classes read the public typeface and
 * database fields directly, so those fields are only set once onCreate has run; onTerminate closes
 * the databases.
 */
package com.beltara.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.google.firebase.FirebaseApp;
import com.beltara.broadcastreceiver.NetworkChangeReceiver;
import com.beltara.databases.DocumentDataBase;
import com.beltara.databases.FormDataBase;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.databases.VideoDataBase;
import com.beltara.models.UserInfo;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Foreground;
import com.beltara.utils.Util;

public class App extends Application {
    private static App instance;

    /**
     * Returns the instance stored in onCreate; it is null if called before the application has
     * been created.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    public void updateUserInfo(UserInfo userInfo) {

    }

    private UserInfo userInfo;

    /**
     * Set by Splash from the stored user info when a logged-in user starts the app.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void registerNetworkReceiver(Context context) {
        // One NetworkChangeReceiver instance is registered twice, once for connectivity changes
        // and once for Wi-Fi state changes, so that single receiver gets both kinds of broadcast.
        BroadcastReceiver br = new NetworkChangeReceiver();
        IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(br, ifilter);
        ifilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(br, ifilter);
    }

    public Typeface defaultTypeface, highlightTypeface;
    public Typeface fontGothamBold, fontGothamMedium, fontGothamRoundedBold, fontGothamRoundedLight, fontGothamRoundedMedium, fontProximaLight, fontProximaRegular, fontProximaSemibold, fontProximaBold;

    /**
     * Set to true by onBecameForeground and to false by onBecameBackground in the listener
     * registered in onCreate.
     */
    public static boolean isInForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton is set first so that anything started later in onCreate, such as the
        // service below, can already reach getInstance().
        instance = this;
        FirebaseApp.initializeApp(this);
        Foreground.init(this);
        // The message service is started when it is either not running or not connected to its
        // server. A failure to start is printed, and startup continues.
        if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
            try {
                getApplicationContext().startService(new Intent(
                        getApplicationContext(), MessageService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        registerNetworkReceiver(this);
        Foreground foreground = Foreground.get(this);
        // A presence message is sent only when a network is available and the service is
        // connected: offline on going to the background, online on returning. Otherwise only the
        // flag changes.
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameBackground() {
                isInForeground = false;
                if (ConnectionUtil.isNetworkAvailable(getApplicationContext()) && MessageService.isConnectedToServer) {
                    MessageService.getInstance().sendOnlineOfflineMsg(false);
                }
                Util.printLog("App_is_in_fb", "B");
            }

            @Override
            public void onBecameForeground() {
                isInForeground = true;
                if (ConnectionUtil.isNetworkAvailable(getApplicationContext()) && MessageService.isConnectedToServer) {
                    MessageService.getInstance().sendOnlineOfflineMsg(true);
                }
                Util.printLog("App_is_in_fb", "F");
            }
        });

        // Typefaces are created once here from bundled asset files and held in public fields, so
        // list rows reuse these objects instead of loading assets for every row.
        String gotham_book = "fonts/Gotham_Book.ttf";
        defaultTypeface = Typeface.createFromAsset(getAssets(), gotham_book);

        String gotham_bold = "fonts/Gotham_Bold.otf";
        fontGothamBold = Typeface.createFromAsset(getAssets(), gotham_bold);

        String gotham_light = "fonts/Gotham_Light.otf";
        highlightTypeface = Typeface.createFromAsset(getAssets(), gotham_light);

        String gotham_medium = "fonts/Gotham_Medium.ttf";
        fontGothamMedium = Typeface.createFromAsset(getAssets(), gotham_medium);
        // *************Gotham Rounded**************//

        String gotham_rounded_medium = "fonts/Gotham_Rounded_Medium.ttf";
        fontGothamRoundedMedium = Typeface.createFromAsset(getAssets(), gotham_rounded_medium);

        String gotham_rounded_light = "fonts/gotham_rounded_light.otf";
        fontGothamRoundedLight = Typeface.createFromAsset(getAssets(), gotham_rounded_light);

        String gotham_rounded_bold = "fonts/gotham_rounded-bold.otf";
        fontGothamRoundedBold = Typeface.createFromAsset(getAssets(), gotham_rounded_bold);

        //**************Font Proxima*********************/

        String proxima_nova_black = "fonts/ProximaNova_Black.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_black);

        String proxima_nova_extrabold = "fonts/ProximaNova_Extrabold.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_extrabold);

        String proxima_nova_light = "fonts/ProximaNova_Light.otf";
        fontProximaLight = Typeface.createFromAsset(getAssets(), proxima_nova_light);

        String proxima_nova_light_it = "fonts/ProximaNova_LightItalic.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_light_it);

        String proxima_nova_reg_it = "fonts/ProximaNova_RegItalic.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_reg_it);

        String proxima_nova_regular = "fonts/ProximaNova_Regular.otf";
        fontProximaRegular = Typeface.createFromAsset(getAssets(), proxima_nova_regular);

        String proxima_nova_regular_it = "fonts/ProximaNova_RegularItalic.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_regular_it);

        String proxima_nova_semibold = "fonts/ProximaNova_Semibold.otf";
        fontProximaSemibold = Typeface.createFromAsset(getAssets(), proxima_nova_semibold);

        String proxima_nova_semibold_it = "fonts/ProximaNova_SemiboldItalic.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_semibold_it);

        String proxima_nova_semibold_it2 = "fonts/ProximaNova_SemiboldItalic2.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_semibold_it2);

        String proxima_nova_cond_semibold_it = "fonts/ProximaNovaCond_SemiboldIt.otf";
        Typeface.createFromAsset(getAssets(), proxima_nova_cond_semibold_it);

        String fonts_proxima_nova_bold_ttf = "fonts/ProximaNova_Bold.otf";
        fontProximaBold = Typeface.createFromAsset(getAssets(), fonts_proxima_nova_bold_ttf);

        String bold_it = "fonts/ProximaNova_BoldIt.otf";
        Typeface.createFromAsset(getAssets(), bold_it);

        // Each database is opened and switched to write-ahead logging, which lets reads on other
        // threads go on while a write is in progress.
        postDatabase = PostDataBase.openWritableDatabase(this);
        postDatabase.enableWriteAheadLogging();
        notificationDatabase = NotificationDataBase.openWritableDatabase(this);
        notificationDatabase.enableWriteAheadLogging();
        documentDatabase = DocumentDataBase.openWritableDatabase(this);
        documentDatabase.enableWriteAheadLogging();
        masterFormDatabase = MasterFormDataBase.openWritableDatabase(this);
        masterFormDatabase.enableWriteAheadLogging();
        formDatabase = FormDataBase.openWritableDatabase(this);
        formDatabase.enableWriteAheadLogging();
        videoDatabase = VideoDataBase.openDatabase(this);
        videoDatabase.enableWriteAheadLogging();

        // Runs PostDataBase.deleteOldLogs once per process start, after all six databases are
        // open.
        PostDataBase.deleteOldLogs(this);
    }

    /**
     * Shared handles opened in onCreate and used directly by other classes; closing one elsewhere
     * would break every other user of that handle.
     */
    public SQLiteDatabase postDatabase, notificationDatabase, documentDatabase, masterFormDatabase, formDatabase, videoDatabase;

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes each of the six handles opened in onCreate.
        postDatabase.close();
        notificationDatabase.close();
        documentDatabase.close();
        masterFormDatabase.close();
        formDatabase.close();
        videoDatabase.close();
        Util.printLog("App", "Foreground/Background: onTerminate:");
    }
}
