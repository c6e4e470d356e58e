/*
 * Shows the users who answered a survey in a searchable, fast-scrolling list, reloaded each time
 * the screen restarts. loadUsers posts the survey id from FilterActivity with this activity as the
 * Retrofit callback. onResponse routes by status code, and handleResponse turns the responseList
 * array into FilterUserPojo entries in the adapter's allUsers and filteredUsers lists, marking
 * where each new first letter begins. Search text goes through the adapter's filter, and empty
 * text restores the full list. While a request runs, a progress bar shows and the window ignores
 * touches; a receiver active between onStart and onStop raises lead dialogs, call screens and a
 * forced team logout.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.FilterUserAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.models.FilterUserPojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class FilterUserActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, Callback<ResponseBody>
{
    private SessionManager sessionManager;
    /**
     * Static so clearUserData and updateUserMap can be called without an instance; userAdapter
     * points at the adapter of the most recently created instance.
     */
    public static HashMap<String, FilterUserPojo> userMap;
    public static FilterUserAdapter userAdapter;
    private static final String TAG = FilterUserActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private APIInterface apiInterface;
    private String accessToken = null;
    private String companyId = null;
    private byte[] accessTokenIv, accessTokenBytes,companyIdIv, companyIdBytes;
    private DeCryptor deCryptor;
    private RelativeLayout listLayout;
    private TextView errorMessageView;
    /**
     * Set to 1 before the list request; handleResponse parses only responses whose type is 1.
     */
    private int requestType;
    /**
     * First letter of the last user that started a new letter group. A trimmed name never starts
     * with a space, so the first named user always starts a group. It is reset in onRestart before
     * reloading.
     */
    private String lastFirstChar = " ";
    /**
     * True means no lead dialog is open and a new one may be shown.
     */
    public boolean isNotificationDialogShowing = true;
    private SearchView searchView;
    /**
     * Reset to empty by the close button; handleResponse reads it when a response has no user
     * list.
     */
    private String searchQuery = "";

    //Displays notification while any call or event received from server.
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Cleared while the dialog is up and set back by either button, so repeated
                // broadcasts show only one lead dialog at a time.
                if (isNotificationDialogShowing)
                {
                    isNotificationDialogShowing = false;
                    new AlertDialog.Builder(FilterUserActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialogInterface, which) -> {
                                isNotificationDialogShowing = true;
                                startActivity(new Intent(FilterUserActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialogInterface, which) -> {
                                isNotificationDialogShowing = true;
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken is the call's own token from the broadcast and shadows
                // the field used for API requests; the extras are passed on unchanged, with
                // notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intentCall = new Intent(FilterUserActivity.this, IncomingCallActivity.class);
                intentCall.putExtra("accessToken", accessToken);
                intentCall.putExtra("room", room);
                intentCall.putExtra("groupName", groupName);
                intentCall.putExtra("notificationId", 0);
                intentCall.putExtra("groupId", groupId);
                intentCall.putExtra("isAdmin", isAdmin);
                intentCall.putExtra("senderUserName", senderUserName);
                intentCall.putExtra("callId", callId);
                startActivity(intentCall);
            }
            else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Not cancelable, so OK is the only way out, and it logs out with the companyId
                // from the broadcast rather than the decrypted field.
                new AlertDialog.Builder(FilterUserActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> logoutCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }
        }
    };

    //Clears the data in user list
    public static void clearUserData() {
        // Each step is skipped when its static is null, so this can be called before any instance
        // has been created.
        if (userMap != null)
            userMap.clear();
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
    }

    //Performs logout process to remove company
    private void logoutCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                // The progress bar and FLAG_NOT_TOUCHABLE block further taps until the call ends;
                // both callbacks undo them first.
                progressBar.setVisibility(View.VISIBLE);
                this.getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),"");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        FilterUserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Only a successful response with a body clears the session;
                                // NEW_TASK with CLEAR_TASK leaves the phone number screen as the
                                // only activity, so back cannot return here.
                                Util.clearSessionData(FilterUserActivity.this);
                                Intent intent = new Intent(FilterUserActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), FilterUserActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        FilterUserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), FilterUserActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //update user map
    public static void updateUserMap(HashMap<String, FilterUserPojo> userMap1) {
        // The new map replaces the old one only when a map is already set; the adapter is then
        // told to redraw.
        if (userMap != null)
            userMap = userMap1;
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Unless screenshots are enabled in the session, FLAG_SECURE blocks screenshots and hides
        // the window content in recent apps.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_filter_user);

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above, both values are stored Base64-encoded and encrypted with their
            // own IV, so each is decoded and then decrypted under its alias; below that they are
            // read as stored. On any exception, the error is logged and the fields stay null.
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
        }catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, hence the order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // after calling clearFlags, set the color
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // Clears FLAG_TRANSLUCENT_STATUS flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        errorMessageView = this.findViewById(R.id.errorMsg);
        listLayout = this.findViewById(R.id.listview_layout);
        ListView usersListView = this.findViewById(R.id.contactsList);
        progressBar = this.findViewById(R.id.progress_bar);
        searchView = this.findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.search_company));
        // Expanded from the start so the field shows, then focus is cleared so the keyboard does
        // not open on entry.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();

        errorMessageView.setTypeface(((App) getApplicationContext()).fontProximaRegular);

        // Each instance replaces the static adapter; its allUsers and filteredUsers are the lists
        // every method here fills and filters.
        userAdapter = new FilterUserAdapter(this);
        usersListView.setAdapter(userAdapter);
        usersListView.setFastScrollEnabled(true);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // The close button clears the query without submitting it and keeps the search view
        // expanded with its hint restored.
        closeButton.setOnClickListener(v -> {
            searchView.setQueryHint(getString(R.string.search_company));
            searchView.setQuery("", false);
            searchView.onActionViewExpanded();
            searchQuery = "";
        });

        // The request is sent here, but onStart runs right after onCreate and clears allUsers
        // before the asynchronous reply arrives, so the list is filled only from this response.
        loadUsers();
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Network or conversion failures only log and undo the loading state; the list stays as
        // loadUsers left it, with filteredUsers cleared.
        Util.printLog(TAG, "Exception : " + t.getMessage());
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text goes to the adapter's filter; empty text refills filteredUsers from
        // allUsers directly. Returning false leaves SearchView's default handling in place.
        if (newText.length() >= 1) {
            userAdapter.getFilter().filter(newText);
        } else {
            userAdapter.filteredUsers.removeAll(userAdapter.filteredUsers);
            userAdapter.filteredUsers.addAll(userAdapter.allUsers);
            userAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit applies the same filtering as a text change.
        if (query.length() >= 1) {
            userAdapter.getFilter().filter(query);
        } else {
            userAdapter.filteredUsers.removeAll(userAdapter.filteredUsers);
            userAdapter.filteredUsers.addAll(userAdapter.allUsers);
            userAdapter.notifyDataSetChanged();
        }
        return false;
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {

            switch (response.code()) {
                case 200:
                    //handle response
                    handleResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                case 500:
                case 412:
                    // 500 and 412 carry a JSON error body whose "message" is shown; a body that is
                    // not JSON or lacks that key throws and is caught below.
                    if (response.errorBody() != null) {
                        JSONObject jsonObject1 = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject1.getString("message"), FilterUserActivity.this);
                    }
                    break;
                case 401:
                    //Unauthorized
                    Util.logout(FilterUserActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(FilterUserActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                default:
                    //display server error
                    handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so the letter tracker is reset and the request sent, and
        // then onStart clears allUsers before the reply arrives, giving a fresh list rather than
        // one appended to the old.
        lastFirstChar = " ";
        loadUsers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing here, before any response is handled, keeps repeated loads from appending
        // duplicates.
        userAdapter.allUsers.clear();
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    //Called the API to load users.
    public void loadUsers()
    {

        try {
            JSONObject jsonObject = new JSONObject();
            // The body is {"surveyId": ...} from FilterActivity's static field; org.json's put
            // with a null value removes the key, so a null surveyId sends an empty object.
            jsonObject.put("surveyId", FilterActivity.surveyId);

            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressBar.setVisibility(View.VISIBLE);
                this.getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                requestType = 1;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                Call<ResponseBody> call = apiInterface.listSurveyResponseUsers(companyId, body, "Bearer " + accessToken);
                call.enqueue(FilterUserActivity.this);
                // filteredUsers is emptied right after enqueueing; Retrofit delivers the callback
                // later on the main thread, so the list stays blank until handleResponse refills
                // it.
                userAdapter.filteredUsers.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Response of API
    public void handleResponse(String response, int responseCode, int responseType) {

        // Only request type 1 is handled; any other type is ignored.
        if (responseType == 1)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("responseList") &&
                        jsonObject.get("responseList") instanceof JSONArray) {
                    JSONArray jsonArray = jsonObject.getJSONArray("responseList");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        FilterUserPojo filterUserPojo = new FilterUserPojo();
                        // userName and userId are set only when present as JSON strings; a number
                        // or null leaves the field unset.
                        if (jsonArray.getJSONObject(i).has("userName") && jsonArray.getJSONObject(i).get("userName") instanceof String)
                        {
                            filterUserPojo.setUserName(jsonArray.getJSONObject(i).getString("userName"));
                        }
                        if (jsonArray.getJSONObject(i).has("userId") && jsonArray.getJSONObject(i).get("userId") instanceof String)
                        {
                            filterUserPojo.setUserId(jsonArray.getJSONObject(i).getString("userId"));

                        }
                        // firstChar marks where a new first letter starts, compared
                        // case-insensitively: "anna", "Bob", "bea" give 1, 1, 0. An entry with a
                        // missing or blank userName gets 0.
                        String trimmedName = filterUserPojo.getUserName() == null ? "" : filterUserPojo.getUserName().trim();
                        if (!trimmedName.isEmpty() && !lastFirstChar.equalsIgnoreCase(String.valueOf(trimmedName.charAt(0)))) {
                            lastFirstChar = String.valueOf(trimmedName.charAt(0));
                            filterUserPojo.setFirstChar(1);
                        } else {
                            filterUserPojo.setFirstChar(0);
                        }
                        // After each added user, filteredUsers is rebuilt as a full copy of
                        // allUsers, so after the loop it matches allUsers in order and no search
                        // text is reapplied.
                        userAdapter.allUsers.add(filterUserPojo);
                        userAdapter.filteredUsers.removeAll(userAdapter.filteredUsers);
                        userAdapter.filteredUsers.addAll(userAdapter.allUsers);
                    }
                }
                else {
                    // With no responseList array and search text present, the list is cleared only
                    // if it holds exactly one user; with no search text it is cleared, so an error
                    // body such as a server message empties the list and shows the error view.
                    if (!searchQuery.isEmpty())
                    {
                        if (userAdapter.allUsers.size()==1)
                        {
                            userAdapter.allUsers.clear();
                            userAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        userAdapter.allUsers.clear();
                    }

                }
                // The error view replaces the list whenever allUsers ends up empty, including
                // after an empty responseList array.
                userAdapter.notifyDataSetChanged();
                if (userAdapter.allUsers.size() > 0) {
                    errorMessageView.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    errorMessageView.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
