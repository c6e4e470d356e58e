/*
 * Hosts a filter screen for a survey as a TabActivity. The screen has a date tab backed by
 * FilterDateActivity and, only for survey owners, a users tab backed by FilterUserActivity. Filter
 * values pass between this activity and the tab activities through their static fields and methods
 * rather than through intents. onCreate reads any current filters from its intent, clears
 * FilterUserActivity.userMap, adds the tabs, and only then pushes those filters into the statics
 * through shareFilters. Apply reads the statics back into a RESULT_OK intent and finishes. Session
 * token handling, the notification receiver and logout work as in FeedBackForm.
 */
package com.beltara.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.beltara.R;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterActivity extends TabActivity {

    TabHost tabHost;
    /**
     * Custom tab headers: the header of the selected tab gets the survey_footer color and the
     * other gets white.
     */
    TextView userTabView, dateTabView;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * Static, so it keeps its value after this activity ends; it changes only when a launching
     * intent carries "surveyId".
     */
    public static String surveyId;
    private HashMap<String, FilterUserPojo> selectedUsers;
    /**
     * An empty string means no date bound was passed; shareFilters skips the date step only when
     * both are empty.
     */
    public String fromDate = "", toDate = "";

    /**
     * Only survey owners get the users tab; otherwise its header is hidden and the tab is never
     * added.
     */
    public boolean isSurveyOwner = false;
    public boolean canShowLeadDialog = true;
    private DeCryptor deCryptor;
    private byte[] accessTokenIv;
    private byte[] encryptedAccessToken;
    private byte[] companyIdIv;
    private byte[] encryptedCompanyId;

    /**
     * Plain access token for the logout Bearer header; it stays null if restoring it in onCreate
     * fails before the assignment.
     */
    private String accessToken = null;

    /**
     * Receives "DASHBOARD_ACTIVITY" broadcasts while started, and handles the types
     * case-insensitively.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Set false when a lead dialog opens and true again through View or Cancel.
                if (canShowLeadDialog) {
                    canShowLeadDialog = false;
                    new androidx.appcompat.app.AlertDialog.Builder(FilterActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                canShowLeadDialog = true;
                                startActivity(new Intent(FilterActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                canShowLeadDialog = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intentIncomingCall = new Intent(FilterActivity.this, IncomingCallActivity.class);
                intentIncomingCall.putExtra("accessToken", accessToken);
                intentIncomingCall.putExtra("room", room);
                intentIncomingCall.putExtra("groupName", groupName);
                intentIncomingCall.putExtra("notificationId", 0);
                intentIncomingCall.putExtra("groupId", groupId);
                intentIncomingCall.putExtra("isAdmin", isAdmin);
                intentIncomingCall.putExtra("senderUserName", senderUserName);
                intentIncomingCall.putExtra("callId", callId);
                startActivity(intentIncomingCall);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Each TEAM_ARCHIVED broadcast opens its own non-cancelable dialog, whose only
                // button logs out with the companyId sent in the broadcast.
                new androidx.appcompat.app.AlertDialog.Builder(FilterActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutUser(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Sends an empty JSON logout request for the given company; on a successful reply with a body
     * it clears the session and restarts the task at PhoneNumberKT.
     */
    private void logoutUser(String companyId) {
        try {
            // Without a network connection, only a message is shown and no request is made.
            boolean internetAvailable = ConnectionUtil.isNetworkAvailable(this);
            if (!internetAvailable) {
                Util.displayMessage(getString(R.string.no_internet_connection), FilterActivity.this);
            } else {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, "");
                apiInterface.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(FilterActivity.this);
                                Intent intent = new Intent(FilterActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // Clearing the task removes all earlier activities, so Back cannot
                                // reach them after logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong),
                                    FilterActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong),
                                FilterActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit animation also applies to tv_close, which calls this method.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager=new SessionManager(this);
        // FLAG_SECURE blocks screenshots unless the session allows them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_filter);

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        EnCryptor encryptor = new EnCryptor();


        try {
            // API 23 and above store the token and company id encrypted as Base64 ciphertext plus
            // IV; older versions store them as plain text.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();

                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);

                accessToken = deCryptor
                        .decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                String companyId = deCryptor
                        .decryptData("companyId", encryptedCompanyId, companyIdIv);

            } else {
                accessToken = sessionManager.getAccessToken();
                String companyId = sessionManager.getCompanyId();

            }
        } catch (Exception e) {
            // A failure is only logged, and accessToken may stay null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        if (getIntent().hasExtra("surveyId")) {
            surveyId = getIntent().getStringExtra("surveyId");
        }

        // A present but empty date extra is ignored, so the field keeps "".
        if (getIntent().hasExtra("fromDate") && !getIntent().getStringExtra("fromDate").equals("")) {
            fromDate = getIntent().getStringExtra("fromDate");
        }

        if (getIntent().hasExtra("toDate") && !getIntent().getStringExtra("toDate").equals("")) {
            toDate = getIntent().getStringExtra("toDate");
        }

        // The "users" extra is expected to be a HashMap of FilterUserPojo keyed by String; only a
        // non-null value is taken.
        if (getIntent().hasExtra("users") && getIntent().getSerializableExtra("users") != null) {
            selectedUsers = (HashMap<String, FilterUserPojo>) getIntent().getSerializableExtra("users");
        }
        if (getIntent().hasExtra("isSurveyOwner")) {
            isSurveyOwner = getIntent().getBooleanExtra("isSurveyOwner", false);
        }

        TextView tv_close = findViewById(R.id.tv_close);
        TextView tv_apply = findViewById(R.id.tv_apply);
        userTabView = findViewById(R.id.tv_user);
        dateTabView = findViewById(R.id.tv_calendar);
        TextView tvHeader = findViewById(R.id.tv_title);
        TextView tvClearAll = findViewById(R.id.tv_clearAll);

        App app = (App) getApplicationContext();
        tvHeader.setTypeface(app.fontProximaSemibold);
        tvClearAll.setTypeface(app.fontProximaSemibold);
        tv_close.setTypeface(app.fontProximaSemibold);
        tv_apply.setTypeface(app.fontProximaSemibold);

        // Replacing the static map clears selections left from an earlier use of the filter
        // screen, before shareFilters puts the passed-in users back.
        FilterUserActivity.userMap = new HashMap<>();

        // Get TabHost Refference
        tabHost = getTabHost();

        TabHost.TabSpec dateSpec;
        Intent intent;

        // Create Intents to launch an Activity for the tab
        intent = new Intent().setClass(this, FilterDateActivity.class);

        // The date tab is added first, so it is tab index 0, the index tabHandler uses for
        // tv_calendar.
        dateSpec = tabHost.newTabSpec(getString(R.string.date));
        dateSpec.setIndicator(getString(R.string.date));
        dateSpec.setContent(intent);
        tabHost.addTab(dateSpec);
        dateTabView.setBackgroundColor(getResources().getColor(R.color.survey_footer));

        // The users tab is added second, so when present it is index 1.
        if (isSurveyOwner)
            addUsersTab();
        else
            userTabView.setVisibility(View.GONE);


        // Runs after the tabs are added, so the fresh userMap exists before updateUserMap fills
        // it.
        shareFilters();

    }

    @Override
    protected void onStart() {
        super.onStart();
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

    /**
     * Click handler for the custom header views: it clears the selected state of both tabs, then
     * acts on the id of the view that was clicked.
     */
    public void tabHandler(View v) {
        userTabView.setSelected(false);
        dateTabView.setSelected(false);
        if (v.getId() == R.id.tv_calendar) {
            tabHost.setCurrentTab(0);
            dateTabView.setSelected(true);
            userTabView.setBackgroundColor(getResources().getColor(R.color.white));
            dateTabView.setBackgroundColor(getResources().getColor(R.color.survey_footer));
        } else if (v.getId() == R.id.tv_user) {
            // Index 1 exists only for survey owners; for others tv_user is GONE and cannot be
            // clicked.
            tabHost.setCurrentTab(1);
            userTabView.setSelected(true);
            userTabView.setBackgroundColor(getResources().getColor(R.color.survey_footer));
            dateTabView.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (v.getId() == R.id.tv_clearAll) {
            // Clear all empties the shared static user map and date fields but leaves the screen
            // open; nothing is returned until Apply is pressed.
            FilterUserActivity.clearUserData();
            FilterDateActivity.clearDateFields();
        } else if (v.getId() == R.id.tv_close) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_apply) {
            applyFilters();
        }
    }

    /**
     * Returns the current filters to the caller as "fromDate", "toDate" and "users" extras with
     * RESULT_OK.
     */
    private void applyFilters() {
        // Null dates in FilterDateActivity become "", so the caller always gets strings, with ""
        // meaning no bound.
        String fromDate = FilterDateActivity.fromDateApi == null ? "" : FilterDateActivity.fromDateApi;
        String toDate = FilterDateActivity.toDateApi == null ? "" : FilterDateActivity.toDateApi;

        Intent returnIntent = new Intent();
        returnIntent.putExtra("fromDate", fromDate);
        returnIntent.putExtra("toDate", toDate);

        returnIntent.putExtra("users", FilterUserActivity.userMap);
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * Adds FilterUserActivity as the second tab and shows its header with the unselected white
     * background.
     */
    private void addUsersTab() {
        TabHost.TabSpec userSpec;
        Intent intent;
        // Create Intents to launch an Activity for the tab
        intent = new Intent().setClass(this, FilterUserActivity.class);
        userSpec = tabHost.newTabSpec(getString(R.string.users));
        userSpec.setIndicator(getString(R.string.users));
        userSpec.setContent(intent);
        tabHost.addTab(userSpec);
        userTabView.setVisibility(View.VISIBLE);
        userTabView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Copies the filters received in the intent into the static state that the tab activities
     * read.
     */
    public void shareFilters() {
        // Users are pushed only when at least one was passed.
        if (selectedUsers != null && selectedUsers.size() > 0)
            FilterUserActivity.updateUserMap(selectedUsers);

        // For example, fromDate "X" with toDate "" passes this test, and toDateApi is then set to
        // "" along with fromDateApi "X" before restoreDateFields runs.
        if (!fromDate.equals("") || !toDate.equals("")) {
            FilterDateActivity.fromDateApi = fromDate;
            FilterDateActivity.toDateApi = toDate;
            FilterDateActivity.restoreDateFields();
        }
    }

}
