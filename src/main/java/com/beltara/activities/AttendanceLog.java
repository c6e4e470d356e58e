/*
 * Shows a month's attendance calendar, either for the signed-in user or, when the launching intent
 * carries both userId and groupId extras, for that member of a group. It also reacts to app
 * broadcasts while visible. onCreate recovers the bearer token and company id from the session and
 * copies the intent extras into static fields. onResume then picks fetchMyAttendance or
 * fetchUserAttendance; each stores a request code in requestType and enqueues a call with this
 * activity as the callback. onResponse routes the reply by HTTP status, and handleResponse turns
 * the three JSON arrays of a reply into string lists for calendarView. The receiver registered in
 * onStart and removed in onStop handles lead, video-call and team-archive notices.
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
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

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

/**
 * Serves as the Retrofit callback for both attendance requests, while the company logout uses its
 * own anonymous callback.
 */
public class AttendanceLog extends AppCompatActivity implements Callback<ResponseBody> {


    private static final String logTag = AttendanceLog.class.getSimpleName();
    /**
     * These are static, so they persist across instances, and each is overwritten only when a new
     * intent carries that extra. Otherwise the value from an earlier launch stays.
     * fetchUserAttendance and the leave menu item read them.
     */
    public static String userId, groupId, userName, userContactNumber;
    public static String comingFrom = "";
    public CalendarView calendarView;
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    private DeCryptor deCryptor;
    /**
     * Raw bytes decoded from the Base64 session strings; each ciphertext is decrypted together
     * with its matching IV under the alias named in onCreate.
     */
    private byte[] accessTokenIv;
    private byte[] accessTokenEncrypted;
    private byte[] companyIdIv;
    private byte[] companyIdEncrypted;
    public boolean leadDialogPending = true;
    /**
     * These stay empty strings if decryption throws in onCreate, and requests are still sent with
     * them.
     */
    private String accessToken = "", companyId = "";
    private APIInterface apiInterface;

    /**
     * Holds the code of the most recently started attendance request, 3001 for the user's own and
     * 3002 for another member. onResponse reads it when a reply arrives.
     */
    private int requestType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_log);
        sessionManager = new SessionManager(this);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session stores each value as Base64 ciphertext plus a Base64 IV,
            // decrypted under the aliases "accessToken" and "companyId". On older versions the
            // session strings are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenEncrypted = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenEncrypted, accessTokenIv);

                companyIdEncrypted = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdEncrypted, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("userId")) {
                userId = getIntent().getStringExtra("userId");
            }
            if (getIntent().hasExtra("groupId")) {
                groupId = getIntent().getStringExtra("groupId");
            }
            if (getIntent().hasExtra("userName")) {
                userName = getIntent().getStringExtra("userName");
            }
            if (getIntent().hasExtra("userContactNumber")) {
                userContactNumber = getIntent().getStringExtra("userContactNumber");
            }
        }
        if (getIntent() != null && getIntent().hasExtra("comingFrom")) {
            comingFrom = getIntent().getStringExtra("comingFrom");
        }
        // Made non-cancelable so the user cannot dismiss it while a request runs. It is closed by
        // the callbacks, by handleResponse or by onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        calendarView = findViewById(R.id.calendar_view);
    }

    private void formatCurrentMonth() {
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            monthFormat.format(CalendarView.displayedDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        formatCurrentMonth();
        // Registered as not exported, so only this app's broadcasts with action DASHBOARD_ACTIVITY
        // arrive. onStop unregisters it, keeping one registration per start/stop cycle.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Dispatches on the "type" extra, compared case-insensitively; a missing or unmatched type is
     * ignored because equalsIgnoreCase(null) returns false.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Nothing sets leadDialogPending back to true, so the lead dialog appears at most once
                // per activity instance however many broadcasts arrive.
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(AttendanceLog.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(AttendanceLog.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call extras one to one into the IncomingCallActivity intent.
                // notificationId is fixed at 0, and isAdmin defaults to false when the extra is
                // absent.
                String accessToken = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent videocallIntent = new Intent(AttendanceLog.this, IncomingCallActivity.class);
                videocallIntent.putExtra("accessToken", accessToken);
                videocallIntent.putExtra("room", roomName);
                videocallIntent.putExtra("groupName", groupName);
                videocallIntent.putExtra("notificationId", 0);
                videocallIntent.putExtra("groupId", groupId);
                videocallIntent.putExtra("isAdmin", isAdmin);
                videocallIntent.putExtra("senderUserName", senderUserName);
                videocallIntent.putExtra("callId", callId);
                startActivity(videocallIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog is non-cancelable and OK is its only button, so the user must go
                // through logoutFromCompany. That call uses the companyId carried by the
                // broadcast, not the decrypted field.
                new AlertDialog.Builder(AttendanceLog.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutFromCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The leave menu exists only when viewing another member, that is, when both the userId
        // and groupId extras are present.
        if (getIntent().hasExtra("userId") && getIntent().hasExtra("groupId")) {
            getMenuInflater().inflate(R.menu.calendarview_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here keeps a dialog that is still showing from outliving its window.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Util.printLog(logTag, "Exception : " + t.getMessage());
        // Dismisses this dialog only while the activity is alive. CalendarView's static dialog is
        // then closed as well.
        if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            progressDialog.dismiss();
        }
        CalendarView.progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the static userId, so the leave screen opens for the member whose calendar is
        // shown.
        if (item.getItemId() == R.id.leave) {
            Intent intent = new Intent(this, LeaveActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops the menu from being inflated again on top of the items from
        // onCreateOptionsMenu each time it is prepared.
        menu.clear();
        if (getIntent().hasExtra("userId") && getIntent().hasExtra("groupId")) {
            getMenuInflater().inflate(R.menu.calendarview_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            progressDialog.dismiss();
        }
        CalendarView.progressDialog.dismiss();
        try {
            // A 200 reply parses the body. A 401 hands the error body to Util.logout, and a 406
            // hands it to Util.updatePrivacyPolicy. A 500 or 412 shows its "message" field. Any
            // other code sends the error body through handleResponse, where a body lacking
            // "details" throws and is swallowed.
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        this.handleResponse(response.body().string(), response.code(), requestType);
                    }
                    break;
                case 401:
                    if (response.errorBody() != null) {
                        Util.logout(this, response.errorBody().string());
                    }
                    break;
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    }
                    break;
                case 500:
                case 412:
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                    break;
                default:
                    if (response.errorBody() != null) {
                        this.handleResponse(response.errorBody().string(), response.code(), requestType);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same two-extra test as the menu, so title, menu and request agree: either the
        // member's name with request 3002, or the "my attendance" title with request 3001.
        if (getIntent().hasExtra("userId") && getIntent().hasExtra("groupId")) {
            fetchUserAttendance();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(userName);
            }
        } else {
            fetchMyAttendance();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.txt_my_attendance));
            }
        }
        // The dialog is shown after the fetch is enqueued. The callback runs later on the main
        // thread, so it still finds the dialog showing and closes it. Without a network the fetch
        // shows a message and no dialog appears.
        if (ConnectionUtil.isNetworkAvailable(this)) {
            progressDialog.show();
        }
    }

    /**
     * Requests the signed-in user's attendance for the month from DateUtil.getCalendarDate(),
     * passing companyId and the bearer header to getMyAttendance.
     */
    public void fetchMyAttendance() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityMonthYear", DateUtil.getCalendarDate());
            // Set before enqueue so the reply is routed to the own-attendance branch of
            // handleResponse.
            requestType = 3001;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.getMyAttendance(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like fetchMyAttendance but also sends the static userId and groupId in the body and
     * tags the request 3002.
     */
    public void fetchUserAttendance() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("activityMonthYear", DateUtil.getCalendarDate());
            requestType = 3002;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.getUserAttendance(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Signs out of the company named by the archive broadcast. On a successful reply with a body,
     * it clears session data and restarts at PhoneNumberKT in a fresh task.
     */
    private void logoutFromCompany(String companyId) {

        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            progressDialog.show();
            // The request carries an empty string as its JSON-typed body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            Call<ResponseBody> call = apiInterface.logoutCompany(companyId, body, "Bearer " + accessToken);
            // Uses its own callback instead of this activity, so requestType and handleResponse
            // play no part in the logout.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                    if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // A 2xx reply with a null body does nothing further, and a non-2xx reply shows
                    // a generic error.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Util.clearSessionData(AttendanceLog.this);
                            Intent intent = new Intent(AttendanceLog.this, PhoneNumberKT.class);
                            intent.putExtra("mComing", "logout");
                            // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back
                            // cannot return into the signed-out session. finish then closes this
                            // activity before the slide-down transition runs.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                        }

                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), AttendanceLog.this);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                    if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // A network failure only closes the dialog and shows the generic error; the
                    // session is left intact.
                    Util.displayMessage(getString(R.string.something_went_wrong), AttendanceLog.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses a reply according to its request code. For 3001 and 3002 the object must hold the
     * arrays "details", "flagDetails" and "leaveDetails". Each element is stored through toString,
     * so an object element such as {"a":1} becomes the text {"a":1}. A missing array throws
     * JSONException, which is caught, and the calendar is left unchanged.
     */
    public void handleResponse(String response, int responseCode, int requestType) {
        try {
            if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                progressDialog.dismiss();
            }
            CalendarView.progressDialog.dismiss();
            if (requestType == 3001) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArrayDetails = jsonObject.getJSONArray("details");
                JSONArray jsonArrayFlagDetails = jsonObject.getJSONArray("flagDetails");
                JSONArray jsonArrayLeaveDetails = jsonObject.getJSONArray("leaveDetails");
                ArrayList<String> detailsList = new ArrayList<>();
                ArrayList<String> flagDetailsList = new ArrayList<>();
                ArrayList<String> leaveDetailsList = new ArrayList<>();
                for (int i = 0; i < jsonArrayDetails.length(); i++) {
                    detailsList.add(jsonArrayDetails.get(i).toString());
                }
                for (int i = 0; i < jsonArrayFlagDetails.length(); i++) {
                    flagDetailsList.add(jsonArrayFlagDetails.get(i).toString());
                }

                for (int i = 0; i < jsonArrayLeaveDetails.length(); i++) {
                    leaveDetailsList.add(jsonArrayLeaveDetails.get(i).toString());
                }
                // The three lists keep the server's element order and are handed to the calendar
                // together in one call.
                calendarView.setAttendanceData(detailsList, flagDetailsList, leaveDetailsList);
            } else if (requestType == 3002) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArrayDetails = jsonObject.getJSONArray("details");
                JSONArray jsonArrayFlagDetails = jsonObject.getJSONArray("flagDetails");
                JSONArray jsonArrayLeaveDetails = jsonObject.getJSONArray("leaveDetails");
                ArrayList<String> detailsList = new ArrayList<>();
                ArrayList<String> flagDetailsList = new ArrayList<>();
                ArrayList<String> leaveDetailsList = new ArrayList<>();
                for (int i = 0; i < jsonArrayDetails.length(); i++) {
                    detailsList.add(jsonArrayDetails.get(i).toString());
                }
                for (int i = 0; i < jsonArrayFlagDetails.length(); i++) {
                    flagDetailsList.add(jsonArrayFlagDetails.get(i).toString());
                }

                for (int i = 0; i < jsonArrayLeaveDetails.length(); i++) {
                    leaveDetailsList.add(jsonArrayLeaveDetails.get(i).toString());
                }
                calendarView.setAttendanceData(detailsList, flagDetailsList, leaveDetailsList);
            } else if (requestType == 8) {
                Util.clearSessionData(this);
                Intent intent = new Intent(AttendanceLog.this, PhoneNumberKT.class);
                intent.putExtra("mComing", "logout");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver runs only while the activity is
        // started.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
