/*
 * Shows the company's assessments as a searchable list and lets the user open one for preview,
 * delete one, or go to the import screen. The activity is the Retrofit callback for three
 * requests: list, detail and delete. Each request sets requestType before it is enqueued, and
 * onResponse hands the body to handleResponse, which branches on that value. The access token and
 * company id are read from the session in onCreate and sent with every call. A receiver registered
 * between onStart and onStop reacts to broadcasts about new leads, incoming video calls and
 * archived teams.
 */
package com.beltara.activities;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.Assessment_list_adapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.dialog.DeleteAssessmentDialog;
import com.beltara.interfaces.DeleteCancelInterface;
import com.beltara.models.AssessmentList;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own Callback for the list, detail and delete calls, so one onResponse serves
 * all three, and the requestType field tells them apart.
 */
public class Assessment extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
    public ProgressDialog progressDialog;
    public SearchView searchView;
    /**
     * requestType is set just before each enqueue and read when a response arrives:
     * listRequestCode (0) means list, 1 means delete, 2 means detail. Because it is one shared
     * field, the value set by the most recent request decides how any response is handled.
     */
    private int requestType, listRequestCode = 0;
    /**
     * companyId stays an empty string if reading it from the session throws in onCreate.
     * selectedTestId holds the id of the last tapped row.
     */
    private String companyId = "", selectedTestId;
    private Assessment_list_adapter adapter;
    private APIInterface apiInterface;
    private DeCryptor deCryptor;
    private ListView assessmentListView;
    private Button noAssessmentButton;
    private LinearLayout noDataLayout;
    private SessionManager sessionManager;
    /**
     * True until the first new-lead dialog is shown. After that, later lead broadcasts are ignored
     * for the life of this activity instance.
     */
    private boolean leadDialogPending = true;
    /**
     * Routes on the "type" extra, compared without regard to case. Calling equalsIgnoreCase on the
     * literal means a missing type extra matches no branch and the broadcast is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(Assessment.this, R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialogInterface, i) -> startActivity(new Intent(Assessment.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // These locals, including an accessToken that shadows the field, are copied
                // unchanged into the IncomingCallActivity intent.
                String accessToken = intent.getStringExtra("accessToken"),
                        room = intent.getStringExtra("room"),
                        groupName = intent.getStringExtra("groupName"),
                        groupId = intent.getStringExtra("groupId"),
                        senderUserName = intent.getStringExtra("senderUserName"),
                        callId = intent.getStringExtra("callId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);

                Intent incomingCallIntent = new Intent(Assessment.this, IncomingCallActivity.class);
                incomingCallIntent.putExtra("accessToken", accessToken);
                incomingCallIntent.putExtra("room", room);
                incomingCallIntent.putExtra("groupName", groupName);
                // The notification id passed on is fixed at 0.
                incomingCallIntent.putExtra("notificationId", 0);
                incomingCallIntent.putExtra("groupId", groupId);
                incomingCallIntent.putExtra("isAdmin", isAdmin);
                incomingCallIntent.putExtra("senderUserName", senderUserName);
                incomingCallIntent.putExtra("callId", callId);
                startActivity(incomingCallIntent);

            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled. OK logs out using the companyId carried by the
                // broadcast, not the field decrypted in onCreate.
                new AlertDialog.Builder(Assessment.this, R.style.AlertDialogTheme).setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> logout(intent.getStringExtra("companyId")))
                        .setCancelable(false).show();
            }
        }
    };
    private String accessToken = "";
    private DeleteAssessmentDialog deleteDialog;
    /**
     * Base64-decoded ciphertext and IVs read from the session. They are only filled on API levels
     * above LOLLIPOP_MR1.
     */
    private byte[] accessTokenBytes, accessTokenIv, companyIdBytes, companyIdIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);

        // FLAG_SECURE keeps the window out of screenshots and screen recording unless the session
        // allows screenshots.
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.assessment_type_list);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        // A single dialog instance is reused for every delete. Its testId is overwritten on each
        // long press.
        deleteDialog = new DeleteAssessmentDialog();
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session stores Base64 ciphertext plus an IV, decrypted under the
            // "accessToken" and "companyId" aliases. Older versions store plain values. If the
            // company id step throws after the token succeeds, accessToken is set and companyId
            // stays "".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        progressDialog = new ProgressDialog(this);
        assessmentListView = findViewById(R.id.assessment_list);
        noDataLayout = findViewById(R.id.noData);
        noAssessmentButton = findViewById(R.id.no_assessment_button);
        noAssessmentButton.setOnClickListener(this);
        noAssessmentButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        adapter = new Assessment_list_adapter(this);
        assessmentListView.setAdapter(adapter);

        // Long press offers one option, delete, at index 0. The test id, read from filteredItems, is
        // set on the dialog before it is shown, and the dialog's onDelete sends the request.
        assessmentListView.setOnItemLongClickListener((parent, view, position, id) -> {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setItems(new String[]{getString(R.string.only_delete)}, (dialog, which) -> {
                        if (which == 0) {
                            deleteDialog.testId = adapter.filteredItems.get(position).getTestId();
                            deleteDialog.show(getFragmentManager(), "");
                        }
                    })
                    .show();
            return true;
        });

        // A tap records the row's test id and requests its details. Setting requestType to 2 makes
        // the response open AssessmentPreview.
        assessmentListView.setOnItemClickListener((parent, view, position, id) -> {

            selectedTestId = adapter.filteredItems.get(position).getTestId();

            try {
                // Offline, only a message is shown and no request is sent, so the progress dialog
                // never appears.
                if (!ConnectionUtil.isNetworkAvailable(this))
                    Util.displayMessage(getString(R.string.no_internet_connection), this);
                else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("testId", selectedTestId);

                    // The progress dialog is shown before enqueue. onResponse or onFailure
                    // dismisses it.
                    progressDialog.show();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                    requestType = 2;
                    apiInterface.getAssessmentDetail(companyId, body, "Bearer " + accessToken).enqueue(Assessment.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The dialog builds the JSON body and calls onDelete. It is dismissed only after the
        // request is enqueued, so when offline it stays open with its message shown.
        deleteDialog.setCallback(new DeleteCancelInterface() {
            @Override
            public void onDelete(JSONObject jsonObject) {
                try {
                    if (!ConnectionUtil.isNetworkAvailable(Assessment.this))
                        Util.displayMessage(getString(R.string.no_internet_connection), Assessment.this);
                    else {
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        requestType = 1;
                        apiInterface.deleteAssessment(companyId, body, "Bearer " + accessToken).enqueue(Assessment.this);
                        deleteDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Every request shows this second ProgressDialog instance. It is made non-cancelable, so
        // the user cannot dismiss it while a call is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.txt_please_wait));

    }


    @Override
    public void onClick(View v) {
        // The empty-state button leads to the same import screen as the add_assessment menu item.
        if (v.getId() == R.id.no_assessment_button) {
            startActivity(new Intent(this, ImportingContentAssessment.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_assessment, menu);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.mipmap.cancel);
        // A non-empty query goes to the adapter's filter. Clearing the query rebuilds
        // filteredItems from allItems.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView default. Filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.length() >= 1)
                    filterAssessments(s);
                else {
                    // Passing the list to its own removeAll empties it before allItems is copied
                    // back in.
                    adapter.filteredItems.removeAll(adapter.filteredItems);
                    adapter.filteredItems.addAll(adapter.allItems);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is refetched on every start, so returning from import, preview or another
        // screen shows current data.
        loadAssessments();
        // Registered as not exported for the "DASHBOARD_ACTIVITY" action, so only this app's
        // broadcasts arrive. onStop unregisters it, which keeps the register and unregister calls
        // paired.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here keeps the dialog's window from outliving the activity.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON body with the bearer token to logoutUser for the given company. A
     * successful response with a body clears the session and opens PhoneNumberKT in a fresh task,
     * removing this activity from the back stack.
     */
    private void logout(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressDialog.show();
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // The dialog is touched only while the activity is alive, because the
                        // response can arrive after it is finishing or destroyed.
                        if (!isDestroyed() && !isFinishing())
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        // A 2xx response with a null body does nothing. Any non-2xx shows the
                        // generic error.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(Assessment.this);
                                Intent intent = new Intent(Assessment.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else
                            Util.displayMessage(getString(R.string.something_went_wrong), Assessment.this);
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        if (!isDestroyed() && !isFinishing())
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        Util.displayMessage(getString(R.string.something_went_wrong), Assessment.this);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Both lists are emptied right after enqueue, before the response arrives, so handleResponse
     * appends to empty lists. The adapter is not notified here, so old rows stay visible until the
     * response is handled.
     */
    public void loadAssessments() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressDialog.show();
                // This makes the response take the list branch of handleResponse.
                requestType = listRequestCode;
                apiInterface.listAssessments(companyId, "Bearer " + accessToken).enqueue(this);
                adapter.filteredItems.removeAll(adapter.filteredItems);
                adapter.allItems.removeAll(adapter.allItems);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the requestType value captured in onResponse. A parse error in any branch is
     * caught at the end, leaving the screen as it was apart from the dismissed dialog.
     */
    public void handleResponse(String response, int code, int requestType) {
        try {
            if (!isDestroyed() && !isFinishing())
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            if (requestType == listRequestCode) {
                JSONObject object = new JSONObject(response);
                // The server puts the string "No Assessment Found" where the array would be. When
                // the value is an array, getString returns its JSON text, which never equals that
                // string, so control falls to the else branch.
                if ("No Assessment Found".equals(object.getString("assessment_list"))) {
                    assessmentListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noAssessmentButton.setVisibility(View.VISIBLE);
                } else {
                    // Each element must have all seven keys. For example, if element 2 lacks
                    // "createdOn", a JSONException jumps to the catch: elements 0 and 1 are left
                    // in allItems, but filteredItems and the list view are not updated.
                    JSONArray array = object.getJSONArray("assessment_list");
                    for (int i = 0; i < array.length(); i++) {
                        AssessmentList list = new AssessmentList();
                        list.setTestName(array.getJSONObject(i).getString("testName"));
                        list.setTestId(array.getJSONObject(i).getString("testId"));
                        list.setCreatedBy(array.getJSONObject(i).getString("createdBy"));
                        list.setCreatedOn(array.getJSONObject(i).getString("createdOn"));
                        list.setCompanyId(array.getJSONObject(i).getString("companyId"));
                        list.setFormattedCreatedOn(array.getJSONObject(i).getString("formattedCreatedOn"));
                        list.setDeleted(array.getJSONObject(i).getBoolean("isDeleted"));
                        adapter.allItems.add(list);
                    }
                    adapter.filteredItems.addAll(adapter.allItems);
                    // An empty array leaves the views exactly as they were. The views switch to
                    // the list only when at least one item was parsed.
                    if (adapter.filteredItems != null && !adapter.filteredItems.isEmpty()) {
                        assessmentListView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        noAssessmentButton.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestType == 2) {
                Intent intent = new Intent(this, AssessmentPreview.class);
                // The raw detail JSON is passed as the "question" extra for AssessmentPreview to
                // parse.
                intent.putExtra("question", response);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else if (requestType == 1) {
                // After a delete, the server's message is shown, both lists are cleared and the
                // list is fetched again. That fetch sets requestType back to 0.
                JSONObject object = new JSONObject(response);
                Util.displayMessage(object.getString("message"), this);
                adapter.allItems.removeAll(adapter.allItems);
                adapter.filteredItems.removeAll(adapter.filteredItems);
                loadAssessments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filtering runs through the adapter's Filter, which updates filteredItems.
     */
    public void filterAssessments(String s) {
        adapter.getFilter().filter(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After either case, control returns whatever the superclass gives.
        switch (item.getItemId()) {
            case R.id.add_assessment:
                startActivity(new Intent(this, ImportingContentAssessment.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back uses the slide animation pair that the forward transitions use.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * 200 goes to handleResponse; 401 goes to Util.logout; 406 goes to Util.updatePrivacyPolicy.
     * 412 and 500 show the "message" field of the error JSON. Any other code, for example 404,
     * passes its error body to handleResponse with the current requestType, so it is parsed by the
     * same branch a 200 would use.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        if (!isDestroyed() && !isFinishing())
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        try {
            if (response.code() == 200)
                handleResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
            else if (response.code() == 401) {
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406)
                Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
            else if (response.code() == 412 || response.code() == 500)
                try {
                    if (response.errorBody() != null) {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(errorObject.getString("message"), this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            else
                handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A network failure only dismisses the progress dialog. Nothing is shown to the user, and no
     * retry is made.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        if (!isDestroyed() && !isFinishing())
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }

}
