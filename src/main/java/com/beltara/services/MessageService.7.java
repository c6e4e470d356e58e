package com.beltara.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import com.beltara.R;
import com.beltara.activities.NoNetwork;
import com.beltara.activities.VideoActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.PendingPublishInterface;
import com.beltara.interfaces.PublishInterface;
import com.beltara.interfaces.SuccessErrorInterface;
import com.beltara.models.GroupData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import okhttp3.ResponseBody;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Background service that owns the MQTT client. After each successful connect it announces the
 * device, fetches and subscribes the group topics, and requests group invitations. It also
 * publishes messages and posts notifications for the rest of the app.
 */
public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {

    /**
     * Set in onCreate, so other classes reach the running instance through this field.
     */
    public static MessageService mqttService;
    /**
     * Keyed by group id, and by group id plus "_admin" for admin counts. Filled by
     * updateGrpUserCount and recreated on every onCreate.
     */
    public static Map<String, Integer> groupMemberCount;
    private boolean isUserInfoCalled;
    private int isConnectionCounter;
    private int subscriptionListLength;
    private int successfulSubscribedListLength;
    private int subscribedFlag;
    public NotificationChannel mChannel;
    private NotificationManager notificationManager;
    private int notificationId;
    public String CHANNEL_ID;
    private String loggedInUserId;
    public static Map<String, Integer> notificationIdMap;

    public MqttAndroidClient client;
    private SessionManager sessionManager;
    private APIInterface apiInterfaceWithDomain;
    private byte[] accessToken, accessTokenIV, byteCompanyId, byteCompanyIdIV;
    private String strAccessToken, strCompanyId, UserId, comapnyId;
    private DeCryptor deCryptor;
    public static boolean isMessageServiceRunning;
    private int callBackId;
    public static boolean isConnectedToServer;

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel id is taken from the channel name resource, so renaming that string changes
        // the channel id too.
        CHANNEL_ID = getString(R.string.default_notification_channel_name);

        mqttService = this;

        isMessageServiceRunning = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        sessionManager = new SessionManager(this);
        apiInterfaceWithDomain = APIClient.createServerRetrofit(this).b(APIInterface.class);

        sessionManager = new SessionManager(this);

        try {
            // Above API 22 the token and company id are stored encrypted and Base64-encoded, so
            // they are decoded and then decrypted. Older devices store them as plain strings.
            if (Build.VERSION.SDK_INT > 22) {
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
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // Both maps must exist before updateGrpUserCount runs below, because it writes into
        // groupMemberCount.
        notificationIdMap = new HashMap<>();
        groupMemberCount = new HashMap<>();
        loggedInUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");

        mChannel = manageChannel();
        updateGrpUserCount();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isUserInfoCalled = false;
    }

    /**
     * Result of a failed connect. Each retry is posted 500 ms later on the Handler's looper.
     */
    @Override
    public void onFailure(IMqttToken arg0, Throwable arg1) {
        String logMsg = "Connection Failure: ";
        Util.printLog("MessageService", logMsg + isConnectionCounter);
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // Retry the connection a few times, then stop and show the no-network screen
            new Handler().postDelayed(() -> {
                // Counter values 0 to 5 each trigger a reconnect, so there are at most six
                // retries. Only onSuccess resets the counter to 0.
                if (isConnectionCounter <= 5) {
                    isConnectionCounter = isConnectionCounter + 1;
                    Util.printLog("MessageService", logMsg + client.isConnected() + " ,time: " + System.currentTimeMillis() + isConnectionCounter);
                    try {
                        isConnectedToServer = client.isConnected();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
                    stopSelf();

                    if (App.isInForeground) {
                        Intent i = new Intent(this, NoNetwork.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }, 500);
        } else {
            // With no network the counter is not touched, so a later failure while online resumes
            // where it left off.
            Util.displayMessageToast("No Internet connection", this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only connects when the network is up and there is no connected client. Repeated start
        // requests therefore do not open a second connection.
        if (ConnectionUtil.isNetworkAvailable(this))
            if (client == null || !client.isConnected()) {
                connectToMqtt();
            }
        // START_STICKY asks the system to recreate the service after it is killed. The redelivered
        // intent is null, and this method does not read it.
        return START_STICKY;
    }

    /**
     * Connect succeeded. The online status is published first, then the retry counter is cleared
     * so the next failure starts a fresh round of retries.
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

        try {
            Intent sendPendingIntent = new Intent(this, SendPendingMsg.class);
            startService(sendPendingIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        MqttUtil.getUserTopic(strCompanyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // Counters are cleared before each topic fetch, so they describe only the current
            // connection.
            subscriptionListLength = 0;
            successfulSubscribedListLength = 0;
            callBackId = 0;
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
                                // Counts only the topics returned by the server. Each base topic
                                // added for an admin topic also raises
                                // successfulSubscribedListLength. For ["g1", "g2_admin"] the
                                // length is 2, but three subscriptions can succeed.
                                subscriptionListLength = subscriptionArray.length();
                                for (int i = 0; i < subscriptionArray.length(); i++) {
                                    String topicName = subscriptionArray.getString(i);
                                    subscribeCallback(topicName);
                                    // An admin topic also subscribes to its base topic (without "_admin")
                                    if (topicName.endsWith("admin")) {
                                        // Drops the last six characters. For example, "g2_admin"
                                        // becomes "g2".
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

        // Invitations are re-requested on every connect until a 200 reply carries "message". After
        // that the flag is set and the request is no longer made.
        if (!PrefsUtil.fetchPrefBoolean(MessageService.this, "login_details", "first_login")) {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                callBackId = 3;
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
     * The listener is called only on success. Failure is just logged, and nothing is called when
     * offline.
     */
    public void publish(byte[] messageData, String topic, int qos, final PublishInterface publishInterface) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                MqttMessage mqttMessage = new MqttMessage(messageData);
                mqttMessage.setRetained(false);
                mqttMessage.j(1);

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
     * The listener is never called, and the message is sent without a completion callback. Only
     * MqttException is caught, so a null client throws to the caller.
     */
    public void publishPending(byte[] messageData, String topic, int qos, final PendingPublishInterface publishInterface) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                MqttMessage mqttMessage = new MqttMessage(messageData);
                mqttMessage.setRetained(false);
                mqttMessage.j(1);

                client.publish(topic, mqttMessage);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            Util.printLog("internet", "internet is off");
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the publish is accepted, exactly one of onSuccess or onError is called later. Neither
     * is called when offline or when the publish throws.
     */
    public void publishSuccessErrorCallback(byte[] messageData, String topic, int qos, final SuccessErrorInterface successErrorInterface) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                MqttMessage mqttMessage = new MqttMessage(messageData);
                mqttMessage.setRetained(false);
                mqttMessage.j(1);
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
     * Looks up one group in the cached list. It returns an empty object when the file is missing
     * or unreadable, when the JSON does not parse, or when no group matches. It never returns
     * null.
     */
    public JSONObject readGroupList(String groupId) {
        File file = new File(this.getCacheDir(), "group_list.txt");
        JSONObject group = new JSONObject();
        if (file.exists()) {
            String data = "";
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                data = stringBuilder.toString();
                JSONObject grpList = new JSONObject(data);
                // The key is read exactly as spelled in the cached file.
                JSONArray activeGrps = grpList.getJSONArray("aciveGroups");
                if ("null".equalsIgnoreCase(grpList.getString("aciveGroups")) && activeGrps.length() == 0) {
                } else {
                    for (int i = 0; i < activeGrps.length(); i++) {
                        JSONObject obj = activeGrps.getJSONObject(i);
                        // Matches only when "id" is stored as a JSON string, because a numeric id
                        // never equals the String argument.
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
     * Publishes the user's online or offline state. It also overwrites the UserId field with the
     * stored user id.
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
     * Sends the same payload as sendOnlineOfflineMsg with deviceStatus always true, announcing the
     * device as online after a connect.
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

            // Logged once the publish has been handed off, whether or not the publish later
            // succeeds.
            Util.printLog("AWS_Connection ", "Connected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showNotification(PendingIntent pendingIntent, String title, String body, String type) {
        // The channel is recreated here if it was never built, so notifications can still be
        // posted.
        if (mChannel == null) {
            mChannel = manageChannel();
        }
        // While a video call is active the notification gets no content intent, so tapping it
        // opens nothing.
        PendingIntent pendingIntentVideoCall = VideoActivity.isCallActive ? null : pendingIntent;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntentVideoCall);

        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // notificationId is never assigned in this class and stays 0, so each notification
        // replaces the previous one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    public void subscribe(String topic, int Qos) {
        try {
            Util.printLog("MessageService ", "subscribe topic_261: " + topic);
            // Subscribes at QoS 1 whatever Qos is passed. The result is only logged.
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
     * subscribedFlag is shared by all topics and reset to 0 by any successful subscription.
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

    public void subscribeCallback(String topic) {
        Util.printLog("MessageService ", "subscribe topic_309: " + topic);
        try {
            client.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Util.printLog("MessageService", " subscribe topic callback:315 Success, " + " " + topic);
                    // Counts successful subscriptions for this connection so they can be compared
                    // with subscriptionListLength.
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

    public void unSubscribe(String topic) {
        try {
            // Runs subscribe before unsubscribe. Only MqttException is caught around the
            // unsubscribe, so a null client throws to the caller.
            subscribe(topic, 1);
            client.unsubscribe(topic).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Util.printLog("MessageService", "--------Unsubscribe: success: " + asyncActionToken.c());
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

    public void updateGrpUserCount() {
        // A null or empty result leaves groupMemberCount unchanged.
        ArrayList<GroupData> groupDataLists = PostDataBase.getGroupTasks(this, comapnyId);
        if (groupDataLists != null && groupDataLists.size() > 0) {
            try {
                for (int i = 0; i < groupDataLists.size(); i++) {
                    try {
                        // Stores the active member count minus one. For example, "5" is stored as
                        // 4. A count that does not parse as an integer skips only that group,
                        // because each group has its own try.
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

}
