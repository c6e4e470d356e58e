/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a ringing group
 * video-call alert, a stored missed-call record, or an ordinary notification that opens the
 * dashboard or a lead screen. onMessageReceived first recovers the signed-in company id into a
 * field, then copies the payload keys into locals and passes them to sendNotification, which
 * branches on the action prefix. A fresh call for the current company, with no call in progress,
 * schedules a background job, starts the ringtone and posts a high-importance notification with
 * accept and reject buttons. Any other call message becomes a missed-call row, written only when
 * the lookup by uuid does not already match it. onNewToken saves the refreshed push token.
 */
package com.beltara.services.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.IncomingCallActivity;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.activities.LeadInvitationActivity;
import com.beltara.activities.VideoActivity;
import com.beltara.broadcastreceiver.NotificationReceivers;
import com.beltara.databases.VideoDataBase;
import com.beltara.services.MyService;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SoundPoolManager;
import com.beltara.utils.Util;

import java.util.Date;
import java.util.Map;

/**
 * The fields are filled in onMessageReceived before sendNotification runs, and sendNotification
 * and insertDataIntoDB read them, so the two helpers must only be reached through
 * onMessageReceived.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    SessionManager sessionManager;
    /**
     * Used only on API levels above 22 to decrypt the stored company id; the two byte arrays hold
     * the Base64-decoded ciphertext and its IV.
     */
    private DeCryptor deCryptor;
    private byte[] byteCompanyId,byteCompanyIdIV;
    /**
     * Starts empty, so if decryption fails on the first message, no payload company id that
     * differs from the empty string will ring; such a call goes to the missed-call path instead.
     */
    private String strCompanyId = "";

    /**
     * Records a group call that was never answered on this device, and raises the missed-call
     * badge for that company before the row is written.
     */
    private void insertDataIntoDB(String accesstoken,String room,String groupName,String groupId,String senderUserName,long timestamp,boolean isAdmin,String callUUID,String companyId){
        sessionManager.setMissedCallBadge(companyId, true);
        ContentValues values = new ContentValues();
        values.put("roomId",room);
        values.put("accessToken",accesstoken);
        values.put("actions","");
        // Most columns get fixed placeholder values here: zero durations and end times, empty
        // actions and count, and "Missed call" as the status; only the room, token, names, group,
        // uuid, company and time come from the message.
        values.put("isReceivedByMQTT","true");
        values.put("callDuration",0);
        values.put("calledTo","");
        values.put("callEndTime",0);
        values.put("callerName",senderUserName);
        values.put("loggedInUserId",PrefsUtil.fetchPrefString(MyFcmListenerService.this,"user_info","user_id"));
        // Start time and received time both take the passed timestamp; the callers pass the
        // receipt time in epoch seconds, not the time the call was sent.
        values.put("callReceivedEpoch",timestamp);
        values.put("callStartTime",timestamp);
        values.put("callStatus", "Missed call");
        values.put("callType", "group");
        values.put("callUUID", callUUID);
        values.put("companyId", companyId);
        values.put("groupId", groupId);
        values.put("groupName", groupName);
        values.put("isIncoming", "false");
        values.put("otherDetail", "reason");
        // The column is named roomName but stores the isAdmin flag as given.
        values.put("roomName", isAdmin);
        values.put("userList",senderUserName);
        values.put("count","");
        values.put("userListWithoutOthers",senderUserName);
        VideoDataBase.insertCallRecord(MyFcmListenerService.this,values);
    }

    /**
     * Shows a notification for the received FCM message, or records a missed call.
     *
     * @param messageBody FCM message body received.
     */
    @SuppressLint("NewApi")
    private void sendNotification(final String messageBody, String action, String id, String accessToken, String room, String groupName, String groupId, boolean isAdmin, String senderUserName, String senderUserId, long timeStampEpoch, String callUUID, String companyId) {

        // Whole seconds since the epoch, in the same unit as timeStampEpoch after
        // onMessageReceived divides the payload value by 1000.
        long nowEpochSeconds =  (new Date().getTime() / 1000);

        if (action.startsWith("NOTIFICATION_VIDEO_CALL")){
            // Rings only if the call was sent at most 30 seconds ago. For example, a call sent 12
            // seconds ago gives 12 <= 30 and rings, while one sent 45 seconds ago is logged as
            // missed. A payload without a timestamp arrives as 0, so the difference is the whole
            // current epoch and always takes the missed path.
            if ((nowEpochSeconds - timeStampEpoch) <= 30) {
                // A call for another company, or one that arrives while VideoActivity reports an
                // active call, does not ring and falls through to the missed-call branch below.
                if (companyId.equals(strCompanyId) && !VideoActivity.isCallActive) {
                    PersistableBundle extras = new PersistableBundle();

                    // PersistableBundle accepts only a limited set of types, so the notification
                    // id and isAdmin are stored as strings here, unlike the intent extras below,
                    // which keep their int and boolean types.
                    extras.putString("accessToken", accessToken);
                    extras.putString("room", room);
                    extras.putString("groupName", groupName);
                    extras.putString("notificationId", String.valueOf(0));
                    extras.putString("groupId", groupId);
                    extras.putString("isAdmin", String.valueOf(isAdmin));
                    extras.putString("senderUserName", senderUserName);
                    extras.putString("callId", callUUID);
                    extras.putString("companyId",companyId);

                    // Job id 1 is fixed, so scheduling again replaces any pending job with that
                    // id. A zero override deadline lets the job run at once, and no network is
                    // required.
                    JobInfo jobInfo = new JobInfo.Builder(1,
                            new ComponentName(this, MyService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                            .setPersisted(true)
                            .setExtras(extras)
                            .setOverrideDeadline(0)
                            .build();
                    JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    mJobScheduler.schedule(jobInfo);


                    RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.notification_expended_view);
                    // The expanded custom view shows the local time the notification was built,
                    // not the time the call was sent.
                    views.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME));
                    views.setTextViewText(R.id.notification_message, senderUserName + " calling...");


                    SoundPoolManager.getInstance(MyFcmListenerService.this).playRinging();


                    // Tapping the notification body opens IncomingCallActivity, while the Accept
                    // button below opens VideoActivity directly and Reject sends a broadcast. All
                    // three carry the same call extras, so a field added to one of them usually
                    // has to be added to all three.
                    Intent intent = new Intent(this, IncomingCallActivity.class);
                    intent.setAction(Long.toString(System.currentTimeMillis())); // Unique action keeps each intent distinct
                    // clear the launching activity from activity stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("accessToken", accessToken);
                    intent.putExtra("room", room);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("notificationId", 0);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("isAdmin", isAdmin);
                    intent.putExtra("senderUserName", senderUserName);
                    intent.putExtra("callId", callUUID);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                            PendingIntent.FLAG_IMMUTABLE);


                    Intent acceptIntent = new Intent(this, VideoActivity.class);
                    acceptIntent.setAction(Long.toString(System.currentTimeMillis())); // Unique action keeps each intent distinct
                    // clear the launching activity from activity stack.
                    acceptIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    acceptIntent.putExtra("accessToken", accessToken);
                    acceptIntent.putExtra("room", room);
                    acceptIntent.putExtra("groupName", groupName);
                    acceptIntent.putExtra("notificationId", 0);
                    acceptIntent.putExtra("groupId", groupId);
                    acceptIntent.putExtra("isAdmin", isAdmin);
                    acceptIntent.putExtra("senderUserName", senderUserName);
                    acceptIntent.putExtra("callId", callUUID);

                    // The request code is 0 here, as for the content and reject intents; because
                    // their actions and targets differ, they still resolve to separate
                    // PendingIntents.
                    PendingIntent piAccept = PendingIntent.getActivity(MyFcmListenerService.this, 0,
                            acceptIntent, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.left_button, piAccept);

                    // Reject button broadcast
                    Intent rejectIntent = new Intent(this, NotificationReceivers.class);
                    rejectIntent.setAction(Long.toString(System.currentTimeMillis())); // Unique action keeps each intent distinct
                    rejectIntent.putExtra("accessToken", accessToken);
                    rejectIntent.putExtra("room", room);
                    rejectIntent.putExtra("groupName", groupName);
                    rejectIntent.putExtra("notificationId", 0);
                    rejectIntent.putExtra("groupId", groupId);
                    rejectIntent.putExtra("isAdmin", isAdmin);
                    rejectIntent.putExtra("senderUserName", senderUserName);
                    rejectIntent.putExtra("callId", callUUID);


                    PendingIntent piReject = PendingIntent.getBroadcast(MyFcmListenerService.this, 0,
                            rejectIntent, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.right_button, piReject);


                    String channelId = this.getString(R.string.default_notification_channel_id) + "_video_call";
                    // The call notification and the ordinary notifications below both post with id
                    // 0, so each new notification replaces whichever one is showing.
                    int NOTIFICATION_ID = 0;
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(this, channelId)
                                    .setSmallIcon(R.drawable.icon)
                                    .setContentTitle(getString(R.string.app_name))
                                    .setContentText(senderUserName + " calling")
                                    .setCustomBigContentView(views)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(false)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    Notification notification = notificationBuilder.build();

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Calls use their own channel id. Once a channel exists, recreating it can
                    // change its name but not its importance, so a separate channel keeps calls at
                    // high importance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Since android Oreo notification channel is needed.
                        CharSequence name = this.getString(R.string.video_channel_name);
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                        channel.setShowBadge(true);
                        notificationManager.createNotificationChannel(channel);

                    }

                    notificationManager.notify(NOTIFICATION_ID, notification);
                } else if (!callUUID.equalsIgnoreCase(VideoDataBase.findCallUuid(MyFcmListenerService.this,callUUID,companyId))) {
                    insertDataIntoDB(accessToken,room,groupName,groupId,senderUserName,nowEpochSeconds,isAdmin,callUUID,companyId);
                }

            } else if (!callUUID.equalsIgnoreCase(VideoDataBase.findCallUuid(MyFcmListenerService.this,callUUID,companyId))) {
                insertDataIntoDB(accessToken,room,groupName,groupId,senderUserName,nowEpochSeconds,isAdmin,callUUID,companyId);
            }
        } else {

            // The channel name and target screen default to the general channel and
            // DashBoardActivity; only the matching lead prefixes below change them.
            String channelName = getString(R.string.default_notification_channel_name);
            Intent intent = new Intent(this, DashBoardActivity.class);

            // Matching is by prefix, so an action such as "LEAD_STATUS_UPDATE_X" still opens lead
            // details. Only lead-detail notifications carry the "id" value, sent as leadId.
            if (action.startsWith("LEAD_INVITE_NOTIFICATION")) {
                channelName = getString(R.string.lead_channel_name);
                intent = new Intent(this, LeadInvitationActivity.class);

            } else if (action.startsWith("LEAD_NO_ACTIVITY") ||
                    action.startsWith("LEAD_APPOINTMENT_REMINDER") ||
                    action.startsWith("LEAD_NEED_FOLLOW_UP_REMINDER")||
                    action.startsWith("LEAD_DOCUMENT_COLLECTED_REMINDER") ||
                    action.startsWith("LEAD_APPOINTMENT_LAPSED_REMINDER") ||
                    action.startsWith("LEAD_STATUS_UPDATE")
            ) {
                channelName = getString(R.string.lead_channel_name);
                intent = new Intent(this, LeadDetailsActivity.class);
                intent.putExtra("leadId", id);
                intent.putExtra("comingFrom", "Dashboard");

            }

            // Uses the same id 0 as the call notification, so a general message replaces a ringing
            // call notification still on screen.
            int NOTIFICATION_ID = 0;
            intent.setAction(Long.toString(System.currentTimeMillis())); // Unique action keeps each intent distinct
            // clear the launching activity from activity stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;

            // While a call is active the PendingIntent stays null, so the notification still
            // appears but tapping it opens nothing.
            if (!VideoActivity.isCallActive) {
                pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            // Every non-call notification uses this one channel id, so the lead and general names
            // both apply to the same channel; re-creating it changes only its name.
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Since android Oreo notification channel is needed.
                CharSequence name = channelName;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }

        }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        sessionManager = new SessionManager(MyFcmListenerService.this);
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                deCryptor = new DeCryptor();
                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId",byteCompanyId,byteCompanyIdIV);
            } else {
                strCompanyId = sessionManager.getCompanyId();
            }
        }  catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : "+ e.getMessage());
        }

        // messageBody comes from the "message" key and is null when that key is absent; it is
        // shown only by the non-call branch.
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");

        // Without an "action" key every value keeps these defaults, and the empty action sends the
        // message down the general notification path to the dashboard.
        String action = "",id = "", accessToken = "", groupName = "", groupId = "", room = "", senderUserName="",uuid="",  companyId = "";
        String senderUserId = "";
        long timeStampEpoch = 0L;
        boolean isAdmin = false;
        if (data.containsKey("action")) {
            action = data.get("action");
            id = data.get("id");
            accessToken = data.get("accessToken");
            room = data.get("room");
            groupName = data.get("groupName");
            groupId = data.get("groupId");
            senderUserName = data.get("senderUserName");
            uuid = data.get("uuid");
            String isAdminStr = data.get("isAdmin");
            String timeStampEpochStr = data.get("timeStampEpoch");
            companyId = data.get("companyId");
            // The optional "callId" value becomes senderUserId, while the call identity used for
            // ringing and duplicate checks comes from the "uuid" key.
            if (data.containsKey("callId")) {
                senderUserId = data.get("callId");
            }
            // The payload time is in milliseconds and is cut to whole seconds; for example "45999"
            // becomes 45. A value that is not numeric makes parseLong throw a
            // NumberFormatException.
            timeStampEpoch = (timeStampEpochStr != null ? Long.parseLong(timeStampEpochStr)/1000 : 0L);
            // Only the text "true", in any case, sets the flag; a missing value gives false.
            isAdmin = "true".equalsIgnoreCase(isAdminStr);
            Util.printLog("MyFcmListenerService", " onMessageReceived 39: " +    data);
        }


        Util.printLog("MyFcmListenerService", " onMessageReceived: " + action + " ,id: " + id +" ,data: " + data);

        sendNotification(message, action, id, accessToken, room, groupName, groupId, isAdmin, senderUserName,senderUserId,timeStampEpoch, uuid,companyId);
    }


    @Override
    public void onNewToken(String token) {
        // Stores each new registration token in the session preferences, replacing the earlier
        // one.
        SessionManager sessionManager1 = new SessionManager(MyFcmListenerService.this);
        sessionManager1.setFCMToken(token);


    }

}
