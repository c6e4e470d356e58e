/*
 * Runs the launch gate. It reads the stored company id and stops while mock locations are allowed.
 * If the user turned on the app lock, it asks for the device credential. It then checks Play for a
 * flexible update and finally routes to the dashboard, the phone-number screen or the main screen.
 * Control moves in that order: onCreate calls authenticateDevice, which leads to checkForAppUpdate
 * either directly or through onActivityResult with request code 1. routeToNextScreen collects any
 * ACTION_SEND content and dynamic-link invite into fields, and a background thread then picks the
 * destination from them. The update callbacks, onActivityResult and onResume share
 * appUpdateManager and register or unregister this activity as its install-state listener.
 */
package com.beltara.activities;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.UserInfo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

public class Splash extends AppCompatActivity implements InstallStateUpdatedListener {

    /**
     * The share and invite fields start as empty strings, so the isEmpty and equalsIgnoreCase
     * checks on them need no null guard unless a later assignment stores null.
     */
    private String sharedText = "";
    private String intentType = "";
    private String intentAction = "";
    private String mobileNo = "";
    private String mobileCountryCode = "";
    private String invitedCompanyId = "";
    private String domainUrl = "";
    private String companyId = "";
    private String sharedImagePath = "";
    /**
     * Copied from companyId at the end of the decryption step in onCreate; the background thread
     * in routeToNextScreen branches on whether it is null or empty.
     */
    private String sessionCompanyId;
    /**
     * isInvite is written on the main thread by routeToNextScreen and by the dynamic-link
     * listener, and read later by the routing thread.
     */
    private boolean hasShareIntent, isInvite, isMockLocationOn;
    private AppUpdateManager appUpdateManager;
    /**
     * Kept so onActivityResult can read the offered version code again when the user declines the
     * update.
     */
    private Task<AppUpdateInfo> updateInfoTask;
    /**
     * Finishes only after both dynamic-link listeners have run; the routing thread blocks on it so
     * that isInvite and the invite fields are set before it chooses a screen.
     */
    private com.google.android.gms.tasks.Task<Object> dynamicLinkHandled;
    /**
     * These two fields are filled only on API levels above 22, where the stored id is kept as
     * Base64 ciphertext plus a separate IV.
     */
    private byte[] encryptedCompanyId;
    private byte[] companyIdIv;
    private DeCryptor decryptor;
    private SessionManager sessionManager;
    private KeyguardManager keyguardManager;

    /**
     * Creates the update manager lazily, so onResume does nothing about updates until this method
     * has run once. Without a network connection it routes straight on instead of waiting for
     * Play.
     */
    private void checkForAppUpdate() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(Splash.this);
        }
        if (ConnectionUtil.isNetworkAvailable(Splash.this)) {
            if (appUpdateManager != null) {
                updateInfoTask = appUpdateManager.getAppUpdateInfo();
                updateInfoTask.addOnSuccessListener(result -> {
                    try {
                        // 2: update available, 0: flexible update type
                        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            try {
                                // Compares with the last version the user declined, which
                                // onActivityResult stores on RESULT_CANCELED. If version 40 was
                                // declined, a launch offering 40 routes on, while one offering 41
                                // starts the flow again.
                                int updateAvailableVersionCode = updateInfoTask.getResult().availableVersionCode();
                                if (updateAvailableVersionCode > sessionManager.getCurrentAvailableVersionCode()) {
                                    // Registers before starting the flow so onStateUpdate receives
                                    // download progress; the flow's own result arrives in
                                    // onActivityResult under request code 1001.
                                    appUpdateManager.registerListener(Splash.this);
                                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, Splash.this, 1001);
                                } else {
                                    // The string argument is only logged, as a tag that tells
                                    // apart which branch asked to route.
                                    routeToNextScreen("137");
                                }
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                                routeToNextScreen("142");
                            }
                        } else {
                            routeToNextScreen("146");
                        }
                    } catch (Exception e) {
                        routeToNextScreen("150");
                    }

                });
                updateInfoTask.addOnFailureListener(e -> {
                    Util.displayMessage(getString(R.string.something_went_wrong), this);
                    routeToNextScreen("155");
                });

            } else {
                //Show fallback in case of the manager is in null state
                routeToNextScreen("158");
            }

        } else {
            routeToNextScreen("161");
        }
    }

    /**
     * The credential prompt is used only when the device has a secure lock and the user enabled
     * the app lock. Its result comes back in onActivityResult with request code 1.
     */
    private void authenticateDevice() {

        if (keyguardManager.isKeyguardSecure() && sessionManager.isLockEnabled()) {
            Intent intent = keyguardManager
                    .createConfirmDeviceCredentialIntent(getResources().getString(R.string.app_name), null);
            if (intent != null) {
                try {
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    Util.printLog("LocalAuth", "Exception : " + e.getMessage());
                    Util.displayMessage(getString(R.string.something_went_wrong), this);
                }
            }
        } else {
            // Clears the stored lock preference whenever either condition fails, for example when
            // the device no longer has a secure lock screen.
            sessionManager.setLockOption(false);
            checkForAppUpdate();
        }

    }

    private boolean isMockLocationEnabled() {

        // Reads the legacy secure setting; any value other than the string "0" counts as mock
        // locations being enabled.
        String mock_loc = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return !mock_loc.equals("0");
    }

    private void finishAfterDelay() {
        // Gives the message shown just before three seconds on screen before the activity closes;
        // the no-argument Handler posts to the calling thread's looper.
        new Handler().postDelayed(this::finish, 3000);
    }

    private boolean processDynamicLink() {
        // Starts reading the invite link from the launch intent. The success listener fills
        // mobileCountryCode, mobileNo, invitedCompanyId and domainUrl, each only when its key is
        // present, trimmed.
        final FirebaseDynamicLinks mFirebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
        if (mFirebaseDynamicLinks != null) {
            com.google.android.gms.tasks.Task<PendingDynamicLinkData> task = mFirebaseDynamicLinks.getDynamicLink(getIntent());
            task.addOnSuccessListener(pendingDynamicLinkData -> {
                Uri deepLink = null;
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                }
                if (deepLink != null) {
                    Set<String> queryParamsCollections = deepLink.getQueryParameterNames();
                    if (queryParamsCollections.isEmpty()) {
                        isInvite = false;
                    } else {
                        if (queryParamsCollections.contains("mobileCountryCode")) {
                            mobileCountryCode = Objects.requireNonNull(deepLink.getQueryParameter("mobileCountryCode")).trim();
                        }
                        if (queryParamsCollections.contains("mobileNo")) {
                            mobileNo = Objects.requireNonNull(deepLink.getQueryParameter("mobileNo")).trim();
                        }
                        if (queryParamsCollections.contains("companyId")) {
                            invitedCompanyId = Objects.requireNonNull(deepLink.getQueryParameter("companyId")).trim();
                        }
                        if (queryParamsCollections.contains("defaultLiveUrl")) {
                            domainUrl = Objects.requireNonNull(deepLink.getQueryParameter("defaultLiveUrl")).trim();
                            // Only a server that the app itself names may take the app's traffic.
                            if (Arrays.asList(Constants.getDomain(), Constants.SERVER_LIVE_URL, Constants.SERVER_QA_URL, Constants.SPECTRA_LIVE_URL).contains(domainUrl)) {
                                sessionManager.setServerURL(domainUrl);
                            }
                        }
                        // Any query parameter marks the launch as an invite, even one without the
                        // known keys. A link with only ?x=1 sets isInvite while the invite fields
                        // stay empty strings.
                        isInvite = true;
                    }
                }
            });
            // A failed link lookup closes the splash after the delay instead of routing on.
            task.addOnFailureListener(e -> {
                isInvite = false;
                Util.displayMessage(getString(R.string.something_went_wrong), this);
                finishAfterDelay();
            });
            // done on the main thread after the listeners above; the route waits for it
            dynamicLinkHandled = task.continueWith(done -> null);
            if (mobileNo == null || mobileCountryCode == null || invitedCompanyId == null) {
                return false;
            }
        }
        // True only when all three invite values are non-empty. It reads the fields as they stand
        // when this method returns, and the listener registered above runs on the main thread
        // afterwards.
        return !invitedCompanyId.equalsIgnoreCase("") && !mobileCountryCode.equalsIgnoreCase("") && !mobileNo.equalsIgnoreCase("");
    }

    /**
     * Records any shared content from the launch intent, starts the invite lookup, then hands the
     * choice of screen to a background thread. Calling it twice would start two lookups and two
     * routing threads.
     */
    private void routeToNextScreen(String line) {
        Util.printLog("Splash", "Line : " + line);
        if (getIntent().getAction() != null) {
            intentAction = getIntent().getAction();
            intentType = getIntent().getType();

            if (Intent.ACTION_SEND.equals(intentAction)) {
                if (intentType != null) {
                    hasShareIntent = true;
                    if ("text/plain".equals(intentType)) {
                        sharedText = Objects.toString(getIntent().getStringExtra(Intent.EXTRA_TEXT), "");
                    } else if (intentType.startsWith("image/")) {
                        try {
                            Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                            if (imageUri != null) {
                                // Resolves the content URI to a file path through the MediaStore
                                // DATA column and uses the first row. A failed query or a missing
                                // column is caught below, leaving sharedImagePath empty.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(Objects.requireNonNull(imageUri), filePathColumn, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    sharedImagePath = cursor.getString(columnIndex);
                                    cursor.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Invite handling runs only with a network connection; otherwise isInvite keeps whatever
        // value it already had.
        if (ConnectionUtil.isNetworkAvailable(Splash.this) && processDynamicLink()) {
            isInvite = true;
        }

        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    // Thread will sleep for 2 seconds, then wait until the invite link is read
                    Thread.sleep(2000);
                    // Waiting inside try means an interrupt or a failed wait still reaches the
                    // routing in finally.
                    if (dynamicLinkHandled != null) Tasks.await(dynamicLinkHandled);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // A logged-in user goes to the dashboard whenever sessionCompanyId is
                    // non-null, even if it is empty. If decryption failed in onCreate, companyId
                    // stays "", so a logged-in user still reaches the dashboard, and a logged-out
                    // one falls to the last branch.
                    if (sessionCompanyId != null && PrefsUtil.fetchPrefBoolean(Splash.this, "login_details", "login_status")) {

                        // Rebuilds the user profile from saved preferences into the application
                        // object, using the decrypted company id rather than a stored one.
                        UserInfo userInfo = new UserInfo();
                        App appGlobals = ((App) getApplicationContext());
                        userInfo.setUserId(PrefsUtil.fetchPrefString(Splash.this, "user_info", "user_id"));
                        userInfo.setEmailId(PrefsUtil.fetchPrefString(Splash.this, "user_info", "email_id"));
                        userInfo.setCompanyId(companyId);
                        userInfo.setUserName(PrefsUtil.fetchPrefString(Splash.this, "user_info", "user_name"));
                        userInfo.setMobileCountryCode(PrefsUtil.fetchPrefString(Splash.this, "user_info", "mobile_country_code"));
                        userInfo.setRoleId(PrefsUtil.fetchPrefString(Splash.this, "user_info", "role_id"));
                        userInfo.setMobileNo(PrefsUtil.fetchPrefString(Splash.this, "user_info", "mobile_no"));
                        appGlobals.setUserInfo(userInfo);
                        Intent intent = new Intent(Splash.this, DashBoardActivity.class);

                        // With shared content, the destination starts a new cleared task, is kept
                        // out of history and recents, and receives the shared text or image path
                        // plus the original action and type.
                        final int NEW_TASK_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK;
                        if (hasShareIntent) {
                            if (intentAction.equalsIgnoreCase(Intent.ACTION_SEND)) {
                                if ("text/plain".equals(intentType) && !sharedText.isEmpty()) {
                                    intent.putExtra("extraText", sharedText);
                                } else {
                                    intent.putExtra("extraImage", sharedImagePath);
                                }
                            }
                            intent.setFlags(NEW_TASK_FLAGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.putExtra("extraType", intentType);
                            intent.putExtra("extraAction", intentAction);

                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else if (sessionCompanyId != null && !sessionCompanyId.isEmpty() && !PrefsUtil.fetchPrefBoolean(Splash.this, "login_details", "login_status")) {
                        if (!isInvite) {
                            Intent intent = new Intent(Splash.this, PhoneNumberKT.class);
                            final int NEW_TASK_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK;
                            if (hasShareIntent) {
                                if (intentAction.equalsIgnoreCase(Intent.ACTION_SEND)) {
                                    if ("text/plain".equals(intentType) && !sharedText.isEmpty()) {
                                        intent.putExtra("extraText", sharedText);
                                    } else {
                                        intent.putExtra("extraImage", sharedImagePath);
                                    }

                                }
                                intent.setFlags(NEW_TASK_FLAGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.putExtra("extraType", intentType);
                                intent.putExtra("extraAction", intentAction);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {
                            openPhoneNumberScreen();
                        }
                    } else {
                        // No company id and not logged in: a normal launch opens the main screen,
                        // and an invite goes to the phone-number screen with its values.
                        if (!isInvite) {
                            Intent intent = new Intent(Splash.this, MainActivity.class);
                            final int NEW_TASK_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK;
                            if (hasShareIntent) {
                                if (intentAction.equalsIgnoreCase(Intent.ACTION_SEND)) {
                                    if ("text/plain".equals(intentType) && !sharedText.isEmpty()) {
                                        intent.putExtra("extraText", sharedText);
                                    } else {
                                        intent.putExtra("extraImage", sharedImagePath);
                                    }

                                }
                                intent.setFlags(NEW_TASK_FLAGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.putExtra("extraType", intentType);
                                intent.putExtra("extraAction", intentAction);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {
                            openPhoneNumberScreen();
                        }
                    }
                    // close this activity
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                }
            }
        };
        // start thread
        background.start();
    }

    /**
     * Passes the invite values read from the dynamic link, some of which may be empty strings. It
     * clears the task so the phone-number screen becomes the root, and closes the splash.
     */
    private void openPhoneNumberScreen() {
        Intent intent = new Intent(Splash.this, PhoneNumberKT.class);
        intent.putExtra("INVITED_COMPANY_ID", invitedCompanyId);
        intent.putExtra("countryCode", mobileCountryCode);
        intent.putExtra("mobileNumber", mobileNo);
        intent.putExtra("isInvite", isInvite);
        intent.putExtra("domainURL", domainUrl);
        final int NEW_TASK_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(NEW_TASK_FLAGS);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * Cancelling the credential prompt leads only here, and OK starts authentication again. The
     * user cannot move past the splash without confirming the credential.
     */
    private void showAuthRequiredDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Splash.this, R.style.AlertDialogTheme);

        alertDialog.setMessage(getResources().getString(R.string.txt_splash_auth_msg));
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setPositiveButton(getResources().getString(R.string.Ok),
                (dialog, which) -> {
                    authenticateDevice();
                    dialog.dismiss();
                });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Installs the downloaded update and then drops this activity as the listener. Posting keeps
     * the call on the looper of the thread that created the handler.
     */
    private void startUpdateCompletion() {
        final Handler handler = new Handler();
        handler.post(() -> {
            appUpdateManager.completeUpdate();
            appUpdateManager.unregisterListener(Splash.this);
        });
    }

    /**
     * Runs while a flexible update registered in checkForAppUpdate is downloading. Downloaded,
     * failed, canceled and installed stop listening without routing, because onActivityResult has
     * already routed.
     */
    @Override
    public void onStateUpdate(InstallState state) {
        // 11: downloaded, 5: failed, 6: canceled, 4: installed; while pending or downloading the listener
        // stays for the download, as onActivityResult has routed on already
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (appUpdateManager != null)
                startUpdateCompletion();
        } else if (state.installStatus() == InstallStatus.FAILED) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(Splash.this);
            }
            Util.displayMessage(getString(R.string.something_went_wrong), this);
        } else if (state.installStatus() == InstallStatus.CANCELED) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(Splash.this);
            }
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(Splash.this);
            }
        } else if (state.installStatus() != InstallStatus.PENDING && state.installStatus() != InstallStatus.DOWNLOADING) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(Splash.this);
                routeToNextScreen("456");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1001 is the update flow started in checkForAppUpdate, and 1 is the
        // credential prompt from authenticateDevice.
        switch (requestCode) {
            case 1001:

                if (resultCode == RESULT_OK) {
                    routeToNextScreen("382");
                } else if (resultCode == RESULT_CANCELED) {
                    // Records the declined version code so checkForAppUpdate skips the prompt
                    // until a higher version is offered.
                    if (updateInfoTask != null) {
                        int updateAvailableVersionCode = updateInfoTask.getResult().availableVersionCode();
                        sessionManager.setCurrentAvailableVersionCode(updateAvailableVersionCode);
                    }
                    if (appUpdateManager != null) {
                        appUpdateManager.unregisterListener(Splash.this);
                    }
                    routeToNextScreen("404");
                } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    // in-app update failed
                    if (appUpdateManager != null) {
                        appUpdateManager.unregisterListener(Splash.this);
                    }
                    Util.displayMessage(getString(R.string.something_went_wrong), this);
                    routeToNextScreen("411");
                }
                break;
            case 1:
                // Only a confirmed credential moves on to the update check.
                if (resultCode == RESULT_OK) {

                    checkForAppUpdate();

                } else if (resultCode == RESULT_CANCELED) {

                    showAuthRequiredDialog();
                }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit animation used when the splash finishes normally.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /*changing status bar color*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.button));
        }

        setContentView(R.layout.splash);

        // Firebase is initialised here, before processDynamicLink later asks FirebaseDynamicLinks
        // for its instance.
        FirebaseApp.initializeApp(Splash.this);
        sessionManager = new SessionManager(this);
        // On API levels above 22 the company id is decoded from Base64 and decrypted under the key
        // name "companyId" using its stored IV. Older levels read it as plain text. If either step
        // throws, companyId keeps its empty-string default.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        sessionCompanyId = companyId;
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // Both session flags are set on every launch, before the mock-location check.
        sessionManager.setUpdateAddressFlag(true);
        sessionManager.setFreshLaunch(true);

        // With mock locations allowed, the app shows a message and closes after three seconds;
        // otherwise the lock and update sequence begins.
        isMockLocationOn = isMockLocationEnabled();
        if (isMockLocationOn)
        {
            Util.displayMessage("Turn of your mock location.", Splash.this);
            finishAfterDelay();
        } else {
            authenticateDevice();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the update manager stops calling back into a destroyed activity.
        if (appUpdateManager != null) appUpdateManager.unregisterListener(Splash.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the splash while an update is active finishes it here: a download that
        // completed in the background gets installed, and the end states drop the listener. It
        // runs only after checkForAppUpdate has created the manager.
        if (ConnectionUtil.isNetworkAvailable(Splash.this)) {
            if (appUpdateManager != null) {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    // 11: downloaded, 5: failed, 6: canceled, 4: installed
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        startUpdateCompletion();
                    } else if (appUpdateInfo.installStatus() == InstallStatus.FAILED) {
                        appUpdateManager.unregisterListener(Splash.this);
                        Util.displayMessage(getString(R.string.something_went_wrong), this);
                    } else if (appUpdateInfo.installStatus() == InstallStatus.CANCELED) {
                        appUpdateManager.unregisterListener(Splash.this);
                    } else if (appUpdateInfo.installStatus() == InstallStatus.INSTALLED) {
                        appUpdateManager.unregisterListener(Splash.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
