/*
 * Shows a screen where the user turns an app lock on or off, backed by the device's own screen
 * lock. The switch never writes the setting directly. A user tap launches the system credential
 * prompt with request code 101, and onActivityResult flips the stored lock option only after a
 * confirmed result. onResume then redraws the switch from the stored value through
 * updateLockSwitch. When the device has no secure lock, the switch is forced off and a bottom
 * sheet is shown instead, and while visible the activity also listens for in-app broadcasts
 * announcing a new lead or an incoming video call.
 */
package com.beltara.activities;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.beltara.R;
import com.beltara.utils.SessionManager;

public class SecuritySettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Switch lockSwitch;
    private TextView notificationText;
    private BottomSheetDialog lockSheet;
    private SessionManager session;
    private KeyguardManager keyguardManager;
    /**
     * Set to false the first time a lead dialog is shown and never set back, so later lead
     * broadcasts reaching this activity instance show no further dialog.
     */
    private boolean canShowNotification = true;
    /**
     * The "type" extra is compared case-insensitively; a missing type matches neither branch and
     * the broadcast is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (canShowNotification) {
                    canShowNotification = false;
                    new AlertDialog.Builder(SecuritySettingsActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(SecuritySettingsActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call details from the broadcast to the incoming-call screen; absent
                // string extras arrive as null and isAdmin defaults to false.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent inCallScreen = new Intent(SecuritySettingsActivity.this, IncomingCallActivity.class);
                inCallScreen.putExtra("accessToken", accessToken);
                inCallScreen.putExtra("room", room);
                inCallScreen.putExtra("groupName", groupName);
                // The notification id is always 0 for calls forwarded from this receiver.
                inCallScreen.putExtra("notificationId", 0);
                inCallScreen.putExtra("groupId", groupId);
                inCallScreen.putExtra("isAdmin", isAdmin);
                inCallScreen.putExtra("senderUserName", senderUserName);
                inCallScreen.putExtra("callId", callId);
                startActivity(inCallScreen);
            }
        }
    };



    /**
     * Makes the switch mirror the stored lock option, but only when the device has a secure lock
     * screen; otherwise the stored option is cleared too, so the lock cannot stay enabled without
     * a device credential.
     */
    private void updateLockSwitch() {
        if (keyguardManager.isKeyguardSecure()) {
            if (session.isLockEnabled()) {
                lockSwitch.setChecked(true);
            } else {
                lockSwitch.setChecked(false);
            }
        } else {
            session.setLockOption(false);
            lockSwitch.setChecked(false);
        }
    }



    /**
     * Opens a bottom sheet that cannot be dismissed by tapping outside it or by back; both its OK
     * and close buttons resync the switch with the stored setting before closing it.
     */
    public void showLockSheet() {

        lockSheet = new BottomSheetDialog(this);
        // A null parent is passed because the BottomSheetDialog supplies the container once
        // setContentView is called.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.btm_sheet_lock, null);
        lockSheet.setContentView(view);
        lockSheet.setCancelable(false);
        lockSheet.show();
        Button okbutton = view.findViewById(R.id.btn_ok);

        ImageButton close = view.findViewById(R.id.img_close);
        okbutton.setOnClickListener(v -> {
            updateLockSwitch();
            lockSheet.dismiss();
        });

        close.setOnClickListener(v -> {
            updateLockSwitch();
            lockSheet.dismiss();
        });
    }


    /**
     * Handles the result of the credential prompt launched from the switch. Example: the lock is
     * stored as off, the user taps the switch and confirms the credential, so RESULT_OK arrives
     * with code 101 and the option becomes on. If the prompt is cancelled, nothing is stored and
     * onResume resets the switch to off. onActivityResult runs before onResume, so the redraw
     * there shows the updated value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (session.isLockEnabled()) {
                session.setLockOption(false);
            } else {
                session.setLockOption(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animation after the activity starts finishing.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);
        session = new SessionManager(this);
        toolbar = findViewById(R.id.tl_security);
        lockSwitch = findViewById(R.id.switch_security);
        notificationText = findViewById(R.id.txt_notification);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // When screenshots are disabled in the session, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if(!session.getScreenshotEnabled()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        lockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed filters out checked changes made by code, such as setChecked in
            // updateLockSwitch, so only real user taps open the prompt.
            if (buttonView.isPressed()) {
                if (keyguardManager.isKeyguardSecure()) {

                    // Create the Confirm Credentials screen. You can customize the title and description.
                    Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.app_name), null);
                    // createConfirmDeviceCredentialIntent can return null, in which case nothing
                    // is launched and the switch keeps its toggled look until the next onResume.
                    if (intent != null) {
                        startActivityForResult(intent, 101);
                    }

                } else {
                    // Without a secure device lock, the tap is undone at once and the sheet is
                    // shown instead.
                    lockSwitch.setChecked(false);
                    showLockSheet();
                }
            }
        });


        notificationText.setOnClickListener(v -> {


        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resyncs the switch each time the screen returns, which also picks up a device lock removed
     * in the system settings in the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateLockSwitch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so DASHBOARD_ACTIVITY broadcasts reach this
        // screen only while it is visible. RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // to it.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(notificationReceiver != null){
            unregisterReceiver(notificationReceiver);
        }
    }


}
