/*
 * Shows a month of attendance on a calendar, either for one user or for a user within a group.
 * onCreate decrypts the stored access token and company id and reads the target user, group and
 * caller from intent extras. Each onResume then posts a request for the displayed month. Replies
 * come back to onResponse, which routes them by HTTP status and hands successful bodies to
 * handleAttendanceResponse to fill the calendar with three lists. Tapping a day opens
 * AttendanceDetails for that date.
 */
package com.beltara.MaterialCalendar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltara.R;
import com.beltara.activities.AttendanceDetails;
import com.beltara.activities.LeaveActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The activity is its own Retrofit callback, so every request it enqueues reports back to
 * onResponse or onFailure in this class.
 */
public class CalendarActivity extends AppCompatActivity implements Callback<ResponseBody> {

    private SimpleDateFormat monthYearFormat;
    private Toolbar toolbar;
    private CalendarView calendarView;
    /**
     * userId, groupId and groupMode are static: they are shared by all instances. groupId and
     * groupMode keep an earlier launch's value when the intent lacks the extra; userId is reset.
     */
    public static String userId = "";
    public String userName = "";
    public String userContactNumber = "";
    public static String groupId;
    public static boolean groupMode;
    public String comingFrom="";
    private ProgressBar progressBar;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private DeCryptor deCryptor;
    /**
     * These hold the Base64-decoded ciphertext and IVs read from the session; they are used only
     * in onCreate to decrypt the access token and company id.
     */
    private byte[] accessTokenBytes;
    private byte[] accessTokenIV;
    private byte[]companyIdBytes;
    private byte[]companyIdIV;
    /**
     * These plain values are sent with every request, and they stay null if reading or decrypting
     * them in onCreate throws.
     */
    private String accessToken=null;
    private String companyId=null;
    /**
     * Set to 2001 or 2002 just before a call is enqueued and read when its response arrives.
     * Because it is a single shared field, each response is parsed according to the kind of the
     * most recent request.
     */
    private int requestCode;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit transition as the toolbar navigation button.
        overridePendingTransition(R.anim.stay_still,R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_activity);
        sessionManager = new SessionManager(this);
        apiInterface= APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // From API 23 onward the session stores Base64 ciphertext with a separate IV, which is
            // decrypted under the aliases accessToken and companyId; on older versions the stored
            // values are used exactly as read.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor=new DeCryptor();

                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(),Base64.DEFAULT);
                accessTokenIV=Base64.decode(sessionManager.getAccessTokenIV(),Base64.DEFAULT);
                accessToken=deCryptor.decryptData("accessToken", accessTokenBytes,accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV=Base64.decode(sessionManager.getCompanyIdIV(),Base64.DEFAULT);
                companyId=deCryptor.decryptData("companyId", companyIdBytes,companyIdIV);
            } else {
                accessToken=sessionManager.getAccessToken();
                companyId=sessionManager.getCompanyId();
            }
        }catch (Exception exception){
            exception.printStackTrace();
            Util.printLog("GroupTaskList","AccessTokenEncryptor Line 153  : "+exception.getMessage());

        }
        progressBar=findViewById(R.id.att_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        toolbar=findViewById(R.id.cal_toolbar);

        calendarView = findViewById(R.id.calendarView);
        // The calendar is dimmed to 30% while the spinner shows; after a fixed 3000 ms both are
        // restored, whether or not the attendance response has arrived.
        calendarView.setAlpha(0.3f);
        monthYearFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        // Swipe paging is off. Requests use the calendar's current page month, and nothing in this
        // class reloads data for another page.
        calendarView.setSwipeEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            progressBar.setVisibility(View.GONE);
            calendarView.setAlpha(1f);
        }, 3000);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // When there is no userId extra, both the requests and the day taps carry an empty userId.
        userId = "";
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

            if (getIntent().hasExtra("comingFrom")) {
                comingFrom = getIntent().getStringExtra("comingFrom");
            }
        }
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.stay_still,R.anim.slide_down_acvtivity);
        });

        calendarView.setOnDayClickListener(eventDay -> {
            // Taps are ignored while the calendar view is disabled. The tapped day is sent as a
            // four-digit year, a two-digit month and a two-digit day joined by hyphens.
            if (calendarView.isEnabled()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                Intent intent = new Intent(CalendarActivity.this, AttendanceDetails.class);
                intent.putExtra("selectedDate", dateFormat.format(eventDay.getCalendar().getTime()));
                intent.putExtra("userId", userId);

                // For the CustomerDetailForAdmin caller the details screen receives an empty
                // groupId; for every other caller it gets the static groupId.
                if(comingFrom.equalsIgnoreCase("CustomerDetailForAdmin")) {
                    intent.putExtra("groupId", "");
                }
                else{
                    intent.putExtra("groupId", groupId);
                }

                intent.putExtra("userName", userName);
                intent.putExtra("userContactNumber", userContactNumber);
                intent.putExtra("delete", "delete");
                intent.putExtra("comingFrom",comingFrom);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The leave menu appears only when the intent carries both userId and groupId, which is
        // the same test onResume uses to choose group mode.
        if (getIntent().hasExtra("userId") && getIntent().hasExtra("groupId"))
            getMenuInflater().inflate(R.menu.calendarview_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Failures are only logged, so the view keeps whatever attendance it already shows.
        Util.printLog("CalendarActivity", "Exception : " + t.getMessage());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens LeaveActivity for the current userId, which is empty when the intent carried none.
        if(item.getItemId()==R.id.leave){
            Intent intent = new Intent(CalendarActivity.this, LeaveActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops items from being added twice, because onCreateOptionsMenu has
        // already inflated the same menu.
        menu.clear();
        if (getIntent().hasExtra("userId") && getIntent().hasExtra("groupId")){
            getMenuInflater().inflate(R.menu.calendarview_menu, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // Routes by status code. A 200 body goes to the parser, 406 goes to the privacy-policy
            // update, 401 to logout, and 412 and 500 show the error JSON's message field. Any
            // other code passes the error body on with that code, and handleAttendanceResponse
            // ignores it because it acts only on 200.
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        // requestCode is read here, when the response arrives, rather than being
                        // captured when the call was made.
                        handleAttendanceResponse(response.body().string(),response.code(),requestCode);
                    }
                    break;
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(CalendarActivity.this, response.errorBody().string());
                    }
                    break;
                case 401:
                    if (response.errorBody() != null) {
                        Util.logout(CalendarActivity.this, response.errorBody().string());
                    }
                    break;
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            // A parse failure or a missing message key is caught and logged, so no
                            // message is shown in that case.
                            JSONObject joError = new JSONObject(response.errorBody().string());
                            Util.displayMessage(joError.getString("message"), CalendarActivity.this);
                        }
                    } catch (Exception e) {
                        Util.printLog("CalendarActivity", "Exception : " + e.getMessage());
                    }
                    break;
                default:
                    if (response.errorBody() != null) {
                        handleAttendanceResponse(response.errorBody().string(),response.code(),requestCode);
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
        // Runs on every resume, so returning from the details or leave screens reloads the current
        // month. When both extras are present the group request runs. Otherwise the single-user
        // request runs, titled with userName for CustomerDetailForAdmin and with the my-attendance
        // string for everyone else.
        if (getIntent().hasExtra("userId") && getIntent().hasExtra("groupId")) {
            loadGroupAttendance();
            toolbar.setTitle(userName);
            // groupMode is public and static, so other classes can read the mode chosen here
            // through CalendarActivity.
            groupMode = true;
        }
        else if(comingFrom.equalsIgnoreCase("CustomerDetailForAdmin")){
            loadMonthAttendance();
            toolbar.setTitle(userName);
            groupMode=false;
        }
        else {
            loadMonthAttendance();
            toolbar.setTitle(getString(R.string.txt_my_attendance));
            groupMode = false;
        }
    }

    public void loadMonthAttendance() {
        try {
            // With no network a message is shown and no request is sent, so requestCode keeps its
            // previous value.
            if (!ConnectionUtil.isNetworkAvailable(CalendarActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), CalendarActivity.this);
            } else {
                JSONObject jsonObject = new JSONObject();
                Calendar.getInstance();
                // The body holds the displayed month as a four-digit year and a two-digit month
                // joined by a hyphen, plus the userId. The company id is passed as the first
                // argument and the token as "Bearer " followed by the decrypted value.
                jsonObject.put("activityMonthYear", monthYearFormat.format(calendarView.getCurrentPageDate().getTime()));
                jsonObject.put("userId", userId);
                // Set before enqueueing so that the callback parses the reply as a single-user
                // month.
                requestCode = 2001;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                Call<ResponseBody> serverCall = apiInterface.getActivityMonthWithLeaves(companyId,body, "Bearer " + accessToken);
                serverCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadGroupAttendance() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(CalendarActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), CalendarActivity.this);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                // Uses the same request shape as loadMonthAttendance with groupId added; that
                // value is the static field, set by this launch or an earlier one.
                jsonObject.put("groupId", groupId);
                jsonObject.put("activityMonthYear", monthYearFormat.format(calendarView.getCurrentPageDate().getTime()));
                // 2002 marks the reply as group attendance for the callback.
                requestCode = 2002;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

               Call<ResponseBody> serverCall = apiInterface.getActivityMonthForGroup(companyId,body, "Bearer " + accessToken);
               serverCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on status 200. The body must be a JSON object with the arrays details, flagDetails
     * and leaveDetails; each element is turned into its string form, and the three lists go to
     * calendarView.setAttendanceDetails. A missing key or a malformed body throws, the error is
     * printed, and the calendar is left as it was.
     */
    public void handleAttendanceResponse(String response, int statusCode,int requestCode) {
        switch (statusCode) {
            case 200:
                try {
                    if(requestCode==2001) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray dates = jsonObject.getJSONArray("details");
                        JSONArray flags = jsonObject.getJSONArray("flagDetails");
                        JSONArray leaves = jsonObject.getJSONArray("leaveDetails");

                        ArrayList<String> hours = new ArrayList<>();
                        ArrayList<String> flagged = new ArrayList<>();
                        ArrayList<String> leave = new ArrayList<>();

                        for (int iCount = 0; iCount < dates.length(); iCount++) {
                            hours.add(dates.get(iCount).toString());
                        }
                        for (int iCount = 0; iCount < flags.length(); iCount++) {
                            flagged.add(flags.get(iCount).toString());
                        }
                        for (int iCount = 0; iCount < leaves.length(); iCount++) {
                            leave.add(leaves.get(iCount).toString());
                        }
                        calendarView.setAttendanceDetails(hours, flagged,leave);
                    }
                    else if(requestCode==2002){
                        // The group branch parses the same three arrays in the same way, and a
                        // requestCode other than 2001 or 2002 changes nothing.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray dates = jsonObject.getJSONArray("details");
                        JSONArray flags = jsonObject.getJSONArray("flagDetails");
                        JSONArray leaves = jsonObject.getJSONArray("leaveDetails");

                        ArrayList<String> hours = new ArrayList<>();
                        ArrayList<String> flagged = new ArrayList<>();
                        ArrayList<String> leave = new ArrayList<>();

                        for (int iCount = 0; iCount < dates.length(); iCount++) {
                            hours.add(dates.get(iCount).toString());
                        }
                        for (int iCount = 0; iCount < flags.length(); iCount++) {
                            flagged.add(flags.get(iCount).toString());
                        }
                        for (int iCount = 0; iCount < leaves.length(); iCount++) {
                            leave.add(leaves.get(iCount).toString());
                        }
                        calendarView.setAttendanceDetails(hours, flagged,leave);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
