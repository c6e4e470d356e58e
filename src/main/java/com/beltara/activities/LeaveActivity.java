/*
 * Lists, applies for and cancels leaves through three Retrofit calls, each authenticated with the
 * company id and a Bearer access token read from the session. Every call goes through send, which
 * records a request type and enqueues the call with the activity itself as the callback.
 * onResponse branches on the most recently recorded type. A list response rebuilds the leave list
 * from three status groups. An apply or cancel response shows the server's message and then
 * fetches the list again.
 */
package com.beltara.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.adapter.AppliedLeaveAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.AppliedLeave;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * A user's leaves: apply for a date range with a reason (own leaves only), list the applied ones
 * and cancel an upcoming one (AppliedLeaveAdapter calls deleteLeave). The "userId" extra names
 * whose leaves are shown; without it the signed-in user's.
 */
public class LeaveActivity extends AppCompatActivity implements Callback<ResponseBody> {

    /**
     * Names whose leaves are listed; the apply form is shown only when it equals the signed-in
     * user's id.
     */
    public String userId = "";
    private final ArrayList<AppliedLeave> leaves = new ArrayList<>();
    private AppliedLeaveAdapter adapter;
    private TextView fromView, toView, noDataView;
    private EditText reasonView;
    private ProgressDialog progressDialog;
    private APIInterface apiInterface;
    /**
     * Both stay null if reading them from the session throws; every request is sent with them
     * anyway.
     */
    private String accessToken, companyId;
    /** 1 list, 2 apply, 3 cancel: set just before each enqueue. */
    private int requestType;
    /**
     * The same dd-MM-yyyy English format is used to write picked dates and to parse dates from the
     * server, so the server must use this format too.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.leaves);
        }
        SessionManager sessionManager = new SessionManager(this);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // Above API 22 both values are stored encrypted and decoded from Base64 with their
            // IVs; on older versions they are read as plain strings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor deCryptor = new DeCryptor();
                accessToken = deCryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = deCryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ownId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        // Falls back to the signed-in user when the extra is absent, null or empty.
        userId = getIntent().hasExtra("userId") && getIntent().getStringExtra("userId") != null && !getIntent().getStringExtra("userId").isEmpty()
                ? getIntent().getStringExtra("userId") : ownId;

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        fromView = findViewById(R.id.tv_leave_from);
        toView = findViewById(R.id.tv_leave_to);
        reasonView = findViewById(R.id.et_leave_reason);
        noDataView = findViewById(R.id.tv_no_leaves);
        ListView listView = findViewById(R.id.lv_leaves);
        adapter = new AppliedLeaveAdapter(this, leaves);
        listView.setAdapter(adapter);
        // Leaves are applied only for oneself; another member's leaves are listed only.
        findViewById(R.id.ll_apply_leave).setVisibility(userId.equals(ownId) ? View.VISIBLE : View.GONE);
        fromView.setOnClickListener(v -> pickDate(fromView));
        toView.setOnClickListener(v -> pickDate(toView));
        findViewById(R.id.btn_apply_leave).setOnClickListener(v -> applyLeave());
        fetchLeaves();
    }

    /**
     * Each dialog opens at today's date, not at the date already shown; DatePickerDialog and
     * Calendar both use zero-based months, so month index 2 formats as "03".
     */
    private void pickDate(TextView target) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) -> {
            calendar.set(year, month, day);
            target.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * onResponse reads requestType, so it must be set before the enqueue; isFinishing guards
     * against showing the dialog on a closing activity.
     */
    private void send(Call<ResponseBody> call, int type) {
        requestType = type;
        if (!progressDialog.isShowing() && !isFinishing()) progressDialog.show();
        call.enqueue(this);
    }

    private RequestBody body(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    private void fetchLeaves() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            // A JSONException while building the body is only logged, and no request is sent.
            send(apiInterface.listAppliedLeaves(companyId, body(new JSONObject().put("userId", userId)), "Bearer " + accessToken), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyLeave() {
        String from = fromView.getText().toString(), to = toView.getText().toString(), reason = reasonView.getText().toString().trim();
        // Checks run in this order: both dates, then the reason, then the network; the first
        // failing check shows its message and nothing is sent.
        if (from.isEmpty() || to.isEmpty()) {
            Util.displayMessage(getString(R.string.select_leave_dates), this);
        } else if (reason.isEmpty()) {
            Util.displayMessage(getString(R.string.enter_leave_reason), this);
        } else if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
        } else {
            try {
                JSONObject jsonObject = new JSONObject().put("fromDate", from).put("toDate", to).put("reason", reason).put("userId", userId);
                send(apiInterface.applyLeave(companyId, body(jsonObject), "Bearer " + accessToken), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Cancels the leave; the list is fetched again once the server has answered. */
    public void deleteLeave(String leaveId, int position) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            send(apiInterface.cancelAppliedLeave(companyId, body(new JSONObject().put("leaveId", leaveId)), "Bearer " + accessToken), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Splits each leave's dd-MM-yyyy dates into day, short month and year. */
    private void addLeaves(JSONObject leaveList, String key, int status) throws Exception {
        // A missing or non-array key adds nothing, so an empty status group is simply skipped.
        if (!(leaveList.opt(key) instanceof JSONArray)) return;
        JSONArray array = leaveList.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AppliedLeave leave = new AppliedLeave();
            // A date not in dd-MM-yyyy throws ParseException, which ends the whole list update
            // inside onResponse's catch.
            Date from = dateFormat.parse(item.getString("fromDate")), to = dateFormat.parse(item.getString("toDate"));
            leave.setLeaveId(item.getString("leaveId"));
            leave.setReason(item.optString("reason"));
            leave.setLeaveDaysCount(item.optInt("leaveDaysCount"));
            // The status comes from which group the leave sits in: 0 in progress, 1 upcoming, 2
            // completed.
            leave.setStatus(status);
            // A fromDate whose day is 07 and month is 11 gives "07" and, in an English default
            // locale, "Nov"; the month name follows the device locale.
            leave.setFromDate(new SimpleDateFormat("dd", Locale.getDefault()).format(from));
            leave.setFromMonth(new SimpleDateFormat("MMM", Locale.getDefault()).format(from));
            leave.setFromYear(new SimpleDateFormat("yyyy", Locale.getDefault()).format(from));
            leave.setToDate(new SimpleDateFormat("dd", Locale.getDefault()).format(to));
            leave.setToMonth(new SimpleDateFormat("MMM", Locale.getDefault()).format(to));
            leave.setToYear(new SimpleDateFormat("yyyy", Locale.getDefault()).format(to));
            leaves.add(leave);
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The progress dialog is dismissed before the code is checked, so it closes on every
        // answer.
        if (progressDialog.isShowing() && !isFinishing()) progressDialog.dismiss();
        try {
            switch (response.code()) {
                case 200:
                    // A null body becomes "{}", and for a list request the
                    // getJSONObject("leaveList") call then throws into the catch.
                    String text = response.body() != null ? response.body().string() : "{}";
                    JSONObject jsonObject = new JSONObject(text);
                    if (requestType == 1) {
                        // Cleared first so a repeated fetch does not append duplicates.
                        leaves.clear();
                        JSONObject leaveList = jsonObject.getJSONObject("leaveList");
                        addLeaves(leaveList, "inProgressLeaves", 0);
                        addLeaves(leaveList, "upcomingLeaves", 1);
                        addLeaves(leaveList, "completedLeaves", 2);
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(leaves.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // Apply and cancel share this path; only an apply clears the form.
                        if (jsonObject.has("response")) Util.displayMessage(jsonObject.getString("response"), this);
                        if (requestType == 2) {
                            fromView.setText("");
                            toView.setText("");
                            reasonView.setText("");
                        }
                        // Calls send again, which resets requestType to 1.
                        fetchLeaves();
                    }
                    break;
                case 401:
                    // A 401 hands the error body to Util.logout, and a 406 hands it to
                    // Util.updatePrivacyPolicy.
                    if (response.errorBody() != null) Util.logout(this, response.errorBody().string());
                    break;
                case 406:
                    if (response.errorBody() != null) Util.updatePrivacyPolicy(this, response.errorBody().string());
                    break;
                default:
                    if (response.errorBody() != null)
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (progressDialog.isShowing() && !isFinishing()) progressDialog.dismiss();
        // A transport failure only dismisses the dialog and logs; the user sees no message.
        Util.printLog("LeaveActivity", "Exception : " + t.getMessage());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
