/*
 * Shows a read-only preview of assessment questions, one at a time, from JSON passed in the
 * "question" extra, with each question's options and its marked answers. onCreate reads the
 * session token, parses the JSON into AssessmentData with Gson, locks the option controls and
 * calls showQuestion. The next and previous buttons move currentIndex and call showQuestion again.
 * The menu action hands the same JSON on to ConfigAssessment. While the activity is started, a
 * receiver for the "DASHBOARD_ACTIVITY" broadcast reacts to lead notices, incoming video calls and
 * team archiving; team archiving leads to a logout request that uses the bearer token read in
 * onCreate.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.beltara.models.AssessmentData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssessmentPreview extends AppCompatActivity implements View.OnClickListener {

    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private DeCryptor deCryptor;
    /**
     * These raw byte arrays are filled from the Base64 session values only when the SDK is above
     * LOLLIPOP_MR1.
     */
    private byte[] accessTokenIv;
    private byte[] accessTokenBytes;
    private byte[] companyIdIv;
    private byte[] companyIdBytes;

    private Button previousB;
    private Button nextB;
    private WebView questionWV;
    private TextView questionTV;

    private CheckBox ocb1;
    private CheckBox ocb2;
    private CheckBox ocb3;
    private CheckBox ocb4;
    private AssessmentData assessmentData;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioGroup rg;
    private LinearLayout checkboxLayout;

    /**
     * Holds the raw JSON from the "question" extra; it stays "" when the extra is absent.
     */
    private String questionJson = "";

    /**
     * Zero-based position in assessmentData.getQuestions() of the question on screen; the label
     * shows currentIndex + 1.
     */
    private Integer currentIndex = 0;
    /**
     * Starts at 0 and is set to the parsed question count in onCreate; onClick and showQuestion
     * use it to find the last index.
     */
    private Integer questionCount = currentIndex;
    /**
     * Set to false once a lead dialog is shown and never set back in this class, so each instance
     * shows at most one lead dialog.
     */
    private boolean canShowLeadDialog = true;
    /**
     * Stays "" if reading the token in onCreate throws; otherwise it holds the decrypted token, or
     * the stored value on older SDKs.
     */
    private String bearerToken = "";

    /**
     * Posts an empty JSON body to the logout endpoint for companyId, with a "Bearer "
     * authorization header. With no network it only shows a message and sends nothing. Exceptions
     * raised while the call is built or enqueued are printed and otherwise ignored.
     */
    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), AssessmentPreview.this);
            else {
                RequestBody emptyRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, emptyRequestBody, ("Bearer " + bearerToken));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // The session is cleared and the screen changed only when isSuccessful() is true and
                        // body() is non-null. When isSuccessful() is false a generic error is shown.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(AssessmentPreview.this);
                                Intent intent = new Intent(AssessmentPreview.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so Back cannot return to screens that needed the cleared
                                // session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                // The exit animation is applied after finish so it plays as this
                                // screen closes.
                                AssessmentPreview.this.overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), AssessmentPreview.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        // Runs on network errors or when the response cannot be processed, and
                        // shows the same generic message as a failed status.
                        Util.displayMessage(getString(R.string.something_went_wrong), AssessmentPreview.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so it reacts only while the activity is
     * started. It picks a branch by the "type" extra, compared case-insensitively; any other type
     * is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This guard keeps repeated lead notices from stacking dialogs.
                if (canShowLeadDialog) {
                    canShowLeadDialog = false;
                    // The dialog cannot be cancelled, so the user must choose View, which opens
                    // LeadInvitationActivity, or Cancel, which dismisses it.
                    new AlertDialog.Builder(AssessmentPreview.this, R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(AssessmentPreview.this.getString(R.string.view), (dialogInterface, i) -> {
                                Intent leadInvitation = new Intent(AssessmentPreview.this, LeadInvitationActivity.class);
                                startActivity(leadInvitation);
                            }).setNegativeButton(AssessmentPreview.this.getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss()).setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The call extras are copied unchanged to IncomingCallActivity; notificationId is
                // always sent as 0.
                String accessToken = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent incomingCallActivity = new Intent(AssessmentPreview.this, IncomingCallActivity.class);
                incomingCallActivity.putExtra("accessToken", accessToken);
                incomingCallActivity.putExtra("room", roomName);
                incomingCallActivity.putExtra("groupName", groupName);
                incomingCallActivity.putExtra("notificationId", 0);
                incomingCallActivity.putExtra("groupId", groupId);
                incomingCallActivity.putExtra("isAdmin", isAdmin);
                incomingCallActivity.putExtra("senderUserName", senderUserName);
                incomingCallActivity.putExtra("callId", callId);
                startActivity(incomingCallActivity);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // OK logs out of the company named in the broadcast's "companyId" extra, not one
                // read from the session.
                new AlertDialog.Builder(AssessmentPreview.this, R.style.AlertDialogTheme).setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(AssessmentPreview.this.getString(R.string.ok), (dialogInterface, i) -> logoutFromCompany(intent.getStringExtra("companyId"))).setCancelable(false).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation replaces the default one for the screen being popped.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {
        // Each move sets the opposite button visible because it has just left an end. showQuestion
        // hides a button only when an end is reached and leaves both alone for middle questions.
        switch (v.getId()) {
            case R.id.nextP:
                // With 3 questions the indices run 0 to 2, so Next moves only from 0 or 1, and
                // from 2 it does nothing.
                if (currentIndex < questionCount - 1) {
                    previousB.setVisibility(View.VISIBLE);
                    currentIndex = currentIndex + 1;
                    showQuestion();
                    // The label is the string R.string.c followed by the 1-based number, so index
                    // 1 shows "…2".
                    questionTV.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.c), currentIndex + 1));

                }
                break;

            case R.id.previousP:
                // At index 0 a Previous tap changes nothing.
                if (currentIndex > 0) {
                    nextB.setVisibility(View.VISIBLE);
                    currentIndex = currentIndex - 1;
                    showQuestion();
                    questionTV.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.c), currentIndex + 1));

                }

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Secure App
        sessionManager = new SessionManager(this);
        // FLAG_SECURE is set before setContentView unless screenshots are enabled in the session;
        // it blocks screenshots and hides the content in the recent-apps view.
        if (!sessionManager.getScreenshotEnabled()) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.assessment_preview);


        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the token and company ID are stored encrypted as Base64 text with a
            // separate Base64 IV each, and are decrypted under the aliases "accessToken" and
            // "companyId". Older versions read the stored token as plain text.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();

                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                bearerToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                bearerToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // Any failure here leaves bearerToken as "", so a later logout request carries only
            // "Bearer ".
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // The status bar colour can be set only after the translucent flag is cleared and the
        // bar-background flag is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        if (getIntent() != null) {
            Intent intent = getIntent();
            // Without this extra questionJson keeps its "" default.
            if (intent.hasExtra("question")) {
                questionJson = intent.getStringExtra("question");
            }
        }

        questionWV = findViewById(R.id.question);

        final WebSettings webSettings = questionWV.getSettings();
        // Question text is HTML loaded straight into this WebView. JavaScript is turned on and
        // file access is turned off, at a default font size of 18.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(18);
        webSettings.setAllowFileAccess(false);


        questionTV = findViewById(R.id.questionText);
        previousB = findViewById(R.id.previousP);
        nextB = findViewById(R.id.nextP);

        previousB.setOnClickListener(this);
        nextB.setOnClickListener(this);

        nextB.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        previousB.setTypeface(((App) getApplicationContext()).fontProximaSemibold);

        rg = findViewById(R.id.radio_group);
        rb1 = findViewById(R.id.ROption1);
        rb2 = findViewById(R.id.ROption2);
        rb3 = findViewById(R.id.ROption3);
        rb4 = findViewById(R.id.ROption4);

        checkboxLayout = findViewById(R.id.checkboxLayout);
        ocb1 = findViewById(R.id.option1);
        ocb2 = findViewById(R.id.option2);
        ocb3 = findViewById(R.id.option3);
        ocb4 = findViewById(R.id.option4);

        // Options are cleared here and marked only by showQuestion.
        ocb1.setChecked(false);
        ocb2.setChecked(false);
        ocb3.setChecked(false);
        ocb4.setChecked(false);


        // All eight option controls are made non-clickable so the preview shows the stored answers
        // and the user cannot change them.
        ocb1.setClickable(false);
        ocb2.setClickable(false);
        ocb3.setClickable(false);
        ocb4.setClickable(false);

        rb1.setClickable(false);
        rb2.setClickable(false);
        rb3.setClickable(false);
        rb4.setClickable(false);


        // questionCount must be set before the first showQuestion call, because its button checks
        // compare currentIndex with questionCount - 1.
        assessmentData = new Gson().fromJson(questionJson, AssessmentData.class);
        questionCount = assessmentData.getQuestions().size();
        showQuestion();
        questionTV.setText(String.format(Locale.getDefault(), "%s%d", getString(R.string.c), currentIndex + 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_score, menu);

        // The action reads "configure" when the data already has assessment details and "upload"
        // when it does not.
        if (assessmentData.getAssessment_details() != null) {
            menu.findItem(R.id.done).setTitle(getString(R.string.txt_configure_caps));
        } else {
            menu.findItem(R.id.done).setTitle(getString(R.string.txt_upload_caps));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // The original JSON is passed unchanged to ConfigAssessment, and this preview finishes
            // so Back does not return to it. The case has no return, so the result of the super
            // call is returned.
            case R.id.done:
                Intent intent = new Intent(AssessmentPreview.this, ConfigAssessment.class);
                intent.putExtra("question", questionJson);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With RECEIVER_NOT_EXPORTED only broadcasts from inside this app reach the receiver.
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            // This unregistration pairs with the registration in onStart; each start registers the
            // receiver again.
            unregisterReceiver(notificationReceiver);
        }
    }

    //Show question


    public void showQuestion() {
        // Every checkbox, the radio selection and every font are reset first, so the previous
        // question's marks do not carry over. Any exception, such as an index out of range or
        // missing options, is printed and can leave the screen partly updated.
        try {

            ocb1.setChecked(false);
            ocb2.setChecked(false);
            ocb3.setChecked(false);
            ocb4.setChecked(false);
            rg.clearCheck();
            ocb1.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            ocb2.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            ocb3.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            ocb4.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            rb1.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            rb2.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            rb3.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            rb4.setTypeface(((App) getApplicationContext()).fontProximaRegular);

            // The last-question check runs first, so with a single question Next is hidden and
            // Previous is shown. For middle questions neither branch runs and visibility stays as
            // onClick left it.
            if (currentIndex == questionCount - 1) {
                nextB.setVisibility(View.INVISIBLE);
                previousB.setVisibility(View.VISIBLE);

            } else if (currentIndex == 0) {
                nextB.setVisibility(View.VISIBLE);
                previousB.setVisibility(View.INVISIBLE);

            }

            // The question HTML is loaded with no base URL and UTF-8 encoding.
            questionWV.loadDataWithBaseURL(null, assessmentData.getQuestions().get(currentIndex).getQuestion(), "text/html", "utf-8", null);


            //show radiobuttons when the question have single answer else checkboxes
            if (assessmentData.getQuestions().get(currentIndex).isMultiAnswer()) {
                rg.setVisibility(View.GONE);
                checkboxLayout.setVisibility(View.VISIBLE);

                ocb1.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption1());
                ocb2.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption2());
                ocb3.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption3());
                ocb4.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption4());

                // The answer is a comma list of option numbers: "1,3" splits into ["1","3"], which
                // checks options 1 and 3 and bolds them. Matching is exact, so a part such as " 3"
                // with a space marks nothing.
                ArrayList<String> answer = new ArrayList<>(Arrays.asList(assessmentData.getQuestions().get(currentIndex).getAnswer().split(",")));
                if (answer.contains("1")) {
                    ocb1.setChecked(true);
                    ocb1.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                }
                if (answer.contains("2")) {
                    ocb2.setChecked(true);
                    ocb2.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                }
                if (answer.contains("3")) {
                    ocb3.setChecked(true);
                    ocb3.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                }
                if (answer.contains("4")) {
                    ocb4.setChecked(true);
                    ocb4.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                }

            } else {
                rg.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);

                rb1.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption1());
                rb2.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption2());
                rb3.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption3());
                rb4.setText(assessmentData.getQuestions().get(currentIndex).getOptions().getOption4());

                // A single answer must equal "1" to "4" exactly; any other value leaves every
                // radio button unchecked and in the regular font.
                if ("1".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())) {
                    rb1.setChecked(true);
                    rb1.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                } else if ("2".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())) {
                    rb2.setChecked(true);
                    rb2.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                } else if ("3".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())) {
                    rb3.setChecked(true);
                    rb3.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                } else if ("4".equals(assessmentData.getQuestions().get(currentIndex).getAnswer())) {
                    rb4.setChecked(true);
                    rb4.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
