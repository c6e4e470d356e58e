package com.beltara.services;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.NotificationActivity;
import com.beltara.apiutil.APIInterface;
import com.beltara.broadcastreceiver.NotificationBroadcast;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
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

/**
 * Service that handles the connection to the MQTT server and the events received from it.
 */
public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {
    public static MessageService mqttService;
    private SessionManager sessionManager;
    private int notificationId = 0;
    private String strCompanyId, strAccessToken;
    private APIInterface apiInterfaceWithDomain;
    private boolean isUserInfoCalled = false;

/**
 * Synchronized only covers building and enqueuing the request; the reply arrives later on
 * Retrofit's callback thread, outside this lock.
 */
private synchronized void fetchNewUserInfo(final String strEventType, String companyId) {
        // With no network, no request is made and the in-progress flags are left as they are.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessageToast(getString(R.string.no_internet_connection), this);
        } else {
            Util.printLog("MessageService", "Line 1358 ->User Info Call Thread Name : " + Thread.currentThread().getName());

            try {
                final JSONObject jObjParam = new JSONObject();
                jObjParam.put("deviceId", sessionManager.getDeviceId());
                jObjParam.put("deviceType", "MOBILE");
                jObjParam.put("deviceOs", "android");
                jObjParam.put("deviceToken", sessionManager.getFCMToken());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),

                        jObjParam.toString());
                Util.printLog("User Info Call", " Payload : " + jObjParam.toString());

                // The access token goes in a Bearer authorization header; strCompanyId selects the
                // endpoint, while companyId is only passed on to Util.setUserInfoPref.
                Call<ResponseBody> call = apiInterfaceWithDomain.getUserInfo(strCompanyId, body, "Bearer " + strAccessToken);
                call.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Every exit path (failure, response, exception) clears isUserInfoCalled
                        // so a later event can request user info again.
                        isUserInfoCalled = false;
                        // The constant is on the left so a null strEventType compares false
                        // instead of throwing. The group-list and survey flags are cleared only
                        // for profile-update events.
                        if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(strEventType)) {
                            isGroupListCalled = false;
                            isSurveyCalled = false;
                        }
                        Util.printLog("User Info Call", " Payload : Exception " + t.getMessage());
                        Util.printLog("MessageService", "User Info Exception : " + t.getMessage());
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            Util.printLog("MessageService", "Line 1375 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                            isUserInfoCalled = false;
                            if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(strEventType)) {
                                isGroupListCalled = false;
                                isSurveyCalled = false;
                            }
                            switch (response.code()) {
                                case 200:
                                    if (response.body() != null) {
                                        // A response body can be read only once, so it is read
                                        // here and parsed straight into JSON; malformed JSON falls
                                        // to the outer catch.
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        Util.setUserInfoPref(MessageService.this, jsonObject.toString(),
                                                strCompanyId, strEventType, companyId);
                                    }
                                    break;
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
                                // 412 and 500 both show the server's "message" field as a toast; a
                                // missing field or bad JSON is only logged.
                                case 412:
                                case 500:
                                    try {
                                        if (response.errorBody() != null) {
                                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                            Util.printLog("User Info Call", " Payload : message " + jsonObject.getString("message"));
                                            Util.displayMessageToast(jsonObject.getString("message"), MessageService.this);
                                        }
                                    } catch (Exception e) {
                                        Util.printLog("MessageService", "Exception : " + e.getMessage());
                                    }
                                    break;
                                default:
                                    if (response.errorBody() != null) {
                                        Util.printLog("MessageService", response.errorBody().string());
                                    }
                                    break;
                            }

                        } catch (Exception e) {
                            isUserInfoCalled = false;
                            if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(strEventType)) {
                                isGroupListCalled = false;
                                isSurveyCalled = false;
                            }
                            Util.printLog("User Info Call", " Payload : Exception " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                isUserInfoCalled = false;
                if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(strEventType)) {
                    isGroupListCalled = false;
                    isSurveyCalled = false;
                }
                Util.printLog("User Info Call", " Payload : Exception " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void groupInvitationNotification(JSONObject data) {
        try {
            // Incremented before use, so the first id is 1 and each notification gets its own id.
            notificationId++;
            Intent intent = new Intent(this, DashBoardActivity.class);
            // A unique action per call keeps intents from comparing equal, so PendingIntents built
            // from them do not share or overwrite extras.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            // NEW_TASK is required to start an activity from a Service; CLEAR_TASK replaces any
            // existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // getString throws if "groupId" or "timeStamp" is absent; the catch below swallows it
            // after notificationId has already advanced.
            intent.putExtra("groupId", data.getString("groupId"));
            intent.putExtra("id", notificationId);
            intent.putExtra("action", "GROUP_CREATED");
            intent.putExtra("timeStamp", data.getString("timeStamp"));
            Intent pendingIntent = new Intent(this, NotificationActivity.class);
            pendingIntent.setAction(Long.toString(System.currentTimeMillis()));
            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent.putExtra("id", notificationId);
            Intent deleteIntent = new Intent(this, NotificationBroadcast.class);
            deleteIntent.putExtra("groupId", data.getString("groupId"));
            deleteIntent.putExtra("id", notificationId);
            deleteIntent.putExtra("strAccessToken", strAccessToken);
            deleteIntent.putExtra("strCompanyId", strCompanyId);
            deleteIntent.setAction(Long.toString(System.currentTimeMillis()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void generateNotification(JSONObject jsonObject, boolean isMyContent) {
        // Absent fields stay empty strings, so the checks below never see null.
        String groupId = "", userId = "", type = "";
        try {
            if (jsonObject.has("groupId")) {
                groupId = jsonObject.getString("groupId");
            }
            if (jsonObject.has("senderUserId")) {
                userId = jsonObject.getString("senderUserId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isMyContentNotification = false;
        try {
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            isMyContentNotification = type.equals("MY_CONTENT_TEXT") || type.equals("MY_CONTENT_IMAGE")
                    || type.equals("MY_CONTENT_VIDEO") || type.equals("MY_CONTENT_AUDIO");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Order matters: a payload with neither group nor sender always notifies, and MY_CONTENT
        // types notify even when their screen is open.
        if (groupId.isEmpty() && userId.isEmpty()) {
            groupPostNotification(jsonObject);
        } else if (isMyContentNotification) {
            groupPostNotification(jsonObject);
        } else if ((GroupPost.isVisible && groupId.equals(GroupPost.currentGroup.getId())) || (IndividualChat.isVisible && IndividualChat.otherUserId.equals(userId))) {
            //No Notification
        } else {
            // Any other message notifies only when the caller passes isMyContent.
            if (isMyContent) {
                groupPostNotification(jsonObject);
            }
        }
        Util.printLog("MS:2521", " generateNotification: data: " + jsonObject);
    }

    private void groupArchiveRemoveNotification(String groupId, String action) {
        notificationId++;
        Intent notificationActivityIntent = new Intent(this, NotificationActivity.class);
        notificationActivityIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent notificationActivityPendingIntent = PendingIntent.getActivity(this, 0, notificationActivityIntent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Returns the static field as is; it is null until something assigns it.
     */
    public synchronized static MessageService getInstance() {
        return mqttService;
    }

    private boolean isGroupListCalled, isSurveyCalled;
}
