package com.beltara.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.NotificationActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.apiutil.APIInterface;
import com.beltara.broadcastreceiver.NotificationBroadcast;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.CompanyInviteModel;
import com.beltara.models.EventMessage;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.Map;
import okhttp3.ResponseBody;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Background service that owns the MQTT client. It receives action results, arrived messages and
 * connection events through the three Paho callback interfaces it implements.
 */
@SuppressWarnings("deprecation")
public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {
    private static final String AWS_TAG = "AWS_Connection ";  // Tag for AWS logs
    private static final int COMPANY_LIST = 4;
    private static final int GROUP_LIST = 6;
    private static final int LOGOUT = 1;
    private static final String LOG_TAG = "MessageService";
    private static final String MS_TAG = "MessageArrived: ";
    private static final int PENDING_NOTIFICATION = 3;
    /**
     * MQTT QoS 1 means at-least-once delivery, so one message can arrive more than once.
     * checkDuplicity drops repeats by uuid.
     */
    private static final int QOS = 1;
    private static final int SUBSCRIPTION_LIST = 0;
    private static final String TAG = "MessageService";
    private static final int UNSUBSCRIBE_LIST = 2;
    private static final int UNSUBSCRIPTION_LIST = 7;
    private static final int USER_INFO = 5;
    public static Map<String, Integer> groupMemberCount;
    public static boolean isConnectedToServer;
    public static boolean isMessageServiceRunning;
    public static MessageService mqttService;
    public static Map<String, Integer> notificationIdMap;
    public String CHANNEL_ID;
    private String UserId;
    private byte[] accessToken;
    private byte[] accessTokenIV;
    private APIInterface apiInterfaceWithDomain;
    private byte[] byteCompanyId;
    private byte[] byteCompanyIdIV;
    private int callBackId;
    public MqttAndroidClient client;
    private DeCryptor deCryptor;
    private EnCryptor enCryptor;
    private boolean isGroupListCalled;
    private boolean isSurveyCalled;
    private boolean isUserInfoCalled;
    private NotificationManager notificationManager;
    private SessionManager sessionManager;
    private final int notificationLeadId = 0;
    private final boolean tlsConnection = true;
    public NotificationChannel mChannel = null;
    private int notificationId = 0;
    private int isConnectionCounter = 0;
    private int subscriptionListLength = 0;
    private int successfulSubscribedListLength = 0;
    private int subscribedFlag = 0;
    private String comapnyId = "";
    private String groupId = "";
    private String loggedInUserId = "";
    private boolean shouldShowCompanyInvite = false;
    private String strAccessToken = "";
    private String strCompanyId = "";

    public MessageService() {
    }

    /**
     * Sets shouldShowCompanyInvite before the request, so it is true even if the request fails.
     * Fetches the pending invitations for the current company and hands them to the dashboard by
     * broadcast.
     */
    private void callCompanyInvitationsList(String message) {
        shouldShowCompanyInvite = true;
        apiInterfaceWithDomain.getCompanyInvitationList(strCompanyId, "Bearer " + strAccessToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.printLog(TAG, "Exception : " + t.getMessage());
            }

            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                try {
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        if (response.body() != null) {
                            CompanyInviteModel companyInviteModel = new Gson().fromJson(response.body().string(), CompanyInviteModel.class);
                            // Broadcasts only when at least one invitation came back. A missing or
                            // empty list sends nothing.
                            if (companyInviteModel != null && companyInviteModel.getResponse() != null && companyInviteModel.getResponse().size() > 0) {
                                // Serialises the parsed model again, so the receiver gets only the
                                // fields that CompanyInviteModel maps, not the raw body.
                                String notificationReceived = new Gson().toJson(companyInviteModel);

                                Intent bcIntent = new Intent("DASHBOARD_ACTIVITY");
                                bcIntent.putExtra("type", "JOIN_COMPANY_INVITATION");
                                bcIntent.putExtra("message", notificationReceived);
                                sendBroadcast(bcIntent);
                            }
                        }
                    } else if (statusCode == 401) {
                        if (response.errorBody() != null) {
                            Util.logout(MessageService.this, response.errorBody().string());
                        }
                    } else if (statusCode == 406) {
                        if (response.errorBody() != null) {
                            Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                        }
                    } else if (statusCode == 412 || statusCode == 500) {
                        if (response.errorBody() != null) {
                            // An error body that is not JSON, or that lacks "message", throws here
                            // and is only logged by the catch below.
                            JSONObject object = new JSONObject(response.errorBody().string());
                            Util.displayMessageToast(object.getString("message"), MessageService.this);
                        }
                    }
                } catch (Exception e) {
                    Util.printLog(TAG, "Exception : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Refreshes the group list and then the survey list, whichever way the group call ends.
     * isSurveyCalled lets only the first completion start the survey step, and later calls skip it
     * while the flag stays set.
     */
    private synchronized void callGroupList(JSONObject object, boolean isMqtt, String message,
                                            boolean isFcm, PostDataColumns postDataColumns) {

        new GroupTaskListAPI(this, new SuccessErrorCallback() {
            @Override
            public void onError() {
                Util.printLog(TAG, "Line 4535 ->GroupList  Call Thread Name : " + Thread.currentThread().getName());
                if (!isSurveyCalled) {
                    isSurveyCalled = true;
                    callSurveyList(object, isMqtt, message, isFcm, postDataColumns);
                }
            }

            @Override
            public void onSuccess() {
                Util.printLog(TAG, "Line 4464 ->GroupList Call Thread Name : " + Thread.currentThread().getName());
                if (!isSurveyCalled) {
                    isSurveyCalled = true;
                    callSurveyList(object, isMqtt, message, isFcm, postDataColumns);
                }
            }
        });

    }

    /**
     * Handles a payload once the lists are refreshed. The order matters: the duplicate check runs
     * first and records the uuid, so a repeated message is not shown, acknowledged or notified a
     * second time.
     */
    private synchronized void callSurveyList(JSONObject object, boolean isMqtt, String message,
                                             boolean isFcm, PostDataColumns postDataColumns) {
        new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
            @Override
            public void onSuccess() {
                try {
                    Util.printLog(TAG, "Line 4592 ->SurveyList  Call Thread Name : " + Thread.currentThread().getName());
                    // A duplicate returns here, before any delivery receipt or acknowledgement is
                    // sent.
                    if (checkDuplicity(object, isMqtt)) {
                        return;
                    }

                    messageArrived(message, isFcm, true);

                    //Mobile Side Delivery Acknowledgement

                    if (object.has("receiverUserId")) {
                        sendDelivery(postDataColumns, object.getString("receiverUserId"));
                    }

                    sendAcknowledgement(postDataColumns);

                    generateNotification(object, isFcm);
                    // A payload without "type" throws here, which skips the event post and the
                    // user info refresh. The message, acknowledgement and notification have
                    // already been handled.
                    if (object.getString("type").startsWith("MY_CONTENT")) {
                        EventMessage msg = new EventMessage();
                        msg.setId(7);
                        msg.setMessage(object.toString());
                        EventBus.getDefault().post(msg);
                    }
                    // The user profile is refreshed at most once while isUserInfoCalled stays set,
                    // not once per message.
                    if (!isUserInfoCalled) {
                        isUserInfoCalled = true;
                        Util.printLog(TAG, "Line 4609 ->User Info Call Thread Name : " + Thread.currentThread().getName());

                        fetchNewUserInfo("UPDATE_USER_PROFILE_EVENT", object.getString("companyId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    Util.printLog(TAG, "Line 4620 ->SurveyList  Call Thread Name : " + Thread.currentThread().getName());
                    // On this path the log entry always takes its date from "dateTime".
                    if (checkDuplicity(object, false)) {
                        return;
                    }

                    messageArrived(message, isFcm, true);

                    //Mobile Side Delivery Acknowledgement

                    if (object.has("receiverUserId")) {
                        sendDelivery(postDataColumns, object.getString("receiverUserId"));
                    }
                    sendAcknowledgement(postDataColumns);
                    generateNotification(object, isFcm);
                    if (object.getString("type").startsWith("MY_CONTENT")) {
                        EventMessage msg = new EventMessage();
                        msg.setId(7);
                        msg.setMessage(object.toString());
                        EventBus.getDefault().post(msg);
                    }
                    if (!isUserInfoCalled) {
                        isUserInfoCalled = true;
                        Util.printLog(TAG, "Line 4609 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                        // Same one-time profile refresh as on the success path, run through
                        // FetchUserAyncTask.
                        new FetchUserAyncTask("UPDATE_USER_PROFILE_EVENT", object.getString("companyId")).execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param object - Payload Data
     * @param isFcm  - False for Local
     * @return -> true for Duplicate, false for not Duplicate
     */
    private boolean checkDuplicity(JSONObject object, boolean isFcm) {
        // Checking also records the message. The first call for a uuid inserts it and returns
        // false, and every later call with that uuid returns true. If the lookup or the insert
        // throws, the message is treated as new.
        try {
            // Fetching Log and Validation - if Duplicated - returns true
            if (PostDataBase.hasLog(MessageService.this, object.optString("uuid"))) {
                return true;
            } else {
                // Inserting Fresh Data in Database
                ContentValues contentValues = new ContentValues();
                contentValues.put("uuid", object.optString("uuid"));

                // FCM payloads carry "timeStamp" and local ones carry "dateTime". The log stores
                // whichever matches the source.
                if (isFcm) {
                    contentValues.put("date", object.optString("timeStamp"));
                } else {
                    contentValues.put("date", object.optString("dateTime"));
                }
                PostDataBase.insertLog(MessageService.this, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Check Subscription Status of Respected User
     * If User Subscription Count is Less Than Topic Count then Again Subscribe the Topics
     */
    private void checkSubscription() {

        // Needs a live connection. With no client, or a disconnected one, nothing is retried here.
        if (client != null) {
            if (client.isConnected()) {
                Util.printLog(TAG, "checkSubscription called");
            } else {
                return;
            }
        } else {
            return;
        }

        // Both counters are zeroed before the request, so they count only this round. If the
        // network is down they stay at zero, the check above is then false, and later calls do
        // nothing until a new topic list sets them again.
        if (successfulSubscribedListLength < subscriptionListLength) {
            subscriptionListLength = 0;
            successfulSubscribedListLength = 0;
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            } else {
                callBackId = 0;
                apiInterfaceWithDomain.getGroupTopics(strCompanyId, "Bearer " + strAccessToken).enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            int statusCode = response.code();
                            if (statusCode == 200) {
                                if (response.body() != null) {
                                    JSONObject mJsonObject = new JSONObject(response.body().string());
                                    JSONArray topicArray = mJsonObject.getJSONArray("groupTopicName");
                                    // Counts only the topics the server listed. The extra
                                    // base-topic subscriptions made for "admin" topics below are
                                    // not included.
                                    subscriptionListLength = topicArray.length();

                                    for (int i = 0; i < topicArray.length(); i++) {
                                        String topic = topicArray.getString(i);
                                        /*topic Subscription*/
                                        subscribeCallback(topic);
                                        if (topic.endsWith("admin")) {
                                            // Drops the last six characters, which is "admin" plus
                                            // one separator. For example "team/admin" becomes
                                            // "team", so both the admin topic and its base topic
                                            // get subscribed.
                                            topic = topic.substring(0, topic.length() - 6);
                                            subscribeCallback(topic);
                                        }
                                    }
                                }
                            } else if (statusCode == 401) {
                                if (response.errorBody() != null) {
                                    Util.logout(MessageService.this, response.errorBody().string());
                                }
                            } else if (statusCode == 406) {
                                if (response.errorBody() != null) {
                                    Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                                }
                            } else if (statusCode == 412 || statusCode == 500) {
                                try {
                                    if (response.errorBody() != null) {
                                        JSONObject object = new JSONObject(response.errorBody().string());
                                        Util.displayMessageToast(object.getString("message"), MessageService.this);
                                    }
                                } catch (Exception e) {
                                    Util.printLog(TAG, "Exception : " + e.getMessage());
                                }
                            } else {
                                // unknown error
                                if (response.errorBody() != null) {
                                    Util.printLog(TAG, response.errorBody().string());
                                }
                            }
                        } catch (Exception mE) {
                            mE.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Logs out locally. It clears the stored login and profile prefs, cancels all notifications,
     * then disconnects MQTT.
     */
    private void clearSession() {
        PrefsUtil.insertUpdatePrefBoolean(this, "login_details", "login_status", false);
        PrefsUtil.removePref(this, "login_details", "access_token");
        PrefsUtil.removePref(this, "user_info", "client_id");
        PrefsUtil.removePref(this, "user_info", "user_id");
        PrefsUtil.removePref(this, "user_info", "company_id");
        PrefsUtil.removePref(this, "login_details", "company_id");
        PrefsUtil.removePref(this, "user_info", "access_code");
        PrefsUtil.removePref(this, "login_details", "face_recognition");
        PrefsUtil.removePref(this, "login_details", "base_image_ur");
        PrefsUtil.removePref(this, "user_info", "isBaseImageApproved");
        PrefsUtil.removePref(this, "user_info", "enable_hierarchy");
        sessionManager.clearPref("mqtt_live_url");
        sessionManager.clearPref("mqtt_live_username");
        sessionManager.clearPref("mqtt_live_password");
        sessionManager.clearPref("home_address");
        sessionManager.clearPref("homeLatLng");
        sessionManager.clearPref("work_location_type");
        sessionManager.clearPref("officeAddress");
        sessionManager.clearPref("isDefaultOfficeAddress");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("base_address");
        sessionManager.clearPref("lastCheckInOutAddress");
        sessionManager.clearPref("isLiveTracking");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("FreshLaunch");
        sessionManager.clearPref("AttendanceBarTeamBased");
        sessionManager.clearPref("AttendanceBarTextTeamBased");
        sessionManager.clearPref("isAutoCheckout");
        sessionManager.clearPref("UserStatus");
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The phone number screen opens only after a successful disconnect. If the service is
        // neither running nor connected, or the disconnect fails, the prefs are cleared but the
        // current screen stays.
        if (isMessageServiceRunning || isConnectedToServer) {
            getInstance().disconnectMQTT(new DisconnectInterface() {
                @Override
                public void onSuccess() {
                    stopSelf();
                    Util.printLog(TAG, "Navigation to Phone Number : 3053");
                    Intent intent = new Intent(MessageService.this, PhoneNumberKT.class);
                    intent.putExtra("mComing", "service");
                    // NEW_TASK is required to start an activity from a Service context. CLEAR_TASK
                    // drops the old back stack, so the user cannot go back into the logged-in
                    // screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Marks the stored invitation for this company as read (read = 1). A payload without
     * "companyId" changes nothing.
     */
    private void companyInvitationAccepted(JSONObject jsonObject) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("read", 1);
            if (jsonObject.has("companyId")) {
                NotificationDataBase.updateJoinInvitation(MessageService.this, contentValues, jsonObject.getString("companyId"));
            }
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    private void companyInvitationNotification(JSONObject jsonObject) {
        try {
            // Every call takes the next id, so intents built for different invitations carry
            // distinct ids.
            notificationId++;
            Intent intent = new Intent(this, DashBoardActivity.class);
            // A current-time action makes each intent differ from earlier ones, since intents with
            // equal action, data and component count as the same under Intent.filterEquals.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Reads "invitedForCompanyId", while the join request variant below reads "companyId".
            // A missing key throws and is only logged.
            intent.putExtra("companyId", jsonObject.getString("invitedForCompanyId"));
            intent.putExtra("id", notificationId);
            intent.putExtra("action", "JOIN_COMPANY_INVITATION");
            intent.putExtra("timeStamp", jsonObject.getString("timeStamp"));
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("id", notificationId);
            Intent dismissIntent = new Intent(this, NotificationBroadcast.class);
            dismissIntent.putExtra("companyId", jsonObject.getString("invitedForCompanyId"));
            dismissIntent.putExtra("id", notificationId);
            dismissIntent.setAction(Long.toString(System.currentTimeMillis()));
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Builds the same intents as companyInvitationNotification, but for a join request, keyed by
     * "companyId".
     */
    private void companyInvitationNotificationTry(JSONObject jsonObject) {
        try {
            notificationId++;
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("companyId", jsonObject.getString("companyId"));
            intent.putExtra("id", notificationId);
            intent.putExtra("action", "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST");
            intent.putExtra("timeStamp", jsonObject.getString("timeStamp"));
            Intent notification = new Intent(this, NotificationActivity.class);
            notification.setAction(Long.toString(System.currentTimeMillis()));
            notification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notification.putExtra("id", notificationId);
            Intent dismiss = new Intent(this, NotificationBroadcast.class);
            dismiss.putExtra("companyId", jsonObject.getString("companyId"));
            dismiss.putExtra("id", notificationId);
            dismiss.setAction(Long.toString(System.currentTimeMillis()));
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Deletes the cache directory itself along with its contents. Any failure is ignored, so the
     * cache may be left partly deleted.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first failure and returns false, leaving the remaining entries in place. A null or
     * non-existent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
