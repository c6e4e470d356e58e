/*
 * Keeps two local SQLite tables: notification_table for company and group notifications, and
 * msgStatus_table for per-message delivery and read status of approved users. Static helpers reach
 * both tables through the database handle held on the App object. Inserts stamp rows with the user
 * id from the "user_info" preferences, and the read helpers filter by it. Cursors go through
 * parseGroupNotifications for notification_table or parseNotifications for msgStatus_table, which
 * build NotificationColumns objects. upsertMsgStatus chooses between an insert and
 * updateMsgStatusForUser, which reads the status rows back through getMsgStatusByUuid.
 */
package com.beltara.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beltara.application.App;
import com.beltara.models.NotificationColumns;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;

public class NotificationDataBase extends SQLiteOpenHelper {
    //database version
    private static int notificationDbVersion = 4;

    public NotificationDataBase(Context context) {
        // Opens or creates "notification_database.db" at notificationDbVersion with the default
        // cursor factory.
        super(context, "notification_database.db", null, notificationDbVersion);
    }

    //opens the database for writing
    public static SQLiteDatabase openWritableDatabase(Context context) {
        // Builds a new helper on each call. getWritableDatabase runs onCreate or onUpgrade first
        // when the file is new or older.
        NotificationDataBase dbAdapter = new NotificationDataBase(context);
        return dbAdapter.getWritableDatabase();
    }

    /**
     * The uuid argument is matched against groupID, not the uuid column, and only join-company
     * request rows change. The filter has no user id, so matching rows of every user are updated.
     * It returns true even when no row matches, and with a null context nothing is written.
     */
    public static boolean updateUserJoinRequest(Context context, ContentValues args, String uuid) {
        try {
            if (context != null) {
                ((App) context.getApplicationContext()).notificationDatabase.update("notification_table", args,
                        "groupID=? AND column_action=?",
                        new String[]{uuid, "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one object per remaining row of a msgStatus_table cursor, reading the delivered and
     * read flags and times that notification_table lacks. It advances with moveToNext from the
     * current position and leaves the cursor open for the caller to close. Both callers query with
     * a null projection, so every column read here exists.
     */
    public static ArrayList<NotificationColumns> parseNotifications(Cursor cursor) {
        ArrayList<NotificationColumns> notificationModelArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            NotificationColumns data = new NotificationColumns();
            data.setId(cursor.getInt(cursor.getColumnIndex("id")));
            data.setAction(cursor.getString(cursor.getColumnIndex("column_action")));
            data.setGroupId(cursor.getString(cursor.getColumnIndex("groupID")));
            data.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            data.setApprovedUserID(cursor.getString(cursor.getColumnIndex("approvedUserID")));
            data.setApprovedUserName(cursor.getString(cursor.getColumnIndex("approvedUserName")));
            data.setCompanyID(cursor.getString(cursor.getColumnIndex("companyID")));
            data.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
            data.setApprovedUserDesignation(cursor.getString(cursor.getColumnIndex("approvedUserDesignation")));
            data.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
            data.setMsgStatusDelivered(cursor.getInt(cursor.getColumnIndex("msgStatus_delivered")));
            data.setMsgStatusRead(cursor.getInt(cursor.getColumnIndex("msgStatus_read")));
            data.setMsgStatusTimeDelivered(cursor.getString(cursor.getColumnIndex("msgStatus_time_delivered")));
            data.setMsgStatusTimeRead(cursor.getString(cursor.getColumnIndex("msgStatus_time_read")));
            data.setOtherDetails(cursor.getString(cursor.getColumnIndex("other_details")));
            notificationModelArrayList.add(data);
        }
        return notificationModelArrayList;
    }

    /**
     * Counterpart for notification_table cursors. It reads the groupOwnerID and groupOwnerName
     * columns that msgStatus_table lacks, and it also leaves the cursor open for the caller to
     * close.
     */
    public static ArrayList<NotificationColumns> parseGroupNotifications(Cursor cursor) {
        ArrayList<NotificationColumns> notificationModelArrayList = new ArrayList<NotificationColumns>();
        while (cursor.moveToNext()) {
            NotificationColumns data = new NotificationColumns();
            data.setId(cursor.getInt(cursor.getColumnIndex("id")));
            data.setAction(cursor.getString(cursor.getColumnIndex("column_action")));
            data.setGroupId(cursor.getString(cursor.getColumnIndex("groupID")));
            data.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            data.setGroupOwnerId(cursor.getString(cursor.getColumnIndex("groupOwnerID")));
            data.setGroupOwnerName(cursor.getString(cursor.getColumnIndex("groupOwnerName")));
            data.setGroupOwnerDesignation(cursor.getString(cursor.getColumnIndex("groupOwnerDesignation")));
            data.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
            data.setUserStatus(cursor.getString(cursor.getColumnIndex("userStatus")));
            data.setCompanyID(cursor.getString(cursor.getColumnIndex("companyID")));
            data.setApprovedUserID(cursor.getString(cursor.getColumnIndex("approvedUserID")));
            data.setApprovedUserName(cursor.getString(cursor.getColumnIndex("approvedUserName")));
            data.setApprovedUserDesignation(cursor.getString(cursor.getColumnIndex("approvedUserDesignation")));
            data.setRead(cursor.getInt(cursor.getColumnIndex("read")));
            data.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            data.setTimeStamp(cursor.getString(cursor.getColumnIndex("timeStamp")));
            // A group id ending in "_task_", such as "abc_task_", marks the row as a task. If the
            // check itself throws, the row is marked as a task too; otherwise the flag stays as
            // the model sets it.
            try {
                if (data.getGroupId().endsWith("_task_")) {
                    data.setTask(true);
                }
            } catch (Exception e) {
                data.setTask(true);
            }
            notificationModelArrayList.add(data);
        }
        return notificationModelArrayList;
    }

    //Delete all join requests of a company
    public static int deleteJoinRequests(Context context, String companyId) {
        // Deletes every join-company request row of the company for all users and returns the
        // number of rows removed. It has no null check or try, so a null context or a database
        // error reaches the caller.
        String stmtDestroy = "column_action = ? AND companyID=?";
        String[] whereArgs1 = {"USER_REQUEST_FOR_JOIN_COMPANY_REQUEST", companyId};
        return ((App) context.getApplicationContext()).notificationDatabase.delete("notification_table", stmtDestroy, whereArgs1);
    }

    public static boolean insertNotification(Context context, ContentValues args) {
        try {
            if (context != null) {
                // Adds the current user id to the caller's ContentValues, which keep it
                // afterwards, so getNotificationsByCompany can find the row. The method returns
                // true unless an exception escapes, whatever insert itself reports.
                String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                args.put("loggedInUserId", loggedInUserId);
                ((App) context.getApplicationContext()).notificationDatabase.insert("notification_table", null, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The lookup matches uuid, approvedUserID and user, so each user has at most one such status
     * row created here. The update branch matches uuid, approvedUserID and user as well.
     */
    public static boolean upsertMsgStatus(Context context, ContentValues args, String uuid, String approvedUserId) {
        try {
            String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            args.put("loggedInUserId", loggedInUserId);
            Cursor mCursor = null;
            if (context != null) {
                try {
                    // Looks up status rows for this message, approved user and current user, and
                    // their count picks insert or update.
                    mCursor = ((App) context.getApplicationContext()).notificationDatabase.query("msgStatus_table", null, "uuid=? AND approvedUserID=? AND loggedInUserId=?", new String[]{uuid, approvedUserId, loggedInUserId}, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed query leaves mCursor null, which falls to the update branch. For
                // example, the first status for uuid "u1" and approved user "a1" finds zero rows
                // and is inserted, while a second call for the same pair finds one row and goes to
                // updateMsgStatusForUser.
                if (mCursor != null && mCursor.getCount() == 0) {
                    ((App) context.getApplicationContext()).notificationDatabase.insert("msgStatus_table", null, args);
                    mCursor.close();
                } else {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    // updateMsgStatusForUser applies its own rules and may write nothing, for
                    // instance when the stored action is "READ".
                    updateMsgStatusForUser(context, args, uuid, approvedUserId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Retrieves unread invitations and unread new-group notifications first,
     * then all other notifications of the company
     */
    public static ArrayList<NotificationColumns> getNotificationsByCompany(Context context, String companyId) {
        ArrayList<NotificationColumns> notificationList = new ArrayList<>();
        try {
            String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            // The first pass lists unread join-company invitations, newest first. timeStamp is
            // TEXT, so DESC orders by text comparison.
            Cursor mCursor = ((App) context.getApplicationContext()).notificationDatabase.query("notification_table", null, "column_action=? AND read=? AND companyID=? AND loggedInUserId=?", new String[]{"JOIN_COMPANY_INVITATION", "0", companyId, loggedInUserId}, null, null, "timeStamp DESC");
            if (mCursor.getCount() > 0) {
                notificationList.addAll(parseGroupNotifications(mCursor));
            }
            mCursor.close();

            mCursor = ((App) context.getApplicationContext()).notificationDatabase.query("notification_table", null, "column_action=? AND read=? AND companyID=? AND loggedInUserId=?", new String[]{"GROUP_CREATED", "0", companyId, loggedInUserId}, null, null, "timeStamp DESC");
            if (mCursor.getCount() > 0) {
                notificationList.addAll(parseGroupNotifications(mCursor));
            }
            mCursor.close();

            // The third pass excludes both special actions whatever their read value, so
            // invitation and group-created rows already marked read appear in none of the passes.
            // Rows with a null column_action also drop out, since != against NULL is not true in
            // SQL.
            mCursor = ((App) context.getApplicationContext()).notificationDatabase.query("notification_table", null, "column_action!=? AND column_action!=? AND companyID=? AND loggedInUserId=?", new String[]{"GROUP_CREATED", "JOIN_COMPANY_INVITATION", companyId, loggedInUserId}, null, null, "timeStamp DESC");
            if (mCursor.getCount() > 0) {
                notificationList.addAll(parseGroupNotifications(mCursor));
            }
            mCursor.close();
        } catch (Exception e) {
            // An exception ends the remaining passes, and the list keeps whatever earlier passes
            // added.
            e.printStackTrace();
        }
        return notificationList;
    }

    /**
     * Returns every status row of the message for the current user, across all approved users and
     * actions. updateMsgStatusForUser relies on this to see each approved user's row.
     */
    public static ArrayList<NotificationColumns> getMsgStatusByUuid(Context context, String uuid) {
        ArrayList<NotificationColumns> notificationList = new ArrayList<>();
        try {
            String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            Cursor mCursor = ((App) context.getApplicationContext()).notificationDatabase.query("msgStatus_table", null, "uuid=? AND loggedInUserId=?", new String[]{uuid, loggedInUserId}, null, null, null);
            if (mCursor.getCount() > 0) {
                notificationList.addAll(parseNotifications(mCursor));
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationList;
    }

    /**
     * Same as getMsgStatusByUuid but limited to one column_action value.
     */
    public static ArrayList<NotificationColumns> getMsgStatusByUuidAndAction(Context context, String uuid, String action) {
        ArrayList<NotificationColumns> notificationList = new ArrayList<>();
        try {
            String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            Cursor mCursor = ((App) context.getApplicationContext()).notificationDatabase.query("msgStatus_table", null, "uuid=? AND column_action=? AND loggedInUserId=?", new String[]{uuid, action, loggedInUserId}, null, null, null);
            if (mCursor.getCount() > 0) {
                notificationList.addAll(parseNotifications(mCursor));
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationList;
    }

    /**
     * Updates every notification_table row whose timeStamp text matches exactly, across all
     * actions and users, so two rows sharing a timestamp change together.
     */
    public static boolean updateByTimeStamp(Context context, ContentValues args, String timestamp) {
        try {
            if (context != null) {
                ((App) context.getApplicationContext()).notificationDatabase.update("notification_table", args, "timeStamp=?", new String[]{timestamp});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * As in updateUserJoinRequest, the uuid argument is matched against groupID. Only join-company
     * invitation rows of any user change.
     */
    public static boolean updateJoinInvitation(Context context, ContentValues args, String uuid) {
        try {
            if (context != null) {
                ((App) context.getApplicationContext()).notificationDatabase.update("notification_table", args, "groupID=? AND column_action=?", new String[]{uuid, "JOIN_COMPANY_INVITATION"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Updates the team invitation rows of the given company, e.g. marks them read once accepted.
     */
    public static boolean updateNotification(Context context, ContentValues args, String companyId) {
        // Touches every invitation row of the company for all users, not a single row.
        try {
            if (context != null) {
                ((App) context.getApplicationContext()).notificationDatabase.update("notification_table", args, "companyID=? AND column_action=?", new String[]{companyId, "JOIN_COMPANY_INVITATION"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Changes the group-created rows of one group id for all users. getNotificationsByCompany
     * stops listing them once read is set to anything other than 0.
     */
    public static boolean updateGroupCreated(Context context, ContentValues args, String groupId) {
        try {
            if (context != null) {
                ((App) context.getApplicationContext()).notificationDatabase.update("notification_table", args, "groupID=? AND column_action=?", new String[]{groupId, "GROUP_CREATED"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Update MsgStatus for a specific User
     */
    public static boolean updateMsgStatusForUser(Context context, ContentValues args, String uuid, String approvedUserId) {
        try {
            if (context != null) {
                String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                // Reads back all of this user's status rows for the message, then checks each one
                // against the given approved user.
                ArrayList<NotificationColumns> notificationColumnsList = NotificationDataBase.getMsgStatusByUuid(context, uuid);
                Log.d("update", "value of affected row:1: " + notificationColumnsList);
                // For example, if args carry column_action "READ" and a stored row for the
                // approved user has another action, the row qualifies and args are written. A
                // stored "READ" row, or one whose action already equals the args value, is left as
                // it is.
                for (int i = 0; i < notificationColumnsList.size(); i++) {
                    // The write runs only when the stored action differs from args' "column_action" value
                    // and is not "READ", so a "READ" status is never overwritten. The update
                    // covers every row with this uuid and user id, not only the one checked, and
                    // it can repeat once per qualifying row.
                    if (notificationColumnsList.get(i).getApprovedUserID().equals(approvedUserId) && !notificationColumnsList.get(i).getAction().equals(args.get("column_action")) && !notificationColumnsList.get(i).getAction().equals("READ")) {
                        ((App) context.getApplicationContext()).notificationDatabase.update("msgStatus_table", args,
                                "uuid=? AND approvedUserID=? AND loggedInUserId=?",
                                new String[]{uuid, approvedUserId, loggedInUserId});
                    }
                }
                NotificationDataBase.getMsgStatusByUuid(context, uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds both tables on a fresh file with loggedInUserId and other_details already present,
     * plus column_action in msgStatus_table, so none of the upgrade ALTERs are needed. read and
     * the msgStatus flags default to 0.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //create tables
        sqLiteDatabase.execSQL("CREATE TABLE notification_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,column_action TEXT,groupID TEXT,groupName TEXT,groupOwnerID TEXT,groupOwnerName TEXT,groupOwnerDesignation TEXT,userID TEXT,userStatus TEXT,companyID TEXT,approvedUserID TEXT,approvedUserName TEXT,approvedUserDesignation TEXT,read INT DEFAULT 0,uuid TEXT,timeStamp TEXT,loggedInUserId TEXT,other_details TEXT)");
        // msgStatus_table holds the delivered and read flags and their times that
        // parseNotifications reads.
        sqLiteDatabase.execSQL("CREATE TABLE msgStatus_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,column_action TEXT,groupID TEXT,groupName TEXT,groupOwnerDesignation TEXT,userID TEXT,userStatus TEXT,companyID TEXT,approvedUserID TEXT,approvedUserName TEXT,msgStatus_time_delivered TEXT,msgStatus_time_read TEXT,approvedUserDesignation TEXT,read INT DEFAULT 0,msgStatus_delivered INT DEFAULT 0,msgStatus_read INT DEFAULT 0,uuid TEXT,extra TEXT,timeStamp TEXT,loggedInUserId TEXT,other_details TEXT)");
    }

    /**
     * Runs for stored versions 1 to 3. The ALTERs come before the CREATEs, so on a file missing a
     * table the ALTERs for it fail and are printed, and the CREATE below then builds that table
     * with every column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade from 3 or earlier adds the columns. The oldVersion < 3 branch below does
        // not run for version 3.
        if (oldVersion <= 3) {
            // Each ALTER has its own try, so a column that already exists fails alone and the
            // remaining columns are still added.
            try {
                sqLiteDatabase.execSQL("ALTER TABLE notification_table ADD COLUMN loggedInUserId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqLiteDatabase.execSQL("ALTER TABLE notification_table ADD COLUMN other_details TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqLiteDatabase.execSQL("ALTER TABLE msgStatus_table ADD COLUMN loggedInUserId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqLiteDatabase.execSQL("ALTER TABLE msgStatus_table ADD COLUMN other_details TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqLiteDatabase.execSQL("ALTER TABLE msgStatus_table ADD COLUMN column_action TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tables that already exist make CREATE throw; the error is printed and their columns
        // were added above.
        if (oldVersion < 3) {
            // Same statements as onCreate, so a table built here matches one from a fresh install.
            try {
                sqLiteDatabase.execSQL("CREATE TABLE notification_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,column_action TEXT,groupID TEXT,groupName TEXT,groupOwnerID TEXT,groupOwnerName TEXT,groupOwnerDesignation TEXT,userID TEXT,userStatus TEXT,companyID TEXT,approvedUserID TEXT,approvedUserName TEXT,approvedUserDesignation TEXT,read INT DEFAULT 0,uuid TEXT,timeStamp TEXT,loggedInUserId TEXT,other_details TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqLiteDatabase.execSQL("CREATE TABLE msgStatus_table(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,column_action TEXT,groupID TEXT,groupName TEXT,groupOwnerDesignation TEXT,userID TEXT,userStatus TEXT,companyID TEXT,approvedUserID TEXT,approvedUserName TEXT,msgStatus_time_delivered TEXT,msgStatus_time_read TEXT,approvedUserDesignation TEXT,read INT DEFAULT 0,msgStatus_delivered INT DEFAULT 0,msgStatus_read INT DEFAULT 0,uuid TEXT,extra TEXT,timeStamp TEXT,loggedInUserId TEXT,other_details TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
