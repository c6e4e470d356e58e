package com.beltara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the private preferences file named by prefName. The key strings are what
 * gets stored, so renaming one leaves values saved under the old string unreadable. A null context
 * makes every method a no-op that returns false, null or 0.
 */
public class PrefsUtil {

    // Shared Preferences

    public static final String USER_SETTINGS = "settings";
    public static final String LOGIN_DETAILS = "login_details";
    public static final String USER_INFO = "user_info";

    public static final String USER_LOCATION = "user_location";
    public static final String COMPANY_ID = "company_id";

    public static final String COMPANY_COUNT = "company_count";
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String USER_LOCATION_GEO = "user_location_geo";

    public static final String FIRST_LOGIN = "first_login";
    public static final String LOGIN_STATUS = "login_status";
    public static final String MY_CONTENT = "my_content";

    public static final String USER_NAME= "user_name";
    public static final String MOBILE_NUMBER = "mobile_no";
    public static final String EMAIL_ID = "email_id";
    public static final String DP_PHOTO_URL = "dp_photo";
    public static final String COMPANY_NAME = "company_name";
    public static final String DOC_NAME = "doc_name";
    public static final String DOC_ID = "doc_id";
    public static final String DASHBOARD_FILTER = "dashboard_filter";
    public static final String APP_VERSION = "app_version";
    public static final String DOC_CATEGORY_ID = "doc_category_id";
    public static final String FORCE_UPDATE = "force_update";
    public static final String APP_VERSION_MSG = "app_version_msg";
    public static final String ALLOWED_INVITE_USERS = "allowed_invite_users";
    public static final String INVITED_USER_COUNT = "invited_user_count";
    public static final String NEW_LEAD_NOTIFICATION = "new_lead_notification";
    public static final String NEW_LEAD_NOTIFICATION_KEY = "new_lead_notification_key";
    public static final String USER_ID = "user_id";
    public static final String ROLE_ID = "role_id";
    public static final String GROUP_LAST_POST = "group_last_post";
    public static final String DESIGNATION = "designation";
    public static final String ALLOWED_UPLOAD_LEAD = "allowed_upload_lead";
    public static final String ALLOWED_CREATE_GRP = "allowed_create_grp";
    public static final String COMPANY_LOGO = "company_logo";
    public static final String DP = "dp";
    public static final String COMPANY_BACKGROUND = "company_background";
    public static final String CLIENT_ID = "client_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ACCESS_CODE = "access_code";
    public static final String INVITED_BY = "invited_by";
    public static final String BASE_IMAGE_URL = "base_image_ur";
    public static final String COMPANY_LOC_ACCESS = "comp_loc_access";
    public static final String ENABLE_HIERARCHY = "enable_hierarchy";
    public static final String FACE_RECOGNITION = "face_recognition";
    public static final String FACE_RECOGNITION_SCREEN = "face_recognition_screen";
    public static final String MOBILE_COUNTRY_CODE = "mobile_country_code";
    public static final String IS_BASE_IMAGE_APPROVED = "isBaseImageApproved";
    public static final String LAST_APPROVED_BASE_IMAGE_URL = "lastApprovedBaseImageUrl";


    /**
     * Utility function to insert Shared Preference String value
     *
     * @param context        context
     * @param prefName       Pref Name
     * @param prefKey        Pref Key
     * @param prefValue      Pref Value
     * @return - boolean
     */
    public static boolean insertUpdatePrefString(Context context, String prefName, String prefKey, String prefValue) {
        // The result only reports whether the context was non-null. It does not confirm that
        // anything reached disk.
        boolean prefInsertUpdate = false;
        if (null != context) {
            // Each name maps to one shared instance per process, so later reads in the same
            // process see this write immediately.
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(prefKey, prefValue);
            // apply() updates memory at once and writes to disk in the background. A crash right
            // after the call can lose the value.
            editor.apply();
            prefInsertUpdate = true;
        }
        return prefInsertUpdate;
    }

    /**
     * Utility function to insert Shared Preference int value
     *
     * @param context        context
     * @param prefName       Pref Name
     * @param prefKey        Pref Key
     * @param prefValue      Pref Value
     * @return - boolean
     */
    public static boolean insertUpdatePrefInt(Context context, String prefName, String prefKey, int prefValue) {
        boolean prefInsertUpdate = false;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(prefKey, prefValue);
            editor.apply();
            prefInsertUpdate = true;
        }
        return prefInsertUpdate;
    }

    /**
     * Utility function to insert Shared Preference boolean value
     *
     * @param context        context
     * @param prefName       Pref Name
     * @param prefKey        Pref Key
     * @param prefValue      Pref Value
     * @return - boolean
     */
    public static boolean insertUpdatePrefBoolean(Context context, String prefName, String prefKey, boolean prefValue) {
        boolean prefInsertUpdate = false;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(prefKey, prefValue);
            editor.apply();
            prefInsertUpdate = true;
        }
        return prefInsertUpdate;
    }

    /**
     * Utility function to fetch Shared Preference String value
     *
     * @param context  context
     * @param prefName Pref Name
     * @param prefKey  Pref Key
     * @return - String
     */
    public static String fetchPrefString(Context context, String prefName, String prefKey) {
        // Callers must handle null here, both for a missing key and for a null context.
        String prefFetch = null;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // A key stored with a different type makes this throw ClassCastException, so each key
            // must always be written with one type.
            prefFetch = sharedPref.getString(prefKey, null);
        }
        return prefFetch;
    }

    /**
     * Utility function to fetch Shared Preference Int value
     *
     * @param context  context
     * @param prefName Pref Name
     * @param prefKey  Pref Key
     * @return - int
     */
    public static int fetchPrefInt(Context context, String prefName, String prefKey) {
        // A stored 0 cannot be told apart from a missing key or a null context.
        int prefFetch = 0;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefFetch = sharedPref.getInt(prefKey, 0);
        }
        return prefFetch;
    }

    /**
     * Utility function to fetch Shared Preference boolean value
     *
     * @param context  context
     * @param prefName Pref Name
     * @param prefKey  Pref Key
     * @return - boolean
     */
    public static boolean fetchPrefBoolean(Context context, String prefName, String prefKey) {
        // A stored false cannot be told apart from a missing key or a null context.
        boolean prefFetch = false;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefFetch = sharedPref.getBoolean(prefKey, false);
        }
        return prefFetch;
    }

    /**
     * Utility function to clear Shared Preference
     *
     * @param context  context
     * @param prefName Pref Name
     * @return - boolean
     */
    public static boolean clearPref(Context context, String prefName) {
        boolean prefDelete = false;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Only the keys in prefName's file are removed. Other preference names are left as
            // they are.
            editor.clear().apply();
            prefDelete = true;
        }
        return prefDelete;
    }

    /**
     * Utility function to remove Shared Preference key
     *
     * @param context  context
     * @param prefName Pref Name
     * @param prefKey  Pref Key
     * @return - boolean
     */
    public static boolean removePref(Context context, String prefName, String prefKey) {
        boolean prefRemove = false;
        if (null != context) {
            SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Removing a key that does not exist still succeeds and returns true.
            editor.remove(prefKey).apply();
            prefRemove = true;
        }
        return prefRemove;
    }
}
