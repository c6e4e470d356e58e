package com.beltara.services;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.ralleria.calendar.pro.helpers.EventsHelper;
import com.beltara.R;
import com.beltara.activities.CallLogActivity;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.VideoActivity;
import com.beltara.databases.VideoDataBase;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.EventMessage;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import de.greenrobot.event.EventBus;
import java.util.Date;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {
    public static boolean isConnectedToServer = false;
    private String comapnyId, strCompanyId;
    private boolean isGroupListCalled;
    private SessionManager sessionManager;

    @Override
    public void messageArrived(String topic, MqttMessage message) throws JSONException {
        Util.printLog("MessageService", "---------I am inside message Arrived for topic:" + topic + "mesasge=" + message);
        JSONObject payload = new JSONObject(message.toString());
        Util.printLog("MessageService", "ACTION: " + payload.getString("action"));
        boolean loginStatus = PrefsUtil.fetchPrefBoolean(this, "login_details", "login_status");

        // messages published by this client itself are ignored
        if (PrefsUtil.fetchPrefString(this, "user_info", "client_id").equals(payload.optString("clientId"))) {
            return;
        }

        if (!strCompanyId.equals(payload.optString("companyId"))) {
            Util.printLog("MessageService", "came here 1");

            final PostDataColumns[] postDataColumns = {new PostDataColumns()};
            try {
                postDataColumns[0] = new Gson().fromJson(message.toString(), PostDataColumns.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                switch (payload.getString("action")) {
                    case "INITIATED":
                        if (!payload.getString("initiatedBy").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                            Intent intent1 = new Intent("DASHBOARD_ACTIVITY");
                            intent1.putExtra("type", "TRANSFER_TA_ROLE");
                            intent1.putExtra("STATUS", payload.getString("action"));
                            sendBroadcast(intent1);
                        }
                        break;
                    case "PROCCESSED":
                        fetchNewUserInfo("PROCCESSED", payload.getString("companyId"));
                        break;
                    case "NOTIFICATION_VIDEO_CALL": {
                        String accessToken = payload.getString("accessToken");
                        String roomName = payload.getString("room");
                        String groupName = payload.getString("groupName");
                        String groupId = payload.getString("groupId");
                        String senderName = payload.getString("senderUserName");
                        String companyID = payload.getString("companyId");
                        String callUUID = payload.getString("uuid");
                        String callAlias = "";
                        if (payload.has("callId"))
                            callAlias = payload.getString("callId");
                        long timeStampEpoch = payload.getLong("timeStampEpoch");
                        boolean isAdmin = payload.getBoolean("isAdmin");
                        long currentTime = (new Date()).getTime() / 1000L;

                        if (currentTime - timeStampEpoch / 1000L <= 30) {
                            if (payload.getString("companyId").equals(strCompanyId) && !VideoActivity.isCallActive) {
                                if (!payload.getString("senderUserId").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("type", "VIDEO_CALL");
                                    intent.putExtra("accessToken", accessToken);
                                    intent.putExtra("room", roomName);
                                    intent.putExtra("groupName", groupName);
                                    intent.putExtra("notificationId", 0);
                                    intent.putExtra("groupId", groupId);
                                    intent.putExtra("isAdmin", isAdmin);
                                    intent.putExtra("senderUserName", senderName);
                                    intent.putExtra("callId", callAlias);
                                    sendBroadcast(intent);
                                    break;
                                }
                            }

                            if (!payload.getString("senderUserId").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                                sessionManager.setMissedCallBadge(companyID, true);

                                Intent intent = new Intent(this, CallLogActivity.class);
                                intent.setAction(Long.toString(System.currentTimeMillis()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                showNotification(null, "Ralleria video call", "Missed call by " + senderName, "");

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("roomId", roomName);
                                contentValues.put("accessToken", accessToken);
                                contentValues.put("actions", "action");
                                contentValues.put("isReceivedByMQTT", "true");
                                contentValues.put("callDuration", 0);
                                contentValues.put("calledTo", "");
                                contentValues.put("callEndTime", 0);
                                contentValues.put("callerName", senderName);
                                contentValues.put("loggedInUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                                contentValues.put("callReceivedEpoch", currentTime);
                                contentValues.put("callStartTime", currentTime);
                                contentValues.put("callStatus", "Missed Call");
                                contentValues.put("callType", "group");
                                contentValues.put("callUUID", callUUID);
                                contentValues.put("companyId", companyID);
                                contentValues.put("groupId", groupId);
                                contentValues.put("groupName", groupName);
                                contentValues.put("isIncoming", "false");
                                contentValues.put("otherDetail", "reason");
                                contentValues.put("roomName", isAdmin);
                                contentValues.put("userList", senderName);
                                contentValues.put("count", "");
                                contentValues.put("userListWithoutOthers", senderName);

                                if (!callUUID.equalsIgnoreCase(VideoDataBase.findCallUuid(this, callUUID, companyID)))
                                    VideoDataBase.insertCallRecord(this, contentValues);
                            }
                        }
                        break;
                    }
                    case "LEAD_REMOVED_BY_RM": {
                        String _id = payload.getString("_id");
                        final String companyId = payload.getString("companyId");
                        JSONArray customerCallStatusArray = payload.getJSONArray("customerCallStatus");
                        String customerArrayId = "";
                        String callTypeJSON = "";

                        for (int jsonCount = 0; jsonCount < customerCallStatusArray.length(); jsonCount++) {
                            customerArrayId = customerCallStatusArray.getJSONObject(jsonCount).getString("id");
                            callTypeJSON = customerCallStatusArray.getJSONObject(jsonCount).getString("callType");
                        }

                        String epochTime = payload.getString("epochTime");
                        String leadId = payload.getString("leadId");
                        final String userId = payload.getString("userId");

                        final EventsHelper helper = new EventsHelper(this);

                        final String finalCustomerId = customerArrayId;
                        final String finalCallType = callTypeJSON;

                        Thread t = new Thread() {
                            public void run() {
                                long row_id = helper.getLeadEventId(companyId, userId, finalCustomerId, finalCallType);
                                if (row_id != 0) {
                                    helper.removeLeadEvent(row_id, userId, companyId, finalCustomerId);
                                }
                            }
                        };

                        t.start();
                        break;
                    }
                    case "GROUP_MSG":
                        Util.printLog("MessageService", "came here 2");
                        if (!payload.getString("type").equals("CHECK_IN") &&
                                !payload.getString("type").equals("CHECK_OUT") &&
                                !payload.getString("type").equals("FINISH")) {
                            boolean isDuplicate = checkDuplicity(payload, false);
                            if (isDuplicate) {
                                return;
                            }

                            postDataColumns[0] = new Gson().fromJson(message.toString(), PostDataColumns.class);
                            PrefsUtil.insertUpdatePrefString(this, "group_last_post",
                                    postDataColumns[0].getGroupId(),
                                    postDataColumns[0].getType() + "~" +
                                            postDataColumns[0].getSenderName());
                            int notificationCount = PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId());
                            PrefsUtil.insertUpdatePrefInt(this, "notification_count", postDataColumns[0].getGroupId(), notificationCount + 1);

                            Log.d("MessageService", "messageArrived: " + PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId()));

                            if (payload.getString("type").equals("START")) {
                                new GroupTaskListAPI(this, new SuccessErrorCallback() {
                                    @Override
                                    public void onSuccess() {

                                        new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                            @Override
                                            public void onSuccess() {

                                                try {
                                                    insertPostData(postDataColumns[0], true);
                                                    sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                                                    sendAcknowledgement(postDataColumns[0]);
                                                    generateNotification(payload, loginStatus);
                                                    Util.printLog("MessageService", "MessageArrived:  585: " + payload.getString("uuid"));
                                                    if (payload.getString("type").startsWith("MY_CONTENT")) {
                                                        EventMessage aMessage = new EventMessage();
                                                        aMessage.setId(7);
                                                        aMessage.setMessage(payload.toString());
                                                        EventBus.getDefault().post(aMessage);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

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
                                break;
                            }
                            insertPostData(postDataColumns[0], true);
                            sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                            sendAcknowledgement(postDataColumns[0]);
                            generateNotification(payload, loginStatus);
                            Util.printLog("MessageService", "MessageArrived:  585: " + payload.getString("uuid"));
                            if (payload.getString("type").startsWith("MY_CONTENT")) {
                                EventMessage aMessage = new EventMessage();
                                aMessage.setId(7);
                                aMessage.setMessage(payload.toString());
                                EventBus.getDefault().post(aMessage);
                            }
                            break;
                        }

                        new GroupTaskListAPI(this, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {
                                new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                    @Override
                                    public void onSuccess() {

                                        try {
                                            boolean isDuplicate = checkDuplicity(payload, false);
                                            if (isDuplicate) {
                                                return;
                                            }

                                            postDataColumns[0] = new Gson().fromJson(message.toString(), PostDataColumns.class);
                                            PrefsUtil.insertUpdatePrefString(MessageService.this, "group_last_post",
                                                    postDataColumns[0].getGroupId(),
                                                    postDataColumns[0].getType() + "~" +
                                                            postDataColumns[0].getSenderName());
                                            int notificationCount = PrefsUtil.fetchPrefInt(MessageService.this, "notification_count", postDataColumns[0].getGroupId());
                                            PrefsUtil.insertUpdatePrefInt(MessageService.this, "notification_count", postDataColumns[0].getGroupId(), notificationCount + 1);

                                            Log.d("MessageService", "messageArrived: " + PrefsUtil.fetchPrefInt(MessageService.this, "notification_count", postDataColumns[0].getGroupId()));

                                            insertPostData(postDataColumns[0], true);
                                            sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                                            sendAcknowledgement(postDataColumns[0]);
                                            generateNotification(payload, loginStatus);
                                            Util.printLog("MessageService", "MessageArrived:  585: " + payload.getString("uuid"));
                                            if (payload.getString("type").startsWith("MY_CONTENT")) {
                                                EventMessage aMessage = new EventMessage();
                                                aMessage.setId(7);
                                                aMessage.setMessage(payload.toString());
                                                EventBus.getDefault().post(aMessage);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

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
                        break;
                    case "INDIVIDUAL_CHAT":
                        insertPostData(postDataColumns[0], true);
                        sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                        sendAcknowledgement(postDataColumns[0]);
                        generateNotification(payload, loginStatus);
                        Util.printLog("MessageService", "MessageArrived:  585: " + payload.getString("uuid"));
                        break;
                    case "DELIVERED":
                        messageDelivered(payload, false);
                        this.comapnyId = payload.getString("companyId");
                        payload.getString("groupId");
                        updateGroupMsgStatus(payload.getString("uuid"), 3);
                        sendAcknowledgement(postDataColumns[0]);
                        Util.printLog("MessageService", "MessageArrived:  589: " + payload.getString("uuid"));
                        break;
                    case "READ":
                        messageRead(payload, false);
                        if (payload.has("companyId")) {
                            this.comapnyId = payload.getString("companyId");
                        }
                        payload.getString("groupId");
                        updateGroupMsgStatus(payload.getString("uuid"), 4);
                        sendAcknowledgement(postDataColumns[0]);
                        Util.printLog("MessageService", "MessageArrived:  593: " + payload.getString("uuid"));
                        break;
                    case "DOWNLOAD_STATUS":
                        updateDownloadPermission(payload, false);
                        sendAcknowledgement(postDataColumns[0]);
                        break;
                    case "DOCUMENT_PROCESSED":
                        documentProcessed(payload);
                        sendAcknowledgement(postDataColumns[0]);
                        break;
                    case "GROUP_SUBSCRIPTION":
                        subscribeGroup(payload);
                        sendAcknowledgement(postDataColumns[0]);
                        break;
                    case "COMPANY_INVITATION_ACCEPTED":
                        companyInvitationAccepted(payload);
                        sendAcknowledgement(postDataColumns[0]);
                        break;
                    case "UPDATE_USER_PROFILE_EVENT":
                        fetchNewUserInfo("3501", payload.getString("companyId"));

                        sendAcknowledgement(postDataColumns[0]);
                        if (payload.getString("companyId").equals(strCompanyId))
                            sessionManager.setIsShowNotification(true);

                        if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                            Intent intent = new Intent("DASHBOARD_ACTIVITY");
                            intent.putExtra("type", "UPDATE_USER_PROFILE_EVENT");
                            sendBroadcast(intent);
                        }
                        break;
                    case "ACKNOWLEDGE":
                        break;
                    case "BACKEND_ACKNOWLEDGE":
                        this.comapnyId = "";
                        break;
                    case "GROUP_CREATE_EVENT_FOR_ADMIN":
                        subscribe(MqttUtil.getGroupTopic(payload.getString("companyId"), payload.getString("groupId")), 1);
                        subscribe(MqttUtil.getGroupAdminTopic(payload.getString("companyId"), payload.getString("groupId")), 1);
                        break;
                    case "DOC_APPROVER_CATEGORY_SUBSCRIPTION":
                        subscribe(payload.getString("subscribeTopic"), 1);
                        break;
                    case "DOC_APPROVER_CATEGORY_UNSUBCRIPTION":
                        unSubscribe(payload.getString("subscribeTopic"));
                        break;
                    case "LEAD_INVITE_NOTIFICATION":
                        if (payload.getString("companyId").equals(strCompanyId)) {
                            PrefsUtil.insertUpdatePrefBoolean(this, "new_lead_notification", "new_lead_notification_key", true);
                            Intent showDetail = new Intent(this, DashBoardActivity.class);
                            showDetail.setAction(Long.toString(System.currentTimeMillis()));
                            showDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Intent intent3 = new Intent("DASHBOARD_ACTIVITY");
                            intent3.putExtra("type", "SYSTEM_NOTIFICATION_TYPE");
                            sendBroadcast(intent3);
                        }
                        break;
                    case "SURVEY_RELOAD":
                        new SurveyListAPI(this, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {

                                try {
                                    if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                                        Intent intent = new Intent("DASHBOARD_ACTIVITY");
                                        intent.putExtra("type", "SURVEY_RELOAD");
                                        sendBroadcast(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError() {

                            }
                        });
                        break;
                    default:
                        insertNotification(payload, loginStatus, false);
                        sendAcknowledgement(postDataColumns[0]);
                        break;
                }
            } catch (Exception e) {
                Util.printLog("MessageService", "Exception : " + e.getMessage());
            }
            return;
        }

        final PostDataColumns[] postDataColumns = {new PostDataColumns()};
        try {
            postDataColumns[0] = new Gson().fromJson(message.toString(), PostDataColumns.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (payload.getString("action")) {
            case "GROUP_ADMIN_UPDATED":
                if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                    String topicName = MqttUtil.getGroupAdminTopic(strCompanyId,
                            payload.getString("groupId"));
                    MessageService.getInstance().subscribe(
                            topicName, 1);
                    topicName = MqttUtil.getGroupTopic(strCompanyId,
                            payload.getString("groupId"));
                    MessageService.getInstance().subscribe(topicName, 1);
                }
                break;
            case "INITIATED":
                if (!payload.getString("initiatedBy").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                    Intent intent1 = new Intent("DASHBOARD_ACTIVITY");
                    intent1.putExtra("type", "TRANSFER_TA_ROLE");
                    intent1.putExtra("STATUS", payload.getString("action"));
                    sendBroadcast(intent1);
                }
                break;
            case "PROCCESSED":
                fetchNewUserInfo("PROCCESSED", payload.getString("companyId"));
                break;
            case "TEAM_ARCHIVED": {
                Intent intent = new Intent("DASHBOARD_ACTIVITY");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "TEAM_ARCHIVED");
                intent.putExtra("id", payload.optString("userId"));
                intent.putExtra("companyId", payload.optString("companyId"));
                sendBroadcast(intent);
                break;
            }
            case "NOTIFICATION_VIDEO_CALL": {
                String accessToken = payload.getString("accessToken");
                String roomName = payload.getString("room");
                String groupName = payload.getString("groupName");
                String groupId = payload.getString("groupId");
                String senderName = payload.getString("senderUserName");
                String callUUID = payload.getString("uuid");
                String companyID = payload.getString("companyId");
                String callAlias = "";
                if (payload.has("callId"))
                    callAlias = payload.getString("callId");
                long timeStampEpoch = payload.getLong("timeStampEpoch");
                boolean isAdmin = payload.getBoolean("isAdmin");
                long currentTime = (new Date()).getTime() / 1000L;

                if (currentTime - timeStampEpoch / 1000L <= 30) {
                    if (payload.getString("companyId").equals(strCompanyId) && !VideoActivity.isCallActive) {
                        if (!payload.getString("senderUserId").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                            Intent intent = new Intent("DASHBOARD_ACTIVITY");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("type", "VIDEO_CALL");
                            intent.putExtra("accessToken", accessToken);
                            intent.putExtra("room", roomName);
                            intent.putExtra("groupName", groupName);
                            intent.putExtra("notificationId", 0);
                            intent.putExtra("groupId", groupId);
                            intent.putExtra("isAdmin", isAdmin);
                            intent.putExtra("senderUserName", senderName);
                            intent.putExtra("callId", callAlias);
                            sendBroadcast(intent);
                            break;
                        }
                    }

                    if (!payload.getString("senderUserId").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                        sessionManager.setMissedCallBadge(companyID, true);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("roomId", roomName);
                        contentValues.put("accessToken", accessToken);
                        contentValues.put("actions", "action");
                        contentValues.put("isReceivedByMQTT", "true");
                        contentValues.put("callDuration", 0);
                        contentValues.put("calledTo", "");
                        contentValues.put("callEndTime", 0);
                        contentValues.put("callerName", senderName);
                        contentValues.put("loggedInUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                        contentValues.put("callReceivedEpoch", currentTime);
                        contentValues.put("callStartTime", currentTime);
                        contentValues.put("callStatus", "Missed Call");
                        contentValues.put("callType", "group");
                        contentValues.put("callUUID", callUUID);
                        contentValues.put("companyId", companyID);
                        contentValues.put("groupId", groupId);
                        contentValues.put("groupName", groupName);
                        contentValues.put("isIncoming", "false");
                        contentValues.put("otherDetail", "reason");
                        contentValues.put("roomName", isAdmin);
                        contentValues.put("userList", senderName);
                        contentValues.put("count", "");
                        contentValues.put("userListWithoutOthers", senderName);
                        VideoDataBase.insertCallRecord(this, contentValues);

                        Intent intent = new Intent(this, CallLogActivity.class);
                        intent.setAction(Long.toString(System.currentTimeMillis()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showNotification(null, getString(R.string.str_ralleria_video_call), getString(R.string.str_missed_call_by) + senderName, "");
                    }
                    break;
                }

                // the call is older than 30 seconds: only record it as missed
                sessionManager.setMissedCallBadge(companyID, true);

                ContentValues contentValues = new ContentValues();
                contentValues.put("roomId", roomName);
                contentValues.put("accessToken", accessToken);
                contentValues.put("actions", "action");
                contentValues.put("isReceivedByMQTT", "true");
                contentValues.put("callDuration", 0);
                contentValues.put("calledTo", "");
                contentValues.put("callEndTime", 0);
                contentValues.put("callerName", senderName);
                contentValues.put("loggedInUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                contentValues.put("callReceivedEpoch", currentTime);
                contentValues.put("callStartTime", currentTime);
                contentValues.put("callStatus", "Missed Call");
                contentValues.put("callType", "group");
                contentValues.put("callUUID", callUUID);
                contentValues.put("companyId", companyID);
                contentValues.put("groupId", groupId);
                contentValues.put("groupName", groupName);
                contentValues.put("isIncoming", "false");
                contentValues.put("otherDetail", "reason");
                contentValues.put("roomName", isAdmin);
                contentValues.put("userList", senderName);
                contentValues.put("count", "");
                contentValues.put("userListWithoutOthers", senderName);

                if (!callUUID.equalsIgnoreCase(VideoDataBase.findCallUuid(this, callUUID, companyID)))
                    VideoDataBase.insertCallRecord(this, contentValues);
                break;
            }
            case "LEAD_REMOVED_BY_RM": {
                String _id = payload.getString("_id");
                final String companyId = payload.getString("companyId");
                JSONArray customerCallStatusArray = payload.getJSONArray("customerCallStatus");
                String customerArrayId = "";
                String callTypeJSON = "";

                for (int jsonCount = 0; jsonCount < customerCallStatusArray.length(); jsonCount++) {
                    customerArrayId = customerCallStatusArray.getJSONObject(jsonCount).getString("id");
                    callTypeJSON = customerCallStatusArray.getJSONObject(jsonCount).getString("callType");
                }

                String epochTime = payload.getString("epochTime");
                String leadId = payload.getString("leadId");
                final String userId = payload.getString("userId");

                final EventsHelper helper = new EventsHelper(this);

                final String finalCustomerId = customerArrayId;
                final String finalCallType = callTypeJSON;

                Thread t = new Thread() {
                    public void run() {
                        long row_id = helper.getLeadEventId(companyId, userId, finalCustomerId, finalCallType);
                        if (row_id != 0) {
                            helper.removeLeadEvent(row_id, userId, companyId, finalCustomerId);
                        }
                    }
                };

                t.start();
                break;
            }
            case "GROUP_MSG":
                Util.printLog("MessageService", "GROUP_MSG: type: " + payload.getString("type"));

                if (payload.getString("type").equals("NOTIFICATION_ON_CHAT")) {
                    int notificationCount = PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId());
                    PrefsUtil.insertUpdatePrefInt(this, "notification_count", postDataColumns[0].getGroupId(), notificationCount + 1);

                    new GroupTaskListAPI(this, new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {

                                    try {
                                        boolean isDuplicate = checkDuplicity(payload, false);
                                        if (isDuplicate) {
                                            return;
                                        }

                                        messageArrived(message.toString(), loginStatus, true);
                                        if (payload.has("receiverUserId"))
                                            sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                                        sendAcknowledgement(postDataColumns[0]);
                                        generateNotification(payload, loginStatus);

                                        if (payload.getString("type").startsWith("MY_CONTENT")) {
                                            EventMessage aMessage = new EventMessage();
                                            aMessage.setId(7);
                                            aMessage.setMessage(payload.toString());
                                            EventBus.getDefault().post(aMessage);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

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
                    break;
                }

                if (!payload.getString("type").equals("CHECK_IN") &&
                        !payload.getString("type").equals("CHECK_OUT") &&
                        !payload.getString("type").equals("FINISH")) {
                    boolean isDuplicate = checkDuplicity(payload, false);
                    if (isDuplicate) {
                        return;
                    }
                    if (payload.getString("type").equals("START")) {
                        int notificationCount = PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId());
                        PrefsUtil.insertUpdatePrefInt(this, "notification_count", postDataColumns[0].getGroupId(), notificationCount + 1);

                        Log.d("MessageService", "messageArrived: " + PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId()));
                        new GroupTaskListAPI(this, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {

                                new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                    @Override
                                    public void onSuccess() {

                                        try {
                                            messageArrived(message.toString(), loginStatus, true);
                                            if (payload.has("receiverUserId"))
                                                sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                                            sendAcknowledgement(postDataColumns[0]);
                                            generateNotification(payload, loginStatus);
                                            if (payload.getString("type").startsWith("MY_CONTENT")) {
                                                EventMessage aMessage = new EventMessage();
                                                aMessage.setId(7);
                                                aMessage.setMessage(payload.toString());
                                                EventBus.getDefault().post(aMessage);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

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
                        break;
                    }
                    messageArrived(message.toString(), loginStatus, true);
                    sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                    sendAcknowledgement(postDataColumns[0]);
                    generateNotification(payload, loginStatus);
                    if (payload.getString("type").startsWith("MY_CONTENT")) {
                        EventMessage aMessage = new EventMessage();
                        aMessage.setId(7);
                        aMessage.setMessage(payload.toString());
                        EventBus.getDefault().post(aMessage);
                    }
                    break;
                }

                int notificationCount = PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId());
                PrefsUtil.insertUpdatePrefInt(this, "notification_count", postDataColumns[0].getGroupId(), notificationCount + 1);

                Log.d("MessageService", "messageArrived: " + PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId()));

                new GroupTaskListAPI(this, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {
                        new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {

                                try {
                                    boolean isDuplicate = checkDuplicity(payload, false);
                                    if (isDuplicate) {
                                        return;
                                    }

                                    messageArrived(message.toString(), loginStatus, true);
                                    if (payload.has("receiverUserId"))
                                        sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                                    sendAcknowledgement(postDataColumns[0]);
                                    generateNotification(payload, loginStatus);
                                    if (payload.getString("type").startsWith("MY_CONTENT")) {
                                        EventMessage aMessage = new EventMessage();
                                        aMessage.setId(7);
                                        aMessage.setMessage(payload.toString());
                                        EventBus.getDefault().post(aMessage);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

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
                break;
            case "INDIVIDUAL_CHAT":
                if (checkDuplicity(payload, false)) {
                    return;
                }
                messageArrived(message.toString(), loginStatus, true);
                if (payload.has("receiverUserId"))
                    sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                sendAcknowledgement(postDataColumns[0]);
                generateNotification(payload, loginStatus);
                break;
            case "REFRESH_INDIVIDUAL_CHAT":
                new GroupTaskListAPI(this, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent("DASHBOARD_ACTIVITY");
                        intent.putExtra("type", "REFRESH_GROUP_TASK_DATA");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onError() {
                        Intent intent = new Intent("DASHBOARD_ACTIVITY");
                        intent.putExtra("type", "REFRESH_GROUP_TASK_DATA");
                        sendBroadcast(intent);
                    }
                });
                break;
            case "DELIVERED":
                messageDelivered(payload, true);

                Util.printLog("MessageService", "MessageArrived:  Subscribe 626: DELIVERED: " + payload.getString("uuid")
                        + " ,action: " + payload.getString("action") + " ,name: " + payload.getString("senderUserName"));
                sendAcknowledgement(postDataColumns[0]);
                insertUpdateMsgStatus(payload);
                this.comapnyId = payload.getString("companyId");
                payload.getString("groupId");
                updateGroupMsgStatus(payload.getString("uuid"), 3);
                break;
            case "READ":
                messageRead(payload, true);
                Util.printLog("MessageService", "MessageArrived:  Subscribe 633: READ: " + payload.getString("uuid")
                        + " ,action: " + payload.getString("action") + " ,name: " + payload.getString("senderUserName"));
                sendAcknowledgement(postDataColumns[0]);
                insertUpdateMsgStatus(payload);
                this.comapnyId = payload.getString("companyId");
                payload.getString("groupId");
                updateGroupMsgStatus(payload.getString("uuid"), 4);
                break;
            case "DOWNLOAD_STATUS":
                updateDownloadPermission(payload, true);
                sendAcknowledgement(postDataColumns[0]);
                break;
            case "DOCUMENT_PROCESSED":
                documentProcessed(payload);
                sendAcknowledgement(postDataColumns[0]);
                break;
            case "GROUP_SUBSCRIPTION":
                subscribeGroup(payload);
                sendAcknowledgement(postDataColumns[0]);
                break;
            case "COMPANY_INVITATION_ACCEPTED":
                companyInvitationAccepted(payload);
                sendAcknowledgement(postDataColumns[0]);
                break;
            case "UPDATE_USER_PROFILE_EVENT":
                try {
                    if (!isGroupListCalled) {
                        this.isGroupListCalled = true;
                        callGroupList(payload, false, message.toString(), loginStatus, postDataColumns[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ACKNOWLEDGE":
                break;
            case "BACKEND_ACKNOWLEDGE":
                this.comapnyId = "";
                break;
            case "GROUP_CREATE_EVENT_FOR_ADMIN":
                subscribe(MqttUtil.getGroupTopic(payload.getString("companyId"), payload.getString("groupId")), 1);
                subscribe(MqttUtil.getGroupAdminTopic(payload.getString("companyId"), payload.getString("groupId")), 1);
                break;
            case "USER_ATTENDANCE_IN_LEAVE":
            case "USER_LEAVES":
            case "USER_LEAVES_CANCEL":
                if (payload.getString("companyId").equals(strCompanyId)) {
                    generateNotification(payload, loginStatus);
                    sessionManager.setIsShowNotification(true);
                }
                if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                    intent.putExtra("type", "USER_LEAVES");
                    sendBroadcast(intent);
                }
                break;
            case "STOP_ADDED":
                if (payload.getString("companyId").equals(strCompanyId)) {
                    generateNotification(payload, loginStatus);
                    sessionManager.setIsShowNotification(true);
                }
                if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                    intent.putExtra("type", "STOP_ADDED");
                    sendBroadcast(intent);
                }
                break;
            case "DOC_APPROVER_CATEGORY_SUBSCRIPTION":
                subscribe(payload.getString("subscribeTopic"), 1);
                break;
            case "DOC_APPROVER_CATEGORY_UNSUBCRIPTION":
                unSubscribe(payload.getString("subscribeTopic"));
                break;
            case "USER_FLAGGED_NOTIFICATION_FROM_ADMIN":
                Util.printLog("MessageService", "USER_FLAGGED_NOTIFICATION_FROM_ADMIN: ");
                generateNotification(payload, loginStatus);
                if (payload.getString("companyId").equals(strCompanyId)) {
                    sessionManager.setIsShowNotification(true);
                }
                if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                    intent.putExtra("type", "USER_FLAGGED_NOTIFICATION_FROM_ADMIN");
                    sendBroadcast(intent);
                }
                break;
            case "USER_FLAGGED_NOTIFICATION_TO_ADMIN":
                Util.printLog("MessageService", "USER_FLAGGED_NOTIFICATION_TO_ADMIN: ");
                generateNotification(payload, loginStatus);
                if (payload.getString("companyId").equals(strCompanyId)) {
                    sessionManager.setIsShowNotification(true);
                }
                if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                    intent.putExtra("type", "USER_FLAGGED_NOTIFICATION_TO_ADMIN");
                    sendBroadcast(intent);
                }
                break;
            case "LEAD_INVITE_NOTIFICATION":
                if (payload.getString("companyId").equals(strCompanyId)) {
                    PrefsUtil.insertUpdatePrefBoolean(this, "new_lead_notification", "new_lead_notification_key", true);
                    Intent showDetail = new Intent(this, DashBoardActivity.class);
                    showDetail.setAction(Long.toString(System.currentTimeMillis()));
                    showDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent intent3 = new Intent("DASHBOARD_ACTIVITY");
                    intent3.putExtra("type", "SYSTEM_NOTIFICATION_TYPE");
                    sendBroadcast(intent3);
                }
                break;
            case "SURVEY_RELOAD":
                new SurveyListAPI(this, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {

                        try {
                            if (payload.getString("companyId").equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                                Intent intent = new Intent("DASHBOARD_ACTIVITY");
                                intent.putExtra("type", "SURVEY_RELOAD");
                                sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            default:
                insertNotification(payload, loginStatus, true);
                sendAcknowledgement(postDataColumns[0]);
                break;
        }
    }
}
