package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.PublishInterface;
import com.beltara.models.EventMessage;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * 1:1 chat, the individual version of GroupPost: text posts between the logged-in user and one
 * other user (extras userId, userName, individualChatId, mobile, data, comingFrom). Posts go with
 * action INDIVIDUAL_CHAT to the other user's topic and a copy to the own topic; the row is stored
 * first (upload 0), marked uploaded when the publish completes, and receipts from MessageService
 * (EventMessage) refresh its state. Incoming posts arrive as GROUP_POST_MQTT_RECEIVER broadcasts.
 */
public class IndividualChat extends AppCompatActivity {

    public static boolean isActive, isVisible, isChatVisible;
    public static String chatUserId = "", otherUserId = "";
    public static GroupData currentGroup;

    private final ArrayList<PostDataColumns> posts = new ArrayList<>();
    private final HashMap<String, Integer> uuidToPosition = new HashMap<>();
    private ChatAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EditText messageText;
    private SessionManager sessionManager;
    private String companyId = "", userName = "", individualChatId = "", loggedInUserId;

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String type = intent.getStringExtra("type");
                if ("MESSAGE".equals(type) || "NOTIFICATION_ON_CHAT".equals(type)) {
                    PostDataColumns post = new Gson().fromJson(intent.getStringExtra("message"), PostDataColumns.class);
                    if (!individualChatId.equals(post.getGroupId()) || uuidToPosition.containsKey(post.getUuid())) return;
                    addPost(post);
                    sendReadReceipt(post);
                } else if ("UPLOAD".equals(type) || "SENT".equals(type)) {
                    refreshUploadStatus(intent.getStringExtra("uuid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_chat_layout);
        sessionManager = new SessionManager(this);
        loggedInUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        otherUserId = chatUserId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        individualChatId = getIntent().getStringExtra("individualChatId");
        currentGroup = new GroupData();
        currentGroup.setId(individualChatId);
        currentGroup.setName(userName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(userName);
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("mobile"));
        }
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                companyId = new DeCryptor().decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT),
                        Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = findViewById(R.id.chatRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter();
        recyclerView.setAdapter(adapter);
        messageText = findViewById(R.id.messageText);
        findViewById(R.id.sendMessage).setOnClickListener(v -> {
            String text = messageText.getText().toString().trim();
            if (!text.isEmpty()) {
                sendText(text);
                messageText.setText("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = isVisible = isChatVisible = true;
        registerReceiver(chatReceiver, new IntentFilter("GROUP_POST_MQTT_RECEIVER"));
        EventBus.getDefault().register(this);
        posts.clear();
        uuidToPosition.clear();
        adapter.notifyDataSetChanged();
        ArrayList<PostDataColumns> stored = PostDataBase.getChatPosts(this, individualChatId, otherUserId, loggedInUserId);
        if (stored != null) {
            Collections.sort(stored);
            for (PostDataColumns post : stored) addPost(post);
        }
        PrefsUtil.insertUpdatePrefInt(this, "notification_count", individualChatId, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = isVisible = isChatVisible = false;
        unregisterReceiver(chatReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void addPost(PostDataColumns post) {
        post.setDateVisibility(posts.isEmpty() || !DateUtil.getDate(post.getDateTime())
                .equalsIgnoreCase(DateUtil.getDate(posts.get(posts.size() - 1).getDateTime())));
        posts.add(post);
        uuidToPosition.put(post.getUuid(), posts.size() - 1);
        adapter.notifyItemInserted(posts.size() - 1);
        layoutManager.scrollToPosition(posts.size() - 1);
    }

    private void sendText(String data) {
        String date = DateUtil.getDateTime();
        String uuid = UUID.randomUUID().toString();
        String ownName = PrefsUtil.fetchPrefString(this, "user_info", "user_name");
        String topic = MqttUtil.getUserTopic(companyId, otherUserId);

        PostDataColumns message = new PostDataColumns();
        message.setAction("INDIVIDUAL_CHAT");
        message.setType("TEXT");
        message.setData(data);
        message.setDateTime(date);
        message.setUpload(0);
        message.setAddress("");
        message.setLatLong("");
        message.setGroupId(individualChatId);
        message.setGroupName(ownName);
        message.setCompanyId(companyId);
        message.setReceiverUserId(otherUserId);
        message.setUuid(uuid);
        message.setSenderName(ownName);
        message.setSenderUserId(loggedInUserId);
        message.setOnlineURL("NIL");
        message.setTopic(topic);
        message.setClientId(PrefsUtil.fetchPrefString(this, "user_info", "client_id"));
        message.setEpochTime(Util.epochTime());

        ContentValues values = new ContentValues();
        values.put("type", "TEXT");
        values.put("data", data);
        values.put("date", date);
        values.put("upload", 0);
        values.put("group_id", individualChatId);
        values.put("group_name", userName);
        values.put("receiver_user_id", otherUserId);
        values.put("uuid", uuid);
        values.put("sender_name", ownName);
        values.put("sender_user_id", loggedInUserId);
        values.put("online_url", "NIL");
        values.put("topic", topic);
        values.put("company_id", companyId);
        values.put("epoch_time", message.getEpochTime());
        PostDataBase.insertPostIfAbsent(this, values);
        addPost(message);
        publishPost(message, topic);
    }

    private void publishPost(PostDataColumns message, String topic) {
        message.setMsgenv(sessionManager.getMsgEnv());
        JsonObject others = new JsonObject();
        others.addProperty("timeZone", sessionManager.getLocalTimeZone());
        others.addProperty("epochTime", Util.epochTime());
        message.setOtherDetails(others);
        if (!ConnectionUtil.isNetworkAvailable(this) || !MessageService.isConnectedToServer) {
            return;
        }
        byte[] data = new Gson().toJson(message).getBytes(StandardCharsets.UTF_8);
        // The copy on the own topic keeps the user's other devices in step.
        String ownTopic = MqttUtil.getOwnTopic(companyId, loggedInUserId);
        MessageService.getInstance().publish(data, topic, 1, () ->
                MessageService.getInstance().publish(data, ownTopic, 1, new PublishInterface() {
                    @Override
                    public void onSuccess() {
                        IndividualChat.this.markAsUploaded(message.getUuid());
                    }
                }));
    }

    /**
     * Publish callback of a sent post: the row moves to upload 2 (sent) unless a receipt already
     * moved it further.
     */
    public void markAsUploaded(String uuid) {
        if (PostDataBase.getPostUploadStatus(this, uuid) < 2) {
            ContentValues values = new ContentValues();
            values.put("upload", 2);
            PostDataBase.updatePostByUuid(this, values, uuid);
        }
        runOnUiThread(() -> refreshUploadStatus(uuid));
    }

    private void refreshUploadStatus(String uuid) {
        Integer position = uuidToPosition.get(uuid);
        if (position == null) return;
        posts.get(position).setUpload(PostDataBase.getPostUploadStatus(this, uuid));
        adapter.notifyItemChanged(position);
    }

    private void sendReadReceipt(PostDataColumns post) {
        try {
            if (loggedInUserId.equals(post.getSenderUserId()) || !MessageService.isConnectedToServer) return;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "READ");
            jsonObject.put("groupId", individualChatId);
            jsonObject.put("uuid", post.getUuid());
            jsonObject.put("companyId", companyId);
            jsonObject.put("clientId", PrefsUtil.fetchPrefString(this, "user_info", "client_id"));
            jsonObject.put("senderUserId", loggedInUserId);
            jsonObject.put("senderUserName", PrefsUtil.fetchPrefString(this, "user_info", "user_name"));
            jsonObject.put("readOn", DateUtil.getDateTime());
            jsonObject.put("individualChat", true);
            jsonObject.put("msgenv", sessionManager.getMsgEnv());
            MessageService.getInstance().publish(jsonObject.toString().getBytes(StandardCharsets.UTF_8),
                    MqttUtil.getUserTopic(companyId, post.getSenderUserId()), 1, () -> { });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receipt updates from MessageService: the message is the post's uuid or JSON holding it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMessage(EventMessage event) {
        String uuid = event.getMessage();
        try {
            uuid = new JSONObject(uuid).getString("uuid");
        } catch (Exception ignored) {
        }
        refreshUploadStatus(uuid);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.individual_chat_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PostDataColumns post = posts.get(position);
            boolean own = loggedInUserId.equals(post.getSenderUserId());
            holder.date.setVisibility(post.isDateVisibility() ? View.VISIBLE : View.GONE);
            holder.date.setText(DateUtil.getDate(post.getDateTime()));
            holder.sender.setText(own ? getString(R.string.you) : post.getSenderName());
            holder.text.setText(post.getData());
            holder.time.setText(DateUtil.getTime(post.getDateTime()));
            holder.status.setVisibility(own ? View.VISIBLE : View.GONE);
            // as in GroupPost: 0 and 1 pending, 2 sent, 3 delivered, 4 read
            holder.status.setText(post.getUpload() >= 4 ? R.string.txt_read : post.getUpload() == 3 ? R.string.txt_delivered
                    : post.getUpload() == 2 ? R.string.txt_sent : R.string.pending);
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView date, sender, text, time, status;

            ViewHolder(View view) {
                super(view);
                date = view.findViewById(R.id.chatDate);
                sender = view.findViewById(R.id.chatSender);
                text = view.findViewById(R.id.chatText);
                time = view.findViewById(R.id.chatTime);
                status = view.findViewById(R.id.chatStatus);
            }
        }
    }
}
