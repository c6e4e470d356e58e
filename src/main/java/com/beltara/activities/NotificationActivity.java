/*
 * Shows the signed-in user's notifications for the current company and carries out the actions
 * they offer: accepting or declining group and task invitations, accepting company invitations,
 * updating user status and removing handled notifications. Each request is a Retrofit call that
 * shows a progress bar and blocks touches. Calls enqueued through typedCallback come back to the
 * shared onResponse, which routes them by HTTP code and by the requestType field to
 * handleCompanyResponse or handleGroupInviteResponse. Handled actions end in removeNotification,
 * whose reply refetches the list, so the screen redraws after each action. Accepted invitations
 * also update the local notification database, subscribe to MQTT topics through MessageService and
 * publish a notice on the user's own topic. A broadcast receiver, active between onStart and
 * onStop, reloads the list or reacts to pushed events, and a bottom sheet lists the user's other
 * companies read from company_list.txt.
 */
package com.beltara.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.CompaniesNotification;
import com.beltara.adapter.NotificationAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.NotificationDataBase;
import com.beltara.interfaces.PublishInterface;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.CompaniesListPojo;
import com.beltara.models.NotificationPojo;
import com.beltara.models.Payload;
import com.beltara.models.TeamInvitationPojo;
import com.beltara.services.MessageService;
import com.beltara.utils.BottomSheetListView;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The activity is itself the Retrofit callback for most of its requests. One requestType field
 * records which kind of request a reply belongs to, and typedCallback sets it again before
 * onResponse reads it.
 */
public class NotificationActivity extends AppCompatActivity implements Callback<ResponseBody> {
    private static final String TAG = NotificationActivity.class.getSimpleName();
    private APIInterface apiService;
    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;
    private BottomSheetListView companyBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Static, so other code can read it without a reference to this activity; it is true only
     * between onStart and onStop.
     */
    public static boolean isVisible = false;
    /**
     * Company whose local notification rows the decline path reloads into the adapter; onCreate
     * sets it once to the current company.
     */
    private String listCompanyId;
    private SessionManager sessionManager;
    /**
     * companyId is the decrypted current company, used in request paths and MQTT topics.
     * apiCompanyId is copied from it and goes into the fetch body and the updateUserStatus path.
     * accessToken is sent as a Bearer header. Any of them stays null if decryption in onCreate
     * throws before it is assigned.
     */
    private String companyId, apiCompanyId, accessToken;
    private ProgressBar progressBar;
    /**
     * The accept, decline and join calls store it here because their response handlers run later
     * and pass it to removeNotification. A second action started before the first reply arrives
     * overwrites it.
     */
    private String messageUuid;
    /**
     * Group id of the invitation being answered. It selects the local row to mark, and in the
     * error path it tells task ids (ending in _task_) from group ids.
     */
    private String pendingGroupId;
    /**
     * Parsed server reply and the ordered, filtered list the adapter draws; both are replaced on
     * every successful fetch.
     */
    private NotificationPojo notificationPojo;
    private List<Payload> payloads;
    // 0 = accept group, 1 = decline group, 2 = accept company invitation, 3 = fetch notifications, 4 = remove notification
    private int requestType;
    private DeCryptor decryptor;
    /**
     * Base64-decoded IVs and ciphertexts of the stored token and company id; they are filled only
     * on the API 23+ path in onCreate.
     */
    private byte[] accessTokenIv, companyIdIv;
    private byte[] encryptedAccessToken, encryptedCompanyId;
    /**
     * Lets the new-lead dialog appear at most once per activity instance: it is cleared on the
     * first show and never set back.
     */
    private boolean showSystemDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // When the session disallows screenshots, FLAG_SECURE keeps the window out of screenshots
        // and the recent-apps preview.
        if (!sessionManager.getScreenshotEnabled()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.notification_activity);
        // Starts the message service unless it is both running and connected; onPause and onStop
        // stop it again.
        if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
            startService(new Intent(this, MessageService.class));
        }
        apiService = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // Above API 22 the session holds the token and company id encrypted and
            // Base64-encoded, each with its own IV, and DeCryptor decrypts them under the aliases
            // "accessToken" and "companyId". On older releases the stored strings are used as they
            // are.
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
            // A failure is only logged, so every value not yet assigned stays null and later
            // requests are sent with it.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        payloads = new ArrayList<>();
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.notificationRecyclerView);
        companyBottomSheet = findViewById(R.id.companyNotificationCount);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        notificationPojo = new NotificationPojo();
        // The adapter starts with an empty pojo and list; handleCompanyResponse fills them once
        // the fetch below returns.
        notificationAdapter = new NotificationAdapter(this, notificationPojo, payloads, companyId);
        recyclerView.setAdapter(notificationAdapter);
        // When the screen is opened from a system notification, the "id" extra names that
        // notification, and it is cancelled so it leaves the tray; 0 is used if the value is not
        // an int.
        if (getIntent() != null && getIntent().hasExtra("id")){
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("id",0));
        }
        // Opening the screen counts as reading this company's notifications, so 0 is stored under
        // the companyId key of the notification_count preferences.
        PrefsUtil.insertUpdatePrefInt(this, "notification_count", companyId, 0);
        listCompanyId = companyId;
        // The sheet starts collapsed with a 175-pixel peek; dispatchTouchEvent and onBackPressed
        // collapse it again after the user expands it.
        bottomSheetBehavior = BottomSheetBehavior.from(companyBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setPeekHeight(175);
        // Must run after notificationAdapter exists, because loadCompanyList calls
        // notifyDataSetChanged on it.
        loadCompanyList();
        // Has to be set before fetchNotifications, which puts it into the request body.
        apiCompanyId = companyId;
        fetchNotifications();
    }

    /**
     * Signs the user out of the given company on the server; the TEAM_ARCHIVED dialog calls it. A
     * successful reply with a body clears local session data and restarts the app at the
     * phone-number screen.
     */
    private void logoutFromTeam(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), NotificationActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE blocks every touch on the window until one of the callbacks
                // clears it, so no second action can start while this one runs.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The endpoint takes no fields, so an empty string is sent under the JSON media
                // type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> responseBodyCall = apiService.logoutFromCompany(companyId, requestBody, "Bearer " + accessToken);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only restores the UI and logs; the user gets no
                        // message.
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // A successful reply with a null body only restores the UI, and the user
                        // stays on this screen.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(NotificationActivity.this);
                                Intent intent = new Intent(NotificationActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK together with CLEAR_TASK removes every activity of the
                                // task, so Back cannot return to screens of the logged-out
                                // session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), NotificationActivity.this);
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives broadcasts with the action "DASHBOARD_ACTIVITY" or "NOTIFICATION_ACTIVITY" (which
     * reloads the list) while the activity is started. The "type" extra is matched case-insensitively.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NOTIFICATION_ACTIVITY".equals(intent.getAction())) {
                fetchNotifications();
            } else if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))){
                if (showSystemDialog){
                    showSystemDialog = false;
                    // The dialog cannot be dismissed by tapping outside it; View opens
                    // LeadInvitationActivity and Cancel only closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(NotificationActivity.this,R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(NotificationActivity.this,LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                }
            }else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))){
                // The call details are copied from the broadcast to IncomingCallActivity under the
                // same keys, with notificationId fixed at 0. A missing isAdmin extra becomes
                // false.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin",false);
                String senderName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent videoCall = new Intent(NotificationActivity.this,IncomingCallActivity.class);
                videoCall.putExtra("accessToken", accessToken);
                videoCall.putExtra("room", room);
                videoCall.putExtra("groupName", groupName);
                videoCall.putExtra("notificationId", 0);
                videoCall.putExtra("groupId", groupId);
                videoCall.putExtra("isAdmin", isAdmin);
                videoCall.putExtra("senderUserName", senderName);
                videoCall.putExtra("callId", callId);
                startActivity(videoCall);
            }else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // A dialog with a single button that cannot be dismissed otherwise; OK logs out of
                // the company named in the broadcast's companyId extra.
                AlertDialog alertDialog = new AlertDialog.Builder(NotificationActivity.this, R.style.AlertDialogTheme).setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> logoutFromTeam(intent.getStringExtra("companyId")))
                        .setCancelable(false).show();
            }
        }
    };

    /**
     * Fills the bottom sheet with the user's companies other than the current one. They are read
     * from company_list.txt in internal storage, which handleCompanyResponse rewrites from
     * active_accounts after a company invitation is accepted. If the file is missing, the sheet
     * shows only its header; a read or parse error is printed and keeps the companies added so
     * far.
     */
    private void loadCompanyList() {
        try {
            CompaniesNotification companyAdapter = new CompaniesNotification(this);
            companyBottomSheet.setAdapter(companyAdapter);
            // The inflated header sits above the company rows in the sheet's list.
            companyBottomSheet.addHeaderView(getLayoutInflater().inflate(R.layout.notification_count_upimage, null, false));
            File path = new File(getFilesDir(), "company_list.txt");
            if (path.exists()) {
                FileReader fileReader = new FileReader(path);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined without separators, so the file's JSON is parsed as one string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                Util.printLog("value of ", " value of bottomsheet: " + stringBuilder.toString());
                // Gson maps the text onto TeamInvitationPojo, and the loop walks its companies
                // array.
                TeamInvitationPojo teamInvitationPojo = new Gson().fromJson(stringBuilder.toString(), TeamInvitationPojo.class);
                for (int i = 0; i < teamInvitationPojo.getCompaniesList().length; i++) {
                    // The current company is left out; each other entry is copied with only its id
                    // and name into the adapter's companies list.
                    if (!teamInvitationPojo.getCompaniesList()[i].getCompanyId().equals(companyId)) {
                        CompaniesListPojo companiesListPojo = new CompaniesListPojo();
                        companiesListPojo.setCompanyId(teamInvitationPojo.getCompaniesList()[i].getCompanyId());
                        companiesListPojo.setCompanyName(teamInvitationPojo.getCompaniesList()[i].getCompanyName());
                        companyAdapter.companies.add(companiesListPojo);
                    }
                }
                notificationAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Orders invitations and requests first, then the rest; profile and document events are left out
    private List<Payload> sortPayloads(NotificationPojo notificationPojo){
        Payload payload = new Payload();
        List<Payload> joinCompanyInvitation = new ArrayList<>();
        List<Payload> userRequestJoinCompany = new ArrayList<>();
        List<Payload> groupCreatedInvitation = new ArrayList<>();
        List<Payload> imageReqInvitation = new ArrayList<>();
        List<Payload> others = new ArrayList<>();
        // Each of these passes scans the whole payload array and collects a single action,
        // compared ignoring case.
        for (int i = 0; i<notificationPojo.getNotifications().getPayload().length;i++){
            if (notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("JOIN_COMPANY_INVITATION")){
                joinCompanyInvitation.add(notificationPojo.getNotifications().getPayload()[i]);
            }
        }
        for (int i = 0; i<notificationPojo.getNotifications().getPayload().length;i++){
            if (notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("USER_REQUEST_FOR_JOIN_COMPANY_REQUEST")){
                userRequestJoinCompany.add(notificationPojo.getNotifications().getPayload()[i]);
            }
        }
        for (int i = 0; i<notificationPojo.getNotifications().getPayload().length;i++){
            if (notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("GROUP_CREATED")){
                groupCreatedInvitation.add(notificationPojo.getNotifications().getPayload()[i]);
            }
        }
        for (int i = 0; i<notificationPojo.getNotifications().getPayload().length;i++){
            if (notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("USER_BASE_IMAGE_REQUEST")){
                imageReqInvitation.add(notificationPojo.getNotifications().getPayload()[i]);
            }
        }
        // The fifth pass takes every payload that matches none of the four actions. The five lists
        // therefore hold each payload exactly once, and their sizes add up to the array length.
        for (int i = 0; i<notificationPojo.getNotifications().getPayload().length;i++){
            if (!notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("JOIN_COMPANY_INVITATION") &&
                    !notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("USER_REQUEST_FOR_JOIN_COMPANY_REQUEST") &&
                    !notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("GROUP_CREATED") &&
                    !notificationPojo.getNotifications().getPayload()[i].getAction().equalsIgnoreCase("USER_BASE_IMAGE_REQUEST")) {
                others.add(notificationPojo.getNotifications().getPayload()[i]);
            }

        }
        // Each bucket is sorted by Payload's natural ordering, reversed, so Payload must be
        // Comparable or this call throws.
        Collections.sort(joinCompanyInvitation, Collections.reverseOrder());
        Collections.sort(userRequestJoinCompany, Collections.reverseOrder());
        Collections.sort(groupCreatedInvitation, Collections.reverseOrder());
        Collections.sort(imageReqInvitation, Collections.reverseOrder());
        Collections.sort(others, Collections.reverseOrder());
        // Writes the buckets back into the pojo's own array, in place and in bucket order. For
        // example, actions [OTHER, GROUP_CREATED, JOIN_COMPANY_INVITATION] become
        // [JOIN_COMPANY_INVITATION, GROUP_CREATED, OTHER]. Index i ends at the array length
        // because the buckets partition the array.
        int i = 0;
        for (int j = 0; j<joinCompanyInvitation.size();j++){
            notificationPojo.getNotifications().getPayload()[i] = joinCompanyInvitation.get(j);
            i++;
        }
        for (int j = 0; j<userRequestJoinCompany.size();j++){
            notificationPojo.getNotifications().getPayload()[i] = userRequestJoinCompany.get(j);
            i++;
        }
        for (int j = 0; j<groupCreatedInvitation.size();j++){
            notificationPojo.getNotifications().getPayload()[i] = groupCreatedInvitation.get(j);
            i++;
        }
        for (int j = 0; j<imageReqInvitation.size();j++){
            notificationPojo.getNotifications().getPayload()[i] = imageReqInvitation.get(j);
            i++;
        }
        for (int j = 0; j<others.size();j++){
            notificationPojo.getNotifications().getPayload()[i] = others.get(j);
            i++;
        }
        // Filtering runs after ordering and appends to the payloads field rather than to a local
        // list. The caller must reset that field first, as handleCompanyResponse does, or entries
        // from an earlier fetch would stay at the front.
        for (Payload payload1 : notificationPojo.getNotifications().getPayload()){
            if (!payload1.getAction().equalsIgnoreCase("UPDATE_USER_PROFILE_EVENT")&&
                    !payload1.getAction().equalsIgnoreCase("DOC_APPROVAL_NOTIFICATION")&&
                    !payload1.getAction().equalsIgnoreCase("DOC_ACTION_NOTIFICATION")){
                payloads.add(payload1);
            }
        }
        return payloads;
    }

    /**
     * Requests the notification list for apiCompanyId. The reply comes back through typedCallback
     * to onResponse and then to handleCompanyResponse as requestType 3. When offline, a message is
     * shown and the current list stays.
     */
    private void fetchNotifications() {
        try {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("companyId", apiCompanyId);
                if (!ConnectionUtil.isNetworkAvailable(this)) {
                    Util.displayMessage(getString(R.string.no_internet_connection), NotificationActivity.this);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                    // Set before enqueue, and typedCallback(3) sets it again when the reply
                    // arrives, because another request may have changed the field in between.
                    requestType = 3;
                    // The path uses companyId while the body carries apiCompanyId; onCreate gives
                    // both the same value.
                    Call<ResponseBody> responseBodyCall = apiService.getNotifications(companyId, requestBody, "Bearer " + accessToken);
                    responseBodyCall.enqueue(typedCallback(3));
                }
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), NotificationActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the invitation to the group or task with this id, sending the notification's
     * messageUuid with it. The reply reaches handleGroupInviteResponse as requestType 0. The two
     * fields are set before the network check, so they are overwritten even when nothing is sent.
     */
    public void acceptGroupInvitation(String id, String messageUuid) {
        this.messageUuid = messageUuid;
        pendingGroupId = id;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", id);
            jsonObject.put("messageUuid", messageUuid);
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), NotificationActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = 0;
                Call<ResponseBody> responseBodyCall = apiService.acceptGroupInvitation(companyId, requestBody, "Bearer " + accessToken);
                responseBodyCall.enqueue(typedCallback(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Declines the invitation in the same way as acceptGroupInvitation; the reply reaches
     * handleGroupInviteResponse as requestType 1.
     */
    public void declineGroupInvitation(String id, String messageUuid) {
        this.messageUuid = messageUuid;
        pendingGroupId = id;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", id);
            jsonObject.put("messageUuid", messageUuid);
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), NotificationActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = 1;
                Call<ResponseBody> responseBodyCall = apiService.declineGroupInvitation(companyId, requestBody, "Bearer " + accessToken);
                responseBodyCall.enqueue(typedCallback(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes an accept (type 0) or a decline (type 1) after onResponse has read the body; code
     * is not used. Any exception, such as a type 0 reply without groupID, is printed and skips the
     * steps after it, including removing the notification.
     */
    public void handleGroupInviteResponse(String jsonResponse, int code, int requestType) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            if (requestType == 0) {
                // The local invitation row is marked read=1 before the body is parsed, so it is
                // marked even when parsing fails.
                ContentValues contentValues = new ContentValues();
                contentValues.put("read", 1);
                NotificationDataBase.updateGroupCreated(this, contentValues, pendingGroupId);
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // Subscribing needs a live, connected MessageService. Without one, the accept
                // still completes, but no subscription or notice is sent from here.
                if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                    String topic = MqttUtil.getGroupTopic(companyId, jsonObject.getString("groupID"));
                    MessageService.getInstance().subscribe(topic, 1);
                    // A GROUP_SUBSCRIPTION notice with a fresh UUID is published at QoS 1 to the
                    // user's own topic in the current company; publish is given the raw UTF-8
                    // bytes.
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("action", "GROUP_SUBSCRIPTION");
                    requestJson.put("senderUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                    requestJson.put("uuid", UUID.randomUUID().toString());
                    requestJson.put("groupId", jsonObject.getString("groupID"));
                    requestJson.put("companyId", companyId);
                    requestJson.put("clientId", PrefsUtil.fetchPrefString(this,"user_info","client_id"));
                    requestJson.put("msgenv", sessionManager.getMsgEnv());
                    byte[] encodedBytes = requestJson.toString().getBytes(StandardCharsets.UTF_8);
                    MqttMessage message = new MqttMessage(encodedBytes);
                    message.setRetained(false);
                    message.setQos(1);
                    MessageService.getInstance().publish(encodedBytes, MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id")), 1, () -> Util.printLog("Notification Activity", " Publish is done" ));
                }
                // Group ids ending in _task_ belong to tasks, so a task-specific confirmation is
                // shown instead of the group one.
                if (jsonObject.getString("groupID").endsWith("_task_")) {
                    Util.displayMessage(getString(R.string.task_invitation_accepted), NotificationActivity.this);
                } else {
                    Util.displayMessage(getString(R.string.group_invitation_accepted), NotificationActivity.this);
                }

                // The group/task list is refreshed first, and the survey list only after that
                // succeeds. Every outcome ends with removeNotification, whose reply refetches the
                // list.
                GroupTaskListAPI groupTaskListAPI = new GroupTaskListAPI(this, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {
                        SurveyListAPI surveyListAPI = new SurveyListAPI(NotificationActivity.this, new SuccessErrorCallback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                removeNotification(messageUuid);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                removeNotification(messageUuid);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        removeNotification(messageUuid);
                    }
                });
            } else if (requestType == 1) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // Only a reply carrying declinedOn counts as a decline. The row is then marked
                // read=2, against 1 for accepted, and the rows stored for listCompanyId are handed
                // back to the adapter.
                if (jsonObject.has("declinedOn")) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("read", 2);
                    NotificationDataBase.updateGroupCreated(this, contentValues, pendingGroupId);
                    notificationAdapter.setColumns(NotificationDataBase.getNotificationsByCompany(this,listCompanyId));
                    if (jsonObject.getString("groupID").endsWith("_task_")) {
                        Util.displayMessage(getString(R.string.txt_task_invitation_declined), NotificationActivity.this);
                    } else {
                        Util.displayMessage(getString(R.string.txt_group_invitation_declined), NotificationActivity.this);
                    }

                }
                // The notification is removed whether or not the server confirmed the decline.
                removeNotification(messageUuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the notification with this messageUuid on the server. Its reply, as requestType 4,
     * makes handleCompanyResponse refetch the list, so each handled action ends with a fresh list.
     * When offline, nothing is sent and the list stays as it was.
     */
    public void removeNotification(String messageUuid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageUuid", messageUuid);
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), NotificationActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = 4;
                Call<ResponseBody> responseBodyCall = apiService.removeNotification(companyId, requestBody, "Bearer " + accessToken);
                responseBodyCall.enqueue(typedCallback(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the bodies of fetch (3), remove (4) and company-join (2) replies; code is not used.
     * A JSON error is printed and ends the branch, and for a join it also skips removing the
     * notification.
     */
    public void handleCompanyResponse(String jsonResponse, int code, int requestType) {
        if (requestType == 3) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // A string "message" field means no list came back. The text is shown, and a new
                // empty adapter replaces the old one, which clears the screen.
                if (jsonObject.has("message") && jsonObject.get("message") instanceof String) {
                    Util.displayMessage(jsonObject.getString("message"), NotificationActivity.this);
                    notificationPojo = new NotificationPojo();
                    payloads = new ArrayList<>();
                    notificationAdapter = new NotificationAdapter(this, notificationPojo, payloads, companyId);
                    recyclerView.setAdapter(notificationAdapter);
                } else {
                    boolean isAdmin = false;
                    // The user counts as admin when the role_id preference equals "admin",
                    // ignoring case; the adapter receives the flag together with the data.
                    if (PrefsUtil.fetchPrefString(this,"user_info","role_id").equalsIgnoreCase("admin")) {
                        isAdmin = true;
                    }
                    notificationPojo = new Gson().fromJson(jsonResponse, NotificationPojo.class);
                    // A fresh list is needed because sortPayloads appends to this field.
                    payloads = new ArrayList<>();
                    payloads = sortPayloads(notificationPojo);
                    notificationAdapter.updateData(notificationPojo, payloads, isAdmin);
                    notificationAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 4) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (jsonObject.has("message") && jsonObject.get("message") instanceof String) {
                    Util.printLog("REMOVE_NOTIFICATION", "REMOVE_NOTIFICATION: " + jsonObject.getString("message"));
                }
                 // The list is refetched even when the server returned only a message.
                 fetchNotifications();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 2) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // For a join, a string message means nothing was accepted. The text is shown, and
                // the notification is still removed below.
                if (jsonObject.has("message") && jsonObject.get("message") instanceof String) {
                    Util.displayMessage(jsonObject.getString("message"), NotificationActivity.this);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("read", 1);
                    // accepted_companyId names the joined company: its local invitation row is
                    // marked read, and with a live service the user subscribes to their user topic
                    // in that company.
                    NotificationDataBase.updateJoinInvitation(this, contentValues, jsonObject.getString("accepted_companyId"));
                    if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                        MessageService.getInstance().subscribe(MqttUtil.getUserTopic(jsonObject.getString("accepted_companyId"), PrefsUtil.fetchPrefString(this, "user_info", "user_id")), 1);
                        // The COMPANY_INVITATION_ACCEPTED notice goes out on the user's own topic
                        // in the current company and carries the joined company as
                        // invitedForCompanyId.
                        JSONObject joinResponse = new JSONObject();
                        joinResponse.put("action", "COMPANY_INVITATION_ACCEPTED");
                        joinResponse.put("senderUserId", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                        joinResponse.put("uuid", UUID.randomUUID().toString());
                        joinResponse.put("invitedForCompanyId", jsonObject.getString("accepted_companyId"));
                        joinResponse.put("companyId", companyId);
                        joinResponse.put("clientId", PrefsUtil.fetchPrefString(this,"user_info","client_id"));
                        joinResponse.put("msgenv", sessionManager.getMsgEnv());
                        byte[] encodedBytes = joinResponse.toString().getBytes(StandardCharsets.UTF_8);
                        MqttMessage message = new MqttMessage(encodedBytes);
                        message.setRetained(false);
                        message.setQos(1);
                        MessageService.getInstance().publish(encodedBytes, MqttUtil.getOwnTopic(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id")), 1, new PublishInterface() {
                            @Override
                            public void onSuccess() {
                            Util.printLog("Notification Activity", " Publish is done" );
                            }
                        });
                    }
                    Util.displayMessage(getString(R.string.txt_team_invitation_accepted), NotificationActivity.this);
                    // This increment holds only until the active_accounts count below replaces it,
                    // or if writing the file throws first.
                    PrefsUtil.insertUpdatePrefInt(this, "user_info", "company_count", PrefsUtil.fetchPrefInt(this, "user_info", "company_count") + 1);
                    // The active_accounts text is saved as company_list.txt, which loadCompanyList
                    // reads the next time this screen is created.
                    File path = new File(getFilesDir(), "company_list.txt");
                    if (!path.exists()) {
                        path.createNewFile();
                    }
                    FileWriter fileWriter = new FileWriter(path);
                    try {
                        fileWriter.write(jsonObject.getString("active_accounts"));
                        fileWriter.flush();
                    } finally {
                        fileWriter.close();
                    }
                    // The count becomes the length of active_accounts; for example, an array of
                    // three accounts leaves company_count at 3, whatever it was before.
                    PrefsUtil.insertUpdatePrefInt(this, "user_info", "company_count", new JSONArray(jsonObject.getString("active_accounts")).length());
                }
                // Reached on both branches; an exception above skips it.
                removeNotification(messageUuid);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a status value for apiCompanyId. It uses its own callback, so it leaves requestType
     * alone and shows no progress bar or touch block. A successful reply's message is shown, and
     * the notification is removed.
     */
    public void updateUserStatus(String status, final String messageUuid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> responseBodyCall = apiService.updateUserStatus(apiCompanyId, requestBody, "Bearer " + accessToken);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                Util.displayMessage(jsonObject.getString("message"), NotificationActivity.this);
                                removeNotification(messageUuid);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), NotificationActivity.this);
                        }
                    } else {
                        try {
                            // 401 logs out and 406 asks for privacy-policy consent, each given the
                            // error body or "" when there is none. 500 and 412 show the server's
                            // message, and any other code shows nothing.
                            if (response.code() == 401) {
                                Util.logout(NotificationActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                            } else if (response.code() == 406) {
                                Util.updatePrivacyPolicy(NotificationActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                            } else if (response.code() == 500 || response.code() == 412) {
                                if (response.errorBody() != null) {
                                    JSONObject errorObject = new JSONObject(response.errorBody().string());
                                    Util.displayMessage(errorObject.getString("message"), NotificationActivity.this);
                                }
                            }
                        } catch (Exception e) {
                            // An error body that cannot be read or parsed falls back to the
                            // generic message.
                            Util.displayMessage(getString(R.string.something_went_wrong), NotificationActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is only logged.
                    Util.printLog(TAG, "Exception : " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Util.printLog("Notification", "Exception : " + e.getMessage());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down while the sheet is expanded, landing outside the sheet's global visible
        // rect (compared with the raw touch position), collapses it. The event is still passed on,
        // so the touched view receives it too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect rect = new Rect();
            companyBottomSheet.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet, and only a later press leaves the screen.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Shared failure path for every typedCallback request. It restores the UI without any
        // message, so a failed action leaves the list unchanged.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Ties each reply to the type of the request that made it, because all requests share one
     * requestType field. For example, if removeNotification sets it to 4 while an accept (0) is in
     * flight, the accept's reply sets it back to 0 before onResponse reads it.
     */
    private Callback<ResponseBody> typedCallback(final int type) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                requestType = type;
                NotificationActivity.this.onResponse(call, response);
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                NotificationActivity.this.onFailure(call, t);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the message service when the screen is paused, if it is running or connected; in
        // this class only onCreate and requestCompanyJoin start it.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
            stopService(new Intent(this, MessageService.class));
        }
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // Routes every typedCallback reply by HTTP code, using the requestType the wrapper has
        // just set. The progress bar and touch block are cleared first, whatever the code.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 200:
                    // On 200 the body, or "" if it is absent, goes to handleCompanyResponse for
                    // types 2, 3 and 4 and to handleGroupInviteResponse for types 0 and 1.
                    if (requestType == 3 || requestType == 2 || requestType == 4) {
                        handleCompanyResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    }
                    if (requestType == 1 || requestType == 0) {
                        handleGroupInviteResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    }
                    break;
                case 401:
                    Util.logout(NotificationActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(NotificationActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 500:
                case 412:
                    // For group actions, a string message is shown and the notification removed.
                    // Otherwise the message is read again, with "group" turned into "task" for
                    // _task_ ids, and the notification is removed and the local row marked read.
                    // For company requests only a string message is shown, and only a join also
                    // removes the notification.
                    if (response.errorBody() != null) {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        if (requestType == 1 || requestType == 0) {
                            if (errorObject.has("message") && errorObject.get("message") instanceof String) {
                                Util.displayMessage(errorObject.getString("message"), NotificationActivity.this);
                                removeNotification(messageUuid);
                            } else {
                                if (pendingGroupId.endsWith("_task_")) {
                                    Util.displayMessage(errorObject.getString("message").replace("group", "task"), NotificationActivity.this);
                                } else {
                                    Util.displayMessage(errorObject.getString("message"), NotificationActivity.this);
                                }
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("read", 1);
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                removeNotification(messageUuid);
                                NotificationDataBase.updateGroupCreated(NotificationActivity.this, contentValues, pendingGroupId);
                            }
                        } else if (requestType == 3 || requestType == 2 || requestType == 4) {
                            if (errorObject.has("message") && errorObject.get("message") instanceof String) {
                                Util.displayMessage(errorObject.getString("message"), NotificationActivity.this);
                                if (requestType == 2) removeNotification(messageUuid);
                            }
                        }
                    }
                    break;
                default:
                    // Any other code hands the error body, or "" when there is none, to the same
                    // handlers. Other 2xx codes have no error body, so they arrive as "", which
                    // fails to parse and is caught in the handler.
                    if (requestType == 3 || requestType == 2 || requestType == 4) {
                        handleCompanyResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    }
                    if (requestType == 1 || requestType == 0) {
                        handleGroupInviteResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered for both actions and not exported, so only broadcasts from
        // this app reach it. onStop unregisters it, which keeps each registration paired with one
        // removal across restarts.
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        filter.addAction("NOTIFICATION_ACTIVITY");
        ContextCompat.registerReceiver(this, notificationReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        // Like onPause, stops the message service if it is running or connected.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
            stopService(new Intent(this, MessageService.class));
        }
        if (notificationReceiver !=null) {
            // unregisterReceiver throws for a receiver that is not registered; each onStop follows
            // the onStart that registered it.
            unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Accepts the invitation to join the given company. The parameter hides the field, so the
     * invited company goes into the body while this.companyId, the current company, forms the
     * path. The reply is handled as requestType 2.
     */
    public void requestCompanyJoin(String companyId, String messageUuid) {
        this.messageUuid = messageUuid;
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), NotificationActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The service is started if needed, but the user topic in the invited company is
                // subscribed to only if the service is already connected at this moment.
                if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
                    startService(new Intent(this, MessageService.class));
                }
                if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                    String topic = MqttUtil.getUserTopic(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                    MessageService.getInstance().subscribe(topic, 1);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("companyId", companyId);
                jsonObject.put("messageUuid", messageUuid);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                requestType = 2;
                Call<ResponseBody> responseBodyCall = apiService.acceptCompanyInvitation(this.companyId, requestBody, "Bearer " + accessToken);
                responseBodyCall.enqueue(typedCallback(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
