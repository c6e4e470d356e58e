/*
 * Fetches the company's lead list from the server as soon as an instance is built, then caches the
 * result locally and tells the caller how it went. The constructor recovers the access token and
 * company id from SessionManager, decrypting them with DeCryptor above API 22 and reading them as
 * stored below it. It then builds a JSON filter body and enqueues the Retrofit call with this
 * object as its callback. onResponse turns a 200 reply into per-lead count entries and lead ids
 * kept in the session, replaces the company's rows in PostDataBase, and reports onSuccess or
 * onError. Other status codes go to the privacy-policy, message, logout or log helpers in Util.
 * There is no separate method to start a fetch, so each instance serves the one call made by its
 * constructor.
 */
package com.beltara.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.ActiveCountPojo;

import java.util.ArrayList;
import java.util.List;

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

public class LeadsListApi implements Callback<ResponseBody> {
    private static final String TAG = "LeadListApi";
    private Context context;
    private SuccessErrorCallback callback;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertexts and their IVs read from the session; they are only filled on the
     * decrypting branch of the constructor.
     */
    private byte[] accessToken, accessTokenIV, byteCompanyId, byteCompanyIdIV;
    /**
     * Plain token and company id used for the request header, the request path argument and the
     * company_id column of every cached row; both stay null if recovery fails.
     */
    private String strAccessToken, strCompanyId;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Request id compared with callBackId in onResponse, so a 200 body is only parsed as a lead
     * list when the constructor tagged the call this way.
     */
    private static final int LEAD_LIST = 1;
    private final int PRIVACY_POLICY_ID = 0;
    private int callBackId;

    public LeadsListApi(Context context, SuccessErrorCallback callback) {
        this.context = context;
        this.callback = callback;
        apiInterface = APIClient.createServerRetrofit(context).create(APIInterface.class);
        sessionManager = new SessionManager(context);
        try {
            // SDK_INT above LOLLIPOP_MR1 means API 23 or later, where the session holds encrypted
            // values with separate IVs. Older devices read the stored strings directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();

                accessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                // Each value is decrypted with its own label and its own IV, so the token and the
                // company id can't be swapped between these two calls.
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);

                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {
                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // Failures are only logged. The request below is still sent, with whatever values were
            // recovered, possibly null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        try {
            // When offline, nothing is sent and the callback is never called. context is cast to
            // Activity for the message, so it must be an Activity on this path.
            if (!ConnectionUtil.isNetworkAvailable(context)) {
                Util.displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
            } else {
                // Request body is {"newLeads":false,"sortInAscending":false}.
                JSONObject paramObject = new JSONObject();
                paramObject.put("newLeads", false);
                paramObject.put("sortInAscending", false);

                callBackId = LEAD_LIST;

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramObject.toString());
                Call<ResponseBody> request = apiInterface.listLeads(strCompanyId, body, "Bearer " + strAccessToken);
                // enqueue returns at once; Retrofit later calls onResponse or onFailure on this
                // object.
                request.enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // Dispatches on the HTTP status. Only the 200 branch can reach the callback; 406, 500,
            // 412, 401 and other codes never call onSuccess or onError.
            switch (response.code()) {
                case 200:
                    if (callBackId == LEAD_LIST) {
                        // With a null body nothing is stored and the callback is not told.
                        if (response.body() != null) {
                            try {
                                JSONObject jsObj = new JSONObject(response.body().string());
                                // Without a callback the reply is not parsed at all, so neither
                                // the session nor the database is updated.
                                if (callback != null) {
                                    // getString turns a JSON null into the text "null", so a null
                                    // "response" field takes the branch that clears this company's
                                    // cached leads and reports an error.
                                    if (!"null".equalsIgnoreCase(jsObj.getString("response"))) {
                                        // An empty array is treated like a null one: the cache is
                                        // cleared and onError is called.
                                        if (jsObj.getJSONArray("response").length() != 0) {
                                            JSONArray leadsArray = jsObj.getJSONArray("response");
                                            List<ActiveCountPojo> activeCountPojoList = new ArrayList<>();
                                            List<String> leadIdList = new ArrayList<>();
                                            String leadId;
                                            // First pass: builds one count entry and one id per
                                            // lead, in server order. For example, three leads give
                                            // three entries and the id list [id0, id1, id2].
                                            for (int i = 0; i < leadsArray.length(); i++) {
                                                JSONObject obj = leadsArray.getJSONObject(i);
                                                ActiveCountPojo activeCountPojo = new ActiveCountPojo();
                                                activeCountPojo.setCompanyId(strCompanyId);

                                                leadId = obj.getString("_id");
                                                activeCountPojo.setId(leadId);
                                                leadIdList.add(leadId);
                                                activeCountPojo.setName(obj.getString("leadName"));
                                                activeCountPojo.setCreatedBy("");
                                                activeCountPojo.setIsSecondaryAdmin(false);
                                                // Read once per lead, so every entry in one reply
                                                // gets the same counts: a reporting manager gets
                                                // admin "1" and member "0", anyone else the reverse.
                                                boolean isUserReportingManager = sessionManager.getIsUserReportingManager();
                                                if (isUserReportingManager) {
                                                    activeCountPojo.setAdminCount("1");
                                                    activeCountPojo.setActiveMemberCount("0");
                                                } else {
                                                    activeCountPojo.setAdminCount("0");
                                                    activeCountPojo.setActiveMemberCount("1");
                                                }

                                                activeCountPojoList.add(activeCountPojo);

                                            }
                                            // Both lists are handed to the session only after the
                                            // whole array has parsed. A bad lead that throws in
                                            // this loop leaves the session untouched.
                                            sessionManager.setActiveLeadCount(activeCountPojoList);
                                            sessionManager.setLeadIdList(leadIdList);

                                            // Deleting first makes the cache hold only this
                                            // reply's leads. The delete happens before the second
                                            // pass, so a parse failure part way leaves the rows
                                            // inserted so far.
                                            PostDataBase.deleteLeadsByCompany(context, strCompanyId);
                                            // One ContentValues is reused for all rows. Every key
                                            // is put again on each iteration, so no value leaks
                                            // from the previous lead.
                                            ContentValues values = new ContentValues();
                                            for (int i = 0; i < leadsArray.length(); i++) {
                                                values.put("id", leadsArray.getJSONObject(i).getString("_id"));
                                                values.put("lead_name", leadsArray.getJSONObject(i).getString("leadName"));
                                                values.put("lead_type", leadsArray.getJSONObject(i).getString("leadType"));
                                                values.put("pin_code", leadsArray.getJSONObject(i).getString("pinCode"));
                                                values.put("city", leadsArray.getJSONObject(i).getString("city"));
                                                values.put("lead_accepted_by_name", leadsArray.getJSONObject(i).getString("leadAcceptedByName"));
                                                // getLong and getBoolean throw if the field is
                                                // missing or of the wrong type. The catch below then
                                                // reports onError after some rows may already be
                                                // written.
                                                values.put("lead_expired_on", leadsArray.getJSONObject(i).getLong("leadExpiredOn"));
                                                values.put("assigned_to_reporting_manager", leadsArray.getJSONObject(i).getString("assignedToReportingManager"));
                                                values.put("status", leadsArray.getJSONObject(i).getString("status"));
                                                values.put("lead_crm_status", leadsArray.getJSONObject(i).getString("leadcrmStatus"));
                                                values.put("sent_alert_on_no_action", leadsArray.getJSONObject(i).getBoolean("sentAlertOnNoAction"));
                                                values.put("warning_reason", leadsArray.getJSONObject(i).getString("warningReason"));
                                                values.put("lead_latLong", leadsArray.getJSONObject(i).getString("leadLatLong"));
                                                values.put("company_id", strCompanyId);
                                                // Each row is stamped with the time of this insert
                                                // rather than any server time.
                                                values.put("epoch_time", Util.epochTime());
                                                PostDataBase.insertLead(context, values);
                                            }
                                            callback.onSuccess();
                                        } else {
                                            PostDataBase.deleteLeadsByCompany(context, strCompanyId);
                                            callback.onError();
                                        }
                                    } else {
                                        PostDataBase.deleteLeadsByCompany(context, strCompanyId);
                                        callback.onError();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        }
                    }
                    break;
                // 406 passes the raw error body to Util.updatePrivacyPolicy.
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(context, response.errorBody().string());
                    }
                    break;
                // 500 and 412 expect an error body with a "message" field, which is shown to the
                // user; context must again be an Activity.
                case 500:
                case 412:
                    if (response.errorBody() != null) {
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), (Activity) context);
                    }
                    break;
                // 401 passes the error body to Util.logout.
                case 401:
                    if (response.errorBody() != null) {
                        Util.logout(context, response.errorBody().string());
                    }
                    break;
                default:
                    if (response.errorBody() != null) {
                        Util.printLog(TAG, "Error : " + response.errorBody().string());
                    }
            }
        } catch (Exception e) {
            Util.printLog(TAG, "Exception : " + e.getMessage());
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A transport failure is logged and reported to the callback as an error.
        Util.printLog(TAG, "Exception : " + t.getMessage());
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Same column mapping as the 200 branch of onResponse, but it deletes the company's rows
     * before checking the body, needs no callback and swallows every failure. body().string()
     * consumes the body, so it can be read only once per response.
     */
    private void storeLeadDataIntoDB(Response<ResponseBody> response, String companyId) {
        try {
            PostDataBase.deleteLeadsByCompany(context, companyId);
            if (response.body() != null) {
                JSONObject jsObj = new JSONObject(response.body().string());

                JSONArray leadsArray = jsObj.getJSONArray("response");
                ContentValues values = new ContentValues();
                for (int i = 0; i < leadsArray.length(); i++) {
                    values.put("id", leadsArray.getJSONObject(i).getString("_id"));
                    values.put("lead_name", leadsArray.getJSONObject(i).getString("leadName"));
                    values.put("lead_type", leadsArray.getJSONObject(i).getString("leadType"));
                    values.put("pin_code", leadsArray.getJSONObject(i).getString("pinCode"));
                    values.put("city", leadsArray.getJSONObject(i).getString("city"));
                    values.put("lead_accepted_by_name", leadsArray.getJSONObject(i).getString("leadAcceptedByName"));
                    values.put("lead_expired_on", leadsArray.getJSONObject(i).getLong("leadExpiredOn"));
                    values.put("assigned_to_reporting_manager", leadsArray.getJSONObject(i).getString("assignedToReportingManager"));
                    values.put("status", leadsArray.getJSONObject(i).getString("status"));
                    values.put("lead_crm_status", leadsArray.getJSONObject(i).getString("leadcrmStatus"));
                    values.put("sent_alert_on_no_action", leadsArray.getJSONObject(i).getBoolean("sentAlertOnNoAction"));
                    values.put("warning_reason", leadsArray.getJSONObject(i).getString("warningReason"));
                    values.put("lead_latLong", leadsArray.getJSONObject(i).getString("leadLatLong"));
                    values.put("company_id", companyId);
                    values.put("epoch_time", Util.epochTime());
                    PostDataBase.insertLead(context, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
