/*
 * Fetches the details of one test, shows them, and hands the fetched test to the test-taking
 * screen when Start is pressed. onCreate reads the access token and company id from the session,
 * decrypting them on Android 6.0 and above. It takes groupId, testId and testName from the
 * launching intent and posts testId and groupId to the test-details endpoint. The activity is its
 * own Retrofit callback, so onResponse routes each HTTP status to showTestDetails, a logout, a
 * policy update or an already-taken message. The raw response kept in testQuestions is what
 * onClick forwards to OnlineTest together with groupId. While the activity is started, a receiver
 * for "DASHBOARD_ACTIVITY" broadcasts shows lead, incoming-call and team-archived prompts, and the
 * last of these leads to requestLogout.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.models.TakeTestData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class StartTestScreen extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
    private static final String TAG = StartTestScreen.class.getSimpleName();
    /**
     * Holds the raw body of the last response passed to showTestDetails and stays null until then;
     * onClick forwards it unchanged, so pressing Start before any response sends a null extra.
     */
    private String testQuestions;
    private LinearLayout testLayout;
    private LinearLayout alreadyTakenLayout;
    private SessionManager sessionManager;
    /**
     * Set to 0 just before the details request and passed through to showTestDetails, where only 0
     * fills the views.
     */
    private int requestType;
    private APIInterface apiInterface;
    public Button startTestButton;
    public ProgressDialog progressDialog;
    /**
     * Cleared the first time a lead notification arrives and not set back anywhere in this class,
     * so each activity instance shows at most one lead dialog.
     */
    public boolean showLeadDialog = true;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded session values and their IVs, used only in onCreate as input to DeCryptor.
     */
    private byte[] accessTokenIV, encryptedAccessToken, companyIdIV, encryptedCompanyId;
    private TextView assessNameText, companyNameText, durationText, questionCountText;
    private TakeTestData takeTestData;
    /*********************
     * handles the New Lead notification, incoming video calls and the Team Archived alert
     *********************/
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //New Lead Allocated Alert Dialogue
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Later lead broadcasts are ignored once the flag is cleared, even after that
                // dialog has been dismissed.
                if (showLeadDialog) {
                    showLeadDialog = false;
                    new AlertDialog.Builder(StartTestScreen.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(StartTestScreen.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            }
            //Incoming Call Alert Activity
            else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // Each extra is copied into the IncomingCallActivity intent under the same key;
                // notificationId is fixed at 0, missing string extras become null and isAdmin
                // defaults to false.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intent1 = new Intent(StartTestScreen.this, IncomingCallActivity.class);

                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog has only OK and cannot be cancelled, so the user always goes through
                // requestLogout, using the companyId carried by the broadcast rather than the
                // session's companyId.
                new AlertDialog.Builder(StartTestScreen.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> requestLogout(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }

        }
    };
    private String accessToken = null;
    private String companyId = null;
    /**
     * The empty-string defaults mean the details request still carries the testId and groupId keys
     * when the intent lacks them.
     */
    private String groupId = "", testId = "", testName = "";
    /**
     * Posts an empty JSON body to log out of the given company. A success with a body clears
     * session data and restarts at PhoneNumberKT. A success with a null body only re-enables
     * touch, a non-2xx status shows a generic error, and a network failure is only logged.
     */
    private void requestLogout(String id) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // Touch is blocked while the call is in flight to stop repeated taps; both
                // callbacks clear the flag, and without that the screen would stay unresponsive.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutFromCompany(id, body,"Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(StartTestScreen.this);
                                Intent intent = new Intent(StartTestScreen.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                                // return to screens that used the cleared session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), StartTestScreen.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Start button is handled. finish() runs after the test screen is launched, so
        // Back from the test does not return here.
        switch (view.getId()) {
            case R.id.startTest:
                Intent intent = new Intent(this, OnlineTest.class);
                intent.putExtra("testQuestions", testQuestions);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view
        // unless the session allows screenshots.
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.start_test_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        //initialising retrofit obj
        apiInterface = APIClient.getClient(this).create(APIInterface.class);

        new EnCryptor();
        try {
            // On API 23 and above the session holds Base64 ciphertext and an IV for each value,
            // decrypted under the aliases "accessToken" and "companyId"; lower versions read the
            // stored strings directly. If anything throws, the remaining fields stay null, and
            // string concatenation then turns the header into "Bearer null".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIV);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", encryptedCompanyId, companyIdIV);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // Each extra is read only when present, so the empty-string defaults survive a launch
        // without it.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("groupId"))
                groupId = getIntent().getStringExtra("groupId");

            if (intent.hasExtra("testId"))
                testId = getIntent().getStringExtra("testId");

            if (intent.hasExtra("testName")) {
                testName = getIntent().getStringExtra("testName");
                // The title is set only when an action bar exists for this theme.
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(testName);
            }
        }

        // The dialog cannot be cancelled by the user; it is dismissed in onResponse, onFailure or
        // onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");


        try {
            JSONObject params = new JSONObject();
            params.put("testId", testId);
            params.put("groupId", groupId);
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // The finishing and destroyed checks avoid showing a dialog on a window that is
                // going away, which Android rejects with an exception.
                if (!progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                    progressDialog.show();
                }

                requestType = 0;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
                // Passing this routes the result to this activity's onResponse or onFailure on the
                // main thread. Those callbacks run only after onCreate returns, so the views
                // looked up below are assigned by then.
                apiInterface.getTestDetails(companyId, body, "Bearer " + accessToken).enqueue(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These layouts are switched between the test details and the already-taken message in
        // onResponse and showTestDetails.
        alreadyTakenLayout = findViewById(R.id.already_taken);
        testLayout = findViewById(R.id.test_screen);
        alreadyTakenText = findViewById(R.id.already_text);

        assessNameText = findViewById(R.id.assess_name);
        assessNameText.setTypeface(((App) getApplicationContext()).fontGothamMedium);
        companyNameText = findViewById(R.id.cmpny_name);
        companyNameText.setTypeface(((App) getApplicationContext()).fontGothamMedium);
        durationText = findViewById(R.id.assess_duration);
        durationText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        questionCountText = findViewById(R.id.assess_ques);
        questionCountText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        startTestButton = findViewById(R.id.startTest);
        startTestButton.setOnClickListener(this);
        startTestButton.setTypeface(((App) getApplicationContext()).fontGothamMedium);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here keeps the dialog from outliving its window; any exception from the
            // dismissal is printed and ignored.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // A network failure only dismisses the dialog; no message or retry is shown.
        if (progressDialog.isShowing() && !isFinishing() && !isDestroyed()) progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {

        if (progressDialog.isShowing() && !isFinishing() && !isDestroyed()) progressDialog.dismiss();
        try {
            // 401 and 406 hand the error body to Util, and 200 fills the screen. 412 and 500 show
            // the server's message instead of the test. Any other code reaches showTestDetails
            // only if it has a body, such as another 2xx; Retrofit gives a null body for error
            // codes, so those do nothing.
            switch (response.code()) {
                case 401:
                    if (response.errorBody() != null)
                        Util.logout(this, response.errorBody().string());
                    break;
                case 406:
                    if (response.errorBody() != null)
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    break;
                case 200:
                    if (response.body() != null)
                        showTestDetails(response.body().string(), response.code(), requestType);
                    break;
                case 412:
                case 500: {
                    if (response.errorBody() != null) {
                        // For example, a 412 body {"message":"..."} shows that text in the
                        // already-taken panel and hides the test panel and Start. A body without
                        // "message" throws JSONException, which is caught below and leaves the
                        // views unchanged.
                        JSONObject js = new JSONObject(response.errorBody().string());
                        alreadyTakenLayout.setVisibility(View.VISIBLE);
                        alreadyTakenText.setText(js.getString("message"));
                        testLayout.setVisibility(View.GONE);
                        startTestButton.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    if (response.body() != null)
                        showTestDetails(response.body().string(), response.code(), requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the registration
        // is paired with the unregister in onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here keeps the prompts limited to the time the activity is visible.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }
    private TextView alreadyTakenText;
    /**
     * The raw response is stored before parsing, so Start still forwards it if parsing or filling
     * the views throws. Only requestType 0 fills the views.
     */
    public void showTestDetails(String response, int responseCode, int requestType) {

        testQuestions = response;
        if (requestType == 0) {
            try {
                // The panel and button become visible before parsing, so a parse failure leaves
                // them shown with whatever text the views already had.
                testLayout.setVisibility(View.VISIBLE);
                startTestButton.setVisibility(View.VISIBLE);
                takeTestData = new Gson().fromJson(response, TakeTestData.class);
                // The pieces are joined with no separator: a test named "Quiz" becomes "Quiz"
                // directly followed by the txt_with_the text. The setters run in order, so a null
                // configuration throws after the name and company are filled, and the exception is
                // caught below.
                assessNameText.setText(String.format(Locale.getDefault(), "%s%s", takeTestData.getTestName(), getString(R.string.txt_with_the)));
                companyNameText.setText(takeTestData.getCompanyName());
                // A duration of 30 shows as "30" followed by the txt_min text, and the question
                // count is formatted the same way with txt_questions.
                durationText.setText(String.format(Locale.getDefault(), "%s%s", takeTestData.getConfiguration().getTestDuration(), getString(R.string.txt_min)));
                questionCountText.setText(String.format(Locale.getDefault(), "%s%s", takeTestData.getConfiguration().getDisplayQuestionCount(), getString(R.string.txt_questions)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
