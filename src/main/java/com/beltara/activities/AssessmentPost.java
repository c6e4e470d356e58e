/*
 * Hosts AssessmentListFragment in the dropbox_fragment container and adds it only when the
 * activity is first created. It also handles the same broadcasts as the assessment list screen: a
 * one-time new-lead dialog, handing incoming video calls to IncomingCallActivity, and a forced
 * logout when a team is archived. The access token read from the session in onCreate authorizes
 * that logout request, which uses the company id carried by the broadcast. Leaving by back or by
 * the home button plays a slide-down animation.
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
import com.beltara.fragments.AssessmentListFragment;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssessmentPost extends AppCompatActivity {
    private DeCryptor deCryptor;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private byte[] accessTokenBytes, accessTokenIv, companyIdBytes, companyIdIv;
    /**
     * Stays true until the first new-lead dialog is shown, so later lead broadcasts are ignored in
     * this instance.
     */
    private boolean leadDialogPending = true;
    private String accessToken = "";
    /**
     * Matches the "type" extra without regard to case. A missing type matches no branch.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(AssessmentPost.this, R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialogInterface, i) -> startActivity(new Intent(AssessmentPost.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The call details are forwarded unchanged to IncomingCallActivity, with
                // notificationId fixed at 0. This local accessToken shadows the field.
                String accessToken = intent.getStringExtra("accessToken"),
                        room = intent.getStringExtra("room"),
                        groupName = intent.getStringExtra("groupName"),
                        groupId = intent.getStringExtra("groupId"),
                        senderUserName = intent.getStringExtra("senderUserName"),
                        callId = intent.getStringExtra("callId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);

                Intent incomingCallIntent = new Intent(AssessmentPost.this, IncomingCallActivity.class);
                incomingCallIntent.putExtra("accessToken", accessToken);
                incomingCallIntent.putExtra("room", room);
                incomingCallIntent.putExtra("groupName", groupName);
                incomingCallIntent.putExtra("notificationId", 0);
                incomingCallIntent.putExtra("groupId", groupId);
                incomingCallIntent.putExtra("isAdmin", isAdmin);
                incomingCallIntent.putExtra("senderUserName", senderUserName);
                incomingCallIntent.putExtra("callId", callId);
                startActivity(incomingCallIntent);

            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled. OK logs out with the companyId from the
                // broadcast.
                new AlertDialog.Builder(AssessmentPost.this, R.style.AlertDialogTheme).setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> logout(intent.getStringExtra("companyId")))
                        .setCancelable(false).show();
            }
        }
    };

    /**
     * Unlike the list screen, no progress dialog is shown during the request. Success with a body
     * clears the session and restarts at PhoneNumberKT in a new task; anything else shows the
     * generic error.
     */
    private void logout(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(AssessmentPost.this);
                                Intent intent = new Intent(AssessmentPost.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), AssessmentPost.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong), AssessmentPost.this);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This pairs the stay_still and slide_down animations so the screen slides away downward.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);

        // FLAG_SECURE hides the window from screenshots unless the session allows them.
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.dropbox_post);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session values are Base64 ciphertext with IVs. Older versions store
            // plain text. A failure leaves accessToken as "", and the logout request then sends
            // "Bearer " alone.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        // After recreation the FragmentManager restores the fragment itself, so adding it only
        // when savedInstanceState is null prevents a second copy under the "LIST_FRAGMENT" tag.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment, new AssessmentListFragment(), "LIST_FRAGMENT").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled as a back press with the slide-down animation and is consumed here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported for "DASHBOARD_ACTIVITY", so only this app's broadcasts are
        // received. Unregistered in onStop, so the receiver is active only while the activity is
        // visible.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }
}
