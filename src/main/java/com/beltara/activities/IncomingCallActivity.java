package com.beltara.activities;

import android.animation.ObjectAnimator;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.beltara.R;
import com.beltara.databases.VideoDataBase;
import com.beltara.services.MyService;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SoundPoolManager;
import com.beltara.utils.Util;

import java.util.Date;

/**
 * Full-screen ringing screen for one incoming call. It rings for up to 30 seconds and then records
 * the call as "Not Answered". Accepting passes the same extras on to VideoActivity, and declining
 * records "Declined".
 */
public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener {

    private long startTime;
    private Date startDate;
    private AppCompatImageButton connectButton;
    private String room = "";
    private String accessToken = "";
    private String groupId = "";
    private String groupName = "";
    private String senderUserName = "";

    private String callId = "";
    private boolean isAdmin;
    private String companyId = "";
    private byte[] companyIdIv, companyIdBytes;
    private SessionManager sessionManager;
    private DeCryptor decryptor;
    private CountDownTimer callTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this stays ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Every way out of this screen (accept, decline, timeout) stops and releases this same
        // SoundPoolManager instance.
        SoundPoolManager.getInstance(this).playRinging();

        setContentView(R.layout.screen_calling);
        sessionManager = new SessionManager(this);

        try {
            // From API 23 the company id is stored encrypted, with its IV, both in Base64; below
            // that it is stored as plain text. If decryption throws, the error is only logged and
            // companyId stays "", which then goes into the call record.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        TextView callerNameView = findViewById(R.id.caller_name);
        TextView senderNameView = findViewById(R.id.sender_name);
        connectButton = findViewById(R.id.img_call_connect);
        AppCompatImageButton disconnectButton = findViewById(R.id.img_call_disconnect);

        startDate = new Date();
        // Whole seconds since the epoch, truncated; for example 90,500 ms becomes 90.
        startTime = startDate.getTime() / 1000;


        // Each extra is read only when present, so an absent one keeps its "" or false default.
        if (getIntent().hasExtra("accessToken")) {
            accessToken = getIntent().getStringExtra("accessToken");
        }
        if (getIntent().hasExtra("room")) {
            room = getIntent().getStringExtra("room");
        }
        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
        }
        if (getIntent().hasExtra("groupName")) {
            groupName = getIntent().getStringExtra("groupName");
            callerNameView.setVisibility(View.GONE);
        }
        if (getIntent().hasExtra("isAdmin")) {
            isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        }
        if (getIntent().hasExtra("senderUserName")) {
            senderUserName = getIntent().getStringExtra("senderUserName");
        }
        if (getIntent().hasExtra("callId")) {
            callId = getIntent().getStringExtra("callId");
        }
        senderNameView.setText(senderUserName);
        startRingAnimation();


        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);

        // Timeout of 30,000 ms with 1,000 ms ticks. The ticks do nothing; only onFinish matters.
        callTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Util.printLog("IncomingCallActivity", " ICA onFinished called");
                // The record is saved even when the activity is already finishing; only the sound,
                // toast and finish steps are skipped then.
                saveCallRecord("Not Answered");

                if (!isFinishing()) {
                    SoundPoolManager.getInstance(IncomingCallActivity.this).stopRinging();
                    SoundPoolManager.getInstance(IncomingCallActivity.this).playDisconnect();
                    SoundPoolManager.getInstance(IncomingCallActivity.this).release();

                    showDisconnectedToast();
                    finish();
                }

            }
        }.start();

    }

    /**
     * Back is swallowed, so the screen can only be left by accepting, declining or timing out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Both callEndTime and callStartTime come from the moment onCreate ran, so a missed or
     * declined call is stored with equal start and end.
     */
    private void saveCallRecord(String callStatus) {
        ContentValues callRecord = new ContentValues();
        long epochEndTime;

        epochEndTime = startDate.getTime() / 1000;

        callRecord.put("roomId", room);
        callRecord.put("accessToken", accessToken);
        callRecord.put("actions", "action");
        callRecord.put("isReceivedByMQTT", "true");
        callRecord.put("callDuration", "");
        callRecord.put("calledTo", "");
        callRecord.put("callEndTime", epochEndTime);
        callRecord.put("callerName", senderUserName);
        callRecord.put("callReceivedEpoch", startTime);
        callRecord.put("callStartTime", startTime);
        callRecord.put("callStatus", callStatus);
        callRecord.put("callType", "type");
        callRecord.put("callUUID", callId);
        callRecord.put("companyId", companyId);
        callRecord.put("groupId", groupId);
        callRecord.put("groupName", groupName);
        callRecord.put("isIncoming", "true");
        callRecord.put("otherDetail", "reason");
        callRecord.put("roomName", isAdmin);
        callRecord.put("userList", senderUserName);
        callRecord.put("count", "");
        callRecord.put("userListWithoutOthers", senderUserName);

        VideoDataBase.insertCallRecord(this, callRecord);
    }

    private void startRingAnimation() {

        // Swings the accept button 0 → 20 → 0 → -20 → 0 degrees every 200 ms and repeats without
        // end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(connectButton, "rotation", 0f, 20f, 0f, -20f, 0f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(200);
        animator.start();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_call_connect:
                // Cancel first so onFinish cannot also save a "Not Answered" record after the call
                // is accepted.
                callTimer.cancel();
                android.app.NotificationManager notificationManager =
                        (android.app.NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                // Notification id 0 is the same id handed on to VideoActivity as notificationId.
                notificationManager.cancel(0);

                SoundPoolManager.getInstance(this).stopRinging();
                SoundPoolManager.getInstance(this).release();

                Intent callIntent = new Intent(this, VideoActivity.class);
                callIntent.putExtra("accessToken", accessToken);
                callIntent.putExtra("room", room);
                callIntent.putExtra("groupName", groupName);
                callIntent.putExtra("notificationId", 0);
                callIntent.putExtra("groupId", groupId);
                callIntent.putExtra("isAdmin", isAdmin);
                callIntent.putExtra("callId", callId);
                callIntent.putExtra("senderUserName", senderUserName);
                startActivity(callIntent);
                finish();
                break;

            case R.id.img_call_disconnect:
                android.app.NotificationManager notifyManager = (android.app.NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                notifyManager.cancel(0);
                // MyService.cdt is static and may be unset, hence the null check.
                if (MyService.cdt != null) {
                    MyService.cdt.cancel();
                }

                JobScheduler scheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.cancel(1);
                VideoActivity.isCallActive = false;

                // Cancelling before saving keeps this call to a single "Declined" record, with no
                // later "Not Answered" one.
                callTimer.cancel();
                saveCallRecord("Declined");
                showDisconnectedToast();
                SoundPoolManager.getInstance(this).stopRinging();
                SoundPoolManager.getInstance(this).release();
                SoundPoolManager.getInstance(this).playDisconnect();
                finish();
                break;

        }

    }

    /**
     * Does nothing once finish() has been called. Both callers therefore show the toast before
     * finishing.
     */
    public void showDisconnectedToast() {
        if (!isFinishing()) {

            Toast.makeText(IncomingCallActivity.this,
                    getResources().getString(R.string.txt_call_disconnected), Toast.LENGTH_SHORT).show();

        }
    }
}
