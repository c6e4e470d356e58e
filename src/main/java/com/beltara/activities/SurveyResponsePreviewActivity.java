/*
 * Displays one survey response fetched from the server as a vertical list of question and answer
 * views, and lets the survey owner send a remark that marks the response as inappropriate.
 * onCreate reads the session credentials and intent extras, then fetchSurveyResponse posts a
 * request with the activity itself as the Retrofit callback. The shared requestType field (1 for
 * the fetch, 2 for the remark) tells handleResponse which branch to take when onResponse delivers
 * a 200 body. Each request shows the progress bar and blocks touches until onResponse or onFailure
 * undoes both. Between onStart and onStop a receiver reacts to in-app "DASHBOARD_ACTIVITY"
 * broadcasts about new leads, incoming calls and archived teams.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

import java.util.Objects;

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

public class SurveyResponsePreviewActivity extends AppCompatActivity implements Callback<ResponseBody> {

    /**
     * onCreate detaches this view from its parent, so it is never shown; the view and its former
     * parent stay referenced in these two fields.
     */
    View customView;
    ViewGroup customViewParent;
    LinearLayout formLayout;
    /**
     * comingFrom defaults to "" so the equalsIgnoreCase checks in onCreate and showResponseDetails
     * work when the extra is absent; an empty value is also one of the conditions for offering the
     * add-remark link.
     */
    private String surveyId, responseId, responseName, comingFrom = "";
    private ProgressBar progressBar;
    private APIInterface apiInterface;
    /**
     * Set just before each enqueue and read when the reply arrives; touches stay blocked while a
     * request runs, which keeps a second request from overwriting the value before the first reply
     * is handled.
     */
    private int requestType;
    /**
     * Cleared on the first new-lead broadcast, so later ones show no further dialog for the life
     * of this activity.
     */
    private boolean isSurveyOwner = false, newLeadAlertPending = true;
    /**
     * Filled in onCreate from the session store and sent with every request; both stay null if
     * reading them throws.
     */
    private String accessToken = null, companyId = null;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV that DeCryptor turns back into the token and company id.
     */
    private byte[] accessTokenBytes, accessTokenIV, companyIdBytes, companyIdIV;
    private SessionManager sessionManager;

    /**
     * Dispatches on the "type" extra, compared case-insensitively; a type matching none of the
     * three branches is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is on the left, so a missing "type" extra gives false from
            // equalsIgnoreCase(null) rather than an exception.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (newLeadAlertPending) {
                    newLeadAlertPending = false;
                    // The dialog cannot be dismissed by back or outside taps; only View or Cancel
                    // closes it.
                    new AlertDialog.Builder(SurveyResponsePreviewActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(SurveyResponsePreviewActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local shadows the accessToken field: the call screen gets the token carried
                // by the broadcast, not the session token.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent incomingCallActivity = new Intent(SurveyResponsePreviewActivity.this, IncomingCallActivity.class);
                incomingCallActivity.putExtra("accessToken", accessToken);
                incomingCallActivity.putExtra("room", room);
                incomingCallActivity.putExtra("groupName", groupName);
                incomingCallActivity.putExtra("notificationId", 0);
                incomingCallActivity.putExtra("groupId", groupId);
                incomingCallActivity.putExtra("isAdmin", isAdmin);
                incomingCallActivity.putExtra("senderUserName", senderUserName);
                incomingCallActivity.putExtra("callId", callId);
                startActivity(incomingCallActivity);
            }
            else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // With only an OK button and no cancel, the user must go through logout, which
                // uses the company id carried by the broadcast rather than the companyId field.
                AlertDialog.Builder builder = new AlertDialog.Builder(SurveyResponsePreviewActivity.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            logout(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session manager is created first because its screenshot setting decides whether
        // FLAG_SECURE is set before the layout is shown.
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(SurveyResponsePreviewActivity.this);
        if (!sessionManager.getScreenshotEnabled()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window while the setting
            // is off.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_survey_response_preview);

        // Built before fetchSurveyResponse, which runs at the end of onCreate and needs it.
        apiInterface = APIClient.getClient(this).create(APIInterface.class);

        new EnCryptor();
        try {
            // API 23 and later store the values as Base64 ciphertext plus IV, decrypted under the
            // aliases "accessToken" and "companyId"; older levels use the stored strings as they
            // are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIV);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line " + 153 + "  : " + e.getMessage());
        }

        // Each extra is read only when present, so the field defaults (comingFrom "",
        // isSurveyOwner false) survive a missing extra.
        if (getIntent().hasExtra("surveyId"))
            surveyId = getIntent().getStringExtra("surveyId");

        if (getIntent().hasExtra("responseId"))
            responseId = getIntent().getStringExtra("responseId");

        if (getIntent().hasExtra("responseName"))
            responseName = getIntent().getStringExtra("responseName");

        if (getIntent().hasExtra("comingFrom"))
            comingFrom = getIntent().getStringExtra("comingFrom");

        if (getIntent().hasExtra("isSurveyOwner"))
            isSurveyOwner = getIntent().getBooleanExtra("isSurveyOwner", false);

        customView = findViewById(R.id.custom_view);
        customViewParent = (ViewGroup) customView.getParent();
        customViewParent.removeView(customView);

        formLayout = findViewById(R.id.formLayout);
        // Cleared so that only the views added by showResponseDetails appear, with 16 dp padding
        // on every side.
        formLayout.removeAllViews();
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(MyDynamicFields.dpToPx(16), MyDynamicFields.dpToPx(16), MyDynamicFields.dpToPx(16), MyDynamicFields.dpToPx(16));

        progressBar = findViewById(R.id.progress_bar);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // A response opened from "FeedbackAdapter" gets a fixed title; any other caller shows the
        // response's name.
        if (comingFrom.equalsIgnoreCase("FeedbackAdapter"))
            actionBar.setTitle(getString(R.string.lead_feedback_response_preview));
        else
            actionBar.setTitle(responseName);

        // Called last, once credentials, ids and views are ready.
        fetchSurveyResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects a JSON object whose "response" array holds objects with "type", "question" and
     * "answer", plus an optional "remark" array; nothing is drawn if "response" is missing or not
     * an array. A JSONException stops rendering and leaves the views added so far in place.
     */
    private void showResponseDetails(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("response") && jsonObject.get("response") instanceof JSONArray) {
                JSONArray array = jsonObject.getJSONArray("response");

                String question = "", answer;

                // Declared outside the loop so its final value is still available to the
                // add-remark check after the loop.
                int i;
                for (i = 0; i < array.length(); i++) {
                    JSONObject myObject = array.getJSONObject(i);

                    // The header goes in only before the first item, so an empty array produces no
                    // header at all.
                    if (i == 0) {
                        MyDynamicFields.addHeader(formLayout, SurveyResponsePreviewActivity.this, getString(R.string.response1));
                    }

                    if (myObject.getString("type").equals("imageUpload")) {
                        // Questions are numbered from 1, so the item at index 0 with question
                        // "Name?" is labelled "Q1: Name?".
                        String titleText = "Q" + (i + 1) + ": " + myObject.getString("question");
                        // For image questions the answer string is passed to addImage as the image
                        // location.
                        String imageURI = myObject.getString("answer");

                        MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, titleText, false, i);
                        MyDynamicFields.addImage(formLayout, SurveyResponsePreviewActivity.this, imageURI, i);
                        MyDynamicFields.addDivider(formLayout, SurveyResponsePreviewActivity.this);

                    } else {

                        question = "Q" + (i + 1) + ": " + myObject.getString("question");

                        // An array answer is an order list; each item becomes one line
                        // "productName-productQuantity-productUnit", e.g. "Rice-2-kg".
                        if (myObject.get("answer") instanceof JSONArray) {
                            JSONArray answerArray = myObject.getJSONArray("answer");

                            MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, question, false, i);


                            //Showing the order details in list
                            for (int j = 0; j < answerArray.length(); j++) {
                                String productName = answerArray.getJSONObject(j).getString("productName")
                                        + "-" + answerArray.getJSONObject(j).getString("productQuantity")
                                        + "-" + answerArray.getJSONObject(j).getString("productUnit");

                                MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, productName, true, i);
                            }

                            MyDynamicFields.addDivider(formLayout, SurveyResponsePreviewActivity.this);


                        } else {
                            // getString converts a numeric or boolean answer to its text form, so
                            // plain answers of any scalar type are shown.
                            answer = myObject.getString("answer");

                            MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, question, false, i);
                            MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, answer, true, i);
                            MyDynamicFields.addDivider(formLayout, SurveyResponsePreviewActivity.this);
                        }
                    }

                }

                // Remarks follow the answers under their own header, each shown as its text and
                // then its createdOn time converted by DateUtil.convertGMTFormat.
                if (jsonObject.has("remark") && jsonObject.get("remark") instanceof JSONArray) {
                    JSONArray remarkArray = jsonObject.getJSONArray("remark");
                    for (int j = 0; j < remarkArray.length(); j++) {

                        if (j == 0) {
                            MyDynamicFields.addHeader(formLayout, SurveyResponsePreviewActivity.this, getString(R.string.remark));
                        }

                        JSONObject remarkObject = remarkArray.getJSONObject(j);

                        String resultRemark = remarkObject.getString("remark");
                        String resultRemarkCreatedOn = DateUtil.convertGMTFormat(remarkObject.getString("createdOn"));

                        MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, resultRemark, true, i);
                        MyDynamicFields.addText(formLayout, SurveyResponsePreviewActivity.this, resultRemarkCreatedOn, true, j);
                        MyDynamicFields.addDivider(formLayout, SurveyResponsePreviewActivity.this);
                    }
                }

                // The add-remark link appears only when there is at least one answer, the viewer
                // owns the survey and no comingFrom value was given.
                if (array.length() > 0 && i == array.length() && isSurveyOwner && comingFrom.equalsIgnoreCase("")) {
                    TextView remark = MyDynamicFields.addClickableText(formLayout, SurveyResponsePreviewActivity.this, getString(R.string.add_remark));
                    remark.setOnClickListener(v -> showRemarkDialog());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the edit dialog; non-empty text is sent through markInappropriate, empty text only
     * shows a prompt.
     */
    public void showRemarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SurveyResponsePreviewActivity.this, R.style.AlertDialogTheme);
        View dialogLayout = getLayoutInflater().inflate(R.layout.custom_edit_dialog, null);
        builder.setView(dialogLayout);

        EditText editText = dialogLayout.findViewById(R.id.et_remark);
        builder.setMessage(getString(R.string.activity_office));

        builder.setPositiveButton(getString(R.string.done), (dialog, which) -> {
            // The text is not trimmed, so a remark of only spaces counts as non-empty and is sent.
            if (!editText.getText().toString().isEmpty()) {
                markInappropriate(editText.getText().toString());
            } else {
                Util.displayMessage("Please enter Remark", SurveyResponsePreviewActivity.this);
            }
            // The dialog closes on Done in both cases, so after an empty entry the user has to
            // open it again.
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // The progress bar and touch block are undone first, whatever the status code, so the
        // screen never stays locked after a reply.
        ResponseBody responseBody = null;
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        try {

            // 200 goes to handleResponse, 406 to the privacy-policy update, 401 to Util.logout,
            // 412 and 500 to an on-screen error, and anything else to handleResponse with the
            // error body.
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        responseBody = response.body();
                        // OkHttp's string() consumes the body, so it is read exactly once here and
                        // passed on.
                        handleResponse(responseBody.string(), response.code(), requestType);
                    }
                    break;

                case 406:
                    if (response.errorBody() != null) {
                        responseBody = response.errorBody();
                        Util.updatePrivacyPolicy(this, responseBody.string());
                    }
                    break;

                case 401:
                    if (response.errorBody() != null) {
                        responseBody = response.errorBody();
                        Util.logout(this, responseBody.string());
                    }
                    break;

                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            responseBody = response.errorBody();
                            String errorText = responseBody.string();
                            // A plain "Internal Server Error" body is shown as it is; any other
                            // body is parsed as JSON and its "message" field shown, with parse
                            // failures only logged.
                            if (errorText.equalsIgnoreCase("Internal Server Error")) {
                                Util.displayMessage(errorText, this);
                            } else {
                                Util.displayMessage(new JSONObject(errorText).getString("message"), this);
                            }
                        }
                    } catch (Exception e) {
                        Util.printLog("SurveyResponsePreviewActivity", "Exception : " + e.getMessage());
                    }
                    break;

                default:
                    if (response.errorBody() != null) {
                        responseBody = response.errorBody();
                        // handleResponse acts only on status 200, so bodies passed from this
                        // branch are read but display nothing.
                        handleResponse(responseBody.string(), response.code(), requestType);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        // Network failures only restore the screen; no message is shown.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Uses requestCode to tell the fetch (1) from the remark (2); any status other than 200 is
     * ignored.
     */
    public void handleResponse(String response, int statusCode, int requestCode) {

        if (statusCode == 200) {
            try {
                if (requestCode == 1) {
                    Util.printLog("SurveyResponsePreviewActivity", "Response: " + response);
                    showResponseDetails(response);
                } else if (requestCode == 2) {
                    Util.printLog("SurveyResponsePreviewActivity", "Response: " + response);
                    Util.displayMessage(new JSONObject(response).getString("message"), this);
                    // Waits 2000 ms so the server's message is visible before the screen closes;
                    // the no-argument Handler posts to the main thread's looper, where Retrofit on
                    // Android delivers callbacks.
                    new Handler().postDelayed(this::finish, 2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; registering in
        // onStart and unregistering in onStop keeps the receiver active only while the screen is
        // visible.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    public void fetchSurveyResponse() {

        try {
            // org.json drops a key whose value is null, so a missing surveyId or responseId is
            // left out of the body rather than sent as null.
            JSONObject request = new JSONObject();
            request.put("surveyId", surveyId);
            request.put("responseId", responseId);

            // Offline, only a message is shown; no request is made and requestType keeps its old
            // value.
            if (!ConnectionUtil.isNetworkAvailable(SurveyResponsePreviewActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyResponsePreviewActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Blocks all touches on the window until onResponse or onFailure clears the flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                requestType = 1;

                RequestBody body = RequestBody
                        .create(MediaType.parse("application/json; charset=utf-8"), request.toString());
                // The company id goes first and the token is sent as "Bearer " plus the decrypted
                // value.
                Call<ResponseBody> call = apiInterface.previewSurveyResponse(companyId, body, "Bearer " + accessToken);
                call.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the fetch but with requestType 2; the body flags the response with
     * isInappropriate true and carries the remark, and a 200 reply shows the server's message and
     * closes the screen.
     */
    public void markInappropriate(String remark) {

        try {
            JSONObject request = new JSONObject();
            request.put("surveyId", surveyId);
            request.put("responseId", responseId);
            request.put("isInappropriate", true);
            request.put("inappropriateRemark", remark);

            if (!ConnectionUtil.isNetworkAvailable(SurveyResponsePreviewActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyResponsePreviewActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                requestType = 2;

                RequestBody body = RequestBody
                        .create(MediaType.parse("application/json; charset=utf-8"), request.toString());
                Call<ResponseBody> call = apiInterface.markSurveyResponseInappropriate(companyId, body, "Bearer " + accessToken);
                call.enqueue(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The body is empty but typed as JSON.
                RequestBody body = RequestBody
                        .create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);
                // Uses its own callback instead of this activity, so requestType and
                // handleResponse are not involved.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // A successful reply with no body leaves the user signed in and the
                            // screen unchanged.
                            if (response.body() != null) {
                                Util.clearSessionData(SurveyResponsePreviewActivity.this);
                                Intent intent = new Intent(SurveyResponsePreviewActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK with NEW_TASK removes every activity in the task, so
                                // back cannot return to signed-in screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                // Must run after finish so the closing animation replaces the
                                // default one.
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), SurveyResponsePreviewActivity.this);
                        }
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog("SurveyResponsePreviewActivity", "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
