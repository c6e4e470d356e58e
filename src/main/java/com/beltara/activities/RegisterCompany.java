/*
 * Lets the user find an approved company by name, ask to join it, and then start phone OTP
 * verification for that company. Typing in the SearchView sends a search for each non-empty query
 * and fills the list. selectCompany swaps the list for a form, and the send button checks the form
 * and posts a join request. A successful join reply yields a companyId that setDomainAndCheckUser
 * uses to request an OTP, and a successful OTP reply opens ValidateOtp and closes this screen.
 * Join and OTP replies reach the activity's own Retrofit callbacks, search replies are forwarded
 * there, and the requestType field tells them apart, so it must be set before each enqueue.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.ListViewAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.SearchedCompanies;
import com.beltara.models.SearchedCompaniesListPojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The activity is its own SearchView listener, send-button click listener and Retrofit callback.
 * onResponse and onFailure learn which request finished only from requestType.
 */
public class RegisterCompany extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, Callback<ResponseBody> {
    private static final String TAG = RegisterCompany.class.getSimpleName();
    /**
     * apiInterface comes from APIClient.getClient and serves search and join. domainApiInterface
     * is rebuilt in setDomainAndCheckUser after the server URL is saved, and serves the OTP and
     * leave-company calls.
     */
    private APIInterface apiInterface, domainApiInterface;
    /**
     * In this class, requestType is set to 1 for search, 2 for join and 3 for OTP. countryFlagId
     * is a drawable id from the launching intent, or 0 when the extra is absent.
     */
    private int requestType,countryFlagId = 0;
    private SearchView searchView;
    private ImageView searchCloseButton;
    private ListView companyList ;
    private ListViewAdapter companyListAdapter;
    /**
     * companyId starts empty and is set by selectCompany and again by the join reply. Nothing in
     * this class changes country, so every join request sends India. domainUrl is forwarded to
     * ValidateOtp.
     */
    private String companyId = "", contactNumber, countryCode, country = "India", domainUrl = Constants.getDomain();
    private RelativeLayout formLayout;
    private Button sendButton;
    private ImageView flagImage;
    private TextView designationLabel, locationLabel, labelText, countryCodeText;
    private EditText nameField, phoneField, designationField, emailField, locationField;
    private SessionManager sessionManager;
    public ProgressBar progressBar;
    /**
     * isFirstBroadcast lets the new-lead dialog appear at most once per activity instance.
     * isDefaultDomain is forwarded to ValidateOtp.
     */
    private Boolean isDefaultDomain = true, isFirstBroadcast = true;
    private DeCryptor decryptor;
    /**
     * Base64-decoded ciphertexts and IVs read from the session in onCreate, used only to decrypt
     * the token and company id there.
     */
    private byte[] encryptedAccessToken, encryptedCompanyId, accessTokenIV, companyIdIV;

    /**
     * Receives the DASHBOARD_ACTIVITY broadcasts registered in onStart and dispatches on the type
     * extra, compared without regard to case. Any other type is ignored.
     */
    BroadcastReceiver systemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Once the first lead dialog has been shown, later lead notifications are dropped
                // even after it is dismissed, since nothing here sets the flag back.
                if (isFirstBroadcast) {
                    isFirstBroadcast = false;
                    new AlertDialog.Builder(RegisterCompany.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, id) -> {
                                Intent i = new Intent(RegisterCompany.this, LeadInvitationActivity.class);
                                startActivity(i);
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, id) -> dialog.dismiss()).setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Each call extra is copied one to one into the IncomingCallActivity intent, with
                // notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent i = new Intent(RegisterCompany.this, IncomingCallActivity.class);
                i.putExtra("accessToken", accessToken);
                i.putExtra("room", room);
                i.putExtra("groupName", groupName);
                i.putExtra("notificationId", 0);
                i.putExtra("groupId", groupId);
                i.putExtra("isAdmin", isAdmin);
                i.putExtra("senderUserName", senderUserName);
                i.putExtra("callId", callId);
                startActivity(i);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled and has only an OK button, so the user can only
                // continue through logoutFromCompany, using the companyId carried by the
                // broadcast.
                new AlertDialog.Builder(RegisterCompany.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            logoutFromCompany(intent.getStringExtra("companyId"));
                        }).setCancelable(false).show();
            }
        }
    };
    /**
     * Bearer token decrypted or read in onCreate; it stays null if reading it throws.
     */
    private String accessToken = null;

    /**
     * Posts an empty JSON body to leaveCompany for the given company. On a successful reply that
     * has a body, it clears the session and restarts at PhoneNumberKT in a new task with mComing
     * set to logout.
     */
    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Blocks all touches while the request runs; both callbacks below clear the flag
                // again.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                String accessToken = "Bearer " + this.accessToken;
                // Uses domainApiInterface, which is created here if setDomainAndCheckUser has not run.
                if (domainApiInterface == null) {
                    domainApiInterface = APIClient.getDomainClient(this).create(APIInterface.class);
                }
                Call<ResponseBody> leaveCompanyResponse = domainApiInterface.leaveCompany(companyId, data, accessToken);
                leaveCompanyResponse.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // A successful reply with no body leaves the user on this screen, with
                            // the spinner already hidden.
                            if (response.body() != null) {
                                Util.clearSessionData(RegisterCompany.this);
                                Intent intent = new Intent(RegisterCompany.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so back cannot return to screens from the old session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), RegisterCompany.this);
                        }
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Network failures are only logged, and the user sees no message.
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the SearchView's text field, looked up by the platform id
     * search_src_text in the activity layout, so the query cannot be edited while the join form is
     * shown.
     */
    private void setSearchTextEnabled(View searchView, boolean enabled) {
        EditText search_src_text = findViewById(R.id.search_src_text);
        search_src_text.setEnabled(enabled);
    }

    /**
     * Binds the views and prefills the phone, country code and flag from the intent values read in
     * onCreate. It hides designation and location, whose text is still sent in the join request.
     */
    private void initViews() {
        formLayout = findViewById(R.id.rl_form);
        sendButton = findViewById(R.id.button_send);
        nameField = findViewById(R.id.name);
        phoneField = findViewById(R.id.phoneNumber);
        // The phone field cannot be focused or clicked, so its value can only come from the
        // launching intent.
        phoneField.setFocusable(false);
        phoneField.setFocusableInTouchMode(false);
        phoneField.setClickable(false);
        designationField = findViewById(R.id.designation);
        emailField = findViewById(R.id.email);
        locationField = findViewById(R.id.location);
        Util.disableCopyPaste(nameField);
        Util.disableCopyPaste(phoneField);
        Util.disableCopyPaste(designationField);
        Util.disableCopyPaste(emailField);
        Util.disableCopyPaste(locationField);
        countryCodeText = findViewById(R.id.countryText1);
        designationLabel = findViewById(R.id.tv_designation);
        locationLabel = findViewById(R.id.tv_location);
        labelText = findViewById(R.id.tv_label);
        flagImage = findViewById(R.id.flag_img);
        phoneField.setText(contactNumber);
        countryCodeText.setText(countryCode);
        flagImage.setImageResource(countryFlagId);
        searchView = findViewById(R.id.search);
        progressBar = findViewById(R.id.progress_bar);
        searchView.setQueryHint(getString(R.string.search_company));
        // Not iconified keeps the search field expanded from the start.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        companyList = findViewById(R.id.lv_company);
        designationLabel.setVisibility(View.GONE);
        locationLabel.setVisibility(View.GONE);
        designationField.setVisibility(View.GONE);
        locationField.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        // Clearing the query without submitting routes an empty string through onQueryTextChange,
        // which resets the list and form; the view is then expanded again.
        searchCloseButton.setOnClickListener(v -> {
            EditText txtSearch = findViewById(R.id.search_src_text);
            searchView.setQueryHint(getString(R.string.search_company));
            searchView.setQuery("", false);
            searchView.onActionViewExpanded();
        });
    }

    /**
     * Handles a reply body by request type. Type 1 fills the company list, types 2 and 4 take the
     * returned companyId and start the OTP step, and type 3 opens ValidateOtp only when the status
     * is 200. Any JSON error, such as a missing companyId key, is printed and leaves the screen as
     * it was.
     */
    public void handleApiResponse(String json, int statusCode, int apiType) {
        try {
            if (apiType == 1) {
                Util.printLog("REGISTER COMPANY", " Company response: " + json);
                Gson gson = new Gson();
                ArrayList<SearchedCompanies> companies;
                JSONObject jsonObject = new JSONObject(json);
                // The Java type of the searchedCompanies value, not its content, chooses the
                // branch. A string is shown as a message with an empty list, and anything else is
                // parsed as an array by Gson.
                if (jsonObject.get("searchedCompanies") instanceof String) {
                    Util.displayMessage(jsonObject.getString("searchedCompanies"), RegisterCompany.this);
                    companies = new ArrayList<>();
                    companyListAdapter = new ListViewAdapter(this, companies, contactNumber, countryCode, countryFlagId);
                } else {
                    SearchedCompaniesListPojo itemsList = gson.fromJson(json, SearchedCompaniesListPojo.class);
                    // Capacity is the array length plus one; for example, three results give a
                    // list of capacity four holding three items.
                    companies = new ArrayList<>(itemsList.getSearchedCompanies().length + 1);
                    Collections.addAll(companies, itemsList.getSearchedCompanies());
                    companyListAdapter = new ListViewAdapter(this, companies, contactNumber, countryCode, countryFlagId);
                }
                // A new adapter is set on every reply, so each result set replaces the previous
                // list rather than adding to it.
                companyList.setAdapter(companyListAdapter);

            } else if (apiType == 2) {
                Util.printLog("REGISTER COMPANY", " REGISTER_USER response: " + json);

                JSONObject object = new JSONObject(json);
                companyId = object.getString("companyId");
                // Passing false makes setDomainAndCheckUser store isDefaultDomain as true, and it
                // saves Constants.getDomain() as the server URL.
                setDomainAndCheckUser(Constants.getDomain(), object.getString("companyId"), false);

            } else if (statusCode == 200 && apiType == 3) {
                // ValidateOtp gets the phone and country code as shown in the form, the companyId
                // from the join reply, an empty access code and the domain settings. This activity
                // then finishes, so back does not return to the form.
                Intent otpScrean = new Intent(RegisterCompany.this, ValidateOtp.class);
                otpScrean.putExtra("countryCode", countryCodeText.getText().toString());
                otpScrean.putExtra("mobileNumber", phoneField.getText().toString());
                otpScrean.putExtra("companyId", companyId);
                otpScrean.putExtra("accessCode", "");
                otpScrean.putExtra("domainURL", domainUrl);
                otpScrean.putExtra("isDefaultDomain", isDefaultDomain);
                startActivity(otpScrean);
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

            }  else if (apiType == 4) {
                Util.printLog("REGISTER COMPANY", " REGISTER_COMPANY response: " + json);

                JSONObject object = new JSONObject(json);
                companyId = object.getString("companyId");
                setDomainAndCheckUser(Constants.getDomain(), object.getString("companyId"), false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the OTP request reports an unknown user. Go back closes this screen, while the
     * negative button only closes the dialog and keeps the form.
     */
    public void showUserNotFoundDialog () {
        new AlertDialog.Builder(RegisterCompany.this, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.no_phone_reg_error))
                .setPositiveButton(getString(R.string.go_back), (dialog, id) -> {
                    finish();
                    dialog.dismiss();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                })
                .setNegativeButton(getString(R.string.material_calendar_negative_button), (dialog, id) ->
                        dialog.dismiss()).show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView's default handling, since searching already
        // happens on every text change.
        return false;
    }

    /**
     * Checks the form and then posts the join request. Checks run in the order phone length, name,
     * network, and the first one that fails shows a message and stops.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_send) {
            // The trimmed phone must have 7 to 15 characters inclusive; for example, a 6-character
            // number is rejected and a 15-character one passes.
            if (phoneField.getText().toString().trim().length() < 7 || phoneField.getText().toString().trim().length() > 15) {
                Util.displayMessage(getString(R.string.txt_enter_mobile_number), RegisterCompany.this);
            } else {
                // The name must contain at least one non-space character.
                if (nameField.getText().toString().trim().length() <= 0) {
                    Util.displayMessage(getString(R.string.txt_enter_your_name), RegisterCompany.this);
                } else {
                    if (!ConnectionUtil.isNetworkAvailable(this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), RegisterCompany.this);
                    } else {
                        try {
                            JSONObject requestJson = new JSONObject();
                            requestJson.put("name", nameField.getText().toString());
                            requestJson.put("designation", designationField.getText().toString());
                            // Email is lowercased before sending; the other fields are sent as
                            // typed, untrimmed.
                            requestJson.put("email", emailField.getText().toString().toLowerCase());
                            requestJson.put("mobileCountryCode", countryCodeText.getText().toString());
                            requestJson.put("mobile", phoneField.getText().toString());
                            requestJson.put("country", country);
                            requestJson.put("city", locationField.getText().toString());
                            // This is the company chosen through selectCompany, or an empty string
                            // if none was chosen.
                            requestJson.put("companyId", companyId);
                            progressBar.setVisibility(View.VISIBLE);
                            // Touches stay blocked until onResponse or onFailure clears the flag.
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // The button is hidden here; a failed join request shows it
                            // again.
                            sendButton.setVisibility(View.GONE);
                            RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString());
                            // Server call to register the user with the company
                            requestType = 2;
                            // The reply arrives at this activity's onResponse while requestType is
                            // 2.
                            String accessToken = "Bearer " + this.accessToken;
                            Call<ResponseBody> userResponse = apiInterface.requestJoinCompanyToAdmin(data, accessToken);
                            userResponse.enqueue(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

    }

    /**
     * Reads the session token, clears the clipboard and reads the phone details from the intent
     * before building the views. The order matters because initViews uses contactNumber,
     * countryCode and countryFlagId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_company);
        sessionManager = new SessionManager(RegisterCompany.this);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        try {
            // On API 23 and above, the stored token and company id are Base64 ciphertexts
            // decrypted with their stored IVs. Below that, they are read as plain strings.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIV);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                String companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIV);
            } else {
                accessToken = sessionManager.getAccessToken();
                String companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // A decoding or decryption failure is logged, leaves accessToken null, and the screen
            // still opens.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Clear clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with an empty plain-text clip, so earlier copied text is no
        // longer on the clipboard.
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
        if(getIntent() != null) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            countryCode = getIntent().getStringExtra("countryCode");
            // Missing extras leave contactNumber and countryCode null and the flag id at 0.
            countryFlagId = getIntent().getIntExtra("countryFlagId", 0);
        }
        initViews();
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Failures only restore the UI, showing the send button again after a join request; no
        // message is shown.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (requestType == 2) {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back, including the slide-down transition.
        switch (item.getItemId()) {
            case android.R.id.home:
               onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Each non-empty change sends its own search, and the list shows whichever reply arrives last.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        Util.printLog("vaoue","value of data;: "+newText);

        // An empty query resets the screen to the company list: search label, empty adapter,
        // hidden form and editable search text.
        if (!newText.equals("")) {
            try {

                JSONObject requestData = new JSONObject();
                requestData.put("companyName", newText);

                if (!ConnectionUtil.isNetworkAvailable(this)) {
                    Util.displayMessage(getString(R.string.no_internet_connection), RegisterCompany.this);
                }  else {
                    RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData.toString());
                    // Server call to get the list of companies
                    requestType = 1;
                    String accessToken = "Bearer " + this.accessToken;
                    Call<ResponseBody> compList = apiInterface.searchApprovedCompanies(data, accessToken);
                    // The callback forwards to the activity's own onResponse and onFailure with
                    // requestType forced to 1, then restores the earlier value so a join or OTP
                    // request still in flight keeps its type. For example, if requestType is 3
                    // when a search reply lands, it is 1 during dispatch and 3 again afterwards.
                    compList.enqueue(new Callback<ResponseBody>() {
                        @Override
                        @EverythingIsNonNull
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int pendingType = requestType;
                            requestType = 1;
                            RegisterCompany.this.onResponse(call, response);
                            requestType = pendingType;
                        }

                        @Override
                        @EverythingIsNonNull
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            int pendingType = requestType;
                            requestType = 1;
                            RegisterCompany.this.onFailure(call, t);
                            requestType = pendingType;
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            labelText.setText(getString(R.string.find_join_company));
            companyList.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            setSearchTextEnabled(searchView, true);
            companyListAdapter = new ListViewAdapter(this, new ArrayList<>(), contactNumber, countryCode, countryFlagId);
            companyList.setAdapter(companyListAdapter);

        }
        // Returning false leaves suggestion handling to SearchView's default.
        return false;
    }

    /**
     * Every reply first hides the progress bar and re-enables touches, then dispatches on the HTTP
     * status, with requestType saying which request it was.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            int responseCode = response.code();
            switch (responseCode) {
                case 200:
                    // A 200 reply with no body passes an empty string, which fails JSON parsing in
                    // handleApiResponse and is only printed.
                    handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                // A 401 hands the error body to Util.logout, and a 406 hands it to
                // Util.updatePrivacyPolicy.
                case 401:
                    Util.logout(RegisterCompany.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(RegisterCompany.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 500:
                // A 412 or 500 reply shows a message only for the OTP request; for a join request
                // it only shows the send button again, and other request types ignore it.
                case 412:
                    if (requestType == 2) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                    if (response.errorBody() != null) {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        if (requestType == 3) {
                            // The message "User not found.", in any letter case, opens the go-back
                            // dialog instead of a plain message.
                            if (object.getString("message").equalsIgnoreCase("User not found.")) {
                                showUserNotFoundDialog();
                            } else {
                                Util.displayMessage(object.getString("message"), RegisterCompany.this);
                            }
                        }
                    }
                    break;
                default:
                    // Other statuses pass the error body to handleApiResponse. For types 1, 2 and
                    // 4 it is parsed like a success body, while the OTP branch there needs status
                    // 200.
                    handleApiResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts reach only a started screen.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        IntentFilter intentFilter= new IntentFilter("DASHBOARD_ACTIVITY");
        ContextCompat.registerReceiver(this, systemBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (systemBroadcastReceiver != null) {
            unregisterReceiver(systemBroadcastReceiver);
        }

    }

    /**
     * Records the domain and company and saves the URL in the session before getDomainClient
     * builds the domain client. It then requests an OTP for the form's phone number, and the reply
     * reaches onResponse as requestType 3.
     */
    public void setDomainAndCheckUser(String domainURL, String companyId, Boolean isDefaultDomain) {
        this.domainUrl = domainURL;
        // The flag is stored inverted: the callers in this class pass false, so isDefaultDomain
        // becomes true.
        this.isDefaultDomain = !isDefaultDomain;
        this.companyId = companyId;
        sessionManager.setServerURL(domainUrl);
        domainApiInterface = APIClient.getDomainClient(this).create(APIInterface.class);
        // Once the domain is set, send the OTP request
        try {
            JSONObject object = new JSONObject();
            object.put("mobileCountryCode", countryCodeText.getText().toString());
            object.put("mobileNo", phoneField.getText().toString());
            // The OTP request always asks not to create a company and names the company just
            // joined.
            object.put("isRequiredToCreateCompany", false);
            object.put("companyId", companyId);

            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), RegisterCompany.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                String accessToken = "Bearer " + this.accessToken;
                Call<ResponseBody> otpCall = domainApiInterface.generateOtpWithHeader(data,  accessToken);
                // requestType is set after the call is built but before enqueue, so the later
                // callback sees 3.
                requestType = 3;
                otpCall.enqueue(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Switches from the result list to the join form for the chosen company. It shows the
     * company's name in the now-disabled search field, without submitting, and removes focus from
     * it.
     */
    public void selectCompany(String companyId, String companyName, Boolean isNew) {
        labelText.setText(getString(R.string.team_name));
        companyList.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        setSearchTextEnabled(searchView, false);
        this.companyId = companyId;
        searchView.setQuery(companyName, false);
        searchView.clearFocus();
    }
}
