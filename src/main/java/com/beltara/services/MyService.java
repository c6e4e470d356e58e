/*
 * Acts as a 30-second timeout for an unanswered incoming group call, run as a scheduled job.
 * onStartJob starts a countdown and stores it in the static cdt so other code can cancel it. When
 * the countdown ends, it clears the call-active flag, removes the call notification, stops the
 * ringtone and plays the disconnect sound. It then writes a "Not Answered" call record unless the
 * call database already holds this room or an Incoming or Declined status for it, and finally
 * reports the job finished. onStopJob cancels the countdown, so no record is written.
 */
package com.beltara.services;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.beltara.activities.VideoActivity;
import com.beltara.databases.VideoDataBase;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SoundPoolManager;

import java.util.Date;
import java.util.Objects;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyService extends JobService {
    private static final String TAG = "BroadcastService";
    /**
     * Static, so code outside the job can cancel the pending timeout; each new job overwrites the
     * previous reference.
     */
    public static CountDownTimer cdt=null;

    @Override
    public boolean onStartJob(JobParameters PARAMS) {

        // The job extras carry the call details: notification id, room, token, sender, call id,
        // company and group.
        PersistableBundle extras = PARAMS.getExtras();

        // Runs for 30 000 ms with 1 000 ms ticks; onTick does nothing, so only onFinish matters.
        cdt = new CountDownTimer(30* 1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.i(TAG, "Timer Finished");

                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                // Clears the static flag so VideoActivity treats the call as over.
                VideoActivity.isCallActive = false;
                // The notification id arrives as a string; a missing value parses to -1.
                notificationManager.cancel(Integer.parseInt(extras.getString("notificationId", "-1")));

                SoundPoolManager.getInstance(getApplicationContext()).stopRinging();
                SoundPoolManager.getInstance(getApplicationContext()).playDisconnect();


                // Current time in whole seconds since the epoch; start, end and received times
                // share it, and the duration is 0.
                long currentDateAndTime = new Date().getTime() / 1000;

                ContentValues callRecordContendValue = new ContentValues();
                callRecordContendValue.put("roomId", extras.getString("room"));
                callRecordContendValue.put("accessToken", extras.getString("accessToken"));
                callRecordContendValue.put("actions", "action");
                callRecordContendValue.put("isReceivedByMQTT", "false");
                callRecordContendValue.put("callDuration", 0);
                callRecordContendValue.put("calledTo", "");
                callRecordContendValue.put("callEndTime", currentDateAndTime);
                callRecordContendValue.put("callerName", extras.getString("senderUserName"));
                callRecordContendValue.put("loggedInUserId", PrefsUtil.fetchPrefString(getApplicationContext(), "user_info", "user_id"));
                callRecordContendValue.put("callReceivedEpoch", currentDateAndTime);
                callRecordContendValue.put("callStartTime", currentDateAndTime);
                callRecordContendValue.put("callStatus", "Not Answered");
                callRecordContendValue.put("callType", "group");
                callRecordContendValue.put("callUUID", extras.getString("callId"));
                callRecordContendValue.put("companyId", extras.getString("companyId"));
                callRecordContendValue.put("groupId", extras.getString("groupId"));
                callRecordContendValue.put("groupName", extras.getString("groupName"));
                callRecordContendValue.put("isIncoming", "true");
                callRecordContendValue.put("otherDetail", "reason");
                callRecordContendValue.put("roomName", extras.getString("isAdmin"));
                callRecordContendValue.put("userList", extras.getString("senderUserName"));
                callRecordContendValue.put("count", "");
                callRecordContendValue.put("userListWithoutOthers", extras.getString("senderUserName"));


                // Inserts only when the stored room id differs from this room (ignoring case) and
                // the stored status is neither Incoming nor Declined. requireNonNull throws if the
                // room extra is missing, which skips the insert and jobFinished.
                if (!Objects.requireNonNull(extras.getString("room")).equalsIgnoreCase(VideoDataBase.findRoomId(getApplicationContext(), extras.getString("room"), extras.getString("groupId"), extras.getString("companyId")))
                        && !"Incoming".equalsIgnoreCase(VideoDataBase.findCallStatus(getApplicationContext(), extras.getString("room"), extras.getString("groupId"), extras.getString("companyId")))
                        && !"Declined".equalsIgnoreCase(VideoDataBase.findCallStatus(getApplicationContext(), extras.getString("room"), extras.getString("groupId"), extras.getString("companyId")))) {
                    VideoDataBase.insertCallRecord(getApplicationContext(), callRecordContendValue);
                }
                // Signals completion to match the true returned from onStartJob; false asks the
                // scheduler not to reschedule.
                jobFinished(PARAMS, false);


            }
        }.start();

        // The job stays active until the timer finishes and reports itself done.
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");

        // Cancels the timer created in onStartJob, so no missed-call record is written. A declined
        // call has already cancelled and cleared it.
        if (cdt != null) {
            cdt.cancel();
        }
        return false; // Answers the question: "Should this job be retried?"
    }
}
