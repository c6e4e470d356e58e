package com.beltara.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.databases.PostDataBase;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.services.Location;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Callback;

public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    /**
     * Static and read from the background tasks, so it must be set before any of these send
     * methods run.
     */
    public static GroupData groupData;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;

    private Adapter adapter;
    private ArrayList<PostDataColumns> posts;
    private Map<String, Integer> uuidToPosition;
    private String groupTopic;
    private SessionManager sessionManager;
    public String companyId2;

    private int pageNumber;
    private ImageView attachmentImage2;
    private boolean compLocationAccess;
    private ImageView documentButton;
    private ImageView attachImage;

    private int lastUnreadIndex = -1;
    private int pendingCount = 0;

    private String documentType = "";
    private String companyId = null;

    @SuppressLint("StaticFieldLeak")
    @AddTrace(name = "sendImageGroupChat")
    private void sendImageMessage(String type, String data, String onlineUrl, String fileId, String userId) {

        Trace trace = FirebasePerformance.startTrace("sendImageGroupChat");
        // In document mode image types are renamed: GALLERY_IMAGE becomes MY_CONTENT_GALLERY_IMAGE
        // and every other type becomes MY_CONTENT_IMAGE.
        if (documentType.startsWith("Document")) {

            if (type.equalsIgnoreCase("GALLERY_IMAGE"))
                type = "MY_CONTENT_GALLERY_IMAGE";
            else
                type = "MY_CONTENT_IMAGE";
        }
        // Copy into a variable that is not reassigned so the anonymous task can capture it; type
        // itself may have been rewritten above.
        String msgType = type;

        // insert into the database
        new AsyncTask<Void, Void, Void>() {

            // Created with the task, filled on the background thread and read on the main thread
            // in onPostExecute.
            private final PostDataColumns columns = new PostDataColumns();
            private Bitmap originalBitmap;
            private Bitmap thumBinal;
            private String topic;


            @Override
            protected Void doInBackground(Void... cip) {
                try {

                    // format the date
                    String dateTime = DateUtil.getDateTime();

                    String address = "";
                    String lastLatLng = "";
                    // populate the data.
                    if (groupData.isGroupLocationTracking() && compLocationAccess) {
                        address = sessionManager.getShortAddress();
                        lastLatLng = Location.lastLatLng;

                        // An empty stored address falls back to the raw coordinates, e.g.
                        // "Lat-Long (" + lastLatLng + ")".
                        if (sessionManager.getShortAddress().equals(""))
                            address = "Lat-Long (" + Location.lastLatLng + ")";

                        // fall back to the coordinates when the address holds no usable text
                        if (address.contains("null") || address.contains("NULL"))
                            address = "Lat-Long (" + Location.lastLatLng + ")";
                    }

                    // if null
                    if (address == null) {
                        address = "";
                        lastLatLng = "";
                    }

                    // set the address with page number if any
                    if (documentType.startsWith("Document") && pageNumber > 0)
                        address += " Page" + " - " + pageNumber;

                    // create a unique id to upload to server
                    String uuid = UUID.randomUUID().toString();

                    ContentValues values = new ContentValues();

                    // A DOUBT goes to the user topic built from companyId and userId instead of
                    // the group topic; the stored record still carries companyId2.
                    if("DOUBT".equals(msgType)) {
                        topic = MqttUtil.getUserTopic(companyId, userId);
                    } else {
                        topic = groupTopic;
                    }

                    // Stays "nil" for the types that already have a server URL, since no local
                    // file exists to preview.
                    String thumbNail = "nil";
                    // These four types already have a server URL, so they are stored as downloaded
                    // (2) and published at once below; all other types keep the local path with
                    // online_url "NIL" and wait for uploadFile.
                    if ("DOC_IMAGE".equals(msgType) || "DOUBT".equals(msgType) || "CHECK_IN".equals(msgType) || "CHECK_OUT".equals(msgType)) {
                        columns.setData(onlineUrl);
                        columns.setOnlineURL(onlineUrl);
                        columns.setDownload(2);
                        values.put("download", 2);
                        values.put("data", onlineUrl);
                        values.put("online_url", onlineUrl);
                    } else {
                        columns.setData(data);
                        columns.setOnlineURL("NIL");
                        values.put("data", data);
                        values.put("online_url", "NIL");
                        // get the thumbnail
                        originalBitmap = Util.getPreview(data);
                        // Scales and center-crops the preview to exactly 80x60 pixels before it is
                        // encoded as the stored thumbnail.
                        thumBinal = ThumbnailUtils.extractThumbnail(originalBitmap, 80, 60);
                        thumbNail = Util.imageToString(thumBinal);
                    }

                    // prepare the values for database and postdata class.
                    columns.setAction("GROUP_MSG");
                    columns.setType(msgType);
                    columns.setCreatedBy(groupData.getCreatedBy());
                    columns.setVersion(groupData.getVersion());
                    columns.setGroupName(groupData.getName());
                    columns.setDateTime(dateTime);
                    columns.setThumbnail(thumbNail);
                    columns.setUpload(0);
                    columns.setAddress(address);
                    columns.setGroupId(groupData.getId());
                    columns.setCompanyId(companyId2);
                    columns.setReceiverUserId("NIL");
                    columns.setUuid(uuid);
                    columns.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    columns.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    columns.setLatLong(lastLatLng);
                    columns.setTopic(topic);
                    // The date header shows when the list is empty or the last post falls on
                    // another day, e.g. last post yesterday and this one today gives true.
                    columns.setDateVisibility(posts.size() <= 0 || !DateUtil.getDate(dateTime).equalsIgnoreCase(DateUtil.getDate(posts.get(posts.size() - 1).getDateTime())));
                    columns.setFileId(fileId);
                    columns.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));

                    values.put("type", msgType);
                    values.put("date", dateTime);
                    values.put("thumbnail", thumbNail);
                    values.put("upload", 0);
                    values.put("address", address);
                    values.put("group_id", groupData.getId());
                    values.put("receiver_user_id", "NIL");
                    values.put("uuid", uuid);
                    values.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    values.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    values.put("lat_long", lastLatLng);
                    values.put("topic", topic);
                    values.put("group_name", groupData.getName());
                    values.put("created_by", groupData.getCreatedBy());
                    values.put("version", groupData.getVersion());
                    values.put("file_id", fileId);
                    values.put("company_id", companyId2);
                    // epoch_time goes only to the database row, not to the in-memory columns.
                    values.put("epoch_time", Util.epochTime());

                    // insert values into database.
                    PostDataBase.insertPost(GroupPost.this, values);
                    saveLastPost(msgType);
                    if ("DOC_IMAGE".equals(msgType) || "DOUBT".equals(msgType) || "CHECK_IN".equals(msgType) || "CHECK_OUT".equals(msgType)) {
                        publishMessage(columns, topic);
                    }

                    updateEpochTime(columns.getGroupId(), columns.getCompanyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                // add to populate the list
                posts.add(columns);
                // Must follow the add so the stored index matches the new last position used by
                // later updates by uuid.
                uuidToPosition.put(columns.getUuid(), posts.size() - 1);
                adapter.notifyItemInserted(posts.size() - 1);
                Util.printLog("GroupPost : ", "notify @Line 1965");
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                // now initiate the upload
                if ("IMAGE".equalsIgnoreCase(msgType) || "MY_CONTENT_IMAGE".equalsIgnoreCase(msgType) || "GALLERY_IMAGE".equalsIgnoreCase(msgType) || "MY_CONTENT_GALLERY_IMAGE".equalsIgnoreCase(msgType)) {

                    // if not connected to the network, don't upload.
                    if (!ConnectionUtil.isNetworkAvailable(GroupPost.this)) {
                        Util.displayMessageToast(getString(com.beltara.R.string.no_internet_connection), GroupPost.this);
                    } else {
                        uploadFile(columns, "IMAGE");
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The trace stops as soon as the task is queued, so it covers only the work on the calling
        // thread, not the insert, publish or upload.
        trace.stop();
    }
    @AddTrace(name = "sendReadGroupChat")
    private void sendReadReceipt(int position) {
        Trace trace = FirebasePerformance.startTrace("sendReadGroupChat");
        // Document mode sends no read receipts; the trace is stopped before the early return so it
        // is not left open.
        if (documentType.startsWith("Document")) {
            trace.stop();
            return;
        }

        try {
            // position must be a valid index into posts; only JSONException is caught here.
            Util.printLog("sendRead: ", "value of unread message: " + position + " ,all: " + posts.size() + " ,data: " + posts.get(position).getData());

            // The receipt goes to the original sender's user topic, not to the group topic.
            String topic = MqttUtil.getUserTopic(companyId, posts.get(position).getSenderUserId());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "READ");
            jsonObject.put("groupId", groupData.getId());
            jsonObject.put("uuid", posts.get(position).getUuid());
            jsonObject.put("companyId", companyId);
            jsonObject.put("clientId", PrefsUtil.fetchPrefString(this, "user_info", "client_id"));
            jsonObject.put("senderUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
            jsonObject.put("senderUserName", PrefsUtil.fetchPrefString(this, "user_info", "user_name"));
            jsonObject.put("senderDesignation", PrefsUtil.fetchPrefString(this, "user_info", "designation"));
            jsonObject.put("readOn", DateUtil.getDateTime());
            // Group posts store "NIL" (3 characters) as receiver, so this is false for them; only
            // a receiver id longer than 5 characters marks the read as an individual chat.
            jsonObject.put("individualChat", posts.get(position).getReceiverUserId().length() > 5);
            jsonObject.put("adminTopic", groupData.isAdmin() || groupData.isSecondaryAdmin());
            jsonObject.put("msgenv", sessionManager.getMsgEnv());

            JSONObject object = new JSONObject();
            object.put("timeZone", sessionManager.getLocalTimeZone());
            object.put("epochTime", Util.epochTime());
            jsonObject.put("otherDetails", object);

            String message = jsonObject.toString();

            byte[] encodedPayload = message.getBytes(StandardCharsets.UTF_8);
            Util.printLog("Group post", "send Publish READ: " + message);
            // When the service is missing or disconnected nothing is sent and the post keeps its
            // current upload state; nothing here retries.
            if(MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                // Publishes with QoS 1; the callback runs only after the publish, then marks the
                // post as read (upload 4) both in memory and in the database before acknowledging
                // it.
                MessageService.getInstance().publish(encodedPayload, topic, 1, () -> {
                    insertMsgStatus(jsonObject);
                    posts.get(position).setUpload(4);
                    ContentValues values1 = new ContentValues();
                    values1.put("upload", 4);
                    PostDataBase.updatePost(GroupPost.this, values1, posts.get(position).getUuid());
                    sendAcknowledgement(posts.get(position).getUuid(), posts.get(position).getCompanyId(), posts.get(position).getSenderUserId());
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trace.stop();
    }


    @SuppressLint("StaticFieldLeak")
    @AddTrace(name = "sendSurveyGroupChat")
    private void sendSurveyMessage(String fileId, String surveyId) {

        Trace trace = FirebasePerformance.startTrace("sendSurveyGroupChat");
        // create a new message object
        new AsyncTask<Void, Void, Void>() {

            final PostDataColumns columns = new PostDataColumns();

            @Override
            protected Void doInBackground(Void... cip) {
                try {

                    // format the date
                    String dateTime = DateUtil.getDateTime();

                    String address = "";
                    String lastLatLng = "";

                    // populate the data.
                    if (groupData.isGroupLocationTracking() && compLocationAccess) {
                        address = sessionManager.getShortAddress();
                        lastLatLng = Location.lastLatLng;

                        if (sessionManager.getShortAddress().equals(""))
                            address = "Lat-Long (" + Location.lastLatLng + ")";

                        // fall back to the coordinates when the address holds no usable text
                        if (address.contains("null") || address.contains("NULL"))
                            address = "Lat-Long (" + Location.lastLatLng + ")";
                    }
                    // if null
                    if (address == null) {
                        address = "";
                        lastLatLng = "";
                    }

                    ContentValues values = new ContentValues();

                    // create a unique id to upload to server
                    final String uuid = UUID.randomUUID().toString();

                    columns.setAction("GROUP_MSG");
                    columns.setCreatedBy(groupData.getCreatedBy());
                    columns.setVersion(groupData.getVersion());
                    columns.setGroupName(groupData.getName());
                    // Surveys store the survey id as data, an empty online URL and download 2, and
                    // are always published to the group topic right after the insert.
                    columns.setType("SURVEY");
                    columns.setFileId(fileId);
                    columns.setDateTime(dateTime);
                    columns.setData(surveyId);
                    columns.setUpload(0);
                    columns.setAddress(address);
                    columns.setGroupId(groupData.getId());
                    columns.setCompanyId(companyId2);
                    columns.setReceiverUserId("NIL");
                    columns.setUuid(uuid);
                    columns.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    columns.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    columns.setLatLong(lastLatLng);
                    columns.setOnlineURL("");
                    columns.setTopic(groupTopic);
                    columns.setDateVisibility(posts.size() <= 0 || !DateUtil.getDate(dateTime).equalsIgnoreCase(DateUtil.getDate(posts.get(posts.size() - 1).getDateTime())));
                    columns.setDownload(2);
                    columns.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));

                    values.put("type", "SURVEY");
                    values.put("data", surveyId);
                    values.put("date", dateTime);
                    values.put("upload", 0);
                    values.put("address", address);
                    values.put("group_id", groupData.getId());
                    values.put("receiver_user_id", "NIL");
                    values.put("uuid", uuid);
                    values.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    values.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    values.put("lat_long", lastLatLng);
                    values.put("online_url", "");
                    values.put("topic", groupTopic);
                    values.put("group_name", groupData.getName());
                    values.put("created_by", groupData.getCreatedBy());
                    values.put("version", groupData.getVersion());
                    values.put("download", 2);
                    values.put("company_id", companyId2);
                    values.put("epoch_time", Util.epochTime());
                    values.put("file_id", fileId);

                    // insert values into database.
                    PostDataBase.insertPost(GroupPost.this, values);
                    saveLastPost("SURVEY");
                    publishMessage(columns, groupTopic);

                    updateEpochTime(columns.getGroupId(), columns.getCompanyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                // add to populate the list
                posts.add(columns);
                uuidToPosition.put(columns.getUuid(), posts.size() - 1);
                adapter.notifyItemInserted(posts.size() - 1);
                Util.printLog("GroupPost : ", "notify @Line 2506");
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // As with images, this measures only queuing the task.
        trace.stop();
    }

}
