package com.beltara.services;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.NotificationActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.TaskDetails;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Background service that receives MQTT events and turns each one into local state changes, UI
 * broadcasts and notifications. It implements the Paho action, message and reconnect callbacks.
 */
public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {

    /**
     * Static, so one map is shared by every instance of the service. It is keyed by group id, and
     * entries are removed when the user leaves a group or the group is archived.
     */
    public static Map<String, Integer> groupMemberCount;
    private APIInterface apiInterfaceWithDomain;
    private int callBackId;
    private SessionManager sessionManager;
    private NotificationManager notificationManager;
    private String strAccessToken;
    private String strCompanyId;

    /**
     * Dispatches one decoded event by its "action" field. loginStatus gates the flag that shows a
     * notification and any system notifications; isSameCompanyMQTT gates every UI broadcast. A
     * missing key makes getString throw a JSONException, which the outer catch swallows. That
     * stops the event where it failed and also skips the generateNotification call at the end.
     * Cases that end in return also skip that final call; cases that end in break reach it.
     */
    private void insertNotification(JSONObject jsonObject, boolean loginStatus, boolean isSameCompanyMQTT) {
        try {
            // One-element arrays let the anonymous callbacks below write a result. Captured locals
            // must be effectively final, but the array slot can still change.
            final String[] topic = new String[1];
            final String[] message = new String[1];
            switch (jsonObject.getString("action")) {
                case "INITIATED":
                    break;
                case "JOIN_COMPANY_INVITATION":
                    // This if has no braces, so it guards only the visible-or-notify choice below.
                    // The flag that follows is set whether or not the invitation is for the
                    // current company. If strCompanyId is null, equalsIgnoreCase returns false and
                    // the invitation is treated as one for another company.
                    if (!jsonObject.getString("invitedForCompanyId").equalsIgnoreCase(strCompanyId))
                        if (DashBoardActivity.isActivityVisible) {
                            callCompanyInvitationsList(jsonObject.getString("companyId"));
                        } else {
                            if (loginStatus) {
                                companyInvitationNotification(jsonObject);
                            }
                        }

                    if (loginStatus && isSameCompanyMQTT) {
                        sessionManager.setIsShowNotification(true);
                    }
                    break;
                case "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST":
                    // A visible dashboard gets the raw event as a broadcast. Otherwise a
                    // notification is posted, but only for a logged-in user of the matching
                    // company.
                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                        intent12.putExtra("type", "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST");
                        intent12.putExtra("message", jsonObject.toString());
                        sendBroadcast(intent12);
                    } else {
                        if (loginStatus && isSameCompanyMQTT)
                            companyInvitationNotificationTry(jsonObject);
                    }

                    if (loginStatus && isSameCompanyMQTT) {
                        sessionManager.setIsShowNotification(true);
                    }
                    break;
                case "ADMIN_RESPONSE_FOR_JOIN_COMPANY_REQUEST":
                    // The inner catch keeps a missing field here from skipping
                    // generateNotification; the break that follows still reaches it.
                    try {
                        if (jsonObject.has("adminResponse")) {
                            if (jsonObject.getString("adminResponse").equalsIgnoreCase("disapproved")) {
                                logout("1640");
                                // This break leaves the outer switch, not just the try. After the
                                // logout, generateNotification at the end of the method still runs
                                // for a disapproved response.
                                break;
                            }
                        }
                        if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                            intent12.putExtra("type", "ADMIN_RESPONSE_FOR_JOIN_COMPANY_REQUEST");
                            intent12.putExtra("message", jsonObject.toString());
                            sendBroadcast(intent12);
                        }
                        if (loginStatus && isSameCompanyMQTT) {
                            sessionManager.setIsShowNotification(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "NOTIFY_SECONDARY_ADMIN_FOR_USER_REMOVED":
                    // The dashboard gets a ready-made sentence built from userName, groupName and
                    // groupOwnerName; all three keys must be present.
                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                        String uuid = jsonObject.getString("uuid");
                        message[0] = jsonObject.getString("userName") + " has been removed from the group '" + jsonObject.getString("groupName") + "' by " + jsonObject.getString("groupOwnerName");
                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                        intent12.putExtra("type", "NOTIFY_SECONDARY_ADMIN_FOR_USER_REMOVED");
                        intent12.putExtra("message", message[0]);
                        intent12.putExtra("uuid", uuid);
                        sendBroadcast(intent12);
                    }
                    if (loginStatus && isSameCompanyMQTT) {
                        sessionManager.setIsShowNotification(true);
                    }
                    // The return skips the generateNotification call at the end of the method, so
                    // this event never produces a system notification from that call.
                    return;
                case "REMOVE_GROUP_USER":

                    // Cached posts are deleted at once, before the refreshes start. They are gone
                    // even if the refreshes later fail.
                    PostDataBase.deleteGroupPosts(MessageService.this, jsonObject.getString("companyId"), jsonObject.getString("groupId"));

                    // Handling waits for two refreshes in order: the group/task list, then the
                    // survey list. Only when both report success are topics dropped and
                    // groupMemberCount updated. An error in either is ignored, so the user stays
                    // subscribed to both group topics.
                    SuccessErrorCallback successErrorCallbackOverAll14 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        // Both the member topic and the admin topic for the group
                                        // are dropped, so nothing more arrives from a group the
                                        // user has left.
                                        String strTopic = MqttUtil.getGroupTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                        unSubscribe(strTopic);
                                        String strTopic1 = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                        unSubscribe(strTopic1);
                                        if (loginStatus && isSameCompanyMQTT) {
                                            String message;
                                            // A groupId ending in "_task_" marks a task rather
                                            // than an ordinary group.
                                            if (jsonObject.getString("groupId").endsWith("_task_")) {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.you_have_been_removed_from_task_by_admin));
                                                message = getString(R.string.you_have_been_removed_from) + jsonObject.getString("groupName") + getString(R.string.task_by_admin);
                                            } else {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.you_have_been_removed_from_task_by_admin));
                                                message = getString(R.string.you_have_been_removed_from) + jsonObject.getString("groupName") + getString(R.string.task_by_admin);
                                            }
                                            if ((GroupPost.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId())
                                                    || TaskDetails.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId()))) {
                                                Intent intent = new Intent("GROUP_POST_MQTT_RECEIVER");
                                                intent.putExtra("type", "REMOVE_GROUP_USER");
                                                sendBroadcast(intent);
                                            } else {
                                                if (DashBoardActivity.isActivityVisible) {
                                                    Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                                    intent12.putExtra("type", "REMOVE_GROUP_USER");
                                                    intent12.putExtra("message", message);
                                                    sendBroadcast(intent12);
                                                }
                                            }
                                            sessionManager.setIsShowNotification(true);
                                        }
                                        // The static member-count cache loses this group's entry
                                        // only after a successful refresh.
                                        groupMemberCount.remove(jsonObject.getString("groupId"));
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
                    };
                    // The whole chain is handed to this constructor; nothing else in this case
                    // starts it, and the variable is never read again.
                    GroupTaskListAPI groupTaskListAPI14 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll14);
                    break;
                case "USER_APPROVED_GROUP":
                    SuccessErrorCallback successErrorCallbackOverAll15 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {

                                    try {
                                        // All four keys, approvedUserName, groupName, uuid and the
                                        // action, are read only when the dashboard is visible. A
                                        // missing key affects only that branch.
                                        if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                            String approvedUserName = jsonObject.getString("approvedUserName");
                                            String groupName = jsonObject.getString("groupName");
                                            String uuid = jsonObject.getString("uuid");
                                            message[0] = approvedUserName + " has accepted the group '" + groupName + "'";
                                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                            intent12.putExtra("type", "USER_APPROVED_GROUP");
                                            intent12.putExtra("message", message[0]);
                                            intent12.putExtra("uuid", uuid);
                                            sendBroadcast(intent12);
                                        }
                                        if (loginStatus && isSameCompanyMQTT) {
                                            sessionManager.setIsShowNotification(true);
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
                    };
                    GroupTaskListAPI groupTaskListAPI15 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll15);
                    // The return skips the generateNotification call at the end of the method;
                    // this event only updates the dashboard and the flag.
                    return;
                case "USER_DECLINED_GROUP":
                    SuccessErrorCallback successErrorCallbackOverAll16 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {

                                    // Unlike most cases, the flag here depends only on the company
                                    // match, not on loginStatus.
                                    if (isSameCompanyMQTT) {
                                        sessionManager.setIsShowNotification(true);
                                    }
                                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                        intent12.putExtra("type", "REMOVE_GROUP_USER");
                                        sendBroadcast(intent12);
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
                    };
                    GroupTaskListAPI groupTaskListAPI16 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll16);
                    break;
                case "GROUP_CREATED":
                    // The same visible-or-notify decision is repeated on success and on both error
                    // paths. A group creation still reaches the user if either refresh fails.
                    SuccessErrorCallback successErrorCallbackOverAll17 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                        intent12.putExtra("type", "GROUP_CREATED");
                                        intent12.putExtra("message", jsonObject.toString());
                                        sendBroadcast(intent12);
                                    } else {
                                        if (loginStatus && isSameCompanyMQTT) {
                                            sessionManager.setIsShowNotification(true);
                                            groupInvitationNotification(jsonObject);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                        intent12.putExtra("type", "GROUP_CREATED");
                                        intent12.putExtra("message", jsonObject.toString());
                                        sendBroadcast(intent12);
                                    } else {
                                        if (loginStatus && isSameCompanyMQTT) {
                                            sessionManager.setIsShowNotification(true);
                                            groupInvitationNotification(jsonObject);
                                        }
                                    }

                                }
                            });
                        }

                        @Override
                        public void onError() {
                            if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                intent12.putExtra("type", "GROUP_CREATED");
                                intent12.putExtra("message", jsonObject.toString());
                                sendBroadcast(intent12);
                            } else {
                                if (loginStatus && isSameCompanyMQTT) {
                                    sessionManager.setIsShowNotification(true);
                                    groupInvitationNotification(jsonObject);
                                }
                            }

                        }
                    };
                    GroupTaskListAPI groupTaskListAPI17 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll17);
                    break;
                case "GROUP_ARCHIVED":

                    PostDataBase.deleteGroupPosts(MessageService.this, jsonObject.getString("companyId"), jsonObject.getString("groupId"));

                    // For an archived group, the notification row is written and the topics are
                    // dropped only after both refreshes succeed. Posts were already deleted above.
                    SuccessErrorCallback successErrorCallbackOverAll18 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        ContentValues values = new ContentValues();
                                        values.put("column_action", jsonObject.getString("action"));
                                        // timeStamp is optional; the other fields must all be
                                        // present, or getString throws and neither the row nor the
                                        // unsubscribes happen.
                                        if (jsonObject.has("timeStamp")) {
                                            values.put("timeStamp", jsonObject.getString("timeStamp"));
                                        }
                                        values.put("uuid", jsonObject.getString("uuid"));
                                        values.put("groupID", jsonObject.getString("groupId"));
                                        values.put("userID", jsonObject.getString("userId"));
                                        values.put("groupName", jsonObject.getString("groupName"));
                                        values.put("groupOwnerName", jsonObject.getString("groupOwnerName"));
                                        values.put("groupOwnerID", jsonObject.getString("groupOwnerId"));
                                        values.put("groupOwnerDesignation", jsonObject.getString("groupOwnerDesignation"));
                                        values.put("userStatus", jsonObject.getString("userStatus"));
                                        values.put("companyID", jsonObject.getString("companyId"));

                                        // && binds tighter than ||, so each screen's active flag
                                        // is paired with its own group-id check.
                                        if (GroupPost.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId())
                                                || IndividualChat.isActive && jsonObject.getString("groupId").equalsIgnoreCase(IndividualChat.currentGroup.getId())
                                                || TaskDetails.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId())) {
                                            if (isSameCompanyMQTT) {
                                                Intent intent12 = new Intent("GROUP_POST_MQTT_RECEIVER");
                                                intent12.putExtra("type", "GROUP_ARCHIVED");
                                                sendBroadcast(intent12);
                                            }
                                        }
                                        if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                            intent12.putExtra("type", "GROUP_ARCHIVED");
                                            intent12.putExtra("message", jsonObject.toString());
                                            sendBroadcast(intent12);
                                        }
                                        if (loginStatus && isSameCompanyMQTT) {

                                            sessionManager.setIsShowNotification(true);
                                            // The notification text depends on whether the groupId
                                            // carries the "_task_" suffix.
                                            if (jsonObject.getString("groupId").endsWith("_task_")) {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.task_has_been_archived_by_admin));
                                            } else {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.group_has_been_archived_by_admin));
                                            }

                                        }
                                        // optBoolean returns false when the key is absent, so the
                                        // admin topic is dropped only for events marked for a
                                        // secondary admin. The member topic below is always
                                        // dropped.
                                        if (jsonObject.optBoolean("isSecondaryAdmin")) {
                                            String strTopic1 = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                            unSubscribe(strTopic1);
                                        }
                                        String strTopic = MqttUtil.getGroupTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                        unSubscribe(strTopic);
                                        groupMemberCount.remove(jsonObject.getString("groupId"));
                                        // The row is stored last, after the broadcasts and
                                        // unsubscribes, so a JSONException above leaves no row
                                        // behind.
                                        NotificationDataBase.insertNotification(MessageService.this, values);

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
                    };
                    GroupTaskListAPI groupTaskListAPI18 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll18);
                    break;
                case "USER_ACCOUNT_REMOVED":

                    // The match is case-sensitive, unlike the equalsIgnoreCase check used for
                    // JOIN_COMPANY_INVITATION. Removal from the current company forces a local
                    // logout. Removal from another company only informs the user.
                    if (jsonObject.getString("invitedForCompanyId").equals(strCompanyId)) {
                        // The logout runs only while login_status is still true. A repeated
                        // removal event therefore does not reopen the phone-number screen.
                        if (PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "login_status")) {
                            // Sign-in state is cleared before the screen switch. The order is
                            // login flag, first-login flag, access token, all shown notifications,
                            // then this company's cached posts. A failure partway is only printed,
                            // and navigation still happens.
                            try {
                                PrefsUtil.insertUpdatePrefBoolean(MessageService.this, "login_details", "login_status", false);
                                PrefsUtil.insertUpdatePrefBoolean(MessageService.this, "login_details", "first_login", false);
                                PrefsUtil.removePref(MessageService.this, "login_details", "access_token");
                                notificationManager.cancelAll();
                                PostDataBase.deleteCompanyPosts(MessageService.this, strCompanyId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Util.printLog("MessageService", "Navigation to Phone Number : " + 1403);
                            Intent intent = new Intent(MessageService.this, PhoneNumberKT.class);
                            intent.putExtra("mComing", "service");
                            // A Service is not an Activity context, so starting an activity needs
                            // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK drops the existing back stack so
                            // the user cannot go back into the signed-out session.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {
                        // This branch calls generateNotification itself and then returns. That
                        // return skips the final call, so the event is notified once.
                        generateNotification(jsonObject, loginStatus);

                        String invitedByUserName = jsonObject.getString("invitedByUserName");
                        String invitedForCompanyName = jsonObject.getString("invitedForCompanyName");
                        message[0] = getString(R.string.removed_user1) + " " + invitedForCompanyName + " " + getString(R.string.removed_user2) + " " + invitedByUserName;
                        if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                            intent12.putExtra("type", "USER_ACCOUNT_REMOVED");
                            intent12.putExtra("message", message[0]);
                            sendBroadcast(intent12);
                        }
                        if (loginStatus && isSameCompanyMQTT) {
                            sessionManager.setIsShowNotification(true);
                        }
                    }
                    // The return skips the generateNotification call at the end of the method;
                    // both branches above have already done their own handling.
                    return;
                case "ADMIN_PERMISSION_GRANT_EVENT":
                    // A granted admin permission subscribes this device to the group's admin topic
                    // at QoS 1. The user-facing handling differs by whether the dashboard is
                    // visible.
                    SuccessErrorCallback successErrorCallbackOverAll19 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                            String uuid = jsonObject.getString("uuid");
                                            message[0] = jsonObject.getString("groupOwnerName") + " " + getString(R.string.made_secondary_admin_msg) + " '" + jsonObject.getString("groupName") + "'";
                                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                            intent12.putExtra("type", "ADMIN_PERMISSION_GRANT_EVENT");
                                            intent12.putExtra("message", message[0]);
                                            intent12.putExtra("uuid", uuid);
                                            sendBroadcast(intent12);
                                            if (loginStatus && isSameCompanyMQTT) {
                                                sessionManager.setIsShowNotification(true);
                                            }
                                            // The subscription happens in both branches when the
                                            // company matches, so admin traffic arrives whether or
                                            // not the dashboard is showing.
                                            topic[0] = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                            subscribe(topic[0], 1);
                                        } else {
                                            // When the dashboard is not visible, only a
                                            // same-company event subscribes and refreshes; other
                                            // companies' grants are ignored here.
                                            if (isSameCompanyMQTT) {
                                                topic[0] = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                                subscribe(topic[0], 1);

                                                // With no network, the participant-group refresh is
                                                // skipped after a toast, but the admin-topic
                                                // subscription made just above is kept.
                                                if (!ConnectionUtil.isNetworkAvailable(MessageService.this)) {
                                                    Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
                                                    return;
                                                }
                                                // The stored access token is sent as a Bearer
                                                // authorization header for the current company.
                                                Call<ResponseBody> listGroupParticipantGroupsCall = apiInterfaceWithDomain.listGroupParticipantGroups(strCompanyId, "Bearer " + strAccessToken);
                                                listGroupParticipantGroupsCall.enqueue(new Callback<ResponseBody>() {
                                                    @EverythingIsNonNull
                                                    @Override
                                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                                        try {
                                                            switch (response.code()) {
                                                                //list group participant success
                                                                case 200:
                                                                    if (response.body() != null) {
                                                                        // the body can be read only once
                                                                        String responseString = response.body().string();
                                                                        JSONObject jsonObject = new JSONObject(responseString);
                                                                        // The same response string feeds both the user-info
                                                                        // preferences and the local database, because the
                                                                        // body can be read only once.
                                                                        Util.setUserInfoPref(MessageService.this, responseString, strCompanyId, "ADMIN_PERMISSION_GRANT_EVENT", "");
                                                                        storeDataIntoDB(jsonObject.toString());
                                                                    }
                                                                    break;

                                                                default:

                                                                    // Non-200 codes: 401 logs out with the server's
                                                                    // error body, and 406 routes to the privacy-policy
                                                                    // update. For 412 and 500 the "message" field is
                                                                    // shown as a toast. If that body is not JSON, the
                                                                    // failure is only logged.
                                                                    switch (response.code()) {
                                                                        case 401:
                                                                            if (response.errorBody() != null) {
                                                                                Util.logout(MessageService.this, response.errorBody().string());
                                                                            }
                                                                            break;
                                                                        case 406:
                                                                            if (response.errorBody() != null) {
                                                                                Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                                                                            }
                                                                            break;
                                                                        case 412:
                                                                        case 500:
                                                                            try {
                                                                                if (response.errorBody() != null) {
                                                                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                                                                    Util.displayMessageToast(jsonObject.getString("message"), MessageService.this);
                                                                                }
                                                                            } catch (Exception e1) {
                                                                                try {
                                                                                    Util.printLog("MessageService", "Exception : " + e1.getMessage());
                                                                                } catch (Exception e2) {
                                                                                    e2.printStackTrace();
                                                                                }
                                                                            }
                                                                            break;
                                                                        default:
                                                                            if (response.errorBody() != null) {
                                                                                Util.printLog("MessageService", response.errorBody().string());
                                                                            }
                                                                            break;

                                                                    }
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
                    };
                    GroupTaskListAPI groupTaskListAPI19 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll19);
                    break;
                case "ADMIN_PERMISSION_REMOVAL_EVENT":
                    // Removal of admin permission is broadcast to the dashboard even when it is
                    // not visible, unlike the grant event. The admin topic is then dropped.
                    SuccessErrorCallback successErrorCallbackOverAll12 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        if (isSameCompanyMQTT) {
                                            String uuid = jsonObject.getString("uuid");
                                            message[0] = jsonObject.getString("groupOwnerName") + " " + getString(R.string.remove_secondary_admin_msg) + " '" + jsonObject.getString("groupName") + "'";
                                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                            intent12.putExtra("type", "ADMIN_PERMISSION_REMOVAL_EVENT");
                                            intent12.putExtra("message", message[0]);
                                            intent12.putExtra("uuid", uuid);
                                            sendBroadcast(intent12);
                                            // Only the flag depends on loginStatus; the broadcast
                                            // and the unsubscribe run for any matching company.
                                            if (loginStatus)
                                                sessionManager.setIsShowNotification(true);
                                            topic[0] = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                            unSubscribe(topic[0]);
                                        } else {
                                            if (checkDuplicity(jsonObject, true)) return;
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
                    };
                    // The refresh chain runs later. The notification row below is built and stored
                    // at once, without waiting for it.
                    GroupTaskListAPI groupTaskListAPI12 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll12);

                    // the event is also stored as a notification
                    ContentValues values = new ContentValues();
                    values.put("column_action", jsonObject.getString("action"));
                    if (jsonObject.has("timeStamp")) {
                        values.put("timeStamp", jsonObject.getString("timeStamp"));
                    }
                    values.put("uuid", jsonObject.getString("uuid"));

                    int mapValue;
                    // Maps an action name to a small code for the switch below. Actions not in the
                    // map get -1 and fall to default, so the row holds only the three common
                    // fields. The map is rebuilt on every call.
                    Map<String, Integer> map = new HashMap<String, Integer>() {{
                        put("GROUP_ARCHIVED", 0);
                        put("GROUP_CREATED", 1);
                        put("USER_DECLINED_GROUP", 2);
                        put("NOTIFY_SECONDARY_ADMIN_FOR_USER_REMOVED", 3);
                        put("USER_ACCOUNT_REMOVED", 4);
                    }};

                    if (map.containsKey(jsonObject.getString("action"))) {
                        mapValue = map.get(jsonObject.getString("action"));
                    } else {
                        mapValue = -1;
                    }
                    switch (mapValue) {
                        case 0: // GROUP_ARCHIVED
                            PostDataBase.deleteGroupPosts(MessageService.this, jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                            SuccessErrorCallback successErrorCallbackOverAll = new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                values.put("groupID", jsonObject.getString("groupId"));
                                                values.put("userID", jsonObject.getString("userId"));
                                                values.put("groupName", jsonObject.getString("groupName"));
                                                values.put("groupOwnerName", jsonObject.getString("groupOwnerName"));
                                                values.put("groupOwnerID", jsonObject.getString("groupOwnerId"));
                                                values.put("groupOwnerDesignation", jsonObject.getString("groupOwnerDesignation"));
                                                values.put("userStatus", jsonObject.getString("userStatus"));
                                                values.put("companyID", jsonObject.getString("companyId"));

                                                if (GroupPost.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId())
                                                        || IndividualChat.isActive && jsonObject.getString("groupId").equalsIgnoreCase(IndividualChat.currentGroup.getId())
                                                        || TaskDetails.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId())) {
                                                    if (isSameCompanyMQTT) {
                                                        Intent intent12 = new Intent("GROUP_POST_MQTT_RECEIVER");
                                                        intent12.putExtra("type", "GROUP_ARCHIVED");
                                                        sendBroadcast(intent12);
                                                    }
                                                }
                                                if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                                    Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                                    intent12.putExtra("type", "GROUP_ARCHIVED");
                                                    intent12.putExtra("message", jsonObject.toString());
                                                    sendBroadcast(intent12);
                                                }
                                                if (loginStatus && isSameCompanyMQTT) {

                                                    sessionManager.setIsShowNotification(true);
                                                    if (jsonObject.getString("groupId").endsWith("_task_")) {
                                                        groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.task_has_been_archived_by_admin));
                                                    } else {
                                                        groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.group_has_been_archived_by_admin));
                                                    }

                                                }
                                                if (jsonObject.optBoolean("isSecondaryAdmin")) {
                                                    String strTopic1 = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                                    unSubscribe(strTopic1);
                                                }
                                                String strTopic = MqttUtil.getGroupTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                                unSubscribe(strTopic);
                                                groupMemberCount.remove(jsonObject.getString("groupId"));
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
                            };
                            GroupTaskListAPI groupTaskListAPI = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll);
                            break;
                        case 1: // GROUP_CREATED
                            // The fields are copied at once, so they are in the row stored below.
                            values.put("groupID", jsonObject.getString("groupId"));
                            values.put("userID", jsonObject.getString("userId"));
                            values.put("groupName", jsonObject.getString("groupName"));
                            values.put("groupOwnerName", jsonObject.getString("groupOwnerName"));
                            values.put("groupOwnerID", jsonObject.getString("groupOwnerId"));
                            values.put("groupOwnerDesignation", jsonObject.getString("groupOwnerDesignation"));
                            values.put("userStatus", jsonObject.getString("userStatus"));
                            values.put("companyID", jsonObject.getString("companyId"));
                            SuccessErrorCallback successErrorCallbackOverAll2 = new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                        @Override
                                        public void onSuccess() {
                                            if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                                sessionManager.setIsShowNotification(true);
                                                Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                                intent12.putExtra("type", "GROUP_CREATED");
                                                intent12.putExtra("message", jsonObject.toString());
                                                sendBroadcast(intent12);
                                            } else if (loginStatus && isSameCompanyMQTT) {
                                                sessionManager.setIsShowNotification(true);
                                                groupInvitationNotification(jsonObject);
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
                            };
                            GroupTaskListAPI groupTaskListAPI2 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll2);
                            break;
                        case 2: // USER_DECLINED_GROUP
                            SuccessErrorCallback successErrorCallbackOverAll3 = new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                values.put("groupID", jsonObject.getString("groupId"));
                                                values.put("userID", jsonObject.getString("userId"));
                                                values.put("groupName", jsonObject.getString("groupName"));
                                                values.put("approvedUserID", jsonObject.getString("declinedByUserId"));
                                                values.put("approvedUserName", jsonObject.getString("declinedByUserName"));
                                                values.put("approvedUserDesignation", jsonObject.getString("declinedByUserDesignation"));
                                                values.put("companyID", jsonObject.getString("companyId"));
                                                if (isSameCompanyMQTT) {
                                                    sessionManager.setIsShowNotification(true);
                                                }
                                                if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                                    Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                                    intent12.putExtra("type", "USER_DECLINED_GROUP");
                                                    sendBroadcast(intent12);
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
                            };
                            GroupTaskListAPI groupTaskListAPI3 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll3);
                            break;
                        case 3: // NOTIFY_SECONDARY_ADMIN_FOR_USER_REMOVED
                            try {
                                if (jsonObject.has("adminResponse")) {
                                    if (jsonObject.getString("adminResponse").equalsIgnoreCase("disapproved")) {
                                        logout("2042");
                                    } else {
                                        if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                            Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                            intent12.putExtra("type", "NOTIFY_SECONDARY_ADMIN_FOR_USER_REMOVED");
                                            intent12.putExtra("message", jsonObject.toString());
                                            sendBroadcast(intent12);
                                        }
                                        if (loginStatus && isSameCompanyMQTT) {
                                            sessionManager.setIsShowNotification(true);
                                        }
                                    }
                                } else {
                                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                                        intent12.putExtra("type", "NOTIFY_SECONDARY_ADMIN_FOR_USER_REMOVED");
                                        intent12.putExtra("message", jsonObject.toString());
                                        sendBroadcast(intent12);
                                    }
                                    if (loginStatus && isSameCompanyMQTT) {
                                        sessionManager.setIsShowNotification(true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The return skips the row insert, the per-company count increment and
                            // the final generateNotification.
                            return;
                        case 4: // USER_ACCOUNT_REMOVED
                            // The per-user topic for the removed company is dropped first, keyed
                            // by the stored user_id.
                            unSubscribe(MqttUtil.getUserTopic(jsonObject.getString("invitedForCompanyId"), PrefsUtil.fetchPrefString(this, "user_info", "user_id")));
                            values.put("userID", jsonObject.getString("userId"));
                            values.put("companyID", jsonObject.getString("companyId"));
                            values.put("groupName", jsonObject.getString("invitedForCompanyName"));
                            values.put("groupOwnerID", jsonObject.getString("senderUserId"));
                            values.put("groupOwnerName", jsonObject.getString("invitedByUserName"));
                            values.put("groupID", jsonObject.getString("invitedForCompanyId"));
                            values.put("groupOwnerDesignation", jsonObject.getString("invitedByUserDesignation"));
                            try {
                                // From Lollipop on, the cached company list file is edited in
                                // place. Below that, the list is fetched again from the server
                                // without a token, using the stored mobile country code and
                                // number.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // If company_list.txt is missing or is not a JSON array, the
                                    // exception is caught below. The user topic is already dropped
                                    // and the row fields are already set, so the row is still
                                    // stored.
                                    File f = new File(getFilesDir(), "company_list.txt");
                                    FileReader fr = new FileReader(f);

                                    BufferedReader br = new BufferedReader(fr);
                                    String line;
                                    StringBuilder sb = new StringBuilder();
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    String fetchData = sb.toString();
                                    JSONArray jsonArray = new JSONArray(fetchData);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        // Entries are matched by exact, case-sensitive companyId
                                        // against the removed company.
                                        if (jsonObject1.getString("companyId").equals(jsonObject.getString("invitedForCompanyId"))) {
                                            jsonArray.remove(i);
                                        }
                                    }
                                    // company_count follows the array length after the removal.
                                    // For example, three companies with one removed store 2.
                                    PrefsUtil.insertUpdatePrefInt(MessageService.this, "user_info", "company_count", jsonArray.length());
                                    // FileWriter without the append flag replaces the whole file
                                    // with the shortened array.
                                    FileWriter writer = new FileWriter(f);
                                    writer.write(jsonArray.toString());
                                    writer.flush();
                                    writer.close();
                                } else {
                                    JSONObject jsonObjectLogin = new JSONObject();
                                    jsonObjectLogin.put("mobileCountryCode", PrefsUtil.fetchPrefString(MessageService.this, "user_info", "mobile_country_code"));
                                    jsonObjectLogin.put("mobileNo", PrefsUtil.fetchPrefString(MessageService.this, "user_info", "mobile_no"));
                                    // With no network on older devices, a toast is shown and the
                                    // cached list is left as it was.
                                    if (!ConnectionUtil.isNetworkAvailable(MessageService.this)) {
                                        Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
                                    } else {
                                        // The login lookup body is sent as UTF-8 JSON built from
                                        // the two stored phone fields.
                                        RequestBody loginApiBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectLogin.toString());
                                        callBackId = 4;
                                        Call<ResponseBody> listUserCompaniesCall = apiInterfaceWithDomain.listActiveCompaniesNoAuth(loginApiBody);
                                        listUserCompaniesCall.enqueue(new Callback<ResponseBody>() {
                                            @EverythingIsNonNull
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                try {
                                                    switch (response.code()) {
                                                        //list user company success
                                                        case 200:
                                                            if (response.body() != null) {
                                                                // On success, the server's list replaces both
                                                                // company_count and the cached company_list.txt
                                                                // file.
                                                                JSONArray jsonArray = new JSONArray(response.body().string());
                                                                PrefsUtil.insertUpdatePrefInt(MessageService.this, "user_info", "company_count", jsonArray.length());
                                                                File f = new File(getFilesDir(), "company_list.txt");
                                                                FileWriter writer = new FileWriter(f);
                                                                writer.write(jsonArray.toString());
                                                                writer.flush();
                                                                writer.close();
                                                            }
                                                            break;
                                                        default:
                                                            switch (response.code()) {
                                                                case 401:
                                                                    if (response.errorBody() != null) {
                                                                        Util.logout(MessageService.this, response.errorBody().string());
                                                                    }
                                                                    break;
                                                                case 406:
                                                                    if (response.errorBody() != null) {
                                                                        Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                                                                    }
                                                                    break;
                                                                case 412:
                                                                case 500:
                                                                    try {
                                                                        if (response.errorBody() != null) {
                                                                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                                                            Util.displayMessageToast(jsonObject.getString("message"), MessageService.this);
                                                                        }
                                                                    } catch (Exception e1) {
                                                                        try {
                                                                            Util.printLog("MessageService", "Exception : " + e1.getMessage());
                                                                        } catch (Exception e2) {
                                                                            e2.printStackTrace();
                                                                        }
                                                                    }
                                                                    break;
                                                                default:
                                                                    if (response.errorBody() != null) {
                                                                        Util.printLog("MessageService", response.errorBody().string());
                                                                    }
                                                                    break;
                                                            }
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
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    Util.printLog("value of ", " database insertion done 1269");
                    // Runs for every path that breaks out of the inner switch, including default,
                    // so an action in this case always stores a row.
                    NotificationDataBase.insertNotification(MessageService.this, values);
                    // The notification screen is told to reload only for events about the current
                    // company.
                    if (isSameCompanyMQTT) {
                        if (NotificationActivity.isVisible) {
                            Intent intent12 = new Intent("NOTIFICATION_ACTIVITY");
                            sendBroadcast(intent12);
                        }
                    }
                    // The unread count is kept per company in the "notification_count"
                    // preferences, keyed by companyId. It goes up by one per stored row, so a
                    // stored 3 becomes 4.
                    int recordCount = PrefsUtil.fetchPrefInt(this, "notification_count", jsonObject.getString("companyId"));
                    PrefsUtil.insertUpdatePrefInt(this, "notification_count", jsonObject.getString("companyId"), recordCount + 1);
                    // The dashboard badge update is sent only when the event is for the current
                    // company and the dashboard is visible.
                    if (isSameCompanyMQTT) {
                        if (DashBoardActivity.isActivityVisible) {
                            Intent intent1 = new Intent("DASHBOARD_ACTIVITY");
                            intent1.putExtra("type", "NOTIFICATION");
                            sendBroadcast(intent1);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Reached by every case that ends in break, including INITIATED and unknown actions
            // through default. It is not reached by cases that return or by any exception caught
            // below. Work inside the refresh callbacks runs later and does not hold this call
            // back.
            generateNotification(jsonObject, loginStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
