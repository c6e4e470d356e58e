package com.beltara.broadcastreceiver;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.beltara.activities.VideoActivity;
import com.beltara.databases.VideoDataBase;
import com.beltara.services.MyService;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SoundPoolManager;
import com.beltara.utils.Util;

import java.util.Date;

public class NotificationReceivers extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            context.stopService(new Intent(context, MyService.class));
            if (MyService.cdt != null) {
                MyService.cdt.cancel();
                MyService.cdt = null;
            }

            String strCompanyId = "";

            SessionManager sessionManager = new SessionManager(context);
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    strCompanyId = new DeCryptor().decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
                } else {
                    strCompanyId = sessionManager.getCompanyId();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
            }

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(1);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            VideoActivity.isCallActive = false;
            notificationManager.cancel(intent.getIntExtra("notificationId", -1));
            SoundPoolManager.getInstance(context).stopRinging();
            SoundPoolManager.getInstance(context).playDisconnect();

            long currentTime = new Date().getTime() / 1000;
            ContentValues cv = new ContentValues();
            cv.put("roomId", intent.getStringExtra("room"));
            cv.put("accessToken", intent.getStringExtra("accessToken"));
            cv.put("actions", "action");
            cv.put("isReceivedByMQTT", "false");
            cv.put("callDuration", 0);
            cv.put("calledTo", "");
            cv.put("callEndTime", currentTime);
            cv.put("callerName", intent.getStringExtra("senderUserName"));
            cv.put("loggedInUserId", PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
            cv.put("callReceivedEpoch", currentTime);
            cv.put("callStartTime", currentTime);
            cv.put("callStatus", "Declined");
            cv.put("callType", "group");
            cv.put("callUUID", intent.getStringExtra("callId"));
            cv.put("companyId", strCompanyId);
            cv.put("groupId", intent.getStringExtra("groupId"));
            cv.put("groupName", intent.getStringExtra("groupName"));
            cv.put("isIncoming", "true");
            cv.put("otherDetail", "reason");
            cv.put("roomName", intent.getBooleanExtra("isAdmin", false));
            cv.put("userList", intent.getStringExtra("senderUserName"));
            cv.put("count", "");
            cv.put("userListWithoutOthers", intent.getStringExtra("senderUserName"));
            VideoDataBase.insertCallRecord(context, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
