package com.beltara.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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
import org.json.JSONObject;
import retrofit2.Callback;

/**
 * Screen for posting into a group chat. Each send method builds one post twice, as a
 * PostDataColumns for the list and for publishing, and as a ContentValues row for PostDataBase.
 * The two must carry the same values, so a field added to one needs adding to the other.
 */
public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>,
        SearchView.OnQueryTextListener,
        VerticalUserListAdapter.SelectedUser,
        HorizontalUserListAdapter.DeletedUser {

    private SessionManager sessionManager;
    /**
     * Maps a post's uuid to its index in posts. Every add to posts also puts the new index here,
     * so the two stay in step.
     */
    private Map<String, Integer> uuidToPosition;
    private String groupTopic;
    private int pageNumber;
    private LinearLayoutManager layoutManager;
    private ImageView attachmentImage2;
    private ImageView attachImage;
    public String companyId2;
    /**
     * Static, so one group is shared by every instance of this screen. The send methods read it on
     * background threads.
     */
    public static GroupData groupData;
    private Adapter adapter;
    private ArrayList<PostDataColumns> posts;
    private int selectedPosition = -1;
    private int pendingCount = 0;
    private ProgressBar progressBar;
    private String documentType = "";
    private ImageView documentButton;
    private boolean compLocationAccess;

    @AddTrace(name = "sendAcknowledgementGroupChat")
    private void sendAcknowledgement(String uuid, String companyId, String senderUserId) {

        Trace myTrace = FirebasePerformance.startTrace("sendAcknowledgementGroupChat");

        String loggedInUserId = PrefsUtil.fetchPrefString(
                GroupPost.this, "user_info", "user_id"
        );

        // The match ignores case. Posts sent by the logged-in user are never acknowledged; only
        // other senders' posts are.
        if (!loggedInUserId.equalsIgnoreCase(senderUserId)) {
            try {
                JSONObject request = new JSONObject();
                request.put("action", "ACKNOWLEDGE");
                request.put("uuid", uuid);
                request.put("companyId", companyId);
                request.put("clientId", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));
                request.put("senderUserId", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                request.put("senderUserName", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                request.put("deliveredOn", DateUtil.getDateTime());
                request.put("msgenv", sessionManager.getMsgEnv());
                request.put("epochTime", Util.epochTime());

                JSONObject otherDetails = new JSONObject();
                otherDetails.put("timeZone", sessionManager.getLocalTimeZone());
                otherDetails.put("epochTime", Util.epochTime());
                request.put("otherDetails", otherDetails);

                String publishMessage = request.toString();

                String topic = MqttUtil.getBackendTopic();
                byte[] finalMessage = publishMessage.getBytes(StandardCharsets.UTF_8);
                Util.printLog("Group post", "send Publish Acknowledgement: " + publishMessage);
                // This inner try keeps a publish failure apart from JSON building errors. A failed
                // publish is only logged, and nothing is retried here.
                try {
                    // QoS 1 is MQTT at-least-once delivery. The callback only logs.
                    MessageService.getInstance().publish(finalMessage, topic, 1, () -> {
                        Util.printLog("Group Post", " Publish is done");
                    });
                } catch (Exception e) {
                    Util.printLog("Publish", "Publish error." + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

         // Both kinds of failure are caught above, so the trace is stopped on every path.
         myTrace.stop();
    }

    @SuppressLint("all")
    @AddTrace(name = "sendAssessmentGroupChat")
    private void sendAssessment(String assessmentName, String data, String title, String thumbnail) {

        Trace myTrace = FirebasePerformance.startTrace("sendAssessmentGroupChat");

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            final PostDataColumns postData = new PostDataColumns();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    final String dateTime = DateUtil.getDateTime();
                    String latLng = "";
                    String address = "";

                    // Location is attached only when the group tracks location and the company
                    // allows it. Otherwise address and latLng stay empty strings.
                    if (groupData.isGroupLocationTracking() && compLocationAccess) {

                        address = sessionManager.getShortAddress();
                        latLng = Location.lastLatLng;

                        // An empty short address is replaced by the raw coordinates in the form
                        // "Lat-Long (" + lastLatLng + ")".
                        if (sessionManager.getShortAddress().equals("")) {
                            address = "Lat-Long ("
                                    + Location.lastLatLng + ")";
                        }

                        // An address that contains the text "null" or "NULL", in either case, also
                        // falls back to the coordinate form.
                        if (address.contains("null") || address.contains("NULL")) {
                            address = "Lat-Long ("
                                    + Location.lastLatLng + ")";
                        }

                    }

                    if (address == null) {
                        address = "";
                        latLng = "";
                    }

                    ContentValues contentValues = new ContentValues();
                    String uuid = UUID.randomUUID().toString();

                    postData.setAction("GROUP_MSG");
                    postData.setCreatedBy(groupData.getCreatedBy());
                    postData.setVersion(groupData.getVersion());
                    postData.setGroupName(groupData.getName());
                    postData.setType("ASSESSMENT");
                    postData.setDateTime(dateTime);
                    // Data and title are joined with a comma, so "abc" and "Quiz 1" give "abc,Quiz
                    // 1". The row's data column must be joined the same way.
                    postData.setData(data + "," + title);
                    postData.setThumbnail(thumbnail);
                    postData.setUpload(0);
                    postData.setAddress(address);
                    postData.setGroupId(groupData.getId());
                    postData.setCompanyId(companyId2);
                    postData.setReceiverUserId("NIL");
                    postData.setUuid(uuid);
                    postData.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    postData.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    postData.setLatLong(latLng);
                    postData.setTopic(groupTopic);
                    postData.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));
                    // For assessments, the assessment name is stored as the file id.
                    postData.setFileId(assessmentName);
                    postData.setDownload(2);

                    contentValues.put("type", "ASSESSMENT");
                    contentValues.put("data", data + "," + title);
                    contentValues.put("date", dateTime);
                    contentValues.put("upload", 0);
                    contentValues.put("address", address);
                    contentValues.put("group_id", groupData.getId());
                    contentValues.put("receiver_user_id", "NIL");
                    contentValues.put("uuid", uuid);
                    contentValues.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    contentValues.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    contentValues.put("lat_long", latLng);
                    contentValues.put("online_url", "NIL");
                    contentValues.put("topic", groupTopic);
                    contentValues.put("group_name", groupData.getName());
                    contentValues.put("created_by", groupData.getCreatedBy());
                    contentValues.put("version", groupData.getVersion());
                    contentValues.put("file_id", assessmentName);
                    contentValues.put("thumbnail", thumbnail);
                    contentValues.put("download", 2);
                    contentValues.put("company_id", companyId2);
                    contentValues.put("epoch_time", Util.epochTime());

                    // Steps run in a fixed order: store the row locally, record the last post
                    // type, publish, then bump the group's epoch time.
                    PostDataBase.insertPost(GroupPost.this, contentValues);
                    saveLastPost("ASSESSMENT");
                    publishMessage(postData, groupTopic);
                    updateEpochTime(postData.getGroupId(), postData.getCompanyId());

                    // This header check runs after publishMessage, so the date flag is set only on
                    // the copy shown in the list.
                    int size = posts.size();
                    boolean isSameDate = false;

                    // The date header shows when the list is empty or the previous post falls on
                    // another day. Example: the previous post is today and this one is today, so
                    // isSameDate is true and the header is hidden.
                    if (size > 0) {
                        String prevDate = DateUtil.getDate(posts.get(size - 1).getDateTime());
                        String currentDate = DateUtil.getDate(dateTime);
                        isSameDate = currentDate.equalsIgnoreCase(prevDate);
                    }

                    postData.setDateVisibility(!isSameDate);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                // This runs on the main thread. The index stored in uuidToPosition is the one just
                // appended.
                posts.add(postData);
                uuidToPosition.put(postData.getUuid(), posts.size() - 1);
                adapter.notifyItemInserted(posts.size() - 1);
                // Scrolls to the last item so the new post is in view.
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);

            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The task was only queued above, so the trace covers setup and queuing, not the
        // background work.
        myTrace.stop();
    }

    @SuppressLint("all")
    @AddTrace(name = "sendAudioGroupChat")
    private void sendAudio(String templateName, String data, String onlineUrl, String title) {

        Trace myTrace = FirebasePerformance.startTrace("sendAudioGroupChat");

        // Audio recorded on a document is sent as content audio
        if (documentType.startsWith("Document")) {
            templateName = "MY_CONTENT_AUDIO";
        }

        // A final copy is needed because the anonymous task captures the template name.
        final String finalTemplateName = templateName;

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            final PostDataColumns postData = new PostDataColumns();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                final String dateTime = DateUtil.getDateTime();
                String uuid = UUID.randomUUID().toString();
                String latLng = "";
                String address = "";

                if (groupData.isGroupLocationTracking() && compLocationAccess) {

                    address = sessionManager.getShortAddress();
                    latLng = Location.lastLatLng;

                    if (sessionManager.getShortAddress().equals("")) {
                        address = "Lat-Long ("
                                + Location.lastLatLng + ")";
                    }

                    if (address.contains("null") || address.contains("NULL")) {
                        address = "Lat-Long ("
                                + Location.lastLatLng + ")";
                    }

                }

                if (address == null) {
                    address = "";
                    latLng = "";
                }

                // For document audio, a positive page number is appended to the address. Example:
                // address "Office" with pageNumber 3 gives "Office Page - 3". A page of 0 or less
                // adds nothing.
                if (documentType.startsWith("Document")) {
                    if (pageNumber > 0) {
                        address = address + " Page - " + pageNumber;
                    }
                }

                postData.setAction("GROUP_MSG");
                postData.setType(finalTemplateName);
                postData.setCreatedBy(groupData.getCreatedBy());
                postData.setVersion(groupData.getVersion());
                postData.setGroupName(groupData.getName());
                postData.setDateTime(dateTime);
                // Audio posts carry no thumbnail.
                postData.setThumbnail(null);
                postData.setUpload(0);
                postData.setAddress(address);
                postData.setGroupId(groupData.getId());
                postData.setCompanyId(companyId2);
                postData.setReceiverUserId("NIL");
                postData.setUuid(uuid);
                postData.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                postData.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                postData.setLatLong(latLng);
                postData.setTopic(groupTopic);

                int size = posts.size();
                boolean isSameDate = false;

                if (size > 0) {
                    String prevDate = DateUtil.getDate(posts.get(size - 1).getDateTime());
                    String currentDate = DateUtil.getDate(dateTime);
                    isSameDate = currentDate.equalsIgnoreCase(prevDate);
                }

                postData.setDateVisibility(!isSameDate);

                // For audio, the title is stored as the file id.
                postData.setFileId(title);
                postData.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));

                ContentValues contentValues = new ContentValues();

                // DOC_AUDIO already has an online URL, so data and online_url both hold that URL
                // and download is 2. Other audio keeps the given data, stores "NIL" as online_url,
                // and sets no download value.
                if ("DOC_AUDIO".equalsIgnoreCase(finalTemplateName)) {
                    postData.setData(onlineUrl);
                    postData.setOnlineURL(onlineUrl);
                    postData.setDownload(2);
                    contentValues.put("download", 2);
                    contentValues.put("data", onlineUrl);
                    contentValues.put("online_url", onlineUrl);
                } else {
                    postData.setData(data);
                    postData.setOnlineURL("NIL");
                    contentValues.put("data", data);
                    contentValues.put("online_url", "NIL");
                }

                contentValues.put("type", finalTemplateName);
                contentValues.put("date", dateTime);
                contentValues.put("upload", 0);
                contentValues.put("address", address);
                contentValues.put("group_id", groupData.getId());
                contentValues.put("receiver_user_id", "NIL");
                contentValues.put("uuid", uuid);
                contentValues.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                contentValues.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                contentValues.put("lat_long", latLng);
                contentValues.put("topic", groupTopic);
                contentValues.put("group_name", groupData.getName());
                contentValues.put("created_by", groupData.getCreatedBy());
                contentValues.put("version", groupData.getVersion());
                contentValues.put("file_id", title);
                contentValues.put("company_id", companyId2);
                contentValues.put("epoch_time", Util.epochTime());

                PostDataBase.insertPost(GroupPost.this, contentValues);
                saveLastPost("AUDIO");
                Util.printLog("GroupPost", "type of audio: " + finalTemplateName);

                // Only DOC_AUDIO is published right away. AUDIO and MY_CONTENT_AUDIO are handed to
                // uploadPostFile once the row is in the list. Any other template name is neither
                // published nor uploaded here.
                if ("DOC_AUDIO".equalsIgnoreCase(finalTemplateName)) {
                    publishMessage(postData, groupTopic);
                }

                updateEpochTime(postData.getGroupId(), postData.getCompanyId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                posts.add(postData);
                uuidToPosition.put(postData.getUuid(), posts.size() - 1);
                adapter.notifyItemInserted(posts.size() - 1);
                Util.printLog("GroupPost : ", "notify @Line 2260");
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);

                // Upload needs a network. Without one, only a toast is shown and the stored row
                // keeps upload 0.
                if ("AUDIO".equalsIgnoreCase(finalTemplateName) || "MY_CONTENT_AUDIO".equalsIgnoreCase(finalTemplateName)) {
                    if (!ConnectionUtil.isNetworkAvailable(GroupPost.this)) {
                        String message = getString(com.beltara.R.string.no_internet_connection);
                        Util.displayMessageToast(message, GroupPost.this);
                    } else {
                        // This runs after posts and uuidToPosition hold the new post, so the
                        // uploader can find it by uuid.
                        uploadPostFile(postData, "AUDIO");
                    }
                }

            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        myTrace.stop();
    }

    @SuppressLint("all")
    @AddTrace(name = "sendDocGroupChat")
    private void sendDocument(String data, String onlineURL, int pages, String fileId, String thumbnail) {

        Trace myTrace = FirebasePerformance.startTrace("sendDocGroupChat");

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            final PostDataColumns postData = new PostDataColumns();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    final String dateTime = DateUtil.getDateTime();
                    String latLng = "";
                    String address = "";

                    if (groupData.isGroupLocationTracking() && compLocationAccess) {

                        address = sessionManager.getShortAddress();
                        latLng = Location.lastLatLng;

                        if (sessionManager.getShortAddress().equals("")) {
                            address = "Lat-Long ("
                                    + Location.lastLatLng + ")";
                        }

                        if (address.contains("null") || address.contains("NULL")) {
                            address = "Lat-Long ("
                                    + Location.lastLatLng + ")";
                        }

                    }

                    // Reached only after the address checks above have run.
                    if (address == null) {
                        address = "";
                        latLng = "";
                    }

                    ContentValues contentValues = new ContentValues();
                    String uuid = UUID.randomUUID().toString();

                    postData.setAction("GROUP_MSG");
                    postData.setCreatedBy(groupData.getCreatedBy());
                    postData.setVersion(groupData.getVersion());
                    postData.setGroupName(groupData.getName());
                    postData.setType("DOC");
                    postData.setDateTime(dateTime);
                    postData.setData(data);
                    postData.setUpload(0);
                    postData.setAddress(address);
                    postData.setGroupId(groupData.getId());
                    postData.setCompanyId(companyId2);
                    postData.setReceiverUserId("NIL");
                    postData.setUuid(uuid);
                    postData.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    postData.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    postData.setLatLong(latLng);
                    postData.setOnlineURL(onlineURL);
                    postData.setTopic(groupTopic);
                    postData.setThumbnail(thumbnail);

                    // Here the date flag is set before publishMessage, unlike the assessment path.
                    int size = posts.size();
                    boolean isSameDate = false;

                    if (size > 0) {
                        String prevDate = DateUtil.getDate(posts.get(size - 1).getDateTime());
                        String currentDate = DateUtil.getDate(dateTime);
                        isSameDate = currentDate.equalsIgnoreCase(prevDate);
                    }

                    postData.setDateVisibility(!isSameDate);

                    // The page count goes into both the model and the no_of_pages column.
                    postData.setNoOfPages(pages);
                    postData.setFileId(fileId);
                    // Download is 2 here as in the row below. These two values must stay equal.
                    postData.setDownload(2);
                    postData.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));

                    contentValues.put("type", "DOC");
                    contentValues.put("data", data);
                    contentValues.put("date", dateTime);
                    contentValues.put("upload", 0);
                    contentValues.put("address", address);
                    contentValues.put("group_id", groupData.getId());
                    contentValues.put("receiver_user_id", "NIL");
                    contentValues.put("uuid", uuid);
                    contentValues.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    contentValues.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    contentValues.put("lat_long", latLng);
                    // The given online URL is stored as is, with no "NIL" fallback as audio has.
                    contentValues.put("online_url", onlineURL);
                    contentValues.put("topic", groupTopic);
                    contentValues.put("group_name", groupData.getName());
                    contentValues.put("created_by", groupData.getCreatedBy());
                    contentValues.put("version", groupData.getVersion());
                    contentValues.put("no_of_pages", pages);
                    contentValues.put("file_id", fileId);
                    contentValues.put("download", 2);
                    contentValues.put("company_id", companyId2);
                    contentValues.put("epoch_time", Util.epochTime());
                    contentValues.put("thumbnail", thumbnail);

                    PostDataBase.insertPost(GroupPost.this, contentValues);
                    saveLastPost("DOC");
                    // Same order as for assessments: store the row, record the last post type,
                    // publish, then update the epoch time.
                    publishMessage(postData, groupTopic);
                    updateEpochTime(postData.getGroupId(), postData.getCompanyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                posts.add(postData);
                uuidToPosition.put(postData.getUuid(), posts.size() - 1);
                adapter.notifyItemInserted(posts.size() - 1);
                Util.printLog("GroupPost : ", "notify @Line 2391");
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // As with the other send methods, the trace stops once the task is queued.
        myTrace.stop();
    }

}
