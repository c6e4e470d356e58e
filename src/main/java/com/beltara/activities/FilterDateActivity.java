/*
 * Lets the user pick a from date and a to date with date pickers, and keeps them in two public
 * static strings in the form DateUtil produces for the API, so the static helpers can clear or
 * restore them from outside an instance. Taps on the two read-only fields open a picker capped at
 * today. The to picker also starts no earlier than the from date and refuses to open until a from
 * date exists. While the screen is started, a broadcast receiver turns app notifications into a
 * lead dialog, an incoming-call screen or a forced team logout.
 */
package com.beltara.activities;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterDateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Hold the chosen dates in API form. Being static, they outlive this activity; they are set to
     * "" when cleared and are null before any pick or clear.
     */
    public static String fromDateApi, toDateApi;
    private TextInputLayout startDate;
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    private byte[] accessTokenBytes,accessTokenIv, companyIdBytes, companyIdIv;
    private DeCryptor deCryptor;
    private String accessToken = null;
    private boolean canShowLeadDialog = true;
    /**
     * Static so the static clearDateFields and restoreDateFields can reach the views; they point
     * at the views of the most recently created instance and are null until onCreate runs.
     */
    private static EditText edittext_start_date, edittext_end_date;

    //Displays notification while any call or event received from server.
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The flag lets only one lead dialog show at a time; the View and Cancel buttons
                // set it back to true.
                if (canShowLeadDialog)
                {
                    canShowLeadDialog = false;
                    new AlertDialog.Builder(FilterDateActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialogInterface, which) -> {
                                canShowLeadDialog = true;
                                startActivity(new Intent(FilterDateActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialogInterface, which) -> {
                                canShowLeadDialog = true;
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken is the call's own token from the broadcast and shadows
                // the field used for API requests; each extra is copied unchanged to
                // IncomingCallActivity, with notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intentCall = new Intent(FilterDateActivity.this, IncomingCallActivity.class);
                intentCall.putExtra("accessToken", accessToken);
                intentCall.putExtra("room", room);
                intentCall.putExtra("groupName", groupName);
                intentCall.putExtra("notificationId", 0);
                intentCall.putExtra("groupId", groupId);
                intentCall.putExtra("isAdmin", isAdmin);
                intentCall.putExtra("senderUserName", senderUserName);
                intentCall.putExtra("callId", callId);
                startActivity(intentCall);
            }
            else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be dismissed with back or an outside tap, so OK is the only
                // way out, and it logs out using the companyId carried by the broadcast.
                new AlertDialog.Builder(FilterDateActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> logoutCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }
        }
    };


    //Called the api to logout from team
    private void logoutCompany(String companyId) {
        // With no network only a message is shown and no request is made; any exception while
        // building the request is printed and swallowed.
        try {
            if (!ConnectionUtil.isNetworkAvailable(FilterDateActivity.this))
                Util.displayMessage(getString(R.string.no_internet_connection), FilterDateActivity.this);
            else {
                // The request carries an empty JSON body; the company id is passed as its own
                // argument and the decrypted token as a Bearer header.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),"");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Only a successful response with a body ends the session: stored
                                // session data is cleared, and NEW_TASK with CLEAR_TASK leaves the
                                // phone number screen as the only activity, so back cannot return
                                // here. A successful response with a null body does nothing.
                                Util.clearSessionData(FilterDateActivity.this);
                                Intent intent = new Intent(FilterDateActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), FilterDateActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong), FilterDateActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Opens a datepicker to select the date
    private void showDatePicker(int dateField) {

        // date picker dialog
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's date; Calendar.MONTH is zero-based, which is also what
        // DatePickerDialog expects.
        int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, R.style.PickerTheme, (view, year1, monthOfYear, dayOfMonth) -> {
            switch (dateField) {
                case 0:
                    // monthOfYear is zero-based, so March arrives as 2 and the built string
                    // becomes day/3/year. DateUtil turns it into display text, and fromDateApi is
                    // derived from that displayed text, not from the picker values.
                    edittext_start_date.setText(DateUtil.getTaskDate(String.valueOf(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1)));
                    fromDateApi = DateUtil.getApplyLeaveDateToDashDate(edittext_start_date.getText().toString());
                    // A to date earlier than the new from date is cleared along with toDateApi.
                    // For example, with a to date on the 5th and a new from date on the 10th, the
                    // to field is emptied; an equal date is kept because the check is strictly
                    // less than.
                    if (!edittext_end_date.getText().toString().equals("")
                            && DateUtil.convertDateToMilliSecond(edittext_end_date.getText().toString())
                            < DateUtil.convertDateToMilliSecond(edittext_start_date.getText().toString())) {
                        edittext_end_date.setText("");
                        toDateApi = "";
                    }
                    break;
                case 1:

                    edittext_end_date.setText(DateUtil.getTaskDate(String.valueOf(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year1)));
                    toDateApi = DateUtil.getApplyLeaveDateToDashDate(edittext_end_date.getText().toString());
                    break;
            }
        }, year, month, day);
        // The from picker is capped only at the current moment, so no future date can be chosen.
        if (dateField == 0) {
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
            dpd.show();
        } else {
            // Without a from date the to picker is not shown and a toast asks for the from date
            // first, which keeps the minimum date below defined.
            if (edittext_start_date.getText().toString().equals(""))
                Toast.makeText(this, getString(R.string.select_from_date), Toast.LENGTH_SHORT).show();
            else {
                // The minimum is the from date and the maximum is now, so the to date can only lie
                // between the from date and today.
                dpd.getDatePicker().setMinDate(DateUtil.convertDateToMilliSecond(edittext_start_date.getText().toString()));
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }
        }

    }

    //Clears the edit texts where from date and to date is selected
    public static void clearDateFields() {
        // Resets both API strings even when the views do not exist yet; the fields are emptied
        // only when both views are set.
        fromDateApi = "";
        toDateApi = "";
        if (edittext_start_date != null && edittext_end_date != null) {
            edittext_start_date.setText("");
            edittext_end_date.setText("");
        }
    }

    //Restores from date and to date selected
    public static void restoreDateFields() {
        if (edittext_start_date != null && edittext_end_date != null) {
            // Rebuilds the display text from the stored API strings through DateUtil; nothing
            // happens while either view is null.
            edittext_start_date.setText(DateUtil.getddMMYYYYToDayDDMMYYYYDate(fromDateApi));
            edittext_end_date.setText(DateUtil.getddMMYYYYToDayDDMMYYYYDate(toDateApi));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.start_date:
                // Clears any error shown on the from layout before reopening its picker.
                startDate.setError(null);
                showDatePicker(0);
                break;
            case R.id.end_date:
                showDatePicker(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Unless screenshots are enabled in the session, FLAG_SECURE blocks screenshots and hides
        // the window content in recent apps.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_filter_date);

        apiInterface = APIClient.createServerRetrofit(FilterDateActivity.this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above, the token and company id are stored Base64-encoded and
            // encrypted with a separate IV, so each is decoded and then decrypted under its own
            // alias; below that they are read as stored. If anything throws, the error is logged
            // and accessToken stays null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        startDate = findViewById(R.id.startDate);
        TextInputLayout endDate = findViewById(R.id.endDate);
        edittext_start_date = findViewById(R.id.start_date);
        edittext_end_date = findViewById(R.id.end_date);

        // Not focusable, so a tap goes straight to onClick and opens a picker instead of a
        // keyboard; the text changes only through the pickers or the static helpers.
        edittext_start_date.setFocusable(false);
        edittext_end_date.setFocusable(false);

        edittext_start_date.setOnClickListener(this);
        edittext_end_date.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the "DASHBOARD_ACTIVITY"
        // broadcast to this receiver.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering in onStop stops dialogs and call
        // screens from opening while this screen is hidden.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }
}
