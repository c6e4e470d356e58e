package com.beltara.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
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
import com.beltara.models.User;
import com.beltara.models.UserListModel;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import okhttp3.ResponseBody;
import retrofit2.Callback;

/**
 * Activity for a group's message feed. It also handles clicks, search queries, user picking and
 * user removal, and receives Retrofit responses.
 */
public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {
    private ProgressBar progressBar;
    private EditText messageInput;
    private LinearLayoutManager layoutManager;
    private Adapter adapter;

    private ArrayList<PostDataColumns> posts;
    private String groupTopic;
    private List<User> allUsers;
    public String companyId2;
    private File downloadFile;
    private ImageView documentButton;
    private ImageView attachmentImage2;
    /**
     * Maps a post's uuid to its index in posts. It is filled when a sent post is appended, so
     * later updates can find the row by uuid alone.
     */
    private Map<String, Integer> uuidToPosition;
    private ArrayList<AppPermissionsRunTime.Permission> permissionList;
    private boolean compLocationAccess;
    /**
     * Static, so every GroupPost instance and any other class reads and writes the same group.
     */
    public static GroupData groupData;
    private ProgressDialog progressDialog;

    private SessionManager sessionManager;
    private int selectedPosition = -1;

    private int pendingCount = 0;
    private final Intent launchIntent = null;
    private Location location = null;
    private String documentType = "";
    private int pageNumber;

    @SuppressLint("AuthLeak")
    private void sendText(final String type, final String data) {

        // While a document is open, every text is stored as MY_CONTENT_TEXT, whatever type the
        // caller passed.
        String type2 = !documentType.startsWith("Document") ? type : "MY_CONTENT_TEXT";

        // Runs on the thread pool rather than the default serial executor, so sends can overlap.
        // The order rows are appended then follows the order the tasks finish.
        new AsyncTask<Void, Void, Void>() {
            final PostDataColumns postColumns = new PostDataColumns();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String date = DateUtil.getDateTime();
                    String shortAddress = "";
                    String latLong = "";

                    // The location is stamped only when both the group and the company allow it.
                    // An empty or "null"-containing address falls back to the raw coordinates,
                    // e.g. "Lat-Long (12.9,77.6)".
                    if (groupData.isGroupLocationTracking() && compLocationAccess) {
                        shortAddress = sessionManager.getShortAddress();
                        latLong = Location.lastLatLng;

                        if (sessionManager.getShortAddress().equals("")) {
                            shortAddress = "Lat-Long (" + Location.lastLatLng + ")";
                        }

                        if (shortAddress.contains("null") || shortAddress.contains("NULL")) {
                            shortAddress = "Lat-Long (" + Location.lastLatLng + ")";
                        }
                    }

                    // Task groups always carry location, even when the tracking check above
                    // failed.
                    if (groupData.isTask()) {
                        shortAddress = sessionManager.getShortAddress();
                        latLong = Location.lastLatLng;

                        if (sessionManager.getShortAddress().equals("")) {
                            shortAddress = "Lat-Long (" + Location.lastLatLng + ")";
                        }

                        if (shortAddress.contains("null") || shortAddress.contains("NULL")) {
                            shortAddress = "Lat-Long (" + Location.lastLatLng + ")";
                        }
                    }

                    String address = "";
                    String latLng = latLong;
                    // A null address also clears the lat-long, so a row never has coordinates
                    // without an address.
                    if (shortAddress == null) {
                        latLng = "";
                    } else {
                        address = shortAddress;
                    }

                    // Adds the page being viewed, e.g. address "Sector 5" with pageNumber 3 gives
                    // "Sector 5 Page - 3". Page 0 or below adds nothing.
                    if (documentType.startsWith("Document")) {
                        if (pageNumber > 0) {
                            address = address + " Page - " + pageNumber;
                        }
                    }

                    Util.printLog("GroupPost", "sendtext address: " + address + " ,grouplocationTracking: " + groupData.isGroupLocationTracking() + " ,companygeotagging: " + compLocationAccess);
                    ContentValues values = new ContentValues();

                    String internalID = UUID.randomUUID().toString();

                    postColumns.setAction("GROUP_MSG");
                    postColumns.setCreatedBy(groupData.getCreatedBy());
                    postColumns.setVersion(groupData.getVersion());
                    postColumns.setGroupName(groupData.getName());
                    postColumns.setType(type2);
                    postColumns.setDateTime(date);
                    postColumns.setData(data);
                    postColumns.setUpload(0);
                    postColumns.setAddress(address);
                    postColumns.setGroupId(groupData.getId());
                    postColumns.setCompanyId(companyId2);
                    postColumns.setReceiverUserId("NIL");
                    postColumns.setUuid(internalID);
                    postColumns.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    postColumns.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    postColumns.setLatLong(latLng);
                    postColumns.setOnlineURL("NIL");
                    postColumns.setTopic(groupTopic);
                    // Shows a date header only when this post falls on a different calendar day
                    // from the last one in the list. The first post always gets a header.
                    int j = posts.size();
                    boolean dateCheck = false;
                    if (j > 0) {
                        String date1 = DateUtil.getDate(posts.get(j - 1).getDateTime());
                        dateCheck = !DateUtil.getDate(date).equalsIgnoreCase(date1);
                    } else {
                        dateCheck = true;
                    }
                    postColumns.setDateVisibility(dateCheck);
                    postColumns.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));

                    // The stored row mirrors postColumns field for field. Keep the two in step
                    // when adding a column.
                    values.put("type", type2);
                    values.put("data", data);
                    values.put("date", date);
                    values.put("upload", 0);
                    values.put("address", address);
                    values.put("group_id", groupData.getId());
                    values.put("receiver_user_id", "NIL");
                    values.put("uuid", internalID);
                    values.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    values.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    values.put("lat_long", latLng);
                    values.put("online_url", "NIL");
                    values.put("topic", groupTopic);
                    values.put("group_name", groupData.getName());
                    values.put("created_by", groupData.getCreatedBy());
                    values.put("version", groupData.getVersion());
                    values.put("company_id", companyId2);
                    values.put("epoch_time", Util.epochTime());

                    PostDataBase.W(GroupPost.this, values);

                    ContentValues values1 = new ContentValues();
                    String userId = PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id");
                    values1.put("column_action",0);
                    values1.put("groupID",groupData.getId());
                    values1.put("uuid",internalID);
                    values1.put("approvedUserName",PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    values1.put("approvedUserID",userId);
                    values1.put("companyID",companyId2);
                    values1.put("userID","clientId");
                    values1.put("timeStamp",date);
                    values1.put("msgStatus_time_delivered",date);
                    values1.put("msgStatus_time_read",date);
                    values1.put("approvedUserDesignation","Android");
                    values1.put("msgStatus_delivered",0);
                    values1.put("msgStatus_read",0);

                    // The row is written before publishing, so the post exists locally even if
                    // publishing throws. That exception is caught below.
                    saveLastPost("TEXT");
                    publishMessage(postColumns, groupTopic);
                    updateEpochTime(postColumns.getGroupId(), postColumns.getCompanyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                // Runs on the UI thread even if doInBackground threw. The post is appended at the
                // end and its index recorded before the adapter is told.
                posts.add(postColumns);
                int index = posts.size() - 1;

                uuidToPosition.put(postColumns.getUuid(), index);
                adapter.notifyItemInserted(posts.size() - 1);
                adapter.notifyItemChanged(posts.size() - 1);
                layoutManager.scrollToPosition((adapter.getItemCount() - 1));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("AuthLeak")
    @AddTrace
    private void sendVideo(final String types, final String videoPath, final String onlineUrl, final String fileId) {
        // The trace is stopped as soon as the task is queued, so it covers only the setup on this
        // thread, not the background work.
        Trace trace = FirebasePerformance.d("sendVideoGroupChat");
        // Inside a document, every video is stored as MY_CONTENT_VIDEO, so the DOC_VIDEO branch
        // below is never taken there.
        final String type2 = !documentType.startsWith("Document") ? types : "MY_CONTENT_VIDEO";

        new AsyncTask<Void, Void, Void>() {
            final PostDataColumns postColumns = new PostDataColumns();
            Bitmap thumbnailBitmap;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String thumbnail;
                    ContentValues values = new ContentValues();
                    // DOC_VIDEO already lives online. Its data and online_url are both the URL,
                    // download is 2, and the thumbnail is the literal "nil".
                    if ("DOC_VIDEO".equalsIgnoreCase(type2)) {
                        thumbnail = "nil";
                        postColumns.setData(onlineUrl);
                        postColumns.setOnlineURL(onlineUrl);
                        postColumns.setDownload(2);
                        values.put("download", 2);
                        values.put("data", onlineUrl);
                        values.put("online_url", onlineUrl);
                    } else {
                        // A local video gets a MICRO_KIND thumbnail, stored as a string.
                        // online_url stays "NIL" until it is uploaded.
                        thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                        thumbnail = Util.imageToString(thumbnailBitmap);
                        postColumns.setData(videoPath);
                        postColumns.setOnlineURL("NIL");
                        values.put("data", videoPath);
                        values.put("online_url", "NIL");
                    }

                    boolean dateCheck = false;
                    String date = DateUtil.getDateTime();
                    String shortAddress = "";
                    String latLong = "";
                    // Unlike sendText, there is no separate stamping for task groups here.
                    // Location comes only from the group and company tracking check.
                    if (groupData.isGroupLocationTracking() && compLocationAccess) {
                        shortAddress = sessionManager.getShortAddress();
                        latLong = Location.lastLatLng;

                        if (sessionManager.getShortAddress().equals("")) {
                            shortAddress = "Lat-Long (" + Location.lastLatLng + ")";
                        }

                        if (shortAddress.contains("null") || shortAddress.contains("NULL")) {
                            shortAddress = "Lat-Long (" + Location.lastLatLng + ")";
                        }
                    }

                    String address = "";
                    String latLng = latLong;
                    if (shortAddress == null) {
                        latLng = "";
                    } else {
                        address = shortAddress;
                    }
                    // Same page suffix as in sendText, e.g. page 3 appends " Page - 3".
                    if (documentType.startsWith("Document")) {
                        if (pageNumber > 0) {
                            address = address + " Page - " + pageNumber;
                        }
                    }
                    String internalID = UUID.randomUUID().toString();

                    postColumns.setAction("GROUP_MSG");
                    postColumns.setType(type2);
                    postColumns.setCreatedBy(groupData.getCreatedBy());
                    postColumns.setVersion(groupData.getVersion());
                    postColumns.setGroupName(groupData.getName());
                    postColumns.setDateTime(date);
                    postColumns.setThumbnail(thumbnail);
                    postColumns.setUpload(0);
                    postColumns.setAddress(address);
                    postColumns.setGroupId(groupData.getId());
                    postColumns.setCompanyId(companyId2);
                    postColumns.setReceiverUserId("NIL");
                    postColumns.setUuid(internalID);
                    postColumns.setSenderName(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    postColumns.setSenderUserId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    postColumns.setLatLong(latLng);
                    postColumns.setTopic(groupTopic);
                    // Same day-change check as in sendText: a header is shown when the day differs
                    // from the last post's, or when the list is empty.
                    int j = posts.size();
                    if (j > 0) {
                        String date1 = DateUtil.getDate(posts.get(j - 1).getDateTime());
                        dateCheck = !DateUtil.getDate(date).equalsIgnoreCase(date1);
                    } else {
                        dateCheck = true;
                    }
                    postColumns.setDateVisibility(dateCheck);
                    postColumns.setFileId(fileId);
                    postColumns.setClientId(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "client_id"));

                    values.put("type", type2);
                    values.put("date", date);
                    values.put("thumbnail", thumbnail);
                    values.put("upload", 0);
                    values.put("address", address);
                    values.put("group_id", groupData.getId());
                    values.put("receiver_user_id", "NIL");
                    values.put("uuid", internalID);
                    values.put("sender_name", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_name"));
                    values.put("sender_user_id", PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"));
                    values.put("lat_long", latLng);
                    values.put("topic", groupTopic);
                    values.put("group_name", groupData.getName());
                    values.put("created_by", groupData.getCreatedBy());
                    values.put("version", groupData.getVersion());
                    values.put("file_id", fileId);
                    values.put("company_id", companyId2);
                    values.put("epoch_time", Util.epochTime());

                    PostDataBase.W(GroupPost.this, values);
                    saveLastPost(type2);
                    Util.printLog("GroupPost", "type of video: " + type2);

                    // Only DOC_VIDEO is published straight away. VIDEO and MY_CONTENT_VIDEO go
                    // through uploadPostFile after the row appears.
                    if ("DOC_VIDEO".equalsIgnoreCase(type2)) {
                        publishMessage(postColumns, groupTopic);
                    }
                    updateEpochTime(this.postColumns.getGroupId(), this.postColumns.getCompanyId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                posts.add(postColumns);
                int index = posts.size() - 1;
                uuidToPosition.put(postColumns.getUuid(), index);
                adapter.notifyItemInserted(posts.size() - 1);
                Util.printLog("GroupPost : ", "notify @Line 2118");
                layoutManager.scrollToPosition((adapter.getItemCount() - 1));

                // With no network the row stays saved with upload 0, and only a toast is shown.
                // Nothing here retries the upload.
                if ("VIDEO".equalsIgnoreCase(type2) || "MY_CONTENT_VIDEO".equalsIgnoreCase(type2)) {
                    if (!ConnectionUtil.isNetworkAvailable(GroupPost.this)) {
                        Util.displayMessageToast(getString(com.beltara.R.string.no_internet_connection), GroupPost.this);
                    } else {
                        uploadPostFile(postColumns, "VIDEO");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        trace.stop();
    }

    private void setInputText(String str) {
        messageInput.setText(str);
    }

    private void updateLocationProgress() {
        // Starts location updates and shows the dialog only when a location service exists,
        // updates are not already running and the dialog is not up yet.
        if (location != null && !Location.mRequestingLocationUpdates && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            location.startLocationUpdates();
        }
        // Closes the dialog once any lat-long is known. Location.lastLatLng is expected to be
        // non-null here.
        if (!Location.lastLatLng.equals("")) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void setGroupUsers(UserListModel userListModel) {
        // The list is emptied first, so a response with no users leaves it empty. In that case
        // setupUserLists is not called.
        if (allUsers != null) {
            allUsers.clear();
        }
        if (userListModel.getUsers() != null && userListModel.getUsers().size() > 0) {
            for (int i = 0; i < userListModel.getUsers().size(); i++) {
                // Leaves out the signed-in user. The ids are compared ignoring case.
                if (!userListModel.getUsers().get(i).getUserId().equalsIgnoreCase(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"))) {
                    allUsers.add(userListModel.getUsers().get(i));
                }
            }
            setupUserLists();
        }
    }

    private ArrayList<PostDataColumns> sortPosts(ArrayList<PostDataColumns> postDataList) {
        // Sorts the given list in place and returns that same list. The order comes from
        // PostDataColumns' own comparison.
        Collections.sort(postDataList);
        return postDataList;
    }

    private void updateUploadStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("upload", status);
    }

    private void updateEpochTime(String groupId, String companyId) {
        ContentValues values = new ContentValues();
        values.put("epoch_time", Util.epochTime());
        PostDataBase.k1(this, values, groupId, companyId);
    }

    @AddTrace
    private void uploadFile(PostDataColumns file, String type) {
        Trace trace = FirebasePerformance.d("uploadFileGroupChat");
        // Each call replaces downloadFile with the file of the latest post. The resize and the
        // rest of the upload run inside BackgroundImageResize.
        downloadFile = new File(file.getData());
        Uri uri = Uri.fromFile(downloadFile);
        new BackgroundImageResize(uri, file).execute();
        trace.stop();

    }

    private void addPermission(AppPermissionsRunTime.Permission permission) {
        // Skips duplicates. This relies on Permission's equals.
        if (!permissionList.contains(permission)) {
            permissionList.add(permission);
        }
    }

}
