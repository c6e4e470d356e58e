/*
 * Lets the user enter or edit a score from 0 to 100 for one message in a group, shows the typed
 * value on a circular progress ring, and on the done action posts messageId, groupId and points as
 * JSON with a bearer token. A successful reply reaches saveScore, which writes the score into the
 * local post row keyed by the message uuid and closes the screen. While the activity is started it
 * also listens for in-app "DASHBOARD_ACTIVITY" broadcasts to handle team archiving, incoming video
 * calls and new lead assignments. onCreate reads the access token and company id from the session,
 * and both go into every request sent later.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the Retrofit callback for the score request only; the team-leaving request in
 * leaveTeam uses its own anonymous callback.
 */
public class AddScore extends AppCompatActivity implements Callback<ResponseBody> {

    private APIInterface apiInterface;
    /**
     * Set to 1 just before the score request is enqueued and passed on to saveScore, which acts
     * only when it is 1; this class assigns it no other value.
     */
    private int pendingAction;
    /**
     * points holds the score as text and is sent unchanged in the JSON; it starts at "0", is
     * seeded from the "value" extra when editing and is then kept current by the text watcher.
     * messageId comes from the "uuid" extra and is both the request field and the key for the
     * local post update.
     */
    private String points = "0", messageId, initialValue, groupId;
    private EditText scoreInput;
    private ProgressBar circularProgressBar, progressBar;
    /**
     * Cleared on the first SYSTEM_NOTIFICATION_TYPE broadcast and never set back, so the new-lead
     * dialog appears at most once per activity instance.
     */
    private boolean leadDialogPending = true;

    private SessionManager sessionManager;
    private String accessToken = "";
    /**
     * The encrypted bytes and their IVs are Base64-decoded from the session and are only used on
     * API levels above 22, where DeCryptor turns them into accessToken and companyId.
     */
    private byte[] accessTokenIv;
    private byte[] encryptedAccessToken;
    private String companyId = "";
    private byte[] companyIdIv;
    private byte[] encryptedCompanyId;
    private DeCryptor decryptor;


    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are only handled while the
     * screen is visible; the "type" extra picks the action and other types fall through the switch
     * untouched.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String type = intent.getStringExtra("type");
            switch (type) {
                case "TEAM_ARCHIVED":
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AddScore.this, R.style.AlertDialogTheme);
                    alertBuilder.setTitle(R.string.your_team_confirm_msg);
                    // The company id passed to leaveTeam comes from the broadcast, not from the
                    // companyId field; the dialog is not cancelable, so OK is the only way to
                    // close it.
                    alertBuilder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> leaveTeam(intent.getStringExtra("companyId"))).setCancelable(false);
                    alertBuilder.show();
                    break;

                case "VIDEO_CALL":
                    // These locals shadow the accessToken and groupId fields, so
                    // IncomingCallActivity receives the values carried by the broadcast, not this
                    // screen's session token or group.
                    String accessToken = intent.getStringExtra("accessToken");
                    String room = intent.getStringExtra("room");
                    String groupName = intent.getStringExtra("groupName");
                    String groupId = intent.getStringExtra("groupId");
                    boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                    String senderUserName = intent.getStringExtra("senderUserName");
                    String callId = intent.getStringExtra("callId");
                    Intent incomingCallIntent = new Intent(AddScore.this, IncomingCallActivity.class);
                    incomingCallIntent.putExtra("accessToken", accessToken);
                    incomingCallIntent.putExtra("room", room);
                    incomingCallIntent.putExtra("groupName", groupName);
                    incomingCallIntent.putExtra("notificationId", 0);
                    incomingCallIntent.putExtra("groupId", groupId);
                    incomingCallIntent.putExtra("isAdmin", isAdmin);
                    incomingCallIntent.putExtra("senderUserName", senderUserName);
                    incomingCallIntent.putExtra("callId", callId);
                    startActivity(incomingCallIntent);
                    break;

                case "SYSTEM_NOTIFICATION_TYPE":
                    if (leadDialogPending) {
                        leadDialogPending = false;
                        AlertDialog.Builder leadBuilder = new AlertDialog.Builder(AddScore.this, R.style.AlertDialogTheme);
                        leadBuilder.setTitle(R.string.new_lead_assigned);
                        leadBuilder.setPositiveButton(getString(R.string.view), (dialogInterface, i) -> startActivity(new Intent(AddScore.this, LeadInvitationActivity.class))).setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss()).setCancelable(false);
                        leadBuilder.show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(AddScore.this);
        if (!sessionManager.getScreenshotEnabled()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window whenever the
            // session setting disallows them.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Status bar colouring needs API 21; FLAG_TRANSLUCENT_STATUS is cleared and system bar
        // drawing enabled, otherwise setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = AddScore.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(AddScore.this, R.color.colorSecondary));
        }

        setContentView(R.layout.add_score);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.txt_score);
        }

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            // On API 23 and above each stored value is encrypted with its own IV and decrypted
            // under the names "accessToken" and "companyId"; on older devices the session strings
            // are used directly. If anything throws, the exception is only logged and the fields
            // keep whatever was assigned before the failure.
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
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + ex.getMessage());
        }

        scoreInput = findViewById(R.id.score);
        TextView scoreText = findViewById(R.id.textscore);
        TextView enterText = findViewById(R.id.enter);
        scoreText.setTypeface(((App) getApplicationContext()).fontProximaLight);
        enterText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        scoreInput.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        circularProgressBar = findViewById(R.id.circularProgressbar);
        progressBar = findViewById(R.id.progress_bar);

        if (getIntent() != null) {
            if (getIntent().hasExtra("uuid")) {
                messageId = getIntent().getStringExtra("uuid");
            }
            if (getIntent().hasExtra("groupId")) {
                groupId = getIntent().getStringExtra("groupId");
            }
            if (getIntent().hasExtra("value")) {
                initialValue = getIntent().getStringExtra("value");
            }
        }
        // Editing mode: the existing value fills the field, becomes the current points and sets
        // the ring, so it must be an integer string because it goes straight into parseInt.
        if (initialValue != null) {
            enterText.setText(R.string.edit_score);
            scoreInput.setText(initialValue);
            points = initialValue;
            circularProgressBar.setProgress(Integer.parseInt(initialValue));
        }

        scoreInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit. Typing "75" sets the ring to 75 and points to "75". Typing
            // "150" shows the wrong-score message and clears the field; clearing re-enters this
            // watcher with empty text, which resets the ring to 0. Text that parseInt rejects
            // throws, is caught here and leaves points as it was.
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.toString().length() > 0) {
                        int percent = Integer.parseInt(editable.toString());
                        if (percent > 100) {
                            Util.displayMessage(getString(R.string.wrong_score), AddScore.this);
                            editable.clear();
                            scoreInput.setText("");
                        } else {
                            circularProgressBar.setProgress(percent);
                        }
                        // Only non-empty text reaches this assignment; deleting all text leaves
                        // the last points value, which is why the done action also checks the
                        // field itself.
                        points = editable.toString();
                    } else {
                        circularProgressBar.setProgress(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_score, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.done) {
            // Both the visible text and points are checked, so an empty field or a value above 100
            // shows the wrong-score message and nothing is sent.
            if (scoreInput.getText().toString().trim().length() > 0 && Integer.parseInt(points) <= 100) {
                try {
                    // The keyboard is hidden before sending so the progress bar is not covered
                    // while the request runs.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("messageId", messageId);
                    jsonObject.put("groupId", groupId);
                    jsonObject.put("points", points);
                    if (!ConnectionUtil.isNetworkAvailable(AddScore.this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), AddScore.this);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // FLAG_NOT_TOUCHABLE is set while a request is in flight and cleared again in
                        // onResponse, onFailure and saveScore, so every callback path has to keep
                        // clearing it.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Marks the request as a score submission, so saveScore, reached from
                        // onResponse, writes the result locally.
                        pendingAction = 1;
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        // The company id is its own argument and the token is sent as "Bearer
                        // <token>"; with the activity as callback, Retrofit delivers the result to
                        // onResponse or onFailure on the main thread.
                        Call<ResponseBody> responseBodyCall = apiInterface.provideScore(companyId, body, "Bearer" + " " + accessToken);
                        responseBodyCall.enqueue(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Util.displayMessage(getString(R.string.wrong_score), AddScore.this);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // The ring view and the progress bar shown for the score request are both hidden here.
        circularProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            // 200 and any other successful status go to saveScore, which updates the local post
            // and closes the screen. 412 and 500 only show the server's "message" field; other
            // unlisted statuses show a generic message.
            switch (response.code()) {
                case 200:
                    // A 200 without a body only hides the progress views; the screen stays open
                    // and nothing is saved.
                    if (response.body() != null)
                        saveScore(response.body().string(), response.code(), pendingAction);
                    break;
                // 401 and 406 hand the raw error body text to Util.logout and
                // Util.updatePrivacyPolicy respectively, and this screen does nothing further.
                case 401:
                    if (response.errorBody() != null)
                        Util.logout(this, response.errorBody().string());
                    break;
                case 406:
                    if (response.errorBody() != null)
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    break;
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            // The error body must be JSON with a "message" string; otherwise the
                            // exception is caught here and no message is shown.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String msg = jsonObject.getString("message");
                            Util.displayMessage(msg, this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    if (response.isSuccessful() && response.body() != null)
                        saveScore(response.body().string(), response.code(), pendingAction);
                    else
                        Util.displayMessage(getString(R.string.something_went_wrong), this);
            }
        } catch (IOException e) {
            // string() reads the body stream and can throw; when it does, the progress views are
            // already hidden and no message is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Reached on network errors or when the request or reply cannot be processed; the progress
        // views are hidden and touch restored before a generic error is shown.
        circularProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Util.displayMessage(getString(R.string.something_went_wrong), AddScore.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's
        // "DASHBOARD_ACTIVITY" intents reach the receiver.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so the receiver is never
        // registered twice when the activity is stopped and started again.
        if (notificationReceiver != null) unregisterReceiver(notificationReceiver);
    }

    /**
     * responseBody and statusCode are not read. With action 1 it hides the progress bar, restores
     * touch, stores the current points text in the "score" column of the post whose uuid is
     * messageId, then finishes; any other action does nothing, and a failing database update is
     * caught before finish, so the screen stays open.
     */
    public void saveScore(String responseBody, int statusCode, int action) {
        try {
            if (action == 1) {
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                ContentValues values = new ContentValues();
                values.put("score", points);
                PostDataBase.updatePostByUuid(AddScore.this, values, messageId);
                AddScore.this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Called from the team-archived alert; on success clears the session and returns to the login screen
    private void leaveTeam(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(AddScore.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), AddScore.this);
            } else {
                // The circular bar doubles as the busy indicator here, and touches are blocked
                // until one of the callbacks below clears the flag.
                circularProgressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The logout request carries an empty body and uses the company id from the
                // broadcast, with the same bearer token as the score request.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> responseBodyCall = apiInterface.logoutUser(companyId, body, "Bearer" + " " + accessToken);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        circularProgressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // A successful reply with no body does nothing further, leaving the user
                        // on this screen.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Session data is cleared before the login screen starts, and
                                // "mComing" set to "logout" tells PhoneNumberKT how it was
                                // reached.
                                Util.clearSessionData(AddScore.this);
                                Intent in = new Intent(AddScore.this, PhoneNumberKT.class);
                                in.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // current task, so back cannot return to this or earlier screens.
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                                finish();
                                // Called right after finish so the closing uses the slide-down
                                // animation while the new screen stays still.
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), AddScore.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        // Same clean-up as a failed response: the indicator is hidden, touch is
                        // restored and the session is kept, so the user remains signed in.
                        circularProgressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), AddScore.this);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
