/*
 * Lets a signed-in user replace the mobile number on their account. The old number is prefilled
 * from stored preferences and the new one defaults to India; picking a country on the new side
 * sets its dial code and flag from the picker result. On the next button, onClick validates both
 * numbers, and requestNumberChange posts them as JSON with the decrypted company id and bearer
 * token. The activity is its own Retrofit callback, so onResponse maps status codes and, on
 * success, handleResponse opens ValidateOtp with both numbers. The access token and company id are
 * decrypted once in onCreate and used by every request, and while visible the activity reacts to
 * app broadcasts about new leads, incoming video calls and archived teams.
 */
package com.beltara.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.credentials.Credential;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the next button and the new-country views, and as the
 * callback for the change-number call; the logout call uses a separate anonymous callback.
 */
public class ChangeNumberActivity extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
    private APIInterface apiInterface;
    private DeCryptor decryptor;
    private ProgressBar progressBar;
    private Activity activity;
    private String oldCountryCode, oldMobileNumber;
    private ImageView flagNewImage,flagOldImage;
    /**
     * Static, so it is shared by every instance of this activity; it only holds the latest flag id
     * long enough to set it on one ImageView, and each use overwrites it.
     */
    private static int flagResId;
    private TextView countryNewText,countryOldText;
    private EditText phoneNewInput,phoneOldInput;
    /**
     * Set to 1 just before the change-number call is queued; onResponse passes it to
     * handleResponse, which uses it to pick the follow-up step.
     */
    private int requestType;
    private SessionManager sessionManager;
    private Context appContext;
    /**
     * Base64-decoded ciphertext and IVs read from SessionManager in onCreate; after decryption
     * only the plain strings in accessToken and companyId are used.
     */
    private byte[] accessTokenBytes, accessTokenIV,companyIdIV,companyIdBytes;
    /**
     * Start empty so that, if decryption in onCreate throws, requests are still built, with an
     * empty company id and a bare "Bearer " header.
     */
    private String accessToken = "",companyId= "";
    /**
     * Cleared the first time a new-lead broadcast arrives and never set back, so the lead dialog
     * appears at most once per instance of this activity.
     */
    private boolean leadDialogPending = true;

    /**
     *
     * @param jsonString response from the server for specific request
     * @param statusCode response code
     * @param requestType integer used to differentiate the response
     * method used to handle all the response and continue the next process
     */

    private void handleResponse(String jsonString, int statusCode, int requestType) {
        // Only request type 1 has a branch, and neither the body nor the status code is read, so
        // any response routed here for the change-number call leads straight to the OTP screen.
        switch (requestType) {
            // change mobile number request
            case 1:
                try {
                    openValidateOtp();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * method used to open validation activity
     */
    private void openValidateOtp() {
        SessionManager sessionManager = new SessionManager(appContext);

        Intent intent = new Intent(this, ValidateOtp.class);
        // The numbers are read from the input fields when the response arrives, not from the sent
        // request; touches stay blocked while the call runs, so the fields still hold what was
        // sent.
        intent.putExtra("countryCode",countryNewText.getText().toString());
        intent.putExtra("mobileNumber",phoneNewInput.getText().toString());
        intent.putExtra("oldCountryCode",countryOldText.getText().toString());
        intent.putExtra("oldMobileNumber",phoneOldInput.getText().toString());
        intent.putExtra("companyId",companyId);
        intent.putExtra("accessCode",companyId);
        intent.putExtra("domainURL",sessionManager.getServerURL());
        intent.putExtra("isDefaultDomain",sessionManager.isDefaultDomain());
        intent.putExtra("comingFrom","changeNumberActivity");
        startActivity(intent);
        // Slides the OTP screen up over this one, which stays still underneath.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
    }

    /**
     * method used to check whether user entered same old and new number
     * @return true if old and new numbers, with country codes, are equal
     */
    private boolean isSameNumber() {
        // Only the joined strings are compared, so "+44" with "12345" equals "+44" with "12345",
        // and also equals "+4" with "412345", since both join to "+4412345".
        String strOld = countryOldText.getText().toString() + phoneOldInput.getText().toString();
        String strNew = countryNewText.getText().toString() + phoneNewInput.getText().toString();

        return strOld.equals(strNew);
    }
    /**
     * request for change of user number
     */

    private void requestNumberChange() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                JSONObject jsonObject = new JSONObject();

                // The body has the shape
                // {"olderMobileNoDetails":{"mobile","mobileCountryCode"},"newMobileNoDetails":{...}},
                // with each country code sent as shown in its text view, including the leading
                // plus when the picker set it.
                JSONObject olderMobileNoDetails = new JSONObject();
                olderMobileNoDetails.put("mobile", phoneOldInput.getText().toString());
                olderMobileNoDetails.put("mobileCountryCode", countryOldText.getText().toString());

                JSONObject newMobileNoDetails = new JSONObject();
                newMobileNoDetails.put("mobile", phoneNewInput.getText().toString());
                newMobileNoDetails.put("mobileCountryCode", countryNewText.getText().toString());

                jsonObject.put("olderMobileNoDetails", olderMobileNoDetails);
                jsonObject.put("newMobileNoDetails", newMobileNoDetails);

                progressBar.setVisibility(View.VISIBLE);
                // Blocks all touches on the window until onResponse or onFailure clears the flag,
                // so the fields can't be edited and next can't be pressed again while the call
                // runs.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // Must be set before enqueueing, because onResponse reads this field to route the
                // result.
                requestType = 1;

                Call<ResponseBody> call = apiInterface.changeMobileNumber(companyId, body, "Bearer "+accessToken);
                // Passing this makes the activity's own onResponse or onFailure handle the result.
                call.enqueue(this);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param countryCode dial code of the country
     * @return ISO name of the country, "IN" if not found
     * method used to fetch the ISO name refer to country code
     */
    private String getCountryIso(String countryCode) {
        // Each CountryCodes entry is split at its first comma into a dial code before it and an
        // ISO code after it, so an entry such as "44,GB" gives "44" and "GB"; an entry with no
        // comma makes substring throw, and the exception leaves onCreate, which calls this without
        // a try.
        List<String> isoCountryCodes = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));

        List<String> listdialcode = new ArrayList<String>();
        for (int i = 0; i < isoCountryCodes.size(); i++) {
            int commaIndex = isoCountryCodes.get(i).indexOf(",");
            listdialcode.add(i, isoCountryCodes.get(i).substring(0, commaIndex));
        }

        String countryName;
        // Falls back to "IN" when no dial code matches, for example for an empty countryCode; the
        // loop does not stop at a match, so when two entries share a dial code the last one wins.
        countryName = "IN";
        for (int j = 0; j < listdialcode.size(); j++) {
            if (countryCode.equals(listdialcode.get(j))) {
                int commaIndex = isoCountryCodes.get(j).indexOf(",");
                countryName = isoCountryCodes.get(j).substring(commaIndex + 1);
            }
        }
        return countryName;
    }

    /**
     *
     * @param code ISO country code
     * @return drawable resource id of the flag, 0 on failure
     * method used to fetch the resource id
     */
    private int getFlagResource(String code) {
        try {
            // getIdentifier returns 0 when no drawable named flag_<code> exists; "IN" looks up
            // flag_in. Lowercasing with the ENGLISH locale keeps the name stable on devices using
            // locales such as Turkish, where 'I' lowercases differently. A null code throws inside
            // the try and also yields 0.
            return getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     *
     * @param argTeamCompanyId company id
     * this method used to logout the user when the team is archived
     */

    private void logout(String argTeamCompanyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // Unlike the change-number request, this shows the progress bar without blocking
                // touches.
                progressBar.setVisibility(View.VISIBLE);
                // The logout call sends an empty JSON body, with the team's company id as the
                // first argument and the token as a bearer header.
                final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

                Call<ResponseBody> call = apiInterface.logoutUser(argTeamCompanyId, body, "Bearer "+accessToken);
                call.enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // Hidden on every outcome, including a successful response with a null
                        // body, which otherwise does nothing.
                        progressBar.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Session data is cleared before the new task starts, and NEW_TASK
                                // with CLEAR_TASK removes every activity in the current task, so
                                // back can't return to signed-in screens.
                                Util.clearSessionData(ChangeNumberActivity.this);
                                Intent intent = new Intent(ChangeNumberActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing","logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), ChangeNumberActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Util.displayMessage(getString(R.string.something_went_wrong), ChangeNumberActivity.this);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * @param requestCode requesterd code for result to perform
     * @param resultCode  response code for request code
     * @param data if response is ok then data return to the result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is handled whatever the resultCode is; a null data or a missing credential
        // leaves the field unchanged, otherwise the credential id, the picked phone number,
        // replaces the old number.
        if (requestCode == 100) {
            if (data != null) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {
                    String phoneNumber = credential.getId();
                    phoneOldInput.setText(phoneNumber);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 1234) {
            if (data.hasExtra("dial_code")){
                countryOldText.setText(String.format(Locale.getDefault(),"%s%s", "+", data.getStringExtra("dial_code")));
            }
            if (data.hasExtra("country_code")) {
                flagResId = getFlagResource(data.getStringExtra("country_code"));
                flagOldImage.setImageResource(flagResId);
            }
        } else if (resultCode == RESULT_OK && requestCode == 12345) {
            if (data.hasExtra("dial_code")){
                countryNewText.setText(String.format(Locale.getDefault(),"%s%s", "+", data.getStringExtra("dial_code")));
            }
            if (data.hasExtra("country_code")) {
                flagResId = getFlagResource(data.getStringExtra("country_code"));
                flagNewImage.setImageResource(flagResId);
            }
           }
    }

    /**
     * Actions to be performed before exiting the activity
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the slide-out animation applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The old fields must first join to exactly the number stored in preferences, so
                // they act as confirmation of the current number before anything else is checked.
                if ((countryOldText.getText().toString() + phoneOldInput.getText().toString()).equals((oldCountryCode + oldMobileNumber))) {
                    // The checks nest. A new number of exactly five characters passes here but
                    // then fails the length > 5 check below, so six or more are needed in effect:
                    // "12345" shows enter_valid_phone_number and "123456" goes on to the request.
                    if (phoneNewInput.getText().toString().length() >= 5) {
                        if (isSameNumber()) {
                            Util.displayMessage(getString(R.string.error_old_new_number_same), activity);
                        } else {
                            if (phoneNewInput.getText().toString().length() != 0) {
                                if (phoneOldInput.getText().toString().length() != 0) {
                                    if (countryNewText.getText().toString().length() != 0) {
                                        if (countryOldText.getText().toString().length() != 0) {
                                            if (phoneNewInput.getText().toString().length() > 5) {
                                                requestNumberChange();
                                            } else {
                                                Util.displayMessage(getString(R.string.enter_valid_phone_number), activity);
                                            }
                                        } else {
                                            Util.displayMessage(getString(R.string.error_empty_country_code), activity);
                                        }
                                    } else {
                                        Util.displayMessage(getString(R.string.error_empty_country_code), activity);
                                    }
                                } else {
                                    Util.displayMessage(getString(R.string.error_empty_phone_number), activity);
                                }
                            } else {
                                Util.displayMessage(getString(R.string.error_empty_phone_number), activity);
                            }
                        }
                    } else {
                        Util.displayMessage(getString(R.string.enter_valid_phone_number), activity);
                    }
                } else {
                    Util.displayMessage(getString(R.string.error_old_number_validation), activity);
                }
                break;
            case R.id.flag_img_new:
            case R.id.drop_icon_new:
            case R.id.countryText_new:
                // Request code 12345 ties the picker result to the new-number side in
                // onActivityResult.
                startActivityForResult(new Intent(this, SelectCountry.class), 12345);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            default:
                break;
        }
    }

    /**
     *
     * @param savedInstanceState to reinitiate the activity in bundle format
     * This method called when the activity starts.
     * This methods used to intialize the activity components.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Unless the session enables screenshots, FLAG_SECURE keeps this window out of screenshots
        // and screen recordings.
        if(!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_change_number);
        // Puts an empty plain-text clip on the clipboard when the screen opens, replacing whatever
        // was there.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);

        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above the stored token and company id are Base64 ciphertext with
            // separate IVs, decrypted by passing "accessToken" and "companyId" as the first
            // argument; on older versions the stored values are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIV);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception ex) {
            // A failure keeps whatever was assigned before the throw: both values stay empty if
            // the first step fails, while the token survives if only the company id fails.
            ex.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + ex.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Draws the status bar background with the secondary colour on API 21 and above.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        appContext = this;
        activity = this;

        // The stored old number is both the prefill for the old fields and the reference onClick
        // compares them against.
        oldCountryCode = PrefsUtil.fetchPrefString(this, "user_info", "mobile_country_code");
        oldMobileNumber = PrefsUtil.fetchPrefString(this, "user_info", "mobile_no");

        flagOldImage = findViewById(R.id.flag_img_old);
        countryOldText = findViewById(R.id.countryText_old);
        phoneOldInput = findViewById(R.id.phone_number_old);

        flagNewImage = findViewById(R.id.flag_img_new);
        countryNewText = findViewById(R.id.countryText_new);
        ImageView dropIconNew = findViewById(R.id.drop_icon_new);
        phoneNewInput = findViewById(R.id.phone_number_new);
        Util.disableCopyPaste(phoneOldInput);
        Util.disableCopyPaste(phoneNewInput);

        Button buttonNext = findViewById(R.id.btn_next);

        progressBar = findViewById(R.id.progressBar);

        countryOldText.setText(oldCountryCode);
        phoneOldInput.setText(oldMobileNumber);

        // flagResId is overwritten right after each use, first for the old side's flag found from
        // its stored dial code, then for the default India flag on the new side.
        flagResId = getFlagResource(getCountryIso(oldCountryCode));
        flagOldImage.setImageResource(flagResId);
        flagResId = getFlagResource("IN");
        flagNewImage.setImageResource(flagResId);
        countryNewText.setText(getString(R.string.txt_india_code));
        // Only the new-number views and next are wired to onClick; the old-number views get no
        // click listener here.
        dropIconNew.setOnClickListener(this);
        flagNewImage.setOnClickListener(this);
        countryNewText.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Hides the progress bar and restores touches set by requestNumberChange; no message is
        // shown when the call fails.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     *
     * @param call contains all the request data
     * @param response contains all the response data
     * Override method to handle the response from server
     * Once we receive success response it will transfer the control to next method with response string and request type
     * to handle all the response
     *
     */

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // The UI is unlocked before the status switch, so every status, and any exception inside
        // it, leaves the screen usable again.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        try {
            switch (response.code()) {
                case 200:
                    // string() consumes the body, so it is read once here; a 200 with no body
                    // passes an empty string.
                    handleResponse(response.body() != null ? response.body().string() : "",
                            response.code(), requestType);
                    break;
                case 412:
                case 500:
                    if (response.errorBody() != null) {
                        // 412 and 500 are read as JSON with a message field; a body that isn't
                        // JSON, or has no message, throws and is caught below, so nothing is
                        // shown.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                    break;
                case 401:
                    // 401 and 406 hand the raw error body to shared Util handlers for sign-out and
                    // the privacy policy update.
                    Util.logout(this, response.errorBody() != null ? response.errorBody().string(): "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string(): "");
                    break;
                default:
                    // Any other successful status is also passed to handleResponse with the
                    // current requestType; error statuses show a generic message.
                    if (response.isSuccessful()) {
                        handleResponse(response.errorBody() != null ? response.errorBody().string() : "",
                                response.code(), requestType);
                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), this);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * called when the activity starts, registers the dashboard broadcast receiver
     */

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter iff = new IntentFilter("DASHBOARD_ACTIVITY");
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // activity is visible; RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        ContextCompat.registerReceiver(this, receiver, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * called when the activity stops
     */

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * receives dashboard broadcasts: new lead alerts, incoming video calls and archived team notices
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Calling equalsIgnoreCase on the literal makes a missing type extra (null) match no
            // branch instead of throwing.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    // The dialog can't be cancelled by back or touching outside; View opens
                    // LeadInvitationActivity on top without closing this screen.
                    new AlertDialog.Builder(ChangeNumberActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(ChangeNumberActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken comes from the broadcast for the call and shadows the
                // field that holds the API token.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent localIntent = new Intent(ChangeNumberActivity.this, IncomingCallActivity.class);
                localIntent.putExtra("accessToken", accessToken);
                localIntent.putExtra("room", room);
                localIntent.putExtra("groupName", groupName);
                // The other extras are copied unchanged from the broadcast, while notificationId
                // is always 0 on this path.
                localIntent.putExtra("notificationId", 0);
                localIntent.putExtra("groupId", groupId);
                localIntent.putExtra("isAdmin", isAdmin);
                localIntent.putExtra("senderUserName", senderUserName);
                localIntent.putExtra("callId", callId);
                startActivity(localIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Not cancellable, so OK is the only way out; it logs out with the company id
                // carried by the broadcast, not the one decrypted in onCreate.
                new AlertDialog.Builder(ChangeNumberActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            logout(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false).show();
            }
        }
    };
}
