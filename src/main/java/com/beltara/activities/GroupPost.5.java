package com.beltara.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.models.User;
import com.beltara.models.UserListModel;
import com.beltara.services.Location;
import com.beltara.services.MessageService;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>,
        SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    private int selectedIndex = -1;

    private APIInterface apiInterface;

    private ArrayList<PostDataColumns> posts;
    private String accessToken = null, companyId = null;
    public String companyId2;
    public static boolean debugFlag = false;
    public static GroupData groupData;
    private SessionManager sessionManager;
    private int requestType;
    private Map<String, Integer> uuidToPosition;
    private String downloadPath;
    private Integer currentPosition;
    private Adapter adapter;
    private boolean isAdmin = false;
    private String currentPhotoPath;
    private final Intent launchIntent = null;
    private HorizontalUserListAdapter horizontalAdapter;
    private VerticalUserListAdapter userListAdapter;
    private List<User> groupUsers, allUsers;
    private RelativeLayout bottomSheetContainer;
    private ImageView audioIcon;
    private ArrayList<AppPermissionsRunTime.Permission> permissionList;
    private Location location = null;
    private byte[] fileBytes;
    private boolean filtering;
    private SearchView searchView;

    private void uploadPostFile(PostDataColumns postData, String type) {
        try {
            File file2 = new File(postData.getData());
            // The part type comes from the file's extension, so a file without a known extension
            // reaches the server with whatever StringKt.getMimeType returns for it.
            RequestBody reqFile = RequestBody.create(MediaType.g(StringKt.getMimeType(file2.getAbsolutePath())), file2);

                MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file2.getName(), reqFile);
                RequestBody name = RequestBody.create(MediaType.g("multipart/form-data"), file2.getName());

                Call<ResponseBody> responseBodyCall = apiInterface.uploadFileData(companyId2, body, name, "bearer " + accessToken);

                // A failed call is only logged: the post keeps its upload state and nothing
                // retries it here.
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.printLog("UpdatePatient", "error onfailure: " + t.getMessage());
                    }

                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {

                        try {
                            if (response.isSuccessful()) {
                                if ((null != response.body())) {
                                    String responseString = response.body().string();
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // Local state changes only when the server returns S3url; any
                                    // other successful body leaves the database row as it was.
                                    if (jsonObject.has("S3url")){
                                        postData.setOnlineURL(jsonObject.getString("S3url"));
                                        ContentValues cv = new ContentValues();
                                        cv.put("upload", 1);
                                        cv.put("online_url", jsonObject.getString("S3url"));
                                        PostDataBase.updatePostByUuid(GroupPost.this, cv, postData.getUuid());
                                        postData.setUpload(1);
                                        // This one broadcast keeps an open group or individual
                                        // chat screen in step with the upload.
                                        if (debugFlag && postData.getGroupId().equalsIgnoreCase(groupData.getId()) || IndividualChat.isActive) {
                                            Intent intent1 = new Intent("GROUP_POST_MQTT_RECEIVER");
                                            intent1.putExtra("uuid", postData.getUuid());
                                            intent1.putExtra("type", "UPLOAD");
                                            sendBroadcast(intent1);
                                        }
                                        // The message environment and a fresh epoch time are set
                                        // just before serializing, so the first published copy
                                        // carries them.
                                        postData.setMsgenv(sessionManager.getMsgEnv());
                                        postData.setEpochTime(Util.epochTime());
                                        String data1 = new Gson().toJson(postData);

                                        if (ConnectionUtil.isNetworkAvailable(GroupPost.this) && MessageService.isConnectedToServer) {
                                            byte[] encodedPayload = data1.getBytes(StandardCharsets.UTF_8);
                                            // Publish to the post's topic, then a copy to the sender's own topic
                                            MessageService.getInstance().publish(encodedPayload,postData.getTopic(),1,()->{
                                                // Upload 2 is set only after the first publish
                                                // completes; the copy sent next carries it.
                                                postData.setUpload(2);
                                                postData.setTopic(MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id")));
                                                byte[] encodedPayload2 = new Gson().toJson(postData)
                                                        .getBytes(StandardCharsets.UTF_8);
                                                // Admins and secondary admins get no copy on their
                                                // own topic.
                                                if (!groupData.isAdmin() && !groupData.isSecondaryAdmin()) {
                                                    MessageService.getInstance().publish(encodedPayload2, MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id")),1,
                                                            ()-> Util.printLog("ConnectionUtil", " Publish is done"));
                                                }
                                            });

                                        }
                                    }

                                    // Posts missing from uuidToPosition get no list refresh, but
                                    // the database update above has already been written.
                                    Integer adapterPosition = uuidToPosition.get(postData.getUuid());

                                    if (adapterPosition == null) return;
                                    // Raising to 1 only when below 1 means a post already at 2 is
                                    // never lowered.
                                    if (!responseString.equalsIgnoreCase("EXCEPTION")){
                                        if(posts.get(adapterPosition).getUpload() < 1) {
                                            posts.get(adapterPosition).setUpload(1);
                                            updateUploadStatus(1);
                                        }
                                    }
                                    adapter.notifyItemChanged(adapterPosition);

                                }else {
                                    Util.displayMessage(getString(R.string.something_went_wrong), GroupPost.this);
                                }
                            }else {
                                if ((null != response.errorBody())) {
                                    Util.displayMessage("Something went wrong", GroupPost.this);
                                }

                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addUsersToGroup(List<User> users){
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("groupId", groupData.getId());
            requestBody.put("groupName", groupData.getName());
            JSONArray usersList = new JSONArray();
            for (User user : users) {
                JSONObject userJson = new JSONObject();
                userJson.put("userId", user.getUserId());
                userJson.put("userName", user.getName());
                usersList.put(userJson);
            }
            requestBody.put("users", usersList);

            // With no network nothing is sent and the selected users stay as they are.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            }else {

                // This value selects the 1200 branch of onGroupResponse, so it is set before the
                // call is enqueued on the shared callback.
                requestType = 1200;
                RequestBody body = RequestBody.create(MediaType.g("application/json; charset=utf-8"),
                        requestBody.toString());

                Call<ResponseBody> call = apiInterface.startGroupVideoCall(companyId, body, "Bearer " + accessToken);
                call.enqueue(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchGroupUsers(){
        try {
            // The picker sheet is hidden and the old selection dropped before fetching, so a new
            // call starts with nobody chosen.
            if (bottomSheetContainer.getVisibility() == View.VISIBLE) {
                bottomSheetContainer.setVisibility(View.GONE);
            }
            if (groupUsers != null) groupUsers.clear();

            JSONObject body = new JSONObject();
            body.put("groupId", groupData.getId());

            // This value selects the 201 branch of onGroupResponse, which hands the result to
            // setGroupUsers.
            requestType = 201;
            RequestBody requestBody = RequestBody.create(MediaType.g("application/json; charset=utf-8"), body.toString());

            Call<ResponseBody> users = apiInterface.listGroupUsers(companyId, requestBody, "Bearer " + accessToken);
            users.enqueue(this);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void stopLocalService(){
        try {
            if (launchIntent != null)
                stopService(launchIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showFinishDialog(String msg){
        // A dialog shown while the activity is finishing has no valid window to attach to.
        if (!isFinishing()) {
            // The dialog cannot be cancelled, so OK is the only way out, and OK always finishes
            // the activity.
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "JPEG_" + new Date().getTime() + "_";
        // Photos are kept per company in app-internal storage, and missing folders are created
        // first.
        File storageDir = new File(getFilesDir(), "ralleria/images/" + companyId);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // createTempFile adds random characters between prefix and suffix, so two photos taken in
        // the same millisecond still get distinct names, for example JPEG_<millis>_<random>.jpg.
        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the created file
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void openCamera(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            Intent takePictureIntent =
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority has to match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this,
                            "com.beltara.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 1234 marks the system camera result; currentPhotoPath holds the
                    // file it writes to.
                    startActivityForResult(takePictureIntent, 1234);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void saveLastPost(String post){
        // Stored as "<post>~<user_name>" under the group id, for example "Hello~<user_name>".
        String value = post +"~"+
                PrefsUtil.fetchPrefString(this, "user_info", "user_name");
        PrefsUtil.insertUpdatePrefString(this, "group_last_post",
                groupData.getId(), value);
    }

    @AddTrace
    private void insertMsgStatus(JSONObject data){
        // The trace is stopped after the try, so it ends even when a JSON field is missing.
        Trace CopiedToScrappad = FirebasePerformance.startTrace("insertUpdateMsgStatusGroupChat");
        try {
            ContentValues cv = new ContentValues();
            // getString throws if any of these keys is absent, and then nothing is written.
            cv.put("column_action", data.getString("action"));
            cv.put("groupID", data.getString("groupId"));
            cv.put("uuid", data.getString("uuid"));
            cv.put("companyID", data.getString("companyId"));
            cv.put("approvedUserID", data.getString("senderUserId"));
            cv.put("approvedUserName", data.getString("senderUserName"));
            cv.put("userID", data.getString("clientId"));
            cv.put("approvedUserDesignation", data.getString("senderDesignation"));
            // A receipt sets both delivered and read, and readOn fills both timestamps.
            cv.put("msgStatus_delivered", 1);
            cv.put("msgStatus_read", 1);
            cv.put("timeStamp", data.getString("readOn"));
            cv.put("msgStatus_time_read", data.getString("readOn"));

            // Keyed by uuid and sender, so repeated receipts from one reader update a single row.
            long rowId = NotificationDataBase.upsertMsgStatus(this, cv, data.getString("uuid"),
                    data.getString("senderUserId"));

            Util.printLog("Tag", "insert into local group post : " + rowId + " ,response: " + data.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        CopiedToScrappad.stop();
    }

    public void openCameraActivity(){
        // Request code 4321 keeps this in-app camera's result apart from the system camera's 1234.
        startActivityForResult(new Intent(GroupPost.this, CameraActivity.class), 4321);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
    }

    public void startLocationUpdates() {
        permissionList.remove(AppPermissionsRunTime.Permission.LOCATION);
        location = new Location();
        location.init(GroupPost.this);
        location.startLocationUpdates();
    }

    @AddTrace
    public void onGroupResponse(String response, int status, int callType) {
        Trace CopiedToScrappad = FirebasePerformance.startTrace("responseCallBackGroupChat");
        try {
            // The "EXCEPTION" and "NO_INTERNET" markers are checked before any JSON parsing,
            // because they are plain strings.
            if (response.equals("EXCEPTION")) {
                Util.displayMessage("Something went wrong", GroupPost.this);
            } else if (response.equals("NO_INTERNET")) {
                Util.displayMessage("No Internet connection", GroupPost.this);
            } else if (status == 412 || status == 500) {
                // For 412 and 500 the body must be JSON with a message field; the archived-group
                // message also removes the group.
                JSONObject obj = new JSONObject(response);
                Util.displayMessage(obj.getString("message"), GroupPost.this);
                if (obj.getString("message").equalsIgnoreCase("This is an archived group")) {
                    handleGroupRemoval(response);
                }
            } else {
                // Each callType branch below matches a requestType value set before a call is
                // enqueued.
                if (callType == 0) {
                    handleGroupRemoval(response);
                }else if (callType == 1){
                    String title;
                    if (groupData.isTask()) {
                        title = getString(R.string.task_report);
                    }else {
                        title = getString(R.string.activity_report);
                    }
                    if (!isFinishing()) {
                        new AlertDialog.Builder(GroupPost.this, R.style.AlertDialogTheme)
                                .setMessage(getString(R.string.thank_you) +
                                        getString(R.string.you_will_get_notification))
                                .setTitle(title)
                                .setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                }else if (callType == 2) {
                    if (!isFinishing()) {
                        new AlertDialog.Builder(GroupPost.this, R.style.AlertDialogTheme)
                                .setMessage(getString(R.string.thank_you) +
                                        getString(R.string.you_will_get_notification))
                                .setTitle(getString(R.string.attendance_reports))
                                .setPositiveButton(R.string.Ok, (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    }
                }else if (callType == 201){
                    UserListModel userList = new Gson().fromJson(response, UserListModel.class);
                    setGroupUsers(userList);
                }else if (callType == 1200) {
                    JSONObject jsonObject = new JSONObject(response);
                    // This local accessToken is the call token from the response. It hides the
                    // field used for API authorization, and a missing key becomes an empty string.
                    String accessToken = jsonObject.has("accessToken") ?
                            jsonObject.getString("accessToken") : "";
                    String room = jsonObject.has("room") ?
                            jsonObject.getString("room") : "";
                    String callId = jsonObject.has("callId") ?
                            jsonObject.getString("callId") : "";

                    Intent videoIntent = new Intent(GroupPost.this, VideoActivity.class);
                    videoIntent.putExtra("accessToken", accessToken);
                    videoIntent.putExtra("room", room);
                    videoIntent.putExtra("groupName", groupData.getName());
                    videoIntent.putExtra("groupId", groupData.getId());
                    // The list has to be Serializable to go into the extra.
                    videoIntent.putExtra("userList", (Serializable) groupUsers);
                    // The caller always starts the call as admin with the outgoing screen.
                    videoIntent.putExtra("isAdmin", true);
                    videoIntent.putExtra("showOutgoing", true);
                    videoIntent.putExtra("callId", callId);
                    startActivity(videoIntent);

                    // The selection is cleared once the call is launched, so the next picker
                    // starts empty.
                    if (groupUsers != null)
                        groupUsers.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CopiedToScrappad.stop();
    }

    @Override
    public void onUserClicked(User user, int position) {
        // Only users from the full list react to a tap.
        if (allUsers != null && allUsers.contains(user)) {
        if (user.isSelected()) {
            user.setSelected(false);
            if (groupUsers != null) {
                for (int i = 0; i < groupUsers.size(); i++) {
                    // Matched by user id, ignoring case, rather than by object equality.
                    if (groupUsers.get(i).getUserId().equalsIgnoreCase(user.getUserId())) {
                        groupUsers.remove(i);
                        horizontalAdapter.notifyItemRemoved(i);
                        // Rebinds the chips after the removed one so their positions stay right.
                        horizontalAdapter.notifyItemRangeChanged(i, groupUsers.size());
                        userListAdapter.notifyItemChanged(position);
                        if (groupUsers.size() == 0) {
                            bottomSheetContainer.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        } else if (!groupUsers.contains(user)) {
                // The Starter plan allows fewer participants
                if (downloadPath.equalsIgnoreCase("Starter")){
                    if (groupUsers.size() < 3) {
                        user.setSelected(true);
                        bottomSheetContainer.setVisibility(View.VISIBLE);
                        // The position in the full list is kept on the user so the chip can point
                        // back to its row.
                        user.setParentPosition(position);
                        groupUsers.add(user);
                        horizontalAdapter.setUsers(groupUsers);
                        userListAdapter.notifyItemChanged(position);
                    } else {
                        Util.displayMessage(getString(R.string.txt_select_only) + "3" +
                                getString(R.string.txt_participants).toLowerCase(), this);
                    }
                }else {
                    if (groupUsers.size() < 9) {
                        user.setSelected(true);
                        bottomSheetContainer.setVisibility(View.VISIBLE);
                        user.setParentPosition(position);
                        groupUsers.add(user);
                        horizontalAdapter.setUsers(groupUsers);
                        userListAdapter.notifyItemChanged(position);
                    } else {
                        Util.displayMessage(getString(R.string.txt_select_only) + "9" +
                                getString(R.string.txt_participants).toLowerCase(), this);
                    }
                }
          }
        }
    }

    @Override
    public void onUserClick(User user, int position) {
        // Removal uses the position the chip adapter reports, so it assumes that adapter shows
        // groupUsers in the same order.
        if (groupUsers != null && groupUsers.size() >0 && groupUsers.contains(user)){
            groupUsers.remove(position);
            horizontalAdapter.notifyItemRemoved(position);
            horizontalAdapter.notifyItemRangeChanged(position, groupUsers.size());
            if (groupUsers.size() == 0) {
                bottomSheetContainer.setVisibility(View.GONE);
            }
        }
        for ( int i = 0; i < allUsers.size(); i++){
            if (allUsers.get(i).equals(user)){
                // The selected flag in the full list is flipped, not set, so it depends on it
                // being true here.
                allUsers.get(i).setSelected(!allUsers.get(i).isSelected());
                userListAdapter.notifyItemChanged(i);
                break;
            }
        }
        // While a search filter is active, the filtered adapter has its own copy of the selection
        // state to clear.
        if (filtering) {
            userListAdapter.deselectUser(user);
        }

    }
}
