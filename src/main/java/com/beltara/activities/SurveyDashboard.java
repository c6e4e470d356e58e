/*
 * Shows the company's published surveys in a list and sends the user's actions on them to the
 * server. onCreate reads the access token and company id from the session, builds the adapter and
 * starts the first list request. The list, delete, report and survey requests all share this
 * activity's Retrofit callback. The field pendingRequestType is set just before each of these
 * calls is enqueued, and it tells handleSurveyResponse how to read a 200 body. A broadcast
 * receiver, registered from onStart to onStop, reacts to lead, video call and team-archived
 * notifications.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.SurveyDashAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.dialog.SurveyDeleteDialog;
import com.beltara.models.Config;
import com.beltara.models.SurveyDashData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Implements the adapter, delete dialog, file download and Retrofit callback interfaces so that
 * all of them report back to this one activity instance.
 */
public class SurveyDashboard extends AppCompatActivity implements  SurveyDashAdapter.SurveyCallbacks, ConnectionUtil.DownloadFile.DownloadFileCallBack, Callback<ResponseBody>, SurveyDeleteDialog.DeleteSurveyCallback {

    /**
     * Built once in onCreate and used by every request in this class, including the logout call.
     */
    private APIInterface apiService;

    private static final String logTag = SurveyDashboard.class.getSimpleName();

    private SurveyDashAdapter surveyAdapter;

    private LinearLayout noDataLayout;

    /**
     * Both stay null if reading or decrypting them in onCreate throws, and every request header
     * and path is built from them.
     */
    private String accessToken = null, companyId = null;

    private DeCryptor decryptor;
    private SessionManager sessionManager;


    /**
     * The Base64-decoded ciphertext and IV bytes are only used inside onCreate to get the plain
     * strings above.
     */
    private byte[] encryptedAccessToken, accessTokenIv;
    private byte[] encryptedCompanyId, companyIdIv;

    /**
     * Made visible while a request is in flight, together with FLAG_NOT_TOUCHABLE; every callback
     * path hides it again.
     */
    public ProgressBar progressBar;

    // 0 -> Fetch Survey List, 1 -> Delete Survey Record, 2 -> Survey Report, 3 -> Open Survey
    private int pendingRequestType;


    // Whether the new lead dialog may still be shown
    private boolean newLeadDialogEnabled = true;


    /**
     * Used after a successful download, with the file path as the message under the stored-path
     * title; it is not cancelable, so only the OK button closes it.
     */
    private void showMessageDialog(String msg) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(msg)
                .setTitle(getResources().getString(R.string.str_file_stored_path))
                .setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false)
                .show();
    }


    /**
     * Posts an empty JSON body to the logout endpoint for the given company id. It uses its own
     * anonymous callback, so pendingRequestType and the shared onResponse are not involved.
     */
    private void logoutFromCompany(String cId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Blocks all touches on the window until one of the two callbacks below clears the
                // flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> logoutResponseCall = apiService.logoutUser(cId,  requestBody, "Bearer " + accessToken);
                logoutResponseCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> logoutResponseCall, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(logTag, "Exception : "+t.getMessage());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> logoutResponseCall, Response<ResponseBody> logoutResponse) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        // Leaving needs both a success code and a non-null body; a success with a
                        // null body just stays on this screen.
                        if (logoutResponse.isSuccessful()) {
                            if (logoutResponse.body() != null) {
                                Util.clearSessionData(SurveyDashboard.this);
                                Intent intent = new Intent(SurveyDashboard.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK drops this activity and
                                // everything under it, so Back cannot return to the dashboard
                                // after logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }

                        } else{
                            Util.displayMessage(getString(R.string.something_went_wrong), SurveyDashboard.this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always hides the no-data layout, the progress bar and the touch block first, then parses
     * only when responseCode is 200; any other code ends after that cleanup.
     */
    public void handleSurveyResponse(String responseStr, int responseCode, int requestType){
        Util.printLog("reportResponse", responseStr);
        noDataLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        if (responseCode == HttpURLConnection.HTTP_OK) {

            switch (requestType) {
                // Appends to the adapter's current list without clearing it, so callers that
                // reload must clear first, as case 1 does.
                case 0:

                    try {
                        // Each item needs _id, createdBy, modifiedOn and config with status,
                        // surveySubmitCount and surveyName. A missing key throws and is caught,
                        // which leaves earlier items added but skips notifyDataSetChanged.
                        JSONObject mainObj = new JSONObject(responseStr);

                        JSONArray surveyListArr = mainObj.getJSONArray("result");
                        for (int i = 0; i < surveyListArr.length(); i++) {
                            SurveyDashData surveyDashData = new SurveyDashData();
                            surveyDashData.set_id(surveyListArr.getJSONObject(i).getString("_id"));
                            surveyDashData.setCreatedBy(surveyListArr.getJSONObject(i).getString("createdBy"));
                            surveyDashData.setModifiedOn(surveyListArr.getJSONObject(i).getString("modifiedOn"));
                            surveyDashData.setStatus(surveyListArr.getJSONObject(i).getJSONObject("config").getString("status"));
                            surveyDashData.setSurveySubmitCount(surveyListArr.getJSONObject(i).getJSONObject("config").getInt("surveySubmitCount"));
                            // The whole item object is also kept as a JSON string alongside the
                            // parsed fields.
                            surveyDashData.setJsonData(String.valueOf(surveyListArr.getJSONObject(i)));
                            Config config = new Config();
                            config.setSurveyName(surveyListArr.getJSONObject(i).getJSONObject("config").getString("surveyName"));
                            surveyDashData.setConfig(config);

                            Util.printLog("surveyNAme",surveyListArr.getJSONObject(i).getJSONObject("config").getString("surveyName") );

                            surveyAdapter.surveyList.add(surveyDashData);
                        }

                        surveyAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // The delete response body is ignored. Clearing before fetchSurveyList stops case
                // 0 from appending a second copy of the surviving surveys.
                case 1:

                    try {
                        surveyAdapter.surveyList.clear();
                        surveyAdapter.notifyDataSetChanged();
                        fetchSurveyList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // A "message" key takes priority over "s3Url"; if the body has neither key,
                // nothing is shown.
                case 2:
                    try {
                        JSONObject mainObj = new JSONObject(responseStr);
                        if(mainObj.has("message")){
                            String msg = mainObj.getString("message");
                            new AlertDialog.Builder(SurveyDashboard.this, R.style.AlertDialogTheme)
                                    .setTitle(getResources().getString(R.string.str_file_stored_path))
                                    .setMessage(msg)
                                    .setNegativeButton(getResources().getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                                    .setCancelable(false).show();
                        } else if(mainObj.has("s3Url")) {
                            String s3Url = mainObj.getString("s3Url");
                            // The download runs through ConnectionUtil.DownloadFile and reports
                            // back through downloadFileCallBack on this activity.
                            new ConnectionUtil.DownloadFile(this, s3Url, this.companyId, 5).execute();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Opens the form screen with the full result object as a JSON string, its _id, an
                // empty groupId and a tag naming this screen as the caller.
                case 3:
                    try {
                        JSONObject jobj = new JSONObject(responseStr);
                        Intent intent = new Intent(this, SurveyFormActivity.class);
                        intent.putExtra("surveyJson", (String.valueOf(jobj.getJSONObject("result"))));
                        intent.putExtra("surveyId", jobj.getJSONObject("result").getString("_id"));
                        intent.putExtra("groupId", "");
                        intent.putExtra("callingFrom", "SurveyDashboard");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }


    /**
     * Asks the server only for surveys whose status is PUBLISHED. With no network, it shows a
     * message and sends no request, so the list stays as it was.
     */
    public void fetchSurveyList() {
        try {

            JSONObject bodyObj = new JSONObject();
            bodyObj.put("status", "PUBLISHED");
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Set before enqueue so that a 200 in onResponse is parsed as a survey list.
                pendingRequestType = 0;

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObj.toString());
                Call<ResponseBody> responseCall = apiService.listSurveys(companyId, body, "Bearer " + accessToken);
                responseCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- Delete Survey Callback ---- //
    @Override
    public void onDeleteSurvey(String surveyId) {
        // Called by the delete dialog with the chosen survey id. Type 1 makes a 200 clear the list
        // and reload it, not parse the body.
        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("surveyId", surveyId);
            pendingRequestType = 1;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObj.toString());
            Call<ResponseBody> responseCall = apiService.deleteSurveyRecord(companyId, body, "Bearer " + accessToken);
            responseCall.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a 200 status leads to any feedback; other status codes are ignored here.
     */
    @Override
    public void downloadFileCallBack(String filePath, int progress, int statusCode) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                Util.displayMessage(getResources().getString(R.string.str_file_downloaded_successfully), this);

                // The 2000 ms delay lets the success message show first, then the dialog with the
                // stored file path appears.
                new Handler().postDelayed(() -> showMessageDialog(filePath), 2000);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // setting allows them.
        if(!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.survey_dashboard);

        this.apiService = APIClient.getClient(this).create(APIInterface.class);
        new EnCryptor();

        try {
            // On API 23 and up, the token and company id are stored as Base64 ciphertext with
            // separate IVs and decrypted under the "accessToken" and "companyId" aliases. On older
            // versions they are read as stored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                this.decryptor = new DeCryptor();

                // Decrypting Access Token  //
                this.encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                this.accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                this.accessToken = this.decryptor.decryptData("accessToken", this.encryptedAccessToken, accessTokenIv);

                this.encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                this.companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                this.companyId = this.decryptor.decryptData("companyId", this.encryptedCompanyId, companyIdIv);
            } else {
                this.accessToken = sessionManager.getAccessToken();
                this.companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        noDataLayout = findViewById(R.id.noData);
        progressBar = findViewById(R.id.pro_bar_survey);
        // This activity is passed three times, as the context and as the callback targets for
        // survey actions.
        surveyAdapter = new SurveyDashAdapter(this, this,this);
        ListView surveyList = findViewById(R.id.lv_survey_list_items);
        surveyList.setAdapter(this.surveyAdapter);
        // Runs the first list load while the activity is being created; later reloads come only
        // from case 1.
        fetchSurveyList();
    }


    /**
     * A network or conversion failure only resets the UI and logs; the user gets no message.
     */
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Util.printLog(logTag, "Exception : "+t.getMessage());
    }

    /**
     * Dispatches on the HTTP code. Bodies are read once as strings, with a null body or error body
     * passed on as "".
     */
    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    handleSurveyResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequestType);
                    break;

                // 406 hands the error body to the privacy policy update flow, and 401 hands it to
                // the shared logout helper.
                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                    // Terms and Privacy Dialog //
                    Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // Logout Action Call //
                    Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;

                // 412 and 500 are expected to carry a JSON "message". "survey not found" (any
                // case) shows the empty-list layout instead of a popup, and a body without
                // "message" throws and is caught.
                case HttpURLConnection.HTTP_PRECON_FAILED:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    if (response.errorBody() != null) {
                        JSONObject jsonobj = new JSONObject(response.errorBody().string());
                        if (jsonobj.getString("message").equalsIgnoreCase("survey not found")) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            Util.displayMessage(jsonobj.getString("message"), this);
                        }
                    }
                    break;

                // Other codes reach handleSurveyResponse, which does nothing more than hide the
                // views because the code is not 200.
                default:
                    handleSurveyResponse(response.errorBody() != null ? response.errorBody().string(): "", response.code(), pendingRequestType);
                    break;
            }////end of switch response code
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * NOT_EXPORTED limits the receiver to broadcasts from this app with the DASHBOARD_ACTIVITY
     * action; registration lasts only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with onStart, so each start/stop cycle adds and removes exactly
        // one registration.
        super.onStop();
        if(notificationReceiver != null){
            unregisterReceiver(notificationReceiver);
        }
    }

    // BroadCast Receiver for new lead, incoming video call and team archived notifications //
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        // Dispatches on the "type" extra, compared ignoring case; any other type, or a missing
        // one, is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String notifyType = intent.getStringExtra("type");

            if("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(notifyType)) {
                // The flag is cleared before the dialog is shown and never set back in this class,
                // so at most one new-lead dialog appears per activity instance.
                if(newLeadDialogEnabled) {
                    newLeadDialogEnabled = false;
                    AlertDialog.Builder editDialog = new AlertDialog.Builder(SurveyDashboard.this, R.style.AlertDialogTheme);
                    editDialog.setTitle(R.string.new_lead_assigned);
                    editDialog.setPositiveButton(getString(R.string.view), (dialogInterface, i) -> {
                        // Show Leads Activity //
                        startActivity(new Intent(SurveyDashboard.this, LeadInvitationActivity.class));

                    }).setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss()).setCancelable(false).show();
                }
            } else if("VIDEO_CALL".equalsIgnoreCase(notifyType)) {
                // Copies the call extras into the incoming call screen; notificationId is always 0
                // here, and isAdmin defaults to false when absent.
                String accessToken = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intentCall = new Intent(SurveyDashboard.this, IncomingCallActivity.class);
                intentCall.putExtra("accessToken", accessToken);
                intentCall.putExtra("room", roomName);
                intentCall.putExtra("groupName", groupName);
                intentCall.putExtra("notificationId", 0);
                intentCall.putExtra("groupId", groupId);
                intentCall.putExtra("isAdmin", isAdmin);
                intentCall.putExtra("senderUserName", senderUserName);
                intentCall.putExtra("callId", callId);
                startActivity(intentCall);
            } else if("TEAM_ARCHIVED".equalsIgnoreCase(notifyType)) {
                // Confirming logs out of the company id carried by the broadcast, not the one
                // decrypted in onCreate.
                AlertDialog.Builder alertData = new AlertDialog.Builder(SurveyDashboard.this, R.style.AlertDialogTheme);
                alertData.setTitle(R.string.your_team_confirm_msg);
                alertData.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                    // Logout from the current Company
                    logoutFromCompany(intent.getStringExtra("companyId"));
                }).setCancelable(false).show();
            }
        }
    };


    /**
     * position indexes the adapter's list. A "DELETE" action (any case) requests the survey report
     * as type 2, and any other action fetches the full survey as type 3 to open the form.
     */
    @Override
    public void onSurveyAction(int position, String actionType) {
        try {
            if(actionType.equalsIgnoreCase("DELETE")){
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("surveyId", this.surveyAdapter.surveyList.get(position).get_id());
                pendingRequestType = 2;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObj.toString());
                Call<ResponseBody> responseCall = apiService.getSurveyReport(companyId, body, "Bearer " + accessToken);
                responseCall.enqueue(this);

            } else {
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("surveyId", this.surveyAdapter.surveyList.get(position).get_id());
                pendingRequestType = 3;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObj.toString());
                Call<ResponseBody> responseCall = apiService.getSurvey(companyId, body, "Bearer " + accessToken);
                responseCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
