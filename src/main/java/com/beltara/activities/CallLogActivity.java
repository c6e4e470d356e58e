/*
 * Shows the call log stored for the current company as a list with the entry returned last on top,
 * or a no-data image and text when there is none. onCreate first recovers the company id from the
 * session, decrypting it on API 23 and above, and uses it to query VideoDataBase.getCallLogs.
 * Between onStart and onStop a receiver for "DASHBOARD_ACTIVITY" broadcasts either offers a
 * one-time new-lead dialog or opens IncomingCallActivity for an incoming video call.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.CallLogAdapter;
import com.beltara.application.App;
import com.beltara.databases.VideoDataBase;
import com.beltara.models.CallLogModel;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Collections;
import java.util.List;

public class CallLogActivity extends AppCompatActivity {
    private SessionManager sessionManager;
    /**
     * Starts true and is cleared by the first lead notification, so one instance of this screen
     * shows the new-lead dialog at most once, even if more such broadcasts arrive.
     */
    private boolean leadDialogPending=true;
    private DeCryptor decryptor;
    private byte[] companyIdKey;
    private byte[] companyIdIv;
    /**
     * Stays empty when decryption throws, and that empty value is still passed to the call-log
     * query.
     */
    private String companyId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Unless the session allows screenshots, FLAG_SECURE keeps this window's content out of
        // screenshots and non-secure displays.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Status bar colouring needs API 21; the translucent flag is cleared and the system-bar
        // background flag added so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorSecondary));
        }
        setContentView(R.layout.activity_call_log);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                // On API 23 and above the stored company id and its IV are Base64 strings; their
                // decoded bytes go to DeCryptor.decryptData, whose result replaces the empty
                // default.
                companyIdKey = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdKey, companyIdIv);
            }else{
                // Below API 23 the stored value is taken as the id with no decoding.
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList","AccessTokenEncryptor Line 153  : "+e.getMessage());
        }
        RecyclerView callLogRecyclerView = findViewById(R.id.callLogRecyclerView);
        ImageView imgNoData = findViewById(R.id.img_call_no_data);
        TextView txtNoData =  findViewById(R.id.no_data_text);
        txtNoData.setTypeface(((App)getApplicationContext()).fontProximaRegular);
        // A null result is handled by the check below the same way as an empty list.
        List<CallLogModel> callLogModels = VideoDataBase.getCallLogs(this,companyId);
        if (callLogModels!=null && callLogModels.size()>0) {
            // Reverses in place, so a returned list [A, B, C] is displayed as C, B, A.
            Collections.reverse(callLogModels);
            imgNoData.setVisibility(View.GONE);
            txtNoData.setVisibility(View.GONE);
            callLogRecyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            callLogRecyclerView.setLayoutManager(layoutManager);
            CallLogAdapter callLogAdapter = new CallLogAdapter(this, callLogModels);
            callLogRecyclerView.setAdapter(callLogAdapter);
        } else {
            callLogRecyclerView.setVisibility(View.GONE);
            imgNoData.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Receiving only between onStart and onStop keeps broadcasts from reaching a screen that
        // is not visible; RECEIVER_NOT_EXPORTED stops other apps from sending to it.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(notificationReceiver!=null) {
            unregisterReceiver(notificationReceiver);
        }
    }
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra picks the action; a missing or other type does nothing, and calling
            // equalsIgnoreCase on the literal avoids a null check.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(CallLogActivity.this, R.style.AlertDialogTheme);
                    // Not cancelable, so the dialog closes only through View, which opens
                    // LeadInvitationActivity, or through Cancel.
                    builder.setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) ->startActivity(new Intent(CallLogActivity.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            }).setCancelable(false);
                    builder.show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // The call extras are copied unchanged to IncomingCallActivity with notificationId
                // fixed at 0; isAdmin falls back to false when absent.
                Intent callActivity = new Intent(CallLogActivity.this, IncomingCallActivity.class);
                callActivity.putExtra("accessToken", accessToken);
                callActivity.putExtra("room", room);
                callActivity.putExtra("groupName", groupName);
                callActivity.putExtra("notificationId", 0);
                callActivity.putExtra("groupId", groupId);
                callActivity.putExtra("isAdmin", isAdmin);
                callActivity.putExtra("senderUserName", senderUserName);
                callActivity.putExtra("callId", callId);
                startActivity(callActivity);
            }
        }
    };
}
