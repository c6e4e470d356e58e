/*
 * Shows the current team's groups, tasks and chats from the local store and keeps them current.
 * onCreate reads the session, decrypting the token and team id on newer Android, wires up the
 * drawer and starts a server refresh. refreshGroups fetches through GroupTaskListAPI, which stores
 * the rows, and loadGroups then reads those rows into the adapter. A receiver registered from
 * onStart to onStop turns DASHBOARD_ACTIVITY broadcasts into dialogs, screen changes, a full
 * refresh or a local reload. checkPlanExpired runs before the reloads in onResume and after each
 * refresh, and when the plan flag is set it replaces this screen with PlanExpireActivity.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.beltara.R;
import com.beltara.adapter.GroupListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.dialog.AttendanceReportAdminDialog;
import com.beltara.dialog.CompanyInvitationDialog;
import com.beltara.interfaces.DeleteCancelInterface;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.GroupData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.LeadsListApi;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the groups, tasks and 1:1 chats of the current team (GroupListAdapter over the
 * rows GroupTaskListAPI stores), and a drawer with one entry for each of the app's areas. An
 * expired plan sends the user to PlanExpireActivity.
 */
public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read by MessageService and Util: the dashboard gets DASHBOARD_ACTIVITY broadcasts only while
     * it is visible (resumed).
     */
    public static boolean isActivityVisible;
    /**
     * True between onStart and onStop.
     */
    public static boolean isActive;

    /**
     * Used by GroupListAdapter for the location settings check of location-tracking groups.
     */
    public GoogleApiClient googleApiClient;
    /**
     * The team's tasks among the rows, read by the survey list.
     */
    public ArrayList<GroupData> taskList = new ArrayList<>();

    /**
     * Holds the rows on screen; loadGroups replaces its groupList wholesale and then notifies it.
     */
    private GroupListAdapter groupListAdapter;
    /**
     * Pulling down starts refreshGroups, and both refresh callbacks stop the spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataText;
    /**
     * Holds the navigation entries; the home button opens it and each navigation closes it first.
     */
    private DrawerLayout drawerLayout;
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    /**
     * accessToken and companyId are set in onCreate; the token goes out as a "Bearer " header and
     * companyId selects the stored rows and the team of the report request. invitedCompanyId stays
     * empty unless the launching intent carries INVITED_COMPANY_ID.
     */
    private String accessToken = null, companyId = null, invitedCompanyId = "";
    /**
     * Cleared while the new-lead dialog is up, so further lead broadcasts sync the leads but do
     * not stack more dialogs.
     */
    private boolean leadAlertEnabled = true;

    /**
     * Maps a task status text to its number, as the dashboard rows store it: NOT_STARTED 0 ...
     * anything unknown 4.
     */
    public static int taskStatusIndex(String status) {
        // Uses the same mapping that GroupInfoActivity applies to member task statuses.
        return PostDataBase.getTaskStatusCode(status);
    }

    /**
     * Dispatches on the "type" extra, compared ignoring case; a null or unlisted type falls to the
     * last branch, which only rereads the stored rows.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(type)) {
                // A new lead: the local lead list follows the server's.
                syncLeads();
                if (leadAlertEnabled) {
                    leadAlertEnabled = false;
                    // Not cancelable: the user must pick View or Cancel, and both set
                    // leadAlertEnabled back, so the next lead can show a dialog again.
                    new AlertDialog.Builder(DashBoardActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                leadAlertEnabled = true;
                                startActivity(new Intent(DashBoardActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                leadAlertEnabled = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(type)) {
                // Copies the call extras one by one into IncomingCallActivity; notificationId is
                // fixed at 0 and isAdmin is false when the extra is absent.
                Intent videoIntent = new Intent(DashBoardActivity.this, IncomingCallActivity.class);
                videoIntent.putExtra("accessToken", intent.getStringExtra("accessToken"));
                videoIntent.putExtra("room", intent.getStringExtra("room"));
                videoIntent.putExtra("groupName", intent.getStringExtra("groupName"));
                videoIntent.putExtra("notificationId", 0);
                videoIntent.putExtra("groupId", intent.getStringExtra("groupId"));
                videoIntent.putExtra("isAdmin", intent.getBooleanExtra("isAdmin", false));
                videoIntent.putExtra("senderUserName", intent.getStringExtra("senderUserName"));
                videoIntent.putExtra("callId", intent.getStringExtra("callId"));
                startActivity(videoIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(type)) {
                // The only button logs out of the team id carried by the broadcast, not the
                // companyId field, and the dialog cannot be dismissed any other way.
                new AlertDialog.Builder(DashBoardActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutFromCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            } else if ("JOIN_COMPANY_INVITATION".equalsIgnoreCase(type)) {
                Intent inviteIntent = new Intent(DashBoardActivity.this, CompanyInvitationActivity.class);
                inviteIntent.putExtra("INVITED_COMPANY_LIST", intent.getStringExtra("message"));
                // Forwards the invitation text together with the id taken from the launching
                // intent, which is empty if none was given.
                inviteIntent.putExtra("INVITED_COMPANY_ID", invitedCompanyId);
                startActivity(inviteIntent);
            } else if ("USER_REQUEST_FOR_JOIN_COMPANY_REQUEST".equalsIgnoreCase(type)) {
                showJoinRequest(intent.getStringExtra("message"));
            } else if ("USER_ACCOUNT_REMOVED".equalsIgnoreCase(type) || "ADMIN_RESPONSE_FOR_JOIN_COMPANY_REQUEST".equalsIgnoreCase(type)) {
                String message = intent.getStringExtra("message");
                // A message that starts with "{" is not shown as text; in both cases the group
                // list is then fetched from the server.
                if (message != null && !message.startsWith("{")) {
                    Util.displayMessage(message, DashBoardActivity.this);
                }
                refreshGroups();
            } else if ("REFRESH_GROUP_TASK_DATA".equalsIgnoreCase(type) || "GROUP_CREATED".equalsIgnoreCase(type)
                    || "GROUP_ARCHIVED".equalsIgnoreCase(type) || "REMOVE_GROUP_USER".equalsIgnoreCase(type)
                    || "UPDATE_DASHBOARD_PREFERENCE".equalsIgnoreCase(type)) {
                // These events change which rows exist, so the server list is fetched rather than
                // only rereading the local rows.
                refreshGroups();
            } else {
                // GROUP_MSG, NOTIFICATION and the other events change counts and last posts only.
                loadGroups();
            }
        }
    };

    /**
     * A join request to the admin: the dialog's accept opens AcceptUserRegistration, reject
     * declines it.
     */
    private void showJoinRequest(String message) {
        // A null or non-JSON message throws here; the error is printed and no dialog is shown.
        try {
            JSONObject jsonObject = new JSONObject(message);
            CompanyInvitationDialog dialog = new CompanyInvitationDialog();
            dialog.title = getString(R.string.join_request_title);
            // Missing keys become empty strings through optString instead of failing.
            dialog.userId = jsonObject.optString("userId");
            dialog.groupName = jsonObject.optString("userName");
            dialog.ownerName = jsonObject.optString("designation");
            dialog.designation = jsonObject.optString("designation");
            dialog.messageUuid = jsonObject.optString("uuid");
            dialog.companyId = jsonObject.optString("companyId");
            dialog.show(getSupportFragmentManager(), "joinRequest");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************
     * Method to logout from specific company
     *******************************************/
    private void logoutFromCompany(String companyId) {
        // Without a network nothing is sent and the user stays signed in.
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        // The logout call takes an empty JSON body; the team id is passed as an argument and the
        // token as the Bearer header.
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        apiInterface.logoutCompany(companyId, reqBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                // Only a successful reply with a body clears the session; the new-task and
                // clear-task flags drop the back stack, so Back cannot return to the dashboard.
                if (response.isSuccessful() && response.body() != null) {
                    Util.clearSessionData(DashBoardActivity.this);
                    Intent intent = new Intent(DashBoardActivity.this, PhoneNumberKT.class);
                    intent.putExtra("mComing", "logout");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other status keeps the session and shows a generic error.
                    Util.displayMessage(getString(R.string.something_went_wrong), DashBoardActivity.this);
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                Util.displayMessage(getString(R.string.something_went_wrong), DashBoardActivity.this);
            }
        });
    }

    /**
     * Shows the stored rows of the current team; tasks also go to taskList.
     */
    private void loadGroups() {
        // A null from the store is treated as an empty list, which then shows the no-data text.
        ArrayList<GroupData> groups = PostDataBase.getGroupTasks(this, companyId);
        groupListAdapter.groupList = groups != null ? groups : new ArrayList<>();
        // taskList is rebuilt from scratch on every call, so it holds exactly the task rows now in
        // the adapter.
        taskList.clear();
        for (GroupData groupData : groupListAdapter.groupList) {
            if (groupData.isTask()) {
                taskList.add(groupData);
            }
        }
        groupListAdapter.notifyDataSetChanged();
        noDataText.setVisibility(groupListAdapter.groupList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the group list from the server; GroupTaskListAPI stores it, then the list and the
     * plan state are read again. The user's leads are synced alongside.
     */
    private void refreshGroups() {
        // The lead sync is started before the group fetch, and its outcome is ignored.
        syncLeads();
        new GroupTaskListAPI(this, new SuccessErrorCallback() {
            @Override
            public void onSuccess() {
                swipeRefreshLayout.setRefreshing(false);
                // Both outcomes reread the store, so a failed fetch still shows the rows stored
                // earlier. The plan check comes first because the fetch may have set the expired
                // flag, and an expired plan finishes this screen instead of reloading.
                if (!checkPlanExpired()) loadGroups();
            }

            @Override
            public void onError() {
                swipeRefreshLayout.setRefreshing(false);
                if (!checkPlanExpired()) loadGroups();
            }
        });
    }

    /**
     * Stores the user's leads and their ids (LeadsListApi), which the lead list and the lead chat
     * badge read.
     */
    private void syncLeads() {
        // Both callbacks are empty: other screens read the stored leads, and this screen takes no
        // action on the result.
        new LeadsListApi(this, new SuccessErrorCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
    }

    /**
     * The plan-expired flag is set from the server's replies; while it is set the team can only be
     * switched from PlanExpireActivity.
     */
    private boolean checkPlanExpired() {
        // Returns true after starting PlanExpireActivity in a cleared task and finishing this one;
        // callers then skip their reload.
        if (sessionManager.getPlanExpired()) {
            Intent intent = new Intent(this, PlanExpireActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // With screenshots disabled, FLAG_SECURE keeps this window out of screenshots and screen
        // recordings.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.dashboard_custombar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ph_menu);   // opens the drawer: not an up arrow
        }

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // From API 23 the token and team id are stored as Base64 ciphertext, each with a
            // Base64 IV, and DeCryptor decrypts each under its own alias; older devices store them
            // as plain text.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor decryptor = new DeCryptor();
                accessToken = decryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = decryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The stored session cannot be read: the user signs in again.
            Util.clearSessionData(this);
            Intent loginIntent = new Intent(this, PhoneNumberKT.class);
            loginIntent.putExtra("mComing", "logout");
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
            // Returning here skips all view setup, because the activity is already finishing.
            return;
        }

        // Built here, then connected in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

        drawerLayout = findViewById(R.id.drawer_layout);
        noDataText = findViewById(R.id.tv_no_groups);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshGroups);
        RecyclerView recyclerView = findViewById(R.id.groupListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupListAdapter = new GroupListAdapter(this);
        recyclerView.setAdapter(groupListAdapter);

        // Every drawer entry shares onClick; the team report entry is handled separately below and
        // only for admins.
        int[] entries = {R.id.nav_profile, R.id.nav_notifications, R.id.nav_call_log, R.id.nav_create_group, R.id.nav_create_task,
                R.id.nav_attendance, R.id.nav_surveys, R.id.nav_leads, R.id.nav_content, R.id.nav_calendar, R.id.nav_users,
                R.id.nav_assessments};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        // A team admin asks for the team's attendance report of a month (a group admin does it from the group's menu).
        if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "role_id"))) {
            findViewById(R.id.nav_team_attendance_report).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_team_attendance_report).setOnClickListener(v -> showTeamAttendanceReport());
        }

        // A share intent handed on by Splash / the login goes with the next opened chat.
        Intent intent = getIntent();
        if (intent.hasExtra("extraAction")) {
            String action = intent.getStringExtra("extraAction");
            // A missing extraType becomes an empty string, and text wins when both text and image
            // are present.
            String type = intent.getStringExtra("extraType") != null ? intent.getStringExtra("extraType") : "";
            if (intent.hasExtra("extraText")) {
                groupListAdapter.setUriExtras(action, type, intent.getStringExtra("extraText"));
            } else if (intent.hasExtra("extraImage")) {
                groupListAdapter.setImageExtras(action, type, intent.getStringExtra("extraImage"));
            }
        }
        if (intent.hasExtra("INVITED_COMPANY_ID")) {
            invitedCompanyId = intent.getStringExtra("INVITED_COMPANY_ID");
        }

        // If the plan has expired, no fetch is made and the screen is replaced; otherwise onResume
        // shows the stored rows while the fetch runs.
        if (!checkPlanExpired()) {
            refreshGroups();
        }
    }

    /** The month picked in AttendanceReportAdminDialog goes to the team admin's report; the answer is shown as GroupPost shows the group's. */
    private void showTeamAttendanceReport() {
        // The drawer is closed before the month picker appears over it.
        drawerLayout.closeDrawer(GravityCompat.START);
        AttendanceReportAdminDialog dialog = new AttendanceReportAdminDialog();
        // The dialog reports the confirmed choice through onDelete with the request JSON; onCancel
        // does nothing.
        dialog.setListener(new DeleteCancelInterface() {
            @Override
            public void onDelete(JSONObject jsonObject) {
                // Without a network no request is made and the picker stays open.
                if (!ConnectionUtil.isNetworkAvailable(DashBoardActivity.this)) {
                    Util.displayMessage(getString(R.string.no_internet_connection), DashBoardActivity.this);
                    return;
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // TakeAttendance.send runs the call and, when it answers, shows a thank-you dialog
                // saying the report will arrive as a notification.
                TakeAttendance.send(DashBoardActivity.this, apiInterface.getAttendanceReportCompanyAdmin(companyId, body, "Bearer " + accessToken),
                        json -> new AlertDialog.Builder(DashBoardActivity.this, R.style.AlertDialogTheme).setTitle(R.string.attendance_reports)
                                .setMessage(getString(R.string.thank_you) + getString(R.string.you_will_get_notification))
                                .setPositiveButton(R.string.Ok, (d, which) -> d.dismiss()).show());
                // The picker is dismissed as soon as the request is handed over, without waiting
                // for the answer.
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> target;
        // Maps each drawer id to its screen. Every entry registered in onCreate except
        // nav_calendar is listed, so the final branch opens the calendar module's MainActivity.
        if (id == R.id.nav_profile) {
            target = ProfileActivity.class;
        } else if (id == R.id.nav_notifications) {
            target = NotificationActivity.class;
        } else if (id == R.id.nav_call_log) {
            target = CallLogActivity.class;
        } else if (id == R.id.nav_create_group) {
            target = CreateGroup.class;
        } else if (id == R.id.nav_create_task) {
            target = CreateTask.class;
        } else if (id == R.id.nav_attendance) {
            target = TakeAttendance.class;
        } else if (id == R.id.nav_surveys) {
            target = SurveyDashboard.class;
        } else if (id == R.id.nav_leads) {
            target = LeadInvitationActivity.class;
        } else if (id == R.id.nav_content) {
            target = MyContentTabsActivity.class;
        } else if (id == R.id.nav_users) {
            target = AllUsersActivity.class;
        } else if (id == R.id.nav_assessments) {
            target = Assessment.class;
        } else {
            target = com.ralleria.calendar.pro.activities.MainActivity.class;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(this, target);
        if (id == R.id.nav_calendar) {
            // The calendar module takes the session it works with from its extras.
            intent.putExtra("userId", PrefsUtil.fetchPrefString(this, PrefsUtil.USER_INFO, PrefsUtil.USER_ID))
                    .putExtra("companyId", companyId)
                    .putExtra("accessToken", accessToken)
                    .putExtra("clientId", PrefsUtil.fetchPrefString(this, PrefsUtil.USER_INFO, "client_id"))
                    .putExtra("deviceId", sessionManager.getDeviceId())
                    .putExtra("serverURL", sessionManager.getServerURL())
                    .putExtra("screenshotEnabled", sessionManager.getScreenshotEnabled())
                    .putExtra("refreshData", sessionManager.getLastRefreshFlag(companyId));
        }
        startActivity(intent);
        // A slide-in-left animation replaces the default transition for every drawer target.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the menu icon set in onCreate, so it opens the drawer instead of
        // navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        googleApiClient.connect();
        // Registered as not exported, so broadcasts from other apps are not delivered; the
        // matching unregister is in onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        // Rereads the store on every return, which also picks up events broadcast while the
        // receiver was unregistered.
        if (!checkPlanExpired()) loadGroups();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        googleApiClient.disconnect();
        // Pairs with the registration in onStart; while the screen is stopped, no broadcasts are
        // received.
        unregisterReceiver(notificationReceiver);
    }
}
