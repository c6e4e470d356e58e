/*
 * Shows the company's holiday list and copies those holidays into the local calendar store.
 * onCreate recovers the access token and company id from the session, then fetchHolidays sends the
 * list request with the activity itself as the Retrofit callback, so onResponse routes a 200 body
 * into handleHolidaysResponse. That method fills the RecyclerView and, on a background thread,
 * removes and re-adds the "General leaves" calendar events. While the activity is started, a
 * broadcast receiver reacts to dashboard notifications by showing a lead dialog, opening the
 * incoming call screen, or asking the user to leave an archived team, which logs them out.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralleria.calendar.pro.helpers.EventsHelper;
import com.ralleria.calendar.pro.models.Event;
import com.beltara.R;
import com.beltara.adapter.ListHolidayAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.HolidaysPojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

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

public class ListHoliday extends AppCompatActivity implements Callback<ResponseBody> {
    private static final String LOG_TAG = ListHoliday.class.getSimpleName();
    private APIInterface apiInterface;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noDataView;
    /**
     * Set to 1 just before the holiday request is enqueued and passed on by onResponse;
     * handleHolidaysResponse only handles 1, so any other value leaves a response unparsed.
     */
    private int pendingRequestType;
    private EventsHelper eventsHelper;
    public String userId = "";
    /**
     * Starts true and flips to false the first time the lead dialog is shown, so each activity
     * instance shows that dialog at most once, however many system notifications arrive.
     */
    private boolean leadDialogPending = true;

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type is matched case-insensitively, and broadcasts with any other type, or with
            // no type, are ignored.
            String type = intent.getStringExtra("type");
            if("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(type)) {
                if(leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(ListHoliday.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(ListHoliday.this.getString(R.string.view), (dialog, which) -> {
                                Intent intent1 = new Intent(ListHoliday.this, LeadInvitationActivity.class);
                                startActivity(intent1);
                            })
                            .setNegativeButton(ListHoliday.this.getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false).show();
                }
            } else if("VIDEO_CALL".equalsIgnoreCase(type)) {

                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String seenderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                // Each call extra is copied across one by one, while notificationId is fixed at 0
                // rather than taken from the broadcast.
                Intent intent1 = new Intent(ListHoliday.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", seenderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            } else if("TEAM_ARCHIVED".equalsIgnoreCase(type)) {
                // The dialog cannot be cancelled, so tapping OK is the only way to close it, and
                // that always starts the leave-and-logout request.
                new AlertDialog.Builder(ListHoliday.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(ListHoliday.this.getString(R.string.ok), (dialog, which) -> {
                            // This local companyId comes from the broadcast and hides the
                            // decrypted field of the same name; it is sent to leaveCompany as the
                            // team id.
                            String companyId = intent.getStringExtra("companyId");
                            leaveCompany(companyId);
                        })
                        .setCancelable(false).show();
            }
        }
    };

    /**
     * The Base64-decoded ciphertext and IV pairs are only needed while onCreate decrypts the two
     * session values.
     */
    private byte[] accessTokenBytes;
    private byte[] accessTokenIv;
    private DeCryptor decryptor;

    private byte[] companyIdBytes;
    private byte[] companyIdIv;

    private String accessToken = null;
    private String companyId = null;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_list_holiday);

        if (getIntent().hasExtra("userId")) {
            getIntent().getStringExtra("userId");
        }

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // From API 23 onward the session holds Base64 ciphertext with a separate IV for each
            // value, decrypted under the aliases "accessToken" and "companyId". Older releases
            // store plain strings. If any step throws, the values not yet assigned stay null, so
            // later requests would carry "Bearer null" or a null company id.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken",
                        accessTokenBytes, accessTokenIv);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes,
                        companyIdIv);
            } else {

                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + exp.getMessage());
        }

        eventsHelper = new EventsHelper(this);
        // The stored user id and companyId together scope every calendar lookup, delete and insert
        // made by this screen.
        userId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        recyclerView = findViewById(R.id.list_view);
        noDataView = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progress_bar);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The request is sent only after the views and credentials exist, because its callbacks
        // use progressBar, noDataView and recyclerView.
        fetchHolidays();
    }

    /**
     * When offline, only a message is shown and no request is sent. Otherwise the progress bar is
     * shown and touches are blocked until onResponse or onFailure clears the flag.
     */
    private void fetchHolidays() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
        } else {
            JSONObject jsonObject = new JSONObject();
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            pendingRequestType = 1;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The empty JSON object becomes the request body, and passing this makes the
            // activity's own onResponse and onFailure receive the result.
            apiInterface.listAttendanceConfiguration(companyId, body, "Bearer " + accessToken).enqueue(this);
        }
    }

    /**
     * Posts an empty body to logoutUser for the given team id. A successful response with a body
     * clears the session and restarts at PhoneNumberKT, marked with "mComing" set to "logout".
     * Other status codes show a generic error, and a network failure is only logged. The
     * surrounding catch covers only exceptions thrown while building or enqueuing the request.
     */
    private void leaveCompany(String teamId) {

        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(teamId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // A successful response with a null body only hides the progress bar, so
                        // the user stays on this screen.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(ListHoliday.this);
                                Intent intent = new Intent(ListHoliday.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK together with CLEAR_TASK removes the whole existing
                                // back stack, so Back cannot return to screens that belonged to
                                // the cleared session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(ListHoliday.this.getString(R.string.something_went_wrong),ListHoliday.this);

                        }
                    }
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(LOG_TAG, "Exception : " + t.getMessage());

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Hides the progress bar and re-enables touch again in case this method is entered by another
     * path, then parses the payload for request type 1.
     */
    public void handleHolidaysResponse(String responseString, int statusCode, int requestType) {
        try {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            switch (requestType) {
                case 1:
                    // noDataView is hidden first. If parsing later throws a JSONException, for
                    // example when "attendanceConfiguration" is missing, the catch below only logs
                    // it, so neither the list nor the empty view appears.
                    noDataView.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The empty view is shown only when the keys exist but hold the wrong JSON
                    // types. An empty holidays array instead produces an empty adapter with the
                    // empty view still hidden.
                    if (jsonObject.get("attendanceConfiguration") instanceof JSONObject) {
                        if (jsonObject.getJSONObject("attendanceConfiguration").get("holidays") instanceof JSONArray) {
                            JSONArray msgArray = jsonObject.getJSONObject("attendanceConfiguration").getJSONArray("holidays");
                            final ArrayList<HolidaysPojo> holidays = new ArrayList<>();
                            // Each entry must contain date, holidayReason, optional and remark.
                            // One missing key throws, which drops the whole list before any
                            // adapter is set.
                            for (int i = 0; i < msgArray.length(); i++) {
                                HolidaysPojo holidaysPojo = new HolidaysPojo();
                                // One raw date string feeds the day, the month-year and the
                                // weekday name, and it is also kept unchanged as completeDate for
                                // the calendar conversion.
                                holidaysPojo.setDate(DateUtil.getAttendanceDay(msgArray.getJSONObject(i).getString("date")));
                                holidaysPojo.setMonthYear(DateUtil.getAttendanceMonthYear(msgArray.getJSONObject(i).getString("date")));
                                holidaysPojo.setHolidayReason(msgArray.getJSONObject(i).getString("holidayReason"));
                                holidaysPojo.setOptional(msgArray.getJSONObject(i).getBoolean("optional"));
                                holidaysPojo.setRemark(msgArray.getJSONObject(i).getString("remark"));
                                holidaysPojo.setDay(DateUtil.getAttendanceDayName(msgArray.getJSONObject(i).getString("date")));
                                holidaysPojo.setCompleteDate(msgArray.getJSONObject(i).getString("date"));
                                holidays.add(holidaysPojo);
                            }
                            final ListHolidayAdapter listHolidayAdapter = new ListHolidayAdapter(this, holidays);
                            recyclerView.setAdapter(listHolidayAdapter);
                            // The database work runs off the main thread. Deleting the existing
                            // "General leaves" events first means each refresh rebuilds them from
                            // the current list.
                            new Thread() {
                                @Override
                                public void run() {
                                    eventsHelper.deleteEventsByType(userId, companyId, "General leaves");
                                    addHolidaysToCalendar(holidays);
                                }
                            }.start();
                            Util.printLog("Value", "LIST_HOLIDAYS_CONSTANT 168:" + holidays);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Adds every holiday that has no calendar event yet as a new event
    private void addHolidaysToCalendar(ArrayList<HolidaysPojo> holidays) {
        for (int i = 0; i < holidays.size(); i++) {
            // completeDate is parsed with the "dd-MM-yyyy" pattern, so the server date must use
            // that layout. The same instant is used as both the event start and end.
            long holidayTimestamp = DateUtil.convertddmmyyyyToEpochTime(holidays.get(i).getCompleteDate(), "dd-MM-yyyy");
            // A result of 0L means no event was found for this user, company, type and timestamp.
            // Because of this check, two holidays on the same date produce only one event.
            if(eventsHelper.findEventId(userId, companyId, "General leaves", holidayTimestamp) == 0L) {
                // The holiday reason, the localized holiday label, companyId, the stored user id
                // and the type "General leaves" go into the event. That type must match the string
                // used by the delete and lookup calls, or later refreshes will not recognise these
                // events.
                Event event = new Event(null, holidayTimestamp, holidayTimestamp, holidays.get(i).getHolidayReason(),
                        getString(R.string.holiday), "", -1, -1, -1, 0, 0, 0, 0, 0, 0L, new ArrayList<>(), "",
                        "", "", 1, 1L, 0L, 0L, "simple-calendar", companyId,
                        PrefsUtil.fetchPrefString(this, "user_info", "user_id"), "", "General leaves", "Other details",
                        DateUtil.getDateTimeFormat1());
                // The id returned by insertEvent is stored back on the in-memory event.
                event.setId(eventsHelper.insertEvent(event));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down animation runs after the activity finishes, which matches the exit used
        // after a successful logout.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button goes through onBackPressed, so both exits use the same
        // animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is called for network or conversion failures. It only logs, so the list stays empty and
     * the empty view is not shown.
     */
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Util.printLog(LOG_TAG, "Exception : " + t.getMessage());
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        handleHolidaysResponse(response.body().string(),
                                response.code(), pendingRequestType);
                    }
                    break;

                // A 401 passes the error body to Util.logout, and a 406 passes it to
                // Util.updatePrivacyPolicy, instead of showing anything on this screen.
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

                // 412 and 500 display the server's "message" field. If the body is not JSON or has
                // no message, the problem is only logged.
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.displayMessage(jsonObject.getString("message"), this);
                        }
                    } catch (Exception exception) {
                        Util.printLog(LOG_TAG, "Exception : " + exception.getMessage());
                    }
                    break;

                // Any other status passes its error body to handleHolidaysResponse as if it were
                // holiday data. A body without "attendanceConfiguration", or one that is not JSON,
                // throws a JSONException that is caught and logged there.
                default:
                    if (response.errorBody() != null) {
                        handleHolidaysResponse(response.errorBody().string(),
                                response.code(), pendingRequestType);
                    }
                    break;

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered as not exported, so other apps cannot deliver
        // "DASHBOARD_ACTIVITY" broadcasts to it. Registering here and unregistering in onStop
        // limit the notification reactions to the time the screen is started.
        ContextCompat.registerReceiver(this, this.notificationReceiver,
                new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver field is assigned when it is declared, so this matches the single
        // registration made in onStart.
        if (notificationReceiver != null) {
            unregisterReceiver(this.notificationReceiver);
        }
    }
}
