/*
 * Shows a success screen whose title and message views are set from the "Task" and "userGroup"
 * intent extras. Leaving it restarts either InviteUser or DashBoardActivity as a fresh task. The
 * toolbar home button goes through onBackPressed, so both exits share one navigation path. While
 * the activity is started, a receiver registered in onStart and removed in onStop listens for
 * "DASHBOARD_ACTIVITY" broadcasts. It raises a lead-assigned dialog or forwards video-call extras
 * to IncomingCallActivity.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.utils.SessionManager;

public class CreateGroupSuccess extends AppCompatActivity {

    /**
     * Guards the lead dialog. The receiver clears it before showing the dialog and nothing here
     * sets it back to true, so each instance of this screen shows that dialog at most once.
     */
    private boolean leadAlertEnabled = true;
    private SessionManager sessionManager;

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen, and super is not called. Both branches start
        // a new task with NEW_TASK | CLEAR_TASK, which is what removes this activity. A
        // "userGroup" extra with any value sends the user to InviteUser with receiving_screen set
        // to DASHBOARD. Without that extra they land on DashBoardActivity.
        if (getIntent().hasExtra("userGroup")) {
            Intent intent = new Intent(this, InviteUser.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("receiving_screen", "DASHBOARD");
            startActivity(intent);
        } else {
            Intent intent = new Intent(CreateGroupSuccess.this, DashBoardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE is applied before setContentView, so the window is already protected when
        // content first draws. It blocks screenshots and screen recording unless the session
        // allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.create_group_scuccess);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.cancel);
        }

        // setStatusBarColor needs API 21. Translucent status must be cleared and system bar
        // backgrounds enabled for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        TextView tvTitle = findViewById(R.id.success_title);
        tvTitle.setTypeface(((App) getApplicationContext()).fontProximaSemibold);

        TextView tvTitle1 = findViewById(R.id.success_title1);
        tvTitle1.setTypeface(((App) getApplicationContext()).fontProximaSemibold);

        TextView tvMessage = findViewById(R.id.msg);
        TextView tvMessage1 = findViewById(R.id.msg1);
        TextView tvMessage2 = findViewById(R.id.msg2);

        // The two extras are checked independently. If both are present the "userGroup" block runs
        // second, so its title wins and every other text view ends up hidden.
        if (getIntent().hasExtra("Task")) {
            tvTitle.setText(R.string.txt_task_invite);
            tvMessage2.setText(R.string.txt_join_task);
            tvMessage2.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            tvTitle.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        }
        if (getIntent().hasExtra("userGroup")) {
            tvTitle.setText(R.string.txt_success_msg_group);
            tvTitle1.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
            tvMessage1.setVisibility(View.GONE);
            tvMessage2.setVisibility(View.GONE);
            tvTitle.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        }

        // These fonts are applied on every path, including to views hidden above, so the Task
        // branch's font call on tvMessage2 is repeated here.
        tvMessage.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        tvMessage1.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        tvMessage2.setTypeface(((App) getApplicationContext()).fontProximaRegular);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any menu selection is reported as handled even when it
        // is not home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts are handled only while the
        // activity is started. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
        // within this app.
        ContextCompat.registerReceiver(this, systemNotificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is set at construction and never reassigned here, so the check always passes.
        // Each unregister pairs with the register in onStart.
        if (systemNotificationReceiver != null)
            unregisterReceiver(systemNotificationReceiver);
    }


    BroadcastReceiver systemNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type is compared case-insensitively. A missing type comes back as null, matches
            // neither branch, and the broadcast is ignored.
            String type = intent.getStringExtra("type");

            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(type)) {
                if (leadAlertEnabled) {
                    leadAlertEnabled = false;
                    new AlertDialog.Builder(CreateGroupSuccess.this, R.style.AlertDialogTheme).
                            setTitle(R.string.new_lead_assigned).setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(CreateGroupSuccess.this, LeadInvitationActivity.class))).setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss()).setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(type)) {
                // Each call extra is copied through unchanged. Missing strings pass on as null,
                // isAdmin defaults to false, and notificationId is fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent videoIntent = new Intent(CreateGroupSuccess.this, IncomingCallActivity.class);
                videoIntent.putExtra("accessToken", accessToken);
                videoIntent.putExtra("room", room);
                videoIntent.putExtra("groupName", groupName);
                videoIntent.putExtra("notificationId", 0);
                videoIntent.putExtra("groupId", groupId);
                videoIntent.putExtra("isAdmin", isAdmin);
                videoIntent.putExtra("senderUserName", senderUserName);
                videoIntent.putExtra("callId", callId);
                startActivity(videoIntent);
            }
        }
    };
}
