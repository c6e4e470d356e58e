package com.beltara.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.util.Map;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service implements IMqttActionListener, MqttCallback, MqttCallbackExtended {

    private SessionManager sessionManager;
    private String strCompanyId;
    /**
     * Notification Id using hash map
     */
    public static Map<String, Integer> notificationIdMap;
    private int notificationId;

    /**
     * Builds a notification title and text from one incoming message and shows it only if four
     * things hold: the title is non-empty, the company check passed, the sender is not the
     * logged-in user, and the type is not POLL_RESULT. Any action this method does not know blanks
     * the title, so nothing is shown for it.
     */
    private void groupPostNotification(JSONObject messageObject) {
        String notificationTitle = "", notificationMessage = "", action = "", groupId = "",
                groupName = "", type = "", groupOwnerName = "",
                data = "", invitedForCompanyName = "", invitedByUserName = "", notificationUuid = "", compId = "",
                senderID = "", sLeaveFromDate = "", sLeaveToDate = "", companyName = "", adminName = "";
        boolean flagged = false;
        String loggedUserId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        String loggedIncompanyId = strCompanyId;
        String loggedInCompanyName = PrefsUtil.fetchPrefString(this, "user_info", "company_name");
        // the company name is the title unless a case below sets another one
        notificationTitle = loggedInCompanyName;
        // Fields missing from the message keep their empty or false defaults. A JSONException here
        // ends the whole block, so any field after the failing one also keeps its default.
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
            // Order matters: senderName replaces groupOwnerName when both are present, and the
            // check just below can replace it again.
            if (messageObject.has("senderName")) {
                groupOwnerName = messageObject.getString("senderName");
            }
            // For leave and stop actions, senderUserName wins over both groupOwnerName and
            // senderName.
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
        // A group id containing "_task_" makes the messages below say "Task" instead of "Group".
        if (groupId.contains("_task_")) {
            groupType = "Task";
        } else {
            groupType = "Group";
        }

        //LeavesSection
        boolean companyMatchLeaves = false;
        // Default company check: the message's companyId must equal the logged-in company. A
        // message without companyId fails it. Several cases below override this value.
        if (compId.equals(loggedIncompanyId)) {
            companyMatchLeaves = true;
        }

        switch (action) {

            case "GROUP_MSG":
                switch (type) {
                    case "TEXT":
                        notificationMessage = groupOwnerName + " : " + data;
                        break;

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
                    case "DOUBT":
                        notificationMessage = groupOwnerName + " : Image";
                        break;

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
                        break;
                }
                // Chat messages use the group name as title in place of the company name.
                notificationTitle = groupName;
                break;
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
            // The group-event cases below rely on the default company check.
            case "GROUP_CREATED":

                notificationMessage = getString(R.string.invitation_to_join) + groupType + " " + groupName + getString(R.string._from_) + groupOwnerName;
                notificationTitle = groupName;


                break;

            case "GROUP_ARCHIVED":
                try {
                    if (messageObject.has("companyId") && messageObject.has("groupId")) {
                        // The archive is written to local storage before the notification text is
                        // built. It is skipped when either id is absent.
                        PostDataBase.archiveGroup(this, messageObject.getString("companyId"), messageObject.getString("groupId"));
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

                notificationMessage = getString(R.string.your_account_has_been_deactiviated_from) + invitedForCompanyName + getString(R.string.team_by) + invitedByUserName + ".";
                notificationTitle = invitedForCompanyName;
                // Account removal is shown whatever company the message names.
                companyMatchLeaves = true;
                break;

            case "JOIN_COMPANY_INVITATION":

                try {

                    // getString throws if companyId is absent. The catch then blanks the title, so
                    // such an invitation is never shown.
                    Util.printLog("MessageService", "Invite CompId :" + messageObject.getString("companyId") + "\n User CompId : " + strCompanyId);
                    // An invitation to the company already logged in is suppressed by blanking the
                    // title. Any other company's invitation is shown regardless of the default
                    // check.
                    if (!messageObject.getString("invitedForCompanyId").equalsIgnoreCase(strCompanyId)) {
                        notificationMessage = getString(R.string.invitation_to_join_team) + invitedForCompanyName + getString(R.string._from_) + invitedByUserName + ".";
                        notificationTitle = invitedForCompanyName;
                        companyMatchLeaves = true;
                    } else {
                        notificationTitle = notificationMessage = "";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notificationTitle = notificationMessage = "";
                }
                break;

            case "USER_LEAVES":
                // Leave cases repeat the company check explicitly. The title comes from resources,
                // not the company name.
                companyMatchLeaves = loggedIncompanyId.equals(compId);
                notificationTitle = getString(R.string.leave_request);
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

            // The three profile-photo cases share one pattern. They pass the check, raise the
            // session's show-notification flag and, if the dashboard is visible, broadcast to it,
            // but only when the message is for the logged-in company.
            case "PROFILE_PHOTO_PENDING_NOTIFICATION":
                String title = "";

                if (loggedIncompanyId.equals(compId)) {
                    companyMatchLeaves = true;
                    sessionManager.setIsShowNotification(true);
                }
                title = getString(R.string.profile_photo_approval_pending);

                try {
                    // A missing userName leaves an empty body while the title stays set, so the
                    // notification still shows, just without text.
                    String strUserName = messageObject.getString("userName");
                    notificationMessage = strUserName + getString(R.string._from_) + loggedInCompanyName + getString(R.string.awaiting_your_approval);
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
                        intent.putExtra("type", "PROFILE_PHOTO_PENDING_NOTIFICATION");
                        sendBroadcast(intent);
                    }
                }
                notificationTitle = title;
                break;

            // Approved and declined keep the company name as title because neither sets one.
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

            // Stop updates are shown for any company.
            case "STOP_ADDED":
                notificationTitle = getString(R.string.stop_updateed);
                notificationMessage = groupOwnerName + getString(R.string.has_updated_stop);
                companyMatchLeaves = true;
                break;

            case "USER_FLAGGED_NOTIFICATION_FROM_ADMIN":
                // isFlagged picks between the flag text (admin name first) and the unflag text
                // (admin name last).
                notificationMessage = flagged ? adminName + ": " + getString(R.string.flag_notification_msg) : getString(R.string.unflag_notification_msg) + " " + adminName;
                notificationTitle = companyName;
                companyMatchLeaves = true;
                break;

            case "USER_FLAGGED_NOTIFICATION_TO_ADMIN":
                notificationMessage = adminName+" "+getString(R.string.team_admin_notification_update_home_address);
                notificationTitle = getString(R.string.pending_for_your_approval);
                companyMatchLeaves = true;
                break;

            default:
                notificationMessage = "";
                notificationTitle = "";
                break;
        }

        // The first message seen with a given uuid takes the next id. A repeated uuid keeps the id
        // it already has. Messages without a uuid all share one entry.
        if (notificationIdMap.get(notificationUuid) == null) {
            notificationId = notificationId + 1;
            notificationIdMap.put(notificationUuid, notificationId);
        }

        // Messages sent by the logged-in user never notify that same user.
        if (!notificationTitle.equalsIgnoreCase("") && companyMatchLeaves && !loggedUserId.equals(senderID)) {
            Intent intent = new Intent(this, DashBoardActivity.class);
            // A fresh action per call makes each Intent differ under Intent.filterEquals. Without
            // it, PendingIntent.getActivity would hand back the earlier one-shot PendingIntent for
            // request code 0 instead of a new one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent p = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // Long titles are cut to 24 characters. For example, a 30-character name becomes its
            // first 21 characters plus "...".
            if (notificationTitle.length() > 25) {
                notificationTitle = notificationTitle.substring(0, 21) + "...";
            }
            // Poll results pass every check but are never shown.
            if (!type.equalsIgnoreCase("POLL_RESULT")) {
                showNotification(p, notificationTitle, notificationMessage, groupId);
            }
        }
    }

    /**
     * Records a delivery or read receipt for one message and receiver. The upsert is keyed by
     * message id and receiver id, so a later receipt updates the same row. DELIVERED sets
     * delivered=1, read=0. READ sets both to 1. Any other action stores 0 and 0 with no status
     * time.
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
            // A missing delivery time becomes the current time before it is stored. Both the
            // delivered time and timeStamp then get that value.
            if (time == null) {
                time = DateUtil.getDateTime();
            }
            values.put("msgStatus_time_delivered", time);

        } else if (action.equals("READ")) {
            msgStatusDeliver = 1;
            msgStatusRead = 1;
            // The read time is stored as given. Unlike delivery, a null time is kept, including in
            // timeStamp.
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
        // The full message JSON is kept alongside the parsed columns.
        values.put("other_details", messageObject.toString());
        Util.printLog("Tag", "insert into local MessageService633 : " + NotificationDataBase.upsertMsgStatus(this, values, notificationMsgId, notificationReceiverId));
    }


}
