/*
 * Sends stored posts that are still pending and replays queued live-location records over MQTT.
 * onCreate recovers the access token and company id, decrypting them on API 23 and above.
 * onHandleIntent then works through the rows from PostDataBase.getFilteredPosts. Text-like types
 * are published straight away, while posts with a local file are first uploaded as multipart when
 * they lack an online URL, and the stored row is then marked upload = 1. Each publish goes to the
 * post's topic and, after that succeeds, to the user's own topic; messageSent then marks the row
 * upload = 2. Live locations queued for the company are published last and removed from the
 * session list on success.
 */
package com.beltara.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.PendingPublishInterface;
import com.beltara.interfaces.SuccessErrorInterface;
import com.beltara.models.LiveLocationData;
import com.beltara.models.MultiPartResponse;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.MultipartUtility;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class SendPendingMsg extends IntentService {
    /**
     * Holds the result of the latest PostDataBase.updatePostByUuid call; it is read only by the
     * log line after the upload update.
     */
    private boolean updateFlag;
    private SessionManager sessionManager;
    /**
     * access Token Encryption / Decryption
     **/
    private byte[] accessToken;
    private byte[] accessTokenIV;
    private String strAccessToken = null;
    /**
     * Copied from strCompanyId at the start of each onHandleIntent. It is the key for the
     * live-location list and the companyId query parameter of the upload URL.
     */
    private String companyId;
    /**
     * End
     **/
    /**
     * Company Id Encryption / Decryption
     **/
    private byte[] byteCompanyId;
    private byte[] byteCompanyIdIV;
    private String strCompanyId = null;
    /**
     * End
     **/
    /**
     * AccesTokenEncryption
     **/
    private DeCryptor deCryptor;
    /**
     * Rebuilt with a single entry for companyId each time a live-location record is removed, so
     * setLiveLocationList receives only the current company's list.
     */
    private HashMap<String, ArrayList<LiveLocationData>> liveLocationMap;

    public SendPendingMsg() {
        super("SendPendingMsg");
    }


    /**
     * Marks the row with this uuid as upload = 2. This is reached only after both the topic
     * publish and the own-topic publish succeed; upload = 1 is written earlier, once only the file
     * upload has finished.
     */
    private void messageSent(String uuid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("upload", 2);
        updateFlag = PostDataBase.updatePostByUuid(SendPendingMsg.this, contentValues, uuid);
    }

    /**
     * Publishes one live-location record as JSON with QoS 1 to the record's own topic, tagged with
     * device OFFLINEANDROID. If there is no MessageService instance or it is not connected, it
     * returns without sending, and the record stays in the session list for a later run.
     */
    private void sendLiveLocationData(LiveLocationData liveLocationData) {
        Boolean[] returnType = {false};
        try {
            if (MessageService.getInstance() == null || !MessageService.isConnectedToServer) {
                return;
            }
            JSONObject messageObject = new JSONObject();
            messageObject.put("action", liveLocationData.getAction());
            messageObject.put("location", liveLocationData.getLocation());
            messageObject.put("latitude", liveLocationData.getLatitude());
            messageObject.put("longitude", liveLocationData.getLongitude());
            messageObject.put("attendanceId", liveLocationData.getAttendanceId());
            messageObject.put("companyId", liveLocationData.getCompanyId());
            messageObject.put("userId", liveLocationData.getUserId());
            messageObject.put("dateTime", liveLocationData.getDateTime());
            messageObject.put("uuid", liveLocationData.getUuid());
            messageObject.put("topic", liveLocationData.getTopic());
            messageObject.put("clientId", liveLocationData.getClientId());
            messageObject.put("epochTime", liveLocationData.getEpochTime());
            messageObject.put("otherDetails", liveLocationData.getOtherDetails());
            messageObject.put("device", "OFFLINEANDROID");
            byte[] payLoad = messageObject.toString().getBytes(StandardCharsets.UTF_8);
            try {
                // The record is dropped from the stored list only in onSuccess, so onError leaves
                // it queued for the next run.
                MessageService.getInstance().publishSuccessErrorCallback(payLoad, liveLocationData.getTopic(), 1, new SuccessErrorInterface() {
                    @Override
                    public void onError() {
                        returnType[0] = false;
                    }

                    @Override
                    public void onSuccess() {
                        returnType[0] = true;
                        // Re-reads the stored list for companyId instead of using the caller's
                        // copy. It finds the entry with the same uuid and writes the shortened
                        // list back under a fresh map.
                        ArrayList<LiveLocationData> liveLocationDataArrayList = sessionManager.getLiveLocationList(companyId);
                        for (int i = 0; i < liveLocationDataArrayList.size(); i++) {
                            LiveLocationData liveLocationData1 = liveLocationDataArrayList.get(i);
                            if (liveLocationData1.getUuid().equals(liveLocationData.getUuid())) {
                                liveLocationDataArrayList.remove(i);
                                liveLocationMap = new HashMap<>();
                                liveLocationMap.put(companyId, liveLocationDataArrayList);
                                sessionManager.setLiveLocationList(liveLocationMap);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // create a instance of SessionManager
        sessionManager = new SessionManager(SendPendingMsg.this);

        try {
            // Above LOLLIPOP_MR1 (API 22) means API 23 and up. There the session holds Base64
            // ciphertext with separate IVs, which is decoded and passed to DeCryptor under the
            // aliases accessToken and companyId. Below that level, the session values are used as
            // they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                /*  Initialize min api level 23 variables */
                deCryptor = new DeCryptor();
                /************** Decrypt the accessToken *****************/
                accessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);

                /************** Decrypt the Company Id *****************/
                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {

                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // If decoding or decryption throws, the failure is only logged, and strAccessToken and
            // strCompanyId stay null for the rest of this service instance.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        companyId = strCompanyId;
        try {
            // Each row is tried on its own. An exception for one post is caught inside the loop,
            // so the remaining posts and the live-location step still run.
            ArrayList<PostDataColumns> pendingMsgs = PostDataBase.getFilteredPosts(SendPendingMsg.this, null, null, null, 0);

            if (pendingMsgs.size() > 0) {
                Log.d("SendPendingMsg", " value of pending msg: size: " + pendingMsgs.size());
                for (final PostDataColumns postDataColumns : pendingMsgs) {
                    try {
                        // Each pending post is stamped with action GROUP_MSG and the current
                        // client_id from user_info before it is serialized, so the payload names
                        // the sender as of send time.
                        postDataColumns.setAction("GROUP_MSG");
                        postDataColumns.setClientId(PrefsUtil.fetchPrefString(this, "user_info", "client_id"));
                        // These ten types have no local file to upload and go straight to
                        // publishing. Any other type is handled only when getData holds a
                        // non-empty file path.
                        if ("TEXT".equals(postDataColumns.getType()) || "DOC".equals(postDataColumns.getType()) || "SURVEY".equals(postDataColumns.getType())
                                || "DOC_IMAGE".equals(postDataColumns.getType()) ||
                                "DOC_AUDIO".equals(postDataColumns.getType()) ||
                                "DOC_VIDEO".equals(postDataColumns.getType()) ||
                                "DOUBT".equals(postDataColumns.getType()) ||
                                "ASSESSMENT".equals(postDataColumns.getType()) || "CHECK_IN".equals(postDataColumns.getType())
                                || "CHECK_OUT".equals(postDataColumns.getType())) {
                            postDataColumns.setMsgenv(sessionManager.getMsgEnv());
                            String message = new Gson().toJson(postDataColumns);
                            //Creating a mqtt message to send the data to the server
                            if (ConnectionUtil.isNetworkAvailable(SendPendingMsg.this) && MessageService.isConnectedToServer) {
                                byte[] payLoad = message.getBytes(StandardCharsets.UTF_8);
                                MqttMessage mqttMessage = new MqttMessage(payLoad);
                                mqttMessage.setRetained(false);
                                mqttMessage.setQos(1);
                                //publishing the data to the server
                                String ownTopic = MqttUtil.getOwnTopic(strCompanyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                                // Publishing has two steps. First the post goes to its own topic;
                                // only after that succeeds is it serialized again with its topic
                                // rewritten to ownTopic and published to the user's own topic.
                                // messageSent runs after the second success, and an error at
                                // either step leaves the row's upload value as it was.
                                MessageService.getInstance().publishPending(payLoad, postDataColumns.getTopic(), 1, new PendingPublishInterface() {
                                    @Override
                                    public void onSuccess() {
                                        // setTopic changes the shared postDataColumns object, so
                                        // the second payload carries ownTopic as its topic.
                                        postDataColumns.setTopic(ownTopic);
                                        byte[] ownTopicPayLoad = new Gson().toJson(postDataColumns).getBytes(StandardCharsets.UTF_8);
                                        MessageService.getInstance().publishPending(ownTopicPayLoad, ownTopic, 1, new PendingPublishInterface() {
                                            @Override
                                            public void onSuccess() {
                                                messageSent(postDataColumns.getUuid());
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        } else if (postDataColumns.getData() != null && postDataColumns.getData().length() != 0) {
                            // A null, empty or "NIL" online URL means the file has not been
                            // uploaded yet. Any other value skips the upload, and the post is
                            // published with the URL it already has.
                            if (postDataColumns.getOnlineURL() == null || postDataColumns.getOnlineURL().length() == 0 || postDataColumns.getOnlineURL().equalsIgnoreCase("NIL")) {

                                // The post is only published once its file has been uploaded
                                File postData = new File(postDataColumns.getData());
                                // A missing local file skips this post without touching its row.
                                if (!postData.exists()) {
                                    continue;
                                }
                                // Uploads the file to DOMAIN's file/upload endpoint with companyId
                                // as a query parameter, sending the decrypted access token and the
                                // client id.
                                MultipartUtility multipart = new MultipartUtility(SendPendingMsg.this, ConnectionUtil.DOMAIN + "/business/services/file/upload?companyId=" + companyId, "UTF-8", strAccessToken, PrefsUtil.fetchPrefString(SendPendingMsg.this, "user_info", "client_id"));
                                String response = multipart.addFilePart("fileUpload", postData);

                                // An "EXCEPTION" string from addFilePart, or a status other than
                                // 200 from finish, skips the post so that it is retried on a later
                                // run.
                                if (response.equalsIgnoreCase("EXCEPTION")) {
                                    continue;
                                }
                                MultiPartResponse result = multipart.finish();
                                if (result.getResponseCode() != 200) {
                                    continue;
                                }
                                // Process response
                                JSONObject jsonObject = new JSONObject(result.getResponse());
                                // Without "S3url" the post is skipped and left pending for a
                                // later run. With it, the payload carries S3url while the stored
                                // row gets "location" as online_url and upload = 1. That records
                                // the file as uploaded before the publish.
                                if (jsonObject.has("S3url")) {
                                    postDataColumns.setOnlineURL(jsonObject.getString("S3url"));
                                    ContentValues values = new ContentValues();
                                    values.put("upload", 1);
                                    values.put("online_url", jsonObject.getString("location"));
                                    updateFlag = PostDataBase.updatePostByUuid(SendPendingMsg.this, values, postDataColumns.getUuid());
                                    Util.printLog("updateflag", "SendPendingmsg: 166:: " + updateFlag);
                                    // The UPLOAD broadcast is sent only when GroupPost is visible
                                    // showing this post's group, or when IndividualChat is
                                    // visible, so the open screen can refresh the item.
                                    if ((GroupPost.isVisible && postDataColumns.getGroupId().equalsIgnoreCase(GroupPost.currentGroup.getId())) || IndividualChat.isVisible) {
                                        Intent uploadIntent = new Intent("GROUP_POST_MQTT_RECEIVER");
                                        uploadIntent.putExtra("uuid", postDataColumns.getUuid());
                                        uploadIntent.putExtra("type", "UPLOAD");
                                        sendBroadcast(uploadIntent);
                                    }

                                } else {
                                    continue;
                                }
                            }
                            // Posts whose file has just been uploaded and posts that already had
                            // an online URL both reach this point. The publish that follows is the
                            // same two-step sequence as in the text branch.
                            postDataColumns.setMsgenv(sessionManager.getMsgEnv());
                            String message = new Gson().toJson(postDataColumns);
                            //Creating a mqtt message to send the data to the server
                            if (ConnectionUtil.isNetworkAvailable(SendPendingMsg.this) && MessageService.isConnectedToServer) {
                                byte[] payLoad = message.getBytes(StandardCharsets.UTF_8);
                                MqttMessage mqttMessage = new MqttMessage(payLoad);
                                mqttMessage.setRetained(false);
                                mqttMessage.setQos(1);
                                //publishing the data to the server
                                String ownTopic = MqttUtil.getOwnTopic(strCompanyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                                MessageService.getInstance().publishPending(payLoad, postDataColumns.getTopic(), 1, new PendingPublishInterface() {
                                    @Override
                                    public void onSuccess() {
                                        postDataColumns.setTopic(ownTopic);
                                        byte[] ownTopicPayLoad = new Gson().toJson(postDataColumns).getBytes(StandardCharsets.UTF_8);
                                        MessageService.getInstance().publishPending(ownTopicPayLoad, ownTopic, 1, new PendingPublishInterface() {
                                            @Override
                                            public void onSuccess() {
                                                messageSent(postDataColumns.getUuid());
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // After the posts, live locations queued for companyId are sent one at a time. Each
            // record is removed from the stored list only in its success callback.
            ArrayList<LiveLocationData> liveLocations = sessionManager.getLiveLocationList(companyId);
            if (liveLocations != null && liveLocations.size() > 0) {
                for (int i = 0; i < liveLocations.size(); i++) {
                    sendLiveLocationData(liveLocations.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
