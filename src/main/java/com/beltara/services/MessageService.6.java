package com.beltara.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.models.ActiveCountPojo;
import com.beltara.models.EventMessage;
import com.beltara.models.GroupData;
import com.beltara.models.OfficeAddress;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import de.greenrobot.event.EventBus;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This background service holds the MQTT connection for the current user. It stores the
 * subscription payload (groups, office addresses, surveys, settings) and tracks delivery of
 * outgoing posts.
 */
public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {
    private SessionManager sessionManager;
    private String comapnyId;
    private String strCompanyId;
    private String UserId;
    public MqttAndroidClient client;
    /**
     * This flag is shared by every instance and updated from the client on connection events.
     */
    public static boolean isConnectedToServer = false;
    private DeCryptor deCryptor;
    public static boolean isMessageServiceRunning = false;

    public String CHANNEL_ID;
    public NotificationChannel mChannel;

    /**
     * Each optional block applies only when its key is present. Any exception outside the
     * per-survey try abandons the remaining steps.
     */
    private void storeDataIntoDB(String message) {
        try {
            JSONObject checkSubscription = new JSONObject(message);
            if (checkSubscription.has("companyLocationTracking"))
                PrefsUtil.insertUpdatePrefBoolean(this, "login_details", "comp_loc_access", checkSubscription.optBoolean("companyLocationTracking"));
            if (checkSubscription.has("serverTime")) {
                String serverTime = checkSubscription.getString("serverTime");
                sessionManager.setServerTime(serverTime);
                // The time zone is cleared whenever a new server time arrives.
                sessionManager.setServerTimeZone("");
            }

            if (checkSubscription.has("allowOfflineAttendance"))
                sessionManager.setAllowOfflineAttendance(checkSubscription.getBoolean("allowOfflineAttendance"));

            if (checkSubscription.has("attendanceMandatory"))
                sessionManager.setTeamAttendanceMandatory(checkSubscription.getBoolean("attendanceMandatory"));

            // If "aciveGroups" is absent, getString throws, and the outer catch abandons
            // everything after this point. Preferences already written above stay applied.
            String activeGroup = "null".equalsIgnoreCase(checkSubscription.getString("aciveGroups")) ? "null" : checkSubscription.getString("aciveGroups");
            // JSONObject.getString returns "null" for a JSON null as well as for the literal
            // string, so both cases are caught here. The getJSONArray call is skipped by
            // short-circuit in that case.
            if (activeGroup.equalsIgnoreCase("null") || checkSubscription.getJSONArray("aciveGroups").length() == 0) {
                // No active groups: clear already saved groups from db, except individual chats
                ArrayList<GroupData> groups = PostDataBase.getGroupTasks(this, strCompanyId);
                if (groups.size() > 0) {
                    for (GroupData groupData : groups) {
                        // Individual chats live in the same table but are not part of the
                        // active-groups list, so they are kept.
                        if (!"INDIVIDUAL_CHAT".equalsIgnoreCase(groupData.getViewType()))
                            PostDataBase.deleteGroupTask(MessageService.this, strCompanyId, groupData.getId());
                    }
                }
            }

            Util.printLog("MessageService", " grouplocationTracking: " + checkSubscription.optBoolean("companyLocationTracking"));

            if ((!"null".equalsIgnoreCase(checkSubscription.getString("aciveGroups"))) && (checkSubscription.get("aciveGroups") != null)) {
                //clear table before insertion
                PostDataBase.clearUserFormList(MessageService.this);

                JSONArray activecount = checkSubscription.getJSONArray("aciveGroups");
                List<ActiveCountPojo> pojolist = new ArrayList<>();
                ActiveCountPojo pojo = new ActiveCountPojo();
                for (int j = 0; activecount.length() > j; j++) {

                    JSONObject jsonObjectactive = activecount.getJSONObject(j);
                    pojo = new ActiveCountPojo();
                    pojo.setActiveMemberCount(jsonObjectactive.getString("activeMemberCount"));
                    pojo.setCompanyId(jsonObjectactive.getString("companyId"));
                    // This is overwritten on every entry, so the company id passed on below comes
                    // from the last active group. If the array is empty, it keeps whatever value
                    // it held before.
                    comapnyId = jsonObjectactive.getString("companyId");
                    pojo.setId(jsonObjectactive.getString("id"));
                    pojo.setName(jsonObjectactive.getString("name"));
                    pojo.setAdminCount(jsonObjectactive.getString("adminCount"));
                    pojo.setCreatedBy(jsonObjectactive.getString("createdBy"));
                    pojo.setIsSecondaryAdmin(jsonObjectactive.getBoolean("isSecondaryAdmin"));

                    pojolist.add(pojo);
                }
                sessionManager.setActiveCount(pojolist);

                JSONObject app_version_info = checkSubscription.optJSONObject("android_app_version_info");
                // The version info is stored under "settings" only together with a non-null
                // active-groups list.
                PrefsUtil.insertUpdatePrefInt(MessageService.this, "settings", "app_version", app_version_info.optInt("version"));
                PrefsUtil.insertUpdatePrefString(MessageService.this, "settings", "app_version_msg", app_version_info.optString("notifyMessage"));
                PrefsUtil.insertUpdatePrefBoolean(MessageService.this, "settings", "force_update", app_version_info.optBoolean("forceUpdate"));

                //store data into database
                storeGroupTaskDataIntoDB(message, comapnyId);
            }
            // Company office addresses
            if (checkSubscription.has("companyOfficeAddress")) {
                Object object1 = checkSubscription.get("companyOfficeAddress");
                // Any non-array value is ignored, and the previously stored office addresses are
                // kept unchanged.
                if (object1 == null ||
                        !(object1 instanceof JSONArray)) {
                } else {
                    JSONArray companyOfficeArray = checkSubscription.getJSONArray("companyOfficeAddress");
                    if (companyOfficeArray != null) {
                        List<OfficeAddress> officeAddressArrayList = new ArrayList<>();

                        for (int a = 0; companyOfficeArray.length() > a; a++) {
                            OfficeAddress officeAddress = new OfficeAddress();
                            officeAddress.setBranchName(companyOfficeArray.getJSONObject(a).getString("branchName"));
                            officeAddress.setAddressId(companyOfficeArray.getJSONObject(a).getString("addressId"));
                            officeAddress.setOfficeName(companyOfficeArray.getJSONObject(a).getString("officeName"));
                            officeAddress.setAddress(companyOfficeArray.getJSONObject(a).getString("address"));
                            // Addresses from the payload are never marked default here.
                            officeAddress.setIsDefault(false);
                            officeAddress.setLocality(companyOfficeArray.getJSONObject(a).getString("locality"));
                            officeAddress.setState(companyOfficeArray.getJSONObject(a).getString("state"));
                            officeAddress.setCity(companyOfficeArray.getJSONObject(a).getString("city"));
                            officeAddress.setCountry(companyOfficeArray.getJSONObject(a).getString("country"));
                            officeAddress.setPinCode(companyOfficeArray.getJSONObject(a).getString("pinCode"));

                            if (companyOfficeArray.getJSONObject(a).has("coordinates") &&
                                    companyOfficeArray.getJSONObject(a).get("coordinates") != null) {
                                JSONArray jsonArray = companyOfficeArray.getJSONObject(a).getJSONArray("coordinates");
                                ArrayList<Double> coordinates = new ArrayList<>();
                                for (int b = 0; jsonArray.length() > b; b++) {
                                    coordinates.add((Double) jsonArray.get(b));
                                    officeAddress.setCoordinate(coordinates);
                                }
                            }
                            officeAddressArrayList.add(officeAddress);
                        }
                        sessionManager.setOfficeAddress(officeAddressArrayList);
                    }
                }
            }

            // Survey data is skipped when it is null, missing or sent as a plain string. Only a
            // JSON array is processed.
            if ("null".equalsIgnoreCase(checkSubscription.getString("allDynamicSurveyData")) || !checkSubscription.has("allDynamicSurveyData") || checkSubscription.get("allDynamicSurveyData") == null || (checkSubscription.get("allDynamicSurveyData") instanceof String) || checkSubscription.getString("allDynamicSurveyData").equals("null")) {
                // Do nothing if there is no dynamic survey data in broadcast message
            } else {
                JSONArray activecount = checkSubscription.getJSONArray("allDynamicSurveyData");
                JSONObject surveyObject = new JSONObject();
                for (int i = 0; i < activecount.length(); i++) {
                    surveyObject = new JSONObject();
                    JSONObject jsonObjectactive = activecount.getJSONObject(i);
                    // Each survey is caught on its own, so one malformed entry does not stop the
                    // rest from being updated.
                    try {
                        ContentValues cv = new ContentValues();
                        JSONObject jsonObject = jsonObjectactive.getJSONObject("config");
                        // The stored JSON keeps only the config, wrapped under a "config" key, for
                        // example {"config":{...}}.
                        JSONObject jsnwrapper = new JSONObject();
                        jsnwrapper.put("config", jsonObject);
                        cv.put("user_list_survey_json", jsnwrapper.toString());
                        PostDataBase.updateUserFormBySurveyId(MessageService.this, cv, jsonObjectactive.getString("_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeGroupTaskDataIntoDB(String message, String companyId) {
        try {
            // Clear already saved groups of this company before inserting
            PostDataBase.deleteGroupTasksByCompany(this, companyId);
            JSONObject checkSubscription = new JSONObject(message);

            JSONArray groupTasks = checkSubscription.getJSONArray("aciveGroups");
            ContentValues cv = new ContentValues();

            // The content values are reused across iterations. This is safe only because every key
            // is written again on each pass. If any field is missing, a JSONException stops the
            // loop, and groups saved earlier in the loop stay saved.
            for (int g = groupTasks.length() - 1; g >= 0; g--) {
                cv.put("group_task_active_member_count", groupTasks.getJSONObject(g).getString("activeMemberCount"));
                cv.put("admin_count", groupTasks.getJSONObject(g).getInt("adminCount"));
                cv.put("associated_surveys", groupTasks.getJSONObject(g).getString("associatedSurveys"));
                cv.put("company_id", groupTasks.getJSONObject(g).getString("companyId"));
                cv.put("created_by", groupTasks.getJSONObject(g).getString("createdBy"));
                cv.put("group_attendance_mandatory", groupTasks.getJSONObject(g).getBoolean("groupAttendanceMandatory"));
                cv.put("group_location_tracking", groupTasks.getJSONObject(g).getBoolean("groupLocationTracking"));
                cv.put("group_owner_name", groupTasks.getJSONObject(g).getString("groupOwnerName"));
                cv.put("icon", groupTasks.getJSONObject(g).getString("icon"));
                cv.put("id", groupTasks.getJSONObject(g).getString("id"));
                cv.put("is_secondary_admin", groupTasks.getJSONObject(g).getString("isSecondaryAdmin"));
                cv.put("is_task_sign_required", groupTasks.getJSONObject(g).getBoolean("isTaskSignRequired"));
                cv.put("lat_long", groupTasks.getJSONObject(g).getString("latLong"));
                cv.put("name", groupTasks.getJSONObject(g).getString("name"));
                cv.put("p2p_communication", groupTasks.getJSONObject(g).getBoolean("p2PCommunication"));
                cv.put("task_finish_date", groupTasks.getJSONObject(g).getString("taskFinishDate"));
                cv.put("task_location", groupTasks.getJSONObject(g).getString("taskLocation"));
                cv.put("task_remark", groupTasks.getJSONObject(g).getString("taskRemark"));
                cv.put("task_reminder", groupTasks.getJSONObject(g).getString("taskReminder"));
                cv.put("task_start_date", groupTasks.getJSONObject(g).getString("taskStartDate"));
                cv.put("task_status", groupTasks.getJSONObject(g).getString("taskStatus"));
                cv.put("total_member_count", groupTasks.getJSONObject(g).getString("totalMemberCount"));
                cv.put("user_task_status", groupTasks.getJSONObject(g).getString("userTaskStatus"));
                cv.put("version", groupTasks.getJSONObject(g).getString("version"));
                cv.put("epoch_time", Util.epochTime());

                PostDataBase.saveGroupTask(this, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The group topic is subscribed at QoS 1, then the group-created notification for that group
     * is marked read.
     */
    private void subscribeGroup(JSONObject message) {
        try {
            String group = MqttUtil.getGroupTopic(message.getString("companyId"), message.getString("groupId"));
            subscribe(group, 1);
            ContentValues cv = new ContentValues();
            cv.put("read", 1);
            NotificationDataBase.updateGroupCreated(MessageService.this, cv, message.getString("groupId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDownloadPermission(JSONObject message, boolean shouldBroadcast) {
        try {
            // The download flag is overwritten only while the stored status is below 2. Values of
            // 2 and above are left untouched.
            if (PostDataBase.getPostDownloadStatus(this, message.getString("uuid")) < 2) {
                ContentValues cv = new ContentValues();
                cv.put("download", message.getInt("canDownload"));
                PostDataBase.updatePostByUuid(MessageService.this, cv, message.getString("uuid"));
            }
            // The broadcast goes out only when the matching group screen, or the chat with this
            // sender, is on screen and broadcasting was requested. The database is updated either
            // way.
            if ((GroupPost.isGroupPostVisible && message.getString("groupId").equals(GroupPost.currentGroup.getId()))
                    || IndividualChat.isChatVisible && IndividualChat.chatUserId.equals(message.getString("senderUserId"))) {
                //if post is visible
                if (shouldBroadcast) {
                    Intent intent = new Intent("GROUP_POST_MQTT_RECEIVER");
                    intent.putExtra("uuid", message.getString("uuid"));
                    intent.putExtra("canDownload", message.getInt("canDownload"));
                    intent.putExtra("type", "DOWNLOAD_STATUS");
                    sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGroupMsgStatus(String uuid, int status) {
        //To check the community or group id exits in the user id and company id .
        String userCommunityID = PostDataBase.getReceiverUserId(MessageService.this, uuid);
        // A receiver id longer than 5 characters is taken as a group or community post. Upload
        // statuses map to event ids as 2→0, 3→2, 4→3, and other statuses leave the id at its
        // default.
        if (userCommunityID.length() > 5) {
            ContentValues cv = new ContentValues();
            cv.put("upload", status);
            PostDataBase.updatePostByUuid(MessageService.this, cv, uuid);
            EventMessage eventMessege = new EventMessage();
            if (status == 2) {
                eventMessege.setId(0);
            }
            if (status == 3) {
                eventMessege.setId(2);
            }
            if (status == 4) {
                eventMessege.setId(3);
            }
            eventMessege.setMessage(uuid);
            EventBus.getDefault().post(eventMessege);
            EventBus.getDefault().post(eventMessege);
        } else {
            // For statuses 3 and 4, the stored upload value is overwritten only when it is
            // currently 1. The delivery and read status is handled in every case.
            if (status == 3 || status == 4) {
                if (PostDataBase.getPostUploadStatus(MessageService.this, uuid) == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("upload", status);
                    PostDataBase.updatePostByUuid(MessageService.this, cv, uuid);
                }
                manageDeliveryReadStatus(uuid, status);
            } else {
                // Any other status, in practice 2 from deliveryComplete, is stored directly, and
                // listeners get event id 0.
                ContentValues cv = new ContentValues();
                cv.put("upload", status);
                PostDataBase.updatePostByUuid(MessageService.this, cv, uuid);
                EventMessage eventMessege = new EventMessage();
                eventMessege.setId(0);
                eventMessege.setMessage(uuid);
                EventBus.getDefault().post(eventMessege);
            }
        }
    }

    private void updateGroupTaskData(String groupTaskId, String groupId, Boolean isInsert) {
        ContentValues cv = new ContentValues();
        cv.put("epoch_time", Util.epochTime());

        // On insert, the stored notification count goes up by one, for example 4 becomes 5.
        // Otherwise only the timestamp is refreshed.
        if (isInsert) {
            int groupTaskNotificationCount = PostDataBase.getGroupTaskNotificationCount(this, groupTaskId, groupId);
            groupTaskNotificationCount++;
            cv.put("group_task_notification_count", groupTaskNotificationCount);
        }
        PostDataBase.updateGroupTask(this, cv, groupTaskId, groupId);
    }

    @Override
    public void connectComplete(boolean b, String serverURI) {
        Util.printLog("MessageService", "connectComplete() autoreconnect: " + b + " ,serverURI: " + serverURI);
        if (ConnectionUtil.isNetworkAvailable(MessageService.this)) {
            // This only acts on automatic reconnects with the network up. If the client still
            // reports disconnected, a fresh client is built. Otherwise, messages queued while
            // offline are sent and the user topic is subscribed again at QoS 1.
            if (b) {
                if (!client.isConnected()) {
                    connectToMqtt();
                    checkSubscription();
                } else {
                    try {
                        isConnectedToServer = client.isConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendPendingMsgToServer();
                    subscribe(MqttUtil.getUserTopic(strCompanyId, PrefsUtil.fetchPrefString(MessageService.this, "user_info", "user_id")), 1);
                }
            }
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // The static flag mirrors the client state so other components can check connectivity
        // without a reference to the service.
        Log.e("MessageService", "Connection Lost");
        try {
            isConnectedToServer = client.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectToMqtt() {
        try {
            String clientId = PrefsUtil.fetchPrefString(MessageService.this, "user_info", "client_id");

            // Without a client id no session can be opened, so the service stops itself.
            if (clientId == null) {
                stopSelf();
                return;
            }
            String companyId = strCompanyId;
            UserId = PrefsUtil.fetchPrefString(MessageService.this, "user_info", "user_id");
            JSONObject mqttMsg = new JSONObject();
            mqttMsg.put("userId", UserId);
            mqttMsg.put("clientId", clientId);
            mqttMsg.put("companyId", companyId);
            mqttMsg.put("msgenv", sessionManager.getMsgEnv());
            mqttMsg.put("deviceStatus", false);
            byte[] encodedPayload = mqttMsg.toString().getBytes(StandardCharsets.UTF_8);

            byte[] Live_MQTT_URL = Base64.decode(sessionManager.getMqttLiveURL(), Base64.DEFAULT);
            byte[] Live_MQTT_UserName = Base64.decode(sessionManager.getMqttLiveUserName(), Base64.DEFAULT);
            byte[] Live_MQTT_Password = Base64.decode(sessionManager.getMqttLivePassword(), Base64.DEFAULT);
            byte[] Live_MQTT_URL_IV = Base64.decode(sessionManager.getMqttLiveURLIV(), Base64.DEFAULT);
            byte[] Live_MQTT_UserName_IV = Base64.decode(sessionManager.getMqttLiveUserNameIV(), Base64.DEFAULT);
            byte[] Live_MQTT_Password_IV = Base64.decode(sessionManager.getMqttPasswordIV(), Base64.DEFAULT);
            String String_MQTT_URL;
            String String_MQTT_UserName;
            String String_MQTT_Password;

            // From API 23 up, the broker URL and credentials are stored encrypted with their IVs
            // and decrypted by key alias. Below that, the stored values are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                String_MQTT_URL = deCryptor.decryptData("mqtt_live_url", Live_MQTT_URL, Live_MQTT_URL_IV);
                String_MQTT_UserName = deCryptor.decryptData("mqtt_live_username", Live_MQTT_UserName, Live_MQTT_UserName_IV);
                String_MQTT_Password = deCryptor.decryptData("mqtt_live_password", Live_MQTT_Password, Live_MQTT_Password_IV);
            } else {
                String_MQTT_URL = sessionManager.getMqttLiveURL();
                String_MQTT_UserName = sessionManager.getMqttLiveUserName();
                String_MQTT_Password = sessionManager.getMqttLivePassword();
            }

            client = new MqttAndroidClient(getApplicationContext(), String_MQTT_URL, clientId);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(String_MQTT_UserName);
            options.setPassword(String_MQTT_Password.toCharArray());
            // The timeout is in seconds.
            options.setConnectionTimeout(30);
            // A persistent session lets the broker keep this client's subscriptions and queued QoS
            // 1 messages across reconnects, as long as the client id stays the same.
            options.setCleanSession(false);
            // Automatic reconnects come back through connectComplete with its first argument true.
            options.setAutomaticReconnect(true);
            // The will is retained with QoS 1 and carries deviceStatus false, so if the connection
            // drops without a clean disconnect, the broker publishes this offline status for the
            // device on its behalf.
            options.setWill("status/device/connected", encodedPayload, 1, true);
            IMqttToken token = client.connect(options);
            client.setCallback(this);
            token.setActionCallback(this);
            checkSubscription();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        try {
            JSONObject checkSubscription = new JSONObject(iMqttDeliveryToken.getMessage().toString());
            // Location publishes are not stored as posts, so their delivery is only logged.
            if (checkSubscription.has("action") &&
                    checkSubscription.getString("action").equals("USER_CURRENT_LOCATION")) {
                Util.printLog("MessageService", "deliveryComplete USER_CURRENT_LOCATION");
            } else {
                PostDataColumns columns = new Gson().fromJson(iMqttDeliveryToken.getMessage().toString(), PostDataColumns.class);
                String uuid;
                // Only group and individual chat messages carry a stored upload state. The
                // broker's acknowledgement marks them with status 2.
                if (columns.getAction() != null && ("GROUP_MSG".equals(columns.getAction()) || "INDIVIDUAL_CHAT".equals(columns.getAction()))) {
                    uuid = columns.getUuid();
                    //update status in database
                    updateGroupMsgStatus(uuid, 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnectMQTT(DisconnectInterface disconnectInterface) {
        isMessageServiceRunning = false;
        if (client != null) {
            try {
                isConnectedToServer = client.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Util.printLog("destroy: ", "on destroy");
        try {
            String clientid = PrefsUtil.fetchPrefString(MessageService.this, "user_info", "client_id");
            String companyId = strCompanyId;
            UserId = PrefsUtil.fetchPrefString(MessageService.this, "user_info", "user_id");
            JSONObject mqttMsg = new JSONObject();
            mqttMsg.put("userId", UserId);
            mqttMsg.put("clientId", clientid);
            mqttMsg.put("companyId", companyId);
            mqttMsg.put("msgenv", sessionManager.getMsgEnv());
            mqttMsg.put("deviceStatus", false);
            byte[] encodedPayload = mqttMsg.toString().getBytes(StandardCharsets.UTF_8);
            MqttMessage message = new MqttMessage(encodedPayload);
            message.setRetained(Boolean.FALSE);
            message.setQos(1);
            // A clean disconnect suppresses the will, so the offline status is published by hand
            // first, and disconnect runs only after the broker acknowledges it. The caller gets
            // onSuccess only when both steps succeed; any failure along the way ends in onError
            // instead.
            client.publish("status/device/connected", message, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    try {
                        IMqttToken token = client.disconnect();
                        token.setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                disconnectInterface.onSuccess();
                                Util.printLog("MessageService", "disconnect Topic disconnection Success");
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                disconnectInterface.onError();
                                Util.printLog("MessageService", "disconnect Topic disconnection Failure");
                            }
                        });
                    } catch (Exception e) {
                        disconnectInterface.onError();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    disconnectInterface.onError();
                    Util.printLog("MessageService", "publish message disconnection Failure");
                }
            });
        } catch (Exception e) {
            disconnectInterface.onError();
            e.printStackTrace();
        }
    }

    public NotificationChannel manageChannel() {

        // Notification channels exist only from API 26. Below that, the field is returned without
        // being assigned here. Each call on 26+ builds a new channel object with CHANNEL_ID and
        // high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.default_notification_channel_name);
            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
        }

        return mChannel;
    }
}
