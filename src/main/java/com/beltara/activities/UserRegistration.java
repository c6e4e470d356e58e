/*
 * Lets a user enter team and contact details to create a team, then carries the reply through a
 * chain of server calls. Arriving from phone-number entry, one combined register-and-create
 * request leads to OTP validation. Otherwise the team is created with the stored bearer token and,
 * if the user picks it, the app switches to it, loads tasks and surveys, registers the device,
 * fetches the profile and opens the dashboard. Most requests use this activity as their callback,
 * and pendingRequestType, set before each enqueue, routes their replies. A receiver registered
 * from onStart to onStop handles lead, call and archive broadcasts.
 */
package com.beltara.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.dialog.CompanySwitchList;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.interfaces.SuccessErrorInterface;
import com.beltara.models.HomeAddress;
import com.beltara.models.OfficeAddress;
import com.beltara.models.SwitchTeamResponsePojo;
import com.beltara.services.Location;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.GroupTaskListAPI;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.SurveyListAPI;
import com.beltara.utils.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Serves as the Retrofit callback for createCompany, requestOtp, switchTeam, checkDevice, getUser
 * and contactHelpDesk. The register-with-new-company and logout-from-company calls pass anonymous
 * callbacks instead, so their replies never reach onResponse or handleResponse.
 */
public class UserRegistration extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {

    private static final String TAG = UserRegistration.class.getSimpleName();
    private EditText nameInput,
            emailInput,
            designationInput,
            locationInput,
            companyNameInput,
            phoneInput,
            promoCodeInput;
    private TextView countryCodeText;
    private Button sendButton;
    private ProgressBar progressBar;
    private TextView locationText;
    /**
     * Drawable id taken from the countryFlagId extra; it is 0 when the extra is absent.
     */
    private int countryFlagId;
    private ImageView flagImage;
    /**
     * presetCompanyName decides in onCreate whether the team-name field can be edited.
     * newCompanyId is filled from the createCompany reply and later goes into the switch-team
     * body, the OTP request path and the ValidateOtp extras.
     */
    private String presetCompanyName = "", newCompanyId = "";
    /**
     * comingFrom picks the flow. "PhoneNumber" sends the combined registration request and leaves
     * the name field editable; any other non-empty value prefills and locks the name and creates
     * the team with the stored token. An empty value makes the send button do nothing after
     * validation.
     */
    private String comingFrom, contactNumber, countryCode, userName;
    /**
     * Comes from the boolean extra "type", which defaults to false; false hides the location label
     * and input.
     */
    private Boolean showLocationFields;
    /**
     * Request-type codes for the device check and the profile fetch. They share pendingRequestType
     * with the literal codes 0 (create team), 2 (OTP), 7 (help desk) and 9 (switch team), so any
     * new code must differ from all six.
     */
    private static final int REQUEST_DEVICE_REGISTER = 1111, REQUEST_USER_PROFILE = 1112;
    /**
     * Written just before each enqueue that uses this activity as callback, and read when the
     * reply arrives. Because one field serves every such request, a reply is routed by whichever
     * value was written last. onFailure restores the send button only when it is 0.
     */
    private int pendingRequestType;
    /**
     * One-shot guards for the team-switch chain. Each step checks its flag, so a callback that
     * fires more than once does not repeat group-task loading, survey loading, device registration
     * or the dashboard launch. leadDialogPending limits the lead dialog to one showing per
     * activity instance.
     */
    private boolean dashboardLaunched, deviceRegistered, surveysRequested, fetchGroupTasksStarted, leadDialogPending = true;
    private APIInterface apiInterface;
    private SessionManager session;
    /**
     * Plain-text token and company id used in request paths and Authorization headers. They stay
     * null if decryption in onCreate throws, and after a team switch the values returned by
     * storeAccessToken and storeCompanyId replace them.
     */
    private String accessToken = null, companyId = null;
    private EnCryptor encryptor;
    private DeCryptor decryptor;
    /**
     * Ciphertext and IV bytes decoded from the Base64 strings the session holds; onCreate feeds
     * them to the decryptor.
     */
    private byte[] accessTokenIv, accessTokenBytes, companyIdBytes, companyIdIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // Unless screenshots are enabled in the session, FLAG_SECURE blocks screenshots and screen
        // recording of this window and blanks it in the recent-apps view.
        if (!session.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Status-bar colouring needs API 21 or later. The translucent flag is cleared and
        // system-bar drawing is enabled so that the colour set next is the one actually shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        setContentView(R.layout.activity_user_registration);
        //setting up the toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.txt_create_team);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        try {
            // From API 23 on, the session holds the token and the company id encrypted, each as
            // Base64 ciphertext plus a Base64 IV, decrypted here under the aliases "accessToken"
            // and "companyId". Older versions read the stored values as they are. Any exception is
            // only logged, so a failed decryption leaves both fields null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                encryptor = new EnCryptor();
                decryptor = new DeCryptor();

                accessTokenBytes = Base64.decode(session.getAccessToken(), android.util.Base64.DEFAULT);
                accessTokenIv = Base64.decode(session.getAccessTokenIV(), android.util.Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);

                companyIdBytes = Base64.decode(session.getCompanyId(), android.util.Base64.DEFAULT);
                companyIdIv = Base64.decode(session.getCompanyIdIV(), android.util.Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = session.getAccessToken();
                companyId = session.getCompanyId();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + ee.getMessage());
        }
        // The caller supplies phone, country code, flag, flow and optionally a user name. userName
        // is read only when its extra exists; otherwise it keeps null.
        if (getIntent() != null) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            countryCode = getIntent().getStringExtra("countryCode");
            countryFlagId = getIntent().getIntExtra("countryFlagId", 0);
            showLocationFields = getIntent().getBooleanExtra("type", false);
            comingFrom = getIntent().getStringExtra("comingFrom");
            if (getIntent().hasExtra("userName")) {
                userName = getIntent().getStringExtra("userName");
            }
        }

        nameInput = findViewById(R.id.name);
        emailInput = findViewById(R.id.email);
        progressBar = findViewById(R.id.progress_bar);
        phoneInput = findViewById(R.id.phoneNumber);
        // The phone number comes from the caller and is display-only, so the field takes no focus
        // or clicks.
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
        phoneInput.setClickable(false);
        // Every flow except "PhoneNumber" shows the passed user name locked. comingFrom must be
        // non-null here, because calling equals on null throws.
        if (!comingFrom.equals("PhoneNumber")) {
            nameInput.setText(userName);
            nameInput.setEnabled(false);
        }
        companyNameInput = findViewById(R.id.et_companyName);
        // The field is declared as an empty string and nothing earlier sets it, so this branch
        // runs and the team-name input starts blank and editable. A value of "Register" would be
        // handled the same way as an empty one.
        if (presetCompanyName.equalsIgnoreCase("Register") || presetCompanyName.equalsIgnoreCase("")) {
            presetCompanyName = "";
            companyNameInput.setFocusable(true);
            companyNameInput.setFocusableInTouchMode(true);
            companyNameInput.setClickable(true);
        } else {
            companyNameInput.setFocusable(false);
            companyNameInput.setFocusableInTouchMode(false);
            companyNameInput.setClickable(false);
        }
        companyNameInput.setText(presetCompanyName);
        phoneInput.setText(contactNumber);
        designationInput = findViewById(R.id.designation);
        promoCodeInput = findViewById(R.id.promoCode);
        locationInput = findViewById(R.id.location);
        locationText = findViewById(R.id.tv_location);
        sendButton = findViewById(R.id.button_send);
        flagImage = findViewById(R.id.flag_img);
        countryCodeText = findViewById(R.id.countryText1);
        sendButton.setOnClickListener(this);
        sendButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        countryCodeText.setText(countryCode);
        flagImage.setImageResource(countryFlagId);
        // Without the "type" extra set to true, the location label and input are removed from the
        // layout with GONE, not merely made invisible.
        if (!showLocationFields) {
            locationText.setVisibility(View.GONE);
            locationInput.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handling toolbar button action
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button, including its
            // slide-down animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the closing animation applies to this finishing
        // activity: the screen below stays still while this one slides down.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * Builds a drawable name from the country code, for example "IN" becomes "flag_in".
     * getIdentifier returns 0 when no such drawable exists, and an exception such as a null code
     * is logged, so the result is 0 in both cases.
     */
    private int getFlagResourceId(String countryCode) {
        try {
            return getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ENGLISH), "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the platform's email pattern. The caller checks for an empty string first, so an empty
     * address gets its own message instead of the "valid email" one.
     */
    private boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_send) {
            // Checks run in order and stop at the first failure, showing one message: team name,
            // phone length, name, email present, email format, then network. The phone must be 7
            // to 15 characters after trimming, so "98765" (5) is rejected and "9876543210" (10)
            // passes.
            if (companyNameInput.getText().toString().trim().length() <= 0) {
                Util.displayMessage(getString(R.string.txt_enter_team), this);
            } else if (phoneInput.getText().toString().trim().length() < 7 || phoneInput.getText().toString().trim().length() > 15) {
                Util.displayMessage(getString(R.string.txt_enter_mobile_number), this);
            } else if (nameInput.getText().toString().trim().length() <= 0) {
                Util.displayMessage(getString(R.string.txt_enter_your_name), this);
            } else if (emailInput.getText().toString().isEmpty()) {
                Util.displayMessage(getString(R.string.empty_email), this);
            } else if (!isValidEmail(emailInput.getText().toString())) {
                Util.displayMessage(getString(R.string.txt_valid_email), this);
            } else if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                try {
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("ContactPersonName", nameInput.getText().toString());
                    object.put("ContactPersonMobileCountryCode", countryCodeText.getText().toString());
                    object.put("ContactPersonMobile", phoneInput.getText().toString());
                    object.put("contactPersonDesignation", designationInput.getText().toString());
                    if (!emailInput.getText().toString().isEmpty()) {
                        object.put("ContactPersonEmail", emailInput.getText().toString().toLowerCase());
                    } else {
                        object.put("ContactPersonEmail", "");
                    }
                    array.put(object);
                    JSONObject objRequest = new JSONObject();
                    objRequest.put("name", companyNameInput.getText().toString());
                    objRequest.put("logo", "");
                    // The promo code is upper-cased and trimmed, so " ab12 " is sent as "AB12".
                    objRequest.put("promoCode", promoCodeInput.getText().toString().toUpperCase().trim());
                    objRequest.put("backgroundImage", "");
                    objRequest.put("contactInfo", array);
                    // Only flows other than "PhoneNumber" send userStatus true with the team
                    // details.
                    if (!comingFrom.equals("PhoneNumber")) {
                        objRequest.put("userStatus", true);
                    }
                    JSONObject requestData = new JSONObject();
                    requestData.put("request_data", objRequest);
                    // requestData wraps objRequest under "request_data" for createCompany. An
                    // empty comingFrom returns here, with no request and no message.
                    if (comingFrom.isEmpty()) {
                        return;
                    } else if (comingFrom.equalsIgnoreCase("PhoneNumber")) {
                        try {
                            Util.hideKeyboard(this);
                            progressBar.setVisibility(View.VISIBLE);
                            JSONObject companyRequestObject = new JSONObject();
                            companyRequestObject.put("mobileCountryCode", countryCodeText.getText().toString());
                            companyRequestObject.put("mobileNo", phoneInput.getText().toString());
                            companyRequestObject.put("companyId", "");
                            companyRequestObject.put("isRequiredToCreateCompany", true);

                            JSONObject createCompanyObject = new JSONObject();
                            createCompanyObject.put("request_data", objRequest);

                            JSONObject subScriptionRequestObject = new JSONObject();
                            subScriptionRequestObject.put("planId", "");
                            createCompanyObject.put("subscriptionRequest", subScriptionRequestObject);

                            companyRequestObject.put("createCompanyDetails", createCompanyObject);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), companyRequestObject.toString());
                            // This request has its own callback, so pendingRequestType is not
                            // touched and the reply never reaches handleResponse.
                            apiInterface.registerWithNewCompany(body).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    Util.printLog(TAG, "Failure : " + t.getMessage());
                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        // On any 2xx reply the body, if present, is only logged.
                                        // ValidateOtp then receives the phone, newCompanyId as
                                        // this activity currently holds it, the server URL
                                        // settings and the team JSON as requestJson, and this
                                        // activity finishes.
                                        if (response.isSuccessful()) {
                                            if (response.body() != null) {
                                                JSONObject jsonObject = new JSONObject(response.body().string());
                                                Util.printLog(TAG, "Payload : " + jsonObject.toString());
                                            }
                                            Intent intent = new Intent(UserRegistration.this, ValidateOtp.class);
                                            intent.putExtra("countryCode", countryCodeText.getText().toString());
                                            intent.putExtra("mobileNumber", phoneInput.getText().toString());
                                            intent.putExtra("comingFrom", "UserRegistration");
                                            intent.putExtra("companyId", newCompanyId);
                                            intent.putExtra("accessCode", "");
                                            intent.putExtra("domainURL", session.getServerURL());
                                            intent.putExtra("isDefaultDomain", session.isDefaultDomain());
                                            intent.putExtra("requestJson", objRequest.toString());
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                                        } else if (response.errorBody() != null) {
                                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                            Util.displayMessage(jsonObject.getString("message"), UserRegistration.this);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    } else if (!ConnectionUtil.isNetworkAvailable(this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), this);
                    } else {
                        // While createCompany runs, touches are blocked and the send button is
                        // hidden. onResponse and onFailure lift the touch block; the button comes
                        // back on a 0-type success, on 412 or 500, and on failure.
                        progressBar.setVisibility(View.VISIBLE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        sendButton.setVisibility(View.GONE);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData.toString());
                        pendingRequestType = 0; //Creating Company
                        // Sent with the decrypted bearer token. pendingRequestType 0 routes a 200
                        // reply to the create-team branch of handleResponse.
                        Call<ResponseBody> responseCall = apiInterface.createCompany(body, "Bearer " + accessToken);
                        responseCall.enqueue(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // For every reply, progress and the touch block are cleared first, then the HTTP status
        // picks the path. 401 and 406 pass the error body, or "" when there is none, to Util. 200
        // passes the body, and any other unlisted status passes the error body, to handleResponse
        // together with the code; only the OTP branch there checks the code.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case 500:
                case 412:
                    // 412 and 500 make the send button usable again and expect a JSON error body
                    // with a message.
                    sendButton.setVisibility(View.VISIBLE);
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        // Only this exact server text opens the user-limit dialog; any other
                        // wording, even a close one, is shown as a plain message.
                        if (jsonObject.has("message") && jsonObject.getString("message").equals("You have exceeded the number of users allowed. Please contact the Helpdesk for further assistance.")) {
                            showUserLimitDialog();
                        } else
                            Util.displayMessage(jsonObject.getString("message"), this);
                    }
                    break;
                case 401:
                    Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 200:
                    handleResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequestType);
                    break;
                default:
                    handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), pendingRequestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (pendingRequestType == 0) {
            sendButton.setVisibility(View.VISIBLE);
            Util.displayMessage(getString(R.string.something_went_wrong), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1234) {
            countryCodeText.setText(data.getStringExtra("country_code"));
            int resId = getFlagResourceId(data.getStringExtra("resource_id"));
            flagImage.setImageResource(resId);
        }
    }

    /**
     * Asks the server to send an OTP to the entered number under the given company.
     * pendingRequestType 2 makes a 200 reply open ValidateOtp. Touches stay blocked until
     * onResponse or onFailure clears them; offline, only a message is shown.
     */
    private void sendOtpRequest(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(UserRegistration.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject object = new JSONObject();
                object.put("mobileCountryCode", countryCodeText.getText().toString());
                object.put("mobileNo", phoneInput.getText().toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                pendingRequestType = 2; // Send OTP Request
                Call<ResponseBody> responseCall = apiInterface.requestOtp(companyId, body, "Bearer " + accessToken);
                responseCall.enqueue(UserRegistration.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the next step of the registration or team-switch chain, chosen by requestType, which is
     * the pendingRequestType captured when the request was sent. A JSON error in any branch is
     * caught at the bottom, and the chain stops there without a message.
     */
    private void handleResponse(String response, int responseCode, int requestType) {
        try {
            JSONObject jsonObject, deviceResponseObject;
            switch (requestType) {
                // Reads "companyId" from the create-team reply, which throws if the key is
                // missing. The phone flow goes on to request an OTP; any other flow asks whether
                // to switch to the new team.
                case 0:  //when creating company
                    sendButton.setVisibility(View.VISIBLE);
                    jsonObject = new JSONObject(response);
                    newCompanyId = jsonObject.getString("companyId");
                    if (comingFrom.equals("PhoneNumber")) {
                        sendOtpRequest(jsonObject.getString("companyId"));
                    } else {
                        showNewTeamDialog(this.getString(R.string.team_created_successfully));
                    }
                    break;
                // The help-desk reply must carry "message". It is shown in a dialog whose OK
                // button closes this screen.
                case 7: //When user limit Exceeds
                    sendButton.setVisibility(View.VISIBLE);
                    jsonObject = new JSONObject(response);
                    showMessageAndFinish(jsonObject.getString("message"));
                    break;
                // Same as the phone path of case 0: stores the company id from the reply and
                // requests an OTP for it.
                case 1:
                    sendButton.setVisibility(View.VISIBLE);
                    jsonObject = new JSONObject(response);
                    newCompanyId = jsonObject.getString("companyId");
                    sendOtpRequest(jsonObject.getString("companyId"));
                    break;
                case 2:
                    // Non-200 codes reach this branch through onResponse's default path and do
                    // nothing, which leaves the user on this screen. The return on success skips
                    // the rest of the method after finish.
                    if (responseCode == 200) {
                        Intent intent = new Intent(this, ValidateOtp.class);
                        intent.putExtra("countryCode", countryCodeText.getText().toString());
                        intent.putExtra("mobileNumber", phoneInput.getText().toString());
                        intent.putExtra("companyId", newCompanyId);
                        intent.putExtra("accessCode", "");
                        intent.putExtra("domainURL", session.getServerURL());
                        intent.putExtra("isDefaultDomain", session.isDefaultDomain());
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                        return;
                    }
                    break;
                case 9: //Switching to the new team
                    sendButton.setVisibility(View.GONE);
                    // setUserInfoPref receives the raw switch reply and the current companyId.
                    // When it returns false the whole branch is skipped, the chain stops, and the
                    // progress bar shown by the team dialog stays visible.
                    if (Util.setUserInfoPref(this, response, companyId, "", "")) {
                        // The message service is started when either it is not running or it is
                        // not connected to the server, so a running but disconnected service gets
                        // a fresh start intent.
                        if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
                            Intent myIntent = new Intent(this, MessageService.class);
                            startService(myIntent);
                        }
                        PrefsUtil.insertUpdatePrefBoolean(this, "login_details", "login_status", true);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Clears every notification this app has posted before the post database
                        // is opened for the new company id.
                        notificationManager.cancelAll();
                        PostDataBase.initDatabase(this, newCompanyId);
                        Gson gson = new Gson();
                        SwitchTeamResponsePojo responsePojo = gson.fromJson(response, SwitchTeamResponsePojo.class);
                        // The reply's token and company id are encrypted into the session and the
                        // fields take the values read back, so the later device, profile and
                        // location requests use the new team's credentials.
                        accessToken = storeAccessToken(responsePojo.getAccessToken());
                        companyId = storeCompanyId(responsePojo.getData().getCompanyId());
                        // Group tasks load once; their callback leads to surveys, then device
                        // registration.
                        if (!fetchGroupTasksStarted) {
                            fetchGroupTasksStarted = true;
                            fetchGroupTasks(responsePojo);
                        }
                    }
                    break;
                case REQUEST_DEVICE_REGISTER:
                    deviceResponseObject = new JSONObject(response);
                    // get throws when a key is missing. Because this runs before the inner try, a
                    // missing faceRecognition, baseImageUrl or enableHierarchy stops the chain
                    // through the outer catch. String.valueOf keeps any JSON type, so true becomes
                    // "true".
                    String faceRecognization = String.valueOf(deviceResponseObject.get("faceRecognition"));
                    String baseImageUrl = String.valueOf(deviceResponseObject.get("baseImageUrl"));
                    String enableHierarchy = String.valueOf(deviceResponseObject.get("enableHierarchy"));
                    if (deviceResponseObject.has("isUserReportingManager"))
                        session.setIsUserReportingManager(deviceResponseObject.getBoolean("isUserReportingManager"));
                    if (deviceResponseObject.has("userCanEditProfile"))
                        session.setUserCanEditProfile(deviceResponseObject.getBoolean("userCanEditProfile"));
                    if (deviceResponseObject.has("disableAutobroadcasting"))
                        session.setDisableAutoBroadCasting(deviceResponseObject.getBoolean("disableAutobroadcasting"));
                    if (deviceResponseObject.has("allowCallMerging"))
                        session.setAllowCallMerging(deviceResponseObject.getBoolean("allowCallMerging"));
                    // A non-empty user preference wins over a non-empty team preference; when both
                    // are absent or empty, "group" is saved, which saveDashboardFilter maps to
                    // option 0.
                    if (deviceResponseObject.has("dashboardPreferenceUser") && !deviceResponseObject.getString("dashboardPreferenceUser").equals("")) {
                        saveDashboardFilter(deviceResponseObject.getString("dashboardPreferenceUser"));
                    } else if (deviceResponseObject.has("dashboardPreferenceTeam") && !deviceResponseObject.getString("dashboardPreferenceTeam").equals("")) {
                        saveDashboardFilter(deviceResponseObject.getString("dashboardPreferenceTeam"));
                    } else {
                        saveDashboardFilter("group");
                    }
                    PrefsUtil.insertUpdatePrefString(this, "login_details", "face_recognition", faceRecognization);
                    PrefsUtil.insertUpdatePrefString(this, "login_details", "base_image_ur", baseImageUrl);
                    // getString also throws when isBaseImageApproved is missing, which likewise
                    // ends the chain before the profile fetch.
                    PrefsUtil.insertUpdatePrefString(this, "user_info", "isBaseImageApproved", deviceResponseObject.getString("isBaseImageApproved"));
                    PrefsUtil.insertUpdatePrefString(this, "user_info", "enable_hierarchy", enableHierarchy);
                    try {
                        // The home address is read only when "homeAddress" is a JSON object. Each
                        // text field is copied only when it is a String, so a JSON null or a
                        // number leaves that setter uncalled.
                        if (deviceResponseObject.has("homeAddress") && deviceResponseObject.get("homeAddress") != null && deviceResponseObject.get("homeAddress") instanceof JSONObject) {
                            JSONObject homeAddressObject = deviceResponseObject.getJSONObject("homeAddress");
                            HomeAddress homeAddress = new HomeAddress();
                            if (homeAddressObject.has("address") && homeAddressObject.get("address") instanceof String) {
                                homeAddress.setAddress(homeAddressObject.getString("address"));
                            }
                            if (homeAddressObject.has("homeName") && homeAddressObject.get("homeName") instanceof String) {
                                homeAddress.setHomeName(homeAddressObject.getString("homeName"));
                            }
                            if (homeAddressObject.has("locality") && homeAddressObject.get("locality") instanceof String) {
                                homeAddress.setLocality(homeAddressObject.getString("locality"));
                            }
                            if (homeAddressObject.has("state") && homeAddressObject.get("state") instanceof String) {
                                homeAddress.setState(homeAddressObject.getString("state"));
                            }
                            if (homeAddressObject.has("city") && homeAddressObject.get("city") instanceof String) {
                                homeAddress.setCity(homeAddressObject.getString("city"));
                            }
                            if (homeAddressObject.has("country") && homeAddressObject.get("country") instanceof String) {
                                homeAddress.setCountry(homeAddressObject.getString("country"));
                            }
                            if (homeAddressObject.has("pinCode") && homeAddressObject.get("pinCode") instanceof String) {
                                homeAddress.setPinCode(homeAddressObject.getString("pinCode"));
                            }
                            // Each coordinate is read as a Double; a whole number arrives as an
                            // Integer.
                            if (homeAddressObject.has("coordinates") && homeAddressObject.get("coordinates") != null) {
                                JSONArray arrayCoordinate = homeAddressObject.getJSONArray("coordinates");
                                if (arrayCoordinate != null) {
                                    ArrayList<Double> list = new ArrayList<Double>();
                                    for (int count = 0; arrayCoordinate.length() > count; count++) {
                                        list.add(arrayCoordinate.getDouble(count));
                                        homeAddress.setCoordinate(list);
                                    }
                                }
                            }
                            // A non-empty address with coordinates stores the first two values
                            // joined by a comma: [12.97, 77.59] gives "12.97,77.59". A list
                            // shorter than two entries throws at get(1), and the inner catch then
                            // skips the rest, including the profile fetch. An empty address clears
                            // both stored values.
                            if (!homeAddress.getAddress().isEmpty()) {
                                if (homeAddress.getCoordinate() != null) {
                                    session.setHomeLatLng(String.valueOf(homeAddress.getCoordinate().get(0)) + "," + String.valueOf(homeAddress.getCoordinate().get(1)));
                                }
                                session.setHomeAddress(homeAddress.getAddress());
                            } else {
                                session.setHomeLatLng("");
                                session.setHomeAddress("");
                            }
                        } else {
                            session.setHomeLatLng("");
                            session.setHomeAddress("");
                        }
                        // Only entries whose isDefault is true are kept. getBoolean throws on an
                        // entry without that key, ending the inner try. The list is saved after
                        // each kept entry, so the last save holds them all. If no entry is
                        // default, nothing is saved and the earlier value remains; a missing or
                        // non-array field saves null.
                        if (deviceResponseObject.has("officeAddress") && deviceResponseObject.get("officeAddress") != null && deviceResponseObject.get("officeAddress") instanceof JSONArray) {
                            JSONArray arrayOfficeAddress = deviceResponseObject.getJSONArray("officeAddress");
                            if (arrayOfficeAddress != null) {
                                List<OfficeAddress> listOfficeAddress = new ArrayList<OfficeAddress>();
                                for (int count = 0; arrayOfficeAddress.length() > count; count++) {
                                    if (arrayOfficeAddress.getJSONObject(count).getBoolean("isDefault")) {
                                        OfficeAddress officeAddress = new OfficeAddress();
                                        if (arrayOfficeAddress.getJSONObject(count).has("branchName") && arrayOfficeAddress.getJSONObject(count).get("branchName") instanceof String) {
                                            officeAddress.setBranchName(arrayOfficeAddress.getJSONObject(count).getString("branchName"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("addressId") && arrayOfficeAddress.getJSONObject(count).get("addressId") instanceof String) {
                                            officeAddress.setAddressId(arrayOfficeAddress.getJSONObject(count).getString("addressId"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("officeName") && arrayOfficeAddress.getJSONObject(count).get("officeName") instanceof String) {
                                            officeAddress.setOfficeName(arrayOfficeAddress.getJSONObject(count).getString("officeName"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("address") && arrayOfficeAddress.getJSONObject(count).get("address") instanceof String) {
                                            officeAddress.setAddress(arrayOfficeAddress.getJSONObject(count).getString("address"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("isDefault") && (arrayOfficeAddress.getJSONObject(count).get("isDefault") instanceof Boolean || arrayOfficeAddress.getJSONObject(count).get("isDefault") instanceof String)) {
                                            officeAddress.setIsDefault((arrayOfficeAddress.getJSONObject(count).getBoolean("isDefault")));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("locality") && arrayOfficeAddress.getJSONObject(count).get("locality") instanceof String) {
                                            officeAddress.setLocality(arrayOfficeAddress.getJSONObject(count).getString("locality"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("state") && arrayOfficeAddress.getJSONObject(count).get("state") instanceof String) {
                                            officeAddress.setState(arrayOfficeAddress.getJSONObject(count).getString("state"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("city") && arrayOfficeAddress.getJSONObject(count).get("city") instanceof String) {
                                            officeAddress.setCity(arrayOfficeAddress.getJSONObject(count).getString("city"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("country") && arrayOfficeAddress.getJSONObject(count).get("country") instanceof String) {
                                            officeAddress.setCountry(arrayOfficeAddress.getJSONObject(count).getString("country"));
                                        }
                                        if (arrayOfficeAddress.getJSONObject(count).has("pinCode") && arrayOfficeAddress.getJSONObject(count).get("pinCode") instanceof String) {
                                            officeAddress.setPinCode(arrayOfficeAddress.getJSONObject(count).getString("pinCode"));
                                        }
                                        // A coordinates value that is not an array throws here; an
                                        // empty array leaves the coordinate unset, because
                                        // setCoordinate is only called inside the loop.
                                        if (arrayOfficeAddress.getJSONObject(count).has("coordinates") && arrayOfficeAddress.getJSONObject(count).get("coordinates") != null) {
                                            JSONArray arrayCoordinate = arrayOfficeAddress.getJSONObject(count).getJSONArray("coordinates");
                                            ArrayList<Double> list = new ArrayList<Double>();
                                            for (int count1 = 0; arrayCoordinate.length() > count1; count1++) {
                                                list.add(arrayCoordinate.getDouble(count1));
                                                officeAddress.setCoordinate(list);
                                            }
                                        }
                                        listOfficeAddress.add(officeAddress);
                                        session.setBaseOfficeAddress(listOfficeAddress);
                                    }
                                }
                            } else {
                                session.setBaseOfficeAddress(null);
                            }
                        } else {
                            session.setBaseOfficeAddress(null);
                        }
                        // Each of these optional keys is written only when present, so a key
                        // missing from the reply keeps whatever value the session already held. A
                        // present key with the wrong type throws and ends the inner try.
                        if (deviceResponseObject.has("isAllowToCreateGroup"))
                            PrefsUtil.insertUpdatePrefBoolean(this, "user_info", "allowed_create_grp", deviceResponseObject.getBoolean("isAllowToCreateGroup"));
                        if (deviceResponseObject.has("teamWorkingHour"))
                            session.setTeamWorkingTime(deviceResponseObject.getInt("teamWorkingHour"));
                        if (deviceResponseObject.has("offlineAttendanceSMSKey"))
                            session.setOfflineAttendanceSMSKey(deviceResponseObject.getString("offlineAttendanceSMSKey"));
                        if (deviceResponseObject.has("offlineAttendanceToNumber"))
                            session.setOfflineAttendanceToNumber(deviceResponseObject.getString("offlineAttendanceToNumber"));
                        if (deviceResponseObject.has("offlineAttendanceToNumber"))
                            session.setOfflineAttendanceToNumber(deviceResponseObject.getString("offlineAttendanceToNumber"));
                        if (deviceResponseObject.has("isLiveTracking"))
                            session.setLiveTracking(deviceResponseObject.getBoolean("isLiveTracking"));
                        if (deviceResponseObject.has("isAutoCheckout"))
                            session.setAutoCheckout(deviceResponseObject.getBoolean("isAutoCheckout"));
                        if (deviceResponseObject.has("isTrackLiveUser"))
                            session.setTrackLiveUser(deviceResponseObject.getBoolean("isTrackLiveUser"));
                        if (deviceResponseObject.has("distanceTrackingValue"))
                            session.setDistanceTrackingValue(deviceResponseObject.getInt("distanceTrackingValue"));
                        if (deviceResponseObject.has("isUserFlagged"))
                            session.setFalggedUser(deviceResponseObject.getBoolean("isUserFlagged"));
                        if (deviceResponseObject.has("supportAdminMobile")) {
                            String supportAdminMobile = deviceResponseObject.getString("supportAdminMobile");
                            session.setAdminNumber(supportAdminMobile);
                        }
                        if (deviceResponseObject.has("supportAdminEmail")) {
                            String supportAdminEmail = deviceResponseObject.getString("supportAdminEmail");
                            session.setAdminEmail(supportAdminEmail);
                        }
                        if (deviceResponseObject.has("isScreenShotEnable")) {
                            session.setScreenshotEnabled(deviceResponseObject.getBoolean("isScreenShotEnable"));
                        }
                        if (deviceResponseObject.has("isPlanExpired")) {
                            session.setPlanExpired(deviceResponseObject.getBoolean("isPlanExpired"));
                        }
                        if (deviceResponseObject.has("planName")) {
                            session.setPlanName(deviceResponseObject.getString("planName"));
                        }
                        if (deviceResponseObject.has("enableGallery")) {
                            session.setTeamGalleryOption(deviceResponseObject.getBoolean("enableGallery"));
                        }
                        if (deviceResponseObject.has("isAllowToInviteUsers")) {
                            PrefsUtil.insertUpdatePrefBoolean(this, "user_info", "allowed_invite_users", deviceResponseObject.getBoolean("isAllowToInviteUsers"));
                        }
                        if (deviceResponseObject.has("isAllowToUploadLead")) {
                            PrefsUtil.insertUpdatePrefBoolean(this, "user_info", "allowed_upload_lead", deviceResponseObject.getBoolean("isAllowToUploadLead"));
                        }
                        if (deviceResponseObject.has("invitedBy")) {
                            PrefsUtil.insertUpdatePrefString(this, "user_info", "invited_by", deviceResponseObject.getString("invitedBy"));
                        }
                        deviceResponseObject.has("accessToken");
                        if (deviceResponseObject.has("clientId")) {
                            PrefsUtil.insertUpdatePrefString(this, "user_info", "client_id", deviceResponseObject.getString("clientId"));
                        }
                        if (deviceResponseObject.has("invitedUserCount")) {
                            PrefsUtil.insertUpdatePrefInt(this, "user_info", "invited_user_count", deviceResponseObject.getInt("invitedUserCount"));
                        }
                        if (deviceResponseObject.has("companyCount")) {
                            PrefsUtil.insertUpdatePrefInt(this, "user_info", "company_count", deviceResponseObject.getInt("companyCount"));
                        }
                        if (deviceResponseObject.has("isPlanExpired")) {
                            session.setPlanExpired(deviceResponseObject.getBoolean("isPlanExpired"));
                        }
                        if (deviceResponseObject.has("planName")) {
                            session.setPlanName(deviceResponseObject.getString("planName"));
                        }
                        if (deviceResponseObject.has("transferRoleStatus")) {
                            session.setTransferTAStatus(deviceResponseObject.getString("transferRoleStatus"));
                        }
                        // "pending" is stored as is, while "approved" stores an empty status. Any
                        // other value leaves the stored status unchanged.
                        if (deviceResponseObject.has("data") && deviceResponseObject.getJSONObject("data").has("UserApprovedStatus")) {
                            if (deviceResponseObject.getJSONObject("data").getString("UserApprovedStatus").equals("pending")) {
                                session.setUserStatus("pending");
                            } else if (deviceResponseObject.getJSONObject("data").getString("UserApprovedStatus").equals("approved")) {
                                session.setUserStatus("");
                            }
                        }
                        // The profile fetch is the next step and is reached only if nothing above
                        // threw; any exception stops the chain here with the progress bar still
                        // showing.
                        fetchUserProfileRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // The profile reply body is not read; its arrival alone moves the chain on to the
                // optional location publish and the dashboard.
                case REQUEST_USER_PROFILE:
                    publishLocationAndOpenDashboard();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerDevice() {
        // The flag is set before the network check, so an offline attempt is not repeated by a
        // later survey callback and the chain stops after showing the message.
        deviceRegistered = true;
        try {
            JSONObject object = new JSONObject();
            object.put("deviceId", session.getDeviceId());
            object.put("deviceType", "MOBILE");
            object.put("deviceOs", "android");
            object.put("deviceToken", session.getFCMToken());
            if (!ConnectionUtil.isNetworkAvailable(UserRegistration.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), UserRegistration.this);
            } else {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                pendingRequestType = REQUEST_DEVICE_REGISTER;
                // Sent with companyId and accessToken as updated by the switch-team branch. The
                // body carries the session's device id, fixed type and OS strings, and the FCM
                // token.
                Call<ResponseBody> responseCall = apiInterface.checkDevice(companyId, body, "Bearer " + accessToken);
                responseCall.enqueue(UserRegistration.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes continue to the surveys, so a failed group-task load does not block the
     * switch. surveysRequested keeps a second callback from starting them again.
     */
    private void fetchGroupTasks(SwitchTeamResponsePojo responsePojo) {
        new GroupTaskListAPI(UserRegistration.this, new SuccessErrorCallback() {
            @Override
            public void onSuccess() {
                if (!surveysRequested) {
                    fetchSurveysAndSwitchTeam(responsePojo);
                }
            }

            @Override
            public void onError() {
                if (!surveysRequested) {
                    fetchSurveysAndSwitchTeam(responsePojo);
                }
            }
        });
    }

    private void fetchSurveysAndSwitchTeam(SwitchTeamResponsePojo responsePojo) {
        // The flag is set before the request so that a repeated group-task callback cannot start a
        // second survey load.
        surveysRequested = true;
        new SurveyListAPI(UserRegistration.this, new SuccessErrorCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.VISIBLE);
                Util.printLog(TAG, "companyId: " + companyId);
                // Resets team-scoped settings before device registration. The attendance bar for
                // the new company id is turned off and the per-team keys listed here are cleared
                // from the session.
                session.setAttendanceBarTeamBased(companyId, false);
                session.clearPref("home_address");
                session.clearPref("work_location_type");
                session.clearPref("isUserFlagged");
                session.clearPref("isDefaultOfficeAddress");
                session.clearPref("FreshLaunch");
                session.clearPref("AttendanceBar");
                session.clearPref("AttendanceBarText");
                session.clearPref("isAutoCheckout");
                session.clearPref("UserStatus");

                // The last check-in or check-out addresses are kept in a map keyed by company id.
                // The entry for the new team becomes the default office address, and a missing
                // entry passes null.
                HashMap<String, ArrayList<OfficeAddress>> officeAddressMap = session.getLastCheckInOutAddress();
                if (officeAddressMap != null) {
                    ArrayList<OfficeAddress> defaultOfficeAddress = officeAddressMap.get(responsePojo.getData().getCompanyId());
                    session.setIsDefaultOfficeAddress(defaultOfficeAddress);
                }
                CompanySwitchList.isTeamSwitched = true;

                // Device registration starts only once, even if this callback runs more than once.
                if (!deviceRegistered) {
                    registerDevice();
                }
            }

            // A survey error (a new team has no surveys) goes on the same way, as in
            // CompanySwitchList.
            @Override
            public void onError() {
                onSuccess();
            }
        });
    }

    /**
     * On API 23 and later the token is encrypted under the alias "accessToken", stored with its
     * IV, then read back and decrypted, so the returned string is what later launches will read
     * from the session. Older versions store it as plain text with null bytes. Any exception
     * returns "".
     */
    private String storeAccessToken(String accessToken) {
        String newAccessToken = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                byte[] accessTokenBytes = encryptor.encryptText("accessToken", accessToken);
                byte[] accessTokenIv = encryptor.getIv();
                session.setAccessToken(accessTokenBytes, accessToken);
                session.setAccessTokenIV(accessTokenIv, accessToken);
                accessTokenBytes = Base64.decode(session.getAccessToken(), android.util.Base64.DEFAULT);
                accessTokenIv = Base64.decode(session.getAccessTokenIV(), android.util.Base64.DEFAULT);
                newAccessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
            } else {
                session.setAccessToken(null, accessToken);
                session.setAccessTokenIV(null, accessToken);
                newAccessToken = accessToken;
            }
        } catch (Exception ee) {
            Util.printLog(TAG, "Exception");
        }
        return newAccessToken;
    }

    /**
     * Same round trip as storeAccessToken, under the alias "companyId". On an exception the method
     * returns "" at once, and the caller then holds an empty company id.
     */
    private String storeCompanyId(String companyId) {
        String newCompanyId = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                byte[] companyIdBytes = encryptor.encryptText("companyId", companyId);
                byte[] companyIdIv = encryptor.getIv();
                session.setCompanyId(companyIdBytes, companyId);
                session.setCompanyIdIV(companyIdIv, companyId);
                companyIdBytes = Base64.decode(session.getCompanyId(), android.util.Base64.DEFAULT);
                companyIdIv = Base64.decode(session.getCompanyIdIV(), android.util.Base64.DEFAULT);
                newCompanyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                session.setCompanyId(null, companyId);
                session.setCompanyIdIV(null, companyId);
                newCompanyId = companyId;
            }
        } catch (Exception ee) {
            Util.printLog(TAG, "Exception");
            return newCompanyId;
        }
        try {
            Util.printLog(TAG, "Encrypted Key: " + this.companyId);
        } catch (Exception ee) {
            Util.printLog(TAG, "Exception");
        }
        return newCompanyId;
    }

    public void fetchUserProfileRequest() {
        if (!ConnectionUtil.isNetworkAvailable(UserRegistration.this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
        } else {
            // Sends an empty JSON-typed body. pendingRequestType REQUEST_USER_PROFILE routes a 200
            // reply to the dashboard step. Offline, only a message is shown and the chain stops.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            pendingRequestType = REQUEST_USER_PROFILE;
            Call<ResponseBody> responseCall = apiInterface.getUser(companyId, body, "Bearer " + accessToken);
            responseCall.enqueue(UserRegistration.this);
        }
    }

    private void publishLocationAndOpenDashboard() {
        // The location is published only when there is a last check-in for this company and both
        // live-tracking settings are on. Otherwise the touch block is lifted and the dashboard
        // opens at once, unless it was already launched.
        if (!session.getLastCheckInFlag(companyId) || !session.getLiveTracking() || !session.getTrackLiveUser()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (!dashboardLaunched)
                openDashboard();
            return;
        }
        try {
            String address;
            // lastLatLng is split on commas. "12.97,77.59" gives two parts, sent as the strings
            // "12.97" and "77.59"; any other count, such as a single value, sends 0.0 for both.
            String[] lastLatLongArray = Location.lastLatLng.split(",");
            // Publishing needs a live service instance that is connected to the server; otherwise
            // the dashboard opens without sending the location.
            if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                String topic = MqttUtil.getBackendTopic();
                JSONObject json = new JSONObject();
                json.put("action", "USER_CURRENT_LOCATION");
                address = Location.completeAddress;
                json.put("location", address);
                if (lastLatLongArray.length == 2) {
                    if (lastLatLongArray[0] != null) {
                        json.put("latitude", lastLatLongArray[0]);
                    } else {
                        json.put("latitude", 0.0);
                    }
                    if (lastLatLongArray[1] != null) {
                        json.put("longitude", lastLatLongArray[1]);
                    } else {
                        json.put("longitude", 0.0);
                    }
                } else {
                    json.put("latitude", 0.0);
                    json.put("longitude", 0.0);
                }
                json.put("attendanceId", session.getAttendanceId());
                json.put("companyId", companyId);
                json.put("userId", PrefsUtil.fetchPrefString(UserRegistration.this, "user_info", "user_id"));
                json.put("dateTime", DateUtil.getDateTime());
                json.put("uuid", UUID.randomUUID().toString());
                json.put("topic", topic);
                json.put("clientId", PrefsUtil.fetchPrefString(UserRegistration.this, "user_info", "client_id"));
                json.put("epochTime", Util.epochTime());
                json.put("otherDetails", "");
                // The payload is UTF-8 JSON published on the backend topic. Success and error both
                // open the dashboard, so a failed publish does not hold the user here. An
                // exception before this point only clears progress and the touch block, without
                // opening the dashboard.
                MessageService.getInstance().publishSuccessErrorCallback(json.toString().getBytes(StandardCharsets.UTF_8), topic, 1, new SuccessErrorInterface() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!dashboardLaunched)
                            openDashboard();
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!dashboardLaunched)
                            openDashboard();
                    }
                });
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (!dashboardLaunched)
                    openDashboard();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void openDashboard() {
        // Set first so that later callbacks see the dashboard as launched. NEW_TASK with
        // CLEAR_TASK removes this screen and everything below it, so back does not return here.
        dashboardLaunched = true;
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(UserRegistration.this, DashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, and not exported, so only broadcasts from
        // this app with the action "DASHBOARD_ACTIVITY" reach it. onStop unregisters it to keep
        // the pair balanced.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Shows the lead dialog at most once per activity instance; "View" opens the lead
                // invitation screen and leaves this one open.
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(UserRegistration.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(UserRegistration.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            }).setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken is the call's token from the broadcast and shadows the
                // field; the session token is not passed to the call screen. The notification id
                // is fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intent1 = new Intent(UserRegistration.this, IncomingCallActivity.class);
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
                // The dialog cannot be dismissed without OK, which logs out of the company id
                // carried by the broadcast, not the field.
                new AlertDialog.Builder(UserRegistration.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            logoutFromCompany(intent.getStringExtra("companyId"));
                        }).setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Offered when the server reports the user limit. "Contact help desk" posts an empty JSON
     * object. Inside the lambda, this still means the activity, so the reply comes back through
     * onResponse with type 7.
     */
    private void showUserLimitDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.txt_max_user_allowed))
                .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.txt_contact_help_desk), (dialog, which) -> {
                    if (!ConnectionUtil.isNetworkAvailable(this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), this);
                    } else {
                        JSONObject object = new JSONObject();
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                        pendingRequestType = 7;
                        Call<ResponseBody> response = apiInterface.contactHelpDesk(companyId, body, "Bearer " + accessToken);
                        response.enqueue(this);
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * The dialog cannot be cancelled; OK is the only way out, and it closes this screen with the
     * slide-down animation.
     */
    private void showMessageAndFinish(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                }).setCancelable(false)
                .show();
    }

    /**
     * "Continue" starts the switch by disconnecting the message service; the progress bar stays
     * visible until the chain ends. "Back" closes this screen and keeps the current team.
     */
    private void showNewTeamDialog(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(getString(R.string.continue_new_team), (dialog, which) -> {
                    Util.hideKeyboard(this);
                    disconnectMessageService();
                    progressBar.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.back_previous_team), (dialog, which) -> {
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                }).setCancelable(false)
                .show();
    }

    private void disconnectMessageService() {
        // Disconnects when the service is either running or connected. The service is stopped only
        // after a successful disconnect, and only then is the switch sent. On error the chain
        // stops with a message.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
            MessageService.getInstance().disconnectMQTT(new DisconnectInterface() {
                @Override
                public void onSuccess() {
                    stopService(new Intent(UserRegistration.this, MessageService.class));
                    sendSwitchTeamRequest();
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    Util.displayMessage(getString(R.string.something_went_wrong), UserRegistration.this);
                }
            }); // Disconnect the service before switching to the new team
        } else {
            sendSwitchTeamRequest();
        }
    }

    /**
     * The body names the new company, while the path and the token still belong to the current
     * company. pendingRequestType 9 sends a 200 reply into the switch branch of handleResponse.
     */
    private void sendSwitchTeamRequest() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(UserRegistration.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), UserRegistration.this);
            } else {
                sendButton.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("companyId", newCompanyId);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                pendingRequestType = 9; //Switching to the new team
                Call<ResponseBody> response = apiInterface.switchTeam(companyId, body, "Bearer " + accessToken);
                response.enqueue(UserRegistration.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own callback, so pendingRequestType is untouched. A 2xx reply with a body clears
     * the session and restarts at phone entry with "mComing" set to "logout" in a fresh task; a
     * non-2xx reply shows a generic error.
     */
    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(UserRegistration.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), UserRegistration.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> response = apiInterface.logoutFromCompany(companyId, body, "Bearer " + accessToken);
                response.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(UserRegistration.this);
                                Intent intent = new Intent(UserRegistration.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), UserRegistration.this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the preference text to an index, ignoring case: "task" is 1, "form" is 2, "lead" is 3,
     * and anything else, including "group", is 0. The index goes both to the session and to the
     * "settings" preference "dashboard_filter".
     */
    private void saveDashboardFilter(String value) {
        int selectedOption = 0;
        if (value.equalsIgnoreCase("task")) {
            selectedOption = 1;
        } else if (value.equalsIgnoreCase("form")) {
            selectedOption = 2;
        } else if (value.equalsIgnoreCase("lead")) {
            selectedOption = 3;
        }
        switch(selectedOption) {
            case 0:
                session.setDashboardFilter(0);
                PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 0);
                break;
            case 1:
                session.setDashboardFilter(1);
                PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 1);
                break;
            case 2:
                session.setDashboardFilter(2);
                PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 2);
                break;
            case 3:
                session.setDashboardFilter(3);
                PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 3);
                break;
        }
    }
}
