/*
 * Fetches the signed-in user's survey list from the server, mirrors it into the local user form
 * table and decides whether stored master data must be rebuilt. Each constructor reads the access
 * token and company id from SessionManager, decrypting them on API levels above LOLLIPOP_MR1. It
 * then enqueues the listUserSurveys request at once, so creating the object starts the call. The
 * object is its own Retrofit callback: onResponse passes 200, 500 and 412 bodies to
 * storeDataIntoDB, which rewrites survey rows and compares master data versions with the server's.
 * When they differ, manageMasterData rewrites the version rows and callMasterDataAPI starts
 * SurveyMasterDataService with the entity types, while an optional SuccessErrorCallback hears
 * onSuccess or onError.
 */
package com.beltara.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.VersionDetailsPojo;
import com.beltara.services.SurveyMasterDataService;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class SurveyListAPI implements Callback<ResponseBody> {
    public static final String TAG = SurveyListAPI.class.getSimpleName();
    private Context context;
    private SuccessErrorCallback callback;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * Both stay null when reading or decrypting the session values throws, because the
     * constructors' catch only logs; the request is still built from them afterwards.
     */
    private String strAccessToken = null, strCompanyId = null;
    /**
     * Raw Base64-decoded ciphertext and IV bytes, filled only on the decrypting branch and kept
     * only as intermediates for decryptData.
     */
    private byte[] accessToken, accessTokenIV, byteCompanyId, byteCompanyIdIV;
    private DeCryptor deCryptor;
    /**
     * Set to SURVEY_LIST just before enqueueing; onResponse stores a 200 body only when it still
     * holds that value, and no other value is ever assigned in this class.
     */
    private int callBackId;
    private final static int SURVEY_LIST = 0;

    /**
     * Variant without a callback, so results are only written to the database. When offline it
     * casts the context to Activity to show the message, so callers must pass an Activity here.
     */
    public SurveyListAPI(Context context) {
        this.context = context;
        callback = null;
        apiInterface = APIClient.createServerRetrofit(context).create(APIInterface.class);
        sessionManager = new SessionManager(context);
        try {
            // Above API 22 the session keeps each value as Base64 ciphertext plus a separate
            // Base64 IV, decrypted under the names "accessToken" and "companyId"; on older
            // versions the stored strings are used as they are.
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
        // When offline a message is shown and nothing is enqueued, so neither onResponse nor
        // onFailure runs and no callback is ever notified.
        if (!ConnectionUtil.isNetworkAvailable(context)) {
            Util.displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body is the JSON object {"status":""}, sent as UTF-8
                // application/json with the company id and a "Bearer " token header.
                jsonObject.put("status", "");

                callBackId = SURVEY_LIST;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                Call<ResponseBody> call = apiInterface.listUserSurveys(strCompanyId,body,"Bearer "+strAccessToken);
                // enqueue returns at once; the server's answer arrives later on this object's
                // onResponse or onFailure.
                call.enqueue(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same request as the other constructor, but with a callback for the outcome. A null context
     * skips the request entirely, and the offline message uses displayMessage for an Activity and
     * a toast for any other context.
     */
    public SurveyListAPI(Context context, SuccessErrorCallback callback) {
        this.context = context;
        this.callback = callback;
        apiInterface = APIClient.createServerRetrofit(context).create(APIInterface.class);
        sessionManager = new SessionManager(context);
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
        // With a null context nothing is sent and the callback is never called.
        if (context != null) {
            if (!ConnectionUtil.isNetworkAvailable(context)) {
                if (context instanceof Activity) {
                    Util.displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
                } else {
                    Util.displayMessageToast(context.getString(R.string.no_internet_connection), context);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", "");

                    callBackId = SURVEY_LIST;
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                    Call<ResponseBody> call = apiInterface.listUserSurveys(strCompanyId,body,"Bearer "+strAccessToken);
                    call.enqueue(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Routes by HTTP status: 200 stores the survey list, 406 hands the error body to
     * Util.updatePrivacyPolicy, 401 to Util.logout, and other codes are only logged. The callback
     * hears nothing for 406, 401, unlisted codes or a 200 with a null body; it is notified only
     * through storeDataIntoDB or the outer catch.
     */
    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A response body can be read only once, so each branch calls string() a single time.
            // An IOException from reading is caught by the outer catch, and the callback then
            // receives onError.
            switch (response.code()) {
                case 200:
                    if(callBackId == SURVEY_LIST) {

                        if (response.body() != null) {
                            storeDataIntoDB(response.body().string());
                        }
                    }
                    break;
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(context, response.errorBody().string());
                    }
                    break;
                case 401:
                    if (response.errorBody() != null)
                        Util.logout(context, response.errorBody().string());
                    break;
                // Error bodies for 500 and 412 go through storeDataIntoDB like a success body, so
                // a "message" field reaches the callback as onError and "survey not found" clears
                // the list. A body that is not valid JSON is only logged here, with no callback.
                case 500:
                case 412:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            storeDataIntoDB(jsonObject.toString());
                        }
                    } catch (Exception e) {
                        Util.printLog(TAG, "Exception : " + e.getMessage());
                    }
                    break;
                default:
                    if (response.errorBody() != null) {
                        Util.printLog(TAG, "Error : " + response.errorBody().string());
                    }
            }
        } catch (Exception e) {
            e.getMessage();
            // Reached when reading a body or handling it throws something the inner handlers did
            // not catch; it is reported as onError.
            if (callback != null) {
                callback.onError();
            }
        }
    }
    /**
     * A top-level "message" key wins over everything else: it triggers onError and changes no
     * rows, except that the exact text "survey not found" (any case) clears the user form list.
     * Without it, "result" replaces the stored surveys and "surveyMasterDataInfo" drives the
     * master data check, and onSuccess follows at the end.
     */
    private void storeDataIntoDB(String responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if(jsonObject.has("message")){
                if(jsonObject.getString("message").equalsIgnoreCase("survey not found")){
                    PostDataBase.clearUserFormList(context);
                }
                if (callback != null) {
                    callback.onError();
                }
            } else {
                if (jsonObject.has("result")) {
                    // The table is emptied before inserting so it mirrors the server; a response
                    // without "result" leaves existing rows untouched.
                    PostDataBase.clearUserFormList(context);
                    Util.printLog("SurveyListAPI", "SURVEY_LIST response: " + responseBody);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // One ContentValues per survey is reused for every insert of that survey,
                        // and each loop below overwrites only user_list_groupId. For example 2
                        // groups, 1 task and 0 users give 3 rows with the same id, name and
                        // config, differing only in that column.
                        ContentValues values =new ContentValues();
                            values.put("user_list_surveyId", jsonArray.getJSONObject(i).getString("_id"));
                            values.put("user_list_surveyName", jsonArray.getJSONObject(i).getJSONObject("config").getString("surveyName"));

                        JSONObject config = jsonArray.getJSONObject(i).getJSONObject("config");
                        // Only the survey's config is stored, wrapped as {"config":{...}}; other
                        // top-level fields of the survey are kept only in the separate columns.
                        JSONObject result1 = new JSONObject();
                        result1.put("config",config);
                        values.put("user_list_survey_json", result1.toString());

                        // dueDate is optional and stored as an empty string when absent.
                        // offlineAccess, createdByName and createdBy are required: a missing one
                        // throws JSONException, and surveys inserted before it stay in the already
                        // cleared table.
                        String dueDate = "";
                        if (jsonArray.getJSONObject(i).getJSONObject("config").has("dueDate")) {
                            dueDate = jsonArray.getJSONObject(i).getJSONObject("config").getString("dueDate");
                        }
                        // The boolean is stored as the text "true" or "false".
                        values.put("other_details",""+jsonArray.getJSONObject(i).getBoolean("offlineAccess"));
                        values.put("column_survey_created_by", jsonArray.getJSONObject(i).getString("createdByName"));
                        values.put("column_survey_date", dueDate);
                        values.put("column_survey_created_id", ""+jsonArray.getJSONObject(i).getString("createdBy"));
                        int groupLength = 0, taskLength = 0, userLength = 0;
                        // get throws when the key is missing, while a value that is present but
                        // not an array, such as JSON null, simply counts as zero associations.
                        if(jsonArray.getJSONObject(i).getJSONObject("config").get("groupsAssociateWithSurvey") instanceof JSONArray) {
                            groupLength = jsonArray.getJSONObject(i).getJSONObject("config").getJSONArray("groupsAssociateWithSurvey").length();
                        }
                        for (int j = 0; j < groupLength; j++) {
                            values.put("user_list_groupId", jsonArray.getJSONObject(i).getJSONObject("config").getJSONArray("groupsAssociateWithSurvey").getJSONObject(j).getString("id"));
                            PostDataBase.insertUserForm(context, values, jsonArray.getJSONObject(i).getString("_id"));
                        }

                        if(jsonArray.getJSONObject(i).getJSONObject("config").get("tasksAssociateWithSurvey") instanceof JSONArray) {
                            taskLength = jsonArray.getJSONObject(i).getJSONObject("config").getJSONArray("tasksAssociateWithSurvey").length();
                        }
                        for (int j = 0; j < taskLength; j++) {
                            values.put("user_list_groupId", jsonArray.getJSONObject(i).getJSONObject("config").getJSONArray("tasksAssociateWithSurvey").getJSONObject(j).getString("id"));
                            PostDataBase.insertUserForm(context, values, jsonArray.getJSONObject(i).getString("_id"));
                        }
                        if(jsonArray.getJSONObject(i).getJSONObject("config").get("usersAssociateWithSurvey") instanceof JSONArray) {
                            userLength = jsonArray.getJSONObject(i).getJSONObject("config").getJSONArray("usersAssociateWithSurvey").length();
                        }
                        for (int j = 0; j < userLength; j++) {
                            values.put("user_list_groupId", jsonArray.getJSONObject(i).getJSONObject("config").getJSONArray("usersAssociateWithSurvey").getJSONObject(j).getString("id"));
                            PostDataBase.insertUserForm(context, values, jsonArray.getJSONObject(i).getString("_id"));
                        }
                        // A survey with no groups, tasks or users is still stored once, under the
                        // fixed group id "My_Survey", so it remains listed.
                        if (groupLength == 0 && taskLength == 0 && userLength == 0){
                            values.put("user_list_groupId", "My_Survey");
                            PostDataBase.insertUserForm(context, values, jsonArray.getJSONObject(i).getString("_id"));
                        }
                    }
                }

                // Master data is checked only when the key exists and its value is not null; a
                // JSON null reads back as the string "null" through getString.
                if (jsonObject.has("surveyMasterDataInfo") && !("null".equalsIgnoreCase(jsonObject.getString("surveyMasterDataInfo")))) {
                    String user_id = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
                       // Stored version rows are looked up for the user id kept in the "user_info"
                       // preferences and the company id decrypted in the constructor.
                       ArrayList<VersionDetailsPojo> dbMasterData = PostDataBase.getMasterDataVersionList(context, user_id, strCompanyId);
                    // A versionDetails value that is not an array means the server lists no master
                    // data, so any stored rows are cleared in the else branch below.
                    if(jsonObject.getJSONObject("surveyMasterDataInfo").get("versionDetails") instanceof JSONArray)
                    {
                        JSONArray versionArray = jsonObject.getJSONObject("surveyMasterDataInfo").getJSONArray("versionDetails");
                        // An empty versionDetails array leaves stored master data exactly as it
                        // is, neither cleared nor refreshed.
                        if(versionArray.length()>0){
                    // Stored data is rebuilt when any of three checks fails: the overall version,
                    // the number of entities, or whether every stored entity type still appears on
                    // the server. Example: stored types A, B, D at version 5 against server A, B,
                    // C at version 5 give k = 2, not 3, so everything is refetched.
                    if (dbMasterData != null && dbMasterData.size() > 0) {
                        //1st Case
                        if (dbMasterData.get(0).getMasterDataVersion() != jsonObject.getJSONObject("surveyMasterDataInfo").getInt("overAllMasterDataVersion")) {
                            // The old rows are removed first so the rows re-inserted by
                            // manageMasterData do not sit beside stale ones.
                            PostDataBase.clearMasterData(context);
                            ArrayList<VersionDetailsPojo> masterDataVersionsArrayList = manageMasterData(versionArray, jsonObject);
                            callMasterDataAPI(masterDataVersionsArrayList);
                        }
                        //2nd Case
                        else if (dbMasterData.size() != jsonObject.getJSONObject("surveyMasterDataInfo").getJSONArray("versionDetails").length()) {
                            PostDataBase.clearMasterData(context);
                            ArrayList<VersionDetailsPojo> masterDataVersionsArrayList = manageMasterData(versionArray, jsonObject);
                            callMasterDataAPI(masterDataVersionsArrayList);
                        }
                        //3rd Case match full array
                        else {
                            // k counts stored entities whose type appears anywhere in the server
                            // array; the break stops double counting when the server repeats a
                            // type.
                            int k = 0;
                            for (int i = 0; i < dbMasterData.size(); i++) {
                                for(int j=0; j< versionArray.length(); j++) {
                                    if (dbMasterData.get(i).getEntityType().equals(versionArray.getJSONObject(j).getString("entityType"))) {
                                        k++;
                                        break;
                                    }
                                }
                            }
                            if (k != dbMasterData.size()) {
                                PostDataBase.clearMasterData(context);
                                ArrayList<VersionDetailsPojo> masterDataVersionsArrayList = manageMasterData(versionArray, jsonObject);
                                callMasterDataAPI(masterDataVersionsArrayList);
                            }
                        }
                    } else {
                        // Nothing stored yet for this user and company, so the server's entries
                        // are inserted and fetched without any clearing.
                        ArrayList<VersionDetailsPojo> masterDataVersionsArrayList = manageMasterData(versionArray, jsonObject);
                        if(versionArray.length()>0) {
                            callMasterDataAPI(masterDataVersionsArrayList);
                        }
                    }
                        }
                    }else{
                        if (dbMasterData != null && dbMasterData.size() > 0) {
                           PostDataBase.clearMasterData(context);
                        }
                        Util.printLog("GroupTaskListAPI"," Remove all Master data");
                    }
                }

            }
            // onSuccess needs the "message" key to be absent, since that path has already reported
            // onError.
            if (callback != null && !jsonObject.has("message")){
                callback.onSuccess();
            }
        } catch (JSONException e) {
            // A malformed or incomplete body ends here as onError; rows written before the failure
            // are not rolled back.
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }
    }


    /**
     * Sends only the entity type names, as {"entityType":[...]}, to SurveyMasterDataService. A
     * null list (manageMasterData failed) or an empty list starts nothing. A non-Activity context
     * gets a toast when offline.
     */
    public void callMasterDataAPI(ArrayList<VersionDetailsPojo> versionDetailsPojoArrayList) {

        if (versionDetailsPojoArrayList != null) {
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < versionDetailsPojoArrayList.size(); i++) {
                jArray.put(versionDetailsPojoArrayList.get(i).getEntityType());
            }
            if (jArray.length() > 0) {
                // call for masterDataService if Network  is available
                if (!ConnectionUtil.isNetworkAvailable(context)) {
                    if (context instanceof Activity) {
                        Util.displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
                    } else {
                        Util.displayMessageToast(context.getString(R.string.no_internet_connection), context);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("entityType", jArray);
                        Intent intent1 = new Intent(context, SurveyMasterDataService.class);
                        intent1.putExtra("requestParams", jsonObject.toString());
                        // Any exception from building the request or starting the service is
                        // printed only and never reaches the callback.
                        context.startService(intent1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * For each versionDetails entry, inserts one master data row and builds a matching
     * VersionDetailsPojo with the same values. Company id and overall version come from
     * surveyMasterDataInfo and are repeated on every entry. On a JSONException it returns null,
     * keeping the rows already inserted, and callMasterDataAPI then starts nothing.
     */
    public ArrayList<VersionDetailsPojo> manageMasterData(JSONArray jsonArrayVersions, JSONObject jsonObject){
        try {
            ArrayList<VersionDetailsPojo> versionDetailsPojoArrayList = new ArrayList<>();
            for (int i = 0; i < jsonArrayVersions.length(); i++) {
                JSONObject versionJSONObject = jsonArrayVersions.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("company_id", jsonObject.getJSONObject("surveyMasterDataInfo").getString("companyId"));
                cv.put("entityType", versionJSONObject.getString("entityType"));
                cv.put("entityVersion", versionJSONObject.getInt("entityVersion"));
                // The server field "entityCount" is stored under the column name
                // entityValuesCount.
                cv.put("entityValuesCount", versionJSONObject.getInt("entityCount"));
                cv.put("masterDataVersion", jsonObject.getJSONObject("surveyMasterDataInfo").getInt("overAllMasterDataVersion"));
                // Every freshly written row gets isSyncRequired 1 and isDeleteRequired 0, and the
                // pojo below carries the same flags.
                cv.put("isSyncRequired", 1);
                cv.put("isDeleteRequired", 0);
                PostDataBase.insertMasterData(context, cv);

                VersionDetailsPojo versionDetailsPojo = new VersionDetailsPojo();
                versionDetailsPojo.setCompanyId(jsonObject.getJSONObject("surveyMasterDataInfo").getString("companyId"));
                versionDetailsPojo.setEntityType(versionJSONObject.getString("entityType"));
                versionDetailsPojo.setEntityVersion(versionJSONObject.getInt("entityVersion"));
                versionDetailsPojo.setEntityValuesCount(versionJSONObject.getInt("entityCount"));
                versionDetailsPojo.setMasterDataVersion(jsonObject.getJSONObject("surveyMasterDataInfo").getInt("overAllMasterDataVersion"));
                versionDetailsPojo.setSyncRequired(1);
                versionDetailsPojo.setDeleteRequired(0);
                versionDetailsPojoArrayList.add(versionDetailsPojo);

            }
            return versionDetailsPojoArrayList;
        } catch (JSONException e) {
            return null;
        }
    }


    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A transport failure is logged and reported to the callback as onError.
        Util.printLog(TAG, "Exception : " + t.getMessage());
        if (callback != null) {
            callback.onError();
        }
    }
}
