/*
 * Keeps the app's session and settings values in one private preferences file, each under a fixed
 * string key that a getter reads and a setter writes. The typed getters return plain values and
 * supply a default when a key is absent. Lists and maps are turned into JSON text with Gson and
 * read back with a TypeToken for the generic type. Per-team flags live as one JSON object per key,
 * and a setter updates one by reading the whole map, changing one entry and writing the map back.
 * Several credentials and their IV companions arrive as byte arrays and are stored Base64-encoded
 * on newer API levels, or as the given plain string otherwise.
 */
package com.beltara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltara.models.ActiveCountPojo;
import com.beltara.models.ContactPojo;
import com.beltara.models.LiveLocationData;
import com.beltara.models.OfficeAddress;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps the "Ralleria_Session" preferences file with one key per stored value. Every setter writes
 * through one shared editor and commits before returning, so the new value is in the file when the
 * setter ends.
 */
public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "Ralleria_Session";

    /**
     * Builds one editor for the lifetime of this instance. Every setter and both clear methods
     * stage changes on that editor, so a put made by one method is written by that same method's
     * commit.
     */
    public SessionManager(Context context) {
        this._context = context;
        // MODE_PRIVATE limits the file to this app, and every instance opened with the same
        // context and name sees the same stored values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        // The editor has no staged changes yet, so this apply leaves the stored values as they
        // were.
        editor.apply();
    }


    public void clearPref(String key) {
        // Removes only the named key, so its getter falls back to its default afterwards; for
        // example, getServerURL returns Constants.getDomain() again.
        editor.remove(key);
        editor.commit();
    }
    public void clearSessionData() {
        // Wipes every key in the file, including login state, tokens and the per-team maps.
        // Afterwards isLoggedIn reads false and getRestoreMap goes back to an empty map.
        editor.clear();
        editor.commit();
    }

    /**
     * Holds the Base64 text written by setAccessToken on newer API levels, or the plain token on
     * older ones. Callers have to decode it themselves.
     */
    public String getAccessToken() {
        return pref.getString("accessToken", "");
    }

    /**
     * Pairs with getAccessToken. On newer API levels it holds the Base64 form of the IV bytes
     * passed to setAccessTokenIV.
     */
    public String getAccessTokenIV() {
        return pref.getString("encryptionATIV", "");
    }


    /**
     * Joins two stored lists, with the "ActiveCount" entries first and the "ActiveLeadCount"
     * entries appended after them. With 2 active and 3 lead entries, the result has 5 items in
     * that order. The result is never null, because a missing first list is replaced by an empty
     * one.
     */
    public ArrayList<ActiveCountPojo> getActiveCount() {
        Gson gson = new Gson();
        String json = pref.getString("ActiveCount", null);
        Type type = new TypeToken<ArrayList<ActiveCountPojo>>() {
        }.getType();
        // The TypeToken keeps the element type at runtime, so Gson builds ActiveCountPojo objects
        // rather than generic maps.
        ArrayList<ActiveCountPojo> obj = gson.fromJson(json, type);
        if (obj == null) {
            obj = new ArrayList<>();
        }
        // The lead list is null when its key was never written, and addAll would throw on null,
        // hence the check.
        ArrayList<ActiveCountPojo> array = getActiveLeadCount();
        if (array != null) {
            obj.addAll(getActiveLeadCount());
        }
        return obj;
    }

    /**
     * Returns null when the key has never been written, because Gson turns a null string into
     * null. getActiveCount checks for that case.
     */
    public ArrayList<ActiveCountPojo> getActiveLeadCount() {
        Gson gson = new Gson();
        String json = pref.getString("ActiveLeadCount", null);
        Type type = new TypeToken<ArrayList<ActiveCountPojo>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public String getAdminEmail() {
        return pref.getString("admin_email", "");
    }

    public String getAdminNumer() {
        return pref.getString("admin_number", "");
    }

    /**
     * Returns null when nothing has been stored, like the other JSON getters whose default is
     * null.
     */
    public ArrayList<ContactPojo> getAllContacts() {
        Gson gson = new Gson();
        String json = pref.getString("AllContacts", null);
        Type type = new TypeToken<ArrayList<ContactPojo>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public boolean getAllowCallMerging() {
        return pref.getBoolean("AllowCallMerging", false);
    }

    public Boolean getAllowOfflineAttendance() {
        return pref.getBoolean("AllowOfflineAttendance", false);
    }

    public String getAppCurrentVersion() {
        return pref.getString("currentAppVersion", "");
    }

    /**
     * Looks up one team in a JSON map of team id to flag. It gives false when no map is stored or
     * the team has no entry. For example, with {"t1":true} stored, "t1" gives true and "t2" gives
     * false.
     */
    public Boolean getAttendanceBarTeamBased(String teamId) {
        Gson gson = new Gson();
        String json = pref.getString("AttendanceBarTeamBased", null);
        Type type = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        // The map is parsed afresh on every call, and nothing from an earlier read is kept.
        HashMap<String, Boolean> attendanceTeamMap = gson.fromJson(json, type);

        if (attendanceTeamMap != null && attendanceTeamMap.containsKey(teamId)) {
            return (attendanceTeamMap.get(teamId));
        }
        return false;
    }

    /**
     * Does the same lookup as getAttendanceBarTeamBased, but on the text map. Teams without an
     * entry get the label "Attendance".
     */
    public String getAttendanceBarTextTeamBased(String teamId) {
        Gson gson = new Gson();
        String json = pref.getString("AttendanceBarTextTeamBased", null);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> attendanceTeamTextMap = gson.fromJson(json, type);

        if (attendanceTeamTextMap != null && attendanceTeamTextMap.containsKey(teamId)) {
            return (attendanceTeamTextMap.get(teamId));
        }

        return "Attendance";
    }

    public String getAttendanceId() {
        return pref.getString("attendanceId", "");
    }

    public Boolean getAutoCheckout() {
        return pref.getBoolean("isAutoCheckout", false);
    }

    /**
     * Reads the list written by setBaseOfficeAddress. When the key is absent, the default text
     * given here is passed to Gson instead of null.
     */
    public ArrayList<OfficeAddress> getBaseOfficeAddress() {
        Gson gson = new Gson();
        String json = pref.getString("base_address", "");
        Type type = new TypeToken<ArrayList<OfficeAddress>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public String getCity() {
        return pref.getString("city", "");
    }

    public String getCompanyId() {
        return pref.getString("companyId", "");
    }

    /**
     * IV companion to getCompanyId, stored by setCompanyIdIV.
     */
    public String getCompanyIdIV() {
        return pref.getString("encryptionCIIV", "");
    }

    public String getCompleteAddress() {
        return pref.getString("completeAddress", "");
    }

    public String getCountry() {
        return pref.getString("country", "");
    }

    /**
     * Reads 0 until setCurrentAvailableVersionCode stores a value.
     */
    public int getCurrentAvailableVersionCode() {
        return pref.getInt("playStoreVersion", 0);
    }

    public String getCurrentMobileNumber() {
        return pref.getString("currentMobileNumber", "");
    }

    public int getDashboardFilter() {
        return pref.getInt("DashboardFilter", 0);
    }

    public String getDeviceId() {
        return pref.getString("deviceId", "");
    }
    public boolean getDisableAutoBroadCasting() {
        return pref.getBoolean("DisableAutoBroadCasting", false);
    }

    /**
     * Reads 200 when the key is absent, so the value exists before setDistanceTrackingValue is
     * ever called.
     */
    public Integer getDistanceTrackingValue() {
        return pref.getInt("distanceTrackingValue", 200);
    }

    public String getFCMToken() {
        return pref.getString("FCMToken", "");
    }

    public Boolean getFlaggedUser() {
        return pref.getBoolean("isUserFlagged", false);
    }

    public Boolean getFreshLaunch() {
        return pref.getBoolean("FreshLaunch", false);
    }

    public String getGoogleApiKey() {
        return pref.getString("googleApiKey", "");
    }

    public boolean getGroupGalleryOption() {
        return pref.getBoolean("enableGroupGallery", false);
    }

    public String getHomeAddress() {
        return pref.getString("home_address", "");
    }

    public String getHomeLatLng() {
        return pref.getString("homeLatLng", "");
    }

    public boolean getIndividualChatStatus() {
        return pref.getBoolean("individualChatStatus", false);
    }

    /**
     * Parses the list written by setIsDefaultOfficeAddress. That list has its own key, separate
     * from the lists under officeAddress and base_address.
     */
    public ArrayList<OfficeAddress> getIsDefaultOfficeAddress() {
        Gson gson = new Gson();
        String json = pref.getString("isDefaultOfficeAddress", "");
        Type type = new TypeToken<ArrayList<OfficeAddress>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public Boolean getIsDeployed() {
        return pref.getBoolean("isDeployed", false);
    }

    public boolean getIsUserReportingManager() {
        return pref.getBoolean("isUserReportingManager", false);
    }

    /**
     * Per-team check-in flag from the "LastCheckInFlag" map. It gives false when no map is stored
     * or the team has no entry.
     */
    public Boolean getLastCheckInFlag(String teamId) {
        Gson gson = new Gson();
        String json = pref.getString("LastCheckInFlag", null);
        Type type = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        HashMap<String, Boolean> lastCheckInMap = gson.fromJson(json, type);
        if (lastCheckInMap != null && lastCheckInMap.containsKey(teamId)) {
            return (lastCheckInMap.get(teamId));
        }
        return false;
    }

    /**
     * Returns the whole map written by setLastCheckInOutAddress, or null if it was never written.
     * Callers pick an entry by key themselves.
     */
    public HashMap<String, ArrayList<OfficeAddress>> getLastCheckInOutAddress() {
        Gson gson = new Gson();
        String json = pref.getString("lastCheckInOutAddress", null);
        Type type = new TypeToken<HashMap<String, ArrayList<OfficeAddress>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Reads the map under "hideRestore", the same key that setLastRefreshFlag writes, so the
     * method name and the key differ. Unknown teams give false.
     */
    public Boolean getLastRefreshFlag(String teamId) {
        Gson gson = new Gson();
        String json = pref.getString("hideRestore", null);
        Type type = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        HashMap<String, Boolean> lastRefreshFlagMap = gson.fromJson(json, type);
        if (lastRefreshFlagMap != null && lastRefreshFlagMap.containsKey(teamId)) {
            return (lastRefreshFlagMap.get(teamId));
        }
        return false;
    }

    public String getLastUpdatedLatitude() {
        return pref.getString("Latitude", "");
    }

    public String getLastUpdatedLongitude() {
        return pref.getString("Longitude", "");
    }

    /**
     * Returns the lead ids written by setLeadIdList as a list of strings.
     */
    public ArrayList<String> getLeadIdList() {
        Gson gson = new Gson();
        String json = pref.getString("leadList", "");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * The stored map holds one list per conversation id, and this returns the list for the given
     * id. It returns null when no map is stored or the id has no entry, so callers must handle
     * null.
     */
    public ArrayList<LiveLocationData> getLiveLocationList(String conversationId) {
        Gson gson = new Gson();
        String json = pref.getString("LiveLocationList", null);
        Type type = new TypeToken<HashMap<String, ArrayList<LiveLocationData>>>() {
        }.getType();
        HashMap<String, ArrayList<LiveLocationData>> tempMap = gson.fromJson(json, type);
        if (tempMap != null) {
            return tempMap.get(conversationId);
        }
        return null;

    }

    public Boolean getLiveTracking() {
        return pref.getBoolean("isLiveTracking", false);
    }

    public String getLocalTimeZone() {
        return pref.getString("LocalTimeZone", "");
    }

    public String getLocality() {
        return pref.getString("locality", "");
    }

    public Boolean getMessageAvailable() {
        return pref.getBoolean("isMessageAvailable", false);
    }

    public String getMessageUuid() {
        return pref.getString("messageUuid", "");
    }


    /**
     * Per-team missed-call badge. It reads false unless setMissedCallBadge stored true for this
     * team.
     */
    public Boolean getMissedCallBadge(String teamId) {
        Gson gson = new Gson();
        String json = pref.getString("missedCallBadge", null);
        Type type = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        HashMap<String, Boolean> missedCallBadgeMap = gson.fromJson(json, type);

        if (missedCallBadgeMap != null && missedCallBadgeMap.containsKey(teamId)) {
            return (missedCallBadgeMap.get(teamId));
        }
        return false;
    }

    /**
     * Holds the Base64 text of the byte array on newer API levels and plain text otherwise, as
     * with the other credential getters.
     */
    public String getMqttLivePassword() {
        return pref.getString("mqtt_live_password", "");
    }

    public String getMqttLiveURL() {
        return pref.getString("mqtt_live_url", "");
    }

    /**
     * IV paired with getMqttLiveURL.
     */
    public String getMqttLiveURLIV() {
        return pref.getString("encryptionMLUIV", "");
    }

    public String getMqttLiveUserName() {
        return pref.getString("mqtt_live_username", "");
    }

    /**
     * IV paired with getMqttLiveUserName.
     */
    public String getMqttLiveUserNameIV() {
        return pref.getString("encryptionMUNIV", "");
    }


    /**
     * IV paired with getMqttLivePassword.
     */
    public String getMqttPasswordIV() {
        return pref.getString("encryptionMQPIV", "");
    }

    public String getMsgEnv() {
        return pref.getString("msgEnv", "");
    }

    public ArrayList<OfficeAddress> getOfficeAddress() {
        Gson gson = new Gson();
        String json = pref.getString("officeAddress", "");
        Type type = new TypeToken<ArrayList<OfficeAddress>>() {
        }.getType();
        return gson.fromJson(json, type);
    }


    public String getOfflineAttendanceSMSKey() {
        return pref.getString("OfflineAttendanceSMSKey", "");
    }

    public String getOfflineAttendanceToNumber() {
        return pref.getString("OfflineAttendanceToNumber", "");
    }

    public String getOtpResponse() {
        return pref.getString("otpResponse", "");
    }

    public String getPinCode() {
        return pref.getString("pinCode", "");
    }

    public boolean getPlanExpired() {
        return pref.getBoolean("isPlanExpired", false);
    }

    public String getPlanName() {
        return pref.getString("planName", "");
    }

    /**
     * Falls back to Constants.getPrivacyTerms() until setPrivacyTermsUrl stores a value. Removing
     * the key brings the fallback back.
     */
    public String getPrivacyTermsUrl() {
        return (pref.getString("privacy_terms_live_url", Constants.getPrivacyTerms()));
    }

    public HashMap<String, Boolean> getRestoreMap() {
        Gson gson = new Gson();
        String json = pref.getString("RestoreMap", "{}");
        // A user's map starts empty until one is stored; any exception while reading the stored
        // map becomes null.
        try {
            Type type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Parses the same way as getRestoreMap, but its default is null, so an absent key returns null
     * instead of an empty map. Malformed stored text also returns null through the catch.
     */
    public HashMap<String, Boolean> getRestoreMapDialog() {
        Gson gson = new Gson();
        String json = pref.getString("RestoreMapDialog", null);
        try {
            Type type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Reads 1L rather than 0 when the key is absent.
     */
    public Long getRestoredDate() {
        return pref.getLong("RestoredDate", 1L);
    }

    public Boolean getScreenshotEnabled() {
        return pref.getBoolean("screenshotEnabled", false);
    }

    public String getServerTime() {
        return pref.getString("ServerTime", "");
    }

    public String getServerTimeZone() {
        return pref.getString("ServerTimeZone", "");
    }

    /**
     * Falls back to Constants.getDomain() when no server URL is stored.
     */
    public String getServerURL() {
        return pref.getString("serverURL", Constants.getDomain());
    }

    public String getShortAddress() {
        return pref.getString("shortAddress", "");
    }

    public Boolean getShowNotification() {
        return pref.getBoolean("isShowNotification", false);
    }

    public String getSourceLatLng() {
        return pref.getString("SourceLatLng", "");
    }

    public String getState() {
        return pref.getString("state", "");
    }

    public String getSurveyLiveURL() {
        return pref.getString("survey_live_url", "");
    }

    public String getSurveyPreviewLiveURL() {
        return pref.getString("serveyPreviewLiveURL", "");
    }

    public Boolean getTeamAttendanceMandatory() {
        return pref.getBoolean("TeamAttendanceMandatory", false);
    }

    public boolean getTeamGalleryOption() {
        return pref.getBoolean("enableTeamGallery", false);
    }

    public int getTeamWorkingTime() {
        return pref.getInt("TeamWorkingTime", 0);
    }


    public Boolean getTrackLiveUser() {
        return pref.getBoolean("isTrackLiveUser", false);
    }

    /**
     * Reads the literal "EMPTY" when the key is absent, not an empty string.
     */
    public String getTransferTAStatus() {
        return pref.getString("status_transfer_ta", "EMPTY");
    }

    /**
     * Defaults to true, so the flag starts on until setUpdateAddressFlag stores false.
     */
    public Boolean getUpdateAddressFlag() {
        return pref.getBoolean("UpdateAddressFlag", true);
    }


    public boolean getUserCanEditProfile() {
        return pref.getBoolean("userCanEditProfile", false);
    }

    public String getUserInfoResponse() {
        return pref.getString("userInfoResponse", "");
    }

    public String getUserStatus() {
        return pref.getString("UserStatus", "");
    }


    public String getWorkLocationType() {
        return pref.getString("work_location_type", "");
    }

    public String getbaseLiveURL() {
        return pref.getString("base_live_url", "");
    }

    /**
     * Defaults to true until setDefaultDomain stores false.
     */
    public Boolean isDefaultDomain() {
        return pref.getBoolean("isDefaultDomain", true);
    }

    public boolean isLockEnabled() {
        return pref.getBoolean("appLockEnabled", false);
    }

    public Boolean isLoggedIn() {
        return pref.getBoolean("isLoggedIn", false);
    }

    public Boolean isShowRestoreButton() {
        return pref.getBoolean("RestoreButton", false);
    }


    // Above API 22 the byte value is stored Base64-encoded, otherwise the given string is stored
    public void setAccessToken(byte[] accessToken, String plainAccessToken) {


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Base64.DEFAULT wraps long output with line breaks, so readers must decode the text
            // rather than compare it directly.
            String encoded = Base64.encodeToString(accessToken, Base64.DEFAULT);
            editor.putString("accessToken", encoded);
        } else {
            editor.putString("accessToken", plainAccessToken);
        }
        editor.commit();
    }

    /**
     * On newer API levels this stores the Base64 IV. On older ones, the IV key receives the plain
     * string passed as the second argument.
     */
    public void setAccessTokenIV(byte[] iv, String plainAccessToken) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(iv, Base64.DEFAULT);
            editor.putString("encryptionATIV", encoded);
        } else {
            editor.putString("encryptionATIV", plainAccessToken);
        }
        editor.commit();
    }

    /**
     * Replaces the whole stored list. getActiveCount later appends the "ActiveLeadCount" list to
     * it.
     */
    public void setActiveCount(List<ActiveCountPojo> activeCountList) {
        Gson gson = new Gson();
        String json = gson.toJson(activeCountList);
        editor.putString("ActiveCount", json);
        editor.commit();
    }

    /**
     * Kept under its own key, so getActiveCount can return both lists joined.
     */
    public void setActiveLeadCount(List<ActiveCountPojo> activeCountList) {
        Gson gson = new Gson();
        String json = gson.toJson(activeCountList);
        editor.putString("ActiveLeadCount", json);
        editor.commit();
    }

    public void setAdminEmail(String admin_email) {
        editor.putString("admin_email", admin_email);
        editor.commit();
    }

    public void setAdminNumber(String admin_number) {
        editor.putString("admin_number", admin_number);
        editor.commit();
    }

    /**
     * Gson writes a null list as the text "null", which getAllContacts reads back as null.
     */
    public void setAllContacts(List<ContactPojo> contactList) {
        Gson gson = new Gson();
        String json = gson.toJson(contactList);
        editor.putString("AllContacts", json);
        editor.commit();
    }

    public void setAllowCallMerging(boolean AllowCallMerging) {
        editor.putBoolean("AllowCallMerging", AllowCallMerging);
        editor.commit();
    }

    /**
     * Unboxes the Boolean, so passing null throws NullPointerException before anything is staged.
     */
    public void setAllowOfflineAttendance(Boolean allowOfflineAttendance) {
        editor.putBoolean("AllowOfflineAttendance", allowOfflineAttendance);
        editor.commit();
    }

    public void setAppCurrentVersion(String version) {
        editor.putString("currentAppVersion", version);
        editor.commit();
    }

    /**
     * Runs a read-modify-write on one JSON map: parse the stored map or start an empty one, set
     * this team's entry, then write the whole map back. A null or empty team id writes nothing.
     * For example, stored {"a":true} updated with ("b", false) becomes a map holding both entries.
     */
    public void setAttendanceBarTeamBased(String teamId, Boolean attendance) {
        if (teamId != null && !teamId.equals("")) {
            Gson gson = new Gson();
            String json = pref.getString("AttendanceBarTeamBased", null);
            HashMap<String, Boolean> attendanceTeamMap;
            Type type;
            if (json == null) {
                attendanceTeamMap = new HashMap<>();
            } else {
                type = new TypeToken<HashMap<String, Boolean>>() {
                }.getType();
                attendanceTeamMap = gson.fromJson(json, type);
            }
            // Overwrites any earlier value for the same team and keeps every other team's entry.
            attendanceTeamMap.put(teamId, attendance);
            String jsonResult = gson.toJson(attendanceTeamMap);
            editor.putString("AttendanceBarTeamBased", jsonResult);
            editor.commit();
        }
    }

    /**
     * Does the same read-modify-write as setAttendanceBarTeamBased, on the text map.
     * getAttendanceBarTextTeamBased returns "Attendance" for teams never written here.
     */
    public void setAttendanceBarTextTeamBased(String teamId, String attendanceText) {
        if (teamId != null && !teamId.equals("")) {
            Gson gson = new Gson();
            String json = pref.getString("AttendanceBarTextTeamBased", null);
            HashMap<String, String> attendanceTeamTextMap;
            Type type;
            if (json == null) {
                attendanceTeamTextMap = new HashMap<>();
            } else {
                type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                attendanceTeamTextMap = gson.fromJson(json, type);

            }
            attendanceTeamTextMap.put(teamId, attendanceText);
            String jsonResult = gson.toJson(attendanceTeamTextMap);
            editor.putString("AttendanceBarTextTeamBased", jsonResult);
            editor.commit();
        }
    }

    public void setAttendanceId(String id) {
        editor.putString("attendanceId", id);
        editor.commit();
    }

    public void setAutoCheckout(Boolean isAutoCheckout) {
        editor.putBoolean("isAutoCheckout", isAutoCheckout);
        editor.commit();
    }

    public void setBaseOfficeAddress(List<OfficeAddress> baseOfficeAddressList) {
        Gson gson = new Gson();
        String json = gson.toJson(baseOfficeAddressList);
        editor.putString("base_address", json);
        editor.commit();
    }

    /**
     * Writes a single boolean under "CheckIn". setLastCheckInFlag keeps a separate per-team map
     * under another key.
     */
    public void setCheckIn(Boolean value) {
        editor.putBoolean("CheckIn", value);
        editor.commit();
    }


    public void setCity(String city) {

        editor.putString("city", city);
        editor.commit();
    }

    /**
     * Uses the same API-level split as setAccessToken: Base64 of the bytes on newer levels, the
     * plain id otherwise.
     */
    public void setCompanyId(byte[] companyId, String plainCompanyId) {


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(companyId, Base64.DEFAULT);
            editor.putString("companyId", encoded);
        } else {
            editor.putString("companyId", plainCompanyId);
        }
        editor.commit();
    }

    /**
     * On older API levels, the IV key receives the plain company id passed as the second argument.
     */
    public void setCompanyIdIV(byte[] iv, String plainCompanyId) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(iv, Base64.DEFAULT);
            editor.putString("encryptionCIIV", encoded);
        } else {
            editor.putString("encryptionCIIV", plainCompanyId);
        }
        editor.commit();
    }

    public void setCompleteAddress(String completeAddress) {
        editor.putString("completeAddress", completeAddress);
        editor.commit();
    }

    public void setCountry(String country) {
        editor.putString("country", country);
        editor.commit();
    }


    public void setCurrentAvailableVersionCode(int versionCode) {
        editor.putInt("playStoreVersion", versionCode);
        editor.commit();
    }

    public void setCurrentMobileNumber(String mobileNumber) {
        editor.putString("currentMobileNumber", mobileNumber);
        editor.commit();
    }


    /**
     * Stored as an int, which getDashboardFilter reads as 0 until set.
     */
    public void setDashboardFilter(int isFilterDone) {
        editor.putInt("DashboardFilter", isFilterDone);
        editor.commit();
    }


    public void setDefaultDomain(Boolean isDefaultDomain) {
        editor.putBoolean("isDefaultDomain", isDefaultDomain);
        editor.commit();
    }


    public void setDeviceId(String deviceId) {
        editor.putString("deviceId", deviceId);
        editor.commit();
    }

    public void setDisableAutoBroadCasting(boolean isDisable) {
        editor.putBoolean("DisableAutoBroadCasting", isDisable);
        editor.commit();
    }

    /**
     * Unboxes the Integer, so null throws NullPointerException. getDistanceTrackingValue returns
     * 200 until this runs.
     */
    public void setDistanceTrackingValue(Integer distanceHurdle) {
        editor.putInt("distanceTrackingValue", distanceHurdle);
        editor.commit();
    }

    public void setFCMToken(String token) {
        editor.putString("FCMToken", token);
        editor.commit();
    }

    /**
     * Writes the key that getFlaggedUser reads.
     */
    public void setFalggedUser(Boolean isUserFlagged) {
        editor.putBoolean("isUserFlagged", isUserFlagged);
        editor.commit();
    }


    public void setFreshLaunch(Boolean value) {
        editor.putBoolean("FreshLaunch", value);
        editor.commit();
    }

    public void setGcmAPIKey(String apiKey) {
        editor.putString("gcmAPIKey", apiKey);
        editor.commit();
    }

    public void setGoogleApiKey(String googleApiKey) {
        editor.putString("googleApiKey", googleApiKey);
        editor.commit();
    }

    public void setGroupGalleryOption(boolean isGroupEnable) {
        editor.putBoolean("enableGroupGallery", isGroupEnable);
        editor.commit();
    }

    public void setHomeAddress(String homeAddress) {
        editor.putString("home_address", homeAddress);
        editor.commit();
    }

    public void setHomeLatLng(String homeLatLng) {
        editor.putString("homeLatLng", homeLatLng);
        editor.commit();
    }


    public void setIndividualChatStatus(boolean individualChatStatus) {
        editor.putBoolean("individualChatStatus", individualChatStatus);
        editor.commit();
    }

    public void setIsDefaultOfficeAddress(List<OfficeAddress> isDefaultOfficeAddress) {
        Gson gson = new Gson();
        String json = gson.toJson(isDefaultOfficeAddress);
        editor.putString("isDefaultOfficeAddress", json);
        editor.commit();
    }

    public void setIsDeployed(Boolean isDeployed) {
        editor.putBoolean("isDeployed", isDeployed);
        editor.commit();
    }

    public void setIsShowNotification(Boolean isShowNotification) {
        editor.putBoolean("isShowNotification", isShowNotification);
        editor.commit();
    }

    public void setIsUserReportingManager(boolean isReportingManager) {
        editor.putBoolean("isUserReportingManager", isReportingManager);
        editor.commit();
    }

    public void setLastAttendanceCheckoutNotification(long time) {
        editor.putLong("LastAttendanceCheckoutNotification", time);
        editor.commit();
    }

    public void setLastAttendanceStatus(String status) {
        editor.putString("LastAttendanceStatus", status);
        editor.commit();
    }

    /**
     * Runs a read-modify-write on the per-team check-in map. Unlike the attendance-bar setters, it
     * does not check the team id before writing.
     */
    public void setLastCheckInFlag(String teamId, Boolean isCheckedin) {
        Gson gson = new Gson();
        Type type;
        HashMap<String, Boolean> lastCheckinMap;
        String json = pref.getString("LastCheckInFlag", null);
        if (json == null) {
            lastCheckinMap = new HashMap<>();
        } else {
            type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            lastCheckinMap = gson.fromJson(json, type);
        }
        lastCheckinMap.put(teamId, isCheckedin);
        String jsonResult = gson.toJson(lastCheckinMap);
        editor.putString("LastCheckInFlag", jsonResult);
        editor.commit();
    }

    /**
     * Replaces the whole map in one write. To change one entry, read the map with
     * getLastCheckInOutAddress, modify it, and pass it back.
     */
    public void setLastCheckInOutAddress(HashMap<String, ArrayList<OfficeAddress>> lastCheckInOutAddressMap) {
        Gson gson = new Gson();
        String json = gson.toJson(lastCheckInOutAddressMap);
        editor.putString("lastCheckInOutAddress", json);
        editor.commit();
    }

    /**
     * Writes a long under "LastCheckInTime", the same key under which setLastCheckInTime(String,
     * String) stores JSON text. Whichever overload runs last decides the stored type.
     */
    public void setLastCheckInTime(long time) {

        editor.putLong("LastCheckInTime", time);
        editor.commit();
    }


    /**
     * Writes under "hideRestore", the key that getLastRefreshFlag reads. The read-modify-write
     * keeps other teams' flags.
     */
    public void setLastRefreshFlag(String teamId, Boolean isRefreshClick) {
        Gson gson = new Gson();
        Type type;
        HashMap<String, Boolean> lastRefreshMap;
        String json = pref.getString("hideRestore", null);
        if (json == null) {
            lastRefreshMap = new HashMap<>();
        } else {
            type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            lastRefreshMap = gson.fromJson(json, type);
        }
        lastRefreshMap.put(teamId, isRefreshClick);
        String jsonResult = gson.toJson(lastRefreshMap);
        editor.putString("hideRestore", jsonResult);
        editor.commit();
    }

    public void setLastUpdatedLatitude(String latitude) {
        editor.putString("Latitude", latitude);
        editor.commit();
    }

    public void setLastUpdatedLongitude(String longitude) {
        editor.putString("Longitude", longitude);
        editor.commit();
    }

    public void setLeadIdList(List<String> leadList) {
        Gson gson = new Gson();
        String json = gson.toJson(leadList);
        editor.putString("leadList", json);
        editor.commit();
    }

    /**
     * Replaces the whole map of conversation id to list. getLiveLocationList reads one
     * conversation's list back out of it.
     */
    public void setLiveLocationList(HashMap<String, ArrayList<LiveLocationData>> liveLocationMap) {
        Gson gson = new Gson();
        String json = gson.toJson(liveLocationMap);
        editor.putString("LiveLocationList", json);
        editor.commit();
    }

    public void setLiveTracking(Boolean isLiveTracking) {
        editor.putBoolean("isLiveTracking", isLiveTracking);
        editor.commit();
    }

    public void setLocalTimeZone(String timeZone) {
        editor.putString("LocalTimeZone", timeZone);
        editor.commit();
    }

    public void setLocality(String locality) {
        editor.putString("locality", locality);
        editor.commit();
    }

    public void setLockOption(boolean lockOption) {
        editor.putBoolean("appLockEnabled", lockOption);
        editor.commit();
    }

    public void setLoggedIn(Boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn);
        editor.commit();
    }

    public void setMessageAvailable(Boolean isMessageAvailable) {
        editor.putBoolean("isMessageAvailable", isMessageAvailable);
        editor.commit();
    }

    public void setMessageUuid(String messageUuid) {
        editor.putString("messageUuid", messageUuid);
        editor.commit();
    }


    /**
     * Does the same read-modify-write as setLastCheckInFlag, on the "missedCallBadge" map, with no
     * check on the team id.
     */
    public void setMissedCallBadge(String teamId, Boolean isMissedCall) {
        Gson gson = new Gson();
        HashMap<String, Boolean> missedCallBadgeMap;
        Type type;
        String json = pref.getString("missedCallBadge", null);

        if (json == null) {
            missedCallBadgeMap = new HashMap<>();
        } else {
            type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            missedCallBadgeMap = gson.fromJson(json, type);
        }
        missedCallBadgeMap.put(teamId, isMissedCall);
        String jsonResult = gson.toJson(missedCallBadgeMap);
        editor.putString("missedCallBadge", jsonResult);
        editor.commit();
    }


    /**
     * Stores Base64 of the password bytes on newer API levels and the plain password otherwise.
     */
    public void setMqttLivePassword(byte[] mqttLivePassword, String plainMqttLivePassword) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(mqttLivePassword, Base64.DEFAULT);
            editor.putString("mqtt_live_password", encoded);
        } else {
            editor.putString("mqtt_live_password", plainMqttLivePassword);
        }
        editor.commit();
    }

    public void setMqttLiveURL(byte[] mqttLiveURL, String plainMqttLiveURL) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(mqttLiveURL, Base64.DEFAULT);
            editor.putString("mqtt_live_url", encoded);
        } else {
            editor.putString("mqtt_live_url", plainMqttLiveURL);
        }
        editor.commit();
    }

    /**
     * IV key for the URL. On older API levels it receives the plain URL string.
     */
    public void setMqttLiveURLIV(byte[] mqttLiveURLIV, String plainMqttLiveURL) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(mqttLiveURLIV, Base64.DEFAULT);
            editor.putString("encryptionMLUIV", encoded);
        } else {
            editor.putString("encryptionMLUIV", plainMqttLiveURL);
        }
        editor.commit();
    }

    public void setMqttLiveUserName(byte[] mqttLiveUserName, String plainMqttLiveUserName) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(mqttLiveUserName, Base64.DEFAULT);
            editor.putString("mqtt_live_username", encoded);
        } else {
            editor.putString("mqtt_live_username", plainMqttLiveUserName);
        }
        editor.commit();
    }

    /**
     * IV key for the user name. On older API levels it receives the plain user name string.
     */
    public void setMqttLiveUserNameIV(byte[] mqttLiveUserNameIV, String plainMqttLiveUserName) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(mqttLiveUserNameIV, Base64.DEFAULT);
            editor.putString("encryptionMUNIV", encoded);
        } else {
            editor.putString("encryptionMUNIV", plainMqttLiveUserName);
        }
        editor.commit();
    }


    /**
     * IV key for the password. On older API levels it receives the plain password string.
     */
    public void setMqttPasswordIV(byte[] mqttPasswordIV, String plainMqttLivePassword) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String encoded = Base64.encodeToString(mqttPasswordIV, Base64.DEFAULT);
            editor.putString("encryptionMQPIV", encoded);
        } else {
            editor.putString("encryptionMQPIV", plainMqttLivePassword);
        }
        editor.commit();
    }


    public void setMsgEnv(String msgEnv) {
        editor.putString("msgEnv", msgEnv);
        editor.commit();
    }

    public void setOfficeAddress(List<OfficeAddress> officeAddressList) {
        Gson gson = new Gson();
        String json = gson.toJson(officeAddressList);
        editor.putString("officeAddress", json);
        editor.commit();
    }

    public void setOfflineAttendanceSMSKey(String key) {
        editor.putString("OfflineAttendanceSMSKey", key);
        editor.commit();
    }

    public void setOfflineAttendanceToNumber(String number) {
        editor.putString("OfflineAttendanceToNumber", number);
        editor.commit();
    }

    public void setOtpResponse(String otpRes) {
        editor.putString("otpResponse", otpRes);
        editor.commit();
    }

    public void setPinCode(String pinCode) {
        editor.putString("pinCode", pinCode);
        editor.commit();
    }


    public void setPlanExpired(boolean isPlanExpired) {
        editor.putBoolean("isPlanExpired", isPlanExpired);
        editor.commit();
    }

    public void setPlanName(String planName) {
        editor.putString("planName", planName);
        editor.commit();
    }

    public void setPrivacyTermsUrl(String privacyTermsLiveURL) {
        editor.putString("privacy_terms_live_url", privacyTermsLiveURL);
        editor.commit();
    }

    /**
     * A null map is written as "null", so getRestoreMap then returns null instead of its empty-map
     * default.
     */
    public void setRestoreMap(HashMap<String, Boolean> restoreMap) {
        Gson gson = new Gson();
        String json = gson.toJson(restoreMap);
        editor.putString("RestoreMap", json);
        editor.commit();
    }


    /**
     * Read back by getRestoreMapDialog, which returns null until this has run.
     */
    public void setRestoreMapDialog(HashMap<String, Boolean> restoreDialogMap) {

        Gson gson = new Gson();
        String json = gson.toJson(restoreDialogMap);
        editor.putString("RestoreMapDialog", json);
        editor.commit();

    }

    /**
     * Unboxes the Long, so null throws. getRestoredDate gives 1L until this runs.
     */
    public void setRestoredDate(Long dateRestore) {
        editor.putLong("RestoredDate", dateRestore);
        editor.commit();
    }

    public void setScreenshotEnabled(Boolean enable) {
        editor.putBoolean("screenshotEnabled", enable);
        editor.commit();
    }

    public void setServerTime(String serverTime) {
        editor.putString("ServerTime", serverTime);
        editor.commit();
    }

    public void setServerTimeZone(String serverTimeZone) {
        editor.putString("ServerTimeZone", serverTimeZone);
        editor.commit();
    }

    public void setServerURL(String serverURL) {
        editor.putString("serverURL", serverURL);
        editor.commit();
    }

    public void setShortAddress(String shortAdd) {
        editor.putString("shortAddress", shortAdd);
        editor.commit();
    }

    public void setShowRestoreButton(Boolean isRestore) {
        editor.putBoolean("RestoreButton", isRestore);
        editor.commit();
    }


    public void setSourceLatLng(String sourceLatlng) {
        editor.putString("SourceLatLng", sourceLatlng);
        editor.commit();
    }

    public void setState(String state) {

        editor.putString("state", state);
        editor.commit();
    }


    public void setSurveyLiveURL(String url) {
        editor.putString("survey_live_url", url);
        editor.commit();
    }

    public void setSurveyPreviewLiveURL(String url) {
        editor.putString("serveyPreviewLiveURL", url);
        editor.commit();
    }

    public void setTeamAttendanceMandatory(Boolean value) {
        editor.putBoolean("TeamAttendanceMandatory", value);
        editor.commit();
    }


    public void setTeamGalleryOption(boolean enableTeamGallery) {
        editor.putBoolean("enableTeamGallery", enableTeamGallery);
        editor.commit();
    }

    public void setTeamWorkingTime(int seconds) {
        editor.putInt("TeamWorkingTime", seconds);
        editor.commit();
    }

    /**
     * Writes "termsURL", a key separate from "privacy_terms_live_url", which getPrivacyTermsUrl
     * reads.
     */
    public void setTermsURL(String termsURL) {
        editor.putString("termsURL", termsURL);
        editor.commit();
    }

    public void setTrackLiveUser(Boolean isLiveuser) {
        editor.putBoolean("isTrackLiveUser", isLiveuser);
        editor.commit();
    }

    public void setTransferTAStatus(String status) {

        editor.putString("status_transfer_ta", status);
        editor.commit();
    }

    /**
     * Pass false to turn off a flag that otherwise reads true.
     */
    public void setUpdateAddressFlag(Boolean isUpdateAddress) {
        editor.putBoolean("UpdateAddressFlag", isUpdateAddress);
        editor.commit();
    }


    public void setUserCanEditProfile(boolean userCanEditProfile) {
        editor.putBoolean("userCanEditProfile", userCanEditProfile);
        editor.commit();
    }

    public void setUserInfoResponse(String userinfoRes) {
        editor.putString("userInfoResponse", userinfoRes);
        editor.commit();
    }


    public void setUserStatus(String userStatus) {
        editor.putString("UserStatus", userStatus);
        editor.commit();
    }

    public void setWorkLocationType(String location) {
        editor.putString("work_location_type", location);
        editor.commit();
    }


    public void setbaseLiveURL(String basePath) {
        editor.putString("base_live_url", basePath);
        editor.commit();
    }


    /**
     * Keeps a per-team map of check-in times under "LastCheckInTime", the key the long overload
     * also writes. If the key holds a long, getString throws ClassCastException and the catch
     * treats the key as absent. The long is then replaced by a new map holding only this team's
     * time.
     */
    public void setLastCheckInTime(String teamId, String checkInTime) {
        Gson gson = new Gson();
        String json;
        try {
            json = pref.getString("LastCheckInTime", null);
        } catch (ClassCastException e) {
            json = null;
        }
        HashMap<String, String> obj;
        Type type;
        if (json == null) {
            obj = new HashMap<>();
        } else {
            type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // A stored JSON map is parsed and extended, so other teams' times are kept. For
            // example, {"t1":"x"} updated with ("t2", "y") holds both entries.
            obj = gson.fromJson(json, type);
        }
        // A second call for the same team overwrites its earlier time.
        obj.put(teamId, checkInTime);


        String jsonResult = gson.toJson(obj);
        editor.putString("LastCheckInTime", jsonResult);
        editor.commit();


    }


}
