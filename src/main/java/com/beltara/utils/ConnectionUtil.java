/*
 * Sends JSON POST requests to relative server paths, downloads images and files, and handles the
 * server's session and privacy-policy replies for an Android app. Network and ObjectNetwork build
 * the URL from the session's server address plus one of the path constants, add bearer, device and
 * client headers, and hand the body, status code and a caller-chosen connection id back on the
 * main thread; a 401 or 406 goes to logout instead. logout reads the reply's message and either
 * clears the stored session and sends the user to PhoneNumberKT, or shows a privacy-policy sheet
 * whose accept button fires another Network request. The static sessionManager, DOMAIN and
 * bottomSheetDialog are shared by all of these, so a task constructor must run before anything
 * that reads sessionManager.
 */
package com.beltara.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ralleria.calendar.pro.helpers.BaseConfig;
import com.beltara.R;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.PrivacyPolicyActivity;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.services.MessageService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and nested classes. DownloadImage, DownloadFile and OkHttpAync do not
 * set sessionManager, so when a DownloadFile reply leads logout into clearSessionData,
 * sessionManager must already have been set by an earlier Network or ObjectNetwork construction.
 */
public class ConnectionUtil {

    /**
     * Starts as Constants.getDomain(), but each Network and ObjectNetwork request overwrites it
     * with sessionManager.getServerURL() before building the URL, so a request goes to the stored
     * server address followed by a path constant, e.g. that address +
     * "/business/services/user/login" for USER_LOGIN. It is written from background threads.
     */
    public static String DOMAIN = Constants.getDomain();

    /**
     * Held statically so that the accept handler and showConfirmationPopUp, which run later from
     * click listeners, can dismiss the same sheet that logout showed.
     */
    private static BottomSheetDialog bottomSheetDialog;
    /**
     * Network.onPostExecute routes any reply whose connectionId equals this value to a displayed
     * message instead of the ResponseCallBack, so callers must not use 1001 as the id of their own
     * requests.
     */
    private static final int PRIVACY_POLICY_ID = 1001;
    /**
     * Replaced by every Network and ObjectNetwork constructor, so the last one built wins;
     * createDeviceId, clearSessionData and the request code all read this shared instance.
     */
    public static SessionManager sessionManager;
    public static BaseConfig baseConfig;

    /**
     * Written only by createDeviceId; requests take the id from sessionManager, not from this
     * field.
     */
    private static String deviceId;

    /**
     * Generates a random UUID string and persists it through sessionManager, so the next
     * getDeviceId() call returns it. The request tasks call it from their background thread when
     * the stored id is empty, so a device keeps one id for later requests as long as
     * sessionManager keeps returning it. It needs sessionManager to be set.
     */
    public static void createDeviceId()
    {
        deviceId = UUID.randomUUID().toString();
        sessionManager.setDeviceId(deviceId);
    }

    /**
     * Status codes for callers to compare with the responseCode their callback receives; 401 and
     * 406 never reach Network or ObjectNetwork callbacks because their onPostExecute sends those
     * to logout.
     */
    public static final int RESPONSE_500 = 500;
    public static final int RESPONSE_412 = 412;
    /**
     * Server paths, each starting with "/" and appended to DOMAIN as they are; they serve as the
     * uri argument of Network and ObjectNetwork, which send every request as a POST.
     */
    public static final String USER_LOGIN = "/business/services/user/login";
    public static final String USER_DELETE = "/business/services/user/delete";
    public static final String GENERATE_OTP = "/business/services/user/generate/otp";
    public static final String RESEND_OTP = "/business/services/user/resend/otp";
    public static final String CALL_OTP = "/business/services/resend/otp/on/call";
    public static final String USER_INVITE = "/business/services/user/invite";
    public static final String USER_INVITE_UPLOAD_CSV = "/business/services/company/user/invite/uploadcsv";
    public static final String IMPORT_CONTACT_FROM_BOOK = "/business/services/user/invite/by/import/contact";
    public static final String REGISTER_USER = "/business/services/user/join/company/request/toadmin";
    public static final String COMPANY_LIST = "/business/services/active/company/list";
    public static final String REGISTERED_COMPANY_LIST = "/business/services/approved/company/search";
    public static final String LIST_USER = "/business/services/user/list";
    public static final String CONTACT_HELPDESK = "/business/services/user/send/email/to/superadmin";
    /**
     * Holds the same path as CONTACT_HELPDESK, so the two requests look identical to the server
     * and only the caller's connectionId tells their replies apart.
     */
    public static final String UNLOCK_PREMIUM = "/business/services/user/send/email/to/superadmin";
    public static final String REGISTER_COMPANY = "/business/services/company/registration/request/mobileapp";
    public static final String PENDING_INVITATION_COMPANY = "/business/services/user/company/pending/invitation";
    public static final String ACCEPT_COMPANY_INVITATION = "/business/services/company/loggedin/user/accept/invitation";
    public static final String RE_INVITE_COMPANY = "/business/services/user/resend/company/invitation";
    public static final String USER_INFO = "/business/services/user/info";
    public static final String USER_LOGOUT = "/business/services/user/logout";
    public static final String PRIVACY_POLICY = "/business/services/user/update/privacy/policy";
    public static final String USER_PROFILE_DETAIL = "/business/services/user/profile/detail";
    public static final String DELETE_DP = "/business/services/delete/user/profile/image";
    public static final String USER_PROFILE_UPDATE_SETTINGS = "/business/services/user/profile/update/settings";
    public static final String USER_UPDATE = "/business/services/user/update";
    public static final String LIST_NOTIFICATION = "/business/services/user/get/all/pending/notifications";
    public static final String REMOVE_NOTIFICATION = "/business/services/user/delete/notifications";
    public static final String USER_GROUP_DETAILS = "/business/services/users/group/detail";
    public static final String INDIVIDUAL_CHAT_USERS = "/business/services/company/active/inactive/user/details";
    public static final String INDIVIDUAL_CHAT_ARCHIVED = "/business/services/archive/individual/users/chat";
    public static final String INDIVIDUAL_CHAT_START = "/business/services/individual/users/chat";
    public static final String INDIVIDUAL_VIDEO_CALL_REQUEST = "/business/services/user/individual/chat/video/call";
    public static final String VIDEO_CALL_GROUP = "/business/services/user/video/call/group";
    public static final String ADD_PARTICIPANT = "/business/services/user/video/call/group/addparticipant";
    public static final String VIDEO_GROUP_LIST = "/business/services/group/user/list";
    public static final String USER_GROUP_REMOVE_PARTICIPANTS = "/business/services/users/group/remove/participant";
    public static final String USER_GROUP_ADD_PARTICIPANTS = "/business/services/users/group/add/participant";
    public static final String DELETE_USER_GROUP = "/business/services/users/group/delete";
    public static final String SURVEY_GET_OTP = "/business/services/createsurveyotp";
    public static final String VALIDATE_SURVEY_OTP = "/business/services/validatesurveyotp";

    public static final String DOCUMENT_SEEN_PERCENTAGE = "/business/services/document/seen-percent";
    public static final String FILE_UPLOAD_DOC = "/business/services/file/upload/doc";


    public static final String SURVEY_DELETE = "/business/services/survey/delete";
    public static final String SURVEY_DOWNLOAD = "/business/services/survey/report";
    public static final String SURVEY_LIST_SAVE = "/business/services/survey/group/associate";
    public static final String SURVEY_LIST = "/business/services/survey/list";
    public static final String SURVEY_LIST_GROUP_ADMIN = "/business/services/survey/admin/associated/survey/list";

    public static final String FILE_UPLOAD = "/business/services/file/upload";
    public static final String CREATE_SURVEY = "/business/services/survey/insert";
    public static final String USER_SURVEY_LIST = "/business/services/user/survey/list";
    /**
     * Same path as GROUP_INVITATION_RESEND below, so either name reaches the same endpoint.
     */
    public static final String PENDING_NOTIFICATION = "/business/services/group/invitation/resend";
    public static final String SUBSCRIPTION_LIST = "/business/services/group/topics";
    public static final String DATA_SYNC = "/business/services/group/sevendays/data/sync";
    public static final String SINGLE_SURVEY = "/business/services/survey/getsurvey";
    public static final String GROUP_PARTICIPANT_LIST = "/business/services/group/participant/list";
    public static final String GROUP_PARTICIPANT_ADD = "/business/services/group/participant/add";
    public static final String GROUP_PARTICIPANT_ACTIVATE_USER = "/business/services/group/participant/activate/user";
    public static final String GROUP_PARTICIPANT_REMOVE_USER = "/business/services/group/participant/remove/user";
    public static final String GROUP_PARTICIPANT_DECLINE_INVITATION = "/business/services/group/participant/decline/invitation";
    public static final String GROUP_PARTICIPANY_REMOVE_GROUP = "/business/services/group/participant/remove/group";
    public static final String PARTICIPANT_GROUP_LIST = "/business/services/group/participant/grouplist";
    public static final String ASSOCIATE_SURVEY_TAB = "/business/services/user/survey/associate";
    public static final String PEER_2_PEER = "/business/services/group/edit";
    public static final String PUBLISH_SURVEY = "/business/services/survey/publish";
    public static final String ATTENDANCE_REPORT_GROUP_ADMIN = "/business/services/attendance/report/groupadmin";
    public static final String ATTENDANCE_REPORT_COMPANY_ADMIN = "/business/services/attendance/report/companyadmin";
    public static final String ASSESSMENT_LIST = "/business/services/assessment/list";
    public static final String ASSESSMENT_DETAILS = "/business/services/assessment/detail";
    public static final String START_ASSESSMENT = "/business/services/assessment/initiate";
    public static final String SUBMIT_ASSESSMENT = "/business/services/assessment/submit";
    public static final String CREATE_ASSESSMENT = "/business/services/assessment/create";
    public static final String EDIT_CONFIGURATION = "/business/services/assessment/edit/configuration";
    public static final String UPLOAD_ASSESSMENT = "/business/services/assessment/questions/preview";
    public static final String QUESTIONS_SAMPLE_EXCEL = "/business/services/assessment/report/send/sample-excel-sms";
    public static final String DELETE_ASSESSMENT = "/business/services/assessment/delete";
    public static final String ASSESSMENT_REPORT = "/business/services/assessment/report";
    public static final String ASSESSMENT_REPORT_EXCEL = "/business/services/assessment/report/excel";
    public static final String PROVIDE_SCORE = "/business/services/provide/score";
    public static final String GROUP_INVITATION_RESEND = "/business/services/group/invitation/resend";

    public static final String GROUP_DETAILS = "/business/services/group/detail/ext";
    public static final String GROUP_ARCHIVE = "/business/services/group/archive";
    public static final String GROUP_ACTIVITY_REPORT = "/business/services/group/activity/report";
    public static final String ARCHIVE_TEAM_REQUEST = "/business/services/company/delete";
    public static final String ATTENDANCE_CHECK_IN = "/business/services/attendance/checkin";
    public static final String ATTENDANCE_CHECK_OUT = "/business/services/attendance/checkout";
    public static final String ATTENDANCE_OFFLINE_SYNC = "/business/services/attendance/offline/data/sync";
    public static final String UPLOAD_OP_PHOTO = "/business/services/upload/base/image";

    public static final String APPLY_LEAVE = "/business/services/attendance/apply/leave";
    public static final String APPLIED_LEAVE = "/business/services/attendance/list/applied/leave";
    public static final String CANCEL_LEAVE = "/business/services/attendance/cancel/applied/leave";

    public static final String ADD_NOTE_REQUEST = "/business/services/customer/add/note";
    public static final String CUSTOMER_DOC_UPLOAD_REQUEST = "/business/services/customer/add/document";
    public static final String LIST_CUSTOMER_REQUEST = "/business/services/list/customer";
    public static final String NEAR_BY_CUSTOMER_REQUEST = "/business/services/list/nearby/customers";
    public static final String SEARCH_CUSTOMER_REQUEST = "/business/services/search/customers";
    public static final String SINGLE_CUSTOMER_REQUEST = "/business/services/get/customers/details/byId";
    public static final String EDIT_CUSTOMER_REQUEST = "/business/services/edit/customer/details";

    public static final String DELETE_CUSTOMER_REQUEST = "/business/services/delete/customer";

    public static final String ADD_CUSTOMER_REQUEST = "/business/services/add/customer";

    public static final String GET_NOTE_REQUEST = "/business/services/customer/list/notes";

    public static final String SURVEY_RESPONSE_LIST = "/business/services/survey/response/list";
    public static final String SURVEY_RESPONSE_MAP = "/business/services/survey/response/geolocation";
    public static final String SURVEY_RESPONSE_USER_LIST = "/business/services/survey/response/users";

    public static final String SURVEY_RESPONSE_PREVIEW = "/business/services/survey/response/preview";
    public static final String CREATE_POLL = "/business/services/create/poll";
    public static final String POLL_DETAIL_END_POINT = "/business/services/poll/details";
    public static final String SUBMIT_POLL_END_POINT = "/business/services/submit/poll";
    public static final String POLL_RESULT_END_POINT = "/business/services/poll/result";
    public static final String POLL_RESULT_PUBLISH_END_POINT = "/business/services/publish/poll/result";


    public static final String SURVEY_MEDIA_UPLOAD = "/business/services/survey/media/submit";
    public static final String CLONE_SURVEY_REQUEST = "/business/services/survey/clone";
    /**
     * Same path as SURVEY_DELETE; either name reaches the same server endpoint.
     */
    public static final String DELETE_SURVEY_REQUEST = "/business/services/survey/delete";

    public static final String SURVEY_ANALYSIS_REQUEST = "/business/services/survey/analysis";

    public static final String SURVEY_MASTER_DATA_NEW = "/business/services/survey/get/master/data/new";
    public static final String SUBMIT_SURVEY = "/business/services/survey/submit";
    public static final String SURVEY_MOBILE_NUMBER_SEARCH = "/business/services/survey/mobile/search";

    public static final String SURVEY_DATA_INAPPROPRIATE = "/business/services/survey/response/mark/inappropriate";
    public static final String UPDATE_DUE_DATE = "/business/services/survey/update/duedate";

    public static final String INITIATE_TRANSFER_ADMIN_ROLE = "/business/services/initiate/transfer/role";
    public static final String LEAD_CALL = "/business/services/lead/call/customer";

    public static final String UPDATE_LEAD_STATUS = "/business/services/lead/update/status";
    public static final String UPDATE_TRANSFER_ADMIN_ROLE = "/business/services/update/status/transfer/role";

    public static final String CHANGE_SECONDARY_ADMIN = "/business/services/group/secondaryadmin";

    public static final String ACCEPT_USER_REGISTRATION = "/business/services/user/join/company/request/response/byadmin";
    public static final String LIST_HOLIDAYS = "/business/services/attendance/configuration/list";

    public static final String ATTENDANCE_CALENDAR_ONE_DAY = "/business/services/attendance/activity/month/with/leaves";

    public static final String ATTENDANCE_CALENDAR_GROUP_ADMIN_ONE_DAY = "/business/services/attendance/activity/month/for/group";

    public static final String ATTENDANCE_ACTIVITY_LIST = "/business/services/attendance/activity/list";

    public static final String ATTENDANCE_ACTIVITY_LIST_GROUP_ADMIN = "/business/services/attendance/activity/list/forgroupadmin";


    public static final String ATTENDANCE_ACTIVITY_LIST_TEAM_ADMIN = "/business/services/attendance/activity/list/for/admin/dashboard";

    public static final String ACTIVITY_PLANNER_DATA = "/business/services/user/details/for/calender";

    public static final String EDIT_DISTANCE_TRAVELLED = "/business/services/attendance/add/distance/covered";

    public static final String EDIT_LEAD_DETAIL = "/business/services/lead/edit";
    public static final String CUSTOMER_LEAD_REQUEST = "/business/services/get/customer/lead/details";

    public static final String LEAD_LIST = "/business/services/lead/list";
    public static final String LEAD_SUBORDINATE_LIST = "/business/services/user/list/subordinates";
    public static final String CREATE_LEAD = "/business/services/lead/add";
    public static final String INVITE_USER_REPORT = "/business/services/user/invite/report";

    public static final String CREATE_LEAD_DETAIL = "/business/services/edit/lead/details";

    public static final String ADD_REMARK = "/business/services/document/remark/add";
    public static final String GET_REMARK = "/business/services/document/remark/get";
    public static final String REMOVE_REMARK = "/business/services/document/remark/remove";

    public static final String COPY_DOCUMENT = "/business/services/document/copy";

    public static final String ATTENDANCE_ADD_FLAG = "/business/services/attendance/flag/add";
    public static final String ATTENDANCE_DELETE_FLAG = "/business/services/attendance/flag/remove";
    public static final String CONSOLIDATED_REPORT = "/business/services/company/activity/report";

    public static final String MY_CONTENT_DOCUMENT_APPROVAL_LIST = "/business/services/document/list";
    public static final String MY_CONTENT_DOCUMENT_SET_CATEGORY = "/business/services/document/set/category";
    public static final String MY_CONTENT_DOCUMENT_CONFIGURATION_LIST = "/business/services/content/configuration/list";

    public static final String MY_CONTENT_APPROVE = "/business/services/document/approve/category";

    public static final String MY_CONTENT_DETAILS = "/business/services/document/detail";

    public static final String LEAD_DETAILS = "/business/services/lead/detail";
    public static final String LEAD_UPDATE = "/business/services/lead/update";
    public static final String LEAD_RESEND_MEETING_URL = "/business/services/resend/meeting/url/to/customer";
    public static final String LEAD_MEETING_REQUEST = "/business/services/verify/otp/for/meeting";
    public static final String LEAD_REPOST = "/business/services/lead/repost";

    public static final String CHANGE_NUMBER_UPDATE_OTP = "/business/services/user/create/otp/update/mobile/number";
    public static final String CHANGE_NUMBER_VERIFY_OTP = "/business/services/user/verify/otp/update/mobile/number";
    public static final String CHANGE_NUMBER_RESEND_CALL_OTP = "/business/services/user/resend/otp/on/call/update/mobile/number";
    public static final String STOP_IN_OUT = "/business/services/activity/stop/in/out/add";
    public static final String ADD_STOP = "/business/services/attendance/activity/add";
    public static final String STOP_LIST = "/business/services/activity/stop/in/out/list";
    public static final String RENAME_DOCUMENT = "/business/services/document/rename";
    public static final String DELETE_DOCUMENT = "/business/services/document/delete";

    public static final String FETCH_LIVE_LOCATION = "/business/services/user/live/locations";


    public static final String TRANSFER_GROUP_ADMIN_ROLE = "/business/services/transfer/group/admin/role";

    public static final String CREATE_GROUP = "/business/services/group/create";
    public static final String USER_CREATE_GROUP = "/business/services/users/group/create";

    public static final String CREATE_TASK = "/business/services/task/create";

    public static final String EDIT_TASK = "/business/services/task/edit";

    public static final String TASK_DETAILS = "/business/services/task/user/info";

    public static final String GET_DROP_DOWN_VALUE = "/business/services/lead/config/setting/dropdown";
    public static final String GET_ALL_PRODUCT = "/business/services/products/fetch/all";

    public static final String ACCOUNT_SWITCH = "/business/services/account/switch";

    /**
     * Sentinel strings the tasks return in place of a response body; callbacks need to check for
     * them before parsing the result as JSON. With NO_INTERNET the status code passed along is 0,
     * and with EXCEPTION it is 0 unless the failure came after the server's status was read.
     */
    public static final String EXCEPTION = "EXCEPTION";
    public static final String NO_INTERNET = "NO_INTERNET";
    public static final String EXCEPTION_MSG = "Something went wrong";
    public static final String NO_INTERNET_MSG = "No Internet connection";
    public static final String FILE_FORMAT_EXCEPTION = "Invalid File Format";

    /**
     * These two end in "?" so a caller can append a query string directly to the path;
     * DOCUMENT_PROCESS otherwise matches FILE_UPLOAD_DOC.
     */
    public static final String DOCUMENT_PROCESS = "/business/services/file/upload/doc?";
    public static final String MEDIA_DOCUMENT_UPLOAD = "/business/services/document/media/upload?";
    public static final String MARK_DOCUMENT_SEEN = "/business/services/document/page/mark-as-seen";
    public static final String MARK_DOCUMENT_SEEN_STATUS = "/business/services/document/page/mark-as-seen/status";


    /**
     * Runs one POST on a background thread and delivers the result on the main thread. The Context
     * passed in must implement ResponseCallBack, since the constructor casts it and a mismatch
     * throws ClassCastException at construction. Unlike ObjectNetwork it checks connectivity first
     * and treats PRIVACY_POLICY_ID replies specially.
     */
    public static class Network extends AsyncTask<Void, Void, String> {
        private Context context;
        private String uri;
        private JSONObject params;
        private ResponseCallBack callbackContext;
        /**
         * companyId is forwarded to logout, where the privacy-policy accept request sends it back
         * to the server; header is the bearer token, or null for a call without an authorization
         * header.
         */
        private String companyId = "", header;
        /**
         * responseCode keeps its default 0 until the server's status is read, and versionCode
         * stays 0 if the package lookup fails.
         */
        private int connectionId, responseCode, versionCode;

        public Network(Context context, String uri, JSONObject params, int connectionId, String companyId, String header) {
            this.context = context;
            this.uri = uri;
            this.params = params;
            this.connectionId = connectionId;
            callbackContext = (ResponseCallBack) context;
            this.header = header;
            this.companyId = companyId;
            // This overwrites the shared static sessionManager and baseConfig on every
            // construction. createDeviceId and clearSessionData depend on it having been set this way
            // first.
            sessionManager = new SessionManager(context);
            baseConfig = new BaseConfig(context);
            try {
                // The integer versionCode read here is sent as the appVersion header on each
                // request this task makes.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder stringBuilder;
            // Exits before any network work, leaving responseCode at 0, so the callback receives
            // (NO_INTERNET, 0, connectionId).
            if (!isNetworkAvailable(context)) {
                return NO_INTERNET;
            }
            HttpsURLConnection connection = null;
            URL httpUrl;
            BufferedWriter bufferedWriter;
            BufferedReader reader;
            InputStream inputStream = null;
            try {
                // Re-read on each request, so a server address changed in the session takes effect
                // from the next request on.
                DOMAIN = sessionManager.getServerURL();
                httpUrl = new URL(DOMAIN + uri);
                // The cast requires the stored server address to be https; an http address makes
                // it throw ClassCastException, which ends in EXCEPTION.
                connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(httpUrl.openConnection());
                if (header != null)
                    connection.addRequestProperty("authorization", "bearer " + header);
                connection.addRequestProperty("content-type", "application/json");
                connection.addRequestProperty("accept", "application/json");
                // The device id is created on the first request that finds it empty and then
                // reused; a null from getDeviceId would throw here and end in EXCEPTION.
                if (sessionManager.getDeviceId().equalsIgnoreCase(""))
                    createDeviceId();
                connection.addRequestProperty("DeviceId", sessionManager.getDeviceId());
                connection.addRequestProperty("appVersion", versionCode + "");
                connection.addRequestProperty("DeviceType", "Mobile");
                connection.addRequestProperty("DeviceOS", "android");
                // A missing client id is sent as an empty ClientId header rather than left out.
                if (PrefsUtil.fetchPrefString(context, "user_info", "client_id") != null)
                    connection.addRequestProperty("ClientId", PrefsUtil.fetchPrefString(context, "user_info", "client_id"));
                else
                    connection.addRequestProperty("ClientId", "");

                // A connect or read taking longer than 10,000 ms throws a timeout, which turns
                // into EXCEPTION.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // With null params the request is still a POST but carries no body; otherwise the
                // JSON is written as UTF-8 and the writer closed, which also closes the
                // connection's output stream, before the status is read below.
                if (this.params != null) {
                    OutputStream outputStream = connection.getOutputStream();
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(this.params.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
                connection.connect();
                // getResponseCode sends the request if needed and blocks until the status line
                // arrives; from here on responseCode holds the real status even if reading the
                // body fails.
                responseCode = connection.getResponseCode();
                // Only 200 counts as success; any other status, 201 or 204 included, is read from
                // the error stream. When the server sends no error body, getErrorStream returns
                // null and the reader below throws, so the result becomes EXCEPTION while
                // responseCode keeps the real status, e.g. a bodiless 401 reaches logout as
                // "EXCEPTION", fails JSON parsing there and shows nothing.
                if (responseCode == 200) {
                    inputStream = connection.getInputStream();
                } else {
                    inputStream = connection.getErrorStream();
                }
                // No charset is given, so the platform default is used, which is UTF-8 on Android;
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                reader = new BufferedReader(new InputStreamReader(inputStream));
                stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String result = stringBuilder.toString();
                // The stream and connection are closed here and again in finally, where
                // closeQuietly ignores any IOException from the second close.
                inputStream.close();
                connection.disconnect();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
                if (connection != null)
                    connection.disconnect();
            }
            return EXCEPTION;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (responseCode == 401 || responseCode == 406)
                logout(context, result, companyId);
            else if (connectionId == PRIVACY_POLICY_ID) {
                try {
                    // A sentinel or non-JSON body throws JSONException here, which is only logged,
                    // so nothing is shown. The context must be an Activity for the cast below.
                    JSONObject jsonObject = new JSONObject(result);
                    Util.displayMessage(jsonObject.getString("message"), (Activity) context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                callbackContext.responseCallBack(result, responseCode, connectionId);
            }

        }

        /**
         * Implemented by the Context given to Network; receives the body or a sentinel, the HTTP
         * status or 0, and the id the caller chose for this request.
         */
        public interface ResponseCallBack {

            void responseCallBack(String jsonString, int responseCode, int connectionId);
        }
    }

    /**
     * Same request flow as Network, but the callback is a separate object that must implement this
     * class's ResponseCallBack, there is no connectivity pre-check, and PRIVACY_POLICY_ID gets no
     * special handling. Offline, the connection attempt fails and the result is EXCEPTION rather
     * than NO_INTERNET.
     */
    public static class ObjectNetwork extends AsyncTask<Void, Void, String> {
        private Context context;
        private String uri;
        private JSONObject params;
        private ResponseCallBack callbackContext;
        private int connectionId, responseCode, versionCode;
        private String header;

        /**
         * callbackContext is cast here, so an object without ObjectNetwork.ResponseCallBack throws
         * ClassCastException at construction; like Network, this constructor also replaces the
         * shared sessionManager and baseConfig.
         */
        public ObjectNetwork(Context context, Object callbackContext, String uri, JSONObject params, int connectionId, String header) {
            this.context = context;
            this.uri = uri;
            this.params = params;
            this.callbackContext = (ResponseCallBack) callbackContext;
            this.connectionId = connectionId;
            this.header = header;
            sessionManager = new SessionManager(context);
            baseConfig = new BaseConfig(context);

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder stringBuilder;
            HttpsURLConnection connection = null;
            URL httpUrl;
            BufferedWriter bufferedWriter;
            InputStream inputStream = null;
            BufferedReader reader;
            try {
                // Same per-request steps as Network.doInBackground: refresh DOMAIN, require an
                // https address, add headers, create the device id if empty, POST the optional
                // JSON body and read the response or error stream.
                DOMAIN = sessionManager.getServerURL();
                httpUrl = new URL(DOMAIN + uri);
                connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(httpUrl.openConnection());
                if (header != null)
                    connection.addRequestProperty("authorization", "bearer " + header);
                connection.addRequestProperty("content-type", "application/json");
                connection.addRequestProperty("accept", "application/json");
                if (sessionManager.getDeviceId().equalsIgnoreCase(""))
                    createDeviceId();
                connection.addRequestProperty("DeviceId", sessionManager.getDeviceId());
                connection.addRequestProperty("appVersion", versionCode + "");
                connection.addRequestProperty("DeviceType", "Mobile");
                connection.addRequestProperty("DeviceOS", "android");
                if (PrefsUtil.fetchPrefString(context, "user_info", "client_id") != null)
                    connection.addRequestProperty("ClientId", PrefsUtil.fetchPrefString(context, "user_info", "client_id"));
                else
                    connection.addRequestProperty("ClientId", "");

                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                if (this.params != null) {
                    OutputStream outputStream = connection.getOutputStream();
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(this.params.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
                connection.connect();
                responseCode = connection.getResponseCode();
                // Same rule as in Network: only 200 reads the input stream, and a null error
                // stream ends in EXCEPTION with the real status kept.
                if (responseCode == 200) {
                    inputStream = connection.getInputStream();
                } else {
                    inputStream = connection.getErrorStream();
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));
                stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String result = stringBuilder.toString();
                inputStream.close();
                connection.disconnect();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream);
                if (connection != null)
                    connection.disconnect();
            }
            return EXCEPTION;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // logout gets an empty companyId, so a privacy-policy acceptance started from an
            // ObjectNetwork reply sends "companyId": "" to the server.
            if (responseCode == 401 || responseCode == 406) {
                logout(context, result, "");
            } else {
                // Runs on the main thread with the body or EXCEPTION, the status or 0, and the
                // caller's id.
                callbackContext.objectResponseCallBack(result, responseCode, connectionId);
            }

        }

        public interface ResponseCallBack {
            void objectResponseCallBack(String jsonString, int responseCode, int connectionId);
        }
    }

    /**
     * Fetches an image URL on a background thread and hands the decoded Bitmap, or null, to the
     * callback object. No auth or client headers are sent, and the URL is used as given rather
     * than joined to DOMAIN.
     */
    public static class DownloadImage extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private int connectionId;
        private Context context;
        private DownloadImageCallBack downloadImageCallBack;

        public DownloadImage(Context context, Object callbackContext, String url, int connectionId) {
            this.context = context;
            downloadImageCallBack = (DownloadImageCallBack) callbackContext;
            this.url = url;
            this.connectionId = connectionId;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so when
            // offline the callback is not invoked at all.
            if (!isNetworkAvailable(context)) {
                cancel(true);
                return null;
            }
            return downloadBimapFromUrl(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // result is null whenever the download or decoding failed, so the callback must handle
            // null.
            downloadImageCallBack.downloadImageCallBack(result, connectionId);
        }

        /**
         * Also returns null when the data cannot be decoded as an image. The stream is closed once
         * decoding ends.
         */
        private Bitmap downloadBimapFromUrl(String url) {
            Bitmap bitmap;
            try {
                URL imageUrl = new URL(url);
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                try (InputStream inputStream = urlConnection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (OutOfMemoryError oom) {
                bitmap = null;
                oom.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * Receives the Bitmap, possibly null, together with the caller's connectionId.
         */
        public interface DownloadImageCallBack {

            void downloadImageCallBack(Bitmap bitmap, int connectionId);

        }
    }

    /**
     * Downloads a URL to a file in external storage on a background thread and reports the
     * directory path to the Context, which must implement DownloadFileCallBack. A 401 or 406
     * status also triggers logout with strCompanyId.
     */
    public static class DownloadFile extends AsyncTask<Void, Void, String> {

        private String url, strCompanyId;
        private int connectionId, responseCode;
        private Context context;
        private DownloadFileCallBack downloadFileCallBack;

        public DownloadFile(Context context, String url, String strCompanyId, int connectionId) {
            this.context = context;
            downloadFileCallBack = (DownloadFileCallBack) context;
            this.url = url;
            this.strCompanyId = strCompanyId;
            this.connectionId = connectionId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (!isNetworkAvailable(context)) {
                cancel(true);
                // As with DownloadImage, cancel(true) makes AsyncTask skip onPostExecute, so
                // NO_INTERNET is returned but not delivered to the callback.
                return NO_INTERNET;
            }
            return downloadFileFromUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Unlike Network, the callback still runs after logout. For a 401 or 406,
            // getInputStream in downloadFileFromUrl throws, so result is "" and logout's JSON
            // parse fails without showing anything, while the callback receives "" with that
            // status.
            if (responseCode == 401 || responseCode == 406)
                logout(context, result, strCompanyId);
            downloadFileCallBack.downloadFileCallBack(result, connectionId, responseCode);
        }

        /**
         * Request properties are added before getHeaderField because that call opens the
         * connection, after which addRequestProperty would throw IllegalStateException. The status
         * is then read, the file name chosen, the body streamed to disk and the directory path
         * returned; any failure returns "".
         */
        private String downloadFileFromUrl(String url) {
            InputStream input = null;
            OutputStream output = null;
            String fileName = "";
            try {
                URL url1 = new URL(url);
                java.net.HttpURLConnection urlConnection = (java.net.HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                if (PrefsUtil.fetchPrefString(context, "user_info", "client_id") != null)
                    urlConnection.addRequestProperty("ClientId", PrefsUtil.fetchPrefString(context, "user_info", "client_id"));
                else
                    urlConnection.addRequestProperty("ClientId", "");
                String contentDisposition = urlConnection.getHeaderField("Content-Disposition");
                responseCode = urlConnection.getResponseCode();
                // The name comes from Content-Disposition when "filename=" appears after position
                // 0, e.g. attachment; filename="report.pdf" gives index 12, a start of 12 + 9 + 1
                // = 22 and an end one before the final quote, yielding report.pdf. The value must
                // be quoted and end the header for this cut to give the whole name. If "filename="
                // is absent or at position 0, fileName stays "" and the canonical-path check below
                // rejects it.
                if (contentDisposition != null) {
                    final String fileNamestr = "filename=";
                    int index = contentDisposition.indexOf(fileNamestr);
                    if (index > 0) {
                        // skips the opening quote after "filename=" and drops the closing one
                        fileName = contentDisposition.substring(index + fileNamestr.length() + 1,
                                contentDisposition.length() - 1);
                    }
                } else {
                // Without the header the last URL segment is used, e.g. a URL ending in
                // /docs/a.pdf gives a.pdf; any query string after that segment stays in the name.
                fileName = url.substring( url.lastIndexOf("/") + 1);
                }
                input = new BufferedInputStream(urlConnection.getInputStream(), 8192);

                // Files go under <external storage>/ralleria/files/<companyId>. An empty strCompanyId
                // puts them directly in /ralleria/files/.
                File dir = new File(Environment.getExternalStorageDirectory(), "/ralleria/files/" + strCompanyId);
                // The result of mkdirs is not checked; if the directory cannot be created, opening
                // the output file fails and the method returns "".
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File outFile = new File(dir, fileName);
                // Canonical paths resolve ".." and links, so a name such as ../x.pdf that lands
                // outside dir, or an empty name that resolves to dir itself, throws here and the
                // method returns "".
                if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                output = new FileOutputStream(outFile);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Returns the directory relative to the external storage root, not the file's own
                // path, so the caller gets no file name back.
                return "/ralleria/files/" + strCompanyId;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
        }

        public interface DownloadFileCallBack {
            void downloadFileCallBack(String filePath, int connectionId, int code);
        }
    }

    /**
     * Performs a blocking GET with OkHttp and returns the body as a String, or null on
     * IOException; it has to run off the main thread, as OkHttpAync does. An unparseable url makes
     * HttpUrl.parse return null, so newBuilder throws NullPointerException, which the IOException
     * catch does not take. A new OkHttpClient is created on each call.
     */
    public static Object getQueryHttpResponse(String url) {
        String TAG = OkHttpAync.class.getSimpleName();
        Object response = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpBuilder.build());
        Request request = requestBuilder.build();
        try {
            Response okHttpResponse = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            // A response without a body makes requireNonNull throw NullPointerException, which
            // also passes the IOException catch by; the status is not checked, so an error reply's
            // body is returned like any other.
            response = Objects.requireNonNull(okHttpResponse.body()).string();
        } catch (IOException ioe) {
            Util.printLog(TAG, "error in getting response l request with query string okhttp");
        }
        return response;
    }

    /**
     * Runs getQueryHttpResponse on a background thread. The URL is the second execute argument,
     * params[1], so execute needs at least two arguments and the first is ignored.
     */
    public static class OkHttpAync extends AsyncTask<Object, Void, Object> {
        private String TAG = OkHttpAync.class.getSimpleName();

        @Override
        protected Object doInBackground(Object... params) {
            String baseUrl = (String) params[1];
            Util.printLog(TAG, "processing get http request with query parameters using OkHttp");
            return getQueryHttpResponse(baseUrl);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Returns true only when there is an active network reporting itself connected; a null context
     * or any exception gives false. It does not check that the server itself is reachable.
     */
    public static boolean isNetworkAvailable(Context context) {
        if(context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Does nothing unless context is an Activity that is not finishing. It parses result as JSON
     * and branches on its "message": an exact match with unauthorized_request, or a
     * case-insensitive match with session_expired, clears the session and shows a non-cancelable
     * dialog leading to PhoneNumberKT; a case-insensitive match with privacy_policy_msg shows the
     * privacy-policy sheet. Any other message, a missing key or a non-JSON result does nothing
     * beyond logging.
     */
    public static void logout(Context context, String result, String companyId) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                AlertDialog.Builder builder;
                if (jsonObject.getString("message").equals(context.getString(R.string.unauthorized_request))) {
                    // The session is cleared before the dialog appears, so the user is logged out
                    // even if the dialog is never confirmed.
                    clearSessionData(context);
                    builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    builder.setTitle(context.getString(R.string.session_timeout)).setMessage(context.getString(R.string.unauthorized_request_msg))
                            .setCancelable(false).setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                        Intent intent = new Intent(context, PhoneNumberKT.class);
                        intent.putExtra("mComing", "Unauthorized");
                        // NEW_TASK with CLEAR_TASK removes the whole back stack so PhoneNumberKT
                        // becomes the only activity; mComing tells it which case caused the
                        // logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        dialog.dismiss();
                    });
                    builder.create().show();

                } else if (jsonObject.getString("message").equalsIgnoreCase(context.getString(R.string.session_expired))) {

                    clearSessionData(context);
                    builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    builder.setTitle(context.getString(R.string.session_timeout)).setMessage(context.getString(R.string.session_expired_msg))
                            .setCancelable(false).setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                        Intent intent = new Intent(context, PhoneNumberKT.class);
                        intent.putExtra("mComing", "Session Expired");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        dialog.dismiss();
                    });
                    builder.create().show();
                } else if (jsonObject.getString("message").equalsIgnoreCase(context.getString(R.string.privacy_policy_msg))) {
                    // A reply without fromEffectedDate throws JSONException here and no sheet is
                    // shown.
                    String date = jsonObject.getString("fromEffectedDate");
                    // bottomSheetDialog is set here and cleared when the sheet is dismissed. While
                    // it is non-null, later privacy-policy replies do not build or show another
                    // sheet. The dialog keeps a reference to the Activity it was built with.
                    if (bottomSheetDialog == null) {
                        bottomSheetDialog = new BottomSheetDialog(context);
                        bottomSheetDialog.setOnDismissListener(d -> bottomSheetDialog = null);
                        // The layout must contain btn_accept, btn_decline, txt_pp_content and
                        // txt_read_pp, since the findViewById results are used without null
                        // checks.
                        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
                        bottomSheetDialog.setContentView(view);
                        bottomSheetDialog.setCancelable(false);
                        bottomSheetDialog.show();
                        Button acceptButton = view.findViewById(R.id.btn_accept);
                        Button declineButton = view.findViewById(R.id.btn_decline);
                        TextView txtPPContent = view.findViewById(R.id.txt_pp_content);
                        TextView txtReadPP = view.findViewById(R.id.txt_read_pp);
                        // Builds the notice as the first text, a space, the effective date, ". ",
                        // then the second text.
                        txtPPContent.setText(context.getString(R.string.txt_pp_content1) + " " + date + ". " + context.getString(R.string.txt_pp_content2));
                        Spannable spannable = new SpannableString(context.getString(R.string.txt_read_pp));
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(context.getResources().getColor(R.color.colorAccent));
                            }

                            @Override
                            public void onClick(@NonNull View view) {
                                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                                context.startActivity(intent);
                            }
                        }, 23, spannable.length() - 1, 0);
                        txtReadPP.setText(spannable);
                        txtReadPP.setMovementMethod(LinkMovementMethod.getInstance());
                        // Dismissing the sheet triggers its dismiss listener, which sets
                        // bottomSheetDialog back to null so a later privacy-policy reply can show
                        // a new sheet. The accept request is a Network with PRIVACY_POLICY_ID and
                        // no bearer header, so its reply is shown as a message instead of going to
                        // a callback; since Network casts the context to ResponseCallBack, an
                        // Activity that does not implement it throws here and the exception is
                        // only logged.
                        acceptButton.setOnClickListener(v -> {
                            try {
                                bottomSheetDialog.dismiss();
                                if (!isNetworkAvailable(context)) {
                                    Util.displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
                                } else {
                                    JSONObject params = new JSONObject();
                                    params.put("userId", PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                                    params.put("companyId", companyId);
                                    Network acceptPrivacyPolicy;
                                    acceptPrivacyPolicy = new Network(context, PRIVACY_POLICY, params, PRIVACY_POLICY_ID, companyId, null);
                                    acceptPrivacyPolicy.execute();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // Declining does not close the sheet; it opens a confirmation dialog whose
                        // logout button does.
                        declineButton.setOnClickListener(v -> showConfirmationPopUp(context));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the user out locally: sets login_status to false, removes stored ids, tokens and
     * location and admin settings, disconnects MQTT when MessageService is running or connected,
     * and cancels the app's notifications. It reads the static sessionManager, so a Network or
     * ObjectNetwork must have been constructed first.
     */
    private static void clearSessionData(Context context) {
        PrefsUtil.insertUpdatePrefBoolean(context, "login_details", "login_status", false);
        PrefsUtil.removePref(context, "user_info", "client_id");
        PrefsUtil.removePref(context, "user_info", "user_id");
        PrefsUtil.removePref(context, "user_info", "access_code");
        PrefsUtil.removePref(context, "login_details", "face_recognition");
        PrefsUtil.removePref(context, "login_details", "base_image_ur");
        PrefsUtil.removePref(context, "user_info", "isBaseImageApproved");
        PrefsUtil.removePref(context, "user_info", "enable_hierarchy");
        PrefsUtil.removePref(context, "login_details", "comp_loc_access");
        sessionManager.clearPref("mqtt_live_url");
        sessionManager.clearPref("mqtt_live_username");
        sessionManager.clearPref("mqtt_live_password");
        sessionManager.clearPref("home_address");
        sessionManager.clearPref("homeLatLng");
        sessionManager.clearPref("work_location_type");
        sessionManager.clearPref("officeAddress");
        sessionManager.clearPref("isDefaultOfficeAddress");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("base_address");
        sessionManager.clearPref("lastCheckInOutAddress");
        sessionManager.clearPref("isLiveTracking");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("accessToken");
        sessionManager.clearPref("companyId");
        sessionManager.clearPref("encryptionMUNIV");
        sessionManager.clearPref("encryptionATIV");
        sessionManager.clearPref("encryptionCIIV");
        sessionManager.clearPref("encryptionMLUIV");
        sessionManager.clearPref("encryptionMQPIV");
        sessionManager.clearPref("isDeployed");
        // The service is stopped only after the MQTT disconnect reports success through onSuccess.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
            MessageService.getInstance().disconnectMQTT(new DisconnectInterface() {

                @Override
                public void onSuccess() {
                    Intent stopIntent = new Intent(context, MessageService.class);
                    context.stopService(stopIntent);
                    Util.printLog("MessageService", "StopService" + context);
                }

                @Override
                public void onError() {

                }
            });
        }
        // cancelAll removes every notification this app has posted, not only session-related ones.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * Closes a possibly null stream and ignores any IOException, so it can run in finally blocks
     * after the stream was already closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Asks the user to confirm declining the policy. Logout dismisses the privacy sheet through
     * the static bottomSheetDialog, clears the session and restarts at PhoneNumberKT with mComing
     * "Session Expired"; Cancel closes only this dialog, leaving the sheet up so the user must
     * still accept or decline.
     */
    private static void showConfirmationPopUp(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(context.getString(R.string.confirmation_pop_msg))
                .setCancelable(false).setPositiveButton(context.getString(R.string.logout), (dialog, which) -> {
            // bottomSheetDialog is still set here because the non-cancelable sheet remains open
            // while this dialog is showing.
            bottomSheetDialog.dismiss();
            clearSessionData(context);
            Intent intent = new Intent(context, PhoneNumberKT.class);
            intent.putExtra("mComing", "Session Expired");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((Activity) context).finish();
            dialog.dismiss();
        }).setNegativeButton(context.getString(R.string.Cancel), (dialog, which) ->
                dialog.dismiss());
        builder.create().show();

    }

}
