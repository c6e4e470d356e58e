/*
 * Lets the user repost one post, passed as JSON in the repostData extra, to groups picked from a
 * list. onCreate reads the company id, loads group tasks from the local database, narrows them
 * with filterGroups into RepostAdapter, and starts location updates behind a blocking progress
 * dialog. The floating button runs the Repost task. For each selected adapter position it stores a
 * row, publishes over MQTT through MessageService and records the group's last post, then finishes
 * with RESULT_OK. The lifecycle methods share the location instance and the static
 * Location.mRequestingLocationUpdates flag.
 */
package com.beltara.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.RepostAdapter;
import com.beltara.databases.PostDataBase;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.services.Location;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class RepostActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FloatingActionButton repostFab;
    private RepostAdapter adapter;
    private ArrayList<GroupData> groups;
    private String companyId;
    private String decryptedCompanyId = null;
    private byte[] accessTokenIv, companyIdIv;
    private byte[] encryptedAccessToken, encryptedCompanyId;
    private ProgressDialog progressDialog;
    private Location location;
    private DeCryptor decryptor;

    /**
     * Defaults to empty, so filterGroups can call startsWith when the comingFrom extra is absent.
     */
    private String comingFrom = "";
    private BroadcastReceiver locationReceiver;
    private SessionManager sessionManager;

    /**
     * Both callbacks are empty: binding with BIND_AUTO_CREATE only keeps the Location service
     * running, and updates are driven through the separate location object.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Cleared by the first lead notice, so this instance shows the lead dialog at most once;
     * nothing here resets it.
     */
    private boolean leadDialogPending = true;
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(RepostActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(RepostActivity.this, LeadInvitationActivity.class));

                            }).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // get data from intent here
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // Passes every call extra through to IncomingCallActivity and adds notificationId
                // fixed at 0.
                Intent inComingCallIntent = new Intent(RepostActivity.this, IncomingCallActivity.class);
                inComingCallIntent.putExtra("accessToken", accessToken);
                inComingCallIntent.putExtra("room", room);
                inComingCallIntent.putExtra("groupName", groupName);
                inComingCallIntent.putExtra("notificationId", 0);
                inComingCallIntent.putExtra("groupId", groupId);
                inComingCallIntent.putExtra("isAdmin", isAdmin);
                inComingCallIntent.putExtra("senderUserName", senderUserName);
                inComingCallIntent.putExtra("callId", callId);
                startActivity(inComingCallIntent);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.repost_activity);
        if (getIntent().hasExtra("comingFrom"))
            this.comingFrom = getIntent().getStringExtra("comingFrom");

        try {
            // Above API level 22, the session stores each value as Base64 ciphertext plus a Base64
            // IV, and DeCryptor decrypts them under the names accessToken and companyId. On older
            // versions both are kept as plain text and read directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptedCompanyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {

                sessionManager.getAccessToken();

                decryptedCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // Any failure leaves decryptedCompanyId null, and that null flows into companyId and
            // the group query below.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        companyId = decryptedCompanyId;

        // retrieving the location from the Location Service
        bindLocationService();
        recyclerView = findViewById(R.id.groupListRecycler);
        repostFab = findViewById(R.id.repostFAB);
        layoutManager = new LinearLayoutManager(RepostActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        repostFab.setOnClickListener(this);

        // retrieving the groups from the database
        groups = PostDataBase.getGroupTasks(RepostActivity.this, companyId);

        // setting the groups list in the adapter
        if (groups != null && groups.size() > 0)
            try {
                // The adapter receives only the filtered copies, so its positions refer to that
                // list. If no groups are stored, no adapter is set and Repost later returns
                // without posting.
                adapter = new RepostAdapter(RepostActivity.this, filterGroups(groups));
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // The dialog cannot be cancelled. The screen waits until the location receiver or onResume
        // dismisses it.
        progressDialog = new ProgressDialog(RepostActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fetch_location));
        // The receiver is registered before the dialog is shown, so any location broadcast from
        // this point on can dismiss it.
        registerLocationReceiver();
        if (!progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            progressDialog.show();
        }
    }

    // Save the last post in the preference with the tuple (the data type, the user that sent the post)
    private void saveLastPost(String type, int pos) {
        // Stores "type~user_name" under the group's id in the group_last_post preferences; for
        // example, type image by user x gives image~x. pos must index adapter.groups, the same
        // list Repost iterates.
        String lastPost = type + "~" + PrefsUtil.fetchPrefString(RepostActivity.this, "user_info", "user_name");
        PrefsUtil.insertUpdatePrefString(RepostActivity.this, "group_last_post", adapter.groups.get(pos).getId(), lastPost);
    }

    private void publishPost(PostDataColumns postData, String topic) {
        // msgenv and epoch time are written into postData itself before serializing, so the
        // caller's object carries them afterwards too.
        postData.setMsgenv(new SessionManager(this).getMsgEnv());
        postData.setEpochTime(Util.epochTime());
        Gson gson = new Gson();
        // The JSON and its bytes are taken now, so when the Repost loop later reuses and changes
        // postData, what this call publishes stays the same.
        String postDataJson = gson.toJson(postData);
        try {
            // With no network, or no server connection reported by MessageService, nothing is
            // published; the database row written earlier stays.
            if (ConnectionUtil.isNetworkAvailable(RepostActivity.this)) {
                if (MessageService.isConnectedToServer) {
                    byte[] data = postDataJson.getBytes(StandardCharsets.UTF_8);
                    MqttMessage mqttMessage = new MqttMessage(data);
                    mqttMessage.setRetained(false);
                    mqttMessage.setQos(1);
                    // After the QoS 1 publish to the group topic completes, the callback publishes
                    // a copy. That copy's topic field is the user's own topic from
                    // MqttUtil.getOwnTopic, and it is sent to the topic named by the user id.
                    MessageService.getInstance().publish(data, topic, 1, () -> {
                        String topic1 = MqttUtil.getOwnTopic(decryptedCompanyId, PrefsUtil.fetchPrefString(RepostActivity.this, "user_info", "user_id"));
                        // A copy parsed from postDataJson, so setTopic leaves postData's topic alone.
                        PostDataColumns postDataColumns = gson.fromJson(postDataJson, PostDataColumns.class);
                        postDataColumns.setTopic(topic1);
                        String pdJson = gson.toJson(postDataColumns);
                        byte[] postDataBytes = pdJson.getBytes(StandardCharsets.UTF_8);
                        MessageService.getInstance().publish(postDataBytes, PrefsUtil.fetchPrefString(RepostActivity.this, "user_info", "user_id"), 1, () -> Util.printLog("Repost Activity", " Publish is done"));
                    });
                }
            }
        } catch (Exception me) {
            me.printStackTrace();
        }
    }


    private void registerLocationReceiver() {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast on this action closes the dialog. The checks avoid dismissing a
                // dialog that is not showing or acting on a closing activity.
                if (progressDialog.isShowing() && !isDestroyed() && !isFinishing())
                    progressDialog.dismiss();
            }
        };

        ContextCompat.registerReceiver(this, locationReceiver, new IntentFilter("com.ralleria.UpdateLocation"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // returns the new arrayList/list of groups
    public ArrayList<GroupData> filterGroups(ArrayList<GroupData> groups) {
        ArrayList<GroupData> tempGroups = new ArrayList<>();
        // Task groups are always dropped. A non-task group where the user is neither admin nor
        // secondary admin is kept only when comingFrom starts with "Document", e.g. "DocumentList"
        // keeps it and "" drops it. An exception on one entry skips only that entry.
        for (int i = 0; i < groups.size(); i++) {
            try {
                boolean isTask = groups.get(i).isTask();
                boolean isAdmin = groups.get(i).isAdmin();

                if (!isTask) {
                    if (comingFrom.startsWith("Document") || isAdmin || groups.get(i).isSecondaryAdmin()) {

                        // Copies selected fields into a fresh GroupData. The copy is marked
                        // non-task and admin regardless of the source's admin flag.
                        GroupData group = new GroupData();

                        group.setName(groups.get(i).getName());
                        group.setId(groups.get(i).getId());
                        group.setCompanyId(groups.get(i).getCompanyId());
                        group.setActiveMemberCount(groups.get(i).getActiveMemberCount());
                        group.setIcon(groups.get(i).getIcon());
                        group.setCreatedBy(groups.get(i).getCreatedBy());
                        group.setVersion(groups.get(i).getVersion());
                        group.setGroupOwnerName(groups.get(i).getGroupOwnerName());
                        group.setTotalMemberCount(groups.get(i).getTotalMemberCount());
                        group.setP2PCommunication(groups.get(i).isP2PCommunication());
                        group.setTask(false);
                        group.setAdmin(true);
                        group.setSecondaryAdmin(groups.get(i).isSecondaryAdmin());
                        // Tracking stays on only when the group has it and the login_details
                        // comp_loc_access preference is true. Repost reads this combined flag to
                        // decide whether to attach an address and coordinates.
                        boolean isLocationTrack = (groups.get(i).isGroupLocationTracking() && PrefsUtil.fetchPrefBoolean(RepostActivity.this, "login_details", "comp_loc_access"));
                        group.setGroupLocationTracking(isLocationTrack);
                        tempGroups.add(group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempGroups;
    }

    // plays the closing animation when going back
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.repostFAB) {
            // Hidden at once so it cannot be tapped again while the task runs. The activity
            // finishes when the task completes.
            repostFab.hide();
            new Repost().execute();
        }
    }


    // the async task does several things, step by step:
    // 1.  takes the data from the intent and converts it to a PostDataColumns objects
    // 2.  inserts that data in DB
    // 3.  publishes that data to the group topic
    // 4.  updates the last post
    private class Repost extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Gson gson = new Gson();
            // Parsed once, and the same object is refilled for each selected group. Each
            // iteration's values still stay separate, because publishPost serializes the object
            // and the ContentValues copies its fields before the next pass overwrites them.
            PostDataColumns postData = gson.fromJson(getIntent().getStringExtra("repostData"), PostDataColumns.class);
            // With no adapter nothing is selected. Returning null still triggers onPostExecute,
            // which finishes the activity with RESULT_OK.
            if (adapter == null) return null;
            // selectedPositions holds indexes into adapter.groups, the filtered list, not into the
            // groups loaded from the database.
            for (int i : adapter.selectedPositions) {
                String postCompanyId = adapter.groups.get(i).getCompanyId();
                String topic = MqttUtil.getGroupTopic(postCompanyId, adapter.groups.get(i).getId());
                String dateTime = DateUtil.getDateTime();

                String address = "";
                String latLong = "";
                // address and latLong stay empty unless the copied group's tracking flag is on. In
                // that case the session's short address and Location's static last coordinates are
                // used.
                if (adapter.groups.get(i).isGroupLocationTracking()) {
                    address = sessionManager.getShortAddress();
                    latLong = Location.lastLatLng;
                }
                // A fresh uuid for each group makes every copy its own post row.
                String uuid = UUID.randomUUID().toString();
                ContentValues cv = new ContentValues();

                postData.setUpload(0);
                postData.setAction("GROUP_MSG");
                postData.setGroupId(adapter.groups.get(i).getId());
                postData.setReceiverUserId("NIL");
                postData.setCreatedBy(adapter.groups.get(i).getCreatedBy());
                postData.setBookmark(0);
                postData.setGroupName(adapter.groups.get(i).getName());
                postData.setDateTime(dateTime);
                postData.setAddress(address);
                postData.setLatLong(latLong);
                postData.setUuid(uuid);
                postData.setSenderUserId(PrefsUtil.fetchPrefString(RepostActivity.this, "user_info", "user_id"));
                postData.setSenderName(PrefsUtil.fetchPrefString(RepostActivity.this, "user_info", "user_name"));
                postData.setTopic(topic);
                postData.setDownload(0);
                postData.setVersion(adapter.groups.get(i).getVersion());
                postData.setClientId(PrefsUtil.fetchPrefString(RepostActivity.this, "user_info", "client_id"));
                postData.setCompanyId(adapter.groups.get(i).getCompanyId());

                // The row mirrors postData, except that upload, download and bookmark are fixed at
                // 0, receiver_user_id at NIL and company_id comes from the group. epoch_time is
                // read separately from the one publishPost sets later.
                cv.put("type", postData.getType());
                cv.put("data", postData.getData());
                cv.put("thumbnail", postData.getThumbnail());
                cv.put("date", dateTime);
                cv.put("upload", 0);
                cv.put("group_id", postData.getGroupId());
                cv.put("sender_user_id", postData.getSenderUserId());
                cv.put("receiver_user_id", "NIL");
                cv.put("uuid", uuid);
                cv.put("address", address);
                cv.put("lat_long", latLong);
                cv.put("sender_name", postData.getSenderName());
                cv.put("online_url", postData.getOnlineURL());
                cv.put("topic", topic);
                cv.put("group_name", postData.getGroupName());
                cv.put("created_by", postData.getCreatedBy());
                cv.put("version", postData.getVersion());
                cv.put("file_id", postData.getFileId());
                cv.put("download", 0);
                cv.put("no_of_pages", postData.getNoOfPages());
                cv.put("bookmark", 0);
                cv.put("company_id", postCompanyId);
                cv.put("epoch_time", Util.epochTime());
                // step 1 : insert in DB
                PostDataBase.insertPostIfAbsent(RepostActivity.this, cv);
                // step 2 : publish data to topic mqtt
                publishPost(postData, topic);
                // step 3 : update last post
                saveLastPost(postData.getType(), i);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after every selected group is processed. Publishing is
            // asynchronous, so the result is RESULT_OK whether or not each message has gone out.
            RepostActivity.this.setResult(Activity.RESULT_OK);
            RepostActivity.this.finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts updates that onPause stopped. The flag is static on Location, so it reflects
        // that class's state rather than just this instance.
        if (!Location.mRequestingLocationUpdates) {
            location.startLocationUpdates();
        }
        // If a last location is already recorded, the dialog closes here without waiting for a
        // broadcast.
        if (!Location.lastLatLng.equals("")) {
            if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the screen is in the background and restart in onResume.
        if (Location.mRequestingLocationUpdates) {
            location.stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: stop updates, close the dialog, drop the location receiver,
        // and unbind the service bound in bindLocationService.
        if (Location.mRequestingLocationUpdates) {
            location.stopLocationUpdates();
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (locationReceiver != null) {
            // locationReceiver is registered once, in onCreate, and released here.
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is caught and only logged.
                unregisterReceiver(locationReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        unbindService(serviceConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so it plays the same closing
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // binds the location service and starts location updates
    // the purpose is to retrieve the lat and long of the current user
    public void bindLocationService() {
        // onCreate calls this first, so location exists before onResume, onPause and onDestroy use
        // it. init runs before startLocationUpdates so the instance has a context.
        Intent serviceIntent = new Intent(this, Location.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        location = new Location();
        location.init(this);
        location.startLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so call and lead notices reach this screen
        // only while it is visible.
        ContextCompat.registerReceiver(this, this.notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (this.notificationReceiver != null) {
            unregisterReceiver(this.notificationReceiver);
        }
    }
}
