/*
 * Stores one row per video call in the video_table SQLite table and offers static helpers to
 * insert, look up and update those rows. Every helper reads the current user id from the user_info
 * preferences, and each lookup and update filters by that user and by a company id. Most also
 * filter by room, group or call UUID. The helpers do not open the database themselves: they use
 * the videoDatabase handle held on the App application object, so that handle must be open before
 * any of them run. Errors are printed and turned into an empty string, null or a silent no-op
 * rather than thrown.
 */
package com.beltara.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.beltara.application.App;
import com.beltara.models.CallLogModel;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoDataBase extends SQLiteOpenHelper {

    public VideoDataBase(@Nullable Context context) {
        // Schema version 15 is passed to the helper. Opening a file with a lower version runs
        // onUpgrade, and a missing file runs onCreate.
        super(context, "video_database.db", null, 15);
    }

    /**
     * Builds a fresh helper and returns its writable database. getWritableDatabase creates or
     * upgrades the file first if needed, so onCreate or onUpgrade run here. The static helpers
     * below go through App's videoDatabase field instead of calling this method.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        VideoDataBase db = new VideoDataBase(context);
        return db.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLite assigns id on insert. Flags such as isIncoming and isReceivedByMQTT are stored as
        // TEXT and times as NUMBER, and count is declared INT here.
        sqLiteDatabase.execSQL("CREATE TABLE video_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,roomId TEXT,accessToken TEXT,actions TEXT,isReceivedByMQTT TEXT,callDuration NUMBER,calledTo TEXT,callEndTime NUMBER,callerName TEXT,callReceivedEpoch NUMBER,callStartTime NUMBER,callStatus TEXT,callType TEXT,callUUID TEXT,companyId TEXT,groupId TEXT,groupName TEXT,isIncoming TEXT,loggedInUserId TEXT,otherDetail TEXT,userList TEXT,count INT,userListWithoutOthers TEXT,roomName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int lastVersion, int newVersion) {
        // Files at any version below 15 get the three columns added. All three statements share
        // one try block, so if one fails, for instance because that column already exists, the
        // statements after it are skipped and the error is only printed.
        if (lastVersion < 15) {
            try {
                sqLiteDatabase.execSQL("ALTER TABLE video_table ADD COLUMN userListWithoutOthers TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE video_table ADD COLUMN count TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE video_table ADD COLUMN userList TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stamps the current user id into the caller's ContentValues before inserting, which ties the
     * row to the user that every lookup filters by. The map passed in is changed as a side effect,
     * and the row id or -1 returned by insert is ignored.
     */
    public static void insertCallRecord(Context context, ContentValues contentValues) {
        try {
            contentValues.put("loggedInUserId", PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
            if (context != null)
                ((App) context.getApplicationContext()).videoDatabase.insert("video_table", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the roomId of a matching row for the current user, company and group, so a non-empty
     * result means such a row exists. If several rows match, the loop keeps the last one read. No
     * match, a null column value or any exception gives an empty string. A null context leaves the
     * cursor null, and the exception from moveToNext is caught in the same way.
     */
    public static String findRoomId(Context context, String roomId, String groupId, String companyId) {
        String foundRoomId = "";
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "roomId=? AND loggedInUserId=? AND companyId=? AND groupId=?";
            String[] selectionArgs = {roomId, userId, companyId, groupId};
            String[] columns = {"roomId"};
            Cursor cursor = null;
            if (context != null)
                cursor = ((App) context.getApplicationContext()).videoDatabase.query("video_table", columns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                foundRoomId = cursor.getString(cursor.getColumnIndex("roomId"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return (foundRoomId != null) ? foundRoomId : "";
    }

    /**
     * Same lookup as findRoomId but returns callStatus. If two calls are logged in the same room
     * and group, it returns the status of whichever row the cursor yields last.
     */
    public static String findCallStatus(Context context, String roomId, String groupId, String companyId) {
        String callStatus = "";
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "roomId=? AND loggedInUserId=? AND companyId=? AND groupId=?";
            String[] selectionArgs = {roomId, userId, companyId, groupId};
            String[] columns = {"callStatus"};
            Cursor cursor = null;
            if (context != null)
                cursor = ((App) context.getApplicationContext()).videoDatabase.query("video_table", columns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                callStatus = cursor.getString(cursor.getColumnIndex("callStatus"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return (callStatus != null) ? callStatus : "";
    }

    /**
     * Matches by call UUID, user and company only, ignoring room and group. It returns the UUID
     * itself, so a caller can treat an empty result as "not logged".
     */
    public static String findCallUuid(Context context, String callUuid, String companyId) {
        String result = "";
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "callUUID=? AND loggedInUserId=? AND companyId=?";
            String[] selectionArgs = {callUuid, userId, companyId};
            String[] columns = {"callUUID"};
            Cursor cursor = null;
            if (context != null)
                cursor = ((App) context.getApplicationContext()).videoDatabase.query("video_table", columns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("callUUID"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return (result != null) ? result : "";
    }

    /**
     * Narrows the update by callUUID as well as room, group, company and user, so only the row for
     * that one call gets the end time. If nothing matches, update changes zero rows and nothing
     * signals it.
     */
    public static void updateCallEndTime(Context context, String roomId, String groupId, long callEndTime, String callUuid, String companyId) {
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "roomId=? AND loggedInUserId=? AND companyId=? AND groupId=? AND callUUID=?";
            String[] selectionArgs = {roomId, userId, companyId, groupId, callUuid};
            ContentValues contentValues = new ContentValues();
            contentValues.put("callEndTime", callEndTime);
            if (context != null)
                ((App) context.getApplicationContext()).videoDatabase.update("video_table", contentValues, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateCallEndTime, this filter has no callUUID, so every row for the user in that
     * room, group and company receives the status. For example, two earlier calls in room R both
     * change.
     */
    public static void updateCallStatus(Context context, String roomId, String groupId, String callStatus, String companyId) {
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "roomId=? AND loggedInUserId=? AND companyId=? AND groupId=?";
            String[] selectionArgs = {roomId, userId, companyId, groupId};
            ContentValues contentValues = new ContentValues();
            contentValues.put("callStatus", callStatus);
            if (context != null)
                ((App) context.getApplicationContext()).videoDatabase.update("video_table", contentValues, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both list columns together and, like updateCallEndTime, scopes the update to one call
     * by its UUID.
     */
    public static void updateUserLists(Context context, String roomId, String groupId, String userList, String userListWithoutOthers, String callUuid, String companyId) {
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "roomId=? AND loggedInUserId=? AND companyId=? AND groupId=? AND callUUID=?";
            String[] selectionArgs = {roomId, userId, companyId, groupId, callUuid};
            ContentValues contentValues = new ContentValues();
            contentValues.put("userList", userList);
            contentValues.put("userListWithoutOthers", userListWithoutOthers);
            if (context != null)
                ((App) context.getApplicationContext()).videoDatabase.update("video_table", contentValues, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every column of each row for the current user and company into a CallLogModel, in
     * cursor order. An empty result gives null rather than an empty list, and so does any
     * exception, so callers must check for null.
     */
    public static List<CallLogModel> getCallLogs(Context context, String companyId) {
        List<CallLogModel> logModels = new ArrayList<>();
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "loggedInUserId=? AND companyId=?";
            String[] selectionArgs = {userId, companyId};
            Cursor cursor = null;
            if (context != null)
                cursor = ((App) context.getApplicationContext()).videoDatabase.query("video_table", null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                CallLogModel callHistory = new CallLogModel();
                callHistory.setId(cursor.getString(cursor.getColumnIndex("id")));
                callHistory.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
                callHistory.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
                callHistory.setActions(cursor.getString(cursor.getColumnIndex("actions")));
                callHistory.setIsReceivedByMQTT(cursor.getString(cursor.getColumnIndex("isReceivedByMQTT")));
                callHistory.setCallDuration(cursor.getInt(cursor.getColumnIndex("callDuration")));
                callHistory.setCalledTo(cursor.getString(cursor.getColumnIndex("calledTo")));
                callHistory.setCallEndTime(cursor.getInt(cursor.getColumnIndex("callEndTime")));
                callHistory.setCallerName(cursor.getString(cursor.getColumnIndex("callerName")));
                callHistory.setCallReceivedEpoch(cursor.getLong(cursor.getColumnIndex("callReceivedEpoch")));
                callHistory.setCallStartTime(cursor.getInt(cursor.getColumnIndex("callStartTime")));
                callHistory.setCallStatus(cursor.getString(cursor.getColumnIndex("callStatus")));
                callHistory.setCallType(cursor.getString(cursor.getColumnIndex("callType")));
                callHistory.setCallUUID(cursor.getString(cursor.getColumnIndex("callUUID")));
                callHistory.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
                callHistory.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                callHistory.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                callHistory.setIsIncoming(cursor.getString(cursor.getColumnIndex("isIncoming")));
                callHistory.setLoggedInUserId(cursor.getString(cursor.getColumnIndex("loggedInUserId")));
                callHistory.setOtherDetail(cursor.getString(cursor.getColumnIndex("otherDetail")));
                callHistory.setIsAdmin(cursor.getString(cursor.getColumnIndex("roomName")));
                callHistory.setUserList(cursor.getString(cursor.getColumnIndex("userList")));
                // count is read as a string whatever type it was stored with, since SQLite
                // converts a stored integer to its decimal text.
                callHistory.setUserCount(cursor.getString(cursor.getColumnIndex("count")));
                callHistory.setUserListWithoutOthers(cursor.getString(cursor.getColumnIndex("userListWithoutOthers")));
                logModels.add(callHistory);
            }
            cursor.close();
            return (logModels.size() > 0) ? logModels : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up one call by room and start time for the current user and company. The model is
     * created before the query, so no match returns an empty CallLogModel with unset fields rather
     * than null. Null comes back only when an exception is caught. With several matches, the last
     * row read overwrites the fields set by the earlier ones.
     */
    public static CallLogModel getCallLogByRoomAndStart(Context context, String roomId, long callStartTime, String companyId) {
        CallLogModel callHistory = new CallLogModel();
        try {
            String userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            String selection = "loggedInUserId=? AND companyId=? AND roomId=? AND callStartTime=?";
            // Selection arguments are strings, so the start time is bound as its decimal text; for
            // example, 1500 becomes "1500".
            String[] selectionArgs = new String[]{userId, companyId, roomId, String.valueOf(callStartTime)};
            Cursor cursor = null;
            if (context != null)
                cursor = ((App) context.getApplicationContext()).videoDatabase.query("video_table", null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                callHistory.setId(cursor.getString(cursor.getColumnIndex("id")));
                callHistory.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
                callHistory.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
                callHistory.setActions(cursor.getString(cursor.getColumnIndex("actions")));
                callHistory.setIsReceivedByMQTT(cursor.getString(cursor.getColumnIndex("isReceivedByMQTT")));
                callHistory.setCallDuration(cursor.getInt(cursor.getColumnIndex("callDuration")));
                callHistory.setCalledTo(cursor.getString(cursor.getColumnIndex("calledTo")));
                callHistory.setCallEndTime(cursor.getInt(cursor.getColumnIndex("callEndTime")));
                callHistory.setCallerName(cursor.getString(cursor.getColumnIndex("callerName")));
                callHistory.setCallReceivedEpoch(cursor.getLong(cursor.getColumnIndex("callReceivedEpoch")));
                callHistory.setCallStartTime(cursor.getInt(cursor.getColumnIndex("callStartTime")));
                callHistory.setCallStatus(cursor.getString(cursor.getColumnIndex("callStatus")));
                callHistory.setCallType(cursor.getString(cursor.getColumnIndex("callType")));
                callHistory.setCallUUID(cursor.getString(cursor.getColumnIndex("callUUID")));
                callHistory.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
                callHistory.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                callHistory.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                callHistory.setIsIncoming(cursor.getString(cursor.getColumnIndex("isIncoming")));
                callHistory.setLoggedInUserId(cursor.getString(cursor.getColumnIndex("loggedInUserId")));
                callHistory.setOtherDetail(cursor.getString(cursor.getColumnIndex("otherDetail")));
                callHistory.setIsAdmin(cursor.getString(cursor.getColumnIndex("roomName")));
                callHistory.setUserList(cursor.getString(cursor.getColumnIndex("userList")));
                callHistory.setUserCount(cursor.getString(cursor.getColumnIndex("count")));
                callHistory.setUserListWithoutOthers(cursor.getString(cursor.getColumnIndex("userListWithoutOthers")));

            }
            cursor.close();
            return callHistory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
