/*
 * Shows the signed-in user's profile and settings screen and drives the server requests behind it.
 * onCreate restores the access token and company id from the session, decrypting them on API 23
 * and above, and wires the views. Each onResume redraws from stored preferences, then calls
 * getUserInfo and writes its answer back before redrawing again. Restore, logout and team
 * archiving share the activity's own Retrofit callback, which tells them apart by
 * pendingRequestCode. A broadcast receiver, registered from onStart to onStop, handles lead,
 * incoming call and role transfer events.
 */
package com.beltara.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.beltara.Compressor.FileUtil;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.dialog.CompanySwitchList;
import com.beltara.dialog.ShowNotificationAlertDialog;
import com.beltara.dialog.TransferTARoleDialog;
import com.beltara.fragments.TransferTeamAdminRoleUserDialog;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.models.HomeAddress;
import com.beltara.models.OfficeAddress;
import com.beltara.models.PostDataColumns;
import com.beltara.services.MessageService;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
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

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, retrofit2.Callback<ResponseBody> {
    public ImageView editPhotoButton;
    /**
     * Bearer token for every request sent from here. It is null until onCreate restores it, and it
     * stays null if restoring fails.
     */
    private String accessToken = null;
    /**
     * Package-visible because DpImageDownloadTask reads it to build its image folder. It is also
     * the company value passed to every API call in this class.
     */
    String companyId = null;
    /**
     * Package-visible so DpImageDownloadTask can set the saved picture into it and make it
     * visible.
     */
    ImageView dpImage;
    private String userId;
    /**
     * Per-user restore flags keyed by userId. StoreRestoreMsg loads them from the session and
     * saves them back once a restore finishes.
     */
    private HashMap<String, Boolean> restoreMap;
    private SessionManager session;
    private Context context;
    private String roleId = "";
    private Activity activity;
    private TextView teamView;
    private TextView logoutView;
    private TextView archiveTeamView;
    private ProgressBar progressBar;
    private TextView phoneView, nameView, profileStatusView;
    private TextView restoreView, switchTaContent;
    private ProgressDialog progressDialog;
    /**
     * Code of the request last sent through this activity's own callback: 1 is restore, 2 is
     * logout and 2002 is archive. onResponse passes the current value to handleApiResponse, so it
     * names the most recent enqueue, not necessarily the request being answered.
     */
    private int pendingRequestCode;
    private APIInterface apiInterface;
    /**
     * Read only in onCreate. A newer value stored by refreshSettings reaches profilePic clicks
     * only after the activity is created again.
     */
    private String baseImageUrl;
    private ImageView profilePic;
    /**
     * Filled from getUserInfo's transferRoleId and only stored here.
     */
    private String transferRoleId;
    private RelativeLayout roleTransferContainer;

    private byte[] accessTokenEncrypted;
    private byte[] accessTokenIv;
    private DeCryptor decryptor;

    private byte[] companyIdEncrypted;
    private byte[] companyIdIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows them.
        if (!session.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_profile_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        context = this;
        activity = this;
        restoreMap = new HashMap<>();
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        try {
            // LOLLIPOP_MR1 is API 22, so stored values are decrypted only on API 23 and above.
            // Older devices read them from the session as plain strings.
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                decryptor = new DeCryptor();
                //loading accessToken
                accessTokenEncrypted = Base64.decode(session.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(session.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenEncrypted, accessTokenIv);
                //loading companyId
                companyIdEncrypted = Base64.decode(session.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(session.getCompanyIdIV(), Base64.DEFAULT);
                companyId =  decryptor.decryptData("companyId", companyIdEncrypted, companyIdIv);
            }else{
                accessToken = session.getAccessToken();
                companyId =  session.getCompanyId();
            }

        } catch (Exception e) {
            // If any step throws, values already restored keep them and the rest stay null. For
            // example, a companyId failure leaves accessToken set and companyId null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // Read once here. StoreRestoreMsg uses this value as the key of the restore flag, even if
        // refreshSettings later stores a different user_id.
        userId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");
        progressBar = findViewById(R.id.progressBar);
        profileStatusView = findViewById(R.id.tv_profile_pic_staus);
        nameView = findViewById(R.id.profile_name);
        nameView.setTypeface(((App) getApplicationContext()).fontGothamMedium);
        String fullName = PrefsUtil.fetchPrefString(this, "user_info", "user_name");
        nameView.setText(fullName);
        dpImage = findViewById(R.id.iv_profile_dp_pic);
        teamView = findViewById(R.id.tv_team);
        restoreView = findViewById(R.id.tv_restore);
        TextView switchTaView = findViewById(R.id.tv_switch_ta);
        switchTaContent = findViewById(R.id.tv_switch_ta_content);
        roleTransferContainer = findViewById(R.id.container_role_transfer);
        TextView versionNameView = findViewById(R.id.tv_versionName);
        TextView helpView = findViewById(R.id.tv_help);
        TextView changeNumberView = findViewById(R.id.tv_changeNumber);
        TextView privacyView = findViewById(R.id.tv_privacy);
        TextView settingView = findViewById(R.id.tv_setting);
        TextView notificationTroubleshootView = findViewById(R.id.tv_notificationTroubleshooting);
        TextView downloadBookmarkView = findViewById(R.id.tv_download_bookmark);
        TextView switchTeamView = findViewById(R.id.tv_switchTeam);
        logoutView = findViewById(R.id.tv_logout);
        archiveTeamView = findViewById(R.id.tv_archive_team);
        teamView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        restoreView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        versionNameView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        helpView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        changeNumberView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        privacyView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        settingView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        notificationTroubleshootView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        downloadBookmarkView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        switchTeamView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        // The restore option appears only while the session still allows it. handleApiResponse
        // turns that off as soon as a restore answer arrives.
        if (session.isShowRestoreButton())
            restoreView.setVisibility(View.VISIBLE);
        else
            restoreView.setVisibility(View.GONE);
        // One non-cancellable dialog is shared by refreshSettings and the restore request. Every
        // path that closes it checks isShowing first, except onProgressUpdate.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        String companyName = PrefsUtil.fetchPrefString(this, "user_info", "company_name");
        teamView.setText(companyName);
        phoneView = findViewById(R.id.tv_phone);
        phoneView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        // Country code, a space, then the number, e.g. +1 and 5550100 give "+1 5550100". A missing
        // part gives whatever fetchPrefString returns for it.
        String mobileNo = PrefsUtil.fetchPrefString(this, "user_info", "mobile_country_code") + " " + PrefsUtil.fetchPrefString(this, "user_info", "mobile_no");
        phoneView.setText(String.format(Locale.getDefault(), "%s", mobileNo));
        editPhotoButton = findViewById(R.id.iv_edit_pic_photos_profile);
        profilePic = findViewById(R.id.iv_profile_pic);
        TextView upDateAddressView = findViewById(R.id.img_update_address);
        ArrayList listdata = new ArrayList<>();
        listdata.add(AppPermissionsRunTime.Permission.CAMERA);
        listdata.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
        listdata.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
        baseImageUrl = PrefsUtil.fetchPrefString(this, "login_details", "base_image_ur");

        // Compared case-insensitively, so false in any case hides the picture. INVISIBLE keeps its
        // space in the layout.
        if (PrefsUtil.fetchPrefString(this, "login_details", "face_recognition").equalsIgnoreCase("FALSE")) {
            profilePic.setVisibility(View.INVISIBLE);
        }
        // Opens the photo editor for the DP picture with an empty file name. The other image
        // clicks pass the path of an existing file.
        editPhotoButton.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ActivityEditProfilePhoto.class);
            String fileName = "";
            intent.putExtra("IMAGE FILE", fileName);
            intent.putExtra("IMAGE TYPE", "DP");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

        });
        profilePic.setOnClickListener(view -> {
            // An empty base image URL opens the DP file as type DP. Otherwise the base image file
            // opens as type OP, both built from companyId and the current user_id preference.
            if (baseImageUrl.equalsIgnoreCase("")) {
                File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                Intent intent = new Intent(getApplicationContext(), ActivityEditProfilePhoto.class);
                String fileName = file.toString();
                intent.putExtra("IMAGE FILE", fileName);
                intent.putExtra("IMAGE TYPE", "DP");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            } else {
                File file = FileUtil.getBaseImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
                Intent intent = new Intent(getApplicationContext(), ActivityEditProfilePhoto.class);
                String fileName = file.toString();
                intent.putExtra("IMAGE FILE", fileName);
                intent.putExtra("IMAGE TYPE", "OP");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            }

        });
        // Tapping the approval status always opens the base image as type OP, whatever
        // baseImageUrl holds.
        profileStatusView.setOnClickListener(view -> {
            File file = FileUtil.getBaseImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
            Intent intent = new Intent(getApplicationContext(), ActivityEditProfilePhoto.class);
            String fileName = file.toString();
            intent.putExtra("IMAGE FILE", fileName);
            intent.putExtra("IMAGE TYPE", "OP");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

        });

        dpImage.setOnClickListener(view -> {
            File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
            Intent intent = new Intent(getApplicationContext(), ActivityEditProfilePhoto.class);
            String fileName = file.toString();
            intent.putExtra("IMAGE FILE", fileName);
            intent.putExtra("IMAGE TYPE", "DP");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

        });
        // Opens the user form for the signed-in user with addressFlag true. The remaining extras
        // pass fixed values, empty or false, and name this screen as the caller.
        upDateAddressView.setOnClickListener(view -> {
            Intent intent = new Intent(this, AddUserMultiOption.class);
            intent.putExtra("id", PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
            intent.putExtra("flag", false);
            intent.putExtra("addressFlag", true);
            intent.putExtra("inActive", "");
            intent.putExtra("isAttendance", false);
            intent.putExtra("base_image_id", 0);
            intent.putExtra("base_image_url", "");
            intent.putExtra("isBaseImageApproved", "");
            intent.putExtra("comingFrom", "ProfileActivity");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
        });
        // Shows the cached DP file at once. onResume then redraws the picture through
        // updateProfileViews, which can replace it.
        loadDpPhoto();

        // A null deploy flag leaves the switch-team option as the layout sets it. True hides it
        // and false shows it.
        if (session.getIsDeployed() != null) {
            if (session.getIsDeployed()) {
                switchTeamView.setVisibility(View.GONE);
            } else {
                switchTeamView.setVisibility(View.VISIBLE);
            }
        }

        // Shows V and a space before the version name, or just "V " when getAppVersionName fails
        // and returns empty.
        versionNameView.setText(String.format(Locale.getDefault(), "%s%s", "V ", getAppVersionName()));
        restoreView.setOnClickListener(this);
        versionNameView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        changeNumberView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        notificationTroubleshootView.setOnClickListener(this);
        downloadBookmarkView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        switchTeamView.setOnClickListener(this);
        archiveTeamView.setOnClickListener(this);
        roleTransferContainer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from stored values first, so the screen is current even offline. It then
        // refreshes from the server when a network is present, and a successful refresh redraws
        // again.
        updateProfileViews();
        if (ConnectionUtil.isNetworkAvailable(this)) {
            refreshSettings();
        }
    }

    private void archiveTeam(){
        // Offline, only a message is shown and nothing is sent.
        if (ConnectionUtil.isNetworkAvailable(this)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                // Touches stay blocked until onResponse or onFailure clears the flag, so no second
                // tap can send another request in the meantime.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // 2002 makes handleApiResponse show the server's response text and then log out.
                pendingRequestCode = 2002;
                apiInterface.deleteCompany(companyId, "Bearer " + accessToken).enqueue(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
        }
    }

    /**
     * Posts device details to getUserInfo and copies each field present in the answer into
     * preferences or the session, then redraws. An absent key leaves its stored value as it was. A
     * value of the wrong type, e.g. a string where getBoolean expects a boolean, throws into the
     * catch, which only logs it. Writes made before that point stay; later fields and the redraw
     * are skipped.
     */
    private void refreshSettings() {

        try {
            // The isShowing check avoids calling show again when the shared dialog is already up,
            // e.g. while a restore is still running.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", session.getDeviceId());
            jsonObject.put("deviceType", "MOBILE");
            jsonObject.put("deviceOs", "android");
            jsonObject.put("deviceToken", session.getFCMToken());
            String selected_companyId = companyId;
            String selected_accessToken = accessToken;
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            apiInterface.getUserInfo(selected_companyId, requestBody, "Bearer " + selected_accessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                    try {
                        // Only a 2xx status reaches the field copying. Other codes go to the
                        // switch in the else branch.
                        if (response.isSuccessful()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response.body() != null) {
                                JSONObject jsonObject1 = new JSONObject(response.body().string());
                                if (jsonObject1.has("disableAutobroadcasting")) {
                                    session.setDisableAutoBroadCasting(jsonObject1.getBoolean("disableAutobroadcasting"));
                                }

                                if (jsonObject1.has("allowCallMerging")) {
                                    session.setAllowCallMerging(jsonObject1.getBoolean("allowCallMerging"));
                                }

                                // Stored as its string form, e.g. boolean true becomes "true".
                                // onCreate and updateProfileViews compare it case-insensitively.
                                if (jsonObject1.has("faceRecognition"))
                                    PrefsUtil.insertUpdatePrefString(context, "login_details", "face_recognition", String.valueOf(jsonObject1.get("faceRecognition")));

                                String newBaseImageUrl;
                                String profileImageUrl;
                                String lastApprovedImageUrl;
                                // All three image URLs are written to the same base_image_ur key,
                                // so when several are present the last one,
                                // lastApprovedBaseImageUrl, stays stored. Each local copy stays
                                // empty when its key is absent, which later skips that download.
                                if (jsonObject1.has("baseImageUrl")) {
                                    newBaseImageUrl = String.valueOf(jsonObject1.get("baseImageUrl"));
                                    PrefsUtil.insertUpdatePrefString(context, "login_details", "base_image_ur", String.valueOf(jsonObject1.get("baseImageUrl")));
                                } else {
                                    newBaseImageUrl = "";
                                }
                                if (jsonObject1.has("userProfileUrl")) {
                                    profileImageUrl = String.valueOf(jsonObject1.get("userProfileUrl"));
                                    PrefsUtil.insertUpdatePrefString(context, "login_details", "base_image_ur", String.valueOf(jsonObject1.get("userProfileUrl")));
                                } else {
                                    profileImageUrl = "";
                                }
                                if (jsonObject1.has("lastApprovedBaseImageUrl")) {
                                    lastApprovedImageUrl = String.valueOf(jsonObject1.get("lastApprovedBaseImageUrl"));
                                    PrefsUtil.insertUpdatePrefString(context, "login_details", "base_image_ur", String.valueOf(jsonObject1.get("lastApprovedBaseImageUrl")));
                                } else {
                                    lastApprovedImageUrl = "";
                                }

                                if (jsonObject1.has("userCanEditProfile")) {
                                    session.setUserCanEditProfile(jsonObject1.getBoolean("userCanEditProfile"));
                                }
                                if (jsonObject1.has("isAllowToCreateGroup")) {
                                    PrefsUtil.insertUpdatePrefBoolean(context, "user_info", "allowed_create_grp", jsonObject1.getBoolean("isAllowToCreateGroup"));
                                }
                                if (jsonObject1.has("isUserReportingManager")) {
                                    session.setIsUserReportingManager(jsonObject1.getBoolean("isUserReportingManager"));
                                }
                                if (jsonObject1.has("enableHierarchy")) {
                                    PrefsUtil.insertUpdatePrefString(context, "user_info", "enable_hierarchy", String.valueOf(jsonObject1.get("enableHierarchy")));
                                }
                                if (jsonObject1.has("isAutoCheckout")) {
                                    session.setAutoCheckout(jsonObject1.getBoolean("isAutoCheckout"));
                                }
                                if (jsonObject1.has("individualChatStatus")) {
                                    session.setIndividualChatStatus(jsonObject1.getBoolean("individualChatStatus"));
                                }
                                if (jsonObject1.has("isLiveTracking")) {
                                    session.setLiveTracking(jsonObject1.getBoolean("isLiveTracking"));
                                }
                                if (jsonObject1.has("isUserFlagged")) {
                                    session.setFalggedUser(jsonObject1.getBoolean("isUserFlagged"));
                                }
                                if (jsonObject1.has("supportAdminMobile")) {
                                    session.setAdminNumber(jsonObject1.getString("supportAdminMobile"));
                                }
                                if (jsonObject1.has("isScreenShotEnable")) {
                                    session.setScreenshotEnabled(jsonObject1.getBoolean("isScreenShotEnable"));
                                }
                                if (jsonObject1.has("supportAdminEmail")) {
                                    session.setAdminEmail(jsonObject1.getString("supportAdminEmail"));
                                }

                                if (jsonObject1.has("isAllowToInviteUsers")) {
                                    PrefsUtil.insertUpdatePrefBoolean(context, "user_info", "allowed_invite_users", jsonObject1.getBoolean("isAllowToInviteUsers"));
                                }

                                if (jsonObject1.has("isAllowToUploadLead")) {
                                    PrefsUtil.insertUpdatePrefBoolean(context, "user_info", "allowed_upload_lead", jsonObject1.getBoolean("isAllowToUploadLead"));
                                }
                                if (jsonObject1.has("invitedBy")) {
                                    PrefsUtil.insertUpdatePrefString(ProfileActivity.this, "user_info", "invited_by", jsonObject1.getString("invitedBy"));
                                }
                                if (jsonObject1.has("isBaseImageApproved")) {
                                    PrefsUtil.insertUpdatePrefString(context, "user_info", "isBaseImageApproved", jsonObject1.getString("isBaseImageApproved"));
                                }
                                if (jsonObject1.has("clientId")) {
                                    PrefsUtil.insertUpdatePrefString(ProfileActivity.this, "user_info", "client_id", jsonObject1.getString("clientId"));
                                }
                                if (jsonObject1.has("invitedUserCount")) {
                                    PrefsUtil.insertUpdatePrefInt(ProfileActivity.this, "user_info", "invited_user_count", jsonObject1.getInt("invitedUserCount"));
                                }
                                if (jsonObject1.has("companyCount")) {
                                    PrefsUtil.insertUpdatePrefInt(ProfileActivity.this, "user_info", "company_count", jsonObject1.getInt("companyCount"));
                                }
                                if (jsonObject1.has("isPlanExpired")) {
                                    session.setPlanExpired(jsonObject1.getBoolean("isPlanExpired"));
                                }
                                if (jsonObject1.has("transferRoleStatus")) {
                                    session.setTransferTAStatus(jsonObject1.getString("transferRoleStatus"));
                                }
                                if (jsonObject1.has("planName")) {
                                    session.setPlanName(jsonObject1.getString("planName"));
                                }
                                // A pending UserApprovedStatus stores pending and an approved one
                                // stores an empty status. Any other value leaves the stored status
                                // unchanged.
                                if (jsonObject1.has("data")) {
                                    if (jsonObject1.getJSONObject("data").has("UserApprovedStatus")) {
                                        if (jsonObject1.getJSONObject("data").getString("UserApprovedStatus").equals("pending")) {
                                            session.setUserStatus("pending");
                                        } else if (jsonObject1.getJSONObject("data").getString("UserApprovedStatus").equals("approved")) {
                                            session.setUserStatus("");
                                        }
                                    }
                                }
                                if (jsonObject1.has("data")) {
                                    JSONObject dataObject = jsonObject1.getJSONObject("data");

                                    if (dataObject.has("userProfileUrl")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "dp_photo", dataObject.getString("userProfileUrl"));
                                    }

                                    // user_id can change here after userId was read in onCreate.
                                    // Later file lookups read the preference again, so they may
                                    // use a different id than userId.
                                    if (dataObject.has("UserId")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "user_id", dataObject.getString("UserId"));
                                    }

                                    if (dataObject.has("RoleId")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "role_id", dataObject.getString("RoleId"));
                                    }

                                    if (dataObject.has("MobileCountryCode")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "mobile_country_code", dataObject.getString("MobileCountryCode"));
                                    }

                                    if (dataObject.has("UserName")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "user_name", dataObject.getString("UserName"));
                                    }

                                    if (dataObject.has("EmailId")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "email_id", dataObject.getString("EmailId"));
                                    }

                                    if (dataObject.has("MobileNo")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "mobile_no", dataObject.getString("MobileNo"));
                                    }

                                    if (dataObject.has("Designation")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "designation", dataObject.getString("Designation"));
                                    }

                                    if (dataObject.has("CompanyName")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "company_name", dataObject.getString("CompanyName"));
                                    }

                                    if (dataObject.has("CompanyLogo")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "company_logo", dataObject.getString("CompanyLogo"));
                                    }

                                    if (dataObject.has("BackgroundImage")) {
                                        PrefsUtil.insertUpdatePrefString(context, "user_info", "company_background", dataObject.getString("BackgroundImage"));
                                    }
                                    // Image downloads happen only when data is present, even
                                    // though the URLs come from the top level. An empty URL skips
                                    // its download.
                                    if (!newBaseImageUrl.equals("")) {
                                        Util.downloadBaseImage(context, newBaseImageUrl, companyId);
                                    }
                                    if (!profileImageUrl.equals("")) {
                                        Util.downloadDpImage(context, profileImageUrl, companyId);
                                    }
                                    if (!lastApprovedImageUrl.equals("")) {
                                        Util.downloadLastApprovedImage(context, lastApprovedImageUrl, companyId);
                                    }
                                }

                                // A JSON null is not a JSONObject, so a null or missing
                                // homeAddress falls to the else branch. That branch clears both
                                // the stored home address and the stored position.
                                if (jsonObject1.has("homeAddress") && jsonObject1.get("homeAddress") != null && jsonObject1.get("homeAddress") instanceof JSONObject) {
                                    JSONObject homeAddressObj = jsonObject1.getJSONObject("homeAddress");
                                    HomeAddress homeAddress = new HomeAddress();

                                    if (homeAddressObj.has("address") && homeAddressObj.get("address") instanceof String)
                                        homeAddress.setAddress(homeAddressObj.getString("address"));

                                    if (homeAddressObj.has("homeName") && homeAddressObj.get("homeName") instanceof String)
                                        homeAddress.setHomeName(homeAddressObj.getString("homeName"));

                                    if (homeAddressObj.has("locality") && homeAddressObj.get("locality") instanceof String)
                                        homeAddress.setLocality(homeAddressObj.getString("locality"));

                                    if (homeAddressObj.has("state") && homeAddressObj.get("state") instanceof String)
                                        homeAddress.setState(homeAddressObj.getString("state"));

                                    if (homeAddressObj.has("city") && homeAddressObj.get("city") instanceof String)
                                        homeAddress.setCity(homeAddressObj.getString("city"));

                                    if (homeAddressObj.has("country") && homeAddressObj.get("country") instanceof String)
                                        homeAddress.setCountry(homeAddressObj.getString("country"));

                                    if (homeAddressObj.has("pinCode") && homeAddressObj.get("pinCode") instanceof String)
                                        homeAddress.setPinCode(homeAddressObj.getString("pinCode"));

                                    // Coordinates are copied in order. setCoordinate is called on
                                    // each pass with the same list, so the address ends up holding
                                    // every value.
                                    if (homeAddressObj.has("coordinates") && homeAddressObj.get("coordinates") != null) {
                                        JSONArray cordinatesArray = homeAddressObj.getJSONArray("coordinates");
                                        if (cordinatesArray != null) {
                                            ArrayList<Double> cord = new ArrayList<>();
                                            for (int j = 0; cordinatesArray.length() > j; j++) {
                                                cord.add(cordinatesArray.getDouble(j));
                                                homeAddress.setCoordinate(cord);
                                            }
                                        }
                                    }
                                    // Only a non-empty address is kept. The stored position joins
                                    // the first two coordinates, e.g. [77.59, 12.97] gives
                                    // "77.59,12.97". With no coordinates, the earlier stored
                                    // position stays.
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

                                // Only entries whose isDefault is true are kept, and the growing
                                // list is stored after each one. A missing isDefault makes
                                // getBoolean throw into the outer catch. If no entry is default,
                                // the stored office address is left unchanged; a missing or
                                // non-array value stores null.
                                if (jsonObject1.has("officeAddress") && jsonObject1.get("officeAddress") != null && jsonObject1.get("officeAddress") instanceof JSONArray) {
                                    JSONArray officeAddressArray = jsonObject1.getJSONArray("officeAddress");
                                    if (officeAddressArray != null) {
                                        List<OfficeAddress> officeAddresses = new ArrayList<>();
                                        for (int k = 0; officeAddressArray.length() > k; k++) {
                                            if (officeAddressArray.getJSONObject(k).getBoolean("isDefault")) {
                                                OfficeAddress officeAddress = new OfficeAddress();
                                                if (officeAddressArray.getJSONObject(k).has("branchName") && officeAddressArray.getJSONObject(k).get("branchName") instanceof String)
                                                    officeAddress.setBranchName(officeAddressArray.getJSONObject(k).getString("branchName"));

                                                if (officeAddressArray.getJSONObject(k).has("addressId") && officeAddressArray.getJSONObject(k).get("addressId") instanceof String)
                                                    officeAddress.setAddressId(officeAddressArray.getJSONObject(k).getString("addressId"));

                                                if (officeAddressArray.getJSONObject(k).has("officeName") && officeAddressArray.getJSONObject(k).get("officeName") instanceof String)
                                                    officeAddress.setOfficeName(officeAddressArray.getJSONObject(k).getString("officeName"));

                                                if (officeAddressArray.getJSONObject(k).has("address") && officeAddressArray.getJSONObject(k).get("address") instanceof String)
                                                    officeAddress.setAddress(officeAddressArray.getJSONObject(k).getString("address"));

                                                if (officeAddressArray.getJSONObject(k).has("isDefault") && (officeAddressArray.getJSONObject(k).get("isDefault") instanceof Boolean || officeAddressArray.getJSONObject(k).get("isDefault") instanceof String))
                                                    officeAddress.setIsDefault(officeAddressArray.getJSONObject(k).getBoolean("isDefault"));

                                                if (officeAddressArray.getJSONObject(k).has("locality") && officeAddressArray.getJSONObject(k).get("locality") instanceof String)
                                                    officeAddress.setLocality(officeAddressArray.getJSONObject(k).getString("locality"));

                                                if (officeAddressArray.getJSONObject(k).has("state") && officeAddressArray.getJSONObject(k).get("state") instanceof String)
                                                    officeAddress.setState(officeAddressArray.getJSONObject(k).getString("state"));

                                                if (officeAddressArray.getJSONObject(k).has("city") && officeAddressArray.getJSONObject(k).get("city") instanceof String)
                                                    officeAddress.setCity(officeAddressArray.getJSONObject(k).getString("city"));

                                                if (officeAddressArray.getJSONObject(k).has("country") && officeAddressArray.getJSONObject(k).get("country") instanceof String)
                                                    officeAddress.setCountry(officeAddressArray.getJSONObject(k).getString("country"));

                                                if (officeAddressArray.getJSONObject(k).has("pinCode") && officeAddressArray.getJSONObject(k).get("pinCode") instanceof String)
                                                    officeAddress.setPinCode(officeAddressArray.getJSONObject(k).getString("pinCode"));

                                                if (officeAddressArray.getJSONObject(k).has("coordinates") && officeAddressArray.getJSONObject(k).get("coordinates") != null) {
                                                    JSONArray cordinatesArray = officeAddressArray.getJSONObject(k).getJSONArray("coordinates");
                                                    ArrayList<Double> cord = new ArrayList<>();
                                                    for (int j = 0; cordinatesArray.length() > j; j++) {
                                                        cord.add(cordinatesArray.getDouble(j));
                                                        officeAddress.setCoordinate(cord);
                                                    }
                                                }
                                                officeAddresses.add(officeAddress);
                                                session.setBaseOfficeAddress(officeAddresses);
                                            }
                                        }
                                    } else {
                                        session.setBaseOfficeAddress(null);
                                    }
                                } else {
                                    session.setBaseOfficeAddress(null);
                                }

                                // getInt also accepts a numeric string. A value that is not a
                                // number throws into the catch.
                                if (jsonObject1.has("teamWorkingHour")) {
                                    session.setTeamWorkingTime(jsonObject1.getInt("teamWorkingHour"));
                                }

                                if (jsonObject1.has("offlineAttendanceSMSKey")) {
                                    session.setOfflineAttendanceSMSKey(jsonObject1.getString("offlineAttendanceSMSKey"));
                                }
                                if (jsonObject1.has("offlineAttendanceToNumber")) {
                                    session.setOfflineAttendanceToNumber(jsonObject1.getString("offlineAttendanceToNumber"));
                                }

                                if (jsonObject1.has("offlineAttendanceToNumber")) {
                                    session.setOfflineAttendanceToNumber(jsonObject1.getString("offlineAttendanceToNumber"));
                                }

                                if (jsonObject1.has("isTrackLiveUser")) {
                                    session.setTrackLiveUser(jsonObject1.getBoolean("isTrackLiveUser"));
                                }

                                if (jsonObject1.has("distanceTrackingValue")) {
                                    session.setDistanceTrackingValue(jsonObject1.getInt("distanceTrackingValue"));
                                }

                                if (jsonObject1.has("transferRoleId")) {
                                    transferRoleId = jsonObject1.getString("transferRoleId");
                                }
                                if (jsonObject1.has("enableGallery")) {
                                    session.setTeamGalleryOption(jsonObject1.getBoolean("enableGallery"));
                                }
                                // Redraws from the values just stored, then lifts the progress bar
                                // and the touch block left by archiveTeam or logoutUser.
                                updateProfileViews();
                                progressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            } else {
                                Util.displayMessage(getString(R.string.something_went_wrong), ProfileActivity.this);
                            }
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Each error body is read once with string(). For 412 and 500 it must
                            // be a JSON object with a message field, or the catch below logs the
                            // failure.
                            switch (response.code()) {

                                case 412:
                                case 500:
                                    if (response.errorBody() != null) {
                                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                                        Util.displayMessage(errorObject.getString("message"), ProfileActivity.this);
                                    }
                                    break;
                                case 406:
                                    if (response.errorBody() != null) {
                                        Util.updatePrivacyPolicy(ProfileActivity.this, response.errorBody().string());
                                    }
                                    break;
                                case 401:
                                    if (response.errorBody() != null) {
                                        Util.logout(ProfileActivity.this, response.errorBody().string());
                                    }
                                    break;
                                default:
                                    Util.displayMessage(getString(R.string.something_went_wrong), ProfileActivity.this);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // A parse error closes the dialog and logs the message, with nothing shown
                        // to the user.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Util.printLog("ProfileActivity", "Exception : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            e.printStackTrace();
        }

    }

    /**
     * Confirmation dialog. OK sends the deleteCompany request through archiveTeam; Cancel only
     * closes the dialog.
     */
    private void showArchiveTeamDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    archiveTeam();
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    private String getAppVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Maps a restored post onto the post table's columns and inserts it unless it is already
     * present. Any exception is printed and only this post is skipped.
     */
    private void saveRestoredPost(PostDataColumns restorePost) {
        try {
            Util.printLog("ProfileActivity", " Inster data: " + restorePost.getGroupName() + " ,url: " + restorePost.getOnlineURL());

            ContentValues newValues = new ContentValues();
            newValues.put("type", restorePost.getType());
            newValues.put("thumbnail", restorePost.getThumbnail());
            newValues.put("no_of_pages", restorePost.getNoOfPages());
            newValues.put("data", restorePost.getData());
            newValues.put("date", restorePost.getDateTime());
            newValues.put("group_name", restorePost.getGroupName());
            newValues.put("upload", 2);
            newValues.put("address", restorePost.getAddress());
            newValues.put("group_id", restorePost.getGroupId());
            newValues.put("receiver_user_id", restorePost.getReceiverUserId());
            newValues.put("uuid", restorePost.getUuid());
            newValues.put("sender_name", restorePost.getSenderName());
            newValues.put("sender_user_id", restorePost.getSenderUserId());
            newValues.put("online_url", restorePost.getOnlineURL());
            newValues.put("file_id", restorePost.getFileId());
            newValues.put("lat_long", restorePost.getLatLong());
            newValues.put("company_id", restorePost.getCompanyId());
            Long epochTime = restorePost.getEpochTime();
            // A null or zero epoch time is replaced by Util.epochTime(). Any other value is stored
            // unchanged, e.g. 0 becomes the value from Util.epochTime().
            newValues.put("epoch_time", epochTime == null || epochTime == 0 ? Util.epochTime() : epochTime);
            PostDataBase.insertPostIfAbsent(this, newValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the DP file directly when it exists. Otherwise the view is hidden but keeps its space.
     */
    private void loadDpPhoto() {
        File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
        if (file.exists()) {
            dpImage.setImageURI(Uri.fromFile(file));
            dpImage.setVisibility(View.VISIBLE);
        } else {
            dpImage.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sends an empty JSON body. Code 2 makes handleApiResponse clear the session and open the
     * phone number screen. Also called one second after a successful archive.
     */
    private void logoutUser() {
        try {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                pendingRequestCode = 2;
                apiInterface.logoutUser(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_restore:
                // Asks to restore the last 30 days of posts.
                showRestoreDialog(30);
                break;

            case R.id.tv_archive_team:
                // Asks for confirmation before the team is archived through archiveTeam.
                showArchiveTeamDialog(getString(R.string.archive_team_cnf_msg));
                break;

            case R.id.tv_help:
                intent = new Intent(ProfileActivity.this, HelpWebViewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.tv_changeNumber:
                Intent iChangeNumber = new Intent(ProfileActivity.this, ChangeNumberMsgActivity.class);
                startActivity(iChangeNumber);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.tv_privacy:
                intent = new Intent(ProfileActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.tv_download_bookmark:
                final Intent intent1 = new Intent(ProfileActivity.this, DashboardBookmarkActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.tv_setting:
                intent = new Intent(ProfileActivity.this, SecuritySettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.tv_notificationTroubleshooting:
                ShowNotificationAlertDialog notificationAlertDialog = new ShowNotificationAlertDialog();
                notificationAlertDialog.show(getSupportFragmentManager(), "Notification Troubleshoot");
                break;
            case R.id.tv_logout:
                // The logout prompt appears only when online. logoutUser checks the network again
                // when Yes is tapped.
                if (ConnectionUtil.isNetworkAvailable(this)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setMessage(getString(R.string.logout_msg))
                            .setPositiveButton(getString(R.string.yes), (dialog, which) -> logoutUser())
                            .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                } else {
                    Util.displayMessage(getResources().getString(R.string.txt_no_internet_connection), this);
                }
                break;
            case R.id.tv_switchTeam:
                new CompanySwitchList().show(getSupportFragmentManager(), "");
                break;

                case R.id.container_role_transfer:
                // A null status ignores the tap. INITIATED and REJECTED open the transfer dialog
                // without the process step, and ACCEPTED opens it with that step. Any other value,
                // including empty, REVOKED or PROCCESSED, offers to pick a new admin.
                if (session.getTransferTAStatus() != null){
                    String transferStatus = session.getTransferTAStatus();
                    switch (transferStatus){
                        case "INITIATED":
                        case "REJECTED":
                            TransferTARoleDialog initiatedDialog = new TransferTARoleDialog();
                            initiatedDialog.setCancelable(false);
                            Bundle initiatedArgs = new Bundle();
                            initiatedArgs.putString("msg",getString(R.string.role_transfer_initiated));
                            initiatedArgs.putBoolean("isShowProcess",false);
                            initiatedDialog.setArguments(initiatedArgs);
                            initiatedDialog.show(getSupportFragmentManager(),"");
                            break;
                        case "ACCEPTED":
                            TransferTARoleDialog acceptedDialog = new TransferTARoleDialog();
                            acceptedDialog.setCancelable(false);
                            Bundle acceptedArgs = new Bundle();
                            acceptedArgs.putString("msg",getString(R.string.role_transfer_accepted));
                            acceptedArgs.putBoolean("isShowProcess",true);
                            acceptedDialog.setArguments(acceptedArgs);
                            acceptedDialog.show(getSupportFragmentManager(),"");
                            break;
                            default:
                            showSwitchTeamAdminDialog();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the prompt with the company name wrapped in b tags, which Html.fromHtml renders bold,
     * and opens ActiveUserListActivity on Continue. The isFinishing check keeps the dialog from
     * being shown on a window that is closing.
     */
    private void showSwitchTeamAdminDialog(){
        String companyName = "<b>" + PrefsUtil.fetchPrefString(context, "user_info", "company_name") + "</b>";
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.switch_team_admin))
                    .setMessage(Html.fromHtml(getString(R.string.str_prompt, companyName)))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.text_continue), (dialog, which) -> {
                        final Intent intent = new Intent(ProfileActivity.this, ActiveUserListActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Stops messaging and removes the stored login data. The MQTT disconnect is asynchronous, and
     * the service is stopped only when it succeeds; an error leaves it running. The preference
     * removals below go on without waiting for the disconnect.
     */
    public void clearSessionData() {

        if (com.beltara.services.MessageService.isMessageServiceRunning || com.beltara.services.MessageService.isConnectedToServer) {
            MessageService messageService = com.beltara.services.MessageService.getInstance();
            messageService.disconnectMQTT(new DisconnectInterface() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(context, com.beltara.services.MessageService.class);
                    stopService(intent);
                }

                @Override
                public void onError() {
                }
            });
        }

        // login_status false, together with the removed user id and the session's accessToken and
        // companyId entries, leaves nothing for onCreate to restore on a later start.
        PrefsUtil.insertUpdatePrefBoolean(context, "login_details", "login_status", false);
        PrefsUtil.removePref(context, "user_info", "client_id");
        PrefsUtil.removePref(context, "user_info", "user_id");
        PrefsUtil.removePref(context, "user_info", "access_code");
        PrefsUtil.removePref(this, "login_details", "face_recognition");
        PrefsUtil.removePref(this, "login_details", "base_image_ur");
        PrefsUtil.removePref(this, "user_info", "isBaseImageApproved");
        PrefsUtil.removePref(this, "user_info", "enable_hierarchy");
        PrefsUtil.removePref(this, "login_details", "comp_loc_access");
        PrefsUtil.removePref(this, "user_info", "allowed_create_grp");
        session.clearPref("mqtt_live_url");
        session.clearPref("mqtt_live_username");
        session.clearPref("mqtt_live_password");
        session.clearPref("home_address");
        session.clearPref("homeLatLng");
        session.clearPref("work_location_type");
        session.clearPref("officeAddress");
        session.clearPref("isDefaultOfficeAddress");
        session.clearPref("isUserFlagged");
        session.clearPref("admin_email");
        session.clearPref("admin_number");
        session.clearPref("base_address");
        session.clearPref("lastCheckInOutAddress");
        session.clearPref("isLiveTracking");
        session.clearPref("isUserFlagged");
        session.clearPref("admin_number");
        session.clearPref("admin_email");
        session.clearPref("FreshLaunch");
        session.clearPref("isAutoCheckout");
        session.clearPref("UserStatus");
        session.clearPref("accessToken");
        session.clearPref("companyId");
        session.clearPref("encryptionMUNIV");
        session.clearPref("encryptionATIV");
        session.clearPref("encryptionCIIV");
        session.clearPref("encryptionMLUIV");
        session.clearPref("encryptionMQPIV");
        session.clearPref("status_transfer_ta");
        session.clearPref("isDeployed");
        // Cancels every notification this app has posted, so none from the old session remain.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as Back. super still runs afterwards, and its result is returned.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Parses the restore response off the UI thread. When messages are available, local posts are
     * replaced by the restored ones and the restore is marked done for userId. With none available
     * and messageCount 0, the restore is also marked done. Any other count leaves the restore
     * unmarked. JSON errors return false. onPostExecute closes the progress dialog in every case.
     */
    public class StoreRestoreMsg extends AsyncTask<String, Void, Boolean> {
        /**
         * Set only when the restore counts as complete. onProgressUpdate and the returned result
         * both read it.
         */
        boolean completed = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params[0] is the raw response body.
                JSONObject jsonObject = new JSONObject(params[0]);
                if (jsonObject.has("IsMessageAvailable")) {
                    boolean IsMessageAvailable = jsonObject.getBoolean("IsMessageAvailable");

                    if (IsMessageAvailable) {
                        // Local posts are cleared before any restored post is inserted, so on
                        // success the table holds only the restored ones.
                        restoreMap = session.getRestoreMap();
                        PostDataBase.clearPosts(context);
                        JSONArray jsonArray = jsonObject.getJSONArray("response");
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            String restoredMessage;
                            restoredMessage = jsonArray.getJSONObject(i).toString();
                            handleRestoredMessage(restoredMessage);
                        }
                        // The loop only leaves normally with i equal to the length, so reaching
                        // here marks completion. publishProgress then closes the dialog on the
                        // main thread.
                        if (i == jsonArray.length()) {
                            completed = true;
                            publishProgress();
                        }
                        // The flag is saved even when the response array is empty.
                        restoreMap.put(userId, true);
                        session.setRestoreMap(restoreMap);
                    } else {
                        // A missing messageCount throws JSONException, so the task returns false.
                        // Any non-zero count also returns false, and onPostExecute shows the
                        // generic error.
                        int msgCount = jsonObject.getInt("messageCount");
                        if (msgCount == 0) {
                            restoreMap = session.getRestoreMap();
                            restoreMap.put(userId, true);
                            session.setRestoreMap(restoreMap);
                            Util.displayMessage(getString(R.string.txt_no_msg), activity);
                            completed = true;
                            publishProgress();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return completed;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the main thread after publishProgress. It closes the dialog as soon as
            // completed is set, before the task's final result arrives.
            super.onProgressUpdate(values);
            if (completed)
                progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Closes the dialog in case no progress was published, then shows the generic error
            // when the result is false.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!aBoolean) {
                Util.displayMessage(getString(R.string.something_went_wrong), activity);
            }
        }

    }

    /**
     * Keeps only GROUP_MSG, matched exactly, and INDIVIDUAL_CHAT, matched in any case; other
     * actions are ignored. A message without an action throws JSONException, which is printed, and
     * the message is skipped.
     */
    private void handleRestoredMessage(String restoredMessage) {
        try {

            JSONObject jsonObject = new JSONObject(restoredMessage);
            PostDataColumns restorePost = new PostDataColumns();
            if (("GROUP_MSG").equals(jsonObject.getString("action"))
                    || ("INDIVIDUAL_CHAT").equalsIgnoreCase(jsonObject.getString("action"))) {
                Util.printLog("Dashboard", "came here 2");
                Gson gson = new Gson();
                restorePost = gson.fromJson(restoredMessage, PostDataColumns.class);
                // Records the group's last post under its group id as type, a tilde and the sender
                // name, e.g. type TEXT from Admin stores "TEXT~Admin".
                PrefsUtil.insertUpdatePrefString(this, "group_last_post", restorePost.getGroupId(), restorePost.getType() + "~" + restorePost.getSenderName());

                saveRestoredPost(restorePost);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the role-dependent options, the transfer status text, the approval status and the
     * profile picture from stored values. Later steps override earlier ones. For example, an
     * admin's hidden status view reappears when the base image is pending or declined.
     */
    private void updateProfileViews() {

        roleId = PrefsUtil.fetchPrefString(ProfileActivity.this, "user_info", "role_id");
        if (roleId.equalsIgnoreCase("admin")) {
            profileStatusView.setVisibility(View.GONE);
            archiveTeamView.setVisibility(View.VISIBLE);
            roleTransferContainer.setVisibility(View.VISIBLE);
        } else {
            profileStatusView.setVisibility(View.VISIBLE);
            archiveTeamView.setVisibility(View.GONE);
            roleTransferContainer.setVisibility(View.GONE);
        }

        // A status not in the list, including empty, clears the text and stores empty, so later
        // calls take the same path.
        if (session.getTransferTAStatus() != null){
            String transferStatus = session.getTransferTAStatus();
            switch (transferStatus){
                case "INITIATED":
                    switchTaContent.setText(getString(R.string.role_transfer_initiated));
                    break;
                case "ACCEPTED":
                    switchTaContent.setText(getString(R.string.role_transfer_accepted));
                    break;
                case "REJECTED":
                    switchTaContent.setText(getString(R.string.role_transfer_rejected));
                    break;
                case "REVOKED":
                    switchTaContent.setText(getString(R.string.role_transfer_revoked));
                    break;
                case "PROCCESSED":
                    switchTaContent.setText(getString(R.string.role_transfer_processed));
                    break;
                default:
                    switchTaContent.setText("");
                    session.setTransferTAStatus("");
                    break;
            }
        }

        String isBaseImageApproved = PrefsUtil.fetchPrefString(ProfileActivity.this, "user_info", "isBaseImageApproved");
        // Any value other than pending or declined, compared in any case, hides the status view.
        if (isBaseImageApproved.equalsIgnoreCase("pending")) {
            profileStatusView.setVisibility(View.VISIBLE);
            profileStatusView.setText(R.string.pending_to_approve);
        } else if (isBaseImageApproved.equalsIgnoreCase("declined")) {
            profileStatusView.setVisibility(View.VISIBLE);
            profileStatusView.setText(R.string.decline_to_approve);
        } else
            profileStatusView.setVisibility(View.INVISIBLE);
        //set dp photo

        File file = FileUtil.getDpImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
        File file1 = FileUtil.getBaseImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));
        File file2 = FileUtil.getLastApprovedImageFile(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"));

         // The picture is chosen in this order: DP file, then base image, then last approved
         // image, and the last two show only when face_recognition is true; otherwise the
         // placeholder appears. Glide skips both caches, so a file rewritten at the same path
         // shows its new content.
         if (file.exists()) {
            dpImage.setVisibility(View.VISIBLE);
            dpImage.invalidate();
            // The placeholder is set first, so the old picture does not stay visible while Glide
            // loads.
            dpImage.setImageResource(R.mipmap.empty_photo);
            Glide.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().placeholder(R.mipmap.empty_photo).into(dpImage);
        } else if (file1.exists()) {
            if (PrefsUtil.fetchPrefString(this, "login_details", "face_recognition").equalsIgnoreCase("true")) {
                dpImage.setVisibility(View.VISIBLE);
                dpImage.invalidate();
                Glide.with(this).load(file1).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().placeholder(R.mipmap.empty_photo).into(dpImage);
            } else {
                dpImage.setVisibility(View.VISIBLE);
                dpImage.invalidate();
                dpImage.setImageResource(R.mipmap.empty_photo);
            }

        } else if (file2.exists()) {
            if (PrefsUtil.fetchPrefString(this, "login_details", "face_recognition").equalsIgnoreCase("true")) {

                dpImage.setVisibility(View.VISIBLE);
                dpImage.invalidate();
                Glide.with(this).load(file2).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().placeholder(R.mipmap.empty_photo).into(dpImage);

            } else {
                // With the last approved image but no face recognition, the status view is also
                // hidden.
                profileStatusView.setVisibility(View.INVISIBLE);
                dpImage.setVisibility(View.VISIBLE);
                dpImage.invalidate();
                dpImage.setImageResource(R.mipmap.empty_photo);
            }
        } else {
            dpImage.setVisibility(View.VISIBLE);
            dpImage.invalidate();
            dpImage.setImageResource(R.mipmap.empty_photo);
        }
    }

    /**
     * Asks before restoring toRestoreDays days of posts. On success the progress dialog stays open
     * until StoreRestoreMsg closes it; onResponse closes it for any code other than 200.
     */
    public void showRestoreDialog(final int toRestoreDays) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.restore_confirmation_msg))
                .setPositiveButton(getString(R.string.proceed), (dialog, which) -> {
                    progressDialog.show();
                    try {
                        JSONObject jsonMessage = new JSONObject();
                        jsonMessage.put("days", toRestoreDays);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonMessage.toString());
                        pendingRequestCode = 1;
                        apiInterface.syncGroupSevenDaysData(companyId, body, "Bearer " + accessToken).enqueue(ProfileActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                .setCancelable(false).show();
    }

    /**
     * Handles broadcasts with action DASHBOARD_ACTIVITY while the activity is started. The flags
     * it reads are declared below.
     */
    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(type)) {

                // The lead alert shows at most once per activity instance, because the flag is
                // never set back to true.
                if (leadAlertEnabled) {
                    leadAlertEnabled = false;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)

                            .setPositiveButton(ProfileActivity.this.getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(ProfileActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false);
                    alertDialog.show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(type)) {
                // Extras are forwarded unchanged to the incoming call screen, with notificationId
                // fixed at 0. Missing strings pass as null and isAdmin as false.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intentIncomingCall = new Intent(ProfileActivity.this, IncomingCallActivity.class);
                intentIncomingCall.putExtra("accessToken", accessToken);
                intentIncomingCall.putExtra("room", room);
                intentIncomingCall.putExtra("groupName", groupName);
                intentIncomingCall.putExtra("notificationId", 0);
                intentIncomingCall.putExtra("groupId", groupId);
                intentIncomingCall.putExtra("isAdmin", isAdmin);
                intentIncomingCall.putExtra("senderUserName", senderUserName);
                intentIncomingCall.putExtra("callId", callId);
                ProfileActivity.this.startActivity(intentIncomingCall);
            } else if ("TRANSFER_TA_ROLE".equalsIgnoreCase(type) && !transferDialogShown) {
                transferDialogShown = true;
                Bundle bundle = new Bundle();
                bundle.putString("STATUS", intent.getStringExtra("STATUS"));
                TransferTeamAdminRoleUserDialog transferTeamAdminUserDialog = new TransferTeamAdminRoleUserDialog();
                transferTeamAdminUserDialog.setCancelable(false);
                transferTeamAdminUserDialog.setArguments(bundle);
                transferTeamAdminUserDialog.show(getSupportFragmentManager(), "");
            }
        }
    };
    private boolean transferDialogShown = false;
    private boolean leadAlertEnabled = true;
    @Override
    protected void onStart() {
        // This registration pairs with unregisterReceiver in onStop. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to it.
        super.onStart();
        // Receives lead, incoming call and role transfer notifications
        ContextCompat.registerReceiver(this, sessionReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here matches the registration in each onStart, so a stop and start cycle
        // never registers twice.
        if (sessionReceiver != null) {
            unregisterReceiver(sessionReceiver);
        }
    }

    /**
     * Handles a successful answer according to requestType, which is pendingRequestCode at the
     * time the answer arrives; status is not read. Any exception, e.g. a 2002 body without
     * response, is printed and ignored.
     */
    public void handleApiResponse(String responseString, int status, int requestType) {
        try {
            if (requestType == 1) {
                // Restore is offered only once: the option is switched off before parsing even
                // starts.
                session.setShowRestoreButton(Boolean.FALSE);
                new ProfileActivity.StoreRestoreMsg().execute(responseString);
                restoreView.setVisibility(View.GONE);
            } else if (requestType == 2) {
                clearSessionData();
                Intent intent = new Intent(context, PhoneNumberKT.class);
                intent.putExtra("mComing", "logout");
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
                // return to the signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
            }else if (requestType == 2002) {
                JSONObject jsonObject = new JSONObject(responseString);
                Util.displayMessage(jsonObject.getString("response"), ProfileActivity.this);
                // Waits one second so the server message can be seen, then logs out through
                // logoutUser, which sets code 2.
                new Handler().postDelayed(this::logoutUser,1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // Runs for every response, so the touch block from archiveTeam or logoutUser always lifts.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A 200 leaves the dialog open for StoreRestoreMsg to close after restoring. Every other
        // code closes it here.
        if (response.code() != HttpURLConnection.HTTP_OK && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequestCode);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // A 401 hands the error body, or an empty string, to Util.logout.
                    Util.logout(ProfileActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 412:
                case 500:
                    if (response.errorBody() != null) {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(errorObject.getString("message"), ProfileActivity.this);
                    }
                    break;
                case 406:
                    Util.updatePrivacyPolicy(ProfileActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                default:
                    // Other success statuses reach handleApiResponse; any other status, e.g. a
                    // 404, only shows a message.
                    if (response.isSuccessful()) {
                        handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequestCode);
                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), ProfileActivity.this);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // Clears the same busy state as onResponse, so the screen stays usable after a network
        // error.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
