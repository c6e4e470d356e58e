/*
 * Connects to a video room named by the intent and reacts to the Room.Listener callbacks. onCreate
 * reads the extras, decrypts the company id and calls Room.connect. onConnected starts
 * VideoService and inserts or updates the call-log row keyed by room, group and company.
 * onDisconnected stamps the end time, notifies VideoService and finishes. The end button and back
 * both disconnect a connected room, so the log is closed through onDisconnected.
 */
package com.beltara.activities;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.databases.VideoDataBase;
import com.beltara.models.User;
import com.beltara.services.VideoService;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import videocall.Room;

/**
 * Group video call screen. Joins the room of the extras (accessToken, room, callId, groupId,
 * groupName, isAdmin, showOutgoing, userList, notificationId, senderUserName), keeps VideoService
 * in the foreground while connected and writes the call to the call log. An admin can add
 * participants (AddVideoParticipantActivity). isCallActive is true from start until the call ends.
 */
public class VideoActivity extends AppCompatActivity implements Room.Listener {

    /**
     * Static flag set in onCreate and cleared on each exit path: onDisconnected, endCall without a
     * connection, and onDestroy.
     */
    public static boolean isCallActive = false;
    private static final int ADD_PARTICIPANT = 301;

    private Room room;
    /**
     * The empty-string defaults keep the log queries and the groupId.isEmpty() check below from
     * meeting null when an extra is absent.
     */
    private String accessToken = "", roomName = "", callId = "", groupId = "", groupName = "", senderUserName = "";
    private boolean isAdmin, showOutgoing;
    private List<User> userList = new ArrayList<>();
    private TextView statusText;
    private long startTime;
    private String companyId;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        isCallActive = true;
        SessionManager session = new SessionManager(this);
        try {   // the call log is kept under the plain company id, as CallLogActivity and GroupCallInfo read it
            // If decryption throws, the trace is printed and companyId stays null for every later
            // log query.
            companyId = new DeCryptor().decryptData("companyId", Base64.decode(session.getCompanyId(), Base64.DEFAULT), Base64.decode(session.getCompanyIdIV(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        if (intent.hasExtra("accessToken")) accessToken = intent.getStringExtra("accessToken");
        if (intent.hasExtra("room")) roomName = intent.getStringExtra("room");
        if (intent.hasExtra("callId")) callId = intent.getStringExtra("callId");
        if (intent.hasExtra("groupId")) groupId = intent.getStringExtra("groupId");
        if (intent.hasExtra("groupName")) groupName = intent.getStringExtra("groupName");
        if (intent.hasExtra("senderUserName")) senderUserName = intent.getStringExtra("senderUserName");
        if (intent.hasExtra("userList")) userList = (List<User>) intent.getSerializableExtra("userList");
        isAdmin = intent.getBooleanExtra("isAdmin", false);
        showOutgoing = intent.getBooleanExtra("showOutgoing", false);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notificationId", -1));

        ((TextView) findViewById(R.id.groupName)).setText(groupName);
        statusText = findViewById(R.id.callStatus);
        statusText.setText(showOutgoing ? R.string.calling : R.string.connecting);
        View addParticipant = findViewById(R.id.add_participant);
        // Adding people needs both admin rights and a group, so a call with no groupId extra never
        // shows the button.
        addParticipant.setVisibility(isAdmin && !groupId.isEmpty() ? View.VISIBLE : View.GONE);
        addParticipant.setOnClickListener(v -> {
            Intent add = new Intent(this, AddVideoParticipantActivity.class);
            add.putExtra("roomId", roomName);
            add.putExtra("groupId", groupId);
            add.putExtra("groupName", groupName);
            add.putExtra("userList", (Serializable) userList);
            startActivityForResult(add, ADD_PARTICIPANT);
        });
        findViewById(R.id.end_call).setOnClickListener(v -> endCall());

        // Seconds since the epoch, used as both the start time and the received time of a row
        // created in onConnected.
        startTime = System.currentTimeMillis() / 1000;
        // The outcome arrives through the onConnected and onDisconnected callbacks of this
        // listener.
        room = Room.connect(accessToken, roomName, this);
    }

    @Override
    public void onConnected(Room room) {
        statusText.setText(R.string.connected);
        startService(new Intent(this, VideoService.class).putExtra("videoActivity", "onConnected"));
        // An incoming call already has its row from the ring; an outgoing one gets it here.
        if (VideoDataBase.findRoomId(this, roomName, groupId, companyId).isEmpty()) {
            ContentValues callRecord = new ContentValues();
            callRecord.put("roomId", roomName);
            callRecord.put("accessToken", accessToken);
            callRecord.put("callStartTime", startTime);
            callRecord.put("callReceivedEpoch", startTime);
            callRecord.put("callStatus", "Answered");
            callRecord.put("callUUID", callId);
            callRecord.put("companyId", companyId);
            callRecord.put("groupId", groupId);
            callRecord.put("groupName", groupName);
            callRecord.put("callerName", senderUserName);
            // Stored as the text "true" or "false", the opposite of showOutgoing.
            callRecord.put("isIncoming", String.valueOf(!showOutgoing));
            // An outgoing call is logged with the users it called, an answered one with its caller.
            String names = showOutgoing ? userNames() : senderUserName;
            callRecord.put("userList", names);
            callRecord.put("userListWithoutOthers", names);
            VideoDataBase.insertCallRecord(this, callRecord);
        } else {
            // Otherwise only the status changes; the row's times and user lists stay as already
            // written.
            VideoDataBase.updateCallStatus(this, roomName, groupId, "Answered", companyId);
        }
    }

    @Override
    public void onDisconnected(Room room) {
        isCallActive = false;
        // The end time uses the same seconds unit as startTime and is stored against the row
        // matched by room, group, call id and company.
        VideoDataBase.updateCallEndTime(this, roomName, groupId, System.currentTimeMillis() / 1000, callId, companyId);
        startService(new Intent(this, VideoService.class).putExtra("videoActivity", "onDisconnected"));
        finish();
    }

    private void endCall() {
        // A live room is closed through disconnect, which leads to onDisconnected for the log
        // update and finish. Otherwise no callback will come, so the flag is cleared and the
        // screen is closed here.
        if (room != null && room.isConnected()) {
            room.disconnect();
        } else {
            isCallActive = false;
            finish();
        }
    }

    /**
     * Joins the users' names with a comma and space, so Ann and Bo give "Ann, Bo" and an empty
     * list gives an empty string.
     */
    private String userNames() {
        StringBuilder names = new StringBuilder();
        for (User user : userList) {
            if (names.length() > 0) names.append(", ");
            names.append(user.getName());
        }
        return names.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PARTICIPANT && data != null && data.hasExtra("calledUserList")) {
            // New users are appended to the running list, and both stored user lists are rewritten
            // with all names joined, not only the new ones.
            userList.addAll((List<User>) data.getSerializableExtra("calledUserList"));
            VideoDataBase.updateUserLists(this, roomName, groupId, userNames(), userNames(), callId, companyId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the call the same way as the end button instead of leaving the room open
        // behind a closed screen.
        endCall();
    }

    @Override
    protected void onDestroy() {
        // Disconnects again in case the screen is destroyed without going through endCall.
        if (room != null) room.disconnect();
        isCallActive = false;
        super.onDestroy();
    }
}
