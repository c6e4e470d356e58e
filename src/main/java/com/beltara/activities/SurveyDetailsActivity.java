/*
 * Shows one survey's details from local storage and sends survey actions to the server. onResume
 * reads the survey id and collected count from the intent, loads the local records, fills the
 * views and associate list in showSurveyData, then sets associate admin flags in applyGroupAccess.
 * Survey requests store a type in the shared pendingRequestType before they are enqueued, and
 * onResponse hands that type to handleResponse to choose how a successful body is used. When the
 * config allows geolocation, tracking binds the Location service behind a blocking progress
 * dialog. Receivers registered in onStart turn app broadcasts into lead, call and team-archived
 * prompts.
 */
package com.beltara.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.beltara.R;
import com.beltara.adapter.ReportUserData;
import com.beltara.adapter.SurveyDetailsAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.GroupData;
import com.beltara.models.IdNamePojo;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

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
 * Implements Callback<ResponseBody> itself, so every request enqueued with this, or through
 * responseCallback, lands in onResponse or onFailure. It also implements DownloadFileCallBack and
 * the adapter's item callback, so report downloads and associate row taps come back to this
 * activity.
 */
public class SurveyDetailsActivity extends AppCompatActivity implements View.OnClickListener, ConnectionUtil.DownloadFile.DownloadFileCallBack, Callback<ResponseBody>, SurveyDetailsAdapter.ItemSurveyCallback {
    /**
     * Due date text in day-month-year order. showSurveyData sets it from the local record as
     * dd-MM-yyyy, and CalendarView.onDateSet sets it from the picker without zero padding.
     * updateDueDate sends it unchanged, and it is formatted for display after a successful update.
     */
    public static String dueDateText = "";
    /**
     * Static so the static updateDueDate, reached from CalendarView, can show progress; each
     * onCreate replaces it with the newest activity's view, as it does changeDueDateButton.
     */
    public static ProgressBar progressBar;
    /**
     * Neither date carries a time of day, so compareTo in showSurveyData compares whole days:
     * todayDate is reparsed from dd-MM-yyyy text, and selectedDueDate is parsed from text or built
     * from a day, month and year.
     */
    public static Date selectedDueDate, todayDate;
    public static TextView changeDueDateButton;
    /**
     * Set in showSurveyData from the due-date comparison and handed to SurveyDetailsAdapter: false
     * when the due date is empty or today is on or before it, true when today is past it.
     */
    public static boolean canEditSurvey = true;
    /**
     * Read from the launching intent in onResume; static so updateDueDate can put it in its
     * request body.
     */
    private static String surveyId;
    private static TextView dueDateView;
    private static APIInterface apiService;
    /**
     * Kind of the most recent enqueued request: 2 report, 3 due date, 4 publish, 5 delete, 6
     * clone. onResponse reads it when a reply arrives, so it must be set before each enqueue, and
     * whichever value is current at that moment picks the branch in handleResponse.
     */
    private static int pendingRequestType;
    /**
     * Holds this activity, assigned in onCreate, so the static updateDueDate can enqueue into this
     * instance's onResponse.
     */
    private static Callback<ResponseBody> responseCallback;
    /**
     * Plain bearer token and company id decrypted in onCreate; static so they are shared with
     * updateDueDate.
     */
    private static String accessToken;
    private static String companyId;
    public String todayString;
    public ArrayList<IdNamePojo> associates;
    public ArrayList<GroupData> groups, taskGroups;
    /**
     * Payload with _id and config built in showSurveyData; it is passed to the adapter and sent as
     * the preview's surveyJson extra.
     */
    JSONObject surveyObject;
    /**
     * Used only to bind and unbind the Location service. BIND_AUTO_CREATE keeps the service
     * created while it is bound, and both callbacks are left empty.
     */
    ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private TextView surveyNameView, surveyDescriptionView, surveyDetailLabel, surveyNameLabel, dueOnLabel, associateWithLabel, associateLabel, viewResponsesButton;
    private TextView surveyStatsLabel, targetLabel, collectedLabel, pendingLabel, targetValue, collectedValue, pendingValue;
    private TextView analysisButton;
    private ListView associateList;
    private RelativeLayout noDataLayout;
    private LinearLayout associateButtonLayout;
    /**
     * Bound to R.id.btn_associate; onClick gives it the same action as the associate button layout
     * and opens the associate screen.
     */
    private Button publishButton;
    private CardView statsCard;
    private String surveyDescription, surveyStatus, currentUserId, ownerId, offlineAccess;
    private SessionManager sessionManager;
    private DeCryptor decryptor;
    private SurveyDetailsAdapter surveyAdapter;
    private JSONObject surveyJson, surveyConfig;
    /**
     * Base64-decoded ciphertext and IVs from SessionManager, fed to DeCryptor on API 23 and above.
     */
    private byte[] encryptedAccessToken, accessTokenIv, encryptedCompanyId, companyIdIv;
    private ArrayList<ReportUserData> surveyRecords;
    private ArrayList<AppPermissionsRunTime.Permission> requiredPermissions;
    private AppPermissionsRunTime permissionsHelper;
    /**
     * isSurveyOwner is recomputed on every showSurveyData pass from ownerId and currentUserId.
     * liveTrackingEnabled mirrors the config's allowGeoLocation flag.
     */
    private boolean isSurveyOwner = false, liveTrackingEnabled;
    private Location locationService = null;
    private ArrayList<GroupData> localGroups;
    /**
     * Synced response count as text from the intent extra. It starts at "0", and onResume turns an
     * empty extra into "0" because refreshStats parses it with Integer.parseInt.
     */
    private String collectedCount = "0";
    /**
     * Limits the new-lead dialog to one per activity instance: the first SYSTEM_NOTIFICATION_TYPE
     * broadcast clears it, and nothing sets it back.
     */
    private boolean showNotificationDialog = true;
    /**
     * Registered in onStart for the DASHBOARD_ACTIVITY action and unregistered in onStop, so it
     * reacts only while the screen is started. The type extra is matched case-insensitively.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (showNotificationDialog) {
                    showNotificationDialog = false;
                    new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialogInterface, i) -> {
                                startActivity(new Intent(SurveyDetailsActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                            .setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies each call extra onto a new IncomingCallActivity intent, with
                // notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intent2 = new Intent(SurveyDetailsActivity.this, IncomingCallActivity.class);
                intent2.putExtra("accessToken", accessToken);
                intent2.putExtra("room", room);
                intent2.putExtra("groupName", groupName);
                intent2.putExtra("notificationId", 0);
                intent2.putExtra("groupId", groupId);
                intent2.putExtra("isAdmin", isAdmin);
                intent2.putExtra("senderUserName", senderUserName);
                intent2.putExtra("callId", callId);
                startActivity(intent2);

            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local companyId comes from the broadcast and shadows the static field; it
                // is what deactivateTeam sends. The dialog has only OK and cannot be cancelled, so
                // dismissing it always starts deactivation.
                String companyId = intent.getStringExtra("companyId");
                AlertDialog alertDialog = new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            deactivateTeam(companyId);
                        }).setCancelable(false).show();
            }
        }
    };
    /**
     * Taken from the config's integer target field. A value of 0 means no target and makes
     * refreshStats show the not-available text for pending.
     */
    private int targetCount = 0;
    /**
     * Receiver for location-update broadcasts that dismisses loadingDialog;
     * registerLocationReceiver replaces it.
     */
    private BroadcastReceiver locationUpdateReceiver = null;
    private ProgressDialog loadingDialog;

    /**
     * Static so the static CalendarView can call it. It relies on surveyId, apiService, companyId,
     * accessToken and responseCallback being set by a live SurveyDetailsActivity. It hides the
     * change button while the request runs, and handleResponse case 3 shows the button again on
     * success.
     */
    public static void updateDueDate(FragmentActivity activity, String dueDate) {
        try {
            if (ConnectionUtil.isNetworkAvailable(activity)) {
                JSONObject postData = new JSONObject();
                postData.put("dueDate", dueDate);
                postData.put("surveyId", surveyId);
                if (!ConnectionUtil.isNetworkAvailable(activity)) {
                    Util.displayMessage(activity.getString(R.string.no_internet_connection), activity);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    changeDueDateButton.setVisibility(View.GONE);
                    // Tags the reply as a due-date update for handleResponse case 3.
                    pendingRequestType = 3;
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
                    Call<ResponseBody> call = apiService.updateSurveyDueDate(companyId, body, "Bearer " + accessToken);
                    call.enqueue(responseCallback);
                }
            } else {
                Util.displayMessage(activity.getString(R.string.no_internet_connection), activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the survey on the server under the same name, which is read from the first local
     * record, so surveyRecords must hold at least one record. handleResponse case 6 only shows the
     * server message from the reply.
     */
    private void cloneSurvey() {
        try {
            if (ConnectionUtil.isNetworkAvailable(SurveyDetailsActivity.this)) {
                JSONObject postData = new JSONObject();
                postData.put("surveyId", surveyId);
                postData.put("surveyName", surveyRecords.get(0).getMobile());
                progressBar.setVisibility(View.VISIBLE);
                pendingRequestType = 6;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
                Call<ResponseBody> apiCall = apiService.cloneSurvey(companyId, body, "Bearer " + accessToken);
                apiCall.enqueue(this);
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyDetailsActivity.this);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Walks one association array. Non-user entries are all kept. User entries are all kept when
     * the current user owns the survey; otherwise only the entry whose id equals the current
     * user's is kept. Example: owner A, current user B and users [A, B, C] keep only B. Matching
     * entries are appended to the associates field by addAssociate.
     */
    private ArrayList<IdNamePojo> collectAssociates(JSONArray associateWith, String type) throws JSONException {
        JSONObject associateObject = new JSONObject();
        ArrayList<IdNamePojo> associatesList = new ArrayList<>();

        for (int i = 0; i < associateWith.length(); i++) {
            associateObject = associateWith.getJSONObject(i);
            if (!type.equals("user")) {
                addAssociate(associateObject, type);
            } else if (ownerId.equals(currentUserId)) {
                addAssociate(associateObject, type);
            } else if (currentUserId.equals(associateObject.getString("id"))) {
                addAssociate(associateObject, type);
            }
        }
        return associatesList;
    }

    /**
     * Deletes the survey on the server; handleResponse case 5 shows the message and closes the
     * screen one second later.
     */
    private void deleteSurvey() {
        try {
            if (ConnectionUtil.isNetworkAvailable(SurveyDetailsActivity.this)) {
                JSONObject postData = new JSONObject();
                postData.put("surveyId", surveyId);
                progressBar.setVisibility(View.VISIBLE);
                pendingRequestType = 5;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
                Call<ResponseBody> apiCall = apiService.deleteSurvey(companyId, body, "Bearer " + accessToken);
                apiCall.enqueue(this);
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyDetailsActivity.this);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sets todayDate to midnight of the current day. Formatting to dd-MM-yyyy and parsing back
     * drops the time, so a due date parsed the same way compares equal on the same day.
     * todayString keeps the formatted text.
     */
    private void setTodayDate() {
        Calendar calendar = Calendar.getInstance();
        todayDate = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        todayString = sdf.format(calendar.getTime());

        String strDate = sdf.format(calendar.getTime());
        try {
            todayDate = sdf.parse(strDate);
        } catch (ParseException e) {
            Util.printLog("Survey Details ", "Exception @ line 388 :" + e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Fills the three stats tiles. For the owner they show target, collected and pending: target
     * 10 with collected "4" gives pending 6, collected "12" clamps pending to 0, and target 0
     * shows the not-available text. For others they show total, synced and unsynced: 2 local forms
     * with collected "4" give 6, 4 and 2.
     */
    private void refreshStats() {

        if (isSurveyOwner) {
            targetLabel.setText(getString(R.string.target));
            collectedLabel.setText(getString(R.string.collected));
            pendingLabel.setText(getString(R.string.pending));

            targetValue.setText("" + targetCount);
            collectedValue.setText(collectedCount);
            if (targetCount == 0) {
                pendingValue.setText(getString(R.string.txt_na));
            } else if ((targetCount - Integer.parseInt(collectedCount)) > 0) {
                pendingValue.setText("" + (targetCount - Integer.parseInt(collectedCount)));
            } else {
                pendingValue.setText("0");
            }
        } else {
            targetLabel.setText(getString(R.string.total));
            collectedLabel.setText(getString(R.string.synced));
            pendingLabel.setText(getString(R.string.unsynced));

            // Forms of type 0 from the local database are the ones counted as unsynced here.
            ArrayList localForms = PostDataBase.getFormsByType(this, 0);
            targetValue.setText(("" + (localForms.size() + Integer.parseInt(collectedCount))));
            collectedValue.setText(collectedCount);
            pendingValue.setText(("" + localForms.size()));
        }
    }

    /**
     * Survey fields come from the first local record. getMobile holds the name, getDepartment
     * holds the dd-MM-yyyy due date, getRemark holds the survey JSON, getLocation
     * holds the owner id and getId holds offlineAccess. The method does nothing when there are no
     * records.
     */
    private void showSurveyData() {
        if (surveyRecords != null && surveyRecords.size() > 0) {

            try {
                surveyNameView.setText(surveyRecords.get(0).getMobile());

                // An empty due date leaves the date view untouched and, further down, sets
                // canEditSurvey to false.
                if (!surveyRecords.get(0).getDepartment().equals("")) {
                    dueDateView.setText(DateUtil.getDueDateFormat2(surveyRecords.get(0).getDepartment()));
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                dueDateText = surveyRecords.get(0).getDepartment();
                if (dueDateText != null && !dueDateText.equals("")) {
                    try {
                        selectedDueDate = sdf.parse(dueDateText);

                        Util.printLog("Surveydetailsactivity", " duedate comparision: " + todayDate.compareTo(selectedDueDate));
                        // compareTo <= 0 means today is on or before the due date. A due date of
                        // today gives 0 and canEditSurvey false; yesterday's due date gives 1 and
                        // true. Only the true branch refreshes the menu here, and
                        // invalidateOptionsMenu below runs on every pass anyway.
                        if (todayDate.compareTo(selectedDueDate) <= 0) {
                            canEditSurvey = false;
                        } else {
                            canEditSurvey = true;
                            invalidateOptionsMenu();
                        }
                    } catch (ParseException e) {
                        Util.printLog("Survey Details ", "Exception @ line 416 :" + e.getMessage());
                        e.printStackTrace();
                    }
                } else
                    canEditSurvey = false;

                // Cleared first because onResume calls this on every return to the screen; without
                // it the associates would repeat.
                associates.clear();
                // A malformed remark, or a config without description or status, throws
                // JSONException and ends the pass in the catch below, leaving the remaining views
                // as they were.
                surveyJson = new JSONObject(surveyRecords.get(0).getRemark());
                surveyConfig = surveyJson.getJSONObject("config");
                surveyDescription = surveyConfig.getString("description");
                surveyStatus = surveyConfig.getString("status");
                ownerId = surveyRecords.get(0).getLocation();
                offlineAccess = surveyRecords.get(0).getId();
                statsCard.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
                // surveyObject is reused across passes, so put overwrites _id and config instead
                // of adding new keys.
                surveyObject.put("_id", surveyId);
                surveyObject.put("config", surveyConfig);
                if (surveyDescription.equals("")) {
                    surveyDescriptionView.setText(getString(R.string.description));
                } else {
                    surveyDescriptionView.setText(surveyConfig.getString("description"));
                }
                JSONArray groupsArray = new JSONArray();
                JSONArray usersArray = new JSONArray();
                JSONArray tasksArray = new JSONArray();

                // Each association list is read only when it is a real JSONArray. Groups, then
                // tasks, then users are added, and that is the order the rows reach the adapter.
                if (surveyConfig.has("groupsAssociateWithSurvey")) {
                    if (surveyConfig.get("groupsAssociateWithSurvey") instanceof JSONArray) {
                        groupsArray = surveyConfig.getJSONArray("groupsAssociateWithSurvey");
                        associates.addAll(collectAssociates(groupsArray, "group"));

                    }
                }
                if (surveyConfig.has("tasksAssociateWithSurvey")) {
                    if (surveyConfig.get("tasksAssociateWithSurvey") instanceof JSONArray) {
                        tasksArray = surveyConfig.getJSONArray("tasksAssociateWithSurvey");
                        associates.addAll(collectAssociates(tasksArray, "task"));
                    }
                }
                if (surveyConfig.has("usersAssociateWithSurvey")) {
                    if (surveyConfig.get("usersAssociateWithSurvey") instanceof JSONArray) {
                        usersArray = surveyConfig.getJSONArray("usersAssociateWithSurvey");
                        associates.addAll(collectAssociates(usersArray, "user"));
                    }
                }
                // Only an Integer target is taken; any other JSON type leaves targetCount at its
                // previous value.
                if (surveyConfig.has("target")) {
                    if (surveyConfig.get("target") instanceof Integer) {
                        targetCount = surveyConfig.getInt("target");
                    }
                }
                // A true allowGeoLocation calls startLocationTracking, which itself checks the
                // session's live-tracking switch before doing anything.
                if (surveyConfig.has("allowGeoLocation")) {
                    if (surveyConfig.get("allowGeoLocation") instanceof Boolean) {
                        liveTrackingEnabled = surveyConfig.getBoolean("allowGeoLocation");
                        if (liveTrackingEnabled) {
                            startLocationTracking();
                        }
                    }
                }


                // With no associates, the list and associate controls are hidden. The owner still
                // sees the btn_associate button when the survey is PUBLISHED, and non-owners lose
                // the change-due-date button.
                if (associates.size() == 0) {
                    associateList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    associateButtonLayout.setVisibility(View.GONE);
                    associateWithLabel.setVisibility(View.GONE);
                    if (ownerId.equals(currentUserId)) {
                        viewResponsesButton.setText(getString(R.string.view_responses));
                        isSurveyOwner = true;
                        if ("PUBLISHED".equalsIgnoreCase(surveyStatus)) {

                            publishButton.setVisibility(View.VISIBLE);
                        } else
                            publishButton.setVisibility(View.GONE);
                    } else {
                        viewResponsesButton.setText(getString(R.string.my_responses));
                        isSurveyOwner = false;
                        publishButton.setVisibility(View.GONE);
                        changeDueDateButton.setVisibility(View.GONE);
                    }
                } else {
                    // With associates present, owners get the associate layout and non-owners see
                    // the list without the associate or due-date controls.
                    associateList.setVisibility(View.VISIBLE);
                    publishButton.setVisibility(View.GONE);
                    if (ownerId.equals(currentUserId)) {
                        viewResponsesButton.setText(getString(R.string.view_responses));
                        isSurveyOwner = true;
                        associateButtonLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewResponsesButton.setText(getString(R.string.my_responses));
                        isSurveyOwner = false;
                        associateButtonLayout.setVisibility(View.GONE);
                        changeDueDateButton.setVisibility(View.GONE);
                    }
                    noDataLayout.setVisibility(View.GONE);
                    // A new adapter is built on each pass, so it picks up the current associates,
                    // surveyObject, ownerId and canEditSurvey.
                    surveyAdapter = new SurveyDetailsAdapter(SurveyDetailsActivity.this, associates, surveyObject, surveyId, ownerId, offlineAccess, canEditSurvey, this);
                    associateList.setAdapter(surveyAdapter);
                    surveyAdapter.notifyDataSetChanged();

                }

                // Runs last because it depends on isSurveyOwner and targetCount, which are set
                // above.
                refreshStats();

            } catch (JSONException e) {
                Util.printLog("Survey Details ", "Exception @ line 502 :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a logout request for the archived team id. Touches on the window are blocked until the
     * response or failure clears FLAG_NOT_TOUCHABLE. This request uses its own callback and leaves
     * pendingRequestType alone.
     */
    private void deactivateTeam(String teamId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(SurveyDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyDetailsActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> obj = apiService.logoutUser(teamId, body, "Bearer " + accessToken);

                obj.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Only a successful reply with a body clears session data and restarts at
                        // PhoneNumberKT with a cleared task, so Back cannot return to this screen.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(SurveyDetailsActivity.this);
                                Intent intent = new Intent(SurveyDetailsActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(SurveyDetailsActivity.this.getString(R.string.something_went_wrong), SurveyDetailsActivity.this);
                        }
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog("SurveyDetailsActivity", "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Publishes the survey. handleResponse case 4 marks surveyStatus as PUBLISHED and refreshes
     * the menu, so onPrepareOptionsMenu hides the publish item.
     */
    private void publishSurvey() {
        try {
            if (ConnectionUtil.isNetworkAvailable(SurveyDetailsActivity.this)) {
                JSONObject postData = new JSONObject();
                postData.put("surveyId", surveyId);
                progressBar.setVisibility(View.VISIBLE);
                pendingRequestType = 4;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
                Call<ResponseBody> apiCall = apiService.publishSurvey(companyId, body, "Bearer " + accessToken);
                apiCall.enqueue(this);
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyDetailsActivity.this);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so only one receiver
     * dismisses the dialog. IllegalArgumentException here means the receiver was already
     * unregistered, for example by onStop. RECEIVER_NOT_EXPORTED limits the broadcast to this app.
     */
    private void registerLocationReceiver() {
        if (locationUpdateReceiver != null) {
            try {
                unregisterReceiver(locationUpdateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        locationUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        };
        ContextCompat.registerReceiver(this, locationUpdateReceiver, new IntentFilter("com.ralleria.UpdateLocation"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Restarts updates only when a Location instance exists and it is not already requesting them,
     * then drops the progress dialog once a last location is known.
     */
    private void resumeLocationUpdates() {
        Util.printLog("SurveyDetailsActivity", "Request_location_Update flag: onresume: " + Location.mRequestingLocationUpdates);
        if (locationService != null && !Location.mRequestingLocationUpdates) {
            locationService.startLocationUpdates();
        }
        if (!Location.lastLatLng.equals("") && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Lets the user choose a map or list view of responses. The one-element array lets the lambda
     * change the chosen index, and index 0, the map, is preselected. An empty groupId opens the
     * whole survey and sends no groupId extra.
     */
    private void showResponseChoice(final String groupId, final boolean isSurveyOwner) {
        final CharSequence[] items = {getString(R.string.view_map), getString(R.string.view_list)};

        int selectedRole = 0;
        final int[] checkedItem = {selectedRole};
        AlertDialog.Builder builder = new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.choose));
        builder.setSingleChoiceItems(items, selectedRole, (dialog, which) -> checkedItem[0] = which);
        builder.setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
            Intent intent;
            if (checkedItem[0] == 0) {
                intent = new Intent(SurveyDetailsActivity.this, SurveyResponseMapActivity.class);
            } else {
                intent = new Intent(SurveyDetailsActivity.this, SurveyResponseListActivity.class);
            }
            if (!groupId.isEmpty()) {
                intent.putExtra("groupId", groupId);
            }
            intent.putExtra("surveyId", surveyId);
            intent.putExtra("isSurveyOwner", isSurveyOwner);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.Cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Entries without both id and name are skipped silently.
     */
    private void addAssociate(JSONObject associateObject, String type) throws JSONException {
        if (associateObject.has("id") && associateObject.has("name")) {
            IdNamePojo addAssociate = new IdNamePojo();
            addAssociate.setId(associateObject.getString("id"));
            addAssociate.setName(associateObject.getString("name"));
            addAssociate.setType(type);
            associates.add(addAssociate);
        }
    }

    /**
     * Does nothing unless live tracking is on in the session. It shows a non-cancelable dialog
     * until a location broadcast or a cached last location dismisses it, and adds LOCATION to
     * requiredPermissions at most once. Before API 23, where runtime permissions do not exist, it
     * starts the service directly.
     */
    private void startLocationTracking() {
        if (sessionManager.getLiveTracking()) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.fetch_location));
            registerLocationReceiver();
            // show is skipped for a finishing or destroyed activity, because a dialog window
            // cannot be attached to one.
            if (!loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                loadingDialog.show();
            }

            if (!requiredPermissions.contains(AppPermissionsRunTime.Permission.LOCATION)) {
                requiredPermissions.add(AppPermissionsRunTime.Permission.LOCATION);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionsHelper.getPermission(requiredPermissions, SurveyDetailsActivity.this)) {
                    startLocationService();
                }
            } else {
                startLocationService();
            }
        }
    }

    /**
     * Applies the company location permission to each group, puts tasks into taskGroups and every
     * group into groups, then sets each associate's admin flags from the group with the same id.
     * Both lists are cleared first, so repeated onResume calls start fresh.
     */
    public ArrayList<GroupData> applyGroupAccess(ArrayList<GroupData> mGroups) {
        if (groups != null) {
            groups.clear();
        }
        if (taskGroups != null) {
            taskGroups.clear();
        }
        ArrayList<GroupData> _arrGroups = new ArrayList<>();
        // Location tracking needs both the group setting and the company permission; tasks always allow it
        for (int i = 0; i < mGroups.size(); i++) {
            try {
                // Parsed as (a && b) || isTask because && binds tighter than ||: a non-task group
                // with tracking on but company access off ends up false.
                mGroups.get(i).setGroupLocationTracking(mGroups.get(i).isGroupLocationTracking() &&
                        PrefsUtil.fetchPrefBoolean(SurveyDetailsActivity.this, "login_details", "comp_loc_access") || mGroups.get(i).isTask());
                if (mGroups.get(i).isTask()) {
                    taskGroups.add(mGroups.get(i));
                }
                groups.add(mGroups.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < associates.size(); i++) {

            // A mismatch resets both flags to false until a later group matches and breaks, so the
            // last write wins. With groups [X, Y] and associate id Y, the associate ends with Y's
            // flags; an id matching neither ends false; an empty groups list leaves the flags
            // untouched.
            for (int j = 0; j < groups.size(); j++) {
                if (groups.get(j).getId().equals(associates.get(i).getId())) {
                    associates.get(i).setAdmin(groups.get(j).isAdmin());
                    associates.get(i).setSecondaryAdmin(groups.get(j).isSecondaryAdmin());
                    break;
                } else {
                    associates.get(i).setAdmin(Boolean.FALSE);
                    associates.get(i).setSecondaryAdmin(Boolean.FALSE);
                }
            }
        }
        return _arrGroups;
    }

    /**
     * Asks the server for a survey report. The menu calls it with empty ids for the whole survey,
     * and userId is sent only for association type user. handleResponse case 2 shows a message or
     * downloads the file at the returned s3Url.
     */
    public void reportSurvey(String groupId, String association_type, String userId, boolean is_Owner) {
        JSONObject postData = new JSONObject();
        try {
            if (ConnectionUtil.isNetworkAvailable(SurveyDetailsActivity.this)) {

                postData.put("surveyId", surveyId);
                postData.put("groupId", groupId);
                postData.put("isSurveyOwner", is_Owner);
                if (association_type.equals("user")) {
                    postData.put("userId", userId);
                }
                if (!ConnectionUtil.isNetworkAvailable(SurveyDetailsActivity.this)) {
                    Util.displayMessage(getString(R.string.no_internet_connection), SurveyDetailsActivity.this);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    pendingRequestType = 2;
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
                    Call<ResponseBody> obj = apiService.getSurveyReport(companyId, body, ("Bearer " + accessToken));
                    obj.enqueue(this);
                }
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyDetailsActivity.this);
            }
        } catch (JSONException e) {
            Util.printLog("Survey Details ", "Exception @ line 732 :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Associate row tap. The viewer counts as owner when they own the survey or are admin or
     * secondary admin of that group, using flags that applyGroupAccess set. With live tracking the
     * map or list choice is offered; otherwise the list opens directly.
     */
    @Override
    public void onItemSurveyClicked(IdNamePojo associate) {
        String groupId = associate.id;
        boolean isSurveyOwner = (ownerId.equals(currentUserId) || associate.isAdmin || associate.isSecondaryAdmin);
        if (liveTrackingEnabled) {
            showResponseChoice(groupId, isSurveyOwner);
        } else {
            Intent intent = new Intent(SurveyDetailsActivity.this, SurveyResponseListActivity.class);
            intent.putExtra("surveyId", surveyId);
            intent.putExtra("isSurveyOwner", isSurveyOwner);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }


    /**
     * Removes LOCATION from requiredPermissions and binds the Location service. It also creates
     * and initialises a Location object for start and stop calls, reusing it if one already
     * exists. loadingDialog must already exist when this runs.
     */
    public void startLocationService() {
        requiredPermissions.remove(AppPermissionsRunTime.Permission.LOCATION);
        Intent intent = new Intent(this, Location.class);
        bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
        if (locationService == null) {
            locationService = new Location();
            locationService.init(SurveyDetailsActivity.this);
        }
        locationService.startLocationUpdates();

        // Dismisses the dialog at once when a last location is already cached.
        if (loadingDialog.isShowing() && !isFinishing() && !isDestroyed() & !Location.lastLatLng.isEmpty()) {
            loadingDialog.dismiss();
        }
        Util.printLog("SurveyDetailsActivity", "Request_location_Update flag: proceed after gps " + Location.mRequestingLocationUpdates);
    }

    /**
     * Reads this company's groups and tasks from the local database. When none are stored nothing
     * changes, so the associates keep their earlier admin flags.
     */
    public void loadGroupsFromDb() {
        localGroups = PostDataBase.getGroupTasks(SurveyDetailsActivity.this, companyId);
        if (localGroups != null && localGroups.size() > 0) {
            applyGroupAccess(localGroups);
        }
    }

    /**
     * Handles a reply by request type and acts only on code 200; any other code returns without
     * effect. Each case parses res on its own, and failures inside a case are only logged.
     */
    public void handleResponse(String res, int code, int reqType) {
        if (code == 200) {
            try {
                switch (reqType) {
                    // publish
                    case 4:
                        JSONObject response = new JSONObject(res);
                        try {
                            if (response.has("response")) {
                                Util.displayMessage(response.getString("response"), SurveyDetailsActivity.this);
                            }
                            // Status is set locally from the success alone, and
                            // invalidateOptionsMenu makes onPrepareOptionsMenu hide the publish
                            // item.
                            surveyStatus = "PUBLISHED";
                            if ("PUBLISHED".equalsIgnoreCase("PUBLISHED")) {
                                publishButton.setVisibility(View.VISIBLE);
                            }
                            invalidateOptionsMenu();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // delete
                    case 5:
                        try {
                            JSONObject response1 = new JSONObject(res);
                            if (response1.has("message")) {
                                Util.displayMessage(response1.getString("message"), SurveyDetailsActivity.this);
                                // Finishes one second after showing the message, so the message
                                // appears before the screen closes. Without a message key the
                                // screen stays open.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // clone
                    case 6:

                        try {
                            JSONObject response2 = new JSONObject(res);
                            if (response2.has("message")) {
                                Util.displayMessage(response2.getString("message"), SurveyDetailsActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // report
                    case 2:
                        try {
                            JSONObject response1 = new JSONObject(res);
                            if (response1.has("message")) {
                                String message = response1.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme)
                                        .setTitle(getResources().getString(R.string.str_file_stored_path))
                                        .setMessage(message)
                                        .setNegativeButton(getResources().getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                                        .setCancelable(false).show();
                            } else if (response1.has("s3Url")) {
                                // connectionId 5 marks this download, so downloadFileCallBack
                                // shows the stored-path dialog when it completes.
                                ConnectionUtil.DownloadFile download = new ConnectionUtil.DownloadFile(SurveyDetailsActivity.this, response1.getString("s3Url"), companyId, 5);
                                download.execute();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // due date update
                    case 3:

                        try {


                            // CalendarView has already stored the new date in dueDateText, so the
                            // view shows it before the survey list refresh. The server's response
                            // text is shown only after SurveyListAPI reports success.
                            changeDueDateButton.setVisibility(View.VISIBLE);
                            dueDateView.setText(DateUtil.getDueDateFormat2(dueDateText));
                            invalidateOptionsMenu();

                            new SurveyListAPI(SurveyDetailsActivity.this, new SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        JSONObject response3 = new JSONObject(res);
                                        Util.displayMessage(response3.getString("response"), SurveyDetailsActivity.this);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the report download result. EXCEPTION and NO_INTERNET are sentinel strings for
     * failure; any other text is the stored file path, which is shown for connectionId 5.
     */
    @Override
    public void downloadFileCallBack(String result, int connectionId, int requestType) {
        if (progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
        if (result.equals("EXCEPTION")) {
            Util.displayMessage("Something went wrong", SurveyDetailsActivity.this);
        } else if (result.equals("NO_INTERNET")) {
            Util.displayMessage("No Internet connection", SurveyDetailsActivity.this);
        } else if (connectionId == 5) {
            AlertDialog alertDialog = new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.str_file_stored_path))
                    .setMessage(getString(R.string.store_path) + result)
                    .setNegativeButton(getResources().getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                    .setCancelable(false).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    /**
     * btn_associate and the associate layout share one action. The view-responses button offers
     * map or list only when live tracking is on, and onResume disables it while the collected
     * count is "0".
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_associate:
            case R.id.ll_associateButton:
                intent = new Intent(SurveyDetailsActivity.this, SurveyAssociateTabActivity.class);
                intent.putExtra("surveyId", surveyId);
                String surveyName = surveyNameView.getText().toString();
                intent.putExtra("surveyName", surveyName);
                intent.putExtra("selectedList", associates);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.tvSurveyAnalysis:
                intent = new Intent(this, SurveyAnalysisActivity.class);
                intent.putExtra("surveyId", surveyId);
                intent.putExtra("isSurveyOwner", isSurveyOwner);
                intent.putExtra("surveyName", surveyRecords.get(0).getMobile());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.tv_changeDueDate:
                // The picker calls back into the static updateDueDate, so that path works through
                // static state.
                new CalendarView().show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_viewResponse:
                if (liveTrackingEnabled) {
                    showResponseChoice("", isSurveyOwner);
                } else {
                    intent = new Intent(SurveyDetailsActivity.this, SurveyResponseListActivity.class);
                    intent.putExtra("surveyId", surveyId);
                    intent.putExtra("isSurveyOwner", isSurveyOwner);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
        }
    }

    /**
     * Sets up the API client and credentials first, since every later request needs accessToken
     * and companyId, then binds views, fonts and click listeners. Survey data is loaded in
     * onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_details);
        sessionManager = new SessionManager(SurveyDetailsActivity.this);
        apiService = APIClient.createServerRetrofit(this).create(APIInterface.class);
        EnCryptor encryptor = new EnCryptor();
        try {
            // On API 23 and above, the token and company id are stored encrypted, each with its
            // own IV, and decrypted under the aliases accessToken and companyId. Older versions
            // store them as plain strings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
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
            // A failed decryption is only logged and leaves both static values as they were.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Set before any request can run, so updateDueDate reaches this instance.
        responseCallback = this;
        if (!sessionManager.getScreenshotEnabled()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window unless the
            // session allows them.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        String enableHierarchy = PrefsUtil.fetchPrefString(SurveyDetailsActivity.this, "user_info", "enable_hierarchy");
        currentUserId = PrefsUtil.fetchPrefString(SurveyDetailsActivity.this, "user_info", "user_id");
        permissionsHelper = AppPermissionsRunTime.getInstance();
        requiredPermissions = new ArrayList<>();
        surveyObject = new JSONObject();
        JSONObject object = new JSONObject();
        progressBar = findViewById(R.id.progress_bar);
        surveyNameView = findViewById(R.id.et_surveyName);
        surveyDescriptionView = findViewById(R.id.et_surveyDescription);
        dueDateView = findViewById(R.id.et_surveyDueDate);
        associateList = findViewById(R.id.lv_associate);
        changeDueDateButton = findViewById(R.id.tv_changeDueDate);
        surveyNameLabel = findViewById(R.id.tv_surveyNameLabel);
        surveyDetailLabel = findViewById(R.id.tv_surveyDetailLabel);
        dueOnLabel = findViewById(R.id.tv_dueOnLabel);
        surveyStatsLabel = findViewById(R.id.tv_surveyStatsLabel);
        associateLabel = findViewById(R.id.tv_associate);
        associateWithLabel = findViewById(R.id.tv_associateWith);
        viewResponsesButton = findViewById(R.id.tv_viewResponse);
        targetLabel = findViewById(R.id.tv_label1);
        collectedLabel = findViewById(R.id.tv_label2);
        pendingLabel = findViewById(R.id.tv_label3);
        targetValue = findViewById(R.id.tv_value1);
        collectedValue = findViewById(R.id.tv_value2);
        pendingValue = findViewById(R.id.tv_value3);
        analysisButton = findViewById(R.id.tvSurveyAnalysis);
        noDataLayout = findViewById(R.id.noData);
        associateButtonLayout = findViewById(R.id.ll_associateButton);
        publishButton = findViewById(R.id.btn_associate);
        statsCard = findViewById(R.id.cv_surveyStats);
        groups = new ArrayList<>();
        taskGroups = new ArrayList<>();
        associates = new ArrayList<>();
        associateWithLabel.setTypeface(((App) getApplicationContext()).fontProximaBold);
        surveyNameLabel.setTypeface(((App) getApplicationContext()).fontProximaLight);
        surveyDetailLabel.setTypeface(((App) getApplicationContext()).fontProximaLight);
        dueOnLabel.setTypeface(((App) getApplicationContext()).fontProximaLight);
        surveyNameView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        surveyDescriptionView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        dueDateView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        associateLabel.setTypeface(((App) getApplicationContext()).fontProximaBold);
        surveyStatsLabel.setTypeface(((App) getApplicationContext()).fontProximaLight);
        targetLabel.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        collectedLabel.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        pendingLabel.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        targetValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        collectedValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        pendingValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        changeDueDateButton.setOnClickListener(this);
        associateButtonLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        viewResponsesButton.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        Util.printLog("SurveyDetailsActivity", "lastLatLong: " + Location.lastLatLng);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.survey_list_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops updates only when all four conditions hold, then unbinds. unbindService throws
     * IllegalArgumentException when the service was never bound, and that is caught. An open
     * progress dialog is dismissed so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (sessionManager.getLiveTracking() && Location.mRequestingLocationUpdates && liveTrackingEnabled && locationService != null) {
                locationService.stopLocationUpdates();
            }
            unbindService(locationConnection);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Network failure for any request enqueued with this: hides progress, restores touch and
        // logs the error. Nothing is shown to the user, and pendingRequestType is left as it was.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Util.printLog("SurveyDetailsActivity", "Exception : " + t.getMessage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Report asks for the whole survey. Clone and delete run only after Yes in a
        // non-cancelable confirm dialog. Analysis uses the first local record's name and catches
        // the failure when no record exists.
        switch (item.getItemId()) {
            case R.id.report:

                reportSurvey("", "", "", false);
                break;

            case R.id.preview:
                Intent previewIntent = new Intent(SurveyDetailsActivity.this, SurveyFormActivity.class);
                previewIntent.putExtra("surveyJson", String.valueOf(surveyObject));
                previewIntent.putExtra("surveyId", surveyId);
                // Owners preview in SurveyDetails mode; other users also pass offlineAccess from
                // the record.
                if (ownerId.equals(currentUserId)) {
                    previewIntent.putExtra("groupId", "");
                    previewIntent.putExtra("callingFrom", "SurveyDetails");
                } else {
                    previewIntent.putExtra("groupId", "");
                    previewIntent.putExtra("groupName", "");
                    previewIntent.putExtra("offlineAccess", offlineAccess);
                }

                startActivity(previewIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.clone:
                AlertDialog alertDialog = new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.str_clone_survey)
                        .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            cloneSurvey();
                        })
                        .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                        .setCancelable(false).show();
                break;

            case R.id.delete:
                AlertDialog alertDialog1 = new AlertDialog.Builder(SurveyDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.str_delete_survey)
                        .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            deleteSurvey();
                        })
                        .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                        .setCancelable(false).show();
                break;

            case R.id.publish:
                publishSurvey();
                break;

            case R.id.analysis:
                try {
                    Intent intent;
                    intent = new Intent(this, SurveyAnalysisActivity.class);
                    intent.putExtra("surveyId", surveyId);
                    intent.putExtra("isSurveyOwner", isSurveyOwner);
                    intent.putExtra("surveyName", surveyRecords.get(0).getMobile());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses location updates under the same conditions as onDestroy, and
        // resumeLocationUpdates in onResume starts them again. An open progress dialog is
        // dismissed as well.
        if (sessionManager.getLiveTracking() && Location.mRequestingLocationUpdates && liveTrackingEnabled && locationService != null) {
            locationService.stopLocationUpdates();
        }
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Until showSurveyData sets ownerId, the menu keeps its inflated defaults. Owners see
        // report and preview, plus publish while the survey is not PUBLISHED; others lose report,
        // preview, publish, delete and clone. A missing item raises NullPointerException, which is
        // caught and logged.
        try {
            if (ownerId != null) {
                if (ownerId.equals(currentUserId)) {
                    menu.findItem(R.id.report).setVisible(true);
                    menu.findItem(R.id.preview).setVisible(true);
                    menu.findItem(R.id.publish).setVisible(!"PUBLISHED".equalsIgnoreCase(surveyStatus));
                } else {
                    menu.findItem(R.id.report).setVisible(false);
                    menu.findItem(R.id.preview).setVisible(false);
                    menu.findItem(R.id.publish).setVisible(false);
                    menu.findItem(R.id.delete).setVisible(false);
                    menu.findItem(R.id.clone).setVisible(false);
                }
            }
        } catch (NullPointerException ex) {
            Util.printLog("Survey Details ", "Exception @ line 585 :" + ex.getMessage());
            ex.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles only Constants.REQUEST_CODE. locationGranted turns true on a granted fine or coarse
     * location and false on any denial, so the service starts only when a location grant is not
     * followed by a denial in the results.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODE) {
            boolean locationGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                boolean isLocationRequested = false;
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    isLocationRequested = true;
                }
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (isLocationRequested) {
                        locationGranted = true;
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, shouldShowRequestPermissionRationale returns false when the
                    // user chose not to be asked again, so only the settings screen can grant the
                    // permission and the loop stops.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        locationGranted = false;
                        permissionsHelper.showSettingAlert(SurveyDetailsActivity.this);
                        break;
                    } else if (isLocationRequested) {
                        permissionsHelper.showDenyMessageAlert(permissions[i], SurveyDetailsActivity.this, false, new AppPermissionCallback() {
                            @Override
                            public void onAccept() {
                                // Accepting the explanation asks again for everything still listed
                                // in requiredPermissions.
                                permissionsHelper.getPermission(requiredPermissions, SurveyDetailsActivity.this);
                            }

                            @Override
                            public void onReject() {

                            }
                        });
                        locationGranted = false;
                        break;
                    }
                    locationGranted = false;
                }
            }
            if (locationGranted) {
                startLocationService();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Single handler for every request enqueued with this or responseCallback; progress and
        // touch are restored before dispatch. string() consumes the body, so it is read once and
        // passed straight to handleResponse.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        handleResponse(response.body().string(), response.code(), pendingRequestType);
                    }
                    break;
                // invalid token
                case 401:
                    if (response.errorBody() != null) {
                        String errorMessage = response.errorBody().string();
                        Util.logout(SurveyDetailsActivity.this, errorMessage);
                    }
                    break;
                // privacy policy must be accepted again
                case 406:
                    if (response.errorBody() != null) {
                        String jsonresponse = response.errorBody().string();
                        Util.updatePrivacyPolicy(this, jsonresponse);
                    }
                    break;
                // 412 and 500 carry a JSON body whose message is shown in a dialog; a body without
                // message is only logged.
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            String errorMessage = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(errorMessage);
                            String msg = jsonObject.getString("message");
                            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                                    .setMessage(msg)
                                    .setNegativeButton(getResources().getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                                    .setCancelable(false).show();
                        }
                    } catch (Exception ex) {
                        Util.printLog("SurveyDetailsActivity", "Exception : " + ex.getMessage());
                    }
                    break;
                default:
                    if (response.errorBody() != null)
                        handleResponse(response.errorBody().string(), response.code(), pendingRequestType);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Order matters. The survey id and local records must be read before showSurveyData;
        // setTodayDate must set todayDate before the due-date comparison; and associates must be
        // filled before loadGroupsFromDb sets their admin flags. Because this runs on every
        // return, data changed elsewhere is shown again.
        super.onResume();
        // liveTrackingEnabled still holds the previous pass's value here, so on the first resume
        // it is false and tracking starts from showSurveyData instead.
        if (liveTrackingEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionsHelper.getPermission(requiredPermissions, SurveyDetailsActivity.this)) {
                    resumeLocationUpdates();
                }
            } else {
                resumeLocationUpdates();
            }
        }
        // Without a surveyId extra, surveyRecords keeps its previous value, null on the first
        // resume, and showSurveyData then does nothing.
        if (getIntent().hasExtra("surveyId") && getIntent().getStringExtra("surveyId") != null) {
            surveyId = getIntent().getStringExtra("surveyId");
            surveyRecords = PostDataBase.getUserFormListBySurveyId(this, surveyId);
            Util.printLog("SurveyDetailsActivity", "querySurveyData size: " + surveyRecords.size());
        }
        if (getIntent().hasExtra("surveySyncCollectedCount") && getIntent().getStringExtra("surveySyncCollectedCount") != null) {
            collectedCount = getIntent().getStringExtra("surveySyncCollectedCount");
            if (collectedCount.equals("")) {
                collectedCount = "0";
            }
        }
        // View responses is disabled while no response has been collected.
        if (collectedCount.equals("0")) {
            viewResponsesButton.setEnabled(false);
            viewResponsesButton.setTextColor(ContextCompat.getColor(SurveyDetailsActivity.this, R.color.black_overlay));
        } else {
            viewResponsesButton.setEnabled(true);
            viewResponsesButton.setTextColor(ContextCompat.getColor(SurveyDetailsActivity.this, R.color.button));
        }
        setTodayDate();
        showSurveyData();
        loadGroupsFromDb();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the notification receiver is registered only while the activity
        // is started.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        // locationUpdateReceiver is unregistered here but not set to null, so a later unregister
        // in registerLocationReceiver can throw, and that exception is caught there.
        if (locationUpdateReceiver != null) {
            try {
                unregisterReceiver(locationUpdateReceiver);
            } catch (IllegalArgumentException e) {
                Util.printLog("Survey Details ", "Exception @ line 877 :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Date picker dialog fragment for choosing a new due date. It is static and reaches the
     * activity only through static fields and updateDueDate.
     */
    public static class CalendarView extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.PickerTheme, this, year, month, day);
            // The minimum date is one second before now, so today stays selectable and past days
            // do not.
            datePickerDialog.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The deprecated Date(int, int, int) constructor takes the year minus 1900 and a
            // zero-based month, giving midnight of the picked day to match todayDate. dueDateText
            // adds one to the month and has no zero padding: day 5 with month index 2 gives "5-3-"
            // followed by the year.
            selectedDueDate = new Date(year - 1900, month, day);
            dueDateText = day + "-" + (month + 1) + "-" + year;
            updateDueDate(getActivity(), dueDateText);
        }

    }
}
