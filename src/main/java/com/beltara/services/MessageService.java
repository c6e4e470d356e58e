/*
 * Keeps the app's MQTT connection open as a sticky Android service, built on a Paho
 * MqttAndroidClient, and routes every JSON payload that arrives on the subscribed user, group and
 * admin topics by its "action" field. onCreate decrypts the access token and company id, and
 * onStartCommand calls connectToMqtt. The connect success handler publishes presence, subscribes
 * to the user topic and subscribes to each group topic it fetches from the server over Retrofit.
 * The MQTT messageArrived callback picks one of two switches by whether the payload's companyId
 * matches the current company. Its cases deduplicate posts by uuid, store them, publish DELIVERED
 * and ACKNOWLEDGE receipts, raise per-group unread counts in preferences, broadcast intents to
 * open screens and post system notifications. State is shared through the static instance and
 * connection flags, notificationIdMap and groupMemberCount, and through three instance flags that
 * let only one profile-refresh chain run at a time.
 */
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

import android.app.PendingIntent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import com.beltara.activities.CallLogActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.activities.LeadPost;
import com.beltara.activities.NoNetwork;
import com.beltara.activities.TaskDetails;
import com.beltara.activities.VideoActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.application.App;
import com.beltara.databases.VideoDataBase;
import com.beltara.interfaces.PendingPublishInterface;
import com.beltara.interfaces.PublishInterface;
import com.beltara.interfaces.SuccessErrorInterface;
import com.beltara.models.ActiveCountPojo;
import com.beltara.models.GroupData;
import com.beltara.models.NotificationColumns;
import com.beltara.models.OfficeAddress;
import com.beltara.utils.DateUtil;
import com.beltara.utils.MqttUtil;
import com.google.gson.JsonObject;
import com.ralleria.calendar.pro.helpers.EventsHelper;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

@SuppressWarnings("deprecation")
public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {
    private static final String AWS_TAG = "AWS_Connection ";  // Tag for AWS logs
    /**
     * Request codes written to callBackId just before an API call is queued. SUBSCRIPTION_LIST is
     * written before each group-topic fetch, PENDING_NOTIFICATION before the invitation-resend
     * request and COMPANY_LIST before the company-list request. The other codes are declared
     * alongside them.
     */
    private static final int COMPANY_LIST = 4;
    private static final int GROUP_LIST = 6;
    private static final int LOGOUT = 1;
    private static final String LOG_TAG = "MessageService";
    private static final String MS_TAG = "MessageArrived: ";
    private static final int PENDING_NOTIFICATION = 3;
    /**
     * Level 1 is MQTT's at-least-once delivery. The publish and subscribe calls in this class all
     * pass 1 literally. Because the broker may deliver the same message more than once at this
     * level, incoming posts are checked against the uuid log in checkDuplicity before they are
     * stored.
     */
    private static final int QOS = 1;
    private static final int SUBSCRIPTION_LIST = 0;
    private static final String TAG = "MessageService";
    private static final int UNSUBSCRIBE_LIST = 2;
    private static final int UNSUBSCRIPTION_LIST = 7;
    private static final int USER_INFO = 5;
    /**
     * Static, so one map is shared by every instance of the service. It is keyed by group id, and
     * entries are removed when the user leaves a group or the group is archived.
     * Keyed by group id, and by group id plus "_admin" for admin counts. Filled by
     * updateGrpUserCount and recreated on every onCreate.
     */
    public static Map<String, Integer> groupMemberCount;
    /**
     * Mirrors client.isConnected(). It is refreshed in connectionLost, connectComplete, the
     * connect success handler, the retry handler and disconnectMQTT. clearSession and the
     * GROUP_ADMIN_UPDATED case read it before they use the connection, and because it is static,
     * other classes can read it too.
     */
    public static boolean isConnectedToServer;
    /**
     * Set true in onCreate and false at the start of disconnectMQTT. clearSession goes through the
     * disconnect only when this flag or isConnectedToServer is true.
     */
    public static boolean isMessageServiceRunning;
    /**
     * The instance most recently created by onCreate, handed out by getInstance. It is static so
     * that activities and helpers can publish or subscribe through the live connection without
     * binding to the service.
     */
    public static MessageService mqttService;
    /**
     * Notification Id using hash map
     */
    public static Map<String, Integer> notificationIdMap;
    /**
     * Set in onCreate from the channel-name string resource. It serves as both the
     * NotificationChannel id and the builder's channel id, so the channel registered and the
     * channel each notification names are always the same.
     */
    public String CHANNEL_ID;
    /**
     * Refreshed from the user_info preference each time a presence payload is built, so it follows
     * the stored user id rather than a value fixed when the service was created.
     */
    private String UserId;
    /**
     * Base64-decoded ciphertext and IV of the stored access token. On API 23 and later onCreate
     * passes both to DeCryptor to produce strAccessToken; older versions read the token directly.
     */
    private byte[] accessToken;
    private byte[] accessTokenIV;
    private APIInterface apiInterfaceWithDomain;
    /**
     * Ciphertext and IV of the stored company id, decrypted the same way into strCompanyId on API
     * 23 and later.
     */
    private byte[] byteCompanyId;
    private byte[] byteCompanyIdIV;
    /**
     * Records which request was queued last. It is written before the group-topic,
     * invitation-resend and company-list requests.
     */
    private int callBackId;
    public MqttAndroidClient client;
    private DeCryptor deCryptor;
    private EnCryptor enCryptor;
    /**
     * Guards for the profile-refresh chain. isGroupListCalled stops a second
     * UPDATE_USER_PROFILE_EVENT from starting callGroupList, isSurveyCalled lets only one of
     * GroupTaskListAPI's callbacks start callSurveyList, and isUserInfoCalled lets only one
     * user-info request run at a time. When the event type is UPDATE_USER_PROFILE_EVENT, the
     * user-info callbacks clear all three, which reopens the chain.
     */
    private boolean isGroupListCalled;
    private boolean isSurveyCalled;
    private boolean isUserInfoCalled;
    /**
     * Obtained in onCreate. It is used to register the channel, post notifications and cancel them
     * when the account is removed.
     */
    private NotificationManager notificationManager;
    private SessionManager sessionManager;
    private final int notificationLeadId = 0;
    private final boolean tlsConnection = true;
    /**
     * Built by manageChannel on API 26 and later. It stays null on older versions, which have no
     * notification channels.
     */
    public NotificationChannel mChannel = null;
    /**
     * Incremented by the invitation builders and by groupPostNotification for each new uuid.
     * showNotification always posts under the current value, so each advance gives the next
     * notification its own slot instead of replacing the previous one. The counter belongs to the
     * instance and starts again at 0 after every onCreate.
     */
    private int notificationId = 0;
    /**
     * Counts the connection retries scheduled by onFailure. The connect success handler resets it
     * to 0; when it reaches 6 the service stops itself and the no-network screen may be shown.
     */
    private int isConnectionCounter = 0;
    /**
     * Number of topics in the last group-topic response. checkSubscription compares it with
     * successfulSubscribedListLength, the number of subscribe confirmations counted by
     * subscribeCallback, and both are zeroed before each refetch.
     */
    private int subscriptionListLength = 0;
    private int successfulSubscribedListLength = 0;
    /**
     * Retry counter for subscribeAcceptance. It is shared by every topic passed to that method and
     * zeroed by any successful subscribe.
     */
    private int subscribedFlag = 0;
    /**
     * Company and group of the post whose receipt is being processed. They are set before
     * updateGroupMsgStatus because manageDeliveryReadStatus matches them against the stored
     * active-group counts. storeDataIntoDB also overwrites comapnyId, and a BACKEND_ACKNOWLEDGE
     * payload clears it.
     */
    private String comapnyId = "";
    private String groupId = "";
    /**
     * Read once in onCreate. manageDeliveryReadStatus compares it with each group's creator to
     * decide how many receipts a post needs.
     */
    private String loggedInUserId = "";
    private boolean shouldShowCompanyInvite = false;
    /**
     * Filled in onCreate and sent on every API call, the company id as a path value and the token
     * after "Bearer " as the authorization value. strCompanyId is also matched against each
     * payload's companyId to choose which of messageArrived's two switches handles it. Both keep
     * their empty defaults if decryption throws.
     */
    private String strAccessToken = "";
    private String strCompanyId = "";

    /**
     * Android creates the service through this no-argument constructor. All setup waits for
     * onCreate, where a Context is available.
     */
    public MessageService() {
    }

    /**
     * Fetches the pending company invitations and, when at least one exists, broadcasts the whole
     * list as JSON to the dashboard with type JOIN_COMPANY_INVITATION. insertNotification calls
     * this instead of posting a system notification while the dashboard is on screen, so the
     * dashboard can present the invitations itself.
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
                    // Status handling shared by the API calls in this class: 200 reads the body,
                    // 401 passes the error body to Util.logout, 406 passes it to
                    // Util.updatePrivacyPolicy, and 412 or 500 shows the "message" field of the
                    // JSON error body as a toast. Other codes are ignored here and only logged in
                    // the other calls.
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        if (response.body() != null) {
                            // An OkHttp response body can be read only once, so it is parsed
                            // straight into CompanyInviteModel and then serialized again with Gson
                            // for the broadcast extra.
                            CompanyInviteModel companyInviteModel = new Gson().fromJson(response.body().string(), CompanyInviteModel.class);
                            if (companyInviteModel != null && companyInviteModel.getResponse() != null && companyInviteModel.getResponse().size() > 0) {
                                String notificationReceived = new Gson().toJson(companyInviteModel);

                                // The dashboard listens for this action string. The type extra
                                // tells it which event this is, and the invitation list travels as
                                // a single JSON string extra.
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
                            // An error body that is not JSON throws here, and the outer catch only
                            // logs it, so the user sees no toast.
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
     * Refreshes the group list first and then, whatever the outcome, the survey list;
     * isSurveyCalled makes sure only one of the two callbacks starts callSurveyList. The caller
     * must already have set isGroupListCalled. fetchNewUserInfo or FetchUserAyncTask clears both
     * flags when the chain ends with its user-info request.
     */
    private synchronized void callGroupList(JSONObject object, boolean isMqtt, String message,
                                            boolean isFcm, PostDataColumns postDataColumns) {

        // Creating GroupTaskListAPI is the whole request; the instance is not kept, and the
        // callback decides the next step.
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
     * Runs after the survey list has refreshed, on success or on error, and then handles the held
     * message as a post. The steps are a duplicate check, storing and broadcasting through
     * messageArrived, a DELIVERED receipt, an ACKNOWLEDGE to the backend, a system notification
     * and a MY_CONTENT event, followed by one user-info request. The two callbacks differ only in
     * the date key used by the duplicate check and in how user info is fetched.
     */
    private synchronized void callSurveyList(JSONObject object, boolean isMqtt, String message,
                                             boolean isFcm, PostDataColumns postDataColumns) {
        new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
            @Override
            public void onSuccess() {
                try {
                    Util.printLog(TAG, "Line 4592 ->SurveyList  Call Thread Name : " + Thread.currentThread().getName());
                    // The duplicate check runs after the refreshes rather than before, so the uuid
                    // is logged only when the message is about to be handled. A duplicate returns
                    // before anything is stored, receipted or acknowledged.
                    if (checkDuplicity(object, isMqtt)) {
                        return;
                    }

                    // Calls the private three-argument messageArrived, not the MQTT callback.
                    // delivery is true, so a group or chat screen already open on this post's
                    // group receives it directly.
                    messageArrived(message, isFcm, true);

                    //Mobile Side Delivery Acknowledgement

                    if (object.has("receiverUserId")) {
                        // The DELIVERED receipt goes only to payloads that name a receiver. The
                        // acknowledgement below is published either way.
                        sendDelivery(postDataColumns, object.getString("receiverUserId"));
                    }

                    sendAcknowledgement(postDataColumns);

                    // The isFcm argument becomes generateNotification's gate for ordinary posts;
                    // messageArrived's callers fill it with the login status.
                    generateNotification(object, isFcm);
                    // getString throws when "type" is missing. The catch below then skips the
                    // MY_CONTENT event and the user-info fetch, although the post was already
                    // stored and acknowledged.
                    if (object.getString("type").startsWith("MY_CONTENT")) {
                        EventMessage msg = new EventMessage();
                        // EventBus id 7 carries the raw payload of a MY_CONTENT post to its
                        // subscribers. Ids 0, 2 and 3 are the upload, delivered and read status
                        // events posted elsewhere in this class.
                        msg.setId(7);
                        msg.setMessage(object.toString());
                        EventBus.getDefault().post(msg);
                    }
                    // The flag is set before the request goes out, so a second message arriving
                    // before the response starts no second request. Every finished outcome of the
                    // request clears it again.
                    if (!isUserInfoCalled) {
                        isUserInfoCalled = true;
                        Util.printLog(TAG, "Line 4609 ->User Info Call Thread Name : " + Thread.currentThread().getName());

                        // The event type UPDATE_USER_PROFILE_EVENT also makes the response
                        // handlers clear isGroupListCalled and isSurveyCalled, so the next profile
                        // event can start the whole chain again.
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
                    // The error path always logs the uuid with the dateTime key, whatever isMqtt
                    // was.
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
                        // The same user-info request as fetchNewUserInfo, started from an
                        // AsyncTask instead. It clears the same guard flags when its response or
                        // failure arrives.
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
        // A uuid already in the PostDataBase log means the message was delivered before. Otherwise
        // the uuid is logged now with its date, so the next copy is caught. Example: for two QoS 1
        // copies of uuid U, the first finds no log entry, inserts one and returns false, and the
        // second finds it and returns true. If the database throws, the message is treated as new
        // and handled.
        try {
            // Fetching Log and Validation - if Duplicated - returns true
            if (PostDataBase.hasLog(MessageService.this, object.optString("uuid"))) {
                return true;
            } else {
                // Inserting Fresh Data in Database
                ContentValues contentValues = new ContentValues();
                contentValues.put("uuid", object.optString("uuid"));

                // The date column takes timeStamp when the flag is true and dateTime otherwise.
                // The flag chooses only this key; the uuid test is the same either way.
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

        // Runs only on a connected client. connectToMqtt calls this right after the asynchronous
        // connect is started, so from there it returns at once unless the connection has already
        // completed.
        if (client != null) {
            if (client.isConnected()) {
                Util.printLog(TAG, "checkSubscription called");
            } else {
                return;
            }
        } else {
            return;
        }

        // Fewer confirmed subscriptions than listed topics means a subscribe failed or has not
        // answered yet, so the counters are zeroed and the list is fetched again to subscribe
        // every topic anew. Example: 8 topics listed and 6 confirmations so far gives 6 < 8 and a
        // refetch. Admin topics add a second subscribe for their base topic, so confirmations can
        // exceed the list length, which never triggers a refetch.
        if (successfulSubscribedListLength < subscriptionListLength) {
            subscriptionListLength = 0;
            successfulSubscribedListLength = 0;
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            } else {
                // Recorded before the request is queued, like the other request codes.
                callBackId = SUBSCRIPTION_LIST;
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
                                    // The response is an object whose "groupTopicName" array lists
                                    // the topic strings; without that array getJSONArray throws
                                    // into the catch below.
                                    JSONObject mJsonObject = new JSONObject(response.body().string());
                                    JSONArray topicArray = mJsonObject.getJSONArray("groupTopicName");
                                    // The length is stored before any subscribe is sent;
                                    // confirmations arrive later through subscribeCallback and are
                                    // compared with it on the next check.
                                    subscriptionListLength = topicArray.length();

                                    for (int i = 0; i < topicArray.length(); i++) {
                                        String topic = topicArray.getString(i);
                                        /*topic Subscription*/
                                        subscribeCallback(topic);
                                        // A topic ending in "admin" is also subscribed without its
                                        // last six characters. For example, "c1/g1/admin" also
                                        // subscribes "c1/g1", so an admin receives both the admin
                                        // traffic and the plain group traffic.
                                        if (topic.endsWith("admin")) {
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

    private void clearSession() {
        // login_status is written as false rather than removed, so later boolean reads of it
        // return false. The other login and user keys are removed outright.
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
        // The broker URL and credentials are cleared too, so connectToMqtt cannot connect again
        // with the old account's details.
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

        // When the service is neither marked running nor connected, the disconnect is skipped, and
        // so are the service stop and the screen change below.
        if (isMessageServiceRunning || isConnectedToServer) {
            // getInstance returns the static instance that onCreate last stored, which is normally
            // this service.
            getInstance().disconnectMQTT(new DisconnectInterface() {
                @Override
                public void onSuccess() {
                    // stopSelf only requests that the service end; the activity start below still
                    // runs within this callback.
                    stopSelf();
                    Util.printLog(TAG, "Navigation to Phone Number : 3053");
                    Intent intent = new Intent(MessageService.this, PhoneNumberKT.class);
                    intent.putExtra("mComing", "service");
                    // A service has no task of its own, so NEW_TASK is needed to start an activity
                    // from it, and CLEAR_TASK removes the screens of the logged-out session.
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
     * Marks the stored join-invitation notification for the payload's company as read. A payload
     * without companyId changes nothing.
     */
    private void companyInvitationAccepted(JSONObject jsonObject) {
        try {
            // read = 1 is the only column changed on the matching rows.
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
            // The counter advances first, so the extras, the PendingIntent request codes in
            // showInvitation and the id of the posted notification all use the same new value.
            notificationId++;
            Intent intent = new Intent(this, DashBoardActivity.class);
            // A unique action makes each Intent distinct under Intent.filterEquals, so the system
            // does not hand back an older PendingIntent that carries another invitation's extras.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification opens the dashboard with the invited company's id, this
            // notification's id and the action name, so the dashboard can act on the invitation.
            intent.putExtra("companyId", jsonObject.getString("invitedForCompanyId"));
            intent.putExtra("id", notificationId);
            intent.putExtra("action", "JOIN_COMPANY_INVITATION");
            intent.putExtra("timeStamp", jsonObject.getString("timeStamp"));
            // The notification inbox is launched on top of the dashboard. CLEAR_TOP brings an
            // inbox that is already open to the front instead of stacking a second copy.
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("id", notificationId);
            // Dismissing the notification sends the company id and notification id to
            // NotificationBroadcast; a missing invitedForCompanyId or other field throws before
            // anything is posted.
            Intent dismissIntent = new Intent(this, NotificationBroadcast.class);
            dismissIntent.putExtra("companyId", jsonObject.getString("invitedForCompanyId"));
            dismissIntent.putExtra("id", notificationId);
            dismissIntent.setAction(Long.toString(System.currentTimeMillis()));
            showInvitation(intent, notificationIntent, dismissIntent, jsonObject.getString("invitedForCompanyName"), getString(R.string.invitation_to_join_team)
                    + jsonObject.getString("invitedForCompanyName") + getString(R.string._from_) + jsonObject.getString("invitedByUserName") + ".");
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Same structure as companyInvitationNotification, for a user asking to join the current
     * company; the dashboard intent carries the action USER_REQUEST_FOR_JOIN_COMPANY_REQUEST.
     * userName is read with optString, so a missing name leaves the text without a name instead of
     * cancelling the notification. A missing companyId or timeStamp still throws into the catch,
     * and then nothing is posted.
     */
    private void joinRequestNotification(JSONObject jsonObject) {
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
            showInvitation(intent, notification, dismiss, getString(R.string.join_request_title), jsonObject.optString("userName") + getString(R.string.awaiting_your_approval));
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Deletes the app's cache directory and everything in it. Any exception is swallowed, so a
     * failed delete goes unnoticed by the caller.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes depth first: each child recursively, then the directory itself, because File.delete
     * fails on a directory that is not empty. The first child that cannot be deleted stops the
     * walk and returns false, leaving the remaining children in place. A plain file is deleted
     * directly, and null or a path that is neither a file nor a directory returns false.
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

/**
 * Sends this device's id, type, OS and FCM token to the user-info endpoint and passes a 200
 * response to Util.setUserInfoPref, together with the event type and the payload's company id.
 * Every finished outcome, whether success, an HTTP error, a network failure or an exception,
 * clears isUserInfoCalled. For UPDATE_USER_PROFILE_EVENT it also clears isGroupListCalled and
 * isSurveyCalled.
 */
private synchronized void fetchNewUserInfo(final String strEventType, String companyId) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessageToast(getString(R.string.no_internet_connection), this);
        } else {
            Util.printLog("MessageService", "Line 1358 ->User Info Call Thread Name : " + Thread.currentThread().getName());

            try {
                final JSONObject jObjParam = new JSONObject();
                // The request body describes this installation: the device id and FCM token come
                // from SessionManager, and the type and OS are fixed to MOBILE and android.
                jObjParam.put("deviceId", sessionManager.getDeviceId());
                jObjParam.put("deviceType", "MOBILE");
                jObjParam.put("deviceOs", "android");
                jObjParam.put("deviceToken", sessionManager.getFCMToken());
                // This is OkHttp 3's create(MediaType, String) form; the charset named in the
                // media type is used to encode the JSON text.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),

                        jObjParam.toString());
                Util.printLog("User Info Call", " Payload : " + jObjParam.toString());

                // The call is asynchronous, so the method returns right after queuing it. The
                // synchronized modifier covers only building and queuing the request, not the
                // response handling.
                Call<ResponseBody> call = apiInterfaceWithDomain.getUserInfo(strCompanyId, body, "Bearer " + strAccessToken);
                call.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The flags are cleared on a network failure too; otherwise they would
                        // stay set and block every later profile refresh.
                        isUserInfoCalled = false;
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
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        // Both company ids are handed on: strCompanyId is the
                                        // logged-in company and companyId is the one named by the
                                        // payload that triggered the refresh.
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
                // Reached when building the request fails, so the flags are released even though
                // no request went out.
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

    /**
     * Posts a group or task invitation with the same tap and dismiss arrangement as the company
     * invitations. The dismiss intent also carries the access token and company id, so
     * NotificationBroadcast has what an authenticated request needs. A groupId containing "_task_"
     * is labelled Task and any other is labelled Group. A missing groupId, timeStamp, groupName or
     * groupOwnerName throws, and nothing is posted.
     */
    private void groupInvitationNotification(JSONObject data) {
        try {
            notificationId++;
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("groupId", data.getString("groupId"));
            intent.putExtra("id", notificationId);
            intent.putExtra("action", "GROUP_CREATED");
            intent.putExtra("timeStamp", data.getString("timeStamp"));
            Intent notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("id", notificationId);
            Intent deleteIntent = new Intent(this, NotificationBroadcast.class);
            deleteIntent.putExtra("groupId", data.getString("groupId"));
            deleteIntent.putExtra("id", notificationId);
            deleteIntent.putExtra("strAccessToken", strAccessToken);
            deleteIntent.putExtra("strCompanyId", strCompanyId);
            deleteIntent.setAction(Long.toString(System.currentTimeMillis()));
            // The text is the invitation string, then Task or Group, the group name, the "from"
            // string and the owner's name; the group name alone is the title.
            showInvitation(intent, notificationIntent, deleteIntent, data.getString("groupName"), getString(R.string.invitation_to_join)
                    + (data.getString("groupId").contains("_task_") ? "Task" : "Group") + " " + data.getString("groupName") + getString(R.string._from_) + data.getString("groupOwnerName"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides whether an incoming payload gets a system notification and hands it to
     * groupPostNotification. Payloads with neither groupId nor senderUserId, and the four
     * MY_CONTENT types, always go through. A message for the group or chat the user is looking at
     * gets none, and anything else goes through only when isMyContent is true, which callers fill
     * with the login status. Example: a GROUP_MSG in group G while GroupPost shows G produces
     * nothing.
     */
    private void generateNotification(JSONObject jsonObject, boolean isMyContent) {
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
            // Only these four exact types count as MY_CONTENT here; any other type that starts
            // with MY_CONTENT falls to the later checks.
            isMyContentNotification = type.equals("MY_CONTENT_TEXT") || type.equals("MY_CONTENT_IMAGE")
                    || type.equals("MY_CONTENT_VIDEO") || type.equals("MY_CONTENT_AUDIO");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // System-wide events without a group or a sender, such as leave or profile events, skip
        // the visibility test entirely.
        if (groupId.isEmpty() && userId.isEmpty()) {
            groupPostNotification(jsonObject);
        } else if (isMyContentNotification) {
            groupPostNotification(jsonObject);
        } else if ((GroupPost.isVisible && groupId.equals(GroupPost.currentGroup.getId())) || (IndividualChat.isVisible && IndividualChat.otherUserId.equals(userId))) {
            //No Notification
        } else {
            // Past the visibility test, the flag passed in is the last gate; with false, nothing
            // is shown.
            if (isMyContent) {
                groupPostNotification(jsonObject);
            }
        }
        Util.printLog("MS:2521", " generateNotification: data: " + jsonObject);
    }

    private void groupArchiveRemoveNotification(String groupId, String action) {
        // Advances notificationId, so the next notification posted gets a fresh id.
        notificationId++;
        Intent notificationActivityIntent = new Intent(this, NotificationActivity.class);
        notificationActivityIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notificationActivityPendingIntent = PendingIntent.getActivity(this, 0, notificationActivityIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the instance stored by onCreate, or null before the first onCreate has run.
     */
    public synchronized static MessageService getInstance() {
        return mqttService;
    }

    private void groupPostNotification(JSONObject messageObject) {
        // Turns a payload into a title and text by its action and type, then posts it only when
        // four things hold: the title is not empty, the payload belongs to the current company or
        // its case accepts any company, the sender is not the logged-in user, and the type is not
        // POLL_RESULT. Each field that is missing from the payload keeps its empty default.
        String notificationTitle = "", notificationMessage = "", action = "", groupId = "",
                groupName = "", type = "", groupOwnerName = "",
                data = "", invitedForCompanyName = "", invitedByUserName = "", notificationUuid = "", compId = "",
                senderID = "", sLeaveFromDate = "", sLeaveToDate = "", companyName = "", adminName = "";
        boolean flagged = false;
        // The logged-in user's id. A payload whose senderUserId matches it is never shown, so the
        // user is not notified of their own actions.
        String loggedUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        String loggedIncompanyId = strCompanyId;
        String loggedInCompanyName = PrefsUtil.fetchPrefString(this, "user_info", "company_name");
        // the company name is the title unless a case below sets another one
        notificationTitle = loggedInCompanyName;
        try {
            if (messageObject.has("action")) {
                action = messageObject.getString("action");
            }
            if (messageObject.has("groupId")) {
                groupId = messageObject.getString("groupId");
            }
            if (messageObject.has("groupName")) {
                groupName = messageObject.getString("groupName");
            }
            if (messageObject.has("type")) {
                type = messageObject.getString("type");
            }
            if (messageObject.has("groupOwnerName")) {
                groupOwnerName = messageObject.getString("groupOwnerName");
            }
            // senderName, when present, replaces groupOwnerName as the name shown. For leave,
            // attendance-in-leave and stop actions, senderUserName then replaces both.
            if (messageObject.has("senderName")) {
                groupOwnerName = messageObject.getString("senderName");
            }
            if (action.equals("USER_LEAVES") || action.equals("USER_LEAVES_CANCEL") || action.equals("USER_ATTENDANCE_IN_LEAVE") || action.equals("STOP_ADDED")) {
                if (messageObject.has("senderUserName")) {
                    groupOwnerName = messageObject.getString("senderUserName");
                }
            }
            if (messageObject.has("data")) {
                data = messageObject.getString("data");
            }
            if (messageObject.has("invitedForCompanyName")) {
                invitedForCompanyName = messageObject.getString("invitedForCompanyName");
            }
            if (messageObject.has("invitedByUserName")) {
                invitedByUserName = messageObject.getString("invitedByUserName");
            }
            if (messageObject.has("uuid")) {
                notificationUuid = messageObject.getString("uuid");
            }
            if (messageObject.has("companyId")) {
                compId = messageObject.getString("companyId");
            }
            if (messageObject.has("senderUserId")) {
                senderID = messageObject.getString("senderUserId");
            }
            if (messageObject.has("fromDate")) {
                sLeaveFromDate = messageObject.getString("fromDate");
            }
            if (messageObject.has("toDate")) {
                sLeaveToDate = messageObject.getString("toDate");
            }
            if (messageObject.has("leaveReason")) {
                messageObject.getString("leaveReason");
            }
            if (messageObject.has("isFlagged")) {
                // getBoolean accepts a JSON boolean or the strings "true" and "false". Anything
                // else throws into the catch, which keeps the fields already read and leaves the
                // later ones at their defaults.
                flagged = messageObject.getBoolean("isFlagged");
            }
            if (messageObject.has("companyName")) {
                companyName = messageObject.getString("companyName");
            }
            if (messageObject.has("adminName")) {
                adminName = messageObject.getString("adminName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String groupType;
        // Group ids containing "_task_" are tasks; the label appears in the invitation and archive
        // texts.
        if (groupId.contains("_task_")) {
            groupType = "Task";
        } else {
            groupType = "Group";
        }

        //LeavesSection
        boolean companyMatchLeaves = false;
        // Most cases keep this default company test. Invitations to another company, account
        // removal, stop updates and the two flag notifications set it true whatever the company,
        // because those concern the user rather than the current company.
        if (compId.equals(loggedIncompanyId)) {
            companyMatchLeaves = true;
        }

        switch (action) {

            // Group chat text by post type: the sender's name with the text itself for TEXT and
            // MY_CONTENT_TEXT, a media word for images, audio, video and documents, and a status
            // phrase for task events. Example: type ATTACHED_IMAGE from sender S gives "S :
            // Image", with the group's name as the title.
            case "GROUP_MSG":
                switch (type) {
                    case "TEXT":
                        notificationMessage = groupOwnerName + " : " + data;
                        break;

                    // A chat notice carries its own wording, so it is shown without the sender's
                    // name.
                    case "NOTIFICATION_ON_CHAT":
                        notificationMessage = data;
                        break;
                    case "MY_CONTENT_TEXT":
                        notificationMessage = groupOwnerName + " : " + data;
                        break;
                    case "MY_CONTENT_IMAGE":
                        notificationMessage = groupOwnerName + " : Image";
                        break;
                    case "MY_CONTENT_AUDIO":
                        notificationMessage = groupOwnerName + " : Audio";
                        break;
                    case "MY_CONTENT_VIDEO":
                        notificationMessage = groupOwnerName + " : Video";
                        break;

                    case "VIDEO":
                    case "DOC_VIDEO":
                    case "ATTACHED_VIDEO":
                        notificationMessage = groupOwnerName + " : Video";
                        break;

                    case "AUDIO":
                    case "DOC_AUDIO":
                    case "ATTACHED_AUDIO":
                        notificationMessage = groupOwnerName + " : Audio";
                        break;

                    case "IMAGE":
                    case "DOC_IMAGE":
                    case "ATTACHED_IMAGE":
                    // DOUBT posts are announced as images.
                    case "DOUBT":
                        notificationMessage = groupOwnerName + " : Image";
                        break;

                    // Assessments and surveys get fixed words, with surveys announced as "Form".
                    case "ASSESSMENT":
                        notificationMessage = groupOwnerName + " : " + "Assessment";
                        break;

                    case "SURVEY":
                        notificationMessage = groupOwnerName + " : " + "Form";
                        break;

                    case "DOC":
                    case "ATTACHED_DOC":
                        notificationMessage = groupOwnerName + " : Document";
                        break;

                    // Task events join the sender's name to a localized phrase from the string
                    // resources.
                    case "START":
                        notificationMessage = groupOwnerName + getString(R.string.has_started_the_task);
                        break;

                    case "CHECK_IN":
                        notificationMessage = groupOwnerName + getString(R.string.has_checked_in);
                        break;

                    case "SIGNED":
                        notificationMessage = groupOwnerName + getString(R.string.has_signed);
                        break;

                    case "CHECK_OUT":
                        notificationMessage = groupOwnerName + getString(R.string.has_checked_out);
                        break;

                    case "FINISH":
                        notificationMessage = groupOwnerName + getString(R.string.has_finished_the_task);
                        break;

                    // Any other type shows the "message from" string followed by the sender's
                    // name.
                    default:
                        notificationMessage = getString(R.string.message_from) + groupOwnerName;
                        break;
                }
                notificationTitle = groupName;
                break;
            // Individual chats use the same texts, except that the MY_CONTENT, ASSESSMENT and
            // SURVEY types have no case here and fall to the default "message from" text.
            case "INDIVIDUAL_CHAT":
                switch (type) {
                    case "TEXT":
                        notificationMessage = groupOwnerName + " : " + data;
                        break;

                    case "NOTIFICATION_ON_CHAT":
                        notificationMessage = data;
                        break;

                    case "VIDEO":
                    case "DOC_VIDEO":
                    case "ATTACHED_VIDEO":
                        notificationMessage = groupOwnerName + " : Video";
                        break;

                    case "AUDIO":
                    case "DOC_AUDIO":
                    case "ATTACHED_AUDIO":

                        notificationMessage = groupOwnerName + " : Audio";
                        break;


                    case "IMAGE":
                    case "DOC_IMAGE":
                    case "ATTACHED_IMAGE":
                    case "DOUBT":
                        notificationMessage = groupOwnerName + " : Image";
                        break;


                    case "DOC":
                    case "ATTACHED_DOC":
                        notificationMessage = groupOwnerName + " : Document";
                        break;


                    case "START":
                        notificationMessage = groupOwnerName + getString(R.string.has_started_the_task);
                        break;

                    case "CHECK_IN":
                        notificationMessage = groupOwnerName + getString(R.string.has_checked_in);
                        break;

                    case "SIGNED":
                        notificationMessage = groupOwnerName + getString(R.string.has_signed);
                        break;

                    case "CHECK_OUT":
                        notificationMessage = groupOwnerName + getString(R.string.has_checked_out);
                        break;

                    case "FINISH":
                        notificationMessage = groupOwnerName + getString(R.string.has_finished_the_task);
                        break;

                    default:
                        notificationMessage = getString(R.string.message_from) + groupOwnerName;

                }
                notificationTitle = groupName;
                break;
            case "GROUP_CREATED":

                // Invitation text naming the group or task and its owner; the group name becomes
                // the title.
                notificationMessage = getString(R.string.invitation_to_join) + groupType + " " + groupName + getString(R.string._from_) + groupOwnerName;
                notificationTitle = groupName;


                break;

            case "GROUP_ARCHIVED":
                // The stored group row is removed before the text is built; the text still uses
                // the group name from the payload.
                try {
                    if (messageObject.has("companyId") && messageObject.has("groupId")) {
                        PostDataBase.deleteGroupTask(this, messageObject.getString("companyId"), messageObject.getString("groupId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notificationMessage = "The " + groupName + " " + groupType + getString(R.string.has_been_archived_by) + groupOwnerName + ".";
                notificationTitle = groupName;
                break;
            case "REMOVE_GROUP_USER":

                notificationMessage = getString(R.string.you_have_been_removed_from) + groupName + " " + groupType + getString(R.string.by_admin);
                notificationTitle = groupName;

                break;

            case "USER_ACCOUNT_REMOVED":

                // Account removal concerns the user in whatever company it happens, so the company
                // test is set to pass.
                notificationMessage = getString(R.string.your_account_has_been_deactiviated_from) + invitedForCompanyName + getString(R.string.team_by) + invitedByUserName + ".";
                notificationTitle = invitedForCompanyName;
                companyMatchLeaves = true;
                break;

            case "JOIN_COMPANY_INVITATION":

                try {

                    Util.printLog("MessageService", "Invite CompId :" + messageObject.getString("companyId") + "\n User CompId : " + strCompanyId);
                    // Only an invitation to a company other than the current one is shown; for the
                    // current company an empty title suppresses it.
                    if (!messageObject.getString("invitedForCompanyId").equalsIgnoreCase(strCompanyId)) {
                        notificationMessage = getString(R.string.invitation_to_join_team) + invitedForCompanyName + getString(R.string._from_) + invitedByUserName + ".";
                        notificationTitle = invitedForCompanyName;
                        companyMatchLeaves = true;
                    } else {
                        // An empty title is what stops the post at the final check, so a payload
                        // that fails here produces no notification.
                        notificationTitle = notificationMessage = "";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notificationTitle = notificationMessage = "";
                }
                break;

            case "USER_LEAVES":
                companyMatchLeaves = loggedIncompanyId.equals(compId);
                notificationTitle = getString(R.string.leave_request);
                // Leave events show only for the current company. The title names the kind of
                // event, and the text names the company, the person on leave and the dates exactly
                // as sent.
                notificationMessage = loggedInCompanyName + " : " + groupOwnerName + getString(R.string.is_on_leave_from) + sLeaveFromDate + getString(R.string.till) + sLeaveToDate + ".";

                break;
            case "USER_LEAVES_CANCEL":
                companyMatchLeaves = loggedIncompanyId.equals(compId);
                notificationTitle = getString(R.string.cancelled_leave_request);
                notificationMessage = loggedInCompanyName + " : " + groupOwnerName + getString(R.string.has_cancelled_leave_request_from) + sLeaveFromDate + getString(R.string.till) + sLeaveToDate + ".";

                break;
            case "USER_ATTENDANCE_IN_LEAVE":
                companyMatchLeaves = loggedIncompanyId.equals(compId);
                notificationTitle = getString(R.string.leave_request_exception);
                notificationMessage = loggedInCompanyName + " : " + groupOwnerName + getString(R.string.marked_attendance_on) + sLeaveFromDate + getString(R.string.through_applied_for_the_leave);

                break;

            // For the current company this sets the in-app notification flag and, when the
            // dashboard is visible, broadcasts the event so the dashboard can refresh. The title
            // becomes the approval-pending string.
            case "PROFILE_PHOTO_PENDING_NOTIFICATION":
                String title = "";

                if (loggedIncompanyId.equals(compId)) {
                    companyMatchLeaves = true;
                    sessionManager.setIsShowNotification(true);
                }
                title = getString(R.string.profile_photo_approval_pending);

                try {
                    // A missing userName leaves the text empty while the title still shows.
                    String strUserName = messageObject.getString("userName");
                    notificationMessage = strUserName + getString(R.string._from_) + loggedInCompanyName + getString(R.string.awaiting_your_approval);
                } catch (Exception e) {
                    notificationMessage = "";
                    e.printStackTrace();
                }
                // The flag is set again only for a logged-in user, which the company test above
                // already covers when it passes.
                if (PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "login_status") && loggedIncompanyId.equals(compId)) {
                    sessionManager.setIsShowNotification(true);
                }

                if (loggedIncompanyId.equals(compId)) {
                    if (DashBoardActivity.isActivityVisible) {
                        Intent intent = new Intent("DASHBOARD_ACTIVITY");
                        intent.putExtra("type", "PROFILE_PHOTO_PENDING_NOTIFICATION");
                        sendBroadcast(intent);
                    }
                }
                notificationTitle = title;
                break;

            // The title is not reassigned in this case, so it stays the logged-in company's name.
            case "PROFILE_PHOTO_APPROVED_NOTIFICATION":
                if (loggedIncompanyId.equals(compId)) {
                    sessionManager.setIsShowNotification(true);
                    companyMatchLeaves = true;
                }

                try {
                    notificationMessage = getString(R.string.your_profile_photo_has_been_approved_by) + messageObject.getString("adminName") + ".";
                } catch (Exception e) {
                    notificationMessage = "";
                    e.printStackTrace();
                }
                if (PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "login_status") && loggedIncompanyId.equals(compId)) {
                    sessionManager.setIsShowNotification(true);
                }

                if (loggedIncompanyId.equals(compId)) {

                    if (DashBoardActivity.isActivityVisible) {
                        Intent intent = new Intent("DASHBOARD_ACTIVITY");
                        intent.putExtra("type", "PROFILE_PHOTO_APPROVED_NOTIFICATION");
                        sendBroadcast(intent);
                    }
                }
                break;

            case "PROFILE_PHOTO_DECLINE_NOTIFICATION":
                // Same handling as the approval case, with the disapproval wording and no closing
                // period.
                if (loggedIncompanyId.equals(compId)) {
                    companyMatchLeaves = true;
                    sessionManager.setIsShowNotification(true);
                }

                try {
                    notificationMessage = getString(R.string.your_profile_photo_has_been_disapproved_by) + messageObject.getString("adminName");

                } catch (Exception e) {
                    notificationMessage = "";
                    e.printStackTrace();
                }
                if (PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "login_status") && loggedIncompanyId.equals(compId)) {
                    sessionManager.setIsShowNotification(true);
                }

                if (loggedIncompanyId.equals(compId)) {
                    if (DashBoardActivity.isActivityVisible) {
                        Intent intent = new Intent("DASHBOARD_ACTIVITY");
                        intent.putExtra("type", "PROFILE_PHOTO_DECLINE_NOTIFICATION");
                        sendBroadcast(intent);

                    }
                }
                break;

            case "STOP_ADDED":
                // Stop updates show whatever the company; the text pairs the sender's name with
                // the update phrase.
                notificationTitle = getString(R.string.stop_updateed);
                notificationMessage = groupOwnerName + getString(R.string.has_updated_stop);
                companyMatchLeaves = true;
                break;

            case "USER_FLAGGED_NOTIFICATION_FROM_ADMIN":
                // isFlagged picks the wording: true gives "admin: flag message", false gives
                // "unflag message admin".
                notificationMessage = flagged ? adminName + ": " + getString(R.string.flag_notification_msg) : getString(R.string.unflag_notification_msg) + " " + adminName;
                notificationTitle = companyName;
                companyMatchLeaves = true;
                break;

            case "USER_FLAGGED_NOTIFICATION_TO_ADMIN":
                // Sent to admins; the name from adminName leads the text and the title is the
                // pending-approval string.
                notificationMessage = adminName+" "+getString(R.string.team_admin_notification_update_home_address);
                notificationTitle = getString(R.string.pending_for_your_approval);
                companyMatchLeaves = true;
                break;

            // Any other action clears the title, so nothing is posted.
            default:
                notificationMessage = "";
                notificationTitle = "";
                break;
        }

        // A uuid seen for the first time takes the next notificationId and is remembered, while a
        // repeat leaves the counter where it is. Example: with the counter at 4, a new uuid U
        // stores U→5, and the notification below is posted under 5.
        if (notificationIdMap.get(notificationUuid) == null) {
            notificationId = notificationId + 1;
            notificationIdMap.put(notificationUuid, notificationId);
        }

        if (!notificationTitle.equalsIgnoreCase("") && companyMatchLeaves && !loggedUserId.equals(senderID)) {
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 is shared, but the unique action keeps each Intent distinct.
            // FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_IMMUTABLE is required for
            // apps targeting Android 12 and later.
            PendingIntent p = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // Titles longer than 25 characters are cut to 21 characters plus "...", 24 in all. A
            // 30-character group name therefore shows its first 21 characters.
            if (notificationTitle.length() > 25) {
                notificationTitle = notificationTitle.substring(0, 21) + "...";
            }
            // POLL_RESULT posts never raise a system notification, even after passing every check
            // above.
            if (!type.equalsIgnoreCase("POLL_RESULT")) {
                // The public overload posts without a delete intent, so dismissing this
                // notification triggers nothing.
                showNotification(p, notificationTitle, notificationMessage, groupId);
            }
        }
    }

    /**
     * Builds one message-status row for a receipt and upserts it by message uuid and receiver id,
     * so a later receipt from the same receiver updates that row instead of adding another.
     * DELIVERED sets delivered 1 and read 0 and replaces a null time with now; READ sets both to
     * 1; any other action sets both to 0.
     */
    private void insertIntoLocal(String action, String notificationGroupId, String notificationMsgId, String notificationReceiverId, String companyId,
                                 String time, String userId, String designation,
                                 String notificationReceiverName, JSONObject messageObject) {
        ContentValues values = new ContentValues();
        int msgStatusDeliver;
        int msgStatusRead;
        if (action.equals("DELIVERED")) {
            msgStatusDeliver = 1;
            msgStatusRead = 0;
            // Only DELIVERED gets a fallback time; a READ with a null time stores null in both
            // time columns.
            if (time == null) {
                time = DateUtil.getDateTime();
            }
            values.put("msgStatus_time_delivered", time);

        } else if (action.equals("READ")) {
            msgStatusDeliver = 1;
            msgStatusRead = 1;
            values.put("msgStatus_time_read", time);
        } else {
            msgStatusDeliver = 0;
            msgStatusRead = 0;
        }
        values.put("column_action", action);
        values.put("groupID", notificationGroupId);
        values.put("uuid", notificationMsgId);
        values.put("approvedUserName", notificationReceiverName);
        values.put("approvedUserID", notificationReceiverId);
        values.put("companyID", companyId);
        values.put("userID", userId);
        values.put("timeStamp", time);
        values.put("approvedUserDesignation", designation);
        values.put("msgStatus_delivered", msgStatusDeliver);
        values.put("msgStatus_read", msgStatusRead);
        // The otherDetails object passed by messageRead and messageDelivered is stored as JSON
        // text.
        values.put("other_details", messageObject.toString());
        Util.printLog("Tag", "insert into local MessageService633 : " + NotificationDataBase.upsertMsgStatus(this, values, notificationMsgId, notificationReceiverId));
    }

    /**
     * Handles actions that are not chat posts: invitations, join requests, group lifecycle events,
     * admin permission changes and account removal. Several cases refresh the group list and then
     * the survey list before acting, so their screen updates come later than the code order
     * suggests. Cases that break reach generateNotification at the end as soon as the case ends,
     * not from the refresh callbacks. Cases that return handle or skip the notification
     * themselves. isSameCompanyMQTT is false for another company's payloads, which suppresses most
     * broadcasts and flags.
     */
    private void insertNotification(JSONObject jsonObject, boolean loginStatus, boolean isSameCompanyMQTT) {
        try {
            // One-element arrays let the anonymous callbacks below assign values, because captured
            // locals must be effectively final.
            final String[] topic = new String[1];
            final String[] message = new String[1];
            // A payload without "action" throws here, and the outer catch ends the method with
            // nothing done.
            switch (jsonObject.getString("action")) {
                case "INITIATED":
                    break;
                case "JOIN_COMPANY_INVITATION":
                    // This if has no braces and governs only the if/else below it. The flag check
                    // after it runs for every invitation, including invitations to the current
                    // company.
                    if (!jsonObject.getString("invitedForCompanyId").equalsIgnoreCase(strCompanyId))
                        if (DashBoardActivity.isActivityVisible) {
                            // While the dashboard is on screen, the full invitation list is
                            // fetched and broadcast instead of posting a system notification.
                            callCompanyInvitationsList(jsonObject.getString("companyId"));
                        } else {
                            if (loginStatus) {
                                companyInvitationNotification(jsonObject);
                            }
                        }

                    // The in-app notification flag is raised only for a logged-in user on the
                    // current company's connection.
                    if (loginStatus && isSameCompanyMQTT) {
                        sessionManager.setIsShowNotification(true);
                    }
                    // The return skips the generateNotification call at the end of the method;
                    // companyInvitationNotification posts this invitation's one notification.
                    return;
                case "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST":
                    // A visible dashboard on the same company receives the raw payload; otherwise
                    // a logged-in user of that company gets a system notification for the request.
                    if (DashBoardActivity.isActivityVisible && isSameCompanyMQTT) {
                        Intent intent12 = new Intent("DASHBOARD_ACTIVITY");
                        intent12.putExtra("type", "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST");
                        intent12.putExtra("message", jsonObject.toString());
                        sendBroadcast(intent12);
                    } else {
                        if (loginStatus && isSameCompanyMQTT)
                            joinRequestNotification(jsonObject);
                    }

                    if (loginStatus && isSameCompanyMQTT) {
                        sessionManager.setIsShowNotification(true);
                    }
                    break;
                case "ADMIN_RESPONSE_FOR_JOIN_COMPANY_REQUEST":
                    try {
                        if (jsonObject.has("adminResponse")) {
                            // A disapproved join request logs the user out. The break leaves the
                            // switch, so generateNotification still runs at the end.
                            if (jsonObject.getString("adminResponse").equalsIgnoreCase("disapproved")) {
                                logout("1640");
                                break;
                            }
                        }
                        // An approval, or any other response, is passed to a visible dashboard as
                        // the raw payload.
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
                    // The removal text is built here only for the dashboard broadcast; the return
                    // skips any system notification.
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
                    return;
                case "REMOVE_GROUP_USER":

                    // The group's posts are deleted at once, before the refreshes, so they
                    // disappear even if a refresh fails.
                    PostDataBase.deletePostsByGroup(MessageService.this, jsonObject.getString("companyId"), jsonObject.getString("groupId"), "NIL");

                    SuccessErrorCallback successErrorCallbackOverAll14 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        // Unsubscribes from both the group topic and its admin
                                        // topic, so no further traffic for this group arrives.
                                        String strTopic = MqttUtil.getGroupTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                        unSubscribe(strTopic);
                                        String strTopic1 = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                        unSubscribe(strTopic1);
                                        if (loginStatus && isSameCompanyMQTT) {
                                            String message;
                                            // Both branches pass the same arguments to the helper.
                                            // Only the broadcast text differs: "task by admin" for
                                            // ids ending in "_task_" and "Group by admin"
                                            // otherwise.
                                            if (jsonObject.getString("groupId").endsWith("_task_")) {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.you_have_been_removed_from_task_by_admin));
                                                message = getString(R.string.you_have_been_removed_from) + jsonObject.getString("groupName") + getString(R.string.task_by_admin);
                                            } else {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.you_have_been_removed_from_task_by_admin));
                                                message = getString(R.string.you_have_been_removed_from) + jsonObject.getString("groupName") + " Group" + getString(R.string.by_admin);
                                            }
                                            // && binds tighter than ||, so this reads as:
                                            // GroupPost is active on this group, or TaskDetails is
                                            // active while this group is GroupPost's current
                                            // group.
                                            if ((GroupPost.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId())
                                                    || TaskDetails.isActive && jsonObject.getString("groupId").equalsIgnoreCase(GroupPost.currentGroup.getId()))) {
                                                // An open post or task screen for the group receives
                                                // REMOVE_GROUP_USER; otherwise a visible dashboard
                                                // gets the removal text.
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
                                        // The member count is dropped so later receipts are not
                                        // counted against a group the user has left.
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
                    // Only constructing the helper is needed. The case then breaks, and
                    // generateNotification runs right after this constructor returns, not from the
                    // callbacks.
                    GroupTaskListAPI groupTaskListAPI14 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll14);
                    break;
                // Once both refreshes succeed, a visible dashboard on the same company is told
                // that a user accepted the group; the return means no system notification.
                case "USER_APPROVED_GROUP":
                    SuccessErrorCallback successErrorCallbackOverAll15 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {

                                    try {
                                        // The broadcast carries a built sentence naming the user
                                        // and the group, plus the uuid, instead of the raw
                                        // payload.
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
                    return;
                // Once both refreshes succeed, this raises the in-app flag and makes a visible
                // dashboard reload through a REMOVE_GROUP_USER broadcast. The case then breaks to
                // generateNotification.
                case "USER_DECLINED_GROUP":
                    SuccessErrorCallback successErrorCallbackOverAll16 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {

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
                // Each refresh outcome does the same thing: a visible dashboard on the same
                // company gets the raw payload, and otherwise a logged-in user of that company
                // gets a group invitation notification. The survey refresh starts only after a
                // successful group refresh.
                case "GROUP_CREATED":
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
                                    // The survey refresh failing still delivers the invitation,
                                    // since the group list is already current.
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
                            // A failed group refresh also delivers the invitation, without
                            // starting the survey refresh.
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
                    // The return skips the generateNotification call at the end of the method;
                    // groupInvitationNotification posts this invitation's one notification.
                    return;
                case "GROUP_ARCHIVED":

                    // The group's posts are deleted at once. The notification row, broadcasts and
                    // unsubscribes wait until both refreshes succeed.
                    PostDataBase.deletePostsByGroup(MessageService.this, jsonObject.getString("companyId"), jsonObject.getString("groupId"), "NIL");

                    SuccessErrorCallback successErrorCallbackOverAll18 = new SuccessErrorCallback() {
                        @Override
                        public void onSuccess() {
                            SurveyListAPI surveyListAPI = new SurveyListAPI(MessageService.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        // Builds the notification-inbox row for the archive event.
                                        // Every field listed except timeStamp is required, and a
                                        // missing one aborts the rest of this callback, including
                                        // the unsubscribes.
                                        ContentValues values = new ContentValues();
                                        values.put("column_action", jsonObject.getString("action"));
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

                                        // An open group, chat or task screen on this group
                                        // receives GROUP_ARCHIVED. && binds tighter than ||, so
                                        // each screen is paired with its own id test.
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
                                        // The helper is chosen by the "_task_" suffix, as in the
                                        // removal case.
                                        if (loginStatus && isSameCompanyMQTT) {

                                            sessionManager.setIsShowNotification(true);
                                            if (jsonObject.getString("groupId").endsWith("_task_")) {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.task_has_been_archived_by_admin));
                                            } else {
                                                groupArchiveRemoveNotification(jsonObject.getString("groupName"), getString(R.string.group_has_been_archived_by_admin));
                                            }

                                        }
                                        // Only a secondary admin is subscribed to the admin topic,
                                        // so only then is it dropped; the group topic is dropped
                                        // for everyone.
                                        if (jsonObject.optBoolean("isSecondaryAdmin")) {
                                            String strTopic1 = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                            unSubscribe(strTopic1);
                                        }
                                        String strTopic = MqttUtil.getGroupTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                        unSubscribe(strTopic);
                                        groupMemberCount.remove(jsonObject.getString("groupId"));
                                        // The inbox row is written last, after the unsubscribes,
                                        // so a missing field earlier leaves no row.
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

                    // Removal from the current company ends the session: the login state and token
                    // are cleared, notifications are cancelled, the company's posts are deleted,
                    // and the phone-number screen opens as a new task. Nothing happens when the
                    // user is already logged out.
                    if (jsonObject.getString("invitedForCompanyId").equals(strCompanyId)) {
                        if (PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "login_status")) {
                            try {
                                // first_login is reset too, so the invitation-resend request in
                                // the connect handler runs again after the next login.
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
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {
                        // Removal from another company only notifies, broadcasts the text to a
                        // visible dashboard and raises the flag. The return skips the final
                        // generateNotification, which has already been called here.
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
                    return;
                // Once both refreshes succeed, the user is subscribed to the group's admin topic.
                // With the dashboard visible the grant is also broadcast; otherwise, for the same
                // company, the participant groups are fetched again so that admin counts and group
                // rows are stored anew by storeDataIntoDB.
                case "ADMIN_PERMISSION_GRANT_EVENT":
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
                                            // The admin topic is subscribed on both paths, so
                                            // admin traffic starts arriving whichever screen is
                                            // showing.
                                            topic[0] = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                            subscribe(topic[0], 1);
                                        } else {
                                            if (isSameCompanyMQTT) {
                                                topic[0] = MqttUtil.getGroupAdminTopic(jsonObject.getString("companyId"), jsonObject.getString("groupId"));
                                                subscribe(topic[0], 1);

                                                if (!ConnectionUtil.isNetworkAvailable(MessageService.this)) {
                                                    Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
                                                    // Without network the admin topic is already
                                                    // subscribed, but the group data is not fetched
                                                    // again.
                                                    return;
                                                }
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
                                                                        // The same body goes to the user-info preferences,
                                                                        // tagged with this event, and is then parsed into
                                                                        // the group tables.
                                                                        Util.setUserInfoPref(MessageService.this, responseString, strCompanyId, "ADMIN_PERMISSION_GRANT_EVENT", "");
                                                                        storeDataIntoDB(jsonObject.toString());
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
                // For the same company, once both refreshes succeed, the dashboard gets the
                // removal text and the admin topic is dropped. For another company, only the uuid
                // is logged through checkDuplicity. The notification row below is stored at once,
                // without waiting for the refreshes.
                case "ADMIN_PERMISSION_REMOVAL_EVENT":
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
                                            // The in-app flag needs a logged-in user; the
                                            // broadcast does not.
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
                    GroupTaskListAPI groupTaskListAPI12 = new GroupTaskListAPI(MessageService.this, successErrorCallbackOverAll12);

                    // the event is also stored as a notification
                    ContentValues values = new ContentValues();
                    // The inbox row starts with the action, the optional timeStamp and the uuid.
                    values.put("column_action", jsonObject.getString("action"));
                    if (jsonObject.has("timeStamp")) {
                        values.put("timeStamp", jsonObject.getString("timeStamp"));
                    }
                    values.put("uuid", jsonObject.getString("uuid"));

                    int mapValue;
                    // Maps an action name to a small code for the switch below; an action missing
                    // from the map gives -1 and the default branch.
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
                            PostDataBase.deletePostsByGroup(MessageService.this, jsonObject.getString("companyId"), jsonObject.getString("groupId"), "NIL");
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
                            return;
                        case 4: // USER_ACCOUNT_REMOVED
                            unSubscribe(MqttUtil.getUserTopic(jsonObject.getString("invitedForCompanyId"), PrefsUtil.fetchPrefString(this, "user_info", "user_id")));
                            values.put("userID", jsonObject.getString("userId"));
                            values.put("companyID", jsonObject.getString("companyId"));
                            values.put("groupName", jsonObject.getString("invitedForCompanyName"));
                            values.put("groupOwnerID", jsonObject.getString("senderUserId"));
                            values.put("groupOwnerName", jsonObject.getString("invitedByUserName"));
                            values.put("groupID", jsonObject.getString("invitedForCompanyId"));
                            values.put("groupOwnerDesignation", jsonObject.getString("invitedByUserDesignation"));
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    File f = new File(getFilesDir(), "company_list.txt");
                                    FileReader fr = new FileReader(f);

                                    BufferedReader br = new BufferedReader(fr);
                                    String line;
                                    StringBuilder sb = new StringBuilder();
                                    try {
                                        while ((line = br.readLine()) != null) {
                                            sb.append(line);
                                        }
                                    } finally {
                                        br.close();
                                    }
                                    String fetchData = sb.toString();
                                    JSONArray jsonArray = new JSONArray(fetchData);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        if (jsonObject1.getString("companyId").equals(jsonObject.getString("invitedForCompanyId"))) {
                                            jsonArray.remove(i);
                                        }
                                    }
                                    PrefsUtil.insertUpdatePrefInt(MessageService.this, "user_info", "company_count", jsonArray.length());
                                    FileWriter writer = new FileWriter(f);
                                    try {
                                        writer.write(jsonArray.toString());
                                        writer.flush();
                                    } finally {
                                        writer.close();
                                    }
                                } else {
                                    JSONObject jsonObjectLogin = new JSONObject();
                                    jsonObjectLogin.put("mobileCountryCode", PrefsUtil.fetchPrefString(MessageService.this, "user_info", "mobile_country_code"));
                                    jsonObjectLogin.put("mobileNo", PrefsUtil.fetchPrefString(MessageService.this, "user_info", "mobile_no"));
                                    if (!ConnectionUtil.isNetworkAvailable(MessageService.this)) {
                                        Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
                                    } else {
                                        RequestBody loginApiBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectLogin.toString());
                                        callBackId = COMPANY_LIST;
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
                                                                JSONArray jsonArray = new JSONArray(response.body().string());
                                                                PrefsUtil.insertUpdatePrefInt(MessageService.this, "user_info", "company_count", jsonArray.length());
                                                                File f = new File(getFilesDir(), "company_list.txt");
                                                                FileWriter writer = new FileWriter(f);
                                                                try {
                                                                    writer.write(jsonArray.toString());
                                                                    writer.flush();
                                                                } finally {
                                                                    writer.close();
                                                                }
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
                    // Stores the notification row, then asks a visible notification inbox on the
                    // same company to reload.
                    NotificationDataBase.insertNotification(MessageService.this, values);
                    if (isSameCompanyMQTT) {
                        if (NotificationActivity.isVisible) {
                            Intent intent12 = new Intent("NOTIFICATION_ACTIVITY");
                            sendBroadcast(intent12);
                        }
                    }
                    // The unread count per company is kept under the company id in the same
                    // notification_count preferences that keep per-group counts under group ids.
                    int recordCount = PrefsUtil.fetchPrefInt(this, "notification_count", jsonObject.getString("companyId"));
                    PrefsUtil.insertUpdatePrefInt(this, "notification_count", jsonObject.getString("companyId"), recordCount + 1);
                    if (isSameCompanyMQTT) {
                        // A visible dashboard on the same company is told to refresh its
                        // notification badge.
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
            // Reached by every case that breaks. The cases that return have handled or skipped the
            // system notification themselves.
            generateNotification(jsonObject, loginStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the backend that this device received a payload, by publishing an ACKNOWLEDGE with the
     * payload's uuid and company, this client's identity and the receive time to the backend
     * topic. Payloads the logged-in user sent are not acknowledged. The empty callback means
     * nothing follows a successful publish, and publish only logs a failure.
     */
    private void sendAcknowledgement(PostDataColumns postDataColumns) {
        if (!PrefsUtil.fetchPrefString(this, "user_info", "user_id").equalsIgnoreCase(postDataColumns.getSenderUserId())) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The fields identify the acknowledged message (uuid, company) and this device
                // (client id, user id and name), with both a formatted date and an epoch time.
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

                // The backend topic comes from MqttUtil, unlike receipts, which go to the sender's
                // user topic.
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

    /**
     * Sends the original sender a DELIVERED receipt for a received post: publishes it to the
     * sender's user topic, stores the same receipt locally and marks the post delivered.
     * MY_CONTENT posts and the user's own posts get no receipt.
     */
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

                    // Example: a receiver id of "u12345" has six characters and marks an
                    // individual chat, while "g1" does not, unless the type is DOUBT.
                    if(postDataColumns.getReceiverUserId()!=null) {
                        // a receiver id longer than 5 characters, or a doubt, marks an individual chat
                        single_msg.put("individualChat", (postDataColumns.getReceiverUserId().length() > 5) || ("DOUBT".equals(postDataColumns.getType())));
                    }

                    if(postDataColumns.getTopic()!=null) {
                        // adminTopic is true when the post arrived on a topic ending in "/admin",
                        // so the sender can tell admin traffic apart.
                        single_msg.put("adminTopic", postDataColumns.getTopic().endsWith("/admin"));
                    }

                    JSONObject otherDetails = new JSONObject();
                    // otherDetails carries this device's time zone and epoch time;
                    // insertUpdateMsgStatus copies both into the stored row.
                    otherDetails.put("timeZone", sessionManager.getLocalTimeZone());
                    otherDetails.put("epochTime", Util.epochTime());
                    single_msg.put("otherDetails", otherDetails);

                    String dataToSend = single_msg.toString();

                    // Published to the original sender's own topic, where the sender's device
                    // handles it as the DELIVERED case of messageArrived.
                    String topic = MqttUtil.getUserTopic(postDataColumns.getCompanyId(), postDataColumns.getSenderUserId());

                    byte[] encodedPayload = dataToSend.getBytes(StandardCharsets.UTF_8);
                    Util.printLog("MessageService", "send Publish Delivery: " + dataToSend);

                    try {
                        publish(encodedPayload, topic, 1, () -> Util.printLog("MessageService", "publish message success: " + dataToSend));
                    } catch (Exception e) {
                        Util.printLog("MessageService", "Publish error." + e);
                    }

                    // The local status row is written right after the publish is queued, without
                    // waiting for its result.
                    insertUpdateMsgStatus(single_msg);

                    // The group context is set before updateGroupMsgStatus because
                    // manageDeliveryReadStatus, which it may call, reads these fields.
                    comapnyId = postDataColumns.getCompanyId();
                    groupId = postDataColumns.getGroupId();
                    updateGroupMsgStatus(single_msg.getString("uuid"), 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Copies a received post into the posts table. If the row is new, it stamps the post's group
     * with the current time and, when the unread counter was raised, increments the group's stored
     * notification count. A post without epochTime, or with 0, gets the current epoch.
     */
    private void insertPostData(PostDataColumns notificationData, Boolean isNotificationCountUpdated) {
        try {

            ContentValues values = new ContentValues();

            values.put("type", notificationData.getType());
            values.put("thumbnail", notificationData.getThumbnail());
            values.put("no_of_pages", notificationData.getNoOfPages());
            values.put("data", notificationData.getData());
            values.put("date", notificationData.getDateTime());
            values.put("group_name", notificationData.getGroupName());
            // upload 2 is the same status deliveryComplete writes once a sent post reaches the
            // broker.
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

            // False when the post is already stored; the group row is then left untouched.
            boolean status = PostDataBase.insertPostIfAbsent(this, values);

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

    /**
     * Stores a receipt payload as a message-status row keyed by uuid and senderUserId. The time
     * comes from deliveredOn, else readOn, else the literal "DATETIME"; the designation from
     * senderDesignation, else groupOwnerDesignation, else "Designation". Flags: DELIVERED gives
     * delivered 1; READ gives delivered 1 and read 1; SENT and anything else give 0 and 0.
     */
    private void insertUpdateMsgStatus(JSONObject insertIntoLocalRootObject) {
        try {
            ContentValues values = new ContentValues();
            values.put("column_action", insertIntoLocalRootObject.getString("action"));
            values.put("groupID", insertIntoLocalRootObject.getString("groupId"));
            values.put("uuid", insertIntoLocalRootObject.getString("uuid"));
            // The receiver's name comes from senderUserName, or senderName when only that is
            // present.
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
            // otherDetails is required: without it getJSONObject throws and the row is not
            // written. timeZone and epochTime are copied into a Gson JsonObject that is stored as
            // text.
            JSONObject otherDetailObject = insertIntoLocalRootObject.getJSONObject("otherDetails");
            JsonObject allOtherDetails = new JsonObject();
            if (otherDetailObject.has("timeZone")) {
                allOtherDetails.addProperty("timeZone", otherDetailObject.getString("timeZone"));
            }
            if (otherDetailObject.has("epochTime")) {
                // The epoch time inside otherDetails wins; the top-level epochTime is used only
                // when otherDetails has none.
                allOtherDetails.addProperty("epochTime", otherDetailObject.getString("epochTime"));
            } else if (insertIntoLocalRootObject.has("epochTime")) {
                allOtherDetails.addProperty("epochTime", insertIntoLocalRootObject.getString("epochTime"));
            }
            values.put("other_details", allOtherDetails.toString());
            Util.printLog("Tag", "insert into local MessageService517 : "
                    + NotificationDataBase.upsertMsgStatus(this, values, insertIntoLocalRootObject.getString("uuid"), insertIntoLocalRootObject.getString("senderUserId"))
                    + " ,response: " + insertIntoLocalRootObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to end the session and, on a 200 with a body, clears local state through
     * clearSession. The argument only labels the log entry with the caller. Without network only a
     * toast is shown, and the user stays logged in locally.
     */
    private void logout(String param) {
        Util.printLog("MessageService", "Line : " + param);
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            else {
                // The token and company id decrypted in onCreate identify the session being ended.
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

    /**
     * Decides when a group post counts as delivered to, or read by, all its recipients. It counts
     * the status rows for the uuid with the matching action and compares that with the expected
     * recipients from the stored active groups. A member who neither created the group nor is a
     * secondary admin posts to the admins, so adminCount is expected; the creator or a secondary
     * admin posts to everyone else, so activeMemberCount minus 1. Example: for a creator with
     * activeMemberCount "5", the fourth DELIVERED row sets upload 3 and posts event id 2.
     */
    private void manageDeliveryReadStatus(String uuid, int upload) {
        String status = "DELIVERED";
        int msgCount = 2;
        // Status 3 means DELIVERED with event id 2; any other value, which is 4 from the callers,
        // means READ with event id 3.
        if (upload != 3) {
            status = "READ";
            msgCount = 3;
        }

        ArrayList<ActiveCountPojo> activeCountArrayList = sessionManager.getActiveCount();
        ArrayList<NotificationColumns> arrayList = NotificationDataBase.getMsgStatusByUuidAndAction(this, uuid, status);
        if (activeCountArrayList != null) {
            for (int i = 0; i < activeCountArrayList.size(); i++) {
                // Matches the group stored in comapnyId and groupId by the caller; a cleared
                // comapnyId matches no group.
                if (activeCountArrayList.get(i).getCompanyId().equals(comapnyId) && activeCountArrayList.get(i).getId().equals(groupId)) {
                    int postCount;

                    if (!loggedInUserId.equals(activeCountArrayList.get(i).getCreatedBy()) && !activeCountArrayList.get(i).getIsSecondaryAdmin()) {
                        postCount = Integer.parseInt(activeCountArrayList.get(i).getAdminCount());
                    } else {
                        postCount = Integer.parseInt(activeCountArrayList.get(i).getActiveMemberCount()) - 1;
                    }

                    // Equality, not at-least: the update fires on the receipt that completes the
                    // count, and later receipts for the same post do not post the event again.
                    if (arrayList.size() == postCount) {
                        ContentValues values = new ContentValues();
                        values.put("upload", upload);
                        PostDataBase.updatePostByUuid(MessageService.this, values, uuid);
                        EventMessage msg = new EventMessage();
                        msg.setId(msgCount);
                        msg.setMessage(uuid);
                        EventBus.getDefault().post(msg);
                    }
                }
            }
        }
    }

    /**
     * Stores a READ receipt from another user as a status row through insertIntoLocal, with readOn
     * as the time. A receipt carrying the user's own id is ignored, and any missing field skips
     * the write.
     */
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

    /**
     * Same as messageRead, for DELIVERED receipts, with deliveredOn as the time.
     */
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

    /**
     * Posts event id 0 with the payload when the stored post's upload status is below 2, so
     * screens can update a post that is still waiting for the server.
     */
    private void messageBackendAck(JSONObject jsonObject) {
        try {
            if (PostDataBase.getPostUploadStatus(this, jsonObject.getString("uuid")) < 2) {
                EventMessage msg = new EventMessage();
                msg.setId(0);
                msg.setMessage(jsonObject.toString());
                EventBus.getDefault().post(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one received post. It remembers the post as its group's latest, routes it to
     * whichever screen shows its group or chat, or else raises the group's unread counter and
     * tells the dashboard, and finally stores it. The unread counter is raised only for posts from
     * other users that no open screen displays, and insertPostData is told whether it was raised.
     */
    private void messageArrived(String message, boolean backendAck, boolean delivery) {
        try {
            Boolean notificationCountUpdated = false;

            PostDataColumns notificationData = new Gson().fromJson(message, PostDataColumns.class);

            // remember the latest post of the group
            String type = notificationData.getType() + "~" + notificationData.getSenderName();
            // Stored as "type~senderName" under the group id; for example, an image from S is
            // stored as "IMAGE~S".
            PrefsUtil.insertUpdatePrefString(this, "group_last_post", notificationData.getGroupId(), type);

            // This test is false when GroupPost shows the post's group, or when IndividualChat is
            // open with the sender and delivery is true. That case goes to the final else, which
            // sends the post together with its group data to the open screen.
            if ((!GroupPost.isActive || !notificationData.getGroupId().equals(GroupPost.currentGroup.getId())) && (!IndividualChat.isActive || !IndividualChat.chatUserId.equals(notificationData.getSenderUserId()) || !delivery)) {
                // A LeadPost screen open on this group takes the post directly when delivery is
                // true.
                if (!LeadPost.isActive || !notificationData.getGroupId().equals(LeadPost.currentGroupId) || !delivery) {
                    // An IndividualChat screen open on this post's group takes the post directly
                    // when delivery is true.
                    if (!IndividualChat.isActive || !notificationData.getGroupId().equals(IndividualChat.currentGroup.getId()) || !delivery) {
                        // The user's own posts, echoed from another of their devices, raise no
                        // unread count and send no dashboard broadcast.
                        if (!PrefsUtil.fetchPrefString(this, "user_info", "user_id").equals(notificationData.getSenderUserId())) {
                            int count = PrefsUtil.fetchPrefInt(this, "notification_count", notificationData.getGroupId());
                            count = count + 1;
                            PrefsUtil.insertUpdatePrefInt(this, "notification_count", notificationData.getGroupId(), count);

                            notificationCountUpdated = true;
                            // With neither the dashboard nor the lead details screen active, or
                            // when delivery is false, the dashboard broadcast carries only the
                            // group id.
                            if (!(DashBoardActivity.isActive || LeadDetailsActivity.isActive) || !delivery) {
                                Intent i = new Intent("DASHBOARD_ACTIVITY");
                                i.putExtra("groupId", notificationData.getGroupId());
                                i.putExtra("type", "GROUP_MSG");
                                // setPackage limits the broadcast to this app's own receivers.
                                i.setPackage(getPackageName());
                                sendBroadcast(i);


                            } else {
                                Intent i;
                                // The lead details screen gets the post when it is active,
                                // otherwise the dashboard does, with a flag telling whether the
                                // post is a survey.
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
                        // NOTIFICATION_ON_CHAT keeps its own type so the open screen can show it
                        // as a notice rather than a message.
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
                // The open group screen also receives the stored group row as JSON alongside the
                // post.
                GroupData data = PostDataBase.getGroupTaskDetail(this, notificationData.getCompanyId(), notificationData.getGroupId(), userId);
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

            // Stored after the broadcasts; the flag decides whether the group's stored
            // notification count is raised.
            insertPostData(notificationData, notificationCountUpdated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a participant-groups response: company settings go into preferences and the session,
     * the active group list into the session and the group table, office addresses into the
     * session, and form configurations into the form table. A missing required key throws into the
     * outer catch, and the remaining steps are skipped.
     */
    private void storeDataIntoDB(String message) {
        try {
            JSONObject groupListJson = new JSONObject(message);
            // Each company flag is written only when the response carries it, so an absent key
            // keeps the stored value.
            if (groupListJson.has("companyLocationTracking"))
                PrefsUtil.insertUpdatePrefBoolean(this, "login_details", "comp_loc_access", groupListJson.optBoolean("companyLocationTracking"));
            if (groupListJson.has("serverTime")) {
                String serverTime = groupListJson.getString("serverTime");
                // The server time is stored and the stored server time zone is cleared.
                sessionManager.setServerTime(serverTime);
                sessionManager.setServerTimeZone("");
            }

            if (groupListJson.has("allowOfflineAttendance"))
                sessionManager.setAllowOfflineAttendance(groupListJson.getBoolean("allowOfflineAttendance"));

            if (groupListJson.has("attendanceMandatory"))
                sessionManager.setTeamAttendanceMandatory(groupListJson.getBoolean("attendanceMandatory"));

            // A JSON null value reads as the string "null" through org.json's getString, and that
            // string marks the no-groups case.
            String activeGroup = "null".equalsIgnoreCase(groupListJson.getString("aciveGroups")) ? "null" : groupListJson.getString("aciveGroups");
            // Short-circuit evaluation keeps getJSONArray from running on a null value. With no
            // active groups, every stored group of the company except individual chats is deleted.
            if (activeGroup.equalsIgnoreCase("null") || groupListJson.getJSONArray("aciveGroups").length() == 0) {
                // No active groups: clear already saved groups from db, except individual chats
                ArrayList<GroupData> groups = PostDataBase.getGroupTasks(this, strCompanyId);
                if (groups.size() > 0) {
                    for (GroupData groupData : groups) {
                        if (!"INDIVIDUAL_CHAT".equalsIgnoreCase(groupData.getViewType()))
                            PostDataBase.deleteGroupTask(MessageService.this, strCompanyId, groupData.getId());
                    }
                }
            }

            Util.printLog("MessageService", " grouplocationTracking: " + groupListJson.optBoolean("companyLocationTracking"));

            if ((!"null".equalsIgnoreCase(groupListJson.getString("aciveGroups"))) && (groupListJson.get("aciveGroups") != null)) {
                //clear table before insertion
                PostDataBase.clearUserFormList(MessageService.this);

                JSONArray activecount = groupListJson.getJSONArray("aciveGroups");
                List<ActiveCountPojo> pojolist = new ArrayList<>();
                ActiveCountPojo pojo = new ActiveCountPojo();
                // Each active group becomes an ActiveCountPojo. The list replaces the session copy
                // that manageDeliveryReadStatus reads to count expected recipients.
                for (int j = 0; activecount.length() > j; j++) {

                    JSONObject jsonObjectactive = activecount.getJSONObject(j);
                    pojo = new ActiveCountPojo();
                    pojo.setActiveMemberCount(jsonObjectactive.getString("activeMemberCount"));
                    pojo.setCompanyId(jsonObjectactive.getString("companyId"));
                    // Ends up holding the last group's company id, which is passed to
                    // storeGroupTaskDataIntoDB below.
                    comapnyId = jsonObjectactive.getString("companyId");
                    pojo.setId(jsonObjectactive.getString("id"));
                    pojo.setName(jsonObjectactive.getString("name"));
                    pojo.setAdminCount(jsonObjectactive.getString("adminCount"));
                    pojo.setCreatedBy(jsonObjectactive.getString("createdBy"));
                    pojo.setIsSecondaryAdmin(jsonObjectactive.getBoolean("isSecondaryAdmin"));

                    pojolist.add(pojo);
                }
                sessionManager.setActiveCount(pojolist);

                // The response must include android_app_version_info. If it is absent,
                // optJSONObject gives null, the next call throws, and the outer catch skips the
                // office addresses and forms.
                JSONObject app_version_info = groupListJson.optJSONObject("android_app_version_info");
                // The version, its message and the force flag are stored in the settings
                // preferences.
                PrefsUtil.insertUpdatePrefInt(MessageService.this, "settings", "app_version", app_version_info.optInt("version"));
                PrefsUtil.insertUpdatePrefString(MessageService.this, "settings", "app_version_msg", app_version_info.optString("notifyMessage"));
                PrefsUtil.insertUpdatePrefBoolean(MessageService.this, "settings", "force_update", app_version_info.optBoolean("forceUpdate"));

                //store data into database
                storeGroupTaskDataIntoDB(message, comapnyId);
            }
            // Company office addresses
            if (groupListJson.has("companyOfficeAddress")) {
                Object object1 = groupListJson.get("companyOfficeAddress");
                // Only an array is parsed; a null or any other type leaves the stored office
                // addresses unchanged.
                if (object1 == null ||
                        !(object1 instanceof JSONArray)) {
                } else {
                    JSONArray companyOfficeArray = groupListJson.getJSONArray("companyOfficeAddress");
                    if (companyOfficeArray != null) {
                        List<OfficeAddress> officeAddressArrayList = new ArrayList<>();

                        for (int a = 0; companyOfficeArray.length() > a; a++) {
                            OfficeAddress officeAddress = new OfficeAddress();
                            officeAddress.setBranchName(companyOfficeArray.getJSONObject(a).getString("branchName"));
                            officeAddress.setAddressId(companyOfficeArray.getJSONObject(a).getString("addressId"));
                            officeAddress.setOfficeName(companyOfficeArray.getJSONObject(a).getString("officeName"));
                            officeAddress.setAddress(companyOfficeArray.getJSONObject(a).getString("address"));
                            // Every address from the server is stored as not default.
                            officeAddress.setIsDefault(false);
                            officeAddress.setLocality(companyOfficeArray.getJSONObject(a).getString("locality"));
                            officeAddress.setState(companyOfficeArray.getJSONObject(a).getString("state"));
                            officeAddress.setCity(companyOfficeArray.getJSONObject(a).getString("city"));
                            officeAddress.setCountry(companyOfficeArray.getJSONObject(a).getString("country"));
                            officeAddress.setPinCode(companyOfficeArray.getJSONObject(a).getString("pinCode"));

                            // Coordinates are copied in order into one list attached to the
                            // address.
                            if (companyOfficeArray.getJSONObject(a).has("coordinates") &&
                                    companyOfficeArray.getJSONObject(a).get("coordinates") != null) {
                                JSONArray jsonArray = companyOfficeArray.getJSONObject(a).getJSONArray("coordinates");
                                ArrayList<Double> coordinates = new ArrayList<>();
                                for (int b = 0; jsonArray.length() > b; b++) {
                                    coordinates.add(jsonArray.getDouble(b));
                                    officeAddress.setCoordinate(coordinates);
                                }
                            }
                            officeAddressArrayList.add(officeAddress);
                        }
                        // The list replaces the session's office addresses as a whole.
                        sessionManager.setOfficeAddress(officeAddressArrayList);
                    }
                }
            }

            // Forms are updated only when allDynamicSurveyData is an array; a null value, the
            // string "null" or any other string skips them.
            if ("null".equalsIgnoreCase(groupListJson.getString("allDynamicSurveyData")) || !groupListJson.has("allDynamicSurveyData") || groupListJson.get("allDynamicSurveyData") == null || (groupListJson.get("allDynamicSurveyData") instanceof String) || groupListJson.getString("allDynamicSurveyData").equals("null")) {
                // Do nothing if there is no dynamic survey data in broadcast message
            } else {
                JSONArray activecount = groupListJson.getJSONArray("allDynamicSurveyData");
                JSONObject surveyObject = new JSONObject();
                for (int i = 0; i < activecount.length(); i++) {
                    surveyObject = new JSONObject();
                    JSONObject jsonObjectactive = activecount.getJSONObject(i);
                    try {
                        ContentValues cv = new ContentValues();
                        JSONObject jsonObject = jsonObjectactive.getJSONObject("config");
                        JSONObject jsnwrapper = new JSONObject();
                        jsnwrapper.put("config", jsonObject);
                        cv.put("user_list_survey_json", jsnwrapper.toString());
                        // Each form's config is wrapped as {"config": ...} and stored against its
                        // _id; one bad entry is skipped without stopping the rest.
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

    /**
     * Replaces every stored group of the company with the rows in the response, inserting from the
     * last entry to the first. Each entry must carry every listed field. A missing or mistyped
     * field throws, ending the loop with the rows inserted so far, while the older rows are
     * already deleted.
     */
    private void storeGroupTaskDataIntoDB(String message, String companyId) {
        try {
            // Clear already saved groups of this company before inserting
            PostDataBase.deleteGroupTasksByCompany(this, companyId);
            JSONObject groupListJson = new JSONObject(message);

            JSONArray groupTasks = groupListJson.getJSONArray("aciveGroups");
            // One ContentValues is reused, and every key is put again on each pass, so no value
            // leaks from the previous group.
            ContentValues cv = new ContentValues();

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
                // Each row is stamped with the time it was stored.
                cv.put("epoch_time", Util.epochTime());

                PostDataBase.saveGroupTask(this, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to a group's topic and marks its GROUP_CREATED notification rows as read, so the
     * inbox no longer shows the invitation as new.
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

    /**
     * Applies a download-permission change to a stored post whose download status is below 2 and,
     * when asked, tells the screen showing that post. The same-company branch of messageArrived
     * asks for the broadcast and the other branch does not.
     */
    private void updateDownloadPermission(JSONObject message, boolean shouldBroadcast) {
        try {
            if (PostDataBase.getPostDownloadStatus(this, message.getString("uuid")) < 2) {
                ContentValues cv = new ContentValues();
                cv.put("download", message.getInt("canDownload"));
                PostDataBase.updatePostByUuid(MessageService.this, cv, message.getString("uuid"));
            }
            // "Showing" means the group screen is on this post's group, or the chat is open with
            // its sender.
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

    /**
     * Advances a post's status after a broker ack (2), a delivery receipt (3) or a read receipt
     * (4). Posts whose receiver id has more than 5 characters are individual chats: the status is
     * written at once and an event is posted, with 2 as id 0, 3 as id 2 and 4 as id 3. Group posts
     * write 2 at once. For 3 or 4, a group post still at status 1 is moved immediately, and
     * manageDeliveryReadStatus writes the status again once every recipient has answered.
     */
    private void updateGroupMsgStatus(String uuid, int status) {
        //To check the community or group id exits in the user id and company id .
        String userCommunityID = PostDataBase.getReceiverUserId(MessageService.this, uuid);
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
        } else {
            if (status == 3 || status == 4) {
                // Example: a group post still at 1 receives its first DELIVERED and is set to 3,
                // while a post already at 2 waits for the last recipient's receipt.
                if (PostDataBase.getPostUploadStatus(MessageService.this, uuid) == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("upload", status);
                    PostDataBase.updatePostByUuid(MessageService.this, cv, uuid);
                }
                manageDeliveryReadStatus(uuid, status);
            } else {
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

    /**
     * Stamps the group row with the current time and, when isInsert is true, raises its
     * notification count by one, for example from 3 to 4.
     */
    private void updateGroupTaskData(String groupTaskId, String companyId, Boolean isInsert) {
        ContentValues cv = new ContentValues();
        cv.put("epoch_time", Util.epochTime());

        if (isInsert) {
            int groupTaskNotificationCount = PostDataBase.getGroupTaskNotificationCount(this, groupTaskId, companyId);
            groupTaskNotificationCount++;
            cv.put("group_task_notification_count", groupTaskNotificationCount);
        }
        PostDataBase.updateGroupTask(this, cv, groupTaskId, companyId);
    }

    /**
     * Paho calls this after every successful connect, but only reconnects made with network are
     * handled. If the client still reports that it is not connected, a fresh connection is
     * started; otherwise presence is published and the user topic subscribed again. Group topics
     * are not subscribed here, since the persistent session keeps them at the broker.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Util.printLog("MessageService", "connectComplete() autoreconnect: " + reconnect + " ,serverURI: " + serverURI);
        if (ConnectionUtil.isNetworkAvailable(MessageService.this)) {
            if (reconnect) {
                if (!client.isConnected()) {
                    connectToMqtt();
                    checkSubscription();
                } else {
                    try {
                        isConnectedToServer = client.isConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Presence goes out before the subscribe, as in the first-connect handler.
                    sendPendingMsgToServer();
                    subscribe(MqttUtil.getUserTopic(strCompanyId, PrefsUtil.fetchPrefString(MessageService.this, "user_info", "user_id")), 1);
                }
            }
        }
    }

    /**
     * Only refreshes the connected flag. Recovery is left to automatic reconnect, which ends in
     * connectComplete.
     */
    @Override
    public void connectionLost(Throwable throwable) {
        Log.e("MessageService", "Connection Lost");
        try {
            isConnectedToServer = client.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new MqttAndroidClient and starts connecting with the stored broker URL and
     * credentials. The connect outcome arrives in this class's onSuccess or onFailure through the
     * token callback, and payloads arrive through messageArrived. A missing client id stops the
     * service instead.
     */
    public void connectToMqtt() {
        try {
            String clientId = PrefsUtil.fetchPrefString(MessageService.this, "user_info", "client_id");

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
            // This payload, with deviceStatus false, becomes the last will registered below.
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

            // API 23 and later keep the broker details encrypted with an IV, matching the
            // decryption in onCreate; older versions read them as stored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                String_MQTT_URL = deCryptor.decryptData("mqtt_live_url", Live_MQTT_URL, Live_MQTT_URL_IV);
                String_MQTT_UserName = deCryptor.decryptData("mqtt_live_username", Live_MQTT_UserName, Live_MQTT_UserName_IV);
                String_MQTT_Password = deCryptor.decryptData("mqtt_live_password", Live_MQTT_Password, Live_MQTT_Password_IV);
            } else {
                String_MQTT_URL = sessionManager.getMqttLiveURL();
                String_MQTT_UserName = sessionManager.getMqttLiveUserName();
                String_MQTT_Password = sessionManager.getMqttLivePassword();
            }

            // The previous client gives up its service binding and receiver; its connection in
            // the MQTT service is shared by client id and is reused by the new client.
            if (client != null) {
                client.unregisterResources();
            }
            // The client id names the session at the broker, and the same id is used on every
            // connect.
            client = new MqttAndroidClient(getApplicationContext(), String_MQTT_URL, clientId);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(String_MQTT_UserName);
            options.setPassword(String_MQTT_Password.toCharArray());
            // A connect attempt is abandoned after 30 seconds, which leads to onFailure.
            options.setConnectionTimeout(30);
            // A persistent session: the broker keeps this client id's subscriptions and queues its
            // QoS 1 messages while it is offline, then delivers them on reconnect.
            options.setCleanSession(false);
            options.setAutomaticReconnect(true);
            // Every publish may be in flight at once (as many as MQTT's packet ids allow): with
            // the default of 10, a group opened with more unread posts lost the READ receipts past
            // the tenth ("too many publishes in progress").
            options.setMaxInflight(65535);
            // If the connection drops without a clean disconnect, the broker publishes this
            // retained deviceStatus false message, marking the device offline.
            options.setWill("status/device/connected", encodedPayload, 1, true);
            // connect returns at once with a token; the message callback and the token's listener
            // are attached right after.
            IMqttToken token = client.connect(options);
            client.setCallback(this);
            token.setActionCallback(this);
            // From here this usually returns at once, since the client is not connected yet.
            checkSubscription();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paho calls this when the broker acknowledges a QoS 1 publish. Location updates are only
     * logged, and this device's own GROUP_MSG and INDIVIDUAL_CHAT posts move to status 2. Other
     * actions, such as receipts, change nothing, and a payload that cannot be read as JSON throws
     * into the catch.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        try {
            JSONObject deliveredMessage = new JSONObject(iMqttDeliveryToken.getMessage().toString());
            if (deliveredMessage.has("action") &&
                    deliveredMessage.getString("action").equals("USER_CURRENT_LOCATION")) {
                Util.printLog("MessageService", "deliveryComplete USER_CURRENT_LOCATION");
            } else {
                PostDataColumns columns = new Gson().fromJson(iMqttDeliveryToken.getMessage().toString(), PostDataColumns.class);
                String uuid;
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

    /**
     * Publishes deviceStatus false and, once the broker accepts it, disconnects. The interface
     * hears onSuccess only after both steps, and onError on any failure. A null client throws into
     * the outer catch, which reports onError.
     */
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
            // Not retained, unlike the last will registered in connectToMqtt.
            message.setRetained(Boolean.FALSE);
            message.setQos(1);
            client.publish("status/device/connected", message, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    try {
                        // The disconnect is started only after the offline status is accepted, so
                        // the status is published before the connection closes.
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

    /**
     * On API 26 and later this builds a high-importance channel with badges under CHANNEL_ID;
     * showNotification registers it with the system. Below 26 it returns the current mChannel,
     * which stays null.
     */
    public NotificationChannel manageChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.default_notification_channel_name);
            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
        }

        return mChannel;
    }

    @Override
    public void onCreate() {
        // Order matters here: the session manager comes before decryption, the decrypted company
        // id before updateGrpUserCount, and both maps are created before updateGrpUserCount fills
        // one of them.
        super.onCreate();

        CHANNEL_ID = getString(R.string.default_notification_channel_name);

        // Every onCreate replaces the static instance, so getInstance returns the newest service.
        mqttService = this;

        isMessageServiceRunning = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        sessionManager = new SessionManager(this);
        apiInterfaceWithDomain = APIClient.createServerRetrofit(this).create(APIInterface.class);

        sessionManager = new SessionManager(this);

        try {
            // API 23 and later hold the token and company id encrypted: each value and its IV are
            // Base64-decoded and passed to DeCryptor.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);

                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {
                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // If decryption throws, the strings keep their empty defaults, and the API calls go
            // out with an empty token and company id.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // Both maps are recreated on every onCreate, so notification ids and member counts do not
        // survive a restart of the service.
        notificationIdMap = new HashMap<>();
        groupMemberCount = new HashMap<>();
        loggedInUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");

        // The channel object is built here, but it is registered only when the first notification
        // is posted.
        mChannel = manageChannel();
        updateGrpUserCount();

    }

    /**
     * Clears only the user-info guard; the MQTT client is not disconnected here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isUserInfoCalled = false;
    }

    /**
     * Failure handler for the connect token, which this instance listens to. With network, a retry
     * runs 500 ms later. Counter values 0 to 5 each reconnect once, six retries after the first
     * failure; value 6 stops the service and shows the no-network screen if the app is in the
     * foreground. Each retry is a new connect, and its failure lands here again.
     */
    @Override
    public void onFailure(IMqttToken arg0, Throwable arg1) {
        String logMsg = "Connection Failure: ";
        Util.printLog("MessageService", logMsg + isConnectionCounter);
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // Retry the connection a few times, then stop and show the no-network screen
            new Handler().postDelayed(() -> {
                // Example: the first failure sees 0, retries and stores 1, and the sixth retry
                // stores 6. That retry's failure reaches the branch below and stores 7, after
                // which further failures do nothing.
                if (isConnectionCounter <= 5) {
                    isConnectionCounter = isConnectionCounter + 1;
                    Util.printLog("MessageService", logMsg + client.isConnected() + " ,time: " + System.currentTimeMillis() + isConnectionCounter);
                    try {
                        isConnectedToServer = client.isConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reconnects only while still disconnected; checkSubscription then
                    // resubscribes if topics are missing from the last count.
                    if (!client.isConnected())
                        connectToMqtt();

                    checkSubscription();

                } else if (isConnectionCounter == 6) {
                    isConnectionCounter = isConnectionCounter + 1;
                    Util.printLog("MessageService", logMsg + "else ,time: " + System.currentTimeMillis() + isConnectionCounter);
                    try {
                        isConnectedToServer = client.isConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The service stops even though the counter stays at 7; a later onStartCommand
                    // creates a fresh instance with the counter back at 0.
                    stopSelf();

                    if (App.isInForeground) {
                        Intent i = new Intent(this, NoNetwork.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }, 500);
        } else {
            // Without network no retry is scheduled, and the counter is unchanged.
            Util.displayMessageToast("No Internet connection", this);
        }
    }

    /**
     * Connects when online and not already connected. START_STICKY asks the system to recreate the
     * service after it is killed and to call this method again with a null intent, which is not
     * read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ConnectionUtil.isNetworkAvailable(this))
            if (client == null || !client.isConnected()) {
                connectToMqtt();
            }
        return START_STICKY;
    }

    /**
     * Connect success: announces presence, resets the retry counter, starts SendPendingMsg, and
     * subscribes to the user topic and to every group topic the server lists. Until the server
     * confirms it once, it also asks the server to resend pending group invitations.
     */
    @Override
    public void onSuccess(IMqttToken arg0) {
        sendPendingMsgToServer();
        isConnectionCounter = 0;

        try {
            isConnectedToServer = client.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starting a service from the background throws IllegalStateException on Android 8 and
        // later. It is caught so the rest of the setup still runs.
        try {
            Intent sendPendingIntent = new Intent(this, SendPendingMsg.class);
            startService(sendPendingIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The user topic carries receipts and per-user events; it is subscribed before the group
        // topics are fetched.
        subscribe(MqttUtil.getUserTopic(strCompanyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id")), 1);
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // Zeroed before the topic request, so checkSubscription compares against this fresh
            // list.
            subscriptionListLength = 0;
            successfulSubscribedListLength = 0;
            callBackId = SUBSCRIPTION_LIST;
            Call<ResponseBody> call = apiInterfaceWithDomain.getGroupTopics(strCompanyId, "Bearer " + strAccessToken);

            call.enqueue(new Callback<ResponseBody>() {
                @EverythingIsNonNull
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        int statusCode = response.code();
                        if (statusCode == 200) {

                            if (response.body() != null) {
                                JSONObject jsonResponse = new JSONObject(response.body().string());
                                JSONArray subscriptionArray = jsonResponse.getJSONArray("groupTopicName");
                                subscriptionListLength = subscriptionArray.length();
                                for (int i = 0; i < subscriptionArray.length(); i++) {
                                    String topicName = subscriptionArray.getString(i);
                                    subscribeCallback(topicName);
                                    // An admin topic also subscribes to its base topic (without "_admin")
                                    if (topicName.endsWith("admin")) {
                                        topicName = topicName.substring(0, topicName.length() - 6);
                                        subscribeCallback(topicName);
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
                                    JSONObject message = new JSONObject(response.errorBody().string());
                                    Util.displayMessageToast(message.getString("message"), MessageService.this);
                                }
                            } catch (Exception e) {
                                Util.printLog("MessageService", "Exception : " + e.getMessage());
                            }
                        } else {
                            if (response.errorBody() != null) {
                                Util.printLog("MessageService", response.errorBody().string());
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
        } else {
            Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
        }

        // first_login stays false until a 200 response with a "message" field, so the resend
        // request repeats on every connect until then.
        if (!PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "first_login")) {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                callBackId = PENDING_NOTIFICATION;
                Call<ResponseBody> call = apiInterfaceWithDomain.resendGroupInvitation(strCompanyId, "Bearer " + strAccessToken);

                call.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            int statusCode = response.code();
                            if (statusCode == 200) {

                                if (response.body() != null) {
                                    JSONObject jsonResponse = new JSONObject(response.body().string());
                                    if (jsonResponse.has("message"))
                                        PrefsUtil.insertUpdatePrefBoolean(MessageService.this, "login_details", "first_login", true);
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
                                        JSONObject message = new JSONObject(response.errorBody().string());
                                        Util.displayMessageToast(message.getString("message"), MessageService.this);
                                    }
                                } catch (Exception e) {
                                    Util.printLog("MessageService", "Exception : " + e.getMessage());
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    Util.printLog("MessageService", response.errorBody().string());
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
            } else {
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Publishes with QoS 1, not retained. The callback hears only of success, and a failure is
     * logged. A null client is caught and logged, and without network a toast is shown and nothing
     * is sent.
     */
    public void publish(byte[] messageData, String topic, int qos, final PublishInterface publishInterface) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                MqttMessage mqttMessage = new MqttMessage(messageData);
                mqttMessage.setRetained(false);
                mqttMessage.setQos(1);

                client.publish(topic, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        publishInterface.onSuccess();
                        Util.printLog("MessageService", "publish message success: " + new String(messageData));
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Util.printLog("MessageService", "publish message error: " + new String(messageData));
                    }

                });
            } catch (MqttException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Util.printLog("internet", "internet is off");
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like publish, but it also reports failure through onError. Only MqttException is caught
     * here, so a null client reaches the caller as a NullPointerException.
     */
    public void publishPending(byte[] messageData, String topic, int qos, final PendingPublishInterface publishInterface) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                MqttMessage mqttMessage = new MqttMessage(messageData);
                mqttMessage.setRetained(false);
                mqttMessage.setQos(1);

                client.publish(topic, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        publishInterface.onError();
                    }

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        publishInterface.onSuccess();
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            Util.printLog("internet", "internet is off");
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like publishPending, reporting both outcomes, and it also catches a null client; its log
     * lines call the payload a location.
     */
    public void publishSuccessErrorCallback(byte[] messageData, String topic, int qos, final SuccessErrorInterface successErrorInterface) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                MqttMessage mqttMessage = new MqttMessage(messageData);
                mqttMessage.setRetained(false);
                mqttMessage.setQos(1);
                client.publish(topic, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        successErrorInterface.onError();
                        Util.printLog("MessageService", "publish Location error: " + new String(messageData));
                    }

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        successErrorInterface.onSuccess();
                        Util.printLog("MessageService", "publish Location success: " + new String(messageData));
                    }

                });
            } catch (MqttException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Util.printLog("internet", "internet is off");
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the cached group list from the app cache directory and returns the active group whose
     * id equals groupId. It returns an empty JSONObject when the file is missing, unreadable or
     * not valid JSON, or when no group matches. The id must be a JSON string to compare equal.
     */
    public JSONObject readGroupList(String groupId) {
        File file = new File(this.getCacheDir(), "group_list.txt");
        JSONObject group = new JSONObject();
        if (file.exists()) {
            String data = "";
            try (FileReader fileReader = new FileReader(file);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                data = stringBuilder.toString();
                JSONObject grpList = new JSONObject(data);
                // A file without an "aciveGroups" array throws here, and the method returns the
                // empty object.
                JSONArray activeGrps = grpList.getJSONArray("aciveGroups");
                if ("null".equalsIgnoreCase(grpList.getString("aciveGroups")) && activeGrps.length() == 0) {
                } else {
                    for (int i = 0; i < activeGrps.length(); i++) {
                        JSONObject obj = activeGrps.getJSONObject(i);
                        if (obj.get("id").equals(groupId)) {
                            return obj;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return group;
    }

    /**
     * Publishes presence with the given flag on the same topic as the last will, so callers can
     * mark the device online (true) or offline (false).
     */
    public void sendOnlineOfflineMsg(boolean deviceStatus) {
        try {
            String clientId = PrefsUtil.fetchPrefString(this, "user_info", "client_id");
            String companyId = strCompanyId;
            UserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");

            JSONObject sendMsg = new JSONObject();
            sendMsg.put("userId", UserId);//user id
            sendMsg.put("clientId", clientId);
            sendMsg.put("companyId", companyId);
            sendMsg.put("msgenv", sessionManager.getMsgEnv());
            sendMsg.put("deviceStatus", deviceStatus);

            publish(sendMsg.toString().getBytes(StandardCharsets.UTF_8), "status/device/connected", 1, new PublishInterface() {
                @Override
                public void onSuccess() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes an online presence message, deviceStatus true, on the last-will topic, marking the
     * device online after connect and reconnect.
     */
    public void sendPendingMsgToServer() {
        try {
            String clientId = PrefsUtil.fetchPrefString(this, "user_info", "client_id");
            String companyId = strCompanyId;
            UserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");

            JSONObject sendMsg = new JSONObject();
            sendMsg.put("userId", UserId);//user id
            sendMsg.put("clientId", clientId);
            sendMsg.put("companyId", companyId);
            sendMsg.put("msgenv", sessionManager.getMsgEnv());
            sendMsg.put("deviceStatus", true);

            publish(sendMsg.toString().getBytes(StandardCharsets.UTF_8), "status/device/connected", 1, new PublishInterface() {
                @Override
                public void onSuccess() {

                }
            });

            Util.printLog("AWS_Connection ", "Connected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an invitation or a join request under the current notificationId, which its intents
     * carry: a tap opens the inbox over home, a dismissal reaches NotificationBroadcast.
     */
    private void showInvitation(Intent home, Intent inbox, Intent dismiss, String title, String body) {
        // Both PendingIntents use notificationId as their request code, so each invitation keeps
        // its own. getActivities starts the home screen first and puts the inbox on top of it.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        showNotification(PendingIntent.getActivities(this, notificationId, new Intent[]{home, inbox}, flags),
                PendingIntent.getBroadcast(this, notificationId, dismiss, flags), title, body);
    }

    public void showNotification(PendingIntent pendingIntent, String title, String body, String type) {
        showNotification(pendingIntent, (PendingIntent) null, title, body);
    }

    /** Posts the notification; deleteIntent (or null) is sent when the user dismisses it. */
    private void showNotification(PendingIntent pendingIntent, PendingIntent deleteIntent, String title, String body) {
        // Builds the channel on first use if it is still null.
        if (mChannel == null) {
            mChannel = manageChannel();
        }
        // During a video call the notification gets no content intent, so tapping it cannot pull
        // the user out of the call.
        PendingIntent pendingIntentVideoCall = VideoActivity.isCallActive ? null : pendingIntent;

        // Every notification plays the default notification sound and cancels itself when tapped;
        // the long text is shown in full through BigTextStyle.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntentVideoCall)
                .setDeleteIntent(deleteIntent);

        // Registering a channel whose id already exists creates no second channel, so this can run
        // on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Each notification is posted under the current notificationId; a notification with an id
        // already shown replaces it.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Subscribes with QoS 1 whatever Qos is passed; results are only logged. A null client is
     * caught.
     */
    public void subscribe(String topic, int Qos) {
        try {
            Util.printLog("MessageService ", "subscribe topic_261: " + topic);
            client.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Util.printLog("MessageService", " subscribe topic callback:266 Success, " + " " + topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Util.printLog("MessageService", " subscribe topic callback:271 Failure, " + " " + topic);
                }
            });
        } catch (MqttException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes and, on failure, tries again while subscribedFlag is at most 5, which allows six
     * retries after the first failure. Any success resets the counter to 0, and the counter is
     * shared by all topics passed here.
     */
    public void subscribeAcceptance(String topic) {
        Util.printLog("MessageService ", "subscribe topic_276: " + topic);
        try {
            client.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    subscribedFlag = 0;
                    Util.printLog("MessageService", " subscribe topic callback:283 Success, " + " " + topic + " ,flag: " + subscribedFlag);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Retry the subscription a limited number of times
                    if (subscribedFlag <= 5) {
                        subscribedFlag = subscribedFlag + 1;
                        subscribeAcceptance(topic);
                        Util.printLog("MessageService", " subscribe topic callback:291 Failure, " + " " + topic + " ,flag: " + subscribedFlag);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes and counts each confirmed topic in successfulSubscribedListLength, which
     * checkSubscription compares with the number of listed topics; failures are only logged.
     */
    public void subscribeCallback(String topic) {
        Util.printLog("MessageService ", "subscribe topic_309: " + topic);
        try {
            client.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Util.printLog("MessageService", " subscribe topic callback:315 Success, " + " " + topic);
                    successfulSubscribedListLength = successfulSubscribedListLength + 1;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Util.printLog("MessageService", " subscribe topic callback:321 failure, " + " " + topic);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a subscribe for the topic and then the unsubscribe on the same client; the unsubscribe
     * result is only logged. Only MqttException is caught here.
     */
    public void unSubscribe(String topic) {
        try {
            subscribe(topic, 1);
            client.unsubscribe(topic).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Util.printLog("MessageService", "--------Unsubscribe: success: " + asyncActionToken.getMessageId());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Util.printLog("MessageService", "-------Unsubscribe: failure: " + topic);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            Util.printLog("MessageService", "-------Unsubscribe: error: " + e.getMessage());
        }
    }

    /**
     * Fills groupMemberCount from the stored groups of the current company. Each id maps to its
     * active member count minus 1, meaning the other members, and the id plus "_admin" maps to the
     * admin count. Example: group G with active count "5" and 2 admins stores G→4 and G_admin→2. A
     * group whose count does not parse is skipped.
     */
    public void updateGrpUserCount() {
        ArrayList<GroupData> groupDataLists = PostDataBase.getGroupTasks(this, strCompanyId);
        if (groupDataLists != null && groupDataLists.size() > 0) {
            try {
                for (int i = 0; i < groupDataLists.size(); i++) {
                    try {
                        groupMemberCount.put(groupDataLists.get(i).getId(), Integer.parseInt(groupDataLists.get(i).getActiveMemberCount()) - 1);
                        groupMemberCount.put(groupDataLists.get(i).getId().concat("_admin"), groupDataLists.get(i).getAdminCount());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paho's arrival callback for every subscribed topic. The payload must be JSON with an
     * "action", because a parse failure here is thrown out of the callback, and Paho then closes
     * the connection. Messages from this client are dropped; another company's payloads take the
     * first switch and return; the current company's take the second. Posts are deduplicated,
     * stored, receipted and notified, receipts update post status, and other actions go to
     * insertNotification.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws JSONException {
        Util.printLog("MessageService", "---------I am inside message Arrived for topic:" + topic + "mesasge=" + message);
        JSONObject payload = new JSONObject(message.toString());
        Util.printLog("MessageService", "ACTION: " + payload.getString("action"));
        // Login status is read once per message and passed on as the notification gate.
        boolean loginStatus = PrefsUtil.fetchPrefBoolean(this, "login_details", "login_status");

        // messages published by this client itself are ignored
        if (PrefsUtil.fetchPrefString(this, "user_info", "client_id").equals(payload.optString("clientId"))) {
            return;
        }

        // Another company's payload, including one without a companyId. Here most cases store data
        // without in-app broadcasts, and insertNotification is told that the company differs.
        if (!strCompanyId.equals(payload.optString("companyId"))) {
            Util.printLog("MessageService", "came here 1");

            // Held in a one-element array so the refresh callbacks can reassign it; if Gson fails,
            // the empty default is used.
            final PostDataColumns[] postDataColumns = {new PostDataColumns()};
            try {
                postDataColumns[0] = new Gson().fromJson(message.toString(), PostDataColumns.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                switch (payload.getString("action")) {
                    case "INITIATED":
                        // The dashboard is told about a role transfer unless the user started it.
                        if (!payload.getString("initiatedBy").equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "user_id"))) {
                            Intent intent1 = new Intent("DASHBOARD_ACTIVITY");
                            intent1.putExtra("type", "TRANSFER_TA_ROLE");
                            intent1.putExtra("STATUS", payload.getString("action"));
                            sendBroadcast(intent1);
                        }
                        break;
                    case "PROCCESSED":
                        // Refreshes user info tagged PROCCESSED, the spelling the payload uses.
                        fetchNewUserInfo("PROCCESSED", payload.getString("companyId"));
                        break;
                    case "NOTIFICATION_VIDEO_CALL": {
                        // A call invite. In this branch, an invite from someone else that is at
                        // most 30 seconds old is recorded as a missed call with a notification;
                        // older invites are dropped.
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
                        // Seconds since the epoch; timeStampEpoch is in milliseconds, hence the
                        // division by 1000 below.
                        long currentTime = (new Date()).getTime() / 1000L;

                        // Example: an invite sent at 1,000,000,000,000 ms and read at second
                        // 1,000,000,020 gives 20 ≤ 30, so it counts as live.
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
                                // Sets the missed-call badge for the company the call belongs to.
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

                                // The call record is inserted only when no record with this call
                                // uuid exists for the company, so a redelivered invite does not
                                // add a second entry.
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

                        // Only the last entry survives the loop, so its id and call type select
                        // the calendar event to remove.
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

                        // The calendar lookup and delete run on a new thread, away from the thread
                        // that delivers MQTT callbacks.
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
                        // Posts other than CHECK_IN, CHECK_OUT and FINISH are checked for
                        // duplicates at once. START waits for the group and survey refreshes
                        // before it is stored, and other types are stored immediately. In this
                        // branch posts are stored with insertPostData directly, so no screen
                        // broadcast is sent.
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
                            // Every new post of another company raises its group's unread counter,
                            // since no screen is showing that company.
                            int notificationCount = PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId());
                            PrefsUtil.insertUpdatePrefInt(this, "notification_count", postDataColumns[0].getGroupId(), notificationCount + 1);

                            Log.d("MessageService", "messageArrived: " + PrefsUtil.fetchPrefInt(this, "notification_count", postDataColumns[0].getGroupId()));

                            // START changes task state, so the post is handled only after the
                            // group and survey lists are current.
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

                        // CHECK_IN, CHECK_OUT and FINISH are handled only after both refreshes,
                        // and their duplicate check runs at that point.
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
                        // Chats of another company are stored, receipted, acknowledged and
                        // notified straight away.
                        insertPostData(postDataColumns[0], true);
                        sendDelivery(postDataColumns[0], payload.getString("receiverUserId"));
                        sendAcknowledgement(postDataColumns[0]);
                        generateNotification(payload, loginStatus);
                        Util.printLog("MessageService", "MessageArrived:  585: " + payload.getString("uuid"));
                        break;
                    case "DELIVERED":
                        // A receipt for another company's post is stored through messageDelivered,
                        // and the post's status moves to 3 once the group context is set.
                        messageDelivered(payload, false);
                        this.comapnyId = payload.getString("companyId");
                        this.groupId = payload.getString("groupId");
                        updateGroupMsgStatus(payload.getString("uuid"), 3);
                        sendAcknowledgement(postDataColumns[0]);
                        Util.printLog("MessageService", "MessageArrived:  589: " + payload.getString("uuid"));
                        break;
                    case "READ":
                        messageRead(payload, false);
                        // companyId is optional here; without it the previous comapnyId stays in
                        // place.
                        if (payload.has("companyId")) {
                            this.comapnyId = payload.getString("companyId");
                        }
                        this.groupId = payload.getString("groupId");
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
                        // Refreshes user info for the payload's company, acknowledges it, and for
                        // the current company raises the flag and tells a visible dashboard.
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
                        // Clears the company context used by manageDeliveryReadStatus.
                        this.comapnyId = "";
                        break;
                    case "GROUP_CREATE_EVENT_FOR_ADMIN":
                        // Admins of a new group subscribe to both its plain topic and its admin
                        // topic.
                        subscribe(MqttUtil.getGroupTopic(payload.getString("companyId"), payload.getString("groupId")), 1);
                        subscribe(MqttUtil.getGroupAdminTopic(payload.getString("companyId"), payload.getString("groupId")), 1);
                        break;
                    case "DOC_APPROVER_CATEGORY_SUBSCRIPTION":
                        // The payload names the topic to subscribe to or drop for document
                        // approvers.
                        subscribe(payload.getString("subscribeTopic"), 1);
                        break;
                    case "DOC_APPROVER_CATEGORY_UNSUBCRIPTION":
                        unSubscribe(payload.getString("subscribeTopic"));
                        break;
                    case "LEAD_INVITE_NOTIFICATION":
                        if (payload.getString("companyId").equals(strCompanyId)) {
                            // New leads of the current company set a preference flag and ask the
                            // dashboard to show it.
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
                        // Reloads the forms and tells a visible dashboard of the current company
                        // once they are loaded.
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
                        // Every other action goes to insertNotification, marked as another
                        // company's, and is then acknowledged.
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
            // Subscribes again to the group's admin and plain topics through the static instance,
            // only while connected.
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
                // Passes the archived team's user and company ids to the dashboard.
                Intent intent = new Intent("DASHBOARD_ACTIVITY");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "TEAM_ARCHIVED");
                intent.putExtra("id", payload.optString("userId"));
                intent.putExtra("companyId", payload.optString("companyId"));
                sendBroadcast(intent);
                break;
            }
            case "NOTIFICATION_VIDEO_CALL": {
                // A call invite from the current company. A fresh invite from someone else while
                // no call is active goes to the dashboard, which handles the incoming call. A
                // fresh invite during another call becomes a missed call with a notification, and
                // an invite older than 30 seconds is recorded as missed without a notification.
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
                            // The break leaves the switch once the dashboard is told, so no missed
                            // call is recorded.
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
                        // The uuid check keeps a redelivered invite from recording the same missed
                        // call twice.
                        if (!callUUID.equalsIgnoreCase(VideoDataBase.findCallUuid(this, callUUID, companyID)))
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

                // NOTIFICATION_ON_CHAT raises the counter at once and handles the post only after
                // both refreshes, with the duplicate check at that point.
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

                                        // delivery is true, so an open group screen shows the
                                        // notice at once.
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
                    // Ordinary posts and START are checked for duplicates before anything else, so
                    // a repeat changes nothing.
                    boolean isDuplicate = checkDuplicity(payload, false);
                    if (isDuplicate) {
                        return;
                    }
                    // START raises the counter and then waits for the refreshes, so the task's
                    // state is current when the post is handled.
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
                    // Ordinary posts are handled immediately: stored and broadcast, receipted,
                    // acknowledged and notified.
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

                // CHECK_IN, CHECK_OUT and FINISH raise the counter now and are handled after both
                // refreshes, with the duplicate check at that point.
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
                // A repeated chat message returns before anything is stored or receipted.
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
                // The dashboard is told to reload its group data after the refresh, whatever the
                // outcome.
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
                // A receipt from another member of the current company is written into the status
                // table twice, by messageDelivered through insertIntoLocal and by
                // insertUpdateMsgStatus; both upsert by uuid and sender id.
                messageDelivered(payload, true);

                Util.printLog("MessageService", "MessageArrived:  Subscribe 626: DELIVERED: " + payload.getString("uuid")
                        + " ,action: " + payload.getString("action") + " ,name: " + payload.getString("senderUserName"));
                sendAcknowledgement(postDataColumns[0]);
                insertUpdateMsgStatus(payload);
                this.comapnyId = payload.getString("companyId");
                this.groupId = payload.getString("groupId");
                // The group context is set first because updateGroupMsgStatus may call
                // manageDeliveryReadStatus, which reads it.
                updateGroupMsgStatus(payload.getString("uuid"), 3);
                break;
            case "READ":
                messageRead(payload, true);
                Util.printLog("MessageService", "MessageArrived:  Subscribe 633: READ: " + payload.getString("uuid")
                        + " ,action: " + payload.getString("action") + " ,name: " + payload.getString("senderUserName"));
                sendAcknowledgement(postDataColumns[0]);
                insertUpdateMsgStatus(payload);
                this.comapnyId = payload.getString("companyId");
                this.groupId = payload.getString("groupId");
                // Status 4 is the read level; group posts reach it once every expected recipient
                // has sent READ.
                updateGroupMsgStatus(payload.getString("uuid"), 4);
                break;
            case "DOWNLOAD_STATUS":
                // The same-company branch asks for the broadcast, so an open screen can update the
                // post's download button.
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
                    // Only one profile-refresh chain runs at a time; the flag is cleared when the
                    // chain's user-info request finishes.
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
                // Leave events for the current company are notified and flagged, and a visible
                // dashboard reloads.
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
                // Flag notifications always go to generateNotification, whose case in
                // groupPostNotification accepts any company.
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
                // Remaining actions go to insertNotification as the current company's, and are
                // then acknowledged.
                insertNotification(payload, loginStatus, true);
                sendAcknowledgement(postDataColumns[0]);
                break;
        }
    }

    private void documentProcessed(JSONObject object) {
    }

    /**
     * A started service only: returning null means no component can bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    class WorkerThread implements Runnable {
        private JSONObject jsonObject;
        private String message;
        private PostDataColumns postDataColumns;
        private boolean isNotification;
        private boolean loginStatus;

        WorkerThread(JSONObject obj, boolean isNotification, String action,
                     PostDataColumns postDataColumns, boolean loginStatus) {
            this.jsonObject = obj;
            this.message = action;
            this.postDataColumns = postDataColumns;
            this.isNotification = isNotification;
            this.loginStatus = loginStatus;

        }


        @Override
        public void run() {
        }
    }

    /**
     * AsyncTask version of fetchNewUserInfo, used by callSurveyList's error path. doInBackground
     * only builds and queues the request; the response arrives in the Retrofit callbacks, which
     * clear the same guard flags.
     */
    class FetchUserAyncTask extends AsyncTask<Void, Void, Void> {
        private String action;
        private String companyId;

        public FetchUserAyncTask(String action, String companyId) {
            this.action = action;
            this.companyId = companyId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without network it returns before anything is queued.
            if (!ConnectionUtil.isNetworkAvailable(MessageService.this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), MessageService.this);
                return null;
            }
            Util.printLog("MessageService", "Line 4670 ->User Info Call Thread Name : " + Thread.currentThread().getName());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", sessionManager.getDeviceId());
                jsonObject.put("deviceType", "MOBILE");
                jsonObject.put("deviceOs", "android");
                jsonObject.put("deviceToken", sessionManager.getFCMToken());


                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString());
                Util.printLog("User Info Call", " Payload : " + jsonObject.toString());
                apiInterfaceWithDomain.getUserInfo(strCompanyId,
                        body,
                        "Bearer " + strAccessToken)
                        .enqueue(new Callback<ResponseBody>() {
                            @EverythingIsNonNull
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    Util.printLog("MessageService", "Line 4687 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                                    // Cleared first, so the guards reopen even if the body
                                    // handling below throws.
                                    isUserInfoCalled = false;
                                    if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                                        isGroupListCalled = false;
                                        isSurveyCalled = false;
                                    }

                                    switch (response.code()) {
                                        case 200:
                                            if (response.body() != null) {
                                                JSONObject resObj =
                                                        new JSONObject(response.body().string());
                                                Util.setUserInfoPref(MessageService.this, resObj.toString(),
                                                        strCompanyId, action, companyId);
                                            }
                                            break;
                                        case 412:
                                        case 500:
                                            try {
                                                if (response.errorBody() != null) {
                                                    JSONObject resObj =
                                                            new JSONObject(response.errorBody().string());
                                                    Util.printLog("User Info Call", " Payload : message " + resObj.getString("message"));
                                                    Util.displayMessageToast(resObj.getString("message"), MessageService.this);
                                                }
                                            } catch (Exception e) {
                                                Util.printLog("MessageService", "Exception : " + e.getMessage());
                                                Util.printLog("MessageService", "Line 4721 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                                            }
                                            break;
                                        case 406:
                                            if (response.errorBody() != null) {
                                                Util.updatePrivacyPolicy(MessageService.this, response.errorBody().string());
                                            }
                                            break;
                                        case 401:
                                            if (response.errorBody() != null) {
                                                Util.logout(MessageService.this, response.errorBody().string());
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
                                    if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                                        isGroupListCalled = false;
                                        isSurveyCalled = false;
                                    }
                                    Util.printLog("User Info Call", " Payload : Exception " + e.getMessage());
                                    Util.printLog("MessageService", "Line 4687 ->User Info Call Thread Name : " + Thread.currentThread().getName());
                                    e.printStackTrace();
                                }
                            }

                            @EverythingIsNonNull
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                isUserInfoCalled = false;
                                if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                                    isGroupListCalled = false;
                                    isSurveyCalled = false;
                                }
                                Util.printLog("User Info Call", " Payload : Exception " + t.getMessage());
                                Util.printLog("MessageService", "Exception : " + t.getMessage());
                            }
                        });
            } catch (Exception e) {
                isUserInfoCalled = false;
                if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(action)) {
                    isGroupListCalled = false;
                    isSurveyCalled = false;
                }
                Util.printLog("User Info Call", " Payload : Exception " + e.getMessage());
                e.printStackTrace();

            }
            // An AsyncTask with a Void result must return null.
            return null;
        }
    }
}
