/*
 * Shows one survey's responses as a list that loads from the server 15 rows at a time and requests
 * the next page when the user scrolls to the last loaded row. onCreate reads the credentials from
 * SessionManager, builds the filter JSON from intent extras and starts the first load.
 * loadResponses enqueues the request with this activity as its Retrofit callback, and onResponse
 * routes by status code to parseResponses, which appends rows and advances offset. The scroll
 * listener, the request and its callback share offset, isLoadingMore and requestType. A
 * filter-screen result resets the paging and reloads, and while the activity is started a
 * broadcast receiver reacts to lead, video-call and team-archived events.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.SurveyResponseListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.FilterUserPojo;
import com.beltara.models.SurveyResponseResult;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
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

/**
 * The activity is its own row-click listener, filter-button listener and Retrofit callback, so
 * every loadResponses request reports back to onResponse or onFailure below.
 */
public class SurveyResponseListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Callback<ResponseBody> {

    ListView listView;
    private LinearLayout noDataLayout;
    private Button filterButton;
    private ProgressBar progressBar;
    private APIInterface apiInterface;
    private DeCryptor decryptor;

    /**
     * Holds the decrypted session token used in every request's Bearer header; it stays null if
     * reading it in onCreate throws.
     */
    private String accessToken = null;
    private byte[] accessTokenIv;
    private byte[] encryptedAccessToken;
    /**
     * Holds the company id passed with every list and logout request; like accessToken, it stays
     * null if decryption fails.
     */
    private String companyId = null;
    private byte[] companyIdIv;
    private byte[] encryptedCompanyId;
    private SessionManager sessionManager;
    /**
     * Handed to the adapter in onCreate; onItemClick reads the tapped row from it by position, and
     * the empty checks in onResponse and parseResponses read its size.
     */
    private ArrayList<SurveyResponseResult> responses;
    public String surveyId;
    private SurveyResponseListAdapter responseAdapter;

    /**
     * Comes only from the launching intent and is re-added to every filter built in
     * onActivityResult, so the filter screen cannot drop it.
     */
    public String locality = "";

    /**
     * Holds the dates last returned by the filter screen; onClick sends them back so the screen
     * reopens with the current choice.
     */
    public String fromDate = "";
    public String toDate = "";
    /**
     * Sent as the "filter" field of every page request; onActivityResult replaces it whole rather
     * than editing it.
     */
    public JSONObject filterJson;
    public boolean isSurveyOwner = false;
    /**
     * Stays null until the filter screen returns users; its keys become the "users" JSON array of
     * the filter.
     */
    private HashMap<String, FilterUserPojo> selectedUsers;

    /**
     * Only the new-lead branch of the receiver reads this flag, and this class never sets it back
     * to true, so at most one lead dialog appears per activity instance.
     */
    public boolean newLeadDialogEnabled = true;

    /**
     * Branches on the case-insensitive "type" extra; an intent with any other type, or none, is
     * ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (newLeadDialogEnabled) {
                    newLeadDialogEnabled = false;
                    new AlertDialog.Builder(SurveyResponseListActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(SurveyResponseListActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local shadows the session token field, so the call screen gets the token
                // carried by the broadcast.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                // The call screen receives the broadcast's extras unchanged, with notificationId
                // fixed at 0.
                Intent intent1 = new Intent(SurveyResponseListActivity.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);

            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                new AlertDialog.Builder(SurveyResponseListActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            // Logs out of the company named in the broadcast, which is not
                            // necessarily the companyId field read from the session.
                            logoutFromCompany(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Keeps the scroll listener from sending a second page request while one is pending; every
     * completion path that reaches onFailure, the 412 and 500 branch, a no-network check or the
     * end of parseResponses clears it.
     */
    private boolean isLoadingMore = false;
    /**
     * Counts rows requested so far. It grows by 15 for each 200 reply and also fixes the scroll
     * position that triggers the next page.
     */
    private int offset = 0;
    /**
     * Added to the request only when it is non-empty.
     */
    private String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(SurveyResponseListActivity.this);
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview unless the
        // session allows screenshots.
        if(!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_survey_response_list);
        apiInterface = APIClient.createServerRetrofit(SurveyResponseListActivity.this).create(APIInterface.class);

        // Above API 22 the session stores Base64 ciphertext with a separate Base64 IV for each
        // value, and DeCryptor decrypts it under an alias; older versions store the plain values.
        // Any exception is only logged.
        try {
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : "+e.getMessage());
        }

        // At start the filter holds only locality and isSurveyOwner, each added only when the
        // intent carries it.
        filterJson = new JSONObject();
        if(getIntent().hasExtra("surveyId")) {
            surveyId = getIntent().getStringExtra("surveyId");
        }

        if(getIntent().hasExtra("locality")) {
            locality = getIntent().getStringExtra("locality");

            try {
                filterJson.put("locality",locality);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
        }

        if(getIntent().hasExtra("isSurveyOwner")) {
            isSurveyOwner = getIntent().getBooleanExtra("isSurveyOwner",false);

            try {
                filterJson.put("isSurveyOwner",isSurveyOwner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws here if the activity's theme supplies no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.response));
        actionBar.setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.lv_surveyResponse);
        noDataLayout = findViewById(R.id.ll_noData);
        progressBar = findViewById(R.id.progress_bar);
        filterButton = findViewById(R.id.btn_filter);
        responses = new ArrayList<>();
        // The first page is only enqueued here. Retrofit delivers its callback on the main thread
        // after onCreate returns, and the adapter below is set by then.
        loadResponses(filterJson);
        responseAdapter = new SurveyResponseListAdapter(SurveyResponseListActivity.this,responses);
        listView.setAdapter(responseAdapter);
        listView.setFastScrollEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Util.printLog(SurveyResponseListActivity.class.getSimpleName(), "onScroll: "+listView.getLastVisiblePosition()+" ,skip: "+offset+" ,flag: "+isLoadingMore);
                // Load the next page once the last loaded item becomes visible
                if (listView.getLastVisiblePosition() != -1 && listView.getLastVisiblePosition() == offset - 1 && !isLoadingMore) {
                    // This is set before the request because onScroll fires repeatedly while the
                    // same row stays last, and each call would otherwise queue another page.
                    isLoadingMore = true;
                    loadResponses(filterJson);
                }
            }
        });
        listView.setOnItemClickListener(this);
        filterButton.setOnClickListener(this);
    }

    /**
     * Requests one page of up to 15 responses starting at offset. Without network it only shows a
     * message and clears isLoadingMore.
     */
    private void loadResponses(JSONObject filter) {
        // Without a network the flag is cleared, so the next scroll can try the same page again.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            isLoadingMore = false;
            Util.displayMessage(getString(R.string.no_internet_connection), SurveyResponseListActivity.this);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // The progress bar and FLAG_NOT_TOUCHABLE block input until onResponse or
                // onFailure clears them.
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                jsonObject.put("surveyId",surveyId);
                jsonObject.put("offset",offset);
                if(groupId != null && !groupId.isEmpty()) {
                    jsonObject.put("groupId",groupId);
                }
                // The page size of 15 must match the 15 added to offset in parseResponses and the
                // offset - 1 trigger in the scroll listener, or pages would overlap, skip rows or
                // never trigger.
                jsonObject.put("limit",15);
                jsonObject.put("filter",filter);

                // onResponse passes requestType to parseResponses, which parses a body only when
                // it is 1.
                requestType = 1;

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // The request carries companyId, the JSON body and the bearer token, and enqueue
                // returns at once; the result arrives in onResponse or onFailure.
                Call<ResponseBody> call = apiInterface.listSurveyResponses(companyId, body, "Bearer " + accessToken);
                call.enqueue(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private int requestType;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SurveyResponseListActivity.this, SurveyResponsePreviewActivity.class);
        intent.putExtra("surveyId", surveyId);
        // Row position indexes responses directly, and the title is built from responseNo, for
        // example "Response - 7".
        intent.putExtra("responseId",responses.get(position).getResponseId());
        intent.putExtra("responseName","Response - "+responses.get(position).getResponseNo());
        intent.putExtra("isSurveyOwner",isSurveyOwner);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A transport failure clears the overlay and the paging flag so a later scroll can retry,
        // and it shows no message to the user.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        isLoadingMore = false;
        Util.printLog("SurveyResponseListActivity","Exception : " + t.getMessage());
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 200:
                    // A missing body is passed on as an empty string, which makes the JSON parse
                    // in parseResponses throw.
                    parseResponses(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;

                // 412 and 500 hide the list when it has no rows and show the server's "message"
                // field if the error body has one.
                case 412:
                case 500:
                    isLoadingMore = false;
                    if (responses.isEmpty()) {
                        listView.setVisibility(View.GONE);
                    }
                    try {
                        if (response.errorBody() != null) {
                            Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), SurveyResponseListActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 401 hands the error body text to Util.logout; this branch does not clear
                // isLoadingMore.
                case 401:
                    Util.logout(SurveyResponseListActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;

                // 406 hands the error body text to Util.updatePrivacyPolicy.
                case 406:
                    Util.updatePrivacyPolicy(SurveyResponseListActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;

                default:
                    // Any other status reaches parseResponses, which returns early for non-200
                    // codes after clearing isLoadingMore.
                    parseResponses(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * response holds the body text and statusCode the HTTP status. Entries are appended to
     * the adapter, so earlier pages stay in the list.
     */
    public void parseResponses(String response, int statusCode, int requestCode) {
        // The overlay is cleared here as well, so callers other than onResponse get the same
        // cleanup.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        try {
            // Non-200 replies only clear the paging flag and leave the list unchanged.
            if (statusCode != 200) {
                isLoadingMore = false;
                return;
            }

            if (requestCode == 1) {
                // offset advances as soon as a 200 arrives, before the body is checked for rows,
                // so 0 becomes 15 even for an empty page.
                offset = offset + 15;
                JSONObject mainJSONObject = new JSONObject(response);

                // Expects {"responseList":{"result":[...]}}; when responseList is missing or not
                // an object, nothing on screen changes.
                if (mainJSONObject.has("responseList") && mainJSONObject.get("responseList") instanceof JSONObject) {
                    if (mainJSONObject.getJSONObject("responseList").has("result") && mainJSONObject.getJSONObject("responseList").get("result") instanceof JSONArray && mainJSONObject.getJSONObject("responseList").getJSONArray("result").length() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                        ArrayList<SurveyResponseResult> responseArrayList = new ArrayList<>();

                        for (int i = 0; i < mainJSONObject.getJSONObject("responseList").getJSONArray("result").length(); i++) {
                            SurveyResponseResult combinedResponse = new SurveyResponseResult();
                            JSONObject object = mainJSONObject.getJSONObject("responseList").getJSONArray("result").getJSONObject(i);

                            // Each field is copied only when it is present with the expected JSON
                            // type; otherwise the model keeps its default value.
                            if (object.has("responseId") && object.get("responseId") instanceof String) {
                                combinedResponse.setResponseId(object.getString("responseId"));
                            }

                            if (object.has("sessionId") && object.get("sessionId") instanceof String) {
                                combinedResponse.setSessionId(object.getString("sessionId"));
                            }

                            if (object.has("groupId") && object.get("groupId") instanceof String) {
                                combinedResponse.setGroupId(object.getString("groupId"));
                            }

                            if (object.has("groupName") && object.get("groupName") instanceof String) {
                                combinedResponse.setGroupName(object.getString("groupName"));
                            }

                            if (object.has("createdBy") && object.get("createdBy") instanceof String) {
                                combinedResponse.setCreatedBy(object.getString("createdBy"));
                            }

                            if (object.has("createdByName") && object.get("createdByName") instanceof String) {
                                combinedResponse.setCreatedByName(object.getString("createdByName"));
                            }

                            if (object.has("createdOn") && object.get("createdOn") instanceof String) {
                                combinedResponse.setCreatedOn(object.getString("createdOn"));
                            }

                            if (object.has("location") && object.get("location") instanceof String) {
                                combinedResponse.setLocation(object.getString("location"));
                            }

                            // responseNo is read only when org.json parsed it as an Integer; a
                            // value parsed as Long or Double is skipped.
                            if (object.has("responseNo") && object.get("responseNo") instanceof Integer) {
                                combinedResponse.setResponseNo(object.getInt("responseNo"));
                            }
                            responseArrayList.add(combinedResponse);
                        }
                        // Rows are appended to the adapter's list and the adapter is notified, so
                        // earlier pages stay in place.
                        responseAdapter.responses.addAll(responseArrayList);
                        responseAdapter.notifyDataSetChanged();
                    } else if(responses.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            isLoadingMore = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_filter) {
            // Request code 2 ties the filter screen's result to onActivityResult, and the current
            // dates, users and owner flag go with it so the screen reopens with them.
            Intent intent = new Intent(SurveyResponseListActivity.this, FilterActivity.class);
            intent.putExtra("surveyId", surveyId);
            intent.putExtra("fromDate",fromDate);
            intent.putExtra("toDate",toDate);
            intent.putExtra("users",selectedUsers);
            intent.putExtra("isSurveyOwner",isSurveyOwner);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.slide_in_up,R.anim.stay_still);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if(data != null) {
                    try {
                        // A fresh filter is built each time; locality and isSurveyOwner come from
                        // the fields so the intent-provided values carry over.
                        filterJson = new JSONObject();
                        fromDate = data.getStringExtra("fromDate");
                        toDate = data.getStringExtra("toDate");
                        filterJson.put("fromDate",fromDate);
                        filterJson.put("toDate",data.getStringExtra("toDate"));
                        filterJson.put("locality",locality);
                        filterJson.put("isSurveyOwner",isSurveyOwner);

                        JSONArray userIds = new JSONArray();
                        if(data.getSerializableExtra("users") != null) {
                            // The returned map is cast unchecked, and only its keys are sent. No
                            // users, or an empty map, gives an empty "users" array.
                            selectedUsers = (HashMap<String, FilterUserPojo>) data.getSerializableExtra("users");
                            if(selectedUsers != null && selectedUsers.size() != 0) {
                                for(Map.Entry m : selectedUsers.entrySet()) {
                                    userIds.put(m.getKey());
                                }
                            }
                        }
                        filterJson.put("users",userIds);

                        // The offset reset and the cleared list come before the reload, so the new
                        // filter starts from row 0 rather than appending to the old results.
                        offset = 0;
                        responseAdapter.responses.clear();
                        responseAdapter.notifyDataSetChanged();
                        loadResponses(filterJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through onBackPressed, so it plays the same exit animation as the
            // back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver listens only for "DASHBOARD_ACTIVITY" broadcasts and, as
        // RECEIVER_NOT_EXPORTED, takes none from other apps; it is registered only between onStart
        // and onStop.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(broadcastReceiver != null) {
            // This call pairs with the registration in onStart; unregistering a receiver that is
            // not registered throws.
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Posts an empty body to the logout endpoint for the given company. On success it clears the
     * session and restarts the app at the phone-number screen; with no network it only shows a
     * message.
     */
    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyResponseListActivity.this);
            } else {

                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog("SurveyResponseListActivity", "Exception : " + t.getMessage());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // A successful reply with a null body does nothing, and any unsuccessful
                        // reply only shows a generic error message.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(SurveyResponseListActivity.this);
                                Intent intent = new Intent(SurveyResponseListActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                                // Back cannot return to screens that used the cleared session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), SurveyResponseListActivity.this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
