/*
 * Lets a user with invite rights add one person by name and phone number, with the dial code
 * chosen on a country picker screen and the person's permissions set through checkboxes. onCreate
 * restores the access token and company id from the session, and every request sends them as the
 * company argument and the Bearer header. The activity is itself the Retrofit callback for the
 * invite and helpdesk requests. pendingRequestType is set before each enqueue, so onResponse and
 * handleApiResult know which reply has arrived. While started, a receiver for the app's
 * DASHBOARD_ACTIVITY broadcasts handles lead notices, incoming video calls and archived-team
 * notices.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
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

public class AddManually extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {

    private Button sendButton;
    private EditText nameField;
    private EditText phoneField;
    /**
     * Request code for the country picker, matched again in onActivityResult to accept its result.
     */
    private int countryRequestCode = 1234;
    /**
     * Keeps this default if reading the session values in onCreate throws.
     */
    private String companyId = "";
    private ProgressBar progressBar;
    private ImageView flagImage;
    private TextView countryCodeText;
    private CheckBox allowCreateGroupCheck, allowInviteCheck;
    private Spinner employeeTypeSpinner;
    /**
     * Kind of the request now in flight, 0 for an invite or 7 for a helpdesk contact; onResponse
     * hands it to handleApiResult to choose the branch.
     */
    private int pendingRequestType;
    private APIInterface apiInterface;
    /**
     * Cleared by the first lead notification and never set back here, so the new-lead dialog
     * appears at most once per screen instance.
     */
    private boolean leadDialogPending = true;
    private CheckBox canUploadLeadCheck;
    private SessionManager sessionManager;
    /**
     * Base64-decoded ciphertexts and their IVs read from the session, held only to feed the
     * decryptor.
     */
    private byte[] encryptedAccessToken, encryptedCompanyId, accessTokenIv, companyIdIv;
    private String accessToken = "";
    private DeCryptor decryptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings unless the session
        // allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Translucent status has to be cleared and system bar drawing enabled for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.add_manually);
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session holds Base64 ciphertext with a separate IV for each value,
            // decrypted under the alias given in each call; on older versions the plain strings
            // are read directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                // Both values share one try block, so if the token cannot be decrypted the company
                // id is never read and keeps its default.
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Overwrites whatever the clipboard held with a blank plain-text clip; copy and paste is
        // then also disabled on both input fields below.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
        ActionBar actionBar = getSupportActionBar();
        nameField = findViewById(R.id.name);
        progressBar = findViewById(R.id.progress_bar);
        phoneField = findViewById(R.id.phoneNumber);
        Util.disableCopyPaste(nameField);
        Util.disableCopyPaste(phoneField);
        allowCreateGroupCheck = findViewById(R.id.isAllowToCreateGroup);
        allowInviteCheck = findViewById(R.id.isAllowToInviteUSers);
        sendButton = findViewById(R.id.button_send);
        ImageView dropIcon = findViewById(R.id.drop_icon);
        flagImage = findViewById(R.id.flag_img);
        countryCodeText = findViewById(R.id.countryText1);
        employeeTypeSpinner = findViewById(R.id.sp_emp_type);
        canUploadLeadCheck = findViewById(R.id.canUploadLead);
        sendButton.setOnClickListener(this);
        dropIcon.setOnClickListener(this);
        flagImage.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        // Starts with India's flag to match the India dial code set below; a picker result can
        // replace both.
        flagImage.setImageResource(getCountryFlagResId("IN"));
        sendButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        countryCodeText.setText(R.string.india_country_code);
        boolean canInviteUser = PrefsUtil.fetchPrefBoolean(AddManually.this, "user_info", "allowed_invite_users");
        String roleID = PrefsUtil.fetchPrefString(AddManually.this, "user_info", "role_id");
        // The checkbox for granting invite rights is offered only to a user who may invite users
        // themselves.
        if (canInviteUser)
            allowInviteCheck.setVisibility(View.VISIBLE);
        else
            allowInviteCheck.setVisibility(View.GONE);
        // Lead upload permission can be granted only by a user whose stored role is "Admin",
        // ignoring case.
        if (roleID.equalsIgnoreCase("Admin"))
            canUploadLeadCheck.setVisibility(View.VISIBLE);
        else
            canUploadLeadCheck.setVisibility(View.GONE);
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.add_individual));
        }
        // Keeps the soft keyboard hidden when the window first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, so only broadcasts sent inside this app arrive, and only while the screen
        // is started.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is never cleared in this class, so this always removes the registration made
        // in onStart.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String type = intent.getStringExtra("type");
                // Handles three broadcast types; any other type value falls through with no
                // effect.
                switch (type) {
                    case "SYSTEM_NOTIFICATION_TYPE":
                        if (leadDialogPending) {
                            leadDialogPending = false;
                            new AlertDialog.Builder(AddManually.this, R.style.AlertDialogTheme)
                                    .setTitle(R.string.new_lead_assigned)
                                    .setPositiveButton(getString(R.string.view), (dialog, id) -> {
                                        startActivity(new Intent(AddManually.this, LeadInvitationActivity.class));
                                    })
                                    .setNegativeButton(getString(R.string.Cancel), (dialog, id) -> dialog.dismiss())
                                    .setCancelable(false)
                                    .show();
                        }
                        break;
                    case "VIDEO_CALL":
                        // This local accessToken is the call token taken from the broadcast and
                        // shadows the session token field; it is passed on unchanged, and
                        // notificationId is always the constant 0 on this path.
                        String accessToken = intent.getStringExtra("accessToken");
                        String roomName = intent.getStringExtra("room");
                        String groupName = intent.getStringExtra("groupName");
                        String groupId = intent.getStringExtra("groupId");
                        boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                        String senderUserName = intent.getStringExtra("senderUserName");
                        String callId = intent.getStringExtra("callId");
                        Intent callIntent = new Intent(AddManually.this, IncomingCallActivity.class);
                        callIntent.putExtra("accessToken", accessToken);
                        callIntent.putExtra("room", roomName);
                        callIntent.putExtra("groupName", groupName);
                        callIntent.putExtra("notificationId", 0);
                        callIntent.putExtra("groupId", groupId);
                        callIntent.putExtra("isAdmin", isAdmin);
                        callIntent.putExtra("senderUserName", senderUserName);
                        callIntent.putExtra("callId", callId);
                        startActivity(callIntent);
                        break;
                    case "TEAM_ARCHIVED":
                        // Has only an OK button and cannot be cancelled, so the user's only way
                        // out is to leave the team; the company id comes from the broadcast, not
                        // from the field.
                        new AlertDialog.Builder(AddManually.this, R.style.AlertDialogTheme)
                                .setTitle(R.string.your_team_confirm_msg)
                                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                                    String companyId1 = intent.getStringExtra("companyId");
                                    exitArchivedTeam(companyId1);
                                })
                                .setCancelable(false)
                                .show();
                        break;
                }
            }
        }
    };

    /**
     * Sends the exit-team request for the given company. On a successful reply with a body it
     * clears the session and restarts at the phone number screen as a logout. Without network it
     * shows a message and sends nothing.
     */
    private void exitArchivedTeam(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), AddManually.this);
            else {
                progressBar.setVisibility(View.VISIBLE);
                // Blocks every touch on the window until the callback clears the flag, in either
                // onResponse or onFailure.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> call = apiInterface.exitTeam(companyId, body, "Bearer " + accessToken);
                // Uses its own callback instead of the activity, so pendingRequestType and the
                // send button are left as they are.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(AddManually.this);
                                Intent intent = new Intent(AddManually.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK together with CLEAR_TASK drops every screen in the
                                // current task, so back cannot reach any screen of the ended
                                // session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            // A non-2xx reply shows a generic error and leaves the session in
                            // place.
                            Util.displayMessage(getString(R.string.something_went_wrong), AddManually.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        // A network failure only restores the UI; no message is shown.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message that cannot be cancelled; its OK button closes this screen with the
     * slide-out animation.
     */
    private void showMessageAndExit(String message) {
        new AlertDialog.Builder(AddManually.this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.Ok, (dialog, i) -> {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Tells the user the invite limit has been reached and offers to contact the helpdesk through
     * the same callback path as the invite.
     */
    private void showUserLimitDialog() {
        new AlertDialog.Builder(AddManually.this, R.style.AlertDialogTheme)
                .setMessage(R.string.you_have_exceeded_the_number_of_users_allowed_break_line)
                .setNegativeButton(R.string.cancel, (dialog, i) -> dialog.dismiss())
                .setPositiveButton(R.string.contact_helpdesk, (dialog, i) -> {
                    if (!ConnectionUtil.isNetworkAvailable(AddManually.this))
                        Util.displayMessage(getString(R.string.no_internet_connection), AddManually.this);
                    else {
                        JSONObject jsonObject = new JSONObject();
                        // Set before the enqueue so that the reply, which arrives in this
                        // activity's onResponse, goes to the helpdesk branch; that branch shows
                        // the server message and closes the screen.
                        pendingRequestType = 7;
                        // A JSONObject with no fields serialises to {}, so the helpdesk request
                        // carries an empty JSON object.
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        Call<ResponseBody> getContactAdmin = apiInterface.contactHelpDesk(companyId, body, "Bearer " + accessToken);
                        getContactAdmin.enqueue(AddManually.this);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private int getCountryFlagResId(String countryCode) {
        try {
            // For example, "IN" becomes "flag_in"; Locale.ENGLISH keeps the lowercase mapping
            // fixed whatever the device language.
            String flagName = "flag_" + countryCode.toLowerCase(Locale.ENGLISH);
            // getIdentifier returns 0 when no drawable has that name, the same value the catch
            // branch returns.
            return getResources().getIdentifier(flagName, "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The flag, the drop icon and the code text all open the same picker.
            case R.id.flag_img:
            case R.id.drop_icon:
            case R.id.countryText1:
                Intent intent = new Intent(AddManually.this, SelectCountry.class);
                startActivityForResult(intent, countryRequestCode);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                break;
            case R.id.button_send:
                // Reads the invite privilege again at tap time, so a change stored after the
                // screen opened still blocks sending.
                if (!PrefsUtil.fetchPrefBoolean(AddManually.this, "user_info", "allowed_invite_users")) {
                    Util.displayMessage(getString(R.string.user_management_privilege_are_revoked), AddManually.this);
                } else if (phoneField.getText().toString().trim().length() < 7 || phoneField.getText().toString().trim().length() > 15) {
                    Util.displayMessage(getString(R.string.please_enter_correct_mobile_number), AddManually.this);
                } else if (nameField.getText().toString().trim().length() <= 0) {
                    Util.displayMessage(getString(R.string.please_enter_name), AddManually.this);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Values are sent as typed, untrimmed. The country is always the fixed
                        // value India, while mobileCountryCode follows the picker.
                        jsonObject.put("name", nameField.getText().toString());
                        jsonObject.put("mobileCountryCode", countryCodeText.getText().toString());
                        jsonObject.put("mobile", phoneField.getText().toString());
                        jsonObject.put("country", "India");
                        // Puts the spinner's selected item object itself into the JSON.
                        jsonObject.put("employeeType", employeeTypeSpinner.getSelectedItem());
                        jsonObject.put("isAllowToCreateGroup", allowCreateGroupCheck.isChecked());
                        jsonObject.put("isAllowToInviteUsers", allowInviteCheck.isChecked());
                        jsonObject.put("isAllowToUploadLead", canUploadLeadCheck.isChecked());
                        if (ConnectionUtil.isNetworkAvailable(AddManually.this)) {
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Hiding the send button while the request runs stops a second
                            // submission; onResponse and onFailure show it again.
                            sendButton.setVisibility(View.GONE);
                            pendingRequestType = 0;
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                            Call<ResponseBody> sendCall = apiInterface.inviteUser(companyId, body, "Bearer " + accessToken);
                            // The activity's own onResponse and onFailure receive the reply.
                            sendCall.enqueue(this);
                        } else
                            Util.displayMessage(getString(R.string.no_internet_connection), AddManually.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the code and flag as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == countryRequestCode) {
                // Each extra is applied on its own, so a result with only dial_code changes the
                // text but keeps the old flag.
                if (data.hasExtra("dial_code"))
                    countryCodeText.setText(String.format("%s%s", getString(R.string.txt_plus), data.getStringExtra("dial_code")));
                if (data.hasExtra("country_code"))
                    flagImage.setImageResource(getCountryFlagResId(data.getStringExtra("country_code")));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide-out animation used when the screen closes after a request.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    /**
     * Handles a reply by request kind: 0 invite, 7 helpdesk, 1 shows the message and closes. For
     * kind 0 the invited count is incremented and the screen closes, unless the message reports the
     * user limit, which shows the limit dialog instead.
     */
    public void handleApiResult(String response, int responseCode, int requestType) {
        try {
            if (requestType == 0) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("message")) {
                    // The comparison is exact against the localized resource text, so only a
                    // message equal to it opens the limit dialog.
                    if (jsonObject.getString("message").equals(getString(R.string.you_have_exceeded_the_number_of_users_allowed))) {
                        showUserLimitDialog();
                        return;
                    }
                }
                // For example, a stored count of 3 becomes 4 before the screen closes.
                int invitedUserCount = PrefsUtil.fetchPrefInt(AddManually.this, "user_info", "invited_user_count");
                invitedUserCount++;
                PrefsUtil.insertUpdatePrefInt(AddManually.this, "user_info", "invited_user_count", invitedUserCount);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
            } else if (requestType == 7) {
                // If the reply has no message field, getString throws, the catch below swallows
                // it, and the screen stays open.
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                showMessageAndExit(message);
            } else if (requestType == 1) {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                Util.displayMessage(message, AddManually.this);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Restores the progress, touch and button state so the user can try again; no message is
        // shown.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // The UI is restored before any dispatch, for every response code.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        sendButton.setVisibility(View.VISIBLE);
        try {
            // 200 passes the body on with the pending kind. 401 logs out and 406 asks for the
            // privacy policy update, both with the error body. 412 and 500 show the server message
            // or the limit dialog. Any other code shows a generic error for an invite, or passes
            // the error body to handleApiResult otherwise.
            switch (response.code()) {
                case 200:
                    // The body can be read only once, through string(); an absent body is passed
                    // on as an empty string.
                    handleApiResult(response.body() != null ? response.body().string() : "", response.code(), pendingRequestType);
                    break;
                case 401:
                    Util.logout(AddManually.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(AddManually.this, response.errorBody() != null ? response.errorBody().string() : "");

                    break;
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            // If the error body has no message field, nothing is shown.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            if (jsonObject.has("message")) {
                                if (jsonObject.getString("message").equals(getString(R.string.you_have_exceeded_the_number_of_users_allowed)))
                                    showUserLimitDialog();
                                else
                                    Util.displayMessage(jsonObject.getString("message"), AddManually.this);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // For an invite, unhandled codes only show a generic error. For the helpdesk
                    // kind, the error body goes to handleApiResult, which shows its message and
                    // closes the screen.
                    if (pendingRequestType == 0)
                        Util.displayMessage(getString(R.string.something_went_wrong), AddManually.this);
                    else
                        handleApiResult(response.errorBody() != null ? response.errorBody().string() : "", response.code(), pendingRequestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
