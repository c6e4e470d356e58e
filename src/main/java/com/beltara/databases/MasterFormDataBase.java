/*
 * Stores master form rows in a local SQLite file and reads them back for the logged-in user. The
 * static helpers write through the database handle held on the App object and stamp each saved row
 * with the user id read from the "user_info" preferences. Every read filters by that id, while the
 * delete helpers ignore it. List reads turn cursor rows into MasterDateBaseModel objects sorted by
 * masterNameComparator, and the thin wrappers map entity type and parent id onto the parent_region
 * and parent_state columns. onCreate and onUpgrade keep the table schema in step with
 * masterFormDbVersion.
 */
package com.beltara.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.application.App;
import com.beltara.models.MasterDateBaseModel;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MasterFormDataBase extends SQLiteOpenHelper {
    //database version
    private static int masterFormDbVersion = 2;

    public MasterFormDataBase(Context context) {
        // Opens or creates "masterFormData.db" at masterFormDbVersion with the default cursor
        // factory.
        super(context, "masterFormData.db", null, masterFormDbVersion);
    }

    //opens the database for writing
    public static SQLiteDatabase openWritableDatabase(Context context) {
        // Each call builds a new helper, and getWritableDatabase creates the file through onCreate
        // or upgrades it through onUpgrade before returning the handle.
        MasterFormDataBase dbAdapter = new MasterFormDataBase(context);
        return dbAdapter.getWritableDatabase();
    }

    /**
     * Removes every row of every user, since no where clause is given. A null context skips the
     * delete yet still returns true; false comes only when the delete throws.
     */
    public static boolean deleteAll(Context context) {
        try {
            if (context != null) {
                // Delete all rows.
                ((App) context.getApplicationContext()).masterFormDatabase.delete("table_master_form_data", null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the rows whose parent_region equals the argument for all users, because
     * loggedInUserId is not part of the filter. A null context and a failure give true and false
     * as in deleteAll.
     */
    public static boolean deleteByParentRegion(Context context, String parentRegion) {
        try {
            if (context != null) {
                // Delete the rows of the given parent region.
                ((App) context.getApplicationContext()).masterFormDatabase.delete("table_master_form_data", "parent_region=?", new String[]{parentRegion});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds the current user id to the caller's ContentValues before inserting, so the row passes
     * the loggedInUserId filter of the read methods; the caller's object keeps that extra key
     * afterwards. CONFLICT_REPLACE asks SQLite to replace a row that breaks a constraint instead
     * of failing.
     */
    public static boolean saveMasterFormData(Context context, ContentValues args) {
        try {
            if (context != null) {
                String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                args.put("loggedInUserId", loggedInUserId);
                ((App) context.getApplicationContext()).masterFormDatabase.insertWithOnConflict("table_master_form_data", null, args, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the column_id of the first row, in cursor order, whose name matches for the current
     * user. It returns "" when no row matches, when the context is null or when the query throws.
     */
    public static String getColumnIdByName(Context context, String companyId, String masterName) {
        String columnId = "";
        try {
            if (context != null) {
                String currentUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                final Cursor cursor = ((App) context.getApplicationContext()).masterFormDatabase.query("table_master_form_data", new String[]{"column_id", "name", "parent_region", "parent_state", "company_id"}, "name =? AND loggedInUserId=?", new String[]{masterName, currentUserId}, null, null, null);
                // The loop body returns on its first pass, so only one row is read. The cursor is
                // closed here because the close below is skipped on that path.
                while (cursor.moveToNext()) {

                    columnId = cursor.getString(cursor.getColumnIndex("column_id"));
                    cursor.close();
                    return columnId;
                }
                // Reached only when no row matched, leaving columnId as "".
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnId;
    }

    public static ArrayList<MasterDateBaseModel> getMasterDataByRegionAndState(Context context, String regionId, String stateId) {
        ArrayList<MasterDateBaseModel> masterList = new ArrayList<>();
        try {
            if (context != null) {
                String currentUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                // A state id of "0" or "" drops the parent_state filter. With regionId "5" and
                // stateId "0", every region-5 row of the user comes back, while stateId "12" keeps
                // only region-5 rows whose parent_state is "12". A null stateId throws here, and
                // the method returns an empty list.
                if (stateId.equals("0") || stateId.equals("")) {
                    final Cursor cursor = ((App) context.getApplicationContext()).masterFormDatabase.query("table_master_form_data", new String[]{"column_id", "name", "parent_region", "parent_state", "company_id"}, "parent_region =? AND loggedInUserId=?", new String[]{String.valueOf(regionId), currentUserId}, null, null, null);

                    while (cursor.moveToNext()) {
                        // parent_region goes into the entity type field and parent_state into the
                        // parent id field, which is how getRowsByParentId exposes them.
                        MasterDateBaseModel data = new MasterDateBaseModel();
                        data.setCOLUMN_ID(cursor.getString(cursor.getColumnIndex("column_id")));
                        data.setCOLUMN_NAME(cursor.getString(cursor.getColumnIndex("name")));
                        data.setCOLUMN_ENTITY_TYPE(cursor.getString(cursor.getColumnIndex("parent_region")));
                        data.setCOLUMN_PARENT_ID(cursor.getString(cursor.getColumnIndex("parent_state")));
                        data.setCOLUMN_AGENCY_ID(cursor.getString(cursor.getColumnIndex("company_id")));
                        masterList.add(data);
                    }
                    cursor.close();
                } else {
                    final Cursor cursor = ((App) context.getApplicationContext()).masterFormDatabase.query("table_master_form_data", new String[]{"column_id", "name", "parent_region", "parent_state", "company_id"}, "parent_region =? AND parent_state =? AND loggedInUserId=?", new String[]{String.valueOf(regionId), stateId, currentUserId}, null, null, null);

                    while (cursor.moveToNext()) {
                        MasterDateBaseModel data = new MasterDateBaseModel();
                        data.setCOLUMN_ID(cursor.getString(cursor.getColumnIndex("column_id")));
                        data.setCOLUMN_NAME(cursor.getString(cursor.getColumnIndex("name")));
                        data.setCOLUMN_ENTITY_TYPE(cursor.getString(cursor.getColumnIndex("parent_region")));
                        data.setCOLUMN_PARENT_ID(cursor.getString(cursor.getColumnIndex("parent_state")));
                        data.setCOLUMN_AGENCY_ID(cursor.getString(cursor.getColumnIndex("company_id")));
                        masterList.add(data);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorting also runs after a caught exception, on whatever rows were collected before it.
        Collections.sort(masterList, MasterDateBaseModel.masterNameComparator);
        return masterList;
    }

    public static ArrayList<MasterDateBaseModel> getMasterDataByRegion(Context context, String regionId) {
        ArrayList<MasterDateBaseModel> masterList = new ArrayList<>();
        try {
            if (context != null) {
                String currentUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                // Same query and row mapping as the region-only branch of
                // getMasterDataByRegionAndState, with the same sorting and error handling.
                final Cursor cursor = ((App) context.getApplicationContext()).masterFormDatabase.query("table_master_form_data", new String[]{"column_id", "name", "parent_region", "parent_state", "company_id"}, "parent_region =? AND loggedInUserId=?", new String[]{String.valueOf(regionId), currentUserId}, null, null, null);

                while (cursor.moveToNext()) {
                    MasterDateBaseModel data = new MasterDateBaseModel();
                    data.setCOLUMN_ID(cursor.getString(cursor.getColumnIndex("column_id")));
                    data.setCOLUMN_NAME(cursor.getString(cursor.getColumnIndex("name")));
                    data.setCOLUMN_ENTITY_TYPE(cursor.getString(cursor.getColumnIndex("parent_region")));
                    data.setCOLUMN_PARENT_ID(cursor.getString(cursor.getColumnIndex("parent_state")));
                    data.setCOLUMN_AGENCY_ID(cursor.getString(cursor.getColumnIndex("company_id")));
                    masterList.add(data);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(masterList, MasterDateBaseModel.masterNameComparator);
        return masterList;
    }

    public static boolean insertMasterData(Context context, ContentValues args) {
        // Plain alias that gives the same user stamping and replace-on-conflict insert.
        return saveMasterFormData(context, args);
    }

    /**
     * Rows of one master data type (stored as parent_region), sorted by name.
     */
    public static ArrayList<MasterDateBaseModel> getMasterDataRows(Context context, String entityType) {
        return getMasterDataByRegion(context, entityType);
    }

    /**
     * Rows of one type under a parent row id; a parent id of "0" or "" gives every row of the type.
     */
    public static ArrayList<MasterDateBaseModel> getRowsByParentId(Context context, String entityType, String parentId) {
        return getMasterDataByRegionAndState(context, entityType, parentId);
    }

    /**
     * The row id of the row with this name, or "" when there is none.
     */
    public static String getEntityId(Context context, String entityType, String name) {
        String columnId = "";
        try {
            if (context != null) {
                String currentUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                // Unlike getColumnIdByName, this also filters on parent_region, so a row with the
                // same name under another entity type is not matched. Only column_id is fetched.
                final Cursor cursor = ((App) context.getApplicationContext()).masterFormDatabase.query("table_master_form_data", new String[]{"column_id"}, "name =? AND parent_region =? AND loggedInUserId=?", new String[]{name, String.valueOf(entityType), currentUserId}, null, null, null);
                // With several matches, the first row the cursor returns wins.
                if (cursor.moveToFirst()) {
                    columnId = cursor.getString(cursor.getColumnIndex("column_id"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnId;
    }

    public static boolean deleteEntityType(Context context, String entityType) {
        // Removes the type's rows for all users, as deleteByParentRegion does not filter by user.
        return deleteByParentRegion(context, entityType);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file does not exist yet. The table is created with loggedInUserId and
        // other_details already present, so a fresh install needs none of the ALTER steps.
        sqLiteDatabase.execSQL("CREATE TABLE table_master_form_data(column_id TEXT,name TEXT,company_id TEXT,parent_state TEXT,parent_region TEXT,loggedInUserId TEXT,other_details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // The CREATE runs on every upgrade. When the table already exists it throws, the error
            // is printed and the column steps still run.
            sqLiteDatabase.execSQL("CREATE TABLE table_master_form_data(column_id TEXT,name TEXT,company_id TEXT,parent_state TEXT,parent_region TEXT,loggedInUserId TEXT,other_details TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A version-1 file gains the two columns. Each ALTER has its own try, so a column that is
        // already present, for instance because the CREATE above just built the table, fails alone
        // without stopping the other.
        if (oldVersion < 2) {

            try {
                sqLiteDatabase.execSQL("ALTER TABLE table_master_form_data ADD COLUMN loggedInUserId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sqLiteDatabase.execSQL("ALTER TABLE table_master_form_data ADD COLUMN other_details TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
