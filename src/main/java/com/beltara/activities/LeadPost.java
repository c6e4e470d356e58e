/*
 * Loads this lead's stored posts from PostDataBase into one in-memory list, which the inner
 * Adapter renders as left- or right-aligned bubbles. New posts are appended to that list from two
 * places: the broadcast receiver, for incoming posts, and sendText, for the user's own posts.
 * sendText also writes each post to the database and publishes it through MessageService. The
 * static isActive and currentGroupId fields and the receiver registration are live only between
 * onStart and onStop, and each start reloads the list from the database. Leaving through back or
 * up returns the lead id to the caller.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beltara.R;
import com.beltara.databases.PostDataBase;
import com.beltara.models.PostDataColumns;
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

/**
 * The chat of one lead between the field user and the reporting manager. Posts are GROUP_MSG
 * rows whose group id is the lead id; they go to the other user's topic and arrive through
 * MessageService as GROUP_POST_MQTT_RECEIVER broadcasts while this screen is active.
 */
public class LeadPost extends AppCompatActivity {

    /**
     * True only between onStart and onStop. MessageService reads it with currentGroupId to hand
     * this lead's posts to the open chat instead of counting them as unread.
     */
    public static boolean isActive;
    /**
     * Holds leadId while the screen is started and is reset to empty in onStop, so no group id
     * matches once the chat is in the background.
     */
    public static String currentGroupId = "";

    /**
     * The only list the adapter reads; rows appear in the order getChatPosts returned them,
     * followed by any posts appended later.
     */
    private final ArrayList<PostDataColumns> posts = new ArrayList<>();
    private Adapter adapter;
    private RecyclerView recyclerView;
    private EditText messageInput;
    /**
     * Every field starts as an empty string so the equals checks never run on null, even when an
     * intent extra is missing or decryption fails.
     */
    private String leadId = "", leadName = "", leadUserId = "", userId = "", companyId = "";

    private final BroadcastReceiver postReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose type is not MESSAGE, or that carry no message payload, are ignored.
            if (!"MESSAGE".equals(intent.getStringExtra("type")) || intent.getStringExtra("message") == null) {
                return;
            }
            PostDataColumns post = new Gson().fromJson(intent.getStringExtra("message"), PostDataColumns.class);
            // The receiver can get posts for other leads too, so they are dropped here; a post
            // with a null group id never matches.
            if (leadId.equals(post.getGroupId())) {
                addPost(post);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_post);
        leadId = getIntent().getStringExtra("leadId") != null ? getIntent().getStringExtra("leadId") : "";
        leadName = getIntent().getStringExtra("leadName") != null ? getIntent().getStringExtra("leadName") : "";
        leadUserId = getIntent().getStringExtra("leadUserId") != null ? getIntent().getStringExtra("leadUserId") : "";
        userId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        SessionManager sessionManager = new SessionManager(this);
        // A decryption failure is only logged, so companyId stays empty and the publish topic is
        // then built from an empty company id.
        try {
            companyId = new DeCryptor().decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(leadName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.leadPostRecyclerView);
        messageInput = findViewById(R.id.etLeadPostMessage);
        ImageView sendButton = findViewById(R.id.ivLeadPostSend);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        // A null result leaves the list empty; onStart repeats this load straight afterwards.
        ArrayList<PostDataColumns> stored = PostDataBase.getChatPosts(this, leadId, userId, leadUserId);
        if (stored != null) {
            posts.addAll(stored);
        }
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(posts.size() - 1);

        // Whitespace-only input is ignored, and the field is cleared only after a send.
        sendButton.setOnClickListener(v -> {
            String text = messageInput.getText().toString().trim();
            if (!text.isEmpty()) {
                sendText(text);
                messageInput.setText("");
            }
        });
        // Reading the chat clears the lead's unread count.
        PrefsUtil.insertUpdatePrefInt(this, "notification_count", leadId, 0);
    }

    /**
     * Appends at the end and notifies just the one inserted row instead of rebinding the whole
     * list.
     */
    private void addPost(PostDataColumns post) {
        posts.add(post);
        adapter.notifyItemInserted(posts.size() - 1);
        recyclerView.scrollToPosition(posts.size() - 1);
    }

    /**
     * Stores the post first, then publishes it to the other user's topic. The row is marked
     * uploaded once the broker took it.
     */
    private void sendText(String text) {
        // Two copies of the post are built: a model object that becomes the JSON payload, and
        // ContentValues for the database row. The shared uuid lets the publish callback find the
        // row later.
        PostDataColumns post = new PostDataColumns();
        String date = DateUtil.getDateTime();
        String topic = MqttUtil.getUserTopic(companyId, leadUserId);
        post.setAction("GROUP_MSG");
        post.setType("TEXT");
        post.setData(text);
        post.setDateTime(date);
        post.setUpload(0);
        post.setGroupId(leadId);
        post.setGroupName(leadName);
        post.setCompanyId(companyId);
        post.setReceiverUserId(leadUserId);
        post.setUuid(UUID.randomUUID().toString());
        post.setSenderName(PrefsUtil.fetchPrefString(this, "user_info", "user_name"));
        post.setSenderUserId(userId);
        post.setOnlineURL("NIL");
        post.setTopic(topic);
        post.setClientId(PrefsUtil.fetchPrefString(this, "user_info", "client_id"));

        ContentValues values = new ContentValues();
        values.put("type", "TEXT");
        values.put("data", text);
        values.put("date", date);
        values.put("upload", 0);
        values.put("group_id", leadId);
        values.put("group_name", leadName);
        values.put("receiver_user_id", leadUserId);
        values.put("uuid", post.getUuid());
        values.put("sender_name", post.getSenderName());
        values.put("sender_user_id", userId);
        values.put("online_url", "NIL");
        values.put("topic", topic);
        values.put("company_id", companyId);
        // Util.epochTime is called separately here and for the payload below, so the stored and
        // sent values are taken at different moments.
        values.put("epoch_time", Util.epochTime());
        // The row is stored with upload 0 before any publish, so the post is kept even when the
        // network or broker is unavailable.
        PostDataBase.insertPostIfAbsent(this, values);
        // The post is shown right away, whether or not it gets published.
        addPost(post);

        SessionManager sessionManager = new SessionManager(this);
        // msgenv, epochTime and otherDetails are set only after the row is stored, so they go into
        // the published JSON but not into the database.
        post.setMsgenv(sessionManager.getMsgEnv());
        post.setEpochTime(Util.epochTime());
        JsonObject others = new JsonObject();
        others.addProperty("timeZone", sessionManager.getLocalTimeZone());
        others.addProperty("epochTime", Util.epochTime());
        post.setOtherDetails(others);
        // If the network is down or the service is not connected, no publish is attempted here and
        // the row keeps upload 0.
        if (ConnectionUtil.isNetworkAvailable(this) && MessageService.isConnectedToServer) {
            byte[] data = new Gson().toJson(post).getBytes(StandardCharsets.UTF_8);
            // Publishes at QoS 1; the callback flips the row to upload 1, looked up by uuid.
            MessageService.getInstance().publish(data, topic, 1, () -> {
                ContentValues uploaded = new ContentValues();
                uploaded.put("upload", 1);
                PostDataBase.updatePostByUuid(this, uploaded, post.getUuid());
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        currentGroupId = leadId;
        // Registered as not exported; onStop undoes this with unregisterReceiver, so start and
        // stop calls must stay paired.
        ContextCompat.registerReceiver(this, postReceiver, new IntentFilter("GROUP_POST_MQTT_RECEIVER"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Replaces the in-memory list with the database contents, so posts stored while the screen
        // was stopped show up.
        ArrayList<PostDataColumns> stored = PostDataBase.getChatPosts(this, leadId, userId, leadUserId);
        if (stored != null) {
            posts.clear();
            posts.addAll(stored);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(posts.size() - 1);
        }
        // The unread count is cleared on every start as well as in onCreate.
        PrefsUtil.insertUpdatePrefInt(this, "notification_count", leadId, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        currentGroupId = "";
        unregisterReceiver(postReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Hands the lead id back to the activity that started this one.
        intent.putExtra("leadId", leadId);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * A non-static inner class, so it reads the activity's posts list and userId directly.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lead_post_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PostDataColumns post = posts.get(position);
            // A post counts as sent when its sender id equals the signed-in user's id; sent posts
            // are right-aligned and carry no sender name.
            boolean isSent = userId.equals(post.getSenderUserId());
            holder.parentLayout.setGravity(isSent ? Gravity.END : Gravity.START);
            holder.senderName.setText(isSent ? "" : post.getSenderName());
            holder.senderName.setVisibility(isSent ? View.GONE : View.VISIBLE);
            holder.message.setText(post.getData());
            holder.dateTime.setText(post.getDateTime());
            // Taps are enabled only for posts whose type is not TEXT; the position is fixed when
            // the row is bound.
            holder.itemView.setOnClickListener(new LeadPostItemClickListener(this, holder, position, isSent, !"TEXT".equals(post.getType())));
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        /**
         * A tap on a post that carries a file opens it in PreviewActivity; text posts do nothing.
         */
        public void handleItemClick(ViewHolder holder, int position, boolean isSent, boolean isEnabled, View v) {
            if (!isEnabled) {
                return;
            }
            // Passes both the stored data and the online URL; text posts sent from this screen
            // carry "NIL" as their URL.
            PostDataColumns post = posts.get(position);
            Intent intent = new Intent(LeadPost.this, PreviewActivity.class);
            intent.putExtra("type", post.getType());
            intent.putExtra("data", post.getData());
            intent.putExtra("dataOnline", post.getOnlineURL());
            intent.putExtra("isCameFromLead", true);
            startActivity(intent);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parentLayout;
            TextView senderName, message, dateTime;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.leadPostParent);
                senderName = itemView.findViewById(R.id.tvLeadPostSender);
                message = itemView.findViewById(R.id.tvLeadPostMessage);
                dateTime = itemView.findViewById(R.id.tvLeadPostTime);
            }
        }
    }
}
