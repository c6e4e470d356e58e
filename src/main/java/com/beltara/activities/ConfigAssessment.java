/*
 * Lets a user set an assessment's name, duration, cut-off, displayed question count and shuffle
 * flags. It sends them to the server either as a new assessment with its question list or as a
 * configuration update to an existing one. The question data arrives as JSON in the launching
 * intent; onCreate parses it into assessmentData, prefills the form, and decrypts the access token
 * and company id used by every request. onClick validates the form, records which request it sent
 * in requestType and enqueues it with the activity as callback, so onResponse and
 * handleApiResponse read that field to react. While started, a receiver reacts to dashboard
 * broadcasts for new leads, incoming video calls and archived teams.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.beltara.models.AssessmentData;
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
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click listener for the submit button and as the Retrofit callback for both the create
 * and the update request; the logout call uses its own anonymous callback instead.
 */
public class ConfigAssessment extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {

    private Button submitButton;
    private CheckBox shuffleQuestionsCheckBox;
    private CheckBox shuffleOptionsCheckBox;
    private CheckBox compulsaryQuestionCheckBox;
    private APIInterface apiInterface;
    /**
     * Raw JSON from the "question" extra, and stays empty when that extra is absent. The create
     * branch parses it again to copy its "questions" array into the request.
     */
    private String questionsJson = "";
    // 0 = create assessment, 1 = update assessment configuration
    private int requestType;
    private EditText assessmentNameField;
    private EditText assessmentDurationField;
    private EditText assessmentCutOffField;
    private EditText questionsCountField;
    private SessionManager sessionManager;
    /**
     * Allows at most one new-lead dialog per activity instance: it is cleared on the first such
     * broadcast and is never set back in this class.
     */
    private boolean showNewLeadDialog = true;
    private String companyId = "";
    /**
     * Number of questions parsed from the intent JSON, used as the upper bound for the displayed
     * question count entered in the form.
     */
    private Integer questionCount = 0;
    private ProgressBar progressBar;
    /**
     * Registered in onStart for the "DASHBOARD_ACTIVITY" action and unregistered in onStop, so
     * broadcasts are handled only while the activity is started. It dispatches on the "type"
     * extra, compared ignoring case, and ignores any other type.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (showNewLeadDialog) {
                    showNewLeadDialog = false;
                    // Not cancelable, so the user must choose View, which opens the lead
                    // invitation screen, or Cancel.
                    new AlertDialog.Builder(ConfigAssessment.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(ConfigAssessment.this.getString(R.string.view), (dialog1, id) -> {
                                startActivity(new Intent(ConfigAssessment.this, LeadInvitationActivity.class));
                            }).setNegativeButton(ConfigAssessment.this.getString(R.string.Cancel), (dialog, id) -> dialog.dismiss()).setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // Copies each call extra unchanged to the incoming-call screen; notificationId is
                // always 0 on this path.
                Intent incomingCallIntent = new Intent(ConfigAssessment.this, IncomingCallActivity.class);
                incomingCallIntent.putExtra("accessToken", accessToken);
                incomingCallIntent.putExtra("room", roomName);
                incomingCallIntent.putExtra("groupName", groupName);
                incomingCallIntent.putExtra("notificationId", 0);
                incomingCallIntent.putExtra("groupId", groupId);
                incomingCallIntent.putExtra("isAdmin", isAdmin);
                incomingCallIntent.putExtra("senderUserName", senderUserName);
                incomingCallIntent.putExtra("callId", callId);
                startActivity(incomingCallIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The only button logs out of the company id carried by this broadcast, not the
                // companyId field decrypted in onCreate.
                new AlertDialog.Builder(ConfigAssessment.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(ConfigAssessment.this.getString(R.string.ok), (dialog12, which) -> {
                            logoutFromCompany(intent.getStringExtra("companyId"));
                        }).setCancelable(false).show();
            }

        }
    };


    /**
     * Posts an empty body with the bearer token to the logout endpoint for the given company. On a
     * successful response with a body it clears session data and restarts at the phone number
     * screen in a fresh task. An unsuccessful response shows an error, and a successful one
     * without a body only restores the screen. The parameter shadows the companyId field.
     */
    private void logoutFromCompany(String companyId) {
        try {
            // Returns before the progress bar is shown, so the screen is not blocked when offline.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Blocks touches until a callback clears the flag; both callbacks below clear it
            // first, so either outcome unblocks the window.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            RequestBody body;
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            this.apiInterface.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Util.clearSessionData(ConfigAssessment.this);
                            Intent intent = new Intent(ConfigAssessment.this, PhoneNumberKT.class);
                            intent.putExtra("mComing", "logout");
                            // NEW_TASK with CLEAR_TASK removes every activity of the task,
                            // including this one, so back cannot return here after the session is
                            // cleared.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                        }
                    } else
                        Util.displayMessage(getString(R.string.something_went_wrong), ConfigAssessment.this);
                }

                @Override
                public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Util.displayMessage(getString(R.string.something_went_wrong), ConfigAssessment.this);
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aButton) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (assessmentNameField.getText().toString().length() <= 0) {
                Util.displayMessage(getString(R.string.txt_enter_assess_name), this);
            } else if ("0".equals(assessmentDurationField.getText().toString().trim())
                    || !(assessmentDurationField.getText().toString().trim().length() > 0)) {
                Util.displayMessage(getString(R.string.txt_enter_assess_duration), this);
            } else if (assessmentCutOffField.getText().toString().trim().length() <= 0) {
                Util.displayMessage(getString(R.string.txt_enter_assess_cut_off), this);
            } else if (Integer.parseInt(assessmentCutOffField.getText().toString().trim()) >= 100) {
                Util.displayMessage(getString(R.string.txt_enter_cut_off_less_100), this);
            } else if ("0".equals(questionsCountField.getText().toString().trim())
                    || !(questionsCountField.getText().toString().trim().length() > 0)) {
                Util.displayMessage(getString(R.string.txt_enter_assess_question), this);
            } else if (Integer.parseInt(questionsCountField.getText().toString()) > questionCount) {
                Util.displayMessage(getString(R.string.txt_question_in_files), this);
            } else {
                // Existing details select the update path: only the configuration is sent, keyed
                // by the details' testId, without the question list.
                if (assessmentData.getAssessment_details() != null) {
                    try {
                        if (!ConnectionUtil.isNetworkAvailable(this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), this);
                            return;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("testId", assessmentData.getAssessment_details().getTestId());
                        jsonObj.put("testName", assessmentNameField.getText().toString());
                        JSONObject jsonConfiguration = new JSONObject();
                        // Duration, cut-off and count are sent as the raw field text, so the body
                        // holds strings such as "30" rather than numbers.
                        jsonConfiguration.put("testDuration", assessmentDurationField.getText().toString());
                        jsonConfiguration.put("cutOff", assessmentCutOffField.getText().toString());
                        jsonConfiguration.put("displayQuestionCount", questionsCountField.getText().toString());
                        jsonConfiguration.put("shuffleQuestions", shuffleQuestionsCheckBox.isChecked());
                        jsonConfiguration.put("shuffleOptions", shuffleOptionsCheckBox.isChecked());
                        jsonConfiguration.put("allQuestionsAreCompulsary", compulsaryQuestionCheckBox.isChecked());
                        // The remaining options are fixed values not shown on this screen; only
                        // addMessage carries text, taken from a string resource.
                        jsonConfiguration.put("pauseTest", false);
                        jsonConfiguration.put("addInstruction", "");
                        jsonConfiguration.put("addMessage", addMessage);
                        jsonConfiguration.put("redirect", "");
                        jsonConfiguration.put("negativeMarking", false);
                        jsonConfiguration.put("negativeMarksScore", "");
                        jsonConfiguration.put("candidatePic", false);
                        jsonConfiguration.put("proctype", false);
                        jsonConfiguration.put("sequencing", false);
                        jsonConfiguration.put("gpsConfig", false);
                        jsonConfiguration.put("maintainHistory", "");
                        jsonObj.put("configuration", jsonConfiguration);
                        // Hidden while the request runs; only the 412 and 500 branches of
                        // onResponse make it visible again.
                        submitButton.setVisibility(View.INVISIBLE);
                        RequestBody body = null;
                        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());
                        // Set before enqueueing so that onResponse passes 1 to handleApiResponse
                        // for this call.
                        requestType = 1;
                        this.apiInterface.editAssessmentConfiguration(companyId, body,  "Bearer " + accessToken)
                                .enqueue(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        if (!ConnectionUtil.isNetworkAvailable(this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), this);
                            return;
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("testName", assessmentNameField.getText().toString());
                        // Parses the intent JSON again and forwards its "questions" array
                        // unchanged as the questions of the new assessment.
                        JSONObject jsonObj1 = new JSONObject(questionsJson);
                        JSONArray jsonArry = jsonObj1.getJSONArray("questions");
                        jsonObj.put("questions", jsonArry);
                        JSONObject jsonConfiguration = new JSONObject();
                        jsonConfiguration.put("testDuration", assessmentDurationField.getText().toString());
                        jsonConfiguration.put("cutOff", assessmentCutOffField.getText().toString());
                        jsonConfiguration.put("displayQuestionCount", questionsCountField.getText().toString());
                        jsonConfiguration.put("shuffleQuestions", shuffleQuestionsCheckBox.isChecked());
                        jsonConfiguration.put("shuffleOptions", shuffleOptionsCheckBox.isChecked());
                        jsonConfiguration.put("allQuestionsAreCompulsary", compulsaryQuestionCheckBox.isChecked());
                        jsonConfiguration.put("pauseTest", false);
                        jsonConfiguration.put("addInstruction", "");
                        jsonConfiguration.put("addMessage", addMessage);
                        jsonConfiguration.put("redirect", "");
                        jsonConfiguration.put("negativeMarking", false);
                        jsonConfiguration.put("negativeMarksScore", "");
                        jsonConfiguration.put("candidatePic", false);
                        jsonConfiguration.put("proctype", false);
                        jsonConfiguration.put("sequencing", false);
                        jsonConfiguration.put("gpsConfig", false);
                        jsonConfiguration.put("maintainHistory", "");
                        jsonObj.put("configuration", jsonConfiguration);
                        submitButton.setVisibility(View.INVISIBLE);
                        RequestBody body = null;
                        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObj.toString());
                        // Marks this call as a create, so handleApiResponse takes its 0 branch.
                        requestType = 0;
                        this.apiInterface.createAssessment(companyId, body, "Bearer " + accessToken).enqueue(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays unless the
        // session allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.config_assessment);

        submitButton = findViewById(R.id.aButton);
        submitButton.setOnClickListener(this);
        // This single Retrofit interface serves the create, update and logout requests.
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above, the stored token and company id are Base64-decoded into bytes.
            // Each is passed with its own IV to DeCryptor under the aliases "accessToken" and
            // "companyId". Older versions use the stored strings directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        TextView assessmentTitle = findViewById(R.id.assessText);
        TextView questionTitle = findViewById(R.id.que_and_opt);
        shuffleQuestionsCheckBox = findViewById(R.id.shuffle_question);
        progressBar = findViewById(R.id.progressBarConfig);
        shuffleOptionsCheckBox = findViewById(R.id.shuffle_option);
        compulsaryQuestionCheckBox = findViewById(R.id.compulsary_question);

        // Defaults for a new assessment; the existing-details branch below overwrites all three.
        shuffleQuestionsCheckBox.setChecked(true);
        shuffleOptionsCheckBox.setChecked(true);
        compulsaryQuestionCheckBox.setChecked(false);

        assessmentNameField = findViewById(R.id.assessment_name);
        assessmentDurationField = findViewById(R.id.assessment_duration);
        assessmentCutOffField = findViewById(R.id.assessment_cutoff);
        questionsCountField = findViewById(R.id.assessment_questions_count);
        if (getIntent() != null) {
            // Without this extra, questionsJson is still the empty string when it is handed to
            // Gson.
            if (getIntent().hasExtra("question"))
                questionsJson = getIntent().getStringExtra("question");
            Gson gson = new Gson();
            assessmentData = gson.fromJson(questionsJson, AssessmentData.class);
            // Example: 10 parsed questions fill the count field with "10" and cap the count that
            // onClick accepts at 10.
            questionCount = assessmentData.getQuestions().size();
            questionsCountField.setText(String.format(Locale.getDefault(), "%s%s", "", questionCount));
            // Existing details switch the button to the update label and prefill each non-null
            // stored value, replacing the defaults set above.
            if (assessmentData.getAssessment_details() != null) {
                submitButton.setText(getString(R.string.txt_update_config));
                if (assessmentData.getAssessment_details().getTestName() != null)
                    assessmentNameField.setText(assessmentData.getAssessment_details().getTestName());
                if (assessmentData.getAssessment_details().getConfiguration().getTestDuration() != null)
                    assessmentDurationField.setText(assessmentData.getAssessment_details().getConfiguration().getTestDuration());
                if (assessmentData.getAssessment_details().getConfiguration().getCutOff() != null)
                    assessmentCutOffField.setText(assessmentData.getAssessment_details().getConfiguration().getCutOff());
                if (assessmentData.getAssessment_details().getConfiguration().getDisplayQuestionCount() != null)
                    questionsCountField.setText(assessmentData.getAssessment_details().getConfiguration().getDisplayQuestionCount());
                shuffleQuestionsCheckBox.setChecked(assessmentData.getAssessment_details().getConfiguration().isShuffleQuestions());
                shuffleOptionsCheckBox.setChecked(assessmentData.getAssessment_details().getConfiguration().isShuffleOptions());
                compulsaryQuestionCheckBox.setChecked(assessmentData.getAssessment_details().getConfiguration().isAllQuestionsAreCompulsary());
            }
        }
        // The fonts are shared Typeface fields on the App instance.
        assessmentTitle.setTypeface(((App) getApplicationContext()).fontProximaBold);
        questionTitle.setTypeface(((App) getApplicationContext()).fontProximaBold);
        submitButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        shuffleQuestionsCheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        shuffleOptionsCheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        compulsaryQuestionCheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 200:
                    handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                case 401:
                    Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 412:
                case 500:
                    submitButton.setVisibility(View.VISIBLE);
                    if (response.errorBody() != null)
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), this);
                    break;
                case 406:
                    Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                default:
                    handleApiResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    break;

            }
        } catch (Exception e) {
            // Reading a body or parsing a JSON message can throw, and such failures are only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, this.broadcastReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is never left registered after
        // the activity stops.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    /**
     * For either request type it shows the "message" from the JSON body and finishes after 2000 ms
     * with the slide-out animation. If the body is not JSON with a "message" key, the exception is
     * printed and the activity stays open with the submit button hidden.
     */
    public void handleApiResponse(String responseBody, int responseCode, int requestType) {
        try {
            // An invisible button takes no clicks, so the form cannot be sent again during the
            // delay before finish.
            submitButton.setVisibility(View.INVISIBLE);
            if (requestType == 0) {
                Util.displayMessage(new JSONObject(responseBody).getString("message"), this);
                // Created on the thread running this callback, which Retrofit's Android callbacks
                // place on the main thread, so finish runs on the UI thread.
                new Handler().postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                }, 2000);
            } else if (requestType == 1) {
                Util.displayMessage(new JSONObject(responseBody).getString("message"), this);
                new Handler().postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                }, 2000);
            }


        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Field initializers run when the activity is constructed, so App.getInstance() must already
     * be available at that point. This text goes into addMessage in both the create and the update
     * body.
     */
    private String addMessage = App.getInstance().getString(R.string.txt_ty_taking_assessment);
    /**
     * Decoded from the session value and decrypted into accessToken in onCreate on API 23 and
     * above.
     */
    private byte[] encryptedAccessToken;
    private byte[] encryptedCompanyId;
    private byte[] accessTokenIv;
    private byte[] companyIdIv;
    private DeCryptor deCryptor;
    /**
     * Sent as the bearer token on every request, and stays empty if decryption fails before it is
     * assigned.
     */
    private String accessToken = "";
    /**
     * Parsed from questionsJson in onCreate; whether it has assessment details decides between
     * update and create in onClick.
     */
    private AssessmentData assessmentData;
}
