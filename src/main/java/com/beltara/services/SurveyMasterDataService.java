/*
 * Fetches survey master data from the server and stores each record in the local master form
 * table. onStartCommand builds the Retrofit interface and recovers the access token and company
 * id, decrypting them on API 23 and above. When the intent carries a non-empty requestParams JSON
 * string, it posts that string through getSurveyMasterDataNew with this service as the callback.
 * onResponse routes by status code: 200, and any code other than 401, 406, 412 and 500, goes to
 * responseCallBack, while 401 logs the user out and 406 starts a privacy policy update.
 * responseCallBack acts only on status 200 with MASTER_DATA and stops the service once every array
 * has been saved.
 */
package com.beltara.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Iterator;
import java.util.Objects;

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

public class SurveyMasterDataService extends Service implements Callback<ResponseBody> {
    private SessionManager sessionManager;
    private APIInterface apiInterfaceWithDomain;
    private static final String TAG = "SurveyMasterDataService";
    /*  Params to set the call back Id for Api response  */
    private int callBackId;
    private final static int MASTER_DATA = 1;
    private byte[] accessToken;
    private byte[] accessTokenIV;
    private String strAccessToken = null;
    private byte[] byteCompanyId;
    private byte[] byteCompanyIdIV;
    private String strCompanyId = null;
    private DeCryptor deCryptor;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Retrofit interface and the session are created on every start command, not in
        // onCreate.
        apiInterfaceWithDomain = APIClient.createServerRetrofit(this).create(APIInterface.class);
        sessionManager = new SessionManager(this);
        try {
            // On API 23 and up, the Base64 ciphertext and IVs from the session are decrypted
            // through DeCryptor; below that level, the stored strings are used directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                /*  Initialize min api level 23 variables */
                deCryptor = new DeCryptor();
                /************** Decrypt the accessToken *****************/
                accessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);

                /************** Decrypt the Company Id *****************/
                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);

            } else {
                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // If decryption throws, the failure is only logged and the token and company id stay
            // null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        JSONObject masterData = null;
        // No request is sent when requestParams is absent or empty. Invalid JSON is only logged.
        if (intent != null && intent.hasExtra("requestParams")) {
            String requestParams = intent.getStringExtra("requestParams");
            if (requestParams != null && !requestParams.isEmpty()) {
                try {
                    masterData = new JSONObject(Objects.requireNonNull(intent.getStringExtra("requestParams")));
                    callBackId = MASTER_DATA;
                    RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), masterData.toString());
                    // Sends the decrypted company id, the JSON body with a UTF-8 JSON media type,
                    // and the access token as a Bearer header. enqueue runs the call
                    // asynchronously and reports back to onResponse or onFailure on this service.
                    Call<ResponseBody> call = apiInterfaceWithDomain.getSurveyMasterDataNew(strCompanyId, formBody, "Bearer " + strAccessToken);
                    call.enqueue(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A 200 response hands the body, or "" when the body is null, to responseCallBack.
            if (response.code() == 200) {
                responseCallBack((response.body() != null) ? response.body().string() : "",
                        response.code(), callBackId);

            } else if (response.code() == 401) {
                String resp = (response.errorBody() != null) ? response.errorBody().string() : "";
                Util.logout(this, resp);

            } else if (response.code() == 406) {
                String resp = (response.errorBody() != null) ? response.errorBody().string() : "";
                Util.updatePrivacyPolicy(this, resp);

            } else if (response.code() == 412 || response.code() == 500) {

                // For 412 and 500 the error body is only parsed, and responseCallBack is not
                // called.
                try {
                    if (response.errorBody() != null) {
                        JSONObject errorBody = new JSONObject(response.errorBody().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Other codes pass the error body on, but responseCallBack does nothing for any
                // status other than 200.
                String resp = (response.errorBody() != null) ? response.errorBody().string() : "";
                responseCallBack(resp, response.code(), callBackId);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network or conversion failure is only logged; no retry is scheduled.
        Util.printLog(TAG, "Exception : " + t.getMessage());

    }

    /**
     * Parses the JSON body and saves one master form row for each object in each top-level array.
     */
    public void responseCallBack(String resp, int statusCode, int callBackId) {
        /*  Successful response  */
        if (statusCode == 200) {
            /*  Response for master data  */
            if (callBackId == MASTER_DATA) {
                try {
                    try {
                        Util.printLog(TAG, "calling: responseCallBack "+resp);
                        JSONObject jsonObject = new JSONObject(resp);
                        // A top-level "message" key is treated as a server notice: it is logged
                        // and nothing is saved. For example,
                        // {"region":[{...},{...}],"state":[{...}]} has no such key and saves three
                        // rows.
                        if (jsonObject.has("message")) {
                            Util.printLog(TAG, "response: " + jsonObject.getString("message"));
                        } else {
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String attribute = iterator.next();
                                // Each key must map to an array of objects with _id, name,
                                // companyId, entityType and parentId. A missing field or a
                                // non-array value throws JSONException, which stops processing and
                                // shows the sync error alert, while rows saved before it stay
                                // stored.
                                JSONArray classList = jsonObject.getJSONArray(attribute);
                                for (int i = 0; i < classList.length(); i++) {
                                    JSONObject objDetails = classList.getJSONObject(i);
                                    ContentValues values = new ContentValues();
                                    values.put("column_id", objDetails.getString("_id"));
                                    values.put("name", objDetails.getString("name"));
                                    values.put("company_id", objDetails.getString("companyId"));
                                    // entityType is stored as parent_region and parentId as
                                    // parent_state.
                                    values.put("parent_region", objDetails.getString("entityType"));
                                    values.put("parent_state", objDetails.getString("parentId"));
                                    MasterFormDataBase.saveMasterFormData(this,values);
                                }
                            }
                            // stopSelf is reached only after every array has been saved without an
                            // exception.
                            stopSelf();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.showAlert(this, getString(R.string.sync_error_msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
