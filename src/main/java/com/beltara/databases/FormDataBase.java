/*
 * SQLite helper for form data: saved form payloads, media files waiting for upload, and a list of
 * surveys. The static helpers go through the application's shared formDatabase handle on App.
 * Media rows are stamped with a company id and the user id from the "user_info" prefs when
 * inserted, and are read back filtered by both. The sync-mark and delete helpers, however, match
 * only session and question id. insertMedia, getMediaList, markMediaSynced and deleteMediaRecord
 * forward to the longer-named methods.
 */
package com.beltara.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.application.App;
import com.beltara.models.FormMediaUploadColumn;
import com.beltara.models.SurveyModel;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class FormDataBase extends SQLiteOpenHelper {

    public FormDataBase(Context context) {
        // Version 10: an existing file with a lower version goes through onUpgrade, with that old
        // version passed in.
        super(context, "form_database.db", null, 10);
    }

    public static SQLiteDatabase openWritableDatabase(Context context) {
        // Opens through a new helper on each call, while the other methods use App.formDatabase.
        return new FormDataBase(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // form_table has no key, so nothing prevents duplicate rows for one formId.
        sqLiteDatabase.execSQL("CREATE TABLE form_table(" +
                "formId TEXT," +
                "campaignId TEXT," +
                "type INTEGER," +
                "status INTEGER," +
                "sessionId TEXT," +
                "payload TEXT)");

        // media_id is the autoincrement key here. is_synced is a text column, and
        // markMediaUploadSynced writes "true" into it.
        sqLiteDatabase.execSQL("CREATE TABLE media_upload_table(" +
                "media_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "session_id TEXT," +
                "question_id TEXT," +
                "media_url_type TEXT," +
                "media_url TEXT," +
                "survey_id TEXT," +
                "survey_name TEXT," +
                "is_synced TEXT," +
                "logged_in_company_id TEXT," +
                "logged_in_user_id TEXT)");


        // Both columns are UNIQUE ON CONFLICT REPLACE. Inserting (s1, "A") when (s1, "B") exists
        // deletes the old row, and a later (s2, "A") in turn removes (s1, "A"), so each id and
        // each name appears at most once.
        sqLiteDatabase.execSQL("CREATE TABLE survey_table(" +
                "survey_id TEXT UNIQUE ON CONFLICT REPLACE," +
                "survey_name TEXT UNIQUE ON CONFLICT REPLACE "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are checked in order against the old version. A file at version 5 runs the
        // below-6 step, both below-8 steps and the below-10 step, while a file at 9 runs only the
        // below-10 step.
        if (oldVersion < 6) {
            // This step has no try, so an error here propagates out of onUpgrade.
            db.execSQL("ALTER TABLE form_table ADD COLUMN sessionId TEXT DEFAULT ''");
        }
        // campaignId is added to media_upload_table only on upgrade. onCreate's version of that
        // table has no such column, so whether it exists depends on the install's history.
        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN campaignId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // form_table gets campaignId here; fresh installs already have it from onCreate.
        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE form_table ADD COLUMN campaignId TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Brings older media tables up to onCreate's column list. ALTER TABLE cannot add a primary
        // key, so in these files media_id is a plain INTEGER column without autoincrement.
        if (oldVersion < 10) {
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN media_id INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN survey_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN survey_name TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN is_synced TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN logged_in_company_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE media_upload_table ADD COLUMN logged_in_user_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Creates survey_table for files older than version 10. If the table already exists,
            // the catch logs the error and the upgrade carries on.
            try {
                db.execSQL("CREATE TABLE survey_table(" +
                        "survey_id TEXT UNIQUE ON CONFLICT REPLACE," +
                        "survey_name TEXT UNIQUE ON CONFLICT REPLACE "
                        + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the row was inserted, or when context is null and no insert was attempted.
     * Returns false on an insert error or an exception.
     */
    public static boolean insertSurvey(Context context, ContentValues contentValues) {
        if (context != null) {
            try {
                App app = (App) context.getApplicationContext();
                // Under the REPLACE conflict rule, a clash deletes the old row and this call still
                // returns the new row id, not -1.
                long rowID = app.formDatabase.insert("survey_table", null, contentValues);
                if (rowID != -1) {
                    Util.printLog("DB", "inserted : " + rowID);
                } else {
                    Util.printLog("DB", " Not inserted ");
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns every survey in table order. A null context gives an empty list, and a query error
     * is not caught here.
     */
    public static ArrayList<SurveyModel> getSurveys(Context context) {
        ArrayList<SurveyModel> surveyModels = new ArrayList<>();
        if (context != null) {
            App app = (App) context.getApplicationContext();
            Cursor c = app.formDatabase.query("survey_table", new String[]{"survey_id", "survey_name"}, null, null, null, null, null);
            while (c.moveToNext()) {
                SurveyModel surveyModel = new SurveyModel();
                surveyModel.setSurveyId(c.getString(c.getColumnIndex("survey_id")));
                surveyModel.setSurveyName(c.getString(c.getColumnIndex("survey_name")));
                surveyModels.add(surveyModel);
            }
            c.close();
        }
        return surveyModels;
    }

    /**
     * Writes the company id and the current user's id into the caller's ContentValues before
     * inserting, overwriting any values already under those keys. Returns false on an insert
     * failure or an exception.
     */
    public static boolean insertMediaUpload(Context context, ContentValues contentValues, String strLoggedInCompanyId) {
        try {
            String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
            contentValues.put("logged_in_company_id", strLoggedInCompanyId);
            contentValues.put("logged_in_user_id", loggedInUserId);
            App app = (App) context.getApplicationContext();
            if (app.formDatabase.insert("media_upload_table", null, contentValues) == -1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lists media rows for one survey that belong to the given company and the current user. Any
     * exception ends the read and returns the rows gathered so far, which leaves an empty list if
     * the failure comes at once.
     */
    public static ArrayList<FormMediaUploadColumn> getMediaUploads(Context context, String strSurveyId, String strLoggedInCompanyId) {
        String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
        ArrayList<FormMediaUploadColumn> formMediaUploadColumns = new ArrayList<>();
        if (context != null) {
            try {
                App app = (App) context.getApplicationContext();
                Cursor c = app.formDatabase.query("media_upload_table", new String[]{"media_id",
                                "question_id", "session_id", "media_url",
                                "media_url_type", "survey_id", "survey_name",
                                "is_synced", "logged_in_company_id", "logged_in_user_id"},
                        "survey_id=? AND logged_in_company_id=? AND " +
                                "logged_in_user_id=?", new String[]{strSurveyId, strLoggedInCompanyId, loggedInUserId},
                        null, null, null);
                while (c.moveToNext()) {
                    FormMediaUploadColumn formMediaUploadColumn = new FormMediaUploadColumn();
                    formMediaUploadColumn.setMediaId(c.getInt(c.getColumnIndex("media_id")));
                    formMediaUploadColumn.setMediaQuestionId(c.getString(c.getColumnIndex("question_id")));
                    formMediaUploadColumn.setSessionId(c.getString(c.getColumnIndex("session_id")));
                    formMediaUploadColumn.setMediaUrl(c.getString(c.getColumnIndex("media_url")));
                    formMediaUploadColumn.setMediaUrlType(c.getString(c.getColumnIndex("media_url_type")));
                    formMediaUploadColumn.setSurveyId(c.getString(c.getColumnIndex("survey_id")));
                    formMediaUploadColumn.setSurveyName(c.getString(c.getColumnIndex("survey_name")));
                    formMediaUploadColumn.setIsSynced(c.getString(c.getColumnIndex("is_synced")));
                    formMediaUploadColumn.setLoggedInCompanyId(c.getString(c.getColumnIndex("logged_in_company_id")));
                    formMediaUploadColumn.setLoggedInUserId(c.getString(c.getColumnIndex("logged_in_user_id")));
                    formMediaUploadColumns.add(formMediaUploadColumn);
                }
                c.close();
            } catch (Exception ignored) {

            }
        }
        return formMediaUploadColumns;
    }

    /**
     * The same read as getMediaUploads but without the survey filter: it returns every queued
     * media row for this company and user.
     */
    public static ArrayList<FormMediaUploadColumn> getMediaUploadsByCompany(Context context, String strLoggedInCompanyId) {
        String loggedInUserId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
        ArrayList<FormMediaUploadColumn> formMediaUploadColumns = new ArrayList<>();
        if (context != null) {
            try {
                App app = (App) context.getApplicationContext();
                Cursor c = app.formDatabase.query("media_upload_table", new String[]{"media_id",
                                "question_id", "session_id", "media_url",
                                "media_url_type", "survey_id", "survey_name",
                                "is_synced", "logged_in_company_id", "logged_in_user_id"},
                        "logged_in_company_id=? AND logged_in_user_id=?",
                        new String[]{strLoggedInCompanyId, loggedInUserId},
                        null, null, null);
                while (c.moveToNext()) {
                    FormMediaUploadColumn formMediaUploadColumn = new FormMediaUploadColumn();
                    formMediaUploadColumn.setMediaId(c.getInt(c.getColumnIndex("media_id")));
                    formMediaUploadColumn.setMediaQuestionId(c.getString(c.getColumnIndex("question_id")));
                    formMediaUploadColumn.setSessionId(c.getString(c.getColumnIndex("session_id")));
                    formMediaUploadColumn.setMediaUrl(c.getString(c.getColumnIndex("media_url")));
                    formMediaUploadColumn.setMediaUrlType(c.getString(c.getColumnIndex("media_url_type")));
                    formMediaUploadColumn.setSurveyId(c.getString(c.getColumnIndex("survey_id")));
                    formMediaUploadColumn.setSurveyName(c.getString(c.getColumnIndex("survey_name")));
                    formMediaUploadColumn.setIsSynced(c.getString(c.getColumnIndex("is_synced")));
                    formMediaUploadColumn.setLoggedInCompanyId(c.getString(c.getColumnIndex("logged_in_company_id")));
                    formMediaUploadColumn.setLoggedInUserId(c.getString(c.getColumnIndex("logged_in_user_id")));
                    formMediaUploadColumns.add(formMediaUploadColumn);
                }
                c.close();
            } catch (Exception ignored) {

            }
        }
        return formMediaUploadColumns;
    }

    /**
     * Sets is_synced to "true" on every row with the given session and question, across all
     * companies and users. For example, (q7, s3) marks each row where session_id is s3 and
     * question_id is q7. Returns true even when no row matched.
     */
    public static boolean markMediaUploadSynced(Context context, String strQuestionId, String strSessionId) {
        if (context != null) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_synced", "true");
                App app = (App) context.getApplicationContext();
                // The where clause takes the session first, the reverse of the method's parameter
                // order.
                app.formDatabase.update("media_upload_table", contentValues,
                        "session_id=? AND question_id=?",
                        new String[]{strSessionId, strQuestionId});
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every row matching session and question, whatever the company or user. Returns true
     * unless an exception is thrown, including when nothing matched.
     */
    public static boolean deleteMediaUpload(Context context, String strQuestionId, String strSessionId) {
        if (context != null) {
            try {
                App app = (App) context.getApplicationContext();
                app.formDatabase.delete("media_upload_table",
                        "session_id=? AND question_id=?",
                        new String[]{strSessionId, strQuestionId});
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Alias for insertMediaUpload, with the same stamping of company and user ids.
     */
    public static boolean insertMedia(Context context, ContentValues contentValues, String strLoggedInCompanyId) {
        return insertMediaUpload(context, contentValues, strLoggedInCompanyId);
    }

    /**
     * Alias for getMediaUploadsByCompany.
     */
    public static ArrayList<FormMediaUploadColumn> getMediaList(Context context, String strLoggedInCompanyId) {
        return getMediaUploadsByCompany(context, strLoggedInCompanyId);
    }

    /**
     * Alias for markMediaUploadSynced; its arguments keep the question-then-session order.
     */
    public static boolean markMediaSynced(Context context, String strQuestionId, String strSessionId) {
        return markMediaUploadSynced(context, strQuestionId, strSessionId);
    }

    /**
     * Alias for deleteMediaUpload, with the same argument order.
     */
    public static boolean deleteMediaRecord(Context context, String strQuestionId, String strSessionId) {
        return deleteMediaUpload(context, strQuestionId, strSessionId);
    }
}
