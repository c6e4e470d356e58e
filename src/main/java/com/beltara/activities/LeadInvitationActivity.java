/*
 * Shows lead invitations fetched from the server and, below them, the user's own leads read from
 * local storage once LeadsListApi has synced them. onCreate reads the access token and company id
 * from SessionManager, then builds both lists and calls fetchLeads. On API levels above 22 these
 * values are decrypted with DeCryptor; on lower levels the stored strings are used as they are. An
 * accept or reject tap comes back through onLeadResponse, and a successful update triggers
 * fetchLeads again. Between onStart and onStop a broadcast receiver can show a new-lead prompt,
 * forward an incoming video call, or call leaveTeam when the team is archived; leaveTeam clears
 * the session and returns to phone-number entry.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.LeadInvitationAdapter;
import com.beltara.adapter.LeadListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.LeadModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.LeadsListApi;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Lists new leads and lets the user accept or reject each one; below them the user's own leads,
 * which open their details, are synced with each fetch. This one Callback serves both the
 * list and the update requests, and requestType tells onResponse which request answered.
 */
public class LeadInvitationActivity extends AppCompatActivity implements LeadInvitationAdapter.AcceptRejectLead, Callback<ResponseBody> {
    private static final String TAG = LeadInvitationActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the invitation adapter; handleResponse clears it and refills it in
     * place, passing it to the adapter again through setLeads.
     */
    private List<LeadModel> leads;
    private LeadInvitationAdapter adapter;
    /** The user's own leads (accepted, or a manager's), as LeadsListApi stores them. */
    private LeadListAdapter myLeads;
    private ProgressBar progressBar;
    private RelativeLayout messageLayout;
    private APIInterface apiInterface;
    private DeCryptor decryptor;
    /**
     * Base64-decoded ciphertext and IV pairs from SessionManager, filled only on API levels above
     * 22, where they are passed to DeCryptor.
     */
    private byte[] accessTokenBytes, accessTokenIv, companyIdBytes, companyIdIv;
    /**
     * Sent with every request: companyId as the first argument of each API call and accessToken
     * after "Bearer ". Both stay null if the block in onCreate throws before assigning them.
     */
    private String accessToken = null, companyId = null;
    /**
     * Set to 1 just before a list request and to 2 just before an update. onResponse reads it when
     * an answer arrives, so it holds whichever request was enqueued last.
     */
    private int requestType;
    private TextView errorText;
    /**
     * Lets systemReceiver show the new-lead dialog only once per activity instance; nothing in
     * this class sets it back to true.
     */
    private boolean leadDialogPending = true;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        // FLAG_SECURE keeps this window out of screenshots unless the session allows them. It is
        // set before setContentView, so the window is covered from its first frame.
        if(!sessionManager.getScreenshotEnabled()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_lead_invitation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
            }
        }
        Toolbar toolbar = findViewById(R.id.tl_lead_invitation);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow goes through onBackPressed, so it also relaunches the
        // dashboard.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 each value is stored as Base64 ciphertext plus a Base64 IV, and both
            // are decoded before being passed to DeCryptor under the names "accessToken" and
            // "companyId".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            // A failure here is only logged. Any value not yet assigned keeps its null default,
            // and later requests are sent with it.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        new ArrayList<>();
        leads = new ArrayList<>();
        recyclerView = findViewById(R.id.leadRecyclerview);
        progressBar = findViewById(R.id.progress_content_lead);
        TextView tv_staticMsg = findViewById(R.id.tv_staticMsg);
        errorText = findViewById(R.id.errTxt);
        messageLayout = findViewById(R.id.rl_msgLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The activity is passed both as context and as the AcceptRejectLead listener, so taps in
        // the list reach onLeadResponse.
        adapter = new LeadInvitationAdapter(this, leads, this);
        recyclerView.setAdapter(adapter);
        // Starts empty; showMyLeads fills it once the LeadsListApi sync reports success or error.
        myLeads = new LeadListAdapter(this);
        RecyclerView myLeadsView = findViewById(R.id.myLeadRecyclerview);
        myLeadsView.setLayoutManager(new LinearLayoutManager(this));
        myLeadsView.setAdapter(myLeads);

        errorText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        tv_staticMsg.setTypeface(((App) getApplicationContext()).fontProximaRegular);

        // This is the only fetch at startup; later fetches run only after a successful update in
        // handleResponse case 2.
        fetchLeads();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_lead_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addLead) {
            // Request code 3 is sent, but onActivityResult only calls super, so returning from
            // CreateLeadActivity does not refresh either list.
            startActivityForResult(new Intent(LeadInvitationActivity.this, CreateLeadActivity.class), 3);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so broadcasts are handled
        // only while the screen is visible. RECEIVER_NOT_EXPORTED limits them to broadcasts from
        // this app with the action DASHBOARD_ACTIVITY.
        ContextCompat.registerReceiver(this, systemReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (systemReceiver != null) {
            unregisterReceiver(systemReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and the dashboard then starts in a fresh task.
        // CLEAR_TASK removes the other activities in that task, so going back from the dashboard
        // does not return here.
        super.onBackPressed();
        Intent intent = new Intent(LeadInvitationActivity.this, DashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * With no network, a message is shown and no request is sent. Otherwise touches are blocked
     * until onResponse or onFailure clears the flag.
     */
    private void fetchLeads() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadInvitationActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadInvitationActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject();
                // Asks for new leads only, sorted descending (sortInAscending false).
                jsonObject.put("newLeads", true);
                jsonObject.put("sortInAscending",false);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // Must be set before enqueue, so that onResponse passes this answer to case 1 of
                // handleResponse.
                requestType = 1;
                apiInterface
                        .listLeads(companyId, body, "Bearer " + accessToken)
                        .enqueue(this);
                // Runs alongside the list request and does not hold the spinner or the touch
                // block. Both outcomes call showMyLeads, so whatever is already stored is shown
                // even when the sync fails.
                new LeadsListApi(this, new SuccessErrorCallback() {
                    @Override public void onSuccess() { showMyLeads(); }
                    @Override public void onError() { showMyLeads(); }
                });
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void showMyLeads() {
        // Reads the leads stored for the current companyId. A null result leaves the list that is
        // already displayed in place.
        ArrayList<LeadModel> stored = PostDataBase.getLeads(this, companyId);
        if (stored != null) {
            myLeads.leads = stored;
            myLeads.notifyDataSetChanged();
        }
    }

    /**
     * Sends logoutUser for the given company with an empty JSON-typed body and blocks touches
     * without showing the spinner. Only a successful response with a body clears the session and
     * opens PhoneNumberKT in a new task with mComing set to "logout". Any other response shows a
     * generic message, and a network failure is only logged.
     */
    private void leaveTeam(String leaveCompanyId) {

        try{
            if (!ConnectionUtil.isNetworkAvailable(LeadInvitationActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadInvitationActivity.this);
            } else {

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);   // user can't touch

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");


                // api call

                Call<ResponseBody> call = apiInterface.logoutUser(leaveCompanyId, body,"Bearer " + accessToken);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Touches are restored before the outcome is checked, so every path
                        // through onResponse leaves the screen usable.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // user can touch

                        if (response.isSuccessful()) {

                            if (response.body() != null) {

                                Util.clearSessionData(LeadInvitationActivity.this);
                                Intent mIntent = new Intent(LeadInvitationActivity.this, PhoneNumberKT.class);
                                mIntent.putExtra("mComing", "logout");
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mIntent);
                                finish();
                                // Called after finish so the slide-down animation plays as this
                                // screen closes.
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), LeadInvitationActivity.this);
                        }


                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // user can touch
                        Util.printLog(TAG,"Exception : "+t.getMessage());

                    }


                });
            }

        }catch (Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Parses the JSON text of an answer according to requestType: 1 rebuilds the invitation list
     * and 2 reports the result of an update. The spinner and touch block were already cleared by
     * onResponse before this runs.
     */
    private void handleResponse(String response, int code, int requestType) {
        switch (requestType) {
            case 1:
                try {
                    if (leads != null) {
                        // Cleared before parsing, so a refresh replaces the old entries rather
                        // than adding to them.
                        leads.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);

                    // getString returns "null" when response is JSON null, and returns the array's
                    // JSON text when it is an array, so an empty array is caught by the length
                    // test. For example, {"response":[]} shows the empty message and returns. Any
                    // other non-null, non-array value makes getJSONArray throw, and the outer
                    // catch ends parsing.
                    if (jsonObject.getString("response").equalsIgnoreCase("null") || jsonObject.getJSONArray("response").length() <= 0) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        recyclerView.setVisibility(View.GONE);
                        messageLayout.setVisibility(View.GONE);
                        // errorText serves as the empty-state message in place of both lists'
                        // header area.
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each lead is parsed in its own try block, so a lead missing a required
                        // key (getString and getLong throw when a key is absent) is dropped while
                        // the others still load.
                        try {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            LeadModel leadModel = new LeadModel();
                            leadModel.setLeadId(jsonObject1.getString("_id"));
                            leadModel.setEntityName(jsonObject1.getString("leadName"));
                            leadModel.setLeadType(jsonObject1.getString("leadType"));
                            leadModel.setCity(jsonObject1.getString("city"));
                            leadModel.setPinCode(jsonObject1.getString("pinCode"));
                            leadModel.setAssignedToReportingManager(jsonObject1.getString("assignedToReportingManager"));
                            leadModel.setLeadAcceptedByName(jsonObject1.getString("leadAcceptedByName"));
                            leadModel.setEpochTime(jsonObject1.getLong("leadExpiredOn"));
                            leadModel.setLeadStatus(jsonObject1.getString("status"));
                            JSONArray jsonArray1;
                            // has() guards against a missing key. A JSON null value makes
                            // getJSONArray throw, which drops the lead through the catch below.
                            if (jsonObject1.has("leadLatLong") && jsonObject1.get("leadLatLong") != null) {
                                jsonArray1 = jsonObject1.getJSONArray("leadLatLong");
                                if (jsonArray1 != null) {
                                    ArrayList<Double> coordinates = new ArrayList<>();
                                    for (int j = 0; jsonArray1.length() > j; j++) {
                                        // Each entry is read as a double. If it is not numeric,
                                        // getDouble throws and the catch below skips the whole lead.
                                        coordinates.add(jsonArray1.getDouble(j));
                                        // The same list is set on every pass, so the model ends up
                                        // holding all the values. An empty array never calls
                                        // setCoordinates.
                                        leadModel.setCoordinates(coordinates);
                                    }
                                }
                            }
                            leads.add(leadModel);
                            // The same list reference is handed over after each lead is added, so
                            // the adapter ends up with the full list after the last pass.
                            adapter.setLeads(leads);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A "response" key marks a completed update: its text is shown and fetchLeads
                    // reloads the list, setting requestType back to 1. A "message" key is shown as
                    // well if present.
                    if (jsonObject.has("response")) {
                        Util.displayMessage(jsonObject.getString("response"), this);
                        fetchLeads();
                    }
                    if (jsonObject.has("message")) {
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Called by the adapter for one lead. The status is sent as "action", and the reason is sent
     * only when the status is not "Accepted" (ignoring case); otherwise it is an empty string. For
     * example, status "Rejected" with reason "Too far" sends
     * {"leadId":id,"action":"Rejected","reason":"Too far"}. The screen is not changed locally; the
     * list refreshes through handleResponse case 2.
     */
    @Override
    public void onLeadResponse(int position, String leadId, String status, String reason) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject object = new JSONObject();
                object.put("leadId", leadId);
                object.put("action", status);
                if (status.equalsIgnoreCase("Accepted")) {
                    object.put("reason", "");
                } else {
                    object.put("reason", reason);
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                // Set before enqueue so that onResponse passes this answer to case 2.
                requestType = 2;
                apiInterface
                        .updateLead(companyId, body, "Bearer " + accessToken)
                        .enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the list and update requests. The spinner and touch block are cleared first, so
     * every branch below leaves the screen usable. A 200 passes its body to handleResponse; 406
     * and 401 pass the error body to the privacy-policy and logout helpers; 412 and 500 show the
     * server's "message". Any other code passes the error body to handleResponse with the current
     * requestType.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // user can touch
        try {
            switch (response.code()) {
                case 200:
                    // string() consumes the response body, so it is read once and passed on as
                    // text.
                    handleResponse((response.body() != null ? response.body().string() : ""), response.code(), requestType);
                    break;
                case 406:
                    Util.updatePrivacyPolicy(this, (response.errorBody() != null ? response.errorBody().string() : ""));
                    break;
                case 401:
                    Util.logout(this, (response.errorBody() != null ? response.errorBody().string() : ""));
                    break;
                case 412:
                case 500:
                    if (response.errorBody() != null)
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), this);
                    break;
                default:
                    handleResponse((response.errorBody() != null ? response.errorBody().string() : ""), response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            // Any read or parse error from the branches above is only printed, with no message
            // shown to the user.
            e.printStackTrace();
        }
    }


    /**
     * Reached when no HTTP answer arrives for either request. The screen is unlocked and a generic
     * message is shown, with no retry.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // user can touch
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Putting the constant first makes a missing "type" extra simply fail to match, rather
            // than throw.
            if("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type")) ){
                if(leadDialogPending){
                    leadDialogPending = false;
                    new androidx.appcompat.app.AlertDialog.Builder(LeadInvitationActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                // Opens a new instance of this same screen on top of the current
                                // one, which stays underneath.
                                startActivity(new Intent(LeadInvitationActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            }else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // This local accessToken hides the field: it carries the call's token from the
                // broadcast, not the session token.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent callIntent = new Intent(LeadInvitationActivity.this, IncomingCallActivity.class);


                callIntent.putExtra("accessToken", accessToken);
                callIntent.putExtra("room", room);
                callIntent.putExtra("groupName", groupName);
                callIntent.putExtra("notificationId", 0);
                callIntent.putExtra("groupId", groupId);
                callIntent.putExtra("isAdmin", isAdmin);
                callIntent.putExtra("senderUserName", senderUserName);
                callIntent.putExtra("callId", callId);
                startActivity(callIntent);

            } else if("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type")) ) {
                // The dialog has no cancel button and cannot be dismissed, so OK is the only way
                // out. OK always calls leaveTeam with the companyId from the broadcast, not the
                // session's companyId.
                new AlertDialog.Builder(LeadInvitationActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            leaveTeam(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

}
