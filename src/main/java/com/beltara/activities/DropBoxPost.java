/*
 * Hosts the ListDropBoxFiles fragment in the dropbox_post layout under a themed status bar and
 * reads the session token that logout needs. While started it handles the same dashboard
 * broadcasts as the other screens: a new-lead dialog, a forwarded incoming video call, and an
 * archived-team dialog that logs the user out. The receiver is registered in onStart and
 * unregistered in onStop, so broadcasts only arrive while the activity is started.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.fragments.ListDropBoxFiles;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DropBoxPost extends AppCompatActivity {
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private DeCryptor decryptor;
    private byte[] accessTokenIV;
    private byte[] accessTokenBytes;
    private byte[] companyIdIV;
    private byte[] companyIdBytes;
    /**
     * Bearer token decrypted in onCreate; it stays null if reading or decrypting the session
     * values failed.
     */
    private String accessToken = null;
    /**
     * False while a lead dialog is on screen, so further lead broadcasts are dropped until that
     * dialog is answered.
     */
    private boolean isDialogEnabled = true;

    /**
     * Receives DASHBOARD_ACTIVITY broadcasts and branches on the "type" extra, compared without
     * case; any other type is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Prevents stacked lead dialogs. Both the View and Cancel buttons set the flag
                // back to true.
                if (isDialogEnabled) {
                    isDialogEnabled = false;
                    new AlertDialog.Builder(DropBoxPost.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                isDialogEnabled = true;
                                startActivity(new Intent(DropBoxPost.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                isDialogEnabled = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The call extras are passed unchanged to IncomingCallActivity, with
                // notificationId fixed at 0; a missing isAdmin extra becomes false.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent incomingCall = new Intent(DropBoxPost.this, IncomingCallActivity.class);
                incomingCall.putExtra("accessToken", accessToken);
                incomingCall.putExtra("room", room);
                incomingCall.putExtra("groupName", groupName);
                incomingCall.putExtra("notificationId", 0);
                incomingCall.putExtra("groupId", groupId);
                incomingCall.putExtra("isAdmin", isAdmin);
                incomingCall.putExtra("senderUserName", senderUserName);
                incomingCall.putExtra("callId", callId);
                startActivity(incomingCall);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog has only an OK button and cannot be cancelled, and OK logs out of the
                // company id carried by the broadcast.
                new AlertDialog.Builder(DropBoxPost.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, i) -> {
                            String companyId = intent.getStringExtra("companyId");
                            logout(companyId);
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Posts the logout request for the given company with the session's bearer token; a successful
     * response with a body clears the session and restarts at the phone number screen.
     */
    private void logout(String companyForLogout) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(DropBoxPost.this))
                Util.displayMessage(getString(R.string.no_internet_connection), DropBoxPost.this);
            else {
                // The request body is an empty JSON payload, and the company and the token are
                // passed as separate arguments.
                RequestBody logoutBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> logoutCall = apiInterface.logoutUser(companyForLogout, logoutBody, "Bearer " + accessToken);
                logoutCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // A successful response with no body does nothing, and a failed status
                        // only shows a message.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(DropBoxPost.this);
                                Intent i = new Intent(DropBoxPost.this, PhoneNumberKT.class);
                                i.putExtra("mComing", "logout");
                                // CLEAR_TASK with NEW_TASK removes every activity in the task, so
                                // Back cannot return to the file list after logout.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), DropBoxPost.this);
                        }
                    }

                    // A failed request shows a message and keeps the session.
                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong), DropBoxPost.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down animation replaces the default exit transition.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE keeps the window out of screenshots and recordings whenever the session
        // disallows screenshots.
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.dropbox_post);

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // Above API 22 the token is Base64 ciphertext with its own IV and is decrypted under
            // the name "accessToken"; below that the stored string is used directly. A failure is
            // logged and leaves accessToken null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptor.decryptData("companyId", companyIdBytes, companyIdIV);
            } else {
                accessToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // Clears the translucent status flag and lets the window draw the status bar background so
        // that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores the fragment that is already there, so a second add would show two lists.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment, new ListDropBoxFiles(), null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back, animation included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        // Not exported, so only broadcasts sent from within this app with this action reach the
        // receiver.
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start and stop registers and removes the
        // receiver once.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }
}
