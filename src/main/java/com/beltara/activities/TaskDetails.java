/*
 * Shows one task parsed from the JSON "data" extra and passes the same extras on to GroupPost for
 * its chat. onCreate parses the task once and fills the fields. onStart and onStop bracket the
 * visible period: they set isActive, point GroupPost.currentGroup at this task, and register the
 * receiver that closes the screen on a removal or archive.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.models.GroupData;
import com.google.gson.Gson;

/**
 * Task as a plain member sees it (GroupListAdapter sends non-admins here): name, dates, place,
 * remark and own status, with the way on to the task's chat. The task is GroupPost.currentGroup
 * while this screen is active, so MessageService can tell it a removal or archive applies here.
 */
public class TaskDetails extends AppCompatActivity {

    /**
     * Static so other classes can check it without a reference; it is true only between onStart
     * and onStop.
     */
    public static boolean isActive = false;
    private GroupData groupData;

    /**
     * Listens for GROUP_POST_MQTT_RECEIVER broadcasts and ignores every other type, including a
     * missing one, because the constant sits on the left of equals.
     */
    private final BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("REMOVE_GROUP_USER".equals(type) || "GROUP_ARCHIVED".equals(type)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_details);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GroupPost.currentGroup = groupData = new Gson().fromJson(getIntent().getStringExtra("data"), GroupData.class);
        setTitle(groupData.getName());
        ((TextView) findViewById(R.id.taskName)).setText(groupData.getName());
        ((TextView) findViewById(R.id.taskStartDate)).setText(groupData.getTaskStartDate());
        ((TextView) findViewById(R.id.taskFinishDate)).setText(groupData.getTaskFinishDate());
        ((TextView) findViewById(R.id.taskLocation)).setText(groupData.getTaskLocation());
        ((TextView) findViewById(R.id.taskRemark)).setText(groupData.getTaskRemark());
        ((TextView) findViewById(R.id.taskStatus)).setText(groupData.getUserTaskStatus());
        ((TextView) findViewById(R.id.taskOwner)).setText(groupData.getGroupOwnerName());
        findViewById(R.id.openTaskChat).setOnClickListener(v -> {
            // Copying this intent keeps the "data" extra, so GroupPost receives the task exactly
            // as this screen got it.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, GroupPost.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        // Set again on every start because the static field may have been pointed at another group
        // while this screen was stopped, for example by the chat it opened.
        GroupPost.currentGroup = groupData;
        registerReceiver(groupReceiver, new IntentFilter("GROUP_POST_MQTT_RECEIVER"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        // Pairs with the registration in onStart, so the receiver is registered only while the
        // screen is started.
        unregisterReceiver(groupReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
