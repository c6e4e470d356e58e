/*
 * Runs a timed multiple-choice test on one screen. onCreate parses the test JSON passed in the
 * launching intent with Gson, shows the first question and starts a countdown. showQuestion draws
 * the question at questionIndex, onClick either moves between questions or records choices into
 * the answers map keyed by question id, and restoreSavedAnswer re-checks stored choices after each
 * move. Submission, from the menu or when the countdown runs out, builds a JSON body from answers
 * and sends it through Retrofit, with this activity as the callback. While started, a broadcast
 * receiver reacts to lead, call and archived-team notifications.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.beltara.models.Options;
import com.beltara.models.QuestionsList;
import com.beltara.models.TakeTestData;
import com.beltara.models.TestAnswerModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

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
 * Serves as the click listener for every option and both navigation buttons, and as the Retrofit
 * callback for the submit request; the logout request uses its own anonymous callback instead.
 */
public class OnlineTest extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
    private static final String TAG = OnlineTest.class.getSimpleName();
    private TextView timerText, questionText;
    LinearLayout checkboxLayout;
    RadioButton radioOption1, radioOption2, radioOption3, radioOption4;
    RadioGroup radioGroup;
    Timer timer;
    TimerTask timerTask;
    private int submitState;
    /**
     * Zero-based index of the shown question and the total taken from the parsed list; the
     * navigation cases in onClick keep the index within 0 to questionCount - 1.
     */
    private Integer questionCount = 0, questionIndex = 0;
    /**
     * Cleared the first time a lead notification arrives, so at most one lead dialog is shown per
     * activity instance.
     */
    private boolean leadDialogPending = true;
    /**
     * Countdown state changed on each tick; initTimerTask overwrites remainingMinutes from the
     * configured duration, while remainingSeconds keeps this starting value of 60, which stands
     * for the minute currently in progress.
     */
    int remainingMinutes = 2, remainingSeconds = 60, elapsedSeconds = 0;
    private WebView questionWebView;
    private String testQuestionsJson = "";
    private String groupId = "";
    /**
     * Created while the activity is being constructed, so it posts to the main thread; timer ticks
     * go through it before touching any view.
     */
    final Handler handler = new Handler();
    CheckBox option1CheckBox, option2CheckBox, option3CheckBox, option4CheckBox;
    /**
     * One answer model per question id; onClick removes an entry once its last checkbox is
     * cleared, and the compulsory check in onOptionsItemSelected counts the entries.
     */
    Map<String, TestAnswerModel> answers = new HashMap<>();
    private Button nextButton, previousButton;
    private TakeTestData testData;
    private APIInterface apiInterface;
    /**
     * Decrypted once in onCreate and sent as the bearer token and company id with every request;
     * they stay null if decryption throws.
     */
    private String accessToken = null, companyId = null;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV pairs read from the session, used only to decrypt the token
     * and company id in onCreate.
     */
    private byte[] accessTokenBytes, accessTokenIv, companyIdBytes, companyIdIv;
    private SessionManager sessionManager;

    /**
     * Registered in onStart and unregistered in onStop, so notifications reach this screen only
     * while it is started; each broadcast is routed by its type extra.
     */
    BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    // Non-cancelable; View opens the lead invitation screen on top of the test
                    // without finishing it, and nothing here stops the countdown.
                    new AlertDialog.Builder(OnlineTest.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(OnlineTest.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The call extras are copied unchanged into the intent for IncomingCallActivity;
                // this local groupId shadows the field, which keeps the test's group.
                String accessTokenRoom = intent.getStringExtra("accessToken");
                String roomNo = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intent2 = new Intent(OnlineTest.this, IncomingCallActivity.class);
                intent2.putExtra("accessToken", accessTokenRoom);
                intent2.putExtra("room", roomNo);
                intent2.putExtra("groupName", groupName);
                intent2.putExtra("notificationId", 0);
                intent2.putExtra("groupId", groupId);
                intent2.putExtra("isAdmin", isAdmin);
                intent2.putExtra("senderUserName", senderUserName);
                intent2.putExtra("callId", callId);
                startActivity(intent2);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Non-cancelable with a single OK button, which logs out of the company id carried
                // by the broadcast rather than the decrypted companyId field.
                new AlertDialog.Builder(OnlineTest.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutFromCompany(intent.getStringExtra("companyId"))).setCancelable(false).show();
            }
        }
    };

    /**
     * Sends a logout request for the given company with the bearer token; a successful reply with
     * a body clears the session and restarts the app at PhoneNumberKT in a fresh task.
     */
    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // Blocks touches on the whole window while the request is in flight; both
                // callbacks clear the flag, so it is lifted on success, error status or failure
                // alike.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The request body is empty and typed as JSON; the company id and token travel as
                // call arguments.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> requestCall = apiInterface.logoutCompany(companyId, body, "Bearer " + accessToken);
                requestCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + throwable.getMessage());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // A successful reply without a body leaves the user on this screen with no
                        // message.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(OnlineTest.this);
                                Intent intent = new Intent(OnlineTest.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK together with CLEAR_TASK drops every activity of the
                                // task, so back cannot return to the test after logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                // Called after finish so the given animation replaces the default
                                // exit transition.
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), OnlineTest.this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 0, which submitTest sets before sending, shows the success dialog; response and
     * responseCode are not read. Pressing OK dismisses the dialog and finishes the activity,
     * ending the test screen.
     */
    public void showSubmitSuccess(String response, int responseCode, int type) {
        if (type == 0) {
            try {
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setMessage(getString(R.string.txt_thank_you))
                        .setTitle(getString(R.string.txt_success_submit)).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-checks the stored choices for the current question after showQuestion has cleared every
     * option, and bolds each one as onClick does. Multi-answer questions mark every stored
     * position from 0 to 3; single-answer questions use only the first stored position. Any
     * exception, such as an empty position collection, is caught and leaves the options unchecked.
     */
    public void restoreSavedAnswer() {
        try {
            if (answers.containsKey(testData.getQuestions().get(questionIndex).getQuestionId())) {
                TestAnswerModel testAnswerset = answers.get(testData.getQuestions().get(questionIndex).getQuestionId());
                if (testData.getQuestions().get(questionIndex).isMultiAnswer()) {
                    if (testAnswerset != null) {
                        for (Integer position : testAnswerset.getPosition()) {
                            if (position == 0) {
                                option1CheckBox.setChecked(true);
                                option1CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                            }
                            if (position == 1) {
                                option2CheckBox.setChecked(true);
                                option2CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                            }
                            if (position == 2) {
                                option3CheckBox.setChecked(true);
                                option3CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                            }
                            if (position == 3) {
                                option4CheckBox.setChecked(true);
                                option4CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                            }
                        }
                    }
                } else if (testAnswerset != null) {
                    // A single-answer entry holds the one index set by the radio cases of onClick,
                    // e.g. a stored position of 2 checks ROption3.
                    int testAnswer = (int) Objects.requireNonNull(testAnswerset.getPosition().toArray())[0];
                    if (testAnswer == 0) {
                        radioGroup.check(R.id.ROption1);
                        radioOption1.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    } else if (testAnswer == 1) {
                        radioGroup.check(R.id.ROption2);
                        radioOption2.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    } else if (testAnswer == 2) {
                        radioGroup.check(R.id.ROption3);
                        radioOption3.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    } else if (testAnswer == 3) {
                        radioGroup.check(R.id.ROption4);
                        radioOption4.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks one second after the call and then every second; initTimerTask runs first because
     * schedule needs the task it builds.
     */
    public void startTimer() {
        timer = new Timer();

        initTimerTask();

        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancelling and then nulling the timer makes repeated calls harmless, as when the user
     * submits from the menu and onDestroy stops it again later.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the submit body from answers and sends it asynchronously; the reply arrives in this
     * activity's onResponse or onFailure. Without network it only shows a message and sends
     * nothing.
     */
    public void submitTest() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                JSONObject submitTestRequest = new JSONObject();
                // The request carries the reference id and test id from the parsed test data and
                // the group id from the launching intent.
                submitTestRequest.put("responseReferenceId", testData.getResponseReferenceId());
                submitTestRequest.put("testId", testData.getTestId());
                submitTestRequest.put("groupId", groupId);

                JSONArray userAnswerset = new JSONArray();
                // Only questions with an entry in answers are sent; unanswered ones are absent
                // from submitAssessment.
                for (Map.Entry<String, TestAnswerModel> testAnswer : answers.entrySet()) {
                    JSONObject obj = new JSONObject();
                    obj.put("questionId", testAnswer.getKey());
                    // Strips the brackets from the text form of the model's keys, so keys printing
                    // as [k1, k3] are sent as the single string k1, k3.
                    obj.put("userAnswers", testAnswer.getValue().getKey().toString().replace("[", "").replace("]", ""));
                    userAnswerset.put(obj);
                }
                submitTestRequest.put("submitAssessment", userAnswerset);
                // Marks this as submission type 0, which onResponse passes on to
                // showSubmitSuccess.
                submitState = 0;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), submitTestRequest.toString());
                Call<ResponseBody> requestCall = apiInterface.submitTestAnswers(companyId, body, "Bearer " + accessToken);
                requestCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigation is handled first and returns early; every other id is an option click, recorded
     * against the current question's id.
     */
    @Override
    public void onClick(View v) {


        // A radio click first resets all four radio fonts, so only the option bolded further down
        // stays bold.
        if (v.getId() == R.id.ROption1 || v.getId() == R.id.ROption2 || v.getId() == R.id.ROption3 || v.getId() == R.id.ROption4) {
            radioOption1.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption2.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption3.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption4.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        }
        switch (v.getId()) {
            case R.id.nextP:
                // Moving forward shows the previous button, draws the next question, reapplies its
                // saved choices and updates the numbered label; on the last question nothing
                // happens.
                if (questionIndex < questionCount - 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    questionIndex += 1;
                    showQuestion();
                    restoreSavedAnswer();
                    questionText.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.c), (questionIndex + 1)));
                }
                return;
            case R.id.previousP:
                // Moving back mirrors the forward case and does nothing on the first question.
                if (questionIndex > 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    questionIndex -= 1;
                    showQuestion();
                    restoreSavedAnswer();
                    questionText.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.c), (questionIndex + 1)));
                }
                return;
        }
        // A checkbox toggle reuses the stored model so choices accumulate across clicks; a fresh
        // model is used when the question has no entry yet.
        TestAnswerModel testAnswer = null;
        if (answers.containsKey(testData.getQuestions().get(questionIndex).getQuestionId())) {
            testAnswer = answers.get(testData.getQuestions().get(questionIndex).getQuestionId());
        } else {
            testAnswer = new TestAnswerModel();
        }
        switch (v.getId()) {
            case R.id.option1:
                // Checking adds option 0's key, value and position to the model and stores it;
                // unchecking removes them from the same model, which is still the map entry when
                // one existed.
                if (option1CheckBox.isChecked()) {
                    option1CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    if (testAnswer != null) {
                        testAnswer.setKey((testData.getQuestions().get(questionIndex).getOptions().get(0)).getKey());
                        testAnswer.setValue((testData.getQuestions().get(questionIndex).getOptions().get(0)).getValue());
                        testAnswer.setPosition(0);
                        answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                    }
                } else {
                    option1CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
                    if (testAnswer != null) {
                        testAnswer.getKey().remove((testData.getQuestions().get(questionIndex).getOptions().get(0)).getKey());
                        testAnswer.getValue().remove((testData.getQuestions().get(questionIndex).getOptions().get(0)).getValue());
                        // Boxing the position makes remove match the stored value 0 instead of
                        // treating it as an index, should the collection be a list.
                        testAnswer.getPosition().remove(Integer.valueOf(0));
                    }
                }
                break;
            // Options 2 to 4 repeat this pattern and differ only in their option index.
            case R.id.option2:
                if (option2CheckBox.isChecked()) {
                    option2CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    if (testAnswer != null) {
                        testAnswer.setKey((testData.getQuestions().get(questionIndex).getOptions().get(1)).getKey());
                        testAnswer.setValue((testData.getQuestions().get(questionIndex).getOptions().get(1)).getValue());
                        testAnswer.setPosition(1);
                        answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                    }
                } else {
                    option2CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
                    if (testAnswer != null) {
                        testAnswer.getKey().remove((testData.getQuestions().get(questionIndex).getOptions().get(1)).getKey());
                        testAnswer.getValue().remove((testData.getQuestions().get(questionIndex).getOptions().get(1)).getValue());
                        testAnswer.getPosition().remove(Integer.valueOf(1));
                    }
                }
                break;
            case R.id.option3:
                if (option3CheckBox.isChecked()) {
                    option3CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    if (testAnswer != null) {
                        testAnswer.setKey((testData.getQuestions().get(questionIndex).getOptions().get(2)).getKey());
                        testAnswer.setValue((testData.getQuestions().get(questionIndex).getOptions().get(2)).getValue());
                        testAnswer.setPosition(2);
                        answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                    }
                } else {
                    option3CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
                    if (testAnswer != null) {
                        testAnswer.getKey().remove((testData.getQuestions().get(questionIndex).getOptions().get(2)).getKey());
                        testAnswer.getValue().remove((testData.getQuestions().get(questionIndex).getOptions().get(2)).getValue());
                        testAnswer.getPosition().remove(Integer.valueOf(2));
                    }
                }
                break;
            case R.id.option4:
                if (option4CheckBox.isChecked()) {
                    option4CheckBox.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    if (testAnswer != null) {
                        testAnswer.setKey((testData.getQuestions().get(questionIndex).getOptions().get(3)).getKey());
                        testAnswer.setValue((testData.getQuestions().get(questionIndex).getOptions().get(3)).getValue());
                        testAnswer.setPosition(3);
                        answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                    }
                } else {
                    option4CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
                    if (testAnswer != null) {
                        testAnswer.getKey().remove((testData.getQuestions().get(questionIndex).getOptions().get(3)).getKey());
                        testAnswer.getValue().remove((testData.getQuestions().get(questionIndex).getOptions().get(3)).getValue());
                        testAnswer.getPosition().remove(Integer.valueOf(3));
                    }
                }
                break;
            // Radio cases always build a new model, so a single-answer question's stored answer is
            // replaced by the latest choice instead of added to.
            case R.id.ROption1:
                if (radioOption1.isChecked()) {
                    testAnswer = new TestAnswerModel();
                    radioOption1.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    testAnswer.setKey(testData.getQuestions().get(questionIndex).getOptions().get(0).getKey());
                    testAnswer.setValue(testData.getQuestions().get(questionIndex).getOptions().get(0).getValue());
                    testAnswer.setPosition(0);
                    answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                }
                break;
            case R.id.ROption2:
                if (radioOption2.isChecked()) {
                    testAnswer = new TestAnswerModel();
                    radioOption2.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    testAnswer.setKey(testData.getQuestions().get(questionIndex).getOptions().get(1).getKey());
                    testAnswer.setValue(testData.getQuestions().get(questionIndex).getOptions().get(1).getValue());
                    testAnswer.setPosition(1);
                    answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                }
                break;
            case R.id.ROption3:
                if (radioOption3.isChecked()) {
                    testAnswer = new TestAnswerModel();
                    radioOption3.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    testAnswer.setKey(testData.getQuestions().get(questionIndex).getOptions().get(2).getKey());
                    testAnswer.setValue(testData.getQuestions().get(questionIndex).getOptions().get(2).getValue());
                    testAnswer.setPosition(2);
                    answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                }
                break;
            case R.id.ROption4:
                if (radioOption4.isChecked()) {
                    testAnswer = new TestAnswerModel();
                    radioOption4.setTypeface(((App) getApplicationContext()).fontProximaBold);
                    testAnswer.setKey(testData.getQuestions().get(questionIndex).getOptions().get(3).getKey());
                    testAnswer.setValue(testData.getQuestions().get(questionIndex).getOptions().get(3).getValue());
                    testAnswer.setPosition(3);
                    answers.put(testData.getQuestions().get(questionIndex).getQuestionId(), testAnswer);
                }
                break;
        }
        // When a checkbox click leaves all four unchecked the entry is removed, so an emptied
        // multi-answer question no longer counts as answered; the id test keeps radio clicks out
        // of this removal.
        if (!option1CheckBox.isChecked() && !option2CheckBox.isChecked()
                && !option3CheckBox.isChecked()
                && !option4CheckBox.isChecked() && (v.getId() == option1CheckBox.getId() || v.getId() == option2CheckBox.getId() || v.getId() == option3CheckBox.getId() || v.getId() == option4CheckBox.getId())) {
            answers.remove(testData.getQuestions().get(questionIndex).getQuestionId());

        }
    }

    /**
     * Sets up the window, reads the intent, decrypts credentials, wires the views, parses the test
     * and starts the countdown; parsing must come before showQuestion and startTimer, which both
     * read testData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording of the test unless the session
        // allows them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.online_test);
        // The status bar colour is set only where setStatusBarColor exists, API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        if (getIntent() != null) {
            // testQuestions holds the whole test as JSON; it is parsed once the views are found.
            testQuestionsJson = getIntent().getStringExtra("testQuestions");
            groupId = getIntent().getStringExtra("groupId");
        }
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        EnCryptor enCryptor = new EnCryptor();

        try {
            // From API 23 the session holds Base64 ciphertext with an IV, which DeCryptor reverses
            // under the given alias; below that the stored values are used directly. If anything
            // throws, the catch logs it and leaves the fields null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        nextButton = findViewById(R.id.nextP);
        previousButton = findViewById(R.id.previousP);
        nextButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        previousButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        timerText = findViewById(R.id.timerText);
        questionWebView = findViewById(R.id.question);
        WebSettings settings = questionWebView.getSettings();
        // JavaScript is enabled for the question HTML, while file access is turned off for this
        // WebView.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultFontSize(18);
        settings.setAllowFileAccess(false);
        questionText = findViewById(R.id.questionText);

        //Initializing Radiogroup values
        radioGroup = findViewById(R.id.radio_group);
        radioOption1 = findViewById(R.id.ROption1);
        radioOption2 = findViewById(R.id.ROption2);
        radioOption3 = findViewById(R.id.ROption3);
        radioOption4 = findViewById(R.id.ROption4);

        //initializing checkbox values
        checkboxLayout = findViewById(R.id.checkboxLayout);
        option1CheckBox = findViewById(R.id.option1);
        option2CheckBox = findViewById(R.id.option2);
        option3CheckBox = findViewById(R.id.option3);
        option4CheckBox = findViewById(R.id.option4);

        //checkboxclicklistener
        option1CheckBox.setOnClickListener(this);
        option2CheckBox.setOnClickListener(this);
        option3CheckBox.setOnClickListener(this);
        option4CheckBox.setOnClickListener(this);

        //Radiogroup clicklistener
        radioOption1.setOnClickListener(this);
        radioOption2.setOnClickListener(this);
        radioOption3.setOnClickListener(this);
        radioOption4.setOnClickListener(this);

        //initializing checkbox
        option1CheckBox.setChecked(false);
        option2CheckBox.setChecked(false);
        option3CheckBox.setChecked(false);
        option4CheckBox.setChecked(false);
        // Gson maps the intent JSON onto TakeTestData, whose question list sets questionCount
        // below.
        testData = new Gson().fromJson(testQuestionsJson, TakeTestData.class);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(testData.getTestName());
        }
        questionCount = testData.getQuestions().size();
        showQuestion();
        questionText.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.c), (questionIndex + 1)));
        // The countdown starts only once the first question is on screen and testData holds the
        // configured duration.
        startTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the add_score menu and renames its done item for submitting the test.
        getMenuInflater().inflate(R.menu.add_score, menu);
        menu.findItem(R.id.done).setTitle(getString(R.string.submit_form));
        return super.onCreateOptionsMenu(menu);
    }
    //Not allow to user to submit test without attempting all question

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // With every question compulsory, the number of answered question ids must equal
            // questionCount; since emptied entries are removed, only questions with a current
            // choice count.
            if (testData.getConfiguration().isAllQuestionsAreCompulsary() && (answers.entrySet().size() != questionCount)) {
                Util.displayMessage(getString(R.string.txt_all_quest_compulsory), OnlineTest.this);
            } else {
                // Confirming stops the countdown first, then shows zero time left and sends the
                // answers.
                new AlertDialog.Builder(this).setMessage(getString(R.string.are_you_sure)).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    stopTimer();
                    timerText.setText(" 00:00 min left");
                    submitTest();
                }).setNegativeButton(getString(R.string.material_calendar_negative_button), (dialog, which) -> dialog.dismiss()).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        try {
            switch (response.code()) {
                case 200 -> {
                    if (response.body() != null) {
                        // string() consumes the body; its text is passed on but not read by
                        // showSubmitSuccess.
                        showSubmitSuccess(response.body().string(), response.code(), submitState);
                    }
                }
                case 401 -> {
                    if (response.errorBody() != null) {
                        Util.logout(OnlineTest.this, response.errorBody().string());
                    }
                }
                case 406 -> {
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    }
                }
                // The error body is parsed as JSON with a message field; a non-JSON body or a
                // missing field is caught and nothing is shown.
                case 412, 500 -> {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.displayMessage(jsonObject.getString("message"), this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                default -> {
                    if (response.errorBody() != null) {
                        Util.displayMessage(getString(R.string.something_went_wrong), this);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Every submit path stops the timer beforehand, so nothing resends after a failure; the
        // menu can still be used to submit again.
        Util.displayMessage(getString(R.string.something_went_wrong), this);

    }

    @Override
    public void onBackPressed() {
        //Disable the backpress button
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the app's DASHBOARD_ACTIVITY action; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        ContextCompat.registerReceiver(this, systemReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so the receiver is active only while the screen
        // is started.
        if (systemReceiver != null) unregisterReceiver(systemReceiver);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops any tick already posted to the handler, so no queued update
        // touches views after destruction.
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Resets every option to unchecked and regular font, sets the navigation buttons, loads the
     * question HTML and fills the four labels of the control set matching the question type.
     * Callers run restoreSavedAnswer afterwards to put saved choices back.
     */
    public void showQuestion() {
        try {
            // Unchecking from code does not fire the click listener, so answers stays untouched
            // while the screen is reset.
            option1CheckBox.setChecked(false);
            option2CheckBox.setChecked(false);
            option3CheckBox.setChecked(false);
            option4CheckBox.setChecked(false);
            radioGroup.clearCheck();
            option1CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            option2CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            option3CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            option4CheckBox.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption1.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption2.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption3.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            radioOption4.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            // Only the first and last questions change visibility here; for middle questions
            // onClick has already shown the other button. With a single question the first branch
            // applies and next is hidden.
            if (questionIndex == questionCount - 1) {
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            } else if (questionIndex == 0) {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
            }
            // A null base URL loads the question string as plain HTML with no base for relative
            // links.
            questionWebView.loadDataWithBaseURL(null, testData.getQuestions().get(questionIndex).getQuestion(), "text/html", "utf-8", null);
            // Each question is read as having at least four options; with fewer, get throws, the
            // catch ends the update and the remaining labels keep the previous question's text.
            if (testData.getQuestions().get(questionIndex).isMultiAnswer()) {
                radioGroup.setVisibility(View.GONE);
                checkboxLayout.setVisibility(View.VISIBLE);
                option1CheckBox.setText(testData.getQuestions().get(questionIndex).getOptions().get(0).getValue());
                option2CheckBox.setText(testData.getQuestions().get(questionIndex).getOptions().get(1).getValue());
                option3CheckBox.setText(testData.getQuestions().get(questionIndex).getOptions().get(2).getValue());
                option4CheckBox.setText(testData.getQuestions().get(questionIndex).getOptions().get(3).getValue());
            } else {
                radioGroup.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);
                radioOption1.setText(testData.getQuestions().get(questionIndex).getOptions().get(0).getValue());
                radioOption2.setText(testData.getQuestions().get(questionIndex).getOptions().get(1).getValue());
                radioOption3.setText(testData.getQuestions().get(questionIndex).getOptions().get(2).getValue());
                radioOption4.setText(testData.getQuestions().get(questionIndex).getOptions().get(3).getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets remainingMinutes to the configured duration minus one, with remainingSeconds at 60
     * counting as the minute in progress. For a duration of 2: start at 1 and 60, one tick gives 1
     * and 59 shown as 1:59, 60 ticks give 0 and 60 shown as 1:00, and after 120 ticks minutes
     * reach -1 and the test is submitted.
     */
    public void initTimerTask() {
        // The configured duration is a string parsed as whole minutes.
        remainingMinutes = Integer.parseInt(testData.getConfiguration().getTestDuration());
        remainingMinutes = remainingMinutes - 1;
        timerTask = new TimerTask() {
            public void run() {
                // The Timer thread only posts; counting and view updates happen on the main
                // thread.
                handler.post(() -> {
                    elapsedSeconds++;
                    remainingSeconds--;
                    if (remainingSeconds == 0) {
                        remainingSeconds = 60;
                        remainingMinutes--;
                    }
                    // Time is up: stop the countdown and submit automatically
                    if (remainingMinutes == -1) {
                        stopTimer();
                        timerText.setText(" 00:00 min left");
                        submitTest();
                    } else {
                        // Converting back to total seconds makes 0 minutes with 60 seconds show as
                        // 1:00 rather than 0:60.
                        int totalSeconds = remainingMinutes * 60 + remainingSeconds;
                        timerText.setText(String.format(Locale.getDefault(), " %d:%02d min left", totalSeconds / 60, totalSeconds % 60));
                    }
                });
            }
        };
    }
}
