/*
 * Shows a user's request to join the company and lets the signed-in user approve or decline it,
 * then clears the matching notification. onCreate reads the stored access token and company id and
 * requests the requester's profile summary. The read-only fields are filled from that reply, and
 * only then are the Accept and Reject buttons shown. Every server call except the logout uses this
 * activity as its Retrofit callback, so pendingRequestType must be set before each enqueue to tell
 * handleApiResponse which branch to run. A decision leads to a second call that deletes the
 * message, after which the dashboard opens on a fresh task.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.NotificationDataBase;
import com.beltara.models.Details;
import com.beltara.models.EditUserPojo;
import com.beltara.models.InviteUserDetails;
import com.beltara.models.UserLocation;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener and as the shared Retrofit callback; a broadcast receiver
 * registered between onStart and onStop lets pushed events interrupt the screen.
 */
public class AcceptUserRegistration extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {

    private EditText nameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText designationField;
    private EditText locationField;
    private AppCompatSpinner redeemCodesSpinner;
    /**
     * Request code passed to the country picker; onActivityResult only applies results that carry
     * this code.
     */
    private int countryPickRequestCode = 1234;
    private ImageView profilePicView, countryFlagView;
    private CheckBox allowCreateGroupBox, allowInviteUsersBox, canUploadLeadBox;
    private ProgressBar progressBar;
    /**
     * Base64-decoded ciphertext and IV pairs read from the session; they are only set on API 23
     * and above, where the stored values are encrypted.
     */
    private byte[] encryptedAccessToken, accessTokenIv,
            encryptedCompanyId, companyIdIv;
    private DeCryptor decryptor;
    private Spinner employeeTypeSpinner;
    private TextView countryCodeText;
    /**
     * Keeps the new-lead dialog to at most one showing while this activity instance lives; it is
     * cleared on the first SYSTEM_NOTIFICATION_TYPE broadcast.
     */
    private boolean leadDialogPending = true;
    private EditText employeeCodeField;
    /**
     * Backing list for the redeem-code spinner; the type 2 branch adds the user's own code or
     * "None", and the type 3 branch appends the server's codes.
     */
    private ArrayList<String> redeemCodes;
    /**
     * True when the launching intent carried a "flag" extra; the type 3 branch then omits the
     * leading "None" entry.
     */
    private boolean hasFlagExtra;
    /**
     * Which request is in flight, read when the shared callback fires: 2 is the profile summary, 4
     * the accept or decline, 5 the message delete; 0, 1 and 3 select the other branches of
     * handleApiResponse.
     */
    private int pendingRequestType;
    private String senderUserId;
    private APIInterface apiInterface;
    private String messageUuid;
    private Button acceptButton, rejectButton;
    private String intentCompanyId;
    /**
     * Image id of the requester's first base image from the profile reply; it stays 0 if that
     * reply had none, and it is sent with the decision.
     */
    private int imageId;
    /**
     * Starts empty so that, if decryption throws, requests are still built, with an empty bearer
     * token rather than null.
     */
    private String accessToken = "";
    private String decryptedCompanyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        // Screenshots and screen recording of this window are blocked unless the session allows
        // them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Colouring the status bar needs the system-bar background flag set and the translucent
        // flag cleared; these window calls exist from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.activity_accept_user_registration);
        ActionBar actionBar = getSupportActionBar();
        // One Retrofit service instance serves every request made from this screen.
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);


        try {
            // From API 23 the session holds the token and company id encrypted, each with its own
            // IV and both Base64; below that they are stored plain and used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptedCompanyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                decryptedCompanyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            // A failure leaves accessToken and decryptedCompanyId at their initial empty values,
            // and the screen carries on.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        // The requester id comes from "senderUserId" or, failing that, "id"; if neither extra is
        // present it stays null.
        if (getIntent() != null && getIntent().hasExtra("senderUserId")) {
            senderUserId = getIntent().getStringExtra("senderUserId");
        } else if (getIntent() != null && getIntent().hasExtra("id")) {
            senderUserId = getIntent().getStringExtra("id");
        }

        // intentCompanyId is only used by the deleted-user dialog to clear local join requests;
        // messageUuid names the notification to delete after a decision.
        if (getIntent() != null) {
            intentCompanyId = getIntent().getStringExtra("companyId");
            messageUuid = getIntent().getStringExtra("messageUuid");
            hasFlagExtra = getIntent().hasExtra("flag");
        }

        nameField = findViewById(R.id.name);
        emailField = findViewById(R.id.email);
        progressBar = findViewById(R.id.progress_bar);
        phoneField = findViewById(R.id.phoneNumber);
        employeeCodeField = findViewById(R.id.employeeCode);
        designationField = findViewById(R.id.designation);
        locationField = findViewById(R.id.location);
        redeemCodesSpinner = findViewById(R.id.redeemCodes);
        allowCreateGroupBox = findViewById(R.id.isAllowToCreateGroup);
        allowInviteUsersBox = findViewById(R.id.isAllowToInviteUSers);
        acceptButton = findViewById(R.id.btn_accept);
        rejectButton = findViewById(R.id.btn_reject);
        ImageView img_drop_icon = findViewById(R.id.drop_icon);
        countryFlagView = findViewById(R.id.flag_img);
        countryCodeText = findViewById(R.id.countryText1);
        employeeTypeSpinner = findViewById(R.id.sp_emp_type);
        profilePicView = findViewById(R.id.iv_accept_profile_pic);
        canUploadLeadBox = findViewById(R.id.canUploadLead);


        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        img_drop_icon.setOnClickListener(this);
        countryFlagView.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        redeemCodes = new ArrayList<>();

        // Defaults to the India flag and code until the profile reply supplies the requester's own
        // country code.
        countryFlagView.setImageResource(getFlagResourceId("IN"));
        acceptButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        rejectButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        countryCodeText.setText(R.string.india_country_code);

        // Only a user whose stored role_id equals "Admin", ignoring case, sees the invite-users
        // permission box and so can grant it.
        if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "role_id"))) {
            allowInviteUsersBox.setVisibility(View.VISIBLE);
        } else {
            allowInviteUsersBox.setVisibility(View.GONE);
        }

        // The buttons stay hidden until the profile request returns or fails, so no decision can
        // be sent before the form is filled; with no network nothing is sent and they stay hidden.
        acceptButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {

                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Touches on the window are blocked while the request runs; both onResponse and
                // onFailure clear the flag again.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", senderUserId);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        (jsonObject).toString());

                // Must be set before enqueue so that onResponse sends the body to the branch that
                // fills the form.
                pendingRequestType = 2;
                apiInterface.getUserProfileSummary(decryptedCompanyId, body, "Bearer " + accessToken).enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The profile fields are shown read-only; the employee code, the permission boxes and both
        // spinners are left editable.
        nameField.setEnabled(false);
        emailField.setEnabled(false);
        designationField.setEnabled(false);
        locationField.setEnabled(false);
        phoneField.setEnabled(false);
        countryFlagView.setEnabled(false);
        countryCodeText.setEnabled(false);
        img_drop_icon.setEnabled(false);


    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Restores the screen after any failed call that shares this callback: the progress bar is
        // hidden, the buttons are shown and touches are allowed again, with no message shown.
        progressBar.setVisibility(View.GONE);
        acceptButton.setVisibility(View.VISIBLE);
        rejectButton.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // Applies the same reset as onFailure before the status is examined, so every outcome
        // unblocks the window.
        progressBar.setVisibility(View.GONE);
        acceptButton.setVisibility(View.VISIBLE);
        rejectButton.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {

            // A 200 goes to the branch chosen by pendingRequestType. A 401 logs out and a 406 asks
            // for policy acceptance, each given the error body. A 412 or 500 shows the server
            // message. Any other code also reaches handleApiResponse, with the error body or an
            // empty string.
            if (response.code() == 200) {
                handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequestType);
            } else if (response.code() == 401) {
                Util.logout(AcceptUserRegistration.this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406) {
                Util.updatePrivacyPolicy(AcceptUserRegistration.this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 412 || response.code() == 500) {
                try {
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                        // Two known server messages are matched against localized strings. A
                        // deleted requester gets a dialog that clears local join requests. An
                        // already accepted request gets the same dialog and also returns to the
                        // dashboard on a cleared task after 2 seconds.
                        if (jsonObject.getString("message").equals(getString(R.string.this_user_already_deleted))) {
                            showDeletedUserDialog(jsonObject.getString("message"));
                        }
                        if (jsonObject.getString("message").equals(getString(R.string.you_have_alreaddy_accepted))) {
                            showDeletedUserDialog(jsonObject.getString("message"));
                            new Handler().postDelayed(() -> {
                                Intent intent = new Intent(this, DashBoardActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }, 2000);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                handleApiResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), pendingRequestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the country picker's result only when it succeeded and carries this screen's
        // request code; each extra is optional.
        if (resultCode == RESULT_OK && requestCode == countryPickRequestCode) {
            if (data.hasExtra("country_code"))
                countryCodeText.setText(data.getStringExtra("country_code"));
            if (data.hasExtra("resource_id"))
                countryFlagView.setImageResource(getFlagResourceId(data.getStringExtra("resource_id")));

        }
    }

    @Override
    public void onClick(View v) {
        // Accept and reject differ only in the status and action strings. The three country views
        // all open the picker, though onCreate disables them.
        switch (v.getId()) {
            case R.id.btn_accept:
                submitRegistration("approved", "APPROVED", imageId);
                break;
            case R.id.btn_reject:
                submitRegistration("disapproved", "DECLINED", imageId);
                break;
            case R.id.countryText1:
            case R.id.flag_img:
            case R.id.drop_icon:
                Intent countryCodePicker = new Intent(AcceptUserRegistration.this, SelectCountry.class);
                startActivityForResult(countryCodePicker, countryPickRequestCode);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                break;
        }
    }

    /**
     * Runs the branch for the given request type; any parse or missing-field exception is caught
     * and logged here, leaving the screen as far as it got.
     */
    private void handleApiResponse(String response, int code, int mPendingRequestType) {

        try {
            if (mPendingRequestType == 0) {
                // Increments the stored invited-user count by one, starting from whatever
                // fetchPrefInt returns for a missing key, then closes the screen.
                int i = PrefsUtil.fetchPrefInt(this, "user_info", "invited_user_count");
                i++;
                PrefsUtil.insertUpdatePrefInt(this, "user_info", "invited_user_count", i);
                finish();
            } else if (mPendingRequestType == 1) {
                JSONObject jsonObject1;
                jsonObject1 = new JSONObject(response);
                Util.displayMessage(jsonObject1.getString("message"), this);
                finish();
            } else if (mPendingRequestType == 4) {
                // Marks this requester's local join-request notification as read before showing
                // the server message. It then asks the server to delete the message, which leads
                // to the type 5 branch.
                ContentValues contentValues = new ContentValues();
                contentValues.put("read", 1);
                NotificationDataBase.updateUserJoinRequest(AcceptUserRegistration.this, contentValues, senderUserId);

                JSONObject jsonObject;
                jsonObject = new JSONObject(response);
                Util.displayMessage(jsonObject.getString("message"), this);
                markMessageRead(messageUuid);
            } else if (mPendingRequestType == 2) {
                // Parses the profile summary; a blank redeem code is listed as "None", so the list
                // always has an entry for this user.
                EditUserPojo editUserPojo = new Gson().fromJson(response, EditUserPojo.class);

                if (editUserPojo.getRedeemCode().trim().length() > 0) {
                    redeemCodes.add(editUserPojo.getRedeemCode());
                } else {
                    redeemCodes.add("None");
                }


                InviteUserDetails inviteUserDetails = new InviteUserDetails();
                inviteUserDetails.set_id(editUserPojo.getResponse().get_id());
                inviteUserDetails.setCreatedBy(editUserPojo.getResponse().getCreatedBy());
                inviteUserDetails.setCreatedOn(editUserPojo.getResponse().getCreatedBy());
                // The version arrives as a string; a non-numeric value throws here, and the outer
                // catch skips the rest of the form filling.
                inviteUserDetails.setVersion(Integer.parseInt(editUserPojo.getResponse().getVersion()));
                inviteUserDetails.setModifiedBy(editUserPojo.getResponse().getModifiedBy());
                inviteUserDetails.setModifiedOn(editUserPojo.getResponse().getModifiedOn());
                inviteUserDetails.setName(editUserPojo.getResponse().getDetails()[0].getName());
                inviteUserDetails.setMobileCountryCode(editUserPojo.getResponse().getMobileCountryCode());
                inviteUserDetails.setMobile(editUserPojo.getResponse().getMobile());
                inviteUserDetails.setDeleted(Boolean.parseBoolean(editUserPojo.getResponse().getIsDeleted()));

                // Image loading is wrapped on its own so that a profile with no base image still
                // fills the text fields; imageId then keeps its previous value.
                try {
                    imageId = editUserPojo.getResponse().getDetails()[0].getBaseImage()[0].getImageId();
                    RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                            .load(editUserPojo.getResponse().getDetails()[0].getBaseImage()[0].getUrl());
                    // Glide shows a half-size thumbnail first, caches both the source and the
                    // result on disk, and shows the placeholder until loading completes.
                    requestBuilder.thumbnail(0.5f);
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.mipmap.confirm)
                            .into(profilePicView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nameField.setText(editUserPojo.getResponse().getDetails()[0].getName());
                phoneField.setText(editUserPojo.getResponse().getMobile());
                countryCodeText.setText(editUserPojo.getResponse().getMobileCountryCode());
                // The flag is derived from the dialing code through the CountryCodes array; an
                // unknown code falls back to "IN".
                String countryIso = getCountryIsoForCode(editUserPojo.getResponse().getMobileCountryCode());
                countryFlagView.setImageResource(getFlagResourceId(countryIso));

                // Each details entry overwrites the same fields, so with several entries the last
                // one's designation, email, employee code, city and permission boxes stay shown.
                for (int i1 = 0; i1 < editUserPojo.getResponse().getDetails().length; i1++) {
                    Details details = new Details();
                    details.setCompanyId(editUserPojo.getResponse().getDetails()[i1].getCompanyId());
                    details.setDesignation(editUserPojo.getResponse().getDetails()[i1].getDesignation());
                    details.setEmail(editUserPojo.getResponse().getDetails()[i1].getEmail());

                    designationField.setText(editUserPojo.getResponse().getDetails()[i1].getDesignation());
                    emailField.setText(editUserPojo.getResponse().getDetails()[i1].getEmail());
                    employeeCodeField.setText(editUserPojo.getResponse().getDetails()[i1].getEmployeeCode());

                    // Every entry needs a userLocation; a null one throws and ends the loop
                    // through the outer catch.
                    UserLocation userLocation = editUserPojo.getResponse().getDetails()[i1].getUserLocation();
                    UserLocation userLocation1 = new UserLocation();
                    userLocation1.setCity(userLocation.getCity());
                    userLocation1.setCountry(userLocation.getCountry());
                    locationField.setText(userLocation.getCity());
                    details.setRoleId(editUserPojo.getResponse().getDetails()[i1].getRoleId());
                    details.setStatus(editUserPojo.getResponse().getDetails()[i1].getStatus());
                    details.setAllowToCreateGroup(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i1].getIsAllowToCreateGroup()));
                    details.setAllowToInviteUsers(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i1].getIsAllowToInviteUsers()));
                    allowCreateGroupBox.setChecked(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i1].getIsAllowToCreateGroup()));
                    allowInviteUsersBox.setChecked(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i1].getIsAllowToInviteUsers()));
                }
            } else if (mPendingRequestType == 3) {
                // Without a "flag" extra, a "None" choice is placed before the server's codes.
                if (!hasFlagExtra)
                    redeemCodes.add("None");

                try {
                    JSONObject object = new JSONObject(response);
                    // A missing or malformed redeemCodes array is caught here, so the adapter is
                    // still set with whatever codes were collected.
                    JSONArray jsonArray = object.getJSONArray("redeemCodes");
                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                        redeemCodes.add(jsonArray.getString(i1));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //set data
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout,
                        redeemCodes);
                redeemCodesSpinner.setAdapter(arrayAdapter);

            } else if (mPendingRequestType == 5) {
                // Final step after a decision: it waits one second, then opens the dashboard on a
                // new cleared task and closes this screen.
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(this, DashBoardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button deletes the stored join requests for
     * the intent's company id, logs the result and finishes the screen.
     */
    private void showDeletedUserDialog(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme).setMessage(message)
                .setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
                    Util.printLog("value of ", " delete data; " + NotificationDataBase.deleteJoinRequests(AcceptUserRegistration.this, intentCompanyId));
                    dialog.dismiss();
                    finish();
                }).setCancelable(false).show();
    }

    /**
     * Maps a dialing code to a country key using entries of the form "code,key" from the
     * CountryCodes array. Each entry is split at its first comma. The last entry whose code part
     * equals the given code wins, and "IN" is returned when none matches. An entry with no comma
     * makes substring throw, and a null code throws on equals.
     */
    private String getCountryIsoForCode(String code) {
        List<String> countryCodes = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        List<String> codeList = new ArrayList<>();
        int index;
        for (int i = 0; i < countryCodes.size(); i++) {
            index = countryCodes.get(i).indexOf(",");
            codeList.add(i, countryCodes.get(i).substring(0, index));
        }
        String countryName = "IN";
        for (int i = 0; i < codeList.size(); i++) {
            if (code.equals(codeList.get(i))) {
                index = countryCodes.get(i).indexOf(",");
                countryName = countryCodes.get(i).substring(index + 1);
            }
        }
        return countryName;
    }

    /**
     * Builds the drawable name "flag_" plus the lowercased key, so "IN" looks up flag_in.
     * getIdentifier returns 0 when no such drawable exists, and a null key is caught and also
     * gives 0.
     */
    private int getFlagResourceId(String country) {
        int resId = 0;
        try {
            String name = "flag_" + country.toLowerCase(Locale.ENGLISH);
            resId = getResources().getIdentifier(name, "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;

    }


    /**
     * Sends the decision with the current permission boxes, employee fields and spinner choice.
     * The country is always sent as "India", whatever flag is shown. Callers pass imageId, which
     * is 0 if the profile had no image.
     */
    public void submitRegistration(String status, String action, int image_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", senderUserId);
            jsonObject.put("status", status);
            jsonObject.put("isAllowToCreateGroup", allowCreateGroupBox.isChecked());
            jsonObject.put("isAllowToInviteUsers", allowInviteUsersBox.isChecked());
            jsonObject.put("isAllowToUploadLead", canUploadLeadBox.isChecked());
            jsonObject.put("employeeCode", employeeCodeField.getText().toString());
            jsonObject.put("employeeType", employeeTypeSpinner.getSelectedItem());
            jsonObject.put("designation", designationField.getText().toString());
            jsonObject.put("city", locationField.getText().toString());
            jsonObject.put("country", "India");
            jsonObject.put("messageUuid", messageUuid);
            jsonObject.put("action", action);
            jsonObject.put("imageId", image_id);

            if (!ConnectionUtil.isNetworkAvailable(this)) {

                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        (jsonObject).toString());
                // Type 4 makes a 200 reply mark the notification read and then call
                // markMessageRead.
                pendingRequestType = 4;
                apiInterface.respondJoinCompanyRequestByAdmin(decryptedCompanyId, body1, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to delete the notification named by messageId. Without network only a toast
     * is shown, so nothing later moves on to the dashboard.
     */
    public void markMessageRead(String messageId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageUuid", messageId);

            if (!ConnectionUtil.isNetworkAvailable(this)) {

                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        (jsonObject).toString());
                // Type 5 makes a 200 reply lead back to the dashboard after a one-second delay.
                pendingRequestType = 5;
                apiInterface.deleteUserNotifications(decryptedCompanyId, body, "Bearer " + accessToken).enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the user out of the given company with an empty JSON body and its own callback, so it
     * neither reads nor changes pendingRequestType.
     */
    private void logoutForCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(companyId,
                        body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Clears the session and opens the phone-number screen, replacing the
                        // task, only when the call succeeded with a body; a non-2xx reply shows a
                        // generic error.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(AcceptUserRegistration.this);

                                Intent intent = new Intent(AcceptUserRegistration.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), AcceptUserRegistration.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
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
     * Receives app broadcasts with the "DASHBOARD_ACTIVITY" action while this screen is started
     * and branches on the "type" extra; types not listed are ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getStringExtra("type")) {
                    case "SYSTEM_NOTIFICATION_TYPE":
                        // Shows the lead dialog only for the first such broadcast; View opens
                        // LeadInvitationActivity without closing this screen.
                        if (leadDialogPending) {
                            leadDialogPending = false;
                            new AlertDialog.Builder(AcceptUserRegistration.this, R.style.AlertDialogTheme)
                                    .setTitle(R.string.new_lead_assigned)
                                    .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(AcceptUserRegistration.this, LeadInvitationActivity.class)))
                                    .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
                        }
                        break;
                    case "TEAM_ARCHIVED":
                        // For an archived team, the dialog's only button logs out of the company
                        // named in the broadcast's companyId extra.
                        new AlertDialog.Builder(AcceptUserRegistration.this, R.style.AlertDialogTheme)
                                .setTitle(R.string.your_team_confirm_msg)
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    logoutForCompany(intent.getStringExtra("companyId"));
                                })
                                .setCancelable(false).show();
                        break;
                    case "VIDEO_CALL":
                        // Copies the call details into an IncomingCallActivity intent, with
                        // notificationId always 0. This local accessToken is the call's token from
                        // the broadcast and shadows the session token field.
                        String accessToken = intent.getStringExtra("accessToken");
                        String room = intent.getStringExtra("room");
                        String groupName = intent.getStringExtra("groupName");
                        String groupId = intent.getStringExtra("groupId");
                        boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                        String senderUserName = intent.getStringExtra("senderUserName");
                        String callId = intent.getStringExtra("callId");
                        Intent callIntent = new Intent(AcceptUserRegistration.this, IncomingCallActivity.class);
                        callIntent.putExtra("accessToken", accessToken);
                        callIntent.putExtra("room", room);
                        callIntent.putExtra("groupName", groupName);
                        callIntent.putExtra("notificationId", 0);
                        callIntent.putExtra("groupId", groupId);
                        callIntent.putExtra("isAdmin", isAdmin);
                        callIntent.putExtra("senderUserName", senderUserName);
                        callIntent.putExtra("callId", callId);
                        startActivity(callIntent);

                        break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so broadcasts from other apps are not delivered to it; it is
        // paired with the unregister in onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters on every stop, so the receiver is only registered while the activity is
        // started.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);

        }
    }
}
