/*
 * Lets the user pick group members to add to a video room, posts the picks to the server and
 * returns them to the calling screen. onCreate recovers the access token and company id from the
 * session, reads the room, group and users to exclude from the intent, and then fetches the
 * group's users. Both server calls use this activity as their Retrofit callback, and the
 * requestType field, set just before each enqueue, tells onResponse and handleResponse which reply
 * arrived. Tapping a row in the vertical list toggles that user into calledUsers, which is shown
 * in a horizontal strip, up to a plan-based cap. Tapping a strip item removes it, and a receiver
 * registered from onStart to onStop reacts to lead and team-archived broadcasts.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.AddParticipantAdapter;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.User;
import com.beltara.models.UserListModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

/**
 * Serves as its own adapter listener, search listener, click listener and Retrofit callback, so
 * every reply to the group fetch and the add-participants call arrives in onResponse/onFailure
 * below.
 */
public class AddVideoParticipantActivity extends AppCompatActivity implements AddParticipantAdapter.SelectUser, SearchView.OnQueryTextListener, HorizontalUserListAdapter.DeletedUser, View.OnClickListener, Callback<ResponseBody> {

    /**
     * Tag of the latest request sent through this activity's callback: 201 for the group-user
     * fetch, 101 for adding participants, and 8 for the logout path in handleResponse. It is one
     * field, so it only ever holds the tag of the most recently enqueued call.
     */
    private int requestType;
    private DeCryptor decryptor;
    /**
     * Base64-decoded ciphertext and IV pairs from the session, passed to decryptData under the
     * aliases "accessToken" and "companyId".
     */
    private byte[] encryptedAccessToken;
    private byte[] accessTokenIv;
    private byte[] encryptedCompanyId;
    private byte[] companyIdIv;
    private RecyclerView participantRecycler, selectedRecycler;
    private AddParticipantAdapter participantAdapter;
    private RelativeLayout selectedContainer;
    private HorizontalUserListAdapter selectedAdapter;
    /**
     * users holds the fetched group users minus preselectedUsers, calledUsers holds the picks in
     * the order they were tapped and backs the horizontal strip, and preselectedUsers comes from
     * the "userList" extra.
     */
    private List<User> users, calledUsers, preselectedUsers;
    private ImageView callButton, noDataImage;
    private ProgressBar progressBar;
    /**
     * Stay empty when the matching intent extras are absent, and are then sent as empty strings in
     * the request JSON.
     */
    private String roomId = "", groupId = "", groupName = "";
    private APIInterface apiInterface;
    private SearchView searchView;
    /**
     * Remain empty if decryption throws, in which case requests carry a bare "Bearer " header.
     */
    private String accessToken = "", companyId = "";
    private SessionManager sessionManager;
    private boolean searching;
    private String planName;
    /**
     * Starts at the number of preselected users so the plan cap counts people already in the call;
     * for example, 2 preselected users on a Starter plan leave room for 2 more picks.
     */
    private int selectedCount = 0;
    /**
     * Cleared by the first lead broadcast, so later lead broadcasts show nothing for the lifetime
     * of this activity instance.
     */
    private boolean leadDialogPending = true;

    /**
     * Registered in onStart for the "DASHBOARD_ACTIVITY" action and unregistered in onStop, so it
     * only fires while the screen is visible.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getStringExtra("type")) {
                    case "SYSTEM_NOTIFICATION_TYPE"://LEAD
                        // Shows the lead dialog once; the flag is cleared before the dialog is
                        // built, so a second broadcast arriving while it is open does not stack
                        // another dialog.
                        if (leadDialogPending) {
                            leadDialogPending = false;
                            new androidx.appcompat.app.AlertDialog.Builder(AddVideoParticipantActivity.this, R.style.AlertDialogTheme)
                                    .setTitle(R.string.new_lead_assigned)
                                    .setPositiveButton(AddVideoParticipantActivity.this.getString(R.string.view), (dialog, which) -> startActivity(new Intent(AddVideoParticipantActivity.this, LeadInvitationActivity.class)))
                                    .setNegativeButton(AddVideoParticipantActivity.this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
                        }
                        break;
                    // The OK button passes the companyId carried by the broadcast, not the
                    // session's company id, to exitArchivedCompany; the dialog cannot be
                    // cancelled, so OK is the only way out.
                    case "TEAM_ARCHIVED":
                        new androidx.appcompat.app.AlertDialog.Builder(AddVideoParticipantActivity.this, R.style.AlertDialogTheme).setTitle(R.string.your_team_confirm_msg).
                                setPositiveButton(AddVideoParticipantActivity.this.getString(R.string.ok), (dialog, which) -> exitArchivedCompany(intent.getStringExtra("companyId"))).setCancelable(false).show();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_participant);

        sessionManager = new SessionManager(this);
        participantRecycler = findViewById(R.id.rv_add_participant);
        selectedRecycler = findViewById(R.id.rv_hr_add_part);
        selectedContainer = findViewById(R.id.contact_hr_container);
        callButton = findViewById(R.id.img_connect_contact_call);
        progressBar = findViewById(R.id.progress_bar_add_part);
        noDataImage = findViewById(R.id.img_add_no_data);
        calledUsers = new ArrayList<>();
        callButton.setOnClickListener(this);
        preselectedUsers = new ArrayList<>();
        users = new ArrayList<>();
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        try {
            // Runs on API 23 and above, where the session stores Base64 ciphertext with a separate
            // Base64 IV; on older levels the stored values are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();

                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                //Obtain the original access token  by decrypting it
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);

                //Obtain the original company id by decrypting it
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                //Obtain the original access token without decrypting for API level less than 23
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        if (getIntent().hasExtra("roomId"))
            roomId = getIntent().getStringExtra("roomId");
        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
            Util.printLog("Group post ", "grp id : " + groupId);
        }
        if (getIntent().hasExtra("groupName"))
            groupName = getIntent().getStringExtra("groupName");

        // The unchecked cast expects the extra to be a serialized List<User>; its size seeds
        // selectedCount.
        if (getIntent().hasExtra("userList")) {
            preselectedUsers = (List<User>) getIntent().getSerializableExtra("userList");
            selectedCount = preselectedUsers.size();
        }

        planName = sessionManager.getPlanName();
        // Must run after the extras are read, because the request body uses groupId.
        fetchGroupUsers();

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Dispatches a successful or unhandled reply by requestType. For 101 it reads "message" and
     * "room"; if either is missing, getString throws JSONException, which is only logged, so the
     * activity stays open and sets no result.
     */
    private void handleResponse(String response, int responseCode, int requestType) {
        try {
            progressBar.setVisibility(View.GONE);
            if (requestType == 101) {
                JSONObject jsonObject = new JSONObject(response);
                String displayMsg = jsonObject.getString("message");
                Util.printLog("AddPart", "RoomId : " + jsonObject.getString("room"));
                Util.displayMessage(displayMsg, this);
                Intent intent = new Intent();
                // calledUsers is an ArrayList, so the Serializable cast holds; the caller receives
                // the picks under "calledUserList".
                intent.putExtra("calledUserList", (Serializable) calledUsers);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestType == 201)
                populateUsers(new Gson().fromJson(response, UserListModel.class));
            else if (requestType == 8) {
                // For tag 8, wipes the session and opens the phone-number screen as a fresh task
                // with the "logout" marker.
                Util.clearSessionData(this);
                Intent myIntent = new Intent(this, PhoneNumberKT.class);
                myIntent.putExtra("mComing", "logout");
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
            }
        } catch (JSONException e) {
            Util.printLog("Add Participant", "Exception : " + e.getMessage());
        }
    }

    /**
     * Called only once the user list has arrived, so participantAdapter and selectedAdapter stay
     * null until then; the search handlers check for this.
     */
    private void setupAdapters() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        participantRecycler.setHasFixedSize(true);
        participantRecycler.setLayoutManager(layoutManager);
        participantAdapter = new AddParticipantAdapter(users, this, this);
        participantRecycler.setAdapter(participantAdapter);

        LinearLayoutManager hrLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(hrLayoutManager);
        selectedAdapter = new HorizontalUserListAdapter(this, this);
        selectedRecycler.setAdapter(selectedAdapter);
    }

    /**
     * Rebuilds users from the server reply. If the reply has no users, the adapters are never
     * created and the no-data image stays hidden.
     */
    private void populateUsers(UserListModel userListModel) {
        if (users != null) users.clear();
        if (userListModel.getUsers() != null && userListModel.getUsers().size() > 0) {
            // Uses User.equals to drop everyone already in the call. If that leaves nothing, the
            // no-data image appears, but the adapters are still built over the empty list.
            userListModel.getUsers().removeAll(preselectedUsers);
            users.addAll(userListModel.getUsers());
            if (users.size() == 0) noDataImage.setVisibility(View.VISIBLE);
            setupAdapters();
        }
    }

    /**
     * Sends {roomId, groupId, groupName, users:[{userId, userName}]} with one entry per picked
     * user; with no picks, the users array is empty.
     */
    private void startCall() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                JSONObject request = new JSONObject();
                request.put("roomId", roomId);
                request.put("groupId", groupId);
                request.put("groupName", groupName);
                JSONArray array = new JSONArray();
                for (int i = 0; i < calledUsers.size(); i++) {
                    JSONObject jo = new JSONObject();
                    jo.put("userId", calledUsers.get(i).getUserId());
                    jo.put("userName", calledUsers.get(i).getName());
                    array.put(jo);
                }
                request.put("users", array);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
                // Set before enqueue so that onResponse routes the reply to the finishing branch
                // of handleResponse.
                requestType = 101;
                apiInterface.addVideoParticipants(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the group's members. When offline it only shows a message, so the list
     * stays empty and no adapters exist.
     */
    private void fetchGroupUsers() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressBar.setVisibility(View.VISIBLE);
                // Blocks all touches on the window until onResponse or onFailure clears the flag.
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject request = new JSONObject();
                request.put("groupId", groupId);
                Util.printLog("Group post ", "grp id : " + groupId);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
                requestType = 201;
                apiInterface.getGroupUsers(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the archived company through its own anonymous callback, so it neither reads nor
     * changes requestType.
     */
    private void exitArchivedCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressBar.setVisibility(View.VISIBLE);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The exit call carries an empty JSON-typed body; only the path id and the token
                // identify the request.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.exitCompany(companyId, requestBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        AddVideoParticipantActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Logs the user out only when the call succeeds with a body. A failure
                        // shows a generic error message.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(AddVideoParticipantActivity.this);
                                Intent myIntent = new Intent(AddVideoParticipantActivity.this, PhoneNumberKT.class);
                                myIntent.putExtra("mComing", "logout");
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(myIntent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else
                            Util.displayMessage(getString(R.string.something_went_wrong), AddVideoParticipantActivity.this);
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        AddVideoParticipantActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), AddVideoParticipantActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a tapped row. A selected user is removed from calledUsers by case-insensitive userId
     * match; an unselected one is added if the cap is not yet reached.
     */
    @Override
    public void onUserSelected(User user, int position) {
        if (users != null && users.contains(user)) {
            if (user.isSelected()) {
                selectedCount--;
                user.setSelected(false);
                if (calledUsers != null) {
                    for (int i = 0; i < calledUsers.size(); i++) {
                        // The match is by userId rather than object identity, so the strip entry
                        // is found even if calledUsers holds a different User instance with the
                        // same id.
                        if (calledUsers.get(i).getUserId().equalsIgnoreCase(user.getUserId())) {
                            calledUsers.remove(i);
                            selectedAdapter.notifyItemRemoved(i);
                            // Rebinds the items after the removed index so their positions stay
                            // consistent with calledUsers.
                            selectedAdapter.notifyItemRangeChanged(i, calledUsers.size());
                            participantAdapter.notifyItemChanged(position);
                            if (calledUsers.size() == 0) selectedContainer.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            } else {
                // The Starter plan caps selectedCount at 4 and any other plan caps it at 10; the
                // count includes preselected users, so 1 preselected user plus 3 picks blocks the
                // next tap on Starter.
                if (planName.equalsIgnoreCase("Starter")) {
                    if (selectedCount != 4) {
                        // Guards against adding the same user twice if a row is tapped again
                        // before it rebinds.
                        if (!calledUsers.contains(user)) {
                            selectedCount++;
                            user.setSelected(true);
                            selectedContainer.setVisibility(View.VISIBLE);
                            // Remembers the user's row index in the vertical list.
                            user.setParentPosition(position);
                            calledUsers.add(user);
                            // Hands the strip adapter the same calledUsers list that this activity
                            // mutates later.
                            selectedAdapter.setUsers(calledUsers);
                            participantAdapter.notifyItemChanged(position);
                        }
                    } else
                        Util.displayMessage(getString(R.string.you_can_have_only) + "4" + getString(R.string.participant_in_the_call), this);
                } else {
                    if (selectedCount != 10) {
                        if (!calledUsers.contains(user)) {
                            selectedCount++;
                            user.setSelected(true);
                            selectedContainer.setVisibility(View.VISIBLE);
                            user.setParentPosition(position);
                            calledUsers.add(user);
                            selectedAdapter.setUsers(calledUsers);
                            participantAdapter.notifyItemChanged(position);
                        }
                    } else
                        Util.displayMessage(getString(R.string.you_can_have_only) + "10" + getString(R.string.participant_in_the_call), this);
                }
            }
        }
    }

    /**
     * Handles a tap on the horizontal strip, where position is the index in calledUsers rather
     * than in users. selectedCount drops before any check, even when the user is not found in
     * calledUsers.
     */
    @Override
    public void onUserClick(User user, int position) {
        selectedCount--;
        Util.printLog("Add Part", "deleteUser Current Count : " + selectedCount);
        if (calledUsers != null && calledUsers.size() > 0) {
            if (calledUsers.contains(user)) {
                // Removes by strip index, which assumes that index still lines up with
                // calledUsers.
                calledUsers.remove(position);
                selectedAdapter.notifyItemRemoved(position);
                selectedAdapter.notifyItemRangeChanged(position, calledUsers.size());
                if (calledUsers.size() == 0) selectedContainer.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).equals(user)) {
                // Flips the row's selected flag rather than forcing it off, then rebinds only that
                // row.
                if (users.get(i).isSelected()) users.get(i).setSelected(false);
                else users.get(i).setSelected(true);
                participantAdapter.notifyItemChanged(i);
                break;
            }
        }
        // While a search filter is active, the adapter is also asked to deselect the user, since
        // the visible rows may come from a filtered list.
        if (searching) participantAdapter.deselectUser(user);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no "calledUserList" extra, unlike the result set after a
        // completed add-participants call.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == callButton) startCall();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_serach, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search_contact);
        // Opens the search field as soon as the menu is built.
        searchItem.expandActionView();
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.mipmap.cancel);
        searchView.setQueryHint(getString(R.string.search_dot));

        // Set on click listener
        closeButton.setOnClickListener(v -> {
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed(); //Collapse the action view
            searching = false;
        });
        searchView.setOnQueryTextListener(this);
        return true;
    }

    /**
     * On a network failure it only restores the progress bar and touch handling, with no message,
     * so the user can retry.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until the list has loaded. Any non-empty text filters the adapter, and empty
     * text restores the full users list; searching stays true until the close button is used.
     */
    @Override
    public boolean onQueryTextChange(String charSequence) {
        if (participantAdapter == null) return false;
        if (charSequence.length() >= 1) {
            searching = true;
            participantAdapter.getFilter().filter(charSequence);
        } else participantAdapter.setFilteredUsers(users);
        return false;
    }

    /**
     * Mirrors onQueryTextChange, so submitting the query applies the same filter.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        if (participantAdapter == null) return false;
        if (s.length() >= 1) {
            searching = true;
            participantAdapter.getFilter().filter(s);
        } else participantAdapter.setFilteredUsers(users);
        return false;
    }

    /**
     * Routes by HTTP status. 200 hands the body to handleResponse; 401 logs out with the error
     * body; 406 starts the privacy-policy update; 500 and 412 show the server's "message"; any
     * other code hands the error body to handleResponse under the current requestType.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        // Restores touch before parsing, so the window is usable again even if handling throws.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            if (response.code() == 200)
                handleResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
            else if (response.code() == 401)
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
            else if (response.code() == 406) {
                Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 500 || response.code() == 412) {
                try {
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start/stop cycle registers and
        // unregisters exactly once.
        if (receiver != null) unregisterReceiver(receiver);
    }

}
