/*
 * SQLite helper for a database holding a document table and an attendance table, both tagged with
 * the signed-in user's id. getDocument reads through the application's shared documentDatabase
 * handle rather than through this helper, matching a uuid against the user id stored in the
 * "user_info" prefs. onCreate builds the whole version 4 schema at once, while onUpgrade adds the
 * newer columns to older files one ALTER at a time.
 */
package com.beltara.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.application.App;
import com.beltara.models.DocumentFields;
import com.beltara.utils.PrefsUtil;

public class DocumentDataBase extends SQLiteOpenHelper {

    public DocumentDataBase(Context context) {
        // Schema version 4: a file with a lower stored version goes through onUpgrade when it is
        // opened.
        super(context, "document_database.db", null, 4);
    }

    /**
     * It will create a writable database object
     *
     * @param context Context
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase openWritableDatabase(Context context) {
        return new DocumentDataBase(context).getWritableDatabase();
    }

    /**
     * Never returns null: when no row matches, or the query fails, the caller gets an empty
     * DocumentFields.
     */
    public static DocumentFields getDocument(Context context, String uuid) {
        DocumentFields documentFields = new DocumentFields();
        Cursor c = null;
        try {
            String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            App app = (App) context.getApplicationContext();
            c = app.documentDatabase.query("document_table", null, "uuid=? AND loggedInUserId=?", new String[]{uuid, loggedInUserId}, null, null, null);

            // If several rows share the uuid and user, only the first is read.
            if (c.getCount() > 0) {
                if (c.moveToNext()) {
                    documentFields.setDirectory(c.getString(c.getColumnIndex("directory")));
                    documentFields.setFileName(c.getString(c.getColumnIndex("file_name")));
                    documentFields.setUuid(c.getString(c.getColumnIndex("uuid")));
                    documentFields.setBaseURL(c.getString(c.getColumnIndex("base_url")));
                    documentFields.setNoOfPages(c.getInt(c.getColumnIndex("no_of_pages")));
                    documentFields.setStatus(c.getInt(c.getColumnIndex("status")));
                    documentFields.setCompanyId(c.getString(c.getColumnIndex("company_id")));
                }
                // On a hit the cursor is closed here; when there are no rows or an exception is
                // thrown, the finally block closes it.
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return documentFields;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A fresh install gets every column at once, so none of onUpgrade's ALTER statements apply
        // to it.
        sqLiteDatabase.execSQL("CREATE TABLE document_table(" +
                                       "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                       "directory TEXT," +
                                       "file_name TEXT," +
                                       "uuid TEXT," +
                                       "base_url TEXT," +
                                       "no_of_pages INT DEFAULT 0," +
                                       "status INT DEFAULT 0," +
                                       "company_id TEXT," +
                                       "loggedInUserId TEXT," +
                                       "other_details TEXT)");

        // attendance_table has no key column, so identical rows can exist side by side.
        sqLiteDatabase.execSQL("CREATE TABLE attendance_table(" +
                                       "attn_image TEXT," +
                                       "attn_location TEXT," +
                                       "attn_date TEXT," +
                                       "attn_time TEXT," +
                                       "attn_in TEXT," +
                                       "attn_type INT," +
                                       "attn_groupId TEXT," +
                                       "attn_company_id TEXT," +
                                       "loggedInUserId TEXT," +
                                       "other_details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade, whatever the old version. Where company_id already exists, SQLite
        // rejects the ALTER and the catch only logs it, so the upgrade continues.
        try {
            db.execSQL("ALTER TABLE document_table ADD COLUMN company_id TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each ALTER sits in its own try, so one existing column does not stop the others. An
        // upgrade from 3 to 4 adds the user id and detail columns to both tables.
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE document_table ADD COLUMN loggedInUserId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE document_table ADD COLUMN other_details TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE attendance_table ADD COLUMN loggedInUserId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE attendance_table ADD COLUMN other_details TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
