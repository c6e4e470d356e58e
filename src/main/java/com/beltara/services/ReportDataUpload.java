/*
 * Runs as an unbound Android service that pushes locally stored work to the server: pending survey
 * forms, survey media files and their answers, and attendance check-ins and check-outs. onCreate
 * recovers the access token and company id that every request sends. For the UPLOAD_ATTENDANCE
 * action only, onStartCommand queues survey submissions, starts the media upload chain, and then
 * either uploads a local check-in photo or sends the attendance batch. Many requests return
 * through onResponse, which uses the shared callBackId field to pick a branch in responseCallBack;
 * that branch updates or deletes database rows and often calls stopSelf. Media files move one at a
 * time: each file upload is followed by an answer submission whose success starts the next local
 * file, so mediaCurrentPosition, jsonArrayMedia and childItemPos carry state between asynchronous
 * callbacks.
 */
package com.beltara.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.FormDataBase;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.AttendanceTableColumns;
import com.beltara.models.FormMediaUploadColumn;
import com.beltara.surveymodels.FormColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Implements Callback so that requests enqueued with the service itself land in onResponse, routed
 * by whatever callBackId holds when the response arrives; withCallBackId is used where the id must
 * stay tied to one request.
 */
public class ReportDataUpload extends Service implements Callback<ResponseBody> {

    public static final String TAG = ReportDataUpload.class.getSimpleName();
    /**
     * Set true in onCreate and onStartCommand and back to false in onDestroy; static so other code
     * can check whether an instance is alive.
     */
    public static boolean isRunning = false;
    public static final String SYNC = "SYNC";
    public static final String ATTENDANCE = "ATTENDANCE";
    public static final String UPLOAD_ATTENDANCE = "UPLOAD_ATTENDANCE";
    /**
     * The int constants below are the values callBackId takes; responseCallBack switches on them
     * to decide how a 200 response body is handled.
     */
    public static final int FORM_DATA = 22;
    private static final int OFFLINE = 1;
    public static final int COMM_ID_COMMUNITY_ACTIVITY = 33;
    public static final int MASTER_FORM_DATA = 66;
    public static final int SINGLE_UPLOAD = 3001;
    public static final int SUBMIT_SURVEY_CONNECTION = 55;
    public static final int SUBMIT_SURVEY_MEDIA_CON = 88;
    public static final int UPLOAD_SURVEY_MEDIA = 99;
    /**
     * Index into allMediaList of the next media file to upload; advanced once per successful file
     * upload and then moved past each non-local entry.
     */
    private int mediaCurrentPosition;
    /**
     * Media rows for the company loaded by uploadCompleteMediaFile and read by the upload chain
     * across callbacks.
     */
    ArrayList<FormMediaUploadColumn> allMediaList;
    private String CHANNEL_ID;
    /**
     * Shared by every in-flight request: set before a call is enqueued and, for calls wrapped by
     * withCallBackId, reset to that call's own id when its response arrives; requests enqueued
     * directly with this service read whatever value is current at response time.
     */
    private int callBackId;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * Location and address of the check-in whose photo is being uploaded; kept until the
     * SINGLE_UPLOAD response so updateAttendance can write them together with the returned URL.
     */
    private String checkInLatLng;
    private String checkInAddress;
    private String compId;
    private String loggedInUserId;
    /**
     * Position in jsonArrayMedia of the next answer to submit in the child chain; reset to 0 by
     * uploadChildListMedia.
     */
    private int childItemPos = 0;
    /**
     * Question and session ids of the media entry being uploaded; replaced by each
     * uploadCurrentMedia or uploadAllMedia call, so it describes only the latest file.
     */
    private JSONArray jsonArrayMedia;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV pairs handed to DeCryptor in onCreate.
     */
    private byte[] accessToken, accessTokenIV, byteCompanyId, byteCompanyIdIV;


    private NotificationChannel mChannel = null;

    /**
     * Plain access token and company id attached to every request; they stay null if recovery in
     * onCreate throws, and requests then carry a null company id and the header text "Bearer
     * null".
     */
    private String strAccessToken = null, strCompanyId = null;

    /**
     * An intent without an action throws NullPointerException from requireNonNull, and any action
     * other than UPLOAD_ATTENDANCE, compared ignoring case, does nothing beyond building the
     * client. START_NOT_STICKY means the system does not restart the service after killing it
     * unless a new start is requested.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        isRunning = true;
        // Built on every start command, after onCreate has recovered the credentials that the
        // calls below attach.
        apiInterface = APIClient.createServerRetrofit(ReportDataUpload.this).create(APIInterface.class);
        Util.printLog("onStartCommand", "Context : " + ReportDataUpload.class.getSimpleName());

        // upload attendance and offline data
        if (intent != null && Objects.requireNonNull(intent.getAction()).equalsIgnoreCase(UPLOAD_ATTENDANCE)) {
            // Forms of type 0 with status 11 are sent one request each; the payload is taken only
            // from rows whose form id is DYNAMIC_FORM, so any other row with status 11 is sent
            // with an empty body string.
            try {
                ArrayList<FormColumns> dbFormDataList = PostDataBase.getFormsByType(ReportDataUpload.this, 0);
                for (int j = 0; j < dbFormDataList.size(); j++) {
                    String payload = "";

                    if (dbFormDataList.get(j).getFormId().equalsIgnoreCase("DYNAMIC_FORM")) {
                        payload = dbFormDataList.get(j).getPayload();
                    }
                    if (dbFormDataList.get(j).getStatus() == 11) {
                        Util.printLog("Request parameter: ", "survey reportdataupload start length: " + dbFormDataList.size());
                        callBackId = SUBMIT_SURVEY_CONNECTION;
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);
                        // withCallBackId ties SUBMIT_SURVEY_CONNECTION to this call so its
                        // response deletes the forms whose session ids the server lists.
                        apiInterface.submitSurvey(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(withCallBackId(SUBMIT_SURVEY_CONNECTION));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Starts the chained media upload; the call returns once the first file request is
            // queued, and the chain continues in callbacks alongside the survey requests above.
            uploadCompleteMediaFile();

            // The user id comes from preferences and the company id from the value decrypted in
            // onCreate.
            loggedInUserId = PrefsUtil.fetchPrefString(ReportDataUpload.this, "user_info", "user_id");
            compId = strCompanyId;

            // Attendance rows for this user and company; the scan below decides whether a local
            // check-in photo must be uploaded first or the batch can be sent now.
            ArrayList<AttendanceTableColumns> attendanceList = PostDataBase.getAttendanceList(ReportDataUpload.this, this.compId, loggedInUserId);
            Util.printLog("takeattendance 729", " value of list: " + attendanceList.size());


            // The final value mostly follows the last relevant row: a CHECK_IN with a local photo
            // path or any sync-2 row sets it false, and a CHECK_OUT with sync 1 sets it true.
            // Example: rows [CHECK_IN sync 0 at a file path, CHECK_OUT sync 1] upload the photo
            // and still send the batch; [CHECK_OUT sync 1, sync-2 row] sends nothing.
            boolean isAttendanceFree = true;


            for (int i = 0; i < attendanceList.size(); i++) {
                if (!(attendanceList.get(i).getSync() == 2)) {
                    if (attendanceList.get(i).getAction().equals("CHECK_IN")) {
                        if (!(attendanceList.get(i).getOnlineURL() == null)) {
                            // A URL that does not start with http is a device path, so the photo
                            // is uploaded first and the SINGLE_UPLOAD response records its server
                            // URL. Each such row starts its own upload.
                            if (!attendanceList.get(i).getOnlineURL().startsWith("http")) {

                                isAttendanceFree = false;
                                checkInLatLng = attendanceList.get(i).getLatLong();
                                checkInAddress = attendanceList.get(i).getAddress();
                                uploadImage(attendanceList.get(i).getOnlineURL());

                            }
                        }

                    } else if (attendanceList.get(i).getAction().equals("CHECK_OUT")) {
                        if (attendanceList.get(i).getSync() == 1) {
                            isAttendanceFree = true;
                        }
                    }
                } else {
                    isAttendanceFree = false;
                }
            }
            // With no photo upload holding it back, the unsynced rows are sent directly.
            if (isAttendanceFree) {
                callAttendanceAPI(this.compId, loggedInUserId);
            }

        }
        return START_NOT_STICKY;
    }

    /**
     * Reloads the rows instead of taking the caller's list, so a row just rewritten by
     * updateAttendance in the SINGLE_UPLOAD branch is seen. Nothing is sent unless at least one
     * row has sync 1; then every row not yet at sync 2, sync-0 rows included, goes into one batch.
     */
    private void callAttendanceAPI(String compId, String strUserId) {
        ArrayList<AttendanceTableColumns> attendanceList = PostDataBase.getAttendanceList(ReportDataUpload.this, compId, strUserId);

        if (attendanceList.size() > 0) {

            JSONArray jsonAttendanceArray = new JSONArray();


            for (int i = 0; i < attendanceList.size(); i++) {
                if (attendanceList.get(i).getSync() == 1) {
                    try {
                        for (int m = 0; m < attendanceList.size(); m++) {
                            // Rows already synced (sync 2) are not sent again.
                            if (attendanceList.get(m).getSync() == 2) {
                                continue;
                            }

                            JSONObject obj = new JSONObject();
                            obj.put("_id", attendanceList.get(m).getUniqueid());
                            obj.put("imageUrl", attendanceList.get(m).getOnlineURL());
                            obj.put("submittedOnStringDate", attendanceList.get(m).getCreatedTime());
                            obj.put("latLong", attendanceList.get(m).getLatLong());
                            obj.put("geoLocation", attendanceList.get(m).getAddress());


                            // Local action names are mapped to the server's CHECKED_IN and
                            // CHECKED_OUT; any other action is sent unchanged.
                            if (attendanceList.get(m).getAction().equals("CHECK_IN")) {
                                obj.put("action", "CHECKED_IN");
                            } else if (attendanceList.get(m).getAction().equals("CHECK_OUT")) {
                                obj.put("action", "CHECKED_OUT");
                            } else {
                                obj.put("action", attendanceList.get(m).getAction());
                            }

                            jsonAttendanceArray.put(obj);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // One sync-1 row is enough to send every unsynced row once.
                    break;
                }
            }
            // An empty array means no row had sync 1, or a JSON error was thrown before the first
            // put.
            if (jsonAttendanceArray.length() > 0) {
                callOfflineAttendanceAPI(jsonAttendanceArray);
            }
        }
    }

    /**
     * Wraps a callback so callBackId is set to the given id just before the shared onResponse
     * reads it, keeping the branch right when another request has changed the field in the
     * meantime. Failures are only logged, so the id is not needed there.
     */
    private Callback<ResponseBody> withCallBackId(final int id) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callBackId = id;
                ReportDataUpload.this.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ReportDataUpload.this.onFailure(call, t);
            }
        };
    }

    /**
     * Sends the batch only when a network is available; otherwise the rows stay in the database
     * for a later start. The OFFLINE response marks or deletes rows by their _id.
     */
    private void callOfflineAttendanceAPI(JSONArray jsonAttendanceArray) {

        if (ConnectionUtil.isNetworkAvailable(this)) {
            callBackId = OFFLINE;
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonAttendanceArray.toString());

            apiInterface.syncOfflineAttendanceData(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(withCallBackId(OFFLINE));
        }
    }

    /**
     * Builds a row for the logged-in user from the stored check-in location and address, the
     * current attendance date and epoch time, and the given action, photo URL and sync state, with
     * other_details cleared. PostDataBase.updateAttendance is given the user id to locate the row.
     */
    private void updateAttendance(String action, String image, int sync) {
        String user_id = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        String compId = strCompanyId;
        String teamName = PrefsUtil.fetchPrefString(this, "user_info", "company_name");
        ContentValues attendanceValues = new ContentValues();
        attendanceValues.put("loggedInUserId", user_id);
        attendanceValues.put("company_id", compId);
        attendanceValues.put("team_name", teamName);
        attendanceValues.put("column_action", action);
        attendanceValues.put("lat_long", checkInLatLng);
        attendanceValues.put("address", checkInAddress);
        attendanceValues.put("created_time", DateUtil.getAttendanceDate());
        attendanceValues.put("online_url", image);
        attendanceValues.put("sync", sync);
        attendanceValues.put("other_details", "");
        attendanceValues.put("epoch_time", Util.epochTime());

        PostDataBase.updateAttendance(ReportDataUpload.this, attendanceValues, user_id);
    }

    /**
     * manageChannel() Function is Used For Create Custom Notification Channel
     *
     * @return set Channel Name ,Id... ect
     */
    public NotificationChannel manageChannel() {

        // Channels exist only from API 26; below that the method returns whatever mChannel already
        // holds, which is null unless set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setShowBadge(true);
        }
        return mChannel;
    }


    /**
     * Recovers the credentials once per service instance, before any start command. From API 23,
     * both values are stored as Base64 ciphertext with a separate Base64 IV and are decrypted
     * under the aliases accessToken and companyId; on older versions they are read in plain form.
     * Any failure is only logged, leaving the fields null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;


        sessionManager = new SessionManager(this);

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();

                accessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);


                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {
                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());

        }

    }

    /**
     * Clears the running flag so isRunning reads false once the system destroys the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    /**
     * Failures of calls routed here are only logged; the affected rows stay unsynced and the
     * service is not stopped.
     */
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Util.printLog(TAG, "Exception : " + t.getMessage());

    }

    /**
     * Routes by HTTP status. Only a 200 with a body reaches a handler, because responseCallBack
     * ignores other codes, so the default branch does nothing beyond reading the error body. A 412
     * falls through to the 500 handling, which logs the message field of the error JSON; with no
     * error body, the null object makes requireNonNull throw, and the outer catch prints it.
     */
    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            int responseCode = response.code();
            switch (responseCode) {
                case 200:
                    if (response.body() != null) {
                        // The body is read once here; an OkHttp response body cannot be consumed a
                        // second time.
                        responseCallBack(response.body().string(), response.code(), callBackId);
                    }
                    break;

                case 412:

                case 500:
                    try {
                        JSONObject jsonResponse = null;
                        if (response.errorBody() != null) {
                            jsonResponse = new JSONObject(response.errorBody().string());
                        }
                        assert jsonResponse != null;
                        Util.printLog("ReportDataUplad: ", Objects.requireNonNull(jsonResponse).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 401:
                    if (response.errorBody() != null) {
                        // A 401 hands the error body to Util.logout and a 406 hands it to
                        // Util.updatePrivacyPolicy, the same handling the inline callbacks below
                        // use.
                        Util.logout(this, response.errorBody().string());
                    }
                    break;

                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    }
                    break;

                default:
                    if (response.errorBody() != null) {
                        responseCallBack(response.errorBody().string(), response.code(), callBackId);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles a successful response by the id of the request that produced it; codes other than
     * 200 are ignored. The OFFLINE, MASTER_FORM_DATA, COMM_ID_COMMUNITY_ACTIVITY and
     * SUBMIT_SURVEY_CONNECTION branches end in stopSelf.
     */
    public void responseCallBack(String response, int responseCode, int callBackId) {
        String location;

        if (responseCode == 200) {
            String surveyId;
            switch (callBackId) {
                case OFFLINE: {
                    try {
                        // Expects syncDetails as an object holding failedInSync and
                        // successfullySync arrays of rows that carry _id; either array may be
                        // missing. Rows the server rejected are deleted locally, and rows it
                        // accepted are set to sync 2 so callAttendanceAPI skips them next time.
                        JSONObject respJson = new JSONObject(response);
                        if (respJson.has("syncDetails")) {
                            if (respJson.get("syncDetails") instanceof JSONObject) {
                                JSONObject syncDetailsObj = respJson.getJSONObject("syncDetails");


                                if (syncDetailsObj.has("failedInSync")) {
                                    if (syncDetailsObj.get("failedInSync") instanceof JSONArray) {

                                        JSONArray failedInSyncArray = syncDetailsObj.getJSONArray("failedInSync");
                                        for (int i = 0; i < failedInSyncArray.length(); i++) {
                                            JSONObject resObj = failedInSyncArray.getJSONObject(i);

                                            PostDataBase.deleteAttendanceByUniqueId(this, resObj.getString("_id"));
                                        }

                                    }
                                }
                                if (syncDetailsObj.has("successfullySync")) {
                                    if (syncDetailsObj.get("successfullySync") instanceof JSONArray) {

                                        JSONArray succeedResponseArray = syncDetailsObj.getJSONArray("successfullySync");

                                        for (int i = 0; i < succeedResponseArray.length(); i++) {
                                            JSONObject resObj = succeedResponseArray.getJSONObject(i);
                                            // The update is keyed by the returned action as well
                                            // as by _id, and it writes that action back together
                                            // with sync 2.
                                            ContentValues attendanceValues = new ContentValues();
                                            attendanceValues.put("column_action", resObj.getString("action"));
                                            attendanceValues.put("sync", 2);

                                            PostDataBase.updateAttendanceByUniqueId(this, attendanceValues, resObj.getString("action"), resObj.getString("_id"));


                                        }

                                    }
                                }
                            }


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stops even when parsing failed, leaving rows at their old sync value for a
                    // later start.
                    stopSelf();
                    break;
                }

                case MASTER_FORM_DATA: {
                    try {
                        // The table is cleared before parsing, so a response without a response
                        // array leaves it empty.
                        MasterFormDataBase.deleteAll(ReportDataUpload.this);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArrayResponse = jsonObject.getJSONArray("response");
                        for (int i = 0; i < jsonArrayResponse.length(); i++) {
                            JSONObject zoneJson = jsonArrayResponse.getJSONObject(i);

                            ContentValues fieldWorkerValues = new ContentValues();
                            fieldWorkerValues.put("column_id", zoneJson.getString("_id"));
                            fieldWorkerValues.put("name", zoneJson.getString("name"));
                            fieldWorkerValues.put("company_id", zoneJson.getString("companyId"));
                            fieldWorkerValues.put("parent_region", zoneJson.getString("entityType")); // for entity type
                            fieldWorkerValues.put("parent_state", zoneJson.getString("parentId"));


                            MasterFormDataBase.saveMasterFormData(ReportDataUpload.this, fieldWorkerValues);
                        }
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                    break;
                }
                // Response to an answer submission queued with this service as its callback; the
                // server echoes questionId and sessionId, which identify the media row to mark
                // synced.
                case SUBMIT_SURVEY_MEDIA_CON: {
                    try {
                        JSONObject respJson = new JSONObject(response);
                        String questionId = respJson.getString("questionId");
                        String sessionId = respJson.getString("sessionId");
                        FormDataBase.markMediaUploadSynced(this, questionId, sessionId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case UPLOAD_SURVEY_MEDIA: {

                    // Submits the returned location as the answer for each entry in
                    // jsonArrayMedia, sending an empty answer when the location is missing.
                    // callBackId is set to SUBMIT_SURVEY_MEDIA_CON before each enqueue so the
                    // echoes are routed to markMediaUploadSynced.
                    location = "";
                    if (callBackId == UPLOAD_SURVEY_MEDIA) {

                        try {
                            JSONObject respJson = new JSONObject(response);
                            if (respJson.has("location")) {
                                location = respJson.getString("location");
                                Util.printLog(TAG, "Service location : " + location);


                            }

                            for (int j = 0; j < jsonArrayMedia.length(); j++) {

                                JSONObject objMedia = jsonArrayMedia.getJSONObject(j);
                                String questionId = objMedia.getString("questionId");
                                String sessionId = objMedia.getString("sessionId");

                                JSONObject jsonNewField = new JSONObject();
                                jsonNewField.put("sessionId", sessionId);
                                jsonNewField.put("questionId", questionId);
                                jsonNewField.put("answers", location);

                                this.callBackId = SUBMIT_SURVEY_MEDIA_CON;
                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonNewField.toString());
                                apiInterface.submitSurveyMedia(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(ReportDataUpload.this);

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        try {
                            JSONObject respJson = new JSONObject(response);
                            if (respJson.has("location")) {
                                String groupPhotoUrl = respJson.getString("location");
                                surveyId = "";
                                JSONArray allSurveyData = null;
                                try {
                                    for (int j = 0; j < jsonArrayMedia.length(); j++) {
                                        JSONObject objMedia = jsonArrayMedia.getJSONObject(j);
                                        respJson.put("date", objMedia.getString("date"));
                                        respJson.put("state", objMedia.getString("state"));
                                        respJson.put("district", objMedia.getString("district"));
                                        respJson.put("townVillage", objMedia.getString("townVillage"));
                                        respJson.put("villageCode", objMedia.getString("villageCode"));
                                        respJson.put("takenGroupPhoto", "Yes");
                                        respJson.put("groupPhotoUrl", groupPhotoUrl);
                                        int totalStrengthOfAdults = objMedia.getInt("totalStrengthOfAdults");
                                        int boardGameParticipantCount = objMedia.getInt("boardGameParticipantCount");
                                        int distributedSampleCount = objMedia.getInt("distributedSampleCount");
                                        respJson.put("totalStrengthOfAdults", totalStrengthOfAdults);
                                        respJson.put("boardGameParticipantCount", boardGameParticipantCount);
                                        respJson.put("distributedSampleCount", distributedSampleCount);
                                        respJson.put("campaignId", objMedia.getString("campaignId"));
                                        respJson.put("campaignName", objMedia.getString("campaignName"));
                                        respJson.put("geoLocation", objMedia.getString("geoLocation"));
                                        respJson.put("latitude", objMedia.getString("latitude"));
                                        respJson.put("longitude", objMedia.getString("longitude"));
                                        respJson.put("sessionId", objMedia.getString("sessionId"));
                                        surveyId = objMedia.getString("surveyId");
                                        allSurveyData = new JSONArray();
                                        allSurveyData.put(respJson);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                JSONObject jsonSurvey = new JSONObject();
                                jsonSurvey.put("surveyId", surveyId);
                                jsonSurvey.put("allSurveyData", allSurveyData);
                                this.callBackId = COMM_ID_COMMUNITY_ACTIVITY;
                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonSurvey.toString());
                                apiInterface.submitSurvey(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(ReportDataUpload.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    break;

                }


                case COMM_ID_COMMUNITY_ACTIVITY: {

                    // The whole form_table is dropped once the community activity survey is
                    // accepted, not just the submitted session.
                    PostDataBase.deleteTable(ReportDataUpload.this, "form_table");


                    stopSelf();
                    break;
                }


                case SUBMIT_SURVEY_CONNECTION: {
                    try {
                        JSONObject respJson = new JSONObject(response);
                        // The server lists the session ids it stored; only those rows are deleted,
                        // so forms it left out remain for a later start.
                        JSONArray jsonArrayResponse = respJson.getJSONArray("sessionIds");
                        for (int i = 0; i < jsonArrayResponse.length(); i++) {
                            PostDataBase.deleteFormBySession(ReportDataUpload.this, "form_table", jsonArrayResponse.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                    break;
                }

                case SINGLE_UPLOAD: {
                    try {
                        JSONObject responseJson = null;
                        responseJson = new JSONObject(response);
                        // Without a location key nothing is recorded and the check-in keeps its
                        // device path, so the next start uploads the photo again.
                        if (responseJson.has("location")) {

                            JSONObject respJson = new JSONObject();
                            respJson.put("imageUrl", responseJson.getString("location"));
                            location = responseJson.getString("location");
                            respJson.put("location", checkInAddress);
                            respJson.put("latLong", checkInLatLng);

                            // Stores the server URL on the CHECK_IN row with sync 1, which
                            // callAttendanceAPI needs before it sends anything.
                            updateAttendance("CHECK_IN", location, 1);

                            // Only a sync-0 CHECK_IN that still points at a device path holds the
                            // batch back; CHECK_OUT rows leave the flag as it is.
                            boolean isAttendanceFree = true;

                            loggedInUserId = PrefsUtil.fetchPrefString(ReportDataUpload.this, "user_info", "user_id");
                            compId = strCompanyId;

                            ArrayList<AttendanceTableColumns> attendanceTableColumns = PostDataBase.getAttendanceList(ReportDataUpload.this, compId, loggedInUserId);

                            for (int i = 0; i < attendanceTableColumns.size(); i++) {
                                if (attendanceTableColumns.get(i).getSync() == 0) {
                                    if (attendanceTableColumns.get(i).getAction().equals("CHECK_IN")) {
                                        if (attendanceTableColumns.get(i).getOnlineURL() != null && !attendanceTableColumns.get(i).getOnlineURL().startsWith("http")) {

                                            isAttendanceFree = false;

                                        }
                                    } else if (attendanceTableColumns.get(i).getAction().equals("CHECK_OUT")) {
                                        if (isAttendanceFree) {
                                            isAttendanceFree = true;
                                        }
                                    }
                                }
                            }
                            if (isAttendanceFree) {

                                callAttendanceAPI(compId, loggedInUserId);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }

            }
        }

    }

    /**
     * Starts the answer submissions for jsonArrayMedia from its first entry; when nothing is
     * pending this does nothing, which also ends the media chain at this file.
     */
    private void uploadChildListMedia(String fileLocationUrl) {
        if (jsonArrayMedia != null && jsonArrayMedia.length() > 0) {
            childItemPos = 0;
            uploadSingleChild(childItemPos, fileLocationUrl);
        }
    }

    /**
     * Uploads one file of allMediaList as the multipart field fileUpload, after first replacing
     * jsonArrayMedia with that file's question and session ids. Success starts the answer
     * submission with the returned location, or an empty string when the server sends none. A
     * failed request, or an out-of-range index caught by the outer catch, ends the chain with no
     * retry.
     */
    private void uploadCurrentMedia(int currentPosition) {
        try {
            String questionId = allMediaList.get(currentPosition).getMediaQuestionId();
            String sessionId = allMediaList.get(currentPosition).getSessionId();
            String fileString = allMediaList.get(currentPosition).getMediaUrl();
            File file = new File(fileString);

            JSONObject jsonField = new JSONObject();
            jsonField.put("questionId", questionId);
            jsonField.put("sessionId", sessionId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonField);
            jsonArrayMedia = jsonArray;

            // The media type is derived from the file path by StringKt.getMimeType.
            RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestFile);
            RequestBody fileName = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
            apiInterface.uploadFileAttachment(strCompanyId, body, fileName, "Bearer " + strAccessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Advanced before the body is read, so a body parse error still moves
                            // the position, but the answer chain does not start and no next file
                            // is uploaded.
                            mediaCurrentPosition++;
                            if (response.body() != null) {
                                JSONObject jsonResponse = new JSONObject(response.body().string());
                                String location = "";
                                if (jsonResponse.has("location")) {
                                    location = jsonResponse.getString("location");
                                    Util.printLog(TAG, "Service location : " + location);
                                }
                                uploadChildListMedia(location);
                            }

                        } else if (response.code() == 401) {
                            if (response.errorBody() != null) {
                                Util.logout(ReportDataUpload.this, response.errorBody().string());
                            }
                        } else if (response.code() == 406) {
                            if (response.errorBody() != null) {
                                Util.updatePrivacyPolicy(ReportDataUpload.this, response.errorBody().string());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a check-in photo from its device path when online; the SINGLE_UPLOAD response stores
     * the returned URL and may then send the attendance batch. Offline, nothing is queued and the
     * row keeps its path.
     */
    private void uploadImage(String image) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            File file = new File(image);
            RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestFile);
            RequestBody fileName = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
            callBackId = SINGLE_UPLOAD;
            apiInterface.uploadFileAttachment(strCompanyId, body, fileName, "Bearer " + strAccessToken).enqueue(withCallBackId(SINGLE_UPLOAD));
        }
    }

    /**
     * Submits the uploaded location as the answer for entry index of jsonArrayMedia. On success
     * the echoed ids mark the media row synced, the next entry is submitted if one remains, and
     * mediaCurrentPosition is then moved past non-local entries to the next local file, which is
     * uploaded.
     */
    private void uploadSingleChild(int index, String location) {
        try {
            JSONObject objMedia = jsonArrayMedia.getJSONObject(index);
            String questionId = objMedia.getString("questionId");
            String sessionId = objMedia.getString("sessionId");
            try {
                JSONObject jsonNewField = new JSONObject();
                jsonNewField.put("sessionId", sessionId);
                jsonNewField.put("questionId", questionId);
                jsonNewField.put("answers", location);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonNewField.toString());
                apiInterface.submitSurveyMedia(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                childItemPos++;
                                if (response.body() != null) {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    String questionId = jsonObject.getString("questionId");
                                    String sessionId = jsonObject.getString("sessionId");
                                    FormDataBase.markMediaUploadSynced(ReportDataUpload.this, questionId, sessionId);
                                    // With one entry, childItemPos goes from 0 to 1, equal to the
                                    // length, so no further submission follows; the reset below
                                    // needs length - 1 == 1 and does not fire, but
                                    // uploadChildListMedia resets the position for the next file.
                                    if (childItemPos < jsonArrayMedia.length()) {
                                        uploadSingleChild(childItemPos, location);
                                    }
                                    if (childItemPos == jsonArrayMedia.length() - 1) {
                                        childItemPos = 0;
                                    }
                                    // Example: allMediaList [local A, remote B, local C]. After
                                    // A's upload the position is 1; this loop skips B to 2, and C
                                    // is uploaded. After C's answer the position is 3, equal to
                                    // the size, and the chain ends. Remote entries are not
                                    // submitted along this path.
                                    while (mediaCurrentPosition < allMediaList.size() && !allMediaList.get(mediaCurrentPosition).getMediaUrlType().equalsIgnoreCase("local")) {
                                        mediaCurrentPosition++;
                                    }
                                    if (mediaCurrentPosition < allMediaList.size()) {
                                        uploadCurrentMedia(mediaCurrentPosition);
                                    }
                                }
                            }

                            else if (response.code() == 401) {
                                if (response.errorBody() != null) {
                                    Util.logout(ReportDataUpload.this, response.errorBody().string());
                                }
                            } else if (response.code() == 406) {
                                if (response.errorBody() != null) {
                                    Util.updatePrivacyPolicy(ReportDataUpload.this, response.errorBody().string());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one file like uploadCurrentMedia, but the answer goes through uploadSingleMedia,
     * whose success does not start another file.
     */
    public void uploadAllMedia(File file, String questionId, String sessionId, int k) {
        try {
            JSONObject jsonField = new JSONObject();
            jsonField.put("questionId", questionId);
            jsonField.put("sessionId", sessionId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonField);
            jsonArrayMedia = jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestFile);
        RequestBody fileName = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
        apiInterface.uploadFileAttachment(strCompanyId, body, fileName, "Bearer " + strAccessToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            JSONObject jsonResponse = new JSONObject(response.body().string());
                            String location = "";
                            if (jsonResponse.has("location")) {
                                location = jsonResponse.getString("location");
                                Util.printLog(TAG, "Service location : " + location);
                            }
                            // Each pending entry receives the same returned location as its
                            // answer, with its own question and session ids.
                            for (int j = 0; j < jsonArrayMedia.length(); j++) {
                                JSONObject objMedia = jsonArrayMedia.getJSONObject(j);
                                String questionId = objMedia.getString("questionId");
                                String sessionId = objMedia.getString("sessionId");
                                callBackId = SUBMIT_SURVEY_MEDIA_CON;
                                uploadSingleMedia(sessionId, questionId, location);
                            }
                        }
                    }

                    else if (response.code() == 401) {
                        if (response.errorBody() != null) {
                            Util.logout(ReportDataUpload.this, response.errorBody().string());
                        }
                    } else if (response.code() == 406) {
                        if (response.errorBody() != null) {
                            Util.updatePrivacyPolicy(ReportDataUpload.this, response.errorBody().string());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Entry point of the chained media upload: loads the company's media rows and starts at index
     * 0. The chain starts only when the first row is local; if it is remote, nothing is uploaded
     * by this call even when later rows are local.
     */
    public void uploadCompleteMediaFile() {
        allMediaList = FormDataBase.getMediaUploadsByCompany(ReportDataUpload.this, strCompanyId);
        if (allMediaList != null && !allMediaList.isEmpty()) {
            mediaCurrentPosition = 0;
            if (allMediaList.get(0).getMediaUrlType().equalsIgnoreCase("local")) {
                uploadCurrentMedia(mediaCurrentPosition);
            }
        }
    }

    /**
     * Walks the media rows in order: rows that already hold a remote URL are submitted as answers
     * right away, routed through onResponse as SUBMIT_SURVEY_MEDIA_CON, and the first local row is
     * uploaded with uploadAllMedia, after which the loop stops. Rows after that local one wait for
     * another call, and a null list throws inside the try and is only printed.
     */
    public void uploadDynamicFormMedia() {
        Util.printLog(ReportDataUpload.class.getSimpleName(), "uploadDynamicFormMedia : at Line 238");
        ArrayList<FormMediaUploadColumn> mediaUploadArrayList = FormDataBase.getMediaUploadsByCompany(ReportDataUpload.this, strCompanyId);
        try {
            for (int m = 0; m < mediaUploadArrayList.size(); m++) {
                if (mediaUploadArrayList.get(m).getMediaUrlType().equalsIgnoreCase("local")) {
                    Util.printLog("Report", "Media : " + mediaUploadArrayList.get(m).getSessionId());
                    try {
                        File file = new File(mediaUploadArrayList.get(m).getMediaUrl());
                        String questionId = mediaUploadArrayList.get(m).getMediaQuestionId();
                        String sessionId = mediaUploadArrayList.get(m).getSessionId();
                        uploadAllMedia(file, questionId, sessionId, m);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject jsonNewField = new JSONObject();
                    jsonNewField.put("sessionId", mediaUploadArrayList.get(m).getSessionId());
                    jsonNewField.put("questionId", mediaUploadArrayList.get(m).getMediaQuestionId());
                    jsonNewField.put("answers", mediaUploadArrayList.get(m).getMediaUrl());
                    callBackId = SUBMIT_SURVEY_MEDIA_CON;
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonNewField.toString());
                    apiInterface.submitSurveyMedia(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(ReportDataUpload.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one answer for a question in a session; success marks that media row synced using the
     * ids the server echoes. Failures and other status codes leave the row unsynced, while 401 and
     * 406 get the same handling as in onResponse.
     */
    public void uploadSingleMedia(String sessionId, String questionId, String answer) {
        try {
            JSONObject jsonNewField = new JSONObject();
            jsonNewField.put("sessionId", sessionId);
            jsonNewField.put("questionId", questionId);
            jsonNewField.put("answers", answer);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonNewField.toString());
            apiInterface.submitSurveyMedia(strCompanyId, requestBody, "Bearer " + strAccessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                String questionId = jsonObject.getString("questionId");
                                String sessionId = jsonObject.getString("sessionId");
                                FormDataBase.markMediaUploadSynced(ReportDataUpload.this, questionId, sessionId);
                            }
                        }

                        else if (response.code() == 401) {
                            if (response.errorBody() != null) {
                                Util.logout(ReportDataUpload.this, response.errorBody().string());
                            }
                        } else if (response.code() == 406) {
                            if (response.errorBody() != null) {
                                Util.updatePrivacyPolicy(ReportDataUpload.this, response.errorBody().string());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
