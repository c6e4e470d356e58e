package com.beltara.activities;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import com.google.gson.Gson;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupPost extends AppCompatActivity implements
        View.OnClickListener,
        Callback<ResponseBody>,
        SearchView.OnQueryTextListener,
        VerticalUserListAdapter.SelectedUser,
        HorizontalUserListAdapter.DeletedUser{

    public static GroupData groupData;
    public static boolean debugFlag;
    private int selectedPosition = -1;
    private byte[] fileBytes;
    private File downloadFile;
    private boolean isAdmin = false;
    public String companyId2;
    private Adapter adapter;
    private ArrayList<PostDataColumns> posts;
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    private Map<String, Integer> uuidToPosition;
    private ImageView audioIcon;
    private int nextNotificationId;
    private ImageView attachImage;
    private SearchView searchView;

    private String accessToken = null;
    private String companyId = null;

    /**
     * Decodes and compresses the picked image off the main thread, then writes, uploads and
     * publishes it from onPostExecute on the main thread. The image comes from the constructor's
     * imageUri; the execute() arguments are not read.
     */
    public class BackgroundImageResize extends AsyncTask<Uri, Integer, byte[]> {

        Uri imageUri;
        PostDataColumns postData;

        public BackgroundImageResize(Uri imageUri, PostDataColumns postData) {
            this.imageUri = imageUri;
            this.postData = postData;
        }

        Bitmap originalBitmap, rotatedBitmap;

        @Override
        protected byte[] doInBackground(Uri... params) {
            // The decoded bitmaps are kept on the task, so the image is read and rotated only
            // while originalBitmap is still null.
            if (originalBitmap == null) {
                try {
                    originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    rotatedBitmap = Util.getRotatedBitmap(imageUri, originalBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            byte[] byteArray = null;

            // The rotated bitmap is preferred and the original is the fallback. If decoding
            // failed, both are null, the result is null and onPostExecute does nothing.
            if (rotatedBitmap != null) {
                byteArray = compressBitmap(rotatedBitmap, 80);
            } else {
                if (originalBitmap != null) {
                    byteArray = compressBitmap(originalBitmap, 80);
                }
            }
            return byteArray;
        }


        // Writes the compressed image, uploads it and then publishes the post over MQTT.
        @Override
        protected void onPostExecute(byte[] bytesData) {
            super.onPostExecute(bytesData);

            if (bytesData != null) {
                FileOutputStream fos = null;
                try {
                    // The compressed bytes overwrite the local file named by the post's data path.
                    fos = new FileOutputStream(postData.getData());
                    fos.write(bytesData);

                    fos.close();
                    fos.flush();

                    RequestBody fileBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadFile.getAbsolutePath())), downloadFile);
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("fileUpload", downloadFile.getName(), fileBody);
                    RequestBody requestBody1 = RequestBody.create(MediaType.parse("multipart/form-data"), downloadFile.getName());

                    apiInterface.uploadFileData(companyId2, filePart, requestBody1, "bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        // Local state changes only when the reply carries S3url.
                                        // The database row gets upload 1 and the online URL, and
                                        // then the in-memory post is updated to match.
                                        if (jsonObject.has("S3url")) {
                                            postData.setOnlineURL(jsonObject.getString("S3url"));

                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("upload", 1);
                                            contentValues.put("online_url", jsonObject.getString("S3url"));
                                            PostDataBase.updatePostData(GroupPost.this, contentValues, postData.getUuid());

                                            postData.setUpload(1);

                                            // The broadcast goes out only if this screen's
                                            // debugFlag is set and the post belongs to the open
                                            // group, or if IndividualChat is active.
                                            if ((GroupPost.debugFlag && postData.getGroupId().equalsIgnoreCase(groupData.getId())) ||
                                                    IndividualChat.isActive) {
                                                Intent intent = new Intent("GROUP_POST_MQTT_RECEIVER");
                                                intent.putExtra("uuid", postData.getUuid());
                                                intent.putExtra("type", "UPLOAD");
                                                sendBroadcast(intent);
                                            }
                                            // The message environment and epoch time are set just
                                            // before serialising, so the published JSON carries
                                            // them.
                                            postData.setMsgenv(sessionManager.getMsgEnv());
                                            postData.setEpochTime(Util.epochTime());
                                            Gson gsonChtSend = new Gson();

                                            String ChtSendData = gsonChtSend.toJson(postData);
                                            // Nothing is published without network access and a
                                            // live MQTT connection. The post then stays at upload
                                            // 1 with its online URL already stored.
                                            if (ConnectionUtil.isNetworkAvailable(GroupPost.this) && MessageService.isConnectedToServer) {
                                                byte[] chtSndData = ChtSendData.getBytes(StandardCharsets.UTF_8);

                                                MessageService mService = MessageService.getInstance();
                                                mService.publish(
                                                        chtSndData, postData.getTopic(), 1,
                                                        () -> {
                                                            // This runs after the first QoS 1 publish completes.
                                                            // The same post object is changed to upload 2 and
                                                            // the sender's own topic, so the second JSON differs
                                                            // from the first only in these fields and any
                                                            // earlier ones.
                                                            postData.setUpload(2);
                                                            postData.setTopic(MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(GroupPost.this,
                                                                    "user_info", "user_id")));
                                                            Gson like = new Gson();
                                                            byte[] likeData = like.toJson(postData).getBytes(StandardCharsets.UTF_8);
                                                            // Only users who are neither admin nor secondary
                                                            // admin of the group also publish the post to their
                                                            // own topic.
                                                            if (!groupData.isAdmin() && !groupData.isSecondaryAdmin()) {
                                                                MessageService.getInstance().publish(
                                                                        likeData, MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id")), 1,
                                                                        () -> {
                                                                            Util.printLog("ConnectionUtil", " Publish is done");
                                                                        }
                                                                );
                                                            }
                                                        }
                                                );
                                            }
                                        }

                                        // A post with no entry in uuidToPosition is not shown in
                                        // the list, so the list update is skipped.
                                        Integer position1 = uuidToPosition.get(postData.getUuid());
                                        if (position1 == null) {
                                            return;
                                        }

                                        if (!response.body().string().equalsIgnoreCase("EXCEPTION")) {
                                            // Upload status is only raised to 1, never lowered, so
                                            // a post already at 2 keeps its value.
                                            if (posts.get(position1).getUpload() < 1) {
                                                posts.get(position1).setUpload(1);
                                                updateUploadStatus(1);
                                            }
                                        }
                                        adapter.notifyItemChanged(position1);
                                    } else {
                                        // The HTTP call succeeded but returned no body.
                                        Util.displayMessage(getString(R.string.something_went_wrong), GroupPost.this);
                                    }
                                } else if (response.errorBody() != null) {
                                    Util.displayMessage("Something went wrong", GroupPost.this);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // On failure only a log is written, and the post keeps its earlier
                            // upload state.
                            Util.printLog("UpdatePatient", "error onfailure: " + t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This closes the stream when the write or the request setup throws before the
                    // close in the try block is reached.
                    if (fos != null) {
                        try {
                            fos.close();
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}
