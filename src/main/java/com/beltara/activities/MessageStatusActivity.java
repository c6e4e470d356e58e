/*
 * Lists who has read and who has received one post. The post arrives as JSON in the "data" extra
 * and is parsed with Gson. Its READ rows, followed by its DELIVERED rows from PostDataBase, fill a
 * single list. The adapter is told how many of the leading rows are reads, so it can treat the two
 * groups apart. While the screen is started, a receiver registered in onStart and removed in
 * onStop handles in-app lead and video-call broadcasts.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.MessageStatusAdapter;
import com.beltara.databases.PostDataBase;
import com.beltara.models.MessageStatus;
import com.beltara.models.PostDataColumns;

import java.util.ArrayList;

public class MessageStatusActivity extends AppCompatActivity {

    /**
     * Parsed from the "data" extra. onCreate reads its uuid, company id and sender id without a
     * null check, so callers must supply that extra.
     */
    private PostDataColumns postData;

    private boolean leadDialogPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_status_activity);

        ListView messageStatusListView = findViewById(R.id.messageStatusListView);

        // Gson returns null for a null JSON string, so a missing "data" extra leaves postData
        // null.
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            Gson gson = new Gson();
            postData = gson.fromJson(data, PostDataColumns.class);
        }


        // Statuses are looked up by the post's uuid, company id and sender user id: reads first, then deliveries.
        ArrayList<MessageStatus> messageStatusList = PostDataBase.getMessageStatuses(this, postData.getUuid(), postData.getCompanyId(), postData.getSenderUserId(), "READ");


        // size is the row count of the reads, taken before the deliveries are appended.
        // The adapter receives it as readCount.
        int size = messageStatusList.size();

        messageStatusList.addAll(PostDataBase.getMessageStatuses(this, postData.getUuid(), postData.getCompanyId(), postData.getSenderUserId(), "DELIVERED"));

        // For example, 3 reads and 2 deliveries give a 5-row list with readCount 3, so rows 0 to 2
        // are reads and rows 3 and 4 are deliveries.
        MessageStatusAdapter messageStatusAdapter = new MessageStatusAdapter(this, messageStatusList);

        // Set after construction but before setAdapter, so the count is in place before the list
        // asks for any rows.
        messageStatusAdapter.readCount = size;

        messageStatusListView.setAdapter(messageStatusAdapter);

    }

    /**
     * Same alert and video-call handling as the other screens. The new-lead alert shows at most
     * once per instance, since leadDialogPending is never reset.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the broadcast's "type" extra, ignoring case; any other type does
            // nothing.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageStatusActivity.this, R.style.AlertDialogTheme);

                    // set title
                    alertDialogBuilder.setTitle(R.string.new_lead_assigned);

                    // set positive button
                    alertDialogBuilder.setPositiveButton(getString(R.string.view), (dialog, id) -> {
                        Intent intent1 = new Intent(MessageStatusActivity.this, LeadInvitationActivity.class);
                        startActivity(intent1);
                    });

                    // set negative button
                    alertDialogBuilder.setNegativeButton(getString(R.string.Cancel),
                            (dialog, id) -> dialog.dismiss());

                    // Not cancelable, so only View or Cancel closes the dialog.
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // Copies the call details into IncomingCallActivity as received, with
                // notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String name = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intent1 = new Intent(MessageStatusActivity.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", name);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered for "DASHBOARD_ACTIVITY" as not exported, so only this app's broadcasts
        // arrive, and only between onStart and onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the registration made in onStart.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }
}
