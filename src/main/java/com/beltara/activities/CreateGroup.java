/*
 * Shows a paged list of users and groups fetched from the server, lets the user search and tick
 * entries, and then, depending on flags passed in the launching intent, creates a task, adds
 * participants to an existing group, returns a reporting-manager selection as the activity result,
 * or opens the next step of group creation. onCreate reads the session credentials and intent
 * extras, seeds the adapter with any preselected entries and loads the first page; scrolling to
 * the last loaded row loads the next page, and typing in the SearchView sends a search. Every
 * request except the logout shares this activity as its Retrofit callback: onResponse works out
 * each call's type from pendingRequestTypes or requestType, and handleResponseData then branches
 * on that type. The window ignores touches while a request is in flight, and the broadcast
 * receiver only handles notifications between onStart and onStop.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.CreateGroupAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
 * Listens for clicks on the invite button and the floating action button. It is also the Retrofit
 * callback for the page, search, add-user, create-task and helpdesk requests, all enqueued with
 * this; the team-archived logout uses its own anonymous callback instead.
 */
public class CreateGroup extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
    /**
     * Entries preselected by the caller, read from the "selectedData" extra and copied into the
     * adapter's map by id. In reporting-manager mode, back navigation returns this list as it is
     * whenever the adapter has any selection.
     */
    public ArrayList<ContactDetailsParcelable> selectedData;
    /**
     * Read from the "reportingManager" extra. It makes requests ask for "task" rows, gives the
     * reporting-manager flag to group rows, and makes the action button return the selection as
     * the result.
     */
    public boolean reportingManager = false;
    public ImageView fab;
    private ListView contactsList;
    private CreateGroupAdapter adapter;
    private SearchView searchView;
    private CheckBox selectAllCheckBox;
    private ProgressBar progressBar;
    private RelativeLayout noDataLayout;
    /**
     * First character of the last name appended to allContacts, starting as a space. It persists
     * across pages, so a page whose first name starts with the same letter as the previous page's
     * last name gets no new section mark.
     */
    private String previousFirstChar = " ";
    private APIInterface apiInterface;
    private DeCryptor deCryptor;
    /**
     * Mode flags read from the intent. onClick checks createTask first, then addParticipant or
     * addParticipantTask, then reportingManager; loggedInUserRequired only adds a request field.
     */
    private boolean addParticipant = false, createTask = false, addParticipantTask = false, loggedInUserRequired;
    /**
     * accessToken and companyId stay empty if reading them in onCreate throws, and every later
     * request is then built with those empty values.
     */
    private String accessToken = "", companyId = "", groupId = "";
    /**
     * Base64-decoded ciphertext and IV pairs that are passed to DeCryptor in onCreate; the
     * decrypted values go into accessToken and companyId.
     */
    private byte[] encryptedAccessToken;
    private byte[] accessTokenIv;
    private byte[] encryptedCompanyId;
    private byte[] companyIdIv;
    /**
     * Number of list rows that the loaded pages supply. The scroll listener compares the last
     * visible position with pageOffset - 1 to decide when to fetch more.
     */
    private int pageOffset = 0;
    /**
     * Keeps overlapping page loads out while the last row stays visible and onScroll keeps firing.
     * onScroll sets it, and it is cleared after a reply is handled or a call fails.
     */
    private boolean isLoading = false;
    // Request types, matched against requestType when a response arrives
    private int typeParticipants = 0;
    private int typeAddUsers = 3;
    private int typeCreateTask = 4;
    private int typeSearch = 2;
    /**
     * Holds the type of the most recently enqueued request. Page and search calls also record
     * their own type in pendingRequestTypes, which onResponse prefers; any other reply is
     * interpreted as the latest request type. The helpdesk
     * email uses the literal 7, which is not among the fields above.
     */
    private int requestType;
    /**
     * Maps each in-flight page or search call to its type. onResponse and onFailure remove the
     * entry, so the map only holds calls that have not yet finished. Add-user, create-task and
     * helpdesk calls are not recorded, so they fall back to requestType.
     */
    private final Map<Call<ResponseBody>, Integer> pendingRequestTypes = new HashMap<>();
    /**
     * The most recent search call, compared by identity so that only its reply updates the list.
     * It is set to null when the query is cleared, so every search reply that arrives later is
     * dropped.
     */
    private Call<ResponseBody> latestSearchCall;
    /**
     * Total number of rows skipped in the InviteUser flow across all loaded pages. It is added to
     * pageOffset to build the server skip value.
     */
    private int excludedRows = 0;
    /**
     * Id of a user left out of both the paged list and the search results when comingFrom is
     * "InviteUser".
     */
    private String reportingUserId = "";
    private String comingFrom = "";

    /**
     * Lets the new-lead dialog appear at most once for this activity instance, whichever button is
     * pressed.
     */
    private boolean newLeadAlertPending = true;

    /**
     * Task fields parsed from the "task_details" extra. The create-task branch of onClick puts the
     * selected user ids under "users" and sends this object as the request body.
     */
    private JSONObject taskDetails;


    /**
     * Handles broadcasts by their "type" extra, compared case-insensitively: a system
     * notification, a video call, or a team being archived. Any other type is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {

                if (newLeadAlertPending) {

                    // The flag is cleared before the dialog is built, so further system
                    // notifications do not stack more dialogs on top of the first.
                    newLeadAlertPending = false;
                    new AlertDialog.Builder(CreateGroup.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (di, i) -> {
                                startActivity(new Intent(CreateGroup.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, i) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call extras from the broadcast into the IncomingCallActivity intent;
                // notificationId is always sent as 0 from here.
                Intent intentVideoCall = new Intent(CreateGroup.this, IncomingCallActivity.class);
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                intentVideoCall.putExtra("accessToken", accessToken);
                intentVideoCall.putExtra("room", room);
                intentVideoCall.putExtra("groupName", groupName);
                intentVideoCall.putExtra("notificationId", 0);
                intentVideoCall.putExtra("groupId", groupId);
                intentVideoCall.putExtra("isAdmin", isAdmin);
                intentVideoCall.putExtra("senderUserName", senderUserName);
                intentVideoCall.putExtra("callId", callId);
                startActivity(intentVideoCall);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled, so OK is the only way out. OK logs out using the
                // companyId that came with the broadcast, not the session's own companyId.
                new AlertDialog.Builder(CreateGroup.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            handleTeamArchived(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };


    /**
     * Builds one row from the i-th object of a page and appends it to allContacts only; the caller
     * copies allContacts into displayedContacts after the whole page is parsed. A missing key
     * makes getString or getInt throw JSONException, which ends the page inside
     * handleResponseData's catch. Rows appended before the failure stay in allContacts. Position
     * is the index within the page, not within the whole list.
     */
    private void addParticipantFromJson(JSONArray memberData, int i) throws JSONException {
        ContactDetailsParcelable item = new ContactDetailsParcelable();
        item.setCompanyId(memberData.getJSONObject(i).getString("companyId"));
        item.setCreatedBy(memberData.getJSONObject(i).getString("createdBy"));
        item.setId(memberData.getJSONObject(i).getString("id"));
        item.setName(memberData.getJSONObject(i).getString("name"));
        item.setType(memberData.getJSONObject(i).getString("type"));
        item.setBaseImageUrl(memberData.getJSONObject(i).getString("baseImageUrl"));
        item.setBaseImageUrlThumbnail(memberData.getJSONObject(i).getString("baseImageUrlThumbnail"));
        item.setUserProfileUrlThumbnail(memberData.getJSONObject(i).getString("userProfileUrlThumbnail"));
        item.setUserProfileUrlThumbnail(memberData.getJSONObject(i).getString("userProfileUrlThumbnail"));
        item.setPosition(i);
        item.setMemberCount(memberData.getJSONObject(i).getInt("memberCount"));
        item.setRole(memberData.getJSONObject(i).getString("role"));
        item.setStatus(memberData.getJSONObject(i).getString("status"));
        item.setDesignation(memberData.getJSONObject(i).getString("designation"));
        item.setMobile(memberData.getJSONObject(i).getString("mobile"));
        item.setMobileCountryCode(memberData.getJSONObject(i).getString("mobileCountryCode"));
        item.setChecked(false);
        // Only group rows take the current reportingManager mode; user rows are always marked
        // false.
        if (item.getType().equalsIgnoreCase("group"))
            item.setReportingManager(reportingManager);
        else
            item.setReportingManager(false);
        // The name is trimmed first, so leading spaces do not affect the section letter. A name
        // that is empty after trimming makes charAt(0) throw, and that exception is caught by
        // handleResponseData.
        String s = String.valueOf(memberData.getJSONObject(i).getString("name").trim().charAt(0));
        // The comparison ignores case. For the names "Anil", "arun" and "Bela", firstChar comes
        // out as 1, 0 and 1, so only the first A-name and the B-name start a section.
        if (!previousFirstChar.equalsIgnoreCase(s)) {
            previousFirstChar = String.valueOf(memberData.getJSONObject(i).getString("name").trim().charAt(0));
            item.setFirstChar(1);
        } else {
            item.setFirstChar(0);
        }
        adapter.allContacts.add(item);
    }


    /**
     * Clears the touch block set by the helpdesk request, then shows a dialog that cannot be
     * cancelled. Pressing OK closes the dialog and finishes this activity.
     */
    private void showErrorAndFinish(String mMessage) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(mMessage)
                .setPositiveButton(getString(R.string.Ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Offers a helpdesk contact when the server reports a group limit. Cancel just closes the
     * dialog; the other button sends the request, and its reply ends in showErrorAndFinish.
     */
    private void showExceedGroupsDialog(String mMessage) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(mMessage)
                .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setPositiveButton(getString(R.string.contact_helpdesk), (dialogInterface, i) -> {
                    if (!ConnectionUtil.isNetworkAvailable(CreateGroup.this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), this);
                    } else {
                        // Touches stay blocked until onResponse or onFailure clears the flag.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        JSONObject jsonObject = new JSONObject();
                        // The helpdesk request carries an empty JSON object; companyId and the
                        // bearer token go as separate arguments.
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        // This call is not stored in pendingRequestTypes, so its reply is routed
                        // by requestType alone. Any request that sets requestType before this
                        // reply arrives changes how the reply is handled.
                        requestType = 7;
                        apiInterface.sendEmailToSuperAdmin(companyId, body, "Bearer " + accessToken).enqueue(this);
                    }
                }).setCancelable(false)
                .show();
    }


    /**
     * Sends a logout request with its own callback, so requestType and pendingRequestTypes are
     * left untouched. A successful reply with a body clears the session data and restarts at the
     * phone-number screen; a successful reply without a body only hides the progress bar.
     */
    private void handleTeamArchived(String compId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(CreateGroup.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The logout body is an empty string, not a JSON object.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(compId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(CreateGroup.this);
                                Intent intent = new Intent(CreateGroup.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK empties the back stack, so back
                                // navigation cannot return to this screen after logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), CreateGroup.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), CreateGroup.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * response is the body text, or one of the markers "EXCEPTION" and "NO_INTERNET". callType is the
     * type recorded for the call, or else the requestType when the reply arrived. Any parse error
     * lands in the catch below.
     */
    private void handleResponseData(String response, int code, int callType) {
        try {
            // The progress bar and touch block are cleared first, on every path including the
            // error markers. The action button comes back except after a create-task reply,
            // because onClick hides it while the task is being created.
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (callType != typeCreateTask) {
                fab.setVisibility(View.VISIBLE);
            }
            // The error markers restore the action button even in the create-task case, so the
            // user can try again.
            if (response.equals("EXCEPTION")) {
                Util.displayMessage(getString(R.string.something_went_wrong), this);
                if (fab.getVisibility() == View.GONE) {
                    fab.setVisibility(View.VISIBLE);
                }
            } else if (response.equals("NO_INTERNET")) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                if (fab.getVisibility() == View.GONE) {
                    fab.setVisibility(View.VISIBLE);
                }
            } else {
                if (code == 412 || code == 500) {
                    if (fab.getVisibility() == View.GONE) {
                        fab.setVisibility(View.VISIBLE);
                    }
                    // The server message is matched case-insensitively against two string
                    // resources. A match opens the helpdesk dialog, and any other message is
                    // passed to Util.displayMessage.
                    JSONObject jsonObject = new JSONObject(response);
                    String mMessage = jsonObject.getString("message");
                    if (mMessage.equalsIgnoreCase(getString(R.string.txt_exceed_groups)) || mMessage.equalsIgnoreCase(getString(R.string.txt_exceed_groups_2))) {
                        showExceedGroupsDialog(mMessage);
                    } else {
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                    return;
                }
                // A "participants" value that is a String rather than an array means the page has
                // no rows. The empty-state layout only replaces the list on the first page
                // (pageOffset 0); on later pages the rows already shown stay, and pageOffset does
                // not change.
                if (callType == typeParticipants) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("participants") instanceof String) {
                        if (pageOffset == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            fab.setVisibility(View.GONE);
                            contactsList.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        fab.setVisibility(View.VISIBLE);
                        contactsList.setVisibility(View.VISIBLE);
                        JSONArray memberData = jsonObject.getJSONArray("participants");
                        int excludedOnPage = 0;
                        for (int i = 0; i < memberData.length(); i++) {
                            // In the InviteUser flow the reporting user's row is skipped and
                            // counted in excludedOnPage; that count then adjusts pageOffset and
                            // excludedRows after the loop.
                            if (comingFrom.equals("InviteUser")) {
                                if (!reportingUserId.equals(memberData.getJSONObject(i).getString("id")))
                                    addParticipantFromJson(memberData, i);
                                else
                                    excludedOnPage++;
                            } else {
                                addParticipantFromJson(memberData, i);
                            }
                        }
                        // removeAll with the list itself empties it, and the list is then refilled
                        // with all loaded rows. A page that arrives while a search is showing
                        // therefore replaces the search results with the full list.
                        adapter.displayedContacts.removeAll(adapter.displayedContacts);
                        adapter.displayedContacts.addAll(adapter.allContacts);
                        adapter.notifyDataSetChanged();
                        // pageOffset counts the rows shown from the loaded pages: it grows by 15
                        // after every page, less any row left out in the InviteUser flow, and
                        // excludedRows keeps the left-out rows so loadParticipants can send the
                        // server skip. The offset also grows by 15 when a page returns fewer rows.
                        // For example, 15 rows and then 7 rows give offset 30 with only 22 rows,
                        // so the last visible position never reaches 29 and scrolling starts no
                        // further load.
                        pageOffset += 15 - excludedOnPage;
                        // For example, if one row was left out on each of two pages, excludedRows
                        // is 2 and the third request sends skip 28 + 2 = 30.
                        excludedRows += excludedOnPage;
                    }
                } else if (callType == typeAddUsers) {
                    // Only a reply that has a "message" key ends this screen with RESULT_OK; a
                    // reply without one leaves the selection on screen.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("message")) {
                        Util.displayMessage(jsonObject.getString("message"), this);
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                    }
                } else if (callType == typeSearch) {
                    // Search results replace only displayedContacts; allContacts is left as it is,
                    // so clearing the query restores every loaded page.
                    adapter.displayedContacts.removeAll(adapter.displayedContacts);
                    JSONObject jsonObject = new JSONObject(response);
                    // Android's getString turns an array into its JSON text, so a real result
                    // array never equals the marker and is parsed below; the comparison ignores
                    // case.
                    if (!"No Record found".equalsIgnoreCase(jsonObject.getString("participants"))) {
                        JSONArray memberData = jsonObject.getJSONArray("participants");
                        for (int i = 0; i < memberData.length(); i++) {
                            if (comingFrom.equals("InviteUser")) {
                                if (!reportingUserId.equals(memberData.getJSONObject(i).getString("id"))) {
                                    // Search rows take fewer fields than page rows: they get only
                                    // the profile thumbnail URL, and firstChar is never set, so no
                                    // section marks come from search results.
                                    ContactDetailsParcelable item = new ContactDetailsParcelable();
                                    item.setCompanyId(memberData.getJSONObject(i).getString("companyId"));
                                    item.setId(memberData.getJSONObject(i).getString("id"));
                                    item.setName(memberData.getJSONObject(i).getString("name"));
                                    item.setType(memberData.getJSONObject(i).getString("type"));
                                    item.setPosition(i);
                                    item.setMemberCount(memberData.getJSONObject(i).getInt("memberCount"));
                                    item.setRole(memberData.getJSONObject(i).getString("role"));
                                    item.setStatus(memberData.getJSONObject(i).getString("status"));
                                    item.setDesignation(memberData.getJSONObject(i).getString("designation"));
                                    item.setMobile(memberData.getJSONObject(i).getString("mobile"));
                                    item.setMobileCountryCode(memberData.getJSONObject(i).getString("mobileCountryCode"));
                                    item.setUserProfileUrlThumbnail(memberData.getJSONObject(i).getString("userProfileUrlThumbnail"));
                                    item.setChecked(false);
                                    if (item.getType().equalsIgnoreCase("group"))
                                        item.setReportingManager(reportingManager);
                                    else
                                        item.setReportingManager(false);
                                    adapter.displayedContacts.add(item);
                                }
                            } else {
                                ContactDetailsParcelable item = new ContactDetailsParcelable();
                                item.setCompanyId(memberData.getJSONObject(i).getString("companyId"));
                                item.setId(memberData.getJSONObject(i).getString("id"));
                                item.setName(memberData.getJSONObject(i).getString("name"));
                                item.setType(memberData.getJSONObject(i).getString("type"));
                                item.setPosition(i);
                                item.setMemberCount(memberData.getJSONObject(i).getInt("memberCount"));
                                item.setRole(memberData.getJSONObject(i).getString("role"));
                                item.setStatus(memberData.getJSONObject(i).getString("status"));
                                item.setDesignation(memberData.getJSONObject(i).getString("designation"));
                                item.setMobile(memberData.getJSONObject(i).getString("mobile"));
                                item.setMobileCountryCode(memberData.getJSONObject(i).getString("mobileCountryCode"));
                                item.setUserProfileUrlThumbnail(memberData.getJSONObject(i).getString("userProfileUrlThumbnail"));
                                item.setChecked(false);
                                if (item.getType().equalsIgnoreCase("group"))
                                    item.setReportingManager(reportingManager);
                                else
                                    item.setReportingManager(false);
                                adapter.displayedContacts.add(item);
                            }
                        }
                    } else {
                        // Without any results the action button is hidden, which overrides the
                        // earlier step that made it visible.
                        fab.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (callType == typeCreateTask) {
                    JSONObject jsonObject = new JSONObject(response);
                    // A create-task reply counts as success only when it carries a groupId;
                    // without one nothing happens besides clearing isLoading.
                    if (jsonObject.has("groupId")) {
                        // The task's group and group-admin topics are subscribed to only when the
                        // message service exists and reports a connection; otherwise this step is
                        // skipped without a message.
                        if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                            String topic = MqttUtil.getGroupTopic(companyId, jsonObject.getString("groupId"));
                            String adminTopic = MqttUtil.getGroupAdminTopic(companyId, jsonObject.getString("groupId"));
                            MessageService.getInstance().subscribe(topic, 1);
                            MessageService.getInstance().subscribe(adminTopic, 1);
                        }

                        // The success screen opens only through GroupTaskListAPI's onSuccess
                        // callback. onError is empty, so on error the screen stays as it is.
                        new GroupTaskListAPI(this, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(CreateGroup.this, CreateGroupSuccess.class);
                                intent.putExtra("Task", "task");
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                    }
                }else if (callType == 7){
                    // Reply to the helpdesk email request: its "message" is shown in a dialog, and
                    // pressing OK finishes the activity.
                    JSONObject jsonObject = new JSONObject(response);
                    showErrorAndFinish(jsonObject.getString("message"));
                }
                // isLoading is cleared here after a parsed response, and also on a 412/500 reply
                // or onFailure. An EXCEPTION or NO_INTERNET reply or a parse error leaves it set,
                // so scrolling starts no further page loads.
                isLoading = false;
            }
        } catch (Exception e) {
            // Example: the first page parses and pageOffset becomes 15; then row 3 of the second
            // page lacks "designation". The rows parsed before it sit in allContacts but are not
            // displayed, pageOffset stays 15, and the select-all box is hidden.
            e.printStackTrace();
            if (pageOffset == 15) {
                selectAllCheckBox.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Requests the next page starting at pageOffset + excludedRows, with no name filter and empty
     * designation and city filters. onCreate calls it for the first page and the scroll listener
     * for every later one. Without a network it only shows a message and sends nothing.
     */
    public void loadParticipants() {
        try {

            if (!ConnectionUtil.isNetworkAvailable(CreateGroup.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Touches stay blocked until onResponse or onFailure clears the flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupId", groupId);
                jsonObject.put("designation", new JSONArray());
                jsonObject.put("city", new JSONArray());
                jsonObject.put("name", "");
                // Rows left out in the InviteUser flow are added back, so the server skip goes
                // 0, 15, 30 as in the usual case.
                jsonObject.put("skip", pageOffset + excludedRows);
                // Task, task-participant and reporting-manager modes ask for "task" rows;
                // new-group and add-participant modes ask for "group" rows.
                if (addParticipantTask || createTask || reportingManager) {
                    jsonObject.put("requestFor", "task");
                } else {
                    jsonObject.put("requestFor", "group");
                }
                // The field is sent only when the flag is true; otherwise the key is absent from
                // the body.
                if (loggedInUserRequired) {
                    jsonObject.put("isLoggedInUserRequired", true);
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = typeParticipants;
                Call<ResponseBody> participantsCall = apiInterface.listGroupParticipants(companyId, body, "Bearer " + accessToken);
                // The type is recorded before enqueue so the mapping is already present when the
                // callback looks it up.
                pendingRequestTypes.put(participantsCall, typeParticipants);
                participantsCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the query as "name" with the same filters as loadParticipants but no "skip", so
     * results are not paged. A null or empty groupId is sent as an empty string. Each keystroke
     * sends a new request, and onResponse keeps only the reply to the newest one.
     */
    public void searchParticipants(String name) {
        try {

            if (!ConnectionUtil.isNetworkAvailable(CreateGroup.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject();
                if (groupId != null && groupId.length() > 0) {
                    jsonObject.put("groupId", groupId);
                } else {
                    jsonObject.put("groupId", "");
                }
                jsonObject.put("designation", new JSONArray());
                jsonObject.put("city", new JSONArray());
                jsonObject.put("name", name);

                if (addParticipantTask || createTask || reportingManager) {
                    jsonObject.put("requestFor", "task");
                } else {
                    jsonObject.put("requestFor", "group");
                }
                if (loggedInUserRequired) {
                    jsonObject.put("isLoggedInUserRequired", true);
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = typeSearch;
                // Replacing latestSearchCall makes any search still in flight stale; onResponse
                // drops its reply on arrival.
                latestSearchCall = apiInterface.listGroupParticipants(companyId, body, "Bearer " + accessToken);
                pendingRequestTypes.put(latestSearchCall, typeSearch);
                latestSearchCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In reporting-manager mode the result carries the original selectedData when the adapter has
     * any selection, and an empty list when it has none; "inActive" is always an empty string.
     * Other modes just finish with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (reportingManager) {
            if (adapter.selectedContacts.size() > 0) {
                Intent intent = new Intent(this, AddUserMultiOption.class);
                intent.putExtra("inActive", "");
                intent.putParcelableArrayListExtra("list", selectedData);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
            } else {
                Intent intent = new Intent(this, AddUserMultiOption.class);
                intent.putExtra("inActive", "");
                intent.putParcelableArrayListExtra("list", new ArrayList<>());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // btn_invite opens InviteUser without finishing this screen. For the action button, the
        // mode flags are checked in a fixed order: create task, then add participants, then
        // reporting manager, and otherwise a new group.
        switch (v.getId()) {
            case R.id.btn_invite:
                startActivity(new Intent(CreateGroup.this, InviteUser.class));
                break;
            case R.id.fab:
                if (createTask) {
                    try {
                        if (!ConnectionUtil.isNetworkAvailable(CreateGroup.this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), this);
                        } else {
                            // An empty selection only shows a message and sends no request.
                            if (adapter.selectedContacts.size() == 0) {
                                Util.displayMessage(getString(R.string.txt_no_contact_selected), this);
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // The button is hidden while the task is created so it cannot be
                                // pressed twice; handleResponseData shows it again on the error
                                // markers.
                                fab.setVisibility(View.GONE);
                                JSONArray jsonArray = new JSONArray();
                                for (Map.Entry<String, ContactDetailsParcelable> entry : adapter.selectedContacts.entrySet()) {
                                    // Only entries whose type is "user" go into the task; selected
                                    // groups are left out of the body.
                                    if ("user".equalsIgnoreCase(entry.getValue().getType())) {
                                        jsonArray.put(entry.getValue().getId());
                                    }
                                }
                                // put replaces any earlier "users" array, so a repeated attempt
                                // rebuilds it from the current selection.
                                taskDetails.put("users", jsonArray);
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), taskDetails.toString());
                                requestType = typeCreateTask;
                                apiInterface.createTask(companyId, body, "Bearer " + accessToken).enqueue(this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (addParticipant || addParticipantTask) {
                    try {
                        if (!ConnectionUtil.isNetworkAvailable(CreateGroup.this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), this);
                        } else {
                            if (adapter.selectedContacts.size() == 0) {
                                Util.displayMessage(getString(R.string.txt_no_contact_selected), this);
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                JSONObject jsonObject = new JSONObject();
                                JSONArray usersGroup = new JSONArray();
                                JSONArray users = new JSONArray();
                                // Entries of type "user" go to users, and every other type goes to
                                // usersGroup. For example, a selection of user u1 and group g1
                                // gives users ["u1"] and usersGroup ["g1"].
                                for (Map.Entry<String, ContactDetailsParcelable> entry : adapter.selectedContacts.entrySet()) {
                                    if ("user".equalsIgnoreCase(entry.getValue().getType())) {
                                        users.put(entry.getValue().getId());
                                    } else {
                                        usersGroup.put(entry.getValue().getId());
                                    }
                                }
                                // The target group is identified by the groupId extra; without
                                // that extra it is sent as an empty string.
                                jsonObject.put("_id", groupId);
                                jsonObject.put("usersGroup", usersGroup);
                                jsonObject.put("users", users);
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                                requestType = typeAddUsers;
                                apiInterface.addGroupParticipant(companyId, body, "Bearer " + accessToken).enqueue(this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ArrayList<ContactDetailsParcelable> data = new ArrayList<ContactDetailsParcelable>();
                    if (reportingManager) {
                        if (adapter.selectedContacts.size() > 0) {
                            // In reporting-manager mode every selected entry is returned, users
                            // and groups alike, as the "list" extra of the result.
                            for (Map.Entry<String, ContactDetailsParcelable> entry : adapter.selectedContacts.entrySet()) {
                                data.add(entry.getValue());
                            }
                            Intent intent = new Intent(this, AddUserMultiOption.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            intent.putExtra("inActive", "");
                            intent.putParcelableArrayListExtra("list", data);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                        } else {
                            Util.displayMessage(getString(R.string.txt_no_contact_selected), this);
                        }
                    } else {
                        // In new-group mode the selection is passed to CreateGroupName. This
                        // screen is not finished, so back navigation returns here with the
                        // selection still in place.
                        for (Map.Entry<String, ContactDetailsParcelable> entry : adapter.selectedContacts.entrySet()) {
                            data.add(entry.getValue());
                        }
                        if (data.size() == 0) {
                            Util.displayMessage(getString(R.string.txt_no_contact_selected), this);
                        } else {
                            Intent intent = new Intent(this, CreateGroupName.class);
                            intent.putExtra("list", data);
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager mSession = new SessionManager(this);
        // FLAG_SECURE is set before the layout is inflated, and only when the session has
        // screenshots turned off.
        if (!mSession.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.create_group);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        HashMap<String, ContactDetailsParcelable> map = new HashMap<>();
        apiInterface = APIClient.createServerRetrofit(CreateGroup.this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the token and company id are Base64 ciphertext that DeCryptor decrypts
            // with their IVs under the aliases "accessToken" and "companyId"; on older versions
            // the session values are used as they are. Any failure is logged and leaves the fields
            // empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(mSession.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(mSession.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(mSession.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(mSession.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = mSession.getAccessToken();
                companyId = mSession.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        TextView selectedContacts = findViewById(R.id.selectedContacts);
        contactsList = findViewById(R.id.contactsList);
        progressBar = findViewById(R.id.progress_bar);
        selectAllCheckBox = findViewById(R.id.selectAll);
        noDataLayout = findViewById(R.id.rl_no_data);
        Button btnInvite = findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        selectedContacts.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        // The listener reads the checkbox's own state. Checking it selects all rows through the
        // adapter, and unchecking it deselects them.
        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (selectAllCheckBox.isChecked()) {
                adapter.selectAll();
            } else {
                adapter.deselectAll();
            }
        });
        if (getIntent() != null) {
            if (getIntent().hasExtra("groupId")) {
                groupId = getIntent().getStringExtra("groupId");
            }
            if (getIntent().hasExtra("selectedData")) {
                selectedData = getIntent().getParcelableArrayListExtra("selectedData");
            }
            if (getIntent().hasExtra("userReportingId")) {
                reportingUserId = getIntent().getStringExtra("userReportingId");
            }
            if (getIntent().hasExtra("loggedInUserDetails")){
                loggedInUserRequired = getIntent().getBooleanExtra("loggedInUserDetails", false);
            }
            // The presence of comingFrom sets the add-participant title, but the mode block below
            // can set a different title afterwards.
            if (getIntent().hasExtra("comingFrom")){
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.add_participant));
                comingFrom = getIntent().getStringExtra("comingFrom");
            }
            if (getIntent().hasExtra("add_participant")) {
                addParticipant = getIntent().getBooleanExtra("add_participant", false);
            }
            if (getIntent().hasExtra("create_task")) {
                createTask = getIntent().getBooleanExtra("create_task", false);
            }
            if (getIntent().hasExtra("reportingManager")) {
                reportingManager = getIntent().getBooleanExtra("reportingManager", false);
            }
            if (getIntent().hasExtra("add_participant_task")) {
                addParticipantTask = getIntent().getBooleanExtra("add_participant_task", false);
            }
            // A missing or unparsable "task_details" extra leaves taskDetails null; the exception
            // is only printed.
            try {
                if (getIntent().hasExtra("task_details")) {
                    taskDetails = new JSONObject(getIntent().getStringExtra("task_details"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The title follows the same priority as onClick: create task, then add participant,
            // then participant task, then reporting manager. With none of these flags set the
            // title is left unchanged.
            if (getSupportActionBar() != null) {
                if (createTask) {
                    getSupportActionBar().setTitle(getString(R.string.txt_assign_user));
                    fab.setImageResource(R.mipmap.check2);
                } else if (addParticipant) {
                    getSupportActionBar().setTitle(getString(R.string.add_participant));
                } else if (addParticipantTask) {
                    getSupportActionBar().setTitle(getString(R.string.txt_assign_user));
                } else if (reportingManager) {
                    getSupportActionBar().setTitle(getString(R.string.txt_reporting_managers));
                }
            }
        }
        // Preselected entries are keyed by id, so two entries with the same id collapse into the
        // later one.
        if (selectedData != null) {
            for (int i = 0; selectedData.size() > i; i++) {
                map.put(selectedData.get(i).getId(), selectedData.get(i));
            }
        }
        adapter = new CreateGroupAdapter(this, map);
        contactsList.setAdapter(adapter);
        contactsList.setFastScrollEnabled(false);
        contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last loaded row becomes visible
                if (contactsList.getLastVisiblePosition() != -1 && contactsList.getLastVisiblePosition() == pageOffset - 1) {
                    if (!isLoading) {
                        isLoading = true;
                        loadParticipants();
                    }
                }
            }
        });
        // The first load sends skip 0, since both pageOffset and excludedRows start at 0.
        loadParticipants();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_group, menu);
        // The search action view is kept in searchView so the home button can collapse it.
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.mipmap.cancel);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; searching
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every non-empty change sends a search. Clearing the text nulls latestSearchCall,
                // which drops any search reply still pending, and restores the full loaded list
                // without contacting the server.
                if (newText.length() >= 1) {
                    searchParticipants(newText);
                } else {
                    latestSearchCall = null;
                    adapter.displayedContacts.removeAll(adapter.displayedContacts);
                    adapter.displayedContacts.addAll(adapter.allContacts);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The call's mapping is removed and isLoading is cleared, so scrolling can retry the page. No
     * message is shown for the failure.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pendingRequestTypes.remove(call);
        isLoading = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // An expanded search view is collapsed first; only a second press on home goes back.
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The recorded type takes priority; calls without one fall back to the requestType current
        // at the moment the reply arrives.
        Integer pendingType = pendingRequestTypes.remove(call);
        int callType = pendingType != null ? pendingType : requestType;
        try {
            switch (response.code()) {
                case 200:
                    // A search reply replaced by a newer or cleared query is dropped.
                    if (callType == typeSearch && call != latestSearchCall) {
                        break;
                    }
                    // A null body is passed on as an empty string, which fails JSON parsing and
                    // ends in handleResponseData's catch.
                    handleResponseData(response.body() != null ? response.body().string() : "", response.code(), callType);
                    break;
                case 401:
                    // The 401 and 406 error bodies are read as text and passed to Util.logout and
                    // Util.updatePrivacyPolicy, without going through handleResponseData.
                    Util.logout(CreateGroup.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(CreateGroup.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                // For 412 and 500 the message is shown and isLoading is cleared; the button is
                // left as it is.
                case 412:
                case 500:
                    isLoading = false;
                    if (response.errorBody() != null) {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        Util.displayMessage(object.getString("message"), this);
                    }
                    break;
                default:
                    // Any other status, such as 404, passes its error body to handleResponseData
                    // with the resolved type, which parses it the same way as a success body.
                    handleResponseData(response.errorBody() != null ? response.errorBody().string() : "", response.code(), callType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver listens for the "DASHBOARD_ACTIVITY" action and is registered as not exported,
     * so broadcasts from other apps do not reach it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregistering here mirrors the registration in onStart, so the notification dialogs and the
     * call screen are only started while this activity is in the started state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }
}
