/*
 * Shows the screen that follows a successful face recognition. The image path from the LOCATION
 * extra is loaded into the profile view, a success text chosen by the stored role is set, and the
 * button moves on to the dashboard. While the screen is started, a receiver for the app's own
 * DASHBOARD_ACTIVITY broadcasts does two things: it shows a one-time dialog for a new lead, and it
 * opens the incoming call screen for a video call. The receiver is registered in onStart and
 * removed in onStop, so the two calls must stay paired.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.utils.PrefsUtil;

import java.util.Objects;

public class ActivityFaceRecognitionSuccess extends AppCompatActivity {

    /**
     * Cleared by the first lead notification and never set back in this class, so each instance of
     * this screen shows the new-lead dialog at most once.
     */
    private boolean leadDialogPending = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognition_success);
        Button btnFaceRecoSuccess = findViewById(R.id.btn_face_reco_success);
        // requireNonNull makes the screen fail at start if it was launched with no extras at all;
        // extras without a LOCATION key only give a null path.
        String imagePath = Objects.requireNonNull(getIntent().getExtras()).getString("LOCATION");
        ImageView imageView = findViewById(R.id.iv_profile_pic_success);
        TextView textView = findViewById(R.id.check_text_pending);
        //The role id tells whether the logged-in user is an admin.
        String roleId = PrefsUtil.fetchPrefString(this, "user_info", "role_id");
        // Both branches make the text visible and differ only in the string: the admin text is
        // used when the stored role equals "admin", ignoring case.
        if (roleId.equalsIgnoreCase("Admin".toLowerCase())){
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.fr_success_admin);
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.fr_success);
        }
        // thumbnail(0.5f) first shows a half-size version of the image. ALL caches both the source
        // and the cropped result on disk. The confirm icon stays in the view until loading
        // finishes.
        Glide.with(getApplicationContext()).load(imagePath).thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.mipmap.confirm)
                .into(imageView);
        btnFaceRecoSuccess.setOnClickListener(view -> {
            Intent intent = new Intent(ActivityFaceRecognitionSuccess.this, DashBoardActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from the dashboard
            // does not return here.
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED lets only broadcasts from inside this app reach the receiver, and
        // only between onStart and onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is set when the activity is created and is never cleared here, so this always
        // removes the registration made in onStart.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String type = intent.getStringExtra("type");
                switch (type) {
                    //A system notification announces a newly assigned lead; the dialog is shown only once.
                    case "SYSTEM_NOTIFICATION_TYPE":
                        if (leadDialogPending) {
                            leadDialogPending = false;
                            new AlertDialog.Builder(ActivityFaceRecognitionSuccess.this, R.style.AlertDialogTheme)
                                    .setTitle(R.string.new_lead_assigned)
                                    .setPositiveButton(getString(R.string.view), (dialog, id) -> {
                                        // Opens the lead invitations on top of this screen without
                                        // finishing it.
                                        startActivity(new Intent(ActivityFaceRecognitionSuccess.this, LeadInvitationActivity.class));
                                    })
                                    .setNegativeButton(getString(R.string.Cancel), (dialog, id) -> dialog.dismiss())
                                    .setCancelable(false)
                                    .show();
                        }
                        break;
                    case "VIDEO_CALL":
                        //Forward the call details from the broadcast to the incoming call screen.
                        String accessToken = intent.getStringExtra("accessToken");
                        String roomName = intent.getStringExtra("room");
                        String groupName = intent.getStringExtra("groupName");
                        String groupId = intent.getStringExtra("groupId");
                        boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                        String senderUserName = intent.getStringExtra("senderUserName");
                        String callId = intent.getStringExtra("callId");
                        Intent callIntent = new Intent(ActivityFaceRecognitionSuccess.this, IncomingCallActivity.class);
                        callIntent.putExtra("accessToken", accessToken);
                        callIntent.putExtra("room", roomName);
                        callIntent.putExtra("groupName", groupName);
                        // On this path notificationId is always the constant 0.
                        callIntent.putExtra("notificationId", 0);
                        callIntent.putExtra("groupId", groupId);
                        callIntent.putExtra("isAdmin", isAdmin);
                        callIntent.putExtra("senderUserName", senderUserName);
                        callIntent.putExtra("callId", callId);
                        startActivity(callIntent);
                        break;
                }
            }
        }
    };

}
