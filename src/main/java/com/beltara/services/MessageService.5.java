package com.beltara.services;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.activities.LeadPost;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.ActiveCountPojo;
import com.beltara.models.EventMessage;
import com.beltara.models.GroupData;
import com.beltara.models.NotificationColumns;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import de.greenrobot.event.EventBus;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import okhttp3.ResponseBody;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {
    private String comapnyId, groupId, strAccessToken, strCompanyId;

    private String loggedInUserId;
    private SessionManager sessionManager;
    private APIInterface apiInterfaceWithDomain;

    private void sendAcknowledgement(PostDataColumns postDataColumns) {
        if (!PrefsUtil.fetchPrefString(this, "user_info", "user_id").equalsIgnoreCase(postDataColumns.getSenderUserId())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "ACKNOWLEDGE");
                jsonObject.put("uuid", postDataColumns.getUuid());
                jsonObject.put("companyId", postDataColumns.getCompanyId());
                jsonObject.put("clientId", PrefsUtil.fetchPrefString(this, "user_info", "client_id"));
                jsonObject.put("senderUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                jsonObject.put("senderUserName", PrefsUtil.fetchPrefString(this, "user_info", "user_name"));
                jsonObject.put("deliveredOn", DateUtil.getDateTime());
                jsonObject.put("msgenv", sessionManager.getMsgEnv());
                jsonObject.put("epochTime", Util.epochTime());

                String dataToSend = jsonObject.toString();

                String topic = MqttUtil.getBackendTopic();

                byte[] encodedPayload = dataToSend.getBytes(StandardCharsets.UTF_8);
                Util.printLog("MessageService", "send Publish Acknowledgement: " + dataToSend);

                try {
                    publish(encodedPayload, topic, 1, () -> {
                    });
                } catch (Exception e) {
                    Util.printLog("MessageService", "Publish error." + e);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void sendDelivery(PostDataColumns postDataColumns, String content) {
        if (!postDataColumns.getType().startsWith("MY_CONTENT")) {
            if (!PrefsUtil.fetchPrefString(this, "user_info", "user_id").equalsIgnoreCase(postDataColumns.getSenderUserId())) {
                try {
                    JSONObject single_msg = new JSONObject();
                    single_msg.put("action", "DELIVERED");
                    single_msg.put("groupId", postDataColumns.getGroupId());
                    single_msg.put("uuid", postDataColumns.getUuid());
                    single_msg.put("companyId", postDataColumns.getCompanyId());
                    single_msg.put("clientId", PrefsUtil.fetchPrefString(this, "user_info", "client_id"));
                    single_msg.put("senderUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                    single_msg.put("senderUserName", PrefsUtil.fetchPrefString(this, "user_info", "user_name"));
                    single_msg.put("senderDesignation", PrefsUtil.fetchPrefString(this, "user_info", "designation"));

                    single_msg.put("deliveredOn", DateUtil.getDateTime());
                    single_msg.put("msgenv", sessionManager.getMsgEnv());

                    if(postDataColumns.getReceiverUserId()!=null) {
                        // a receiver id longer than 5 characters, or a doubt, marks an individual chat
                        single_msg.put("individualChat", (postDataColumns.getReceiverUserId().length() > 5) || ("DOUBT".equals(postDataColumns.getType())));
                    }

                    if(postDataColumns.getTopic()!=null) {
                        single_msg.put("adminTopic", postDataColumns.getTopic().endsWith("/admin"));
                    }

                    JSONObject otherDetails = new JSONObject();
                    otherDetails.put("timeZone", sessionManager.getLocalTimeZone());
                    otherDetails.put("epochTime", Util.epochTime());
                    single_msg.put("otherDetails", otherDetails);

                    String dataToSend = single_msg.toString();

                    String topic = MqttUtil.getUserTopic(postDataColumns.getCompanyId(), postDataColumns.getSenderUserId());

                    byte[] encodedPayload = dataToSend.getBytes(StandardCharsets.UTF_8);
                    Util.printLog("MessageService", "send Publish Delivery: " + dataToSend);

                    try {
                        publish(encodedPayload, topic, 1, () -> Util.printLog("MessageService", "publish message success: " + dataToSend));
                    } catch (Exception e) {
                        Util.printLog("MessageService", "Publish error." + e);
                    }

                    insertUpdateMsgStatus(single_msg);

                    comapnyId = postDataColumns.getCompanyId();
                    groupId = postDataColumns.getGroupId();
                    updateGroupMsgStatus(single_msg.getString("uuid"), 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void insertPostData(PostDataColumns notificationData, Boolean isNotificationCountUpdated) {
        try {

            ContentValues values = new ContentValues();

            values.put("type", notificationData.getType());
            values.put("thumbnail", notificationData.getThumbnail());
            values.put("no_of_pages", notificationData.getNoOfPages());
            values.put("data", notificationData.getData());
            values.put("date", notificationData.getDateTime());
            values.put("group_name", notificationData.getGroupName());
            values.put("upload", 2);
            values.put("address", notificationData.getAddress());
            values.put("group_id", notificationData.getGroupId());
            values.put("receiver_user_id", notificationData.getReceiverUserId());
            values.put("uuid", notificationData.getUuid());
            values.put("sender_name", notificationData.getSenderName());
            values.put("sender_user_id", notificationData.getSenderUserId());
            values.put("online_url", notificationData.getOnlineURL());

            values.put("file_id", notificationData.getFileId());
            values.put("lat_long", notificationData.getLatLong());
            values.put("company_id", notificationData.getCompanyId());
            Long epochTime = notificationData.getEpochTime();
            if (epochTime == null || epochTime == 0) {
                epochTime = Util.epochTime();
            }
            values.put("epoch_time", epochTime);

            boolean status = PostDataBase.insertPost(this, values);

            String groupId = "";

            if (notificationData.getGroupId() != null) {
                groupId = notificationData.getGroupId();
            }
            if (status) {
                updateGroupTaskData(groupId, notificationData.getCompanyId(), isNotificationCountUpdated);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertUpdateMsgStatus(JSONObject insertIntoLocalRootObject) {
        try {
            ContentValues values = new ContentValues();
            values.put("column_action", insertIntoLocalRootObject.getString("action"));
            values.put("groupID", insertIntoLocalRootObject.getString("groupId"));
            values.put("uuid", insertIntoLocalRootObject.getString("uuid"));
            if (insertIntoLocalRootObject.has("senderUserName")) {
                values.put("approvedUserName", insertIntoLocalRootObject.getString("senderUserName"));
            } else if (insertIntoLocalRootObject.has("senderName")) {
                values.put("approvedUserName", insertIntoLocalRootObject.getString("senderName"));
            }
            values.put("approvedUserID", insertIntoLocalRootObject.getString("senderUserId"));
            values.put("companyID", insertIntoLocalRootObject.getString("companyId"));
            values.put("userID", insertIntoLocalRootObject.getString("clientId"));
            if (insertIntoLocalRootObject.has("deliveredOn")) {
                String value = insertIntoLocalRootObject.getString("deliveredOn");
                if (value == null) {
                    value = DateUtil.getDateTime();
                }
                values.put("timeStamp", value);
                values.put("msgStatus_time_delivered", value);
                Util.printLog("MessageService ", "Value of time: delivery: "
                        + insertIntoLocalRootObject.getString("deliveredOn"));

            } else if (insertIntoLocalRootObject.has("readOn")) {
                values.put("timeStamp", insertIntoLocalRootObject.getString("readOn"));
                values.put("msgStatus_time_read", insertIntoLocalRootObject.getString("readOn"));
                Util.printLog("MessageService ", "Value of time: read: "
                        + insertIntoLocalRootObject.getString("readOn"));
            } else {
                values.put("timeStamp", "DATETIME");
            }
            if (insertIntoLocalRootObject.has("senderDesignation")) {
                values.put("approvedUserDesignation", insertIntoLocalRootObject.getString("senderDesignation"));
            } else if (insertIntoLocalRootObject.has("groupOwnerDesignation")) {
                values.put("approvedUserDesignation", insertIntoLocalRootObject.getString("groupOwnerDesignation"));
            } else {
                values.put("approvedUserDesignation", "Designation");
            }

            int msgStatusDelivered = 0;
            int msgStatusRead = 0;
            if (!insertIntoLocalRootObject.getString("action").equals("SENT")) {
                if (insertIntoLocalRootObject.getString("action").equals("DELIVERED")) {
                    msgStatusDelivered = 1;
                } else if (insertIntoLocalRootObject.getString("action").equals("READ")) {
                    msgStatusDelivered = 1;
                    msgStatusRead = 1;
                }
            }

            values.put("msgStatus_delivered", msgStatusDelivered);
            values.put("msgStatus_read", msgStatusRead);
            JSONObject otherDetailObject = insertIntoLocalRootObject.getJSONObject("otherDetails");
            JsonObject allOtherDetails = new JsonObject();
            if (otherDetailObject.has("timeZone")) {
                allOtherDetails.addProperty("timeZone", otherDetailObject.getString("timeZone"));
            }
            if (otherDetailObject.has("epochTime")) {
                allOtherDetails.addProperty("epochTime", otherDetailObject.getString("epochTime"));
            } else if (insertIntoLocalRootObject.has("epochTime")) {
                allOtherDetails.addProperty("epochTime", insertIntoLocalRootObject.getString("epochTime"));
            }
            values.put("other_details", allOtherDetails.toString());
            Util.printLog("Tag", "insert into local MessageService517 : "
                    + NotificationDataBase.insertUpdateMsgStatus(this, values, insertIntoLocalRootObject.getString("uuid"), insertIntoLocalRootObject.getString("senderUserId"))
                    + " ,response: " + insertIntoLocalRootObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void logout(String param) {
        Util.printLog("MessageService", "Line : " + param);
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            else {
                Call<ResponseBody> call = apiInterfaceWithDomain.logout(strCompanyId, "Bearer " + strAccessToken);
                call.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            switch (response.code()) {
                                case 200:
                                    if (response.body() != null) {
                                        clearSession();
                                    }
                                    break;

                                case 406:
                                    if (response.errorBody() != null)
                                        Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                                    break;

                                case 412:
                                case 500:
                                    try {
                                        JSONObject jsonObject;
                                        if (response.errorBody() != null) {
                                            jsonObject = new JSONObject(response.errorBody().string());
                                            Util.displayMessageToast(jsonObject.getString("message"), MessageService.this);
                                        }
                                    } catch (Exception ex) {
                                        Util.printLog("MessageService", "Exception : " + ex.getMessage());
                                    }
                                    break;

                                default:
                                    if (response.errorBody() != null)
                                        Util.printLog("MessageService", response.errorBody().string());
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.printLog("MessageService", "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void manageDeliveryReadStatus(String params, int upload) {
        String status = "DELIVERED";
        int msgCount = 2;
        if (upload != 3) {
            status = "READ";
            msgCount = 3;
        }

        ArrayList<ActiveCountPojo> activeCountArrayList = sessionManager.getActiveCount();
        ArrayList<NotificationColumns> arrayList = NotificationDataBase.getMsgStatusList(this, params, status);
        if (activeCountArrayList != null) {
            for (int i = 0; i < activeCountArrayList.size(); i++) {
                if (activeCountArrayList.get(i).getCompanyId().equals(comapnyId) && activeCountArrayList.get(i).getId().equals(groupId)) {
                    int postCount;

                    if (!loggedInUserId.equals(activeCountArrayList.get(i).getCreatedBy()) && !activeCountArrayList.get(i).getIsSecondaryAdmin()) {
                        postCount = Integer.parseInt(activeCountArrayList.get(i).getAdminCount());
                    } else {
                        postCount = Integer.parseInt(activeCountArrayList.get(i).getActiveMemberCount()) - 1;
                    }

                    if (arrayList.size() == postCount) {
                        ContentValues values = new ContentValues();
                        values.put("upload", upload);
                        PostDataBase.updatePost(MessageService.this, values, params);
                        EventMessage msg = new EventMessage();
                        msg.setId(msgCount);
                        msg.setMessage(params);
                        EventBus.getDefault().post(msg);
                    }
                }
            }
        }
    }

    private void messageRead(JSONObject jsonObject, boolean isGroup) {
        try {
            if (!jsonObject.getString("senderUserId").equals(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                JSONObject otherDetail;
                try {
                    otherDetail = jsonObject.getJSONObject("otherDetails");
                    insertIntoLocal(jsonObject.getString("action"), jsonObject.getString("groupId"),
                            jsonObject.getString("uuid"), jsonObject.getString("senderUserId"),
                            jsonObject.getString("companyId"), jsonObject.getString("readOn"),
                            jsonObject.getString("clientId"), jsonObject.getString("senderDesignation"),
                            jsonObject.getString("senderUserName"), otherDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void messageDelivered(JSONObject jsonObject, boolean isGroup) {
        try {
            if (!jsonObject.getString("senderUserId").equals(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                String dateTime = jsonObject.getString("deliveredOn");
                if (dateTime == null) {
                    dateTime = DateUtil.getDateTime();
                }
                JSONObject otherDetail;
                try {
                    otherDetail = jsonObject.getJSONObject("otherDetails");
                    insertIntoLocal(jsonObject.getString("action"), jsonObject.getString("groupId"),
                            jsonObject.getString("uuid"), jsonObject.getString("senderUserId"),
                            jsonObject.getString("companyId"), dateTime,
                            jsonObject.getString("clientId"), jsonObject.getString("senderDesignation"),
                            jsonObject.getString("senderUserName"), otherDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void messageBackendAck(JSONObject jsonObject) {
        try {
            if (PostDataBase.getUploadStatus(this, jsonObject.getString("uuid")) < 2) {
                EventMessage msg = new EventMessage();
                msg.setId(0);
                msg.setMessage(jsonObject.toString());
                EventBus.getDefault().post(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void messageArrived(String message, boolean backendAck, boolean delivery) {
        try {
            Boolean notificationCountUpdated = false;

            PostDataColumns notificationData = new Gson().fromJson(message, PostDataColumns.class);

            // remember the latest post of the group
            String type = notificationData.getType() + "~" + notificationData.getSenderName();
            PrefsUtil.insertUpdatePrefString(this, "group_last_post", notificationData.getGroupId(), type);

            if ((!GroupPost.isActive || !notificationData.getGroupId().equals(GroupPost.currentGroup.getId())) && (!IndividualChat.isActive || !IndividualChat.chatUserId.equals(notificationData.getSenderUserId()) || !delivery)) {
                if (!LeadPost.isActive || !notificationData.getGroupId().equals(LeadPost.currentGroupId) || !delivery) {
                    if (!IndividualChat.isActive || !notificationData.getGroupId().equals(IndividualChat.currentGroup.getId()) || !delivery) {
                        if (!PrefsUtil.fetchPrefString(this, "user_info", "user_id").equals(notificationData.getSenderUserId())) {
                            int count = PrefsUtil.fetchPrefInt(this, "notification_count", notificationData.getGroupId());
                            count = count + 1;
                            PrefsUtil.insertUpdatePrefInt(this, "notification_count", notificationData.getGroupId(), count);

                            notificationCountUpdated = true;
                            if (!(DashBoardActivity.isActive || LeadDetailsActivity.isActive) || !delivery) {
                                Intent i = new Intent("DASHBOARD_ACTIVITY");
                                i.putExtra("groupId", notificationData.getGroupId());
                                i.putExtra("type", "GROUP_MSG");
                                i.setPackage(getPackageName());
                                sendBroadcast(i);


                            } else {
                                Intent i;
                                if (LeadDetailsActivity.isActive) {
                                    i = new Intent("Customer_Detail_Activity");
                                } else {
                                    i = new Intent("DASHBOARD_ACTIVITY");
                                }
                                i.putExtra("type", "GROUP_MSG");
                                i.putExtra("isTypeSurvey", notificationData.getType().equalsIgnoreCase("SURVEY"));
                                i.putExtra("groupId", notificationData.getGroupId());
                                i.setPackage(getPackageName());
                                sendBroadcast(i);
                            }
                        }
                    } else {
                        Intent i = new Intent("GROUP_POST_MQTT_RECEIVER");
                        i.setPackage(getPackageName());
                        i.putExtra("message", message);
                        if (notificationData.getType().equals("NOTIFICATION_ON_CHAT")) {
                            i.putExtra("type", "NOTIFICATION_ON_CHAT");
                        } else {
                            i.putExtra("type", "MESSAGE");
                        }
                        sendBroadcast(i);
                    }
                } else {
                    Intent i = new Intent("GROUP_POST_MQTT_RECEIVER");
                    i.setPackage(getPackageName());
                    i.putExtra("message", message);
                    if (notificationData.getType().equals("NOTIFICATION_ON_CHAT")) {
                        i.putExtra("type", "NOTIFICATION_ON_CHAT");
                    } else {
                        i.putExtra("type", "MESSAGE");
                    }
                    sendBroadcast(i);
                }
            } else {
                String userId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
                GroupData data = PostDataBase.getGroupData(this, notificationData.getCompanyId(), notificationData.getGroupId(), userId);
                Intent i = new Intent("GROUP_POST_MQTT_RECEIVER");
                i.setPackage(getPackageName());
                i.putExtra("message", message);
                i.putExtra("data", new Gson().toJson(data));
                if (notificationData.getType().equals("NOTIFICATION_ON_CHAT")) {
                    i.putExtra("type", "NOTIFICATION_ON_CHAT");
                } else {
                    i.putExtra("type", "MESSAGE");
                }
                sendBroadcast(i);
            }

            insertPostData(notificationData, notificationCountUpdated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
