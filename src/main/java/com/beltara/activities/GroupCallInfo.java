/*
 * Shows the details of one logged group video call: its status, group name, duration and
 * participant list. onCreate decrypts the session's company id, reads roomId and startTime from
 * the intent, and looks up the matching CallLogModel in VideoDataBase; every view is filled from
 * that record, so a missing record leaves the screen mostly empty. formatDuration turns the
 * record's stored start and end times into text. Between onStart and onStop it registers the same
 * in-app receiver as GalleryPreviewActivity, for new leads, incoming video calls and archived
 * teams.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.GroupCallInfoAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.VideoDataBase;
import com.beltara.models.CallLogModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupCallInfo extends AppCompatActivity {
    /**
     * Room id and start time from the intent together pick the call log row; a missing extra
     * leaves null or 0 in the lookup.
     */
    private String roomId;
    private long startTime;
    /**
     * Participant names split from the record's comma-separated list; null when no record was
     * found.
     */
    private List<String> userList;
    private APIInterface apiInterface;
    private String accessToken, companyId;

    //SessionManager
    private SessionManager sessionManager;

    //Encryption
    private DeCryptor decryptor;
    private byte[] accessTokenIv, accessTokenData;
    private byte[] ivCompanyId, companyIdData;

    private boolean isNotificationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            // When the session disallows screenshots, FLAG_SECURE blocks capture of this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // From API 21 the status bar is drawn opaque in colorSecondary: translucency is cleared
        // and the window is allowed to paint the bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        setContentView(R.layout.activity_group_call_info);

        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above the stored values are Base64 ciphertext with Base64 IVs,
            // decrypted under separate labels; older devices use the stored strings directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenData = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenData, accessTokenIv);

                companyIdData = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                ivCompanyId = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdData, ivCompanyId);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            // A failure is only logged, leaving accessToken and companyId null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        TextView callStatus = findViewById(R.id.callStatus);
        TextView groupName = findViewById(R.id.groupName);
        TextView callDuration = findViewById(R.id.callDuration);
        RecyclerView callInfoLogRecyclerView = findViewById(R.id.callInfoLogRecyclerView);

        if (getIntent().hasExtra("roomId"))
            roomId = getIntent().getStringExtra("roomId");

        if (getIntent().hasExtra("startTime"))
            startTime = getIntent().getLongExtra("startTime", 0);

        // The lookup is scoped by company as well as room and start time, so the decrypted
        // companyId takes part in finding the row.
        CallLogModel logModel = VideoDataBase.getCallLogByRoomAndStart(this, roomId, startTime, companyId);

        if (logModel != null)
            callStatus.setText(String.format("%s Video call", Objects.requireNonNull(logModel).getCallStatus()));
        // Start and end times are multiplied by 1000, so they are read as seconds and the
        // difference is in milliseconds; e.g. start 1000 and end 4725 give 3725000 ms, shown as
        // 1hr 2min 5sec. With no record the value is 0.
        String duration = formatDuration(logModel != null ? logModel.getCallEndTime() * 1000L - logModel.getCallStartTime() * 1000L : 0);

        if (logModel != null) {
            // Missed, not-answered and declined calls, in any letter case, show the group name in
            // red and hide the duration.
            if (logModel.getCallStatus().equalsIgnoreCase("Missed Call") || logModel.getCallStatus().equalsIgnoreCase("Not Answered") || logModel.getCallStatus().equalsIgnoreCase("Declined")) {
                groupName.setTextColor(getResources().getColor(R.color.red));
                groupName.setText(logModel.getGroupName());
                callDuration.setVisibility(View.GONE);
            } else {
                groupName.setText(logModel.getGroupName());
                callDuration.setVisibility(View.VISIBLE);
                // An end time of 0 hides the duration instead of showing a value computed from the
                // start time alone.
                if (logModel.getCallEndTime() == 0) {
                    callDuration.setVisibility(View.GONE);
                } else {
                    callDuration.setVisibility(View.VISIBLE);
                    callDuration.setText(duration);
                }
            }
        }

        if (logModel != null) {
            // Arrays.asList gives a fixed-size list backed by the split array; an empty string
            // yields one empty entry.
            userList = Arrays.asList(logModel.getUserListWithoutOthers().split(","));
        }

        callInfoLogRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is set even when no record was found, in which case it receives a null list.
        callInfoLogRecyclerView.setAdapter(new GroupCallInfoAdapter(this, userList));

        // Fonts come from fields on the App application object, so the application context must be
        // an App.
        groupName.setTypeface(((App) getApplicationContext()).fontProximaBold);
        callStatus.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callDuration.setTypeface(((App) getApplicationContext()).fontProximaRegular);
    }

    @NotNull
    private String formatDuration(long millis) {
        // Each unit is taken from the total and reduced modulo the next larger unit; leading zero
        // units are dropped, so 65000 ms gives 1min 5sec and 5000 ms gives 5sec, while a non-zero
        // hour always shows minutes and seconds too, as in 1hr 0min 5sec.
        long hours = millis / (60 * 60 * 1000);
        long minute = (millis / (60 * 1000)) % 60;
        long seconds = (millis / 1000) % 60;
        if (hours != 0)
            return hours + "hr " + minute + "min " + seconds + "sec";
        else if (minute != 0)
            return minute + "min " + seconds + "sec";
        else
            return seconds + "sec";
    }

    //team archived: notify the server, then clear the session and log out
    private void logoutOnTeamArchived(String companyId) {
        try {
            // Without a connection only a message is shown; nothing is sent and the session is
            // kept.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            // An empty body labelled as JSON is sent; companyId is the parameter from the
            // broadcast, which hides the decrypted field.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            apiInterface.logoutArchivedTeam(companyId, requestBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                    // The session is cleared only for a 2xx reply that has a body; a 2xx without
                    // one changes nothing.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Util.clearSessionData(GroupCallInfo.this);

                            Intent intent = new Intent(GroupCallInfo.this, PhoneNumberKT.class);
                            intent.putExtra("mComing", "logout");
                            // CLEAR_TOP with NEW_TASK starts the phone-number screen with mComing
                            // set to logout, then this screen finishes with a slide-down exit.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                        }
                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), GroupCallInfo.this);
                    }

                }

                @Override
                public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                    // A transport failure only shows the generic message; no retry is made.
                    Util.displayMessage(getString(R.string.something_went_wrong), GroupCallInfo.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Broadcast receiver
    BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dispatched by their type extra, compared case-insensitively; unknown
            // or missing types are ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // Only one new-lead dialog is shown at a time; choosing View or Cancel allows the
                // next one.
                if (isNotificationEnabled) {
                    isNotificationEnabled = false;
                    new AlertDialog.Builder(GroupCallInfo.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                isNotificationEnabled = true;
                                startActivity(new Intent(GroupCallInfo.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), ((dialog, which) -> {
                                isNotificationEnabled = true;
                                dialog.dismiss();
                            }))
                            .setCancelable(false).show();

                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken is the call's token from the broadcast, not the session
                // token; extras are forwarded unchanged with notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent goToInComingCallAcitivity = new Intent(GroupCallInfo.this, IncomingCallActivity.class);

                goToInComingCallAcitivity.putExtra("accessToken", accessToken);
                goToInComingCallAcitivity.putExtra("room", roomName);
                goToInComingCallAcitivity.putExtra("groupName", groupName);
                goToInComingCallAcitivity.putExtra("notificationId", 0);
                goToInComingCallAcitivity.putExtra("groupId", groupId);
                goToInComingCallAcitivity.putExtra("isAdmin", isAdmin);
                goToInComingCallAcitivity.putExtra("senderUserName", senderUserName);
                goToInComingCallAcitivity.putExtra("callId", callId);
                startActivity(goToInComingCallAcitivity);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupCallInfo.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.your_team_confirm_msg);
                // The dialog cannot be cancelled, so OK is the only way out, and it logs out with
                // the company id from the broadcast.
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutOnTeamArchived(intent.getStringExtra("companyId")));
                builder.setCancelable(false).show();
            }
        }
    };

    //register System Receiver
    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, so only this app's broadcasts arrive, and only while the activity is
        // started.
        ContextCompat.registerReceiver(this, systemReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (systemReceiver != null) {
            // Pairs with the registration in onStart so the receiver is not left registered after
            // the screen stops.
            unregisterReceiver(systemReceiver);
        }
    }
}
