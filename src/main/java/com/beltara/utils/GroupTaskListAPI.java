/*
 * Fetches the group and chat list for the signed-in company, caches it in the local database and
 * session preferences, and handles the session, privacy-policy and app-update prompts a server
 * response can trigger. Either constructor reads the stored access token and company id,
 * decrypting them on API 23 and later. It may show an update dialog from the last saved version
 * info when offline; otherwise it enqueues the group-list request with this object as its Retrofit
 * callback. onResponse routes by status code and responseCallBack routes by callbackId; for the
 * group list, storeDataIntoDB writes flags, individual chats, active groups, office addresses and
 * survey configs before the optional SuccessErrorCallback hears success or error. callbackId is
 * state shared by both requests, so it must be set before each enqueue.
 */
package com.beltara.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.beltara.R;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.PrivacyPolicyActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.models.ActiveCountPojo;
import com.beltara.models.GroupData;
import com.beltara.models.OfficeAddress;
import com.beltara.services.MessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class GroupTaskListAPI implements retrofit2.Callback<ResponseBody> {
    private Context context;
    private int versionCode;
    private int storedVersionCode;
    /**
     * Base64-decoded ciphertext and IV for the access token and company id, filled only on API 23
     * and later; strAccessToken and strCompanyId hold the decrypted results.
     */
    private byte[] accessToken;
    private byte[] accessTokenIV;
    private byte[] byteCompanyId;
    private byte[] byteCompanyIdIV;
    /**
     * Starts empty. The single-argument constructor sets it from strCompanyId, and storeDataIntoDB
     * overwrites it with each active group's companyId.
     */
    private String companyId = "";
    private APIInterface apiInterface;
    private boolean forceUpdateFlag;
    private DeCryptor deCryptor;
    private SuccessErrorCallback callback;
    /**
     * Created once by logout for the privacy-policy prompt; it is dismissed by accept or by a
     * confirmed decline.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Values for callbackId: GROUP_LIST marks the group-list request and PRIVACY_POLICY_ID marks
     * the policy acceptance request.
     */
    private final int GROUP_LIST =0;
    private final int PRIVACY_POLICY_ID =1;
    /**
     * Shared by both requests this object enqueues, so whichever was enqueued last decides how the
     * next response is routed. Its default 0 equals GROUP_LIST.
     */
    private int callbackId;
    /**
     * Decrypted credentials used for every request; they keep their null defaults if loading fails
     * in the constructor.
     */
    private String strAccessToken = null;
    private String strCompanyId = null;
    private SessionManager sessionManager;

    /**
     * Routes by status. 200 goes to responseCallBack with the body, and 401 and 406 go to Util
     * helpers with the error body. 412 and 500 show the server's "message" field as a snackbar,
     * and any other code goes to responseCallBack with the error body. The body is one-shot, so
     * each branch calls string() once. Exceptions are printed and swallowed, and the caller's
     * callback then hears nothing.
     */
    @EverythingIsNonNull
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (response.code() == 200) {
                responseCallBack(response.body() != null ? response.body().string() : "", response.code(), callbackId);
            } else if (response.code() == 401) {
                Util.logout(context, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406) {
                Util.updatePrivacyPolicy(context, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 412 || response.code() == 500) {
                try {
                    if (response.errorBody() != null) {
                        // A 412 or 500 body that is not JSON, lacks "message", or comes with a
                        // non-Activity context only prints a stack trace; no callback method runs.
                        displayMessage(new JSONObject(response.errorBody().string()).getString("message"), (Activity) context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other codes, such as 400, reuse the success path with the error body and the
                // real status code. responseCallBack routes only on callbackId, so a GROUP_LIST
                // error body without "aciveGroups" ends in a caught JSONException and neither
                // callback method runs.
                responseCallBack(response.errorBody() != null ? response.errorBody().string() : "", response.code(), callbackId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network-level failures reach the callback only for the group-list request. A failed
     * privacy-policy request leaves callbackId at PRIVACY_POLICY_ID and is dropped without notice.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        if (callbackId == GROUP_LIST && callback != null) {
            callback.onError();
        }
    }

    /**
     * Builds the Retrofit interface and session manager, loads credentials and checks the saved
     * version info. It then either shows a no-connection snackbar or enqueues the group-list
     * request, so creating the object is what starts the fetch. With this overload callback stays
     * null, and the response is only stored, never reported. context must be an Activity whenever
     * the device is offline, because the snackbar path casts it.
     */
    public GroupTaskListAPI(Context context) {
        this.context = context;
        callback = null;
        apiInterface = APIClient.createServerRetrofit(context).create(APIInterface.class);
        sessionManager = new SessionManager(context);
        try {
            // LOLLIPOP_MR1 is API 22, so API 23 and later read Base64 ciphertext and IV pairs and
            // decrypt them through DeCryptor under the aliases "accessToken" and "companyId";
            // older devices read the stored strings directly. If decoding or decryption throws,
            // the exception is logged and the affected string fields keep their null defaults.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessToken = android.util.Base64.decode(sessionManager.getAccessToken(), android.util.Base64.DEFAULT);
                accessTokenIV = android.util.Base64.decode(sessionManager.getAccessTokenIV(), android.util.Base64.DEFAULT);
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);
                byteCompanyId = android.util.Base64.decode(sessionManager.getCompanyId(), android.util.Base64.DEFAULT);
                byteCompanyIdIV = android.util.Base64.decode(sessionManager.getCompanyIdIV(), android.util.Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {
                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Seeds companyId from the decrypted value; storeDataIntoDB later overwrites it with each
        // active group's companyId.
        companyId = strCompanyId;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            storedVersionCode = PrefsUtil.fetchPrefInt(context, "settings", "app_version");
            forceUpdateFlag = PrefsUtil.fetchPrefBoolean(context, "settings", "force_update");
            // These update prompts use version info saved by an earlier group-list response and
            // appear only offline; online, storeDataIntoDB shows them from fresh server data
            // instead. Example: installed versionCode 40, saved app_version 42 and force_update
            // true while offline gives the forced dialog. The same with force_update false gives
            // the cancelable one, and a saved version of 0 shows nothing.
            if (versionCode < storedVersionCode && storedVersionCode > 0 && forceUpdateFlag && !ConnectionUtil.isNetworkAvailable(context)) {
                showForceUpdateDialog((PrefsUtil.fetchPrefString(context, "settings", "app_version_msg")));
            } else if (versionCode < storedVersionCode && storedVersionCode > 0 && !ConnectionUtil.isNetworkAvailable(context)) {
                showUpdateDialog(PrefsUtil.fetchPrefString(context, "settings", "app_version_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline means no request is sent: callbackId keeps its default 0, and no callback method
        // runs.
        if (!ConnectionUtil.isNetworkAvailable(context)) {
            displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
        } else {
            // callbackId is set before enqueue because onResponse and onFailure read it to choose
            // the handler.
            callbackId = GROUP_LIST;
            apiInterface.listGroupParticipantGroups(strCompanyId,"Bearer " + strAccessToken).enqueue(this);
        }
    }

    /**
     * Runs the same sequence as the single-argument constructor but keeps callback, so
     * responseCallBack and onFailure can report the group-list outcome. Unlike that constructor,
     * it does not copy strCompanyId into companyId, which keeps its empty initial value until a
     * response with active groups arrives.
     */
    public GroupTaskListAPI(Context context, SuccessErrorCallback callback) {
        this.context = context;
        this.callback = callback;
        apiInterface = APIClient.createServerRetrofit(context).create(APIInterface.class);
        sessionManager = new SessionManager(context);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessToken = android.util.Base64.decode(sessionManager.getAccessToken(), android.util.Base64.DEFAULT);
                accessTokenIV = android.util.Base64.decode(sessionManager.getAccessTokenIV(), android.util.Base64.DEFAULT);
                strAccessToken = deCryptor.decryptData("accessToken", accessToken, accessTokenIV);
                byteCompanyId = android.util.Base64.decode(sessionManager.getCompanyId(), android.util.Base64.DEFAULT);
                byteCompanyIdIV = android.util.Base64.decode(sessionManager.getCompanyIdIV(), android.util.Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {
                strAccessToken = sessionManager.getAccessToken();
                strCompanyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            storedVersionCode = PrefsUtil.fetchPrefInt(context, "settings", "app_version");
            forceUpdateFlag = PrefsUtil.fetchPrefBoolean(context, "settings", "force_update");
            if (versionCode < storedVersionCode && storedVersionCode > 0 && forceUpdateFlag && !ConnectionUtil.isNetworkAvailable(context)) {
                showForceUpdateDialog((PrefsUtil.fetchPrefString(context, "settings", "app_version_msg")));
            } else if (versionCode < storedVersionCode && storedVersionCode > 0 && !ConnectionUtil.isNetworkAvailable(context)) {
                showUpdateDialog(PrefsUtil.fetchPrefString(context, "settings", "app_version_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ConnectionUtil.isNetworkAvailable(context)) {
            displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
        } else {
            callbackId = GROUP_LIST;
            apiInterface.listGroupParticipantGroups(strCompanyId, "Bearer " + strAccessToken).enqueue(this);
        }
    }

    /*---------------------------------------Clearing Session------------------------------------*/
    private void clearSessionData(Context context) {
        // Logs the user out locally. It resets login_status, removes user and login preference
        // keys, and clears session entries including the encrypted token, the company id and the
        // IV entries. It then stops the message service and cancels all of this app's
        // notifications. The service is touched only when its static flags say it is running or
        // connected. It is stopped only in the disconnect success callback, so an MQTT disconnect
        // error leaves it running.
        PrefsUtil.insertUpdatePrefBoolean(context, "login_details", "login_status", false);
        PrefsUtil.removePref(context, "user_info", "client_id");
        PrefsUtil.removePref(context, "user_info", "user_id");
        PrefsUtil.removePref(context, "user_info", "access_code");
        PrefsUtil.removePref(context, "login_details", "face_recognition");
        PrefsUtil.removePref(context, "login_details", "base_image_ur");
        PrefsUtil.removePref(context, "user_info", "isBaseImageApproved");
        PrefsUtil.removePref(context, "user_info", "enable_hierarchy");
        PrefsUtil.removePref(context, "login_details", "comp_loc_access");
        sessionManager.clearPref("mqtt_live_url");
        sessionManager.clearPref("mqtt_live_username");
        sessionManager.clearPref("mqtt_live_password");
        sessionManager.clearPref("home_address");
        sessionManager.clearPref("homeLatLng");
        sessionManager.clearPref("work_location_type");
        sessionManager.clearPref("officeAddress");
        sessionManager.clearPref("isDefaultOfficeAddress");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("base_address");
        sessionManager.clearPref("lastCheckInOutAddress");
        sessionManager.clearPref("isLiveTracking");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("accessToken");
        sessionManager.clearPref("companyId");
        sessionManager.clearPref("encryptionMUNIV");
        sessionManager.clearPref("encryptionATIV");
        sessionManager.clearPref("encryptionCIIV");
        sessionManager.clearPref("encryptionMLUIV");
        sessionManager.clearPref("encryptionMQPIV");
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
            MessageService.getInstance().disconnectMQTT(new DisconnectInterface() {
                @Override
                public void onSuccess() {
                    context.stopService(new Intent(context, MessageService.class));
                    Util.printLog("MessageService", "StopService" + context);
                }

                @Override
                public void onError() {

                }
            });
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Removes every cached row for strCompanyId whose view type is not INDIVIDUAL_CHAT, so group
     * rows go and one-to-one chats saved by storeIndividualChatDetails survive. The size check
     * only skips the loop on an empty list.
     */
    private void deleteSingleGroupTaskData() {
        ArrayList<GroupData> groupTaskDataList = PostDataBase.getGroupTasks(context, strCompanyId);
        if (groupTaskDataList.size() > 0) {
            for (GroupData groupData : groupTaskDataList) {
                if (!"INDIVIDUAL_CHAT".equalsIgnoreCase(groupData.getViewType()))
                    PostDataBase.deleteGroupTask(context, strCompanyId, groupData.getId());
            }
        }
    }

    /**
     * Asks the user to confirm declining the privacy policy. Its only caller is the decline button
     * inside the bottom sheet, so bottomSheetDialog is set when it runs. Confirming dismisses the
     * sheet, clears the session, restarts at PhoneNumberKT in a fresh task and finishes the
     * current Activity. Cancel closes only this dialog and leaves the sheet open.
     */
    private void showConfirmationPopUp(Context context) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage(context.getString(R.string.confirmation_pop_msg))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.logout), (dialog, id) -> {
                    bottomSheetDialog.dismiss();
                    clearSessionData(context);
                    Intent intent = new Intent(context, PhoneNumberKT.class);
                    intent.putExtra("mComing", "Session Expired");
                    // NEW_TASK together with CLEAR_TASK empties the existing back stack, so Back
                    // cannot return to a logged-in screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    dialog.dismiss();
                })
                .setNegativeButton(context.getString(R.string.Cancel), (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showForceUpdateDialog(String msg) {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.txt_update_caps), (dialog, id) -> {
                        final String appPackageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same store-opening logic as showForceUpdateDialog but adds a cancel button, so the
     * user may keep using the installed version.
     */
    private void showUpdateDialog(String msg) {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.txt_update_caps), (dialog, id) -> {
                        final String appPackageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                    })
                    .setNegativeButton(context.getString(R.string.txt_cancel_caps), (dialog, id) -> dialog.dismiss());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a GROUP_LIST response to local storage in a fixed order: session flags, individual
     * chats, active groups with version info and group rows, office addresses, survey configs,
     * then the empty-list cleanup. All steps share one try block. The first missing required key
     * or type mismatch stops every later step, while earlier writes stay in place.
     */
    private void storeDataIntoDB(String message, SuccessErrorCallback callback) {
        try {
            JSONObject json = new JSONObject(message);
            // Each optional flag is written only when its key is present, so an absent key leaves
            // the previously stored value. The time zone is reset to an empty string whenever a
            // server time arrives.
            if (json.has("serverTime")) {
                String serverTime = json.getString("serverTime");
                sessionManager.setServerTime(serverTime);
                sessionManager.setServerTimeZone("");
            }
            if (json.has("allowOfflineAttendance")) {
                sessionManager.setAllowOfflineAttendance(json.getBoolean("allowOfflineAttendance"));
            }
            if (json.has("attendanceMandatory")) {
                sessionManager.setTeamAttendanceMandatory(json.getBoolean("attendanceMandatory"));
            }
            if (json.has("isPlanExpired")) {
                sessionManager.setPlanExpired(json.getBoolean("isPlanExpired"));
            }
            if (json.has("planName")) {
                sessionManager.setPlanName(json.getString("planName"));
            }
            if (json.has("enableGallery")) {
                sessionManager.setTeamGalleryOption(json.getBoolean("enableGallery"));
            }
            // Individual chats are saved before group rows. Both go through
            // PostDataBase.saveGroupTask and are told apart by individual_type.
            if (json.has("individualChatDetails")) {
                JSONArray individualChatArray = json.getJSONArray("individualChatDetails");
                if (individualChatArray != null && individualChatArray.length() > 0) {
                    storeIndividualChatDetails(individualChatArray);
                }
            }
            // This test requires the key: a missing "aciveGroups" makes getString throw and skips
            // the rest of the method. A JSON null reads back as the text "null" and skips only
            // this block. An empty array passes, so the form list is cleared, an empty
            // active-count list is stored and no group rows are saved.
            if (!"null".equalsIgnoreCase(json.getString("aciveGroups")) && json.get("aciveGroups") != null) {
                PostDataBase.clearUserFormList(context);
                JSONArray groupListJsonArray = json.getJSONArray("aciveGroups");
                List<ActiveCountPojo> items = new ArrayList<>();
                for (int i = 0; i < groupListJsonArray.length(); i++) {
                    JSONObject jsonObj = groupListJsonArray.getJSONObject(i);
                    ActiveCountPojo activeCountPojo = new ActiveCountPojo();
                    activeCountPojo.setActiveMemberCount(jsonObj.getString("activeMemberCount"));
                    activeCountPojo.setCompanyId(jsonObj.getString("companyId"));
                    // After the loop, companyId holds the companyId of the last group in the
                    // array.
                    companyId = jsonObj.getString("companyId");
                    activeCountPojo.setId(jsonObj.getString("id"));
                    activeCountPojo.setName(jsonObj.getString("name"));
                    activeCountPojo.setAdminCount(jsonObj.getString("adminCount"));
                    activeCountPojo.setCreatedBy(jsonObj.getString("createdBy"));
                    // Every key read here is required for each group; a missing one throws and
                    // aborts the whole method before setActiveCount.
                    activeCountPojo.setIsSecondaryAdmin(jsonObj.getBoolean("isSecondaryAdmin"));

                    items.add(activeCountPojo);
                }
                sessionManager.setActiveCount(items);
                // android_app_version_info must be present whenever the group list is not null.
                // Without it optJSONObject returns null, and the next line throws, which skips the
                // group rows and every later step. Inside it, optInt turns a missing version into
                // 0 and optBoolean turns a missing forceUpdate into false.
                JSONObject json1 = json.optJSONObject("android_app_version_info");
                PrefsUtil.insertUpdatePrefInt(context, "settings", "app_version", json1.optInt("version"));
                PrefsUtil.insertUpdatePrefString(context, "settings", "app_version_msg", json1.optString("notifyMessage"));
                PrefsUtil.insertUpdatePrefBoolean(context, "settings", "force_update", json1.optBoolean("forceUpdate"));

                storedVersionCode = json1.optInt("version");
                forceUpdateFlag = json1.optBoolean("forceUpdate");
                // The new values are saved for the constructor's offline check and also compared
                // right away. Example: installed 40 and server version 42 with forceUpdate true
                // shows the forced dialog, and forceUpdate false shows the optional one; a server
                // version of 40 or 0 shows nothing.
                if (versionCode < storedVersionCode && storedVersionCode > 0 && forceUpdateFlag) {
                    showForceUpdateDialog(json1.optString("notifyMessage"));
                } else if (versionCode < storedVersionCode && storedVersionCode > 0) {
                    showUpdateDialog(json1.optString("notifyMessage"));
                }
                // storeGroupTaskDataIntoDB parses the full message again and writes one row per
                // group.
                storeGroupTaskDataIntoDB(message);
            }

            // Office addresses are replaced only when the value is an array. Anything else,
            // including absence or JSON null, clears the office address, the base office address
            // and the default flag.
            if (json.has("companyOfficeAddress") && json.get("companyOfficeAddress") != null && json.get("companyOfficeAddress") instanceof JSONArray) {
                JSONArray companyOffice = json.getJSONArray("companyOfficeAddress");
                if (companyOffice != null) {
                    List<OfficeAddress> addresses = new ArrayList<>();
                    for (int i = 0; companyOffice.length() > i; i++) {
                        OfficeAddress officeAddress = new OfficeAddress();
                        // Each entry must carry every one of these string keys, and isDefault is
                        // stored as false for every entry.
                        officeAddress.setBranchName(companyOffice.getJSONObject(i).getString("branchName"));
                        officeAddress.setAddressId(companyOffice.getJSONObject(i).getString("addressId"));
                        officeAddress.setOfficeName(companyOffice.getJSONObject(i).getString("officeName"));
                        officeAddress.setAddress(companyOffice.getJSONObject(i).getString("address"));
                        officeAddress.setIsDefault(false);
                        officeAddress.setLocality(companyOffice.getJSONObject(i).getString("locality"));
                        officeAddress.setState(companyOffice.getJSONObject(i).getString("state"));
                        officeAddress.setCity(companyOffice.getJSONObject(i).getString("city"));
                        officeAddress.setCountry(companyOffice.getJSONObject(i).getString("country"));
                        officeAddress.setPinCode(companyOffice.getJSONObject(i).getString("pinCode"));
                        // setCoordinate receives the same list on each pass, so it ends up holding
                        // every value in order; for example, [77.5, 12.9] gives a two-element
                        // list. An empty array leaves the coordinate unset.
                        if (companyOffice.getJSONObject(i).has("coordinates") && companyOffice.getJSONObject(i).get("coordinates") != null) {
                            JSONArray coordinates = companyOffice.getJSONObject(i).getJSONArray("coordinates");
                            ArrayList<Double> latLng = new ArrayList<>();
                            for (int k = 0; coordinates.length() > k; k++) {
                                latLng.add(coordinates.getDouble(k));
                                officeAddress.setCoordinate(latLng);
                            }
                        }
                        addresses.add(officeAddress);
                    }
                    sessionManager.setOfficeAddress(addresses);
                }
            } else {
                sessionManager.setOfficeAddress(null);
                sessionManager.setBaseOfficeAddress(null);
                sessionManager.setIsDefaultOfficeAddress(null);
            }
            // getString is evaluated first, so a missing "allDynamicSurveyData" throws here and
            // also skips the final empty-group cleanup. A JSON null or any string value skips the
            // block.
            if (!"null".equalsIgnoreCase(json.getString("allDynamicSurveyData")) && json.has("allDynamicSurveyData") && json.get("allDynamicSurveyData") != null && !(json.get("allDynamicSurveyData") instanceof String) && !json.getString("allDynamicSurveyData").equals("null")) {
                JSONArray allDynamicSurveys = json.getJSONArray("allDynamicSurveyData");
                for (int i = 0; i < allDynamicSurveys.length(); i++) {
                    JSONObject dynamicSurveyObj = allDynamicSurveys.getJSONObject(i);
                    try {
                        // Each survey's config is wrapped as {"config": ...} and written to the
                        // stored user form with the same _id. A failure on one survey is caught,
                        // so the remaining surveys are still updated.
                        ContentValues userFormData = new ContentValues();
                        try {
                            JSONObject config = dynamicSurveyObj.getJSONObject("config");
                            userFormData.put("user_list_survey_json", new JSONObject().put("config", config).toString());
                            PostDataBase.updateUserFormBySurveyId(context, userFormData, dynamicSurveyObj.getString("_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null or empty group list drops the cached groups; the caller reports the error.
            // When "aciveGroups" is absent, getString throws and this step is skipped.
            if ("null".equalsIgnoreCase(json.getString("aciveGroups")) || json.getJSONArray("aciveGroups").length() == 0) {
                deleteSingleGroupTaskData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups are saved from the last array element to the first. One ContentValues object is
     * reused for every group, so a key set for one group stays for the next unless it is
     * overwritten. Only enable_group_gallery is put conditionally, and it is removed for a group
     * that lacks it.
     */
    private void storeGroupTaskDataIntoDB(String message) {
        // A JSONException, such as a group lacking "icon", stops the loop, and rows already saved
        // stay. Example with three groups where index 1 lacks a key: index 2 is saved, then the
        // loop stops, so indexes 1 and 0 are not saved. Other exception types propagate to the
        // catch in storeDataIntoDB.
        try {
            JSONObject json = new JSONObject(message);
            JSONArray jsonArray = json.getJSONArray("aciveGroups");
            ContentValues groupData = new ContentValues();
            for (int i = (jsonArray.length() - 1); i >= 0; i--) {
                groupData.put("group_task_active_member_count", jsonArray.getJSONObject(i).getString("activeMemberCount"));
                // admin_count is stored as an int, while is_secondary_admin keeps the text form
                // that getString gives for the boolean.
                groupData.put("admin_count", jsonArray.getJSONObject(i).getInt("adminCount"));
                groupData.put("associated_surveys", jsonArray.getJSONObject(i).getString("associatedSurveys"));
                groupData.put("company_id", jsonArray.getJSONObject(i).getString("companyId"));
                groupData.put("created_by", jsonArray.getJSONObject(i).getString("createdBy"));
                groupData.put("group_attendance_mandatory", jsonArray.getJSONObject(i).getBoolean("groupAttendanceMandatory"));
                if (jsonArray.getJSONObject(i).has("enableChatGallery")) {
                    groupData.put("enable_group_gallery", jsonArray.getJSONObject(i).getBoolean("enableChatGallery"));
                } else {
                    groupData.remove("enable_group_gallery");
                }
                groupData.put("group_location_tracking", jsonArray.getJSONObject(i).getBoolean("groupLocationTracking"));
                groupData.put("group_location_tracking", jsonArray.getJSONObject(i).getBoolean("groupLocationTracking"));
                groupData.put("group_owner_name", jsonArray.getJSONObject(i).getString("groupOwnerName"));
                groupData.put("icon", jsonArray.getJSONObject(i).getString("icon"));
                groupData.put("id", jsonArray.getJSONObject(i).getString("id"));
                groupData.put("is_secondary_admin", jsonArray.getJSONObject(i).getString("isSecondaryAdmin"));
                groupData.put("is_task_sign_required", jsonArray.getJSONObject(i).getBoolean("isTaskSignRequired"));
                groupData.put("lat_long", jsonArray.getJSONObject(i).getString("latLong"));
                groupData.put("name", jsonArray.getJSONObject(i).getString("name"));
                groupData.put("p2p_communication", jsonArray.getJSONObject(i).getBoolean("p2PCommunication"));
                groupData.put("task_finish_date", jsonArray.getJSONObject(i).getString("taskFinishDate"));
                groupData.put("task_location", jsonArray.getJSONObject(i).getString("taskLocation"));
                groupData.put("task_remark", jsonArray.getJSONObject(i).getString("taskRemark"));
                groupData.put("task_reminder", jsonArray.getJSONObject(i).getString("taskReminder"));
                groupData.put("task_start_date", jsonArray.getJSONObject(i).getString("taskStartDate"));
                groupData.put("task_status", jsonArray.getJSONObject(i).getString("taskStatus"));
                groupData.put("total_member_count", jsonArray.getJSONObject(i).getString("totalMemberCount"));
                groupData.put("user_task_status", jsonArray.getJSONObject(i).getString("userTaskStatus"));
                groupData.put("version", jsonArray.getJSONObject(i).getString("version"));
                // Each row is tagged GROUP_CHAT, which deleteSingleGroupTaskData treats as
                // removable, and is stamped with the current epoch time from Util.
                groupData.put("individual_type", "GROUP_CHAT");
                groupData.put("epoch_time", Util.epochTime());
                PostDataBase.saveGroupTask(context, groupData);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves each individual chat as a row in the same group task table, tagged INDIVIDUAL_CHAT so
     * the empty-group cleanup keeps it. Every key is put on each pass, so the reused ContentValues
     * carries nothing over between chats. company_id comes from the decrypted strCompanyId, not
     * from the response, and each row gets version 0 and an active member count of "1". A missing
     * key stops the loop, and earlier chats stay saved.
     */
    private void storeIndividualChatDetails(JSONArray individualChatArray) {
        try {
            ContentValues individualChat = new ContentValues();
            for (int i = 0; individualChatArray.length() > i; i++) {
                individualChat.put("group_task_active_member_count", "1");
                individualChat.put("company_id", strCompanyId);
                individualChat.put("id", individualChatArray.getJSONObject(i).getString("_id"));
                individualChat.put("name", individualChatArray.getJSONObject(i).getString("reciverUserName"));
                individualChat.put("individual_user_id", individualChatArray.getJSONObject(i).getString("reciverUserId"));
                individualChat.put("individual_dp_url", individualChatArray.getJSONObject(i).getString("reciverDpUrl"));
                individualChat.put("loggedInUserId", PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                individualChat.put("individual_type", "INDIVIDUAL_CHAT");
                individualChat.put("epoch_time", Util.epochTime());
                individualChat.put("is_secondary_admin", "false");
                individualChat.put("mobile_no", individualChatArray.getJSONObject(i).getString("mobileNo"));
                individualChat.put("version", 0);
                PostDataBase.saveGroupTask(context, individualChat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*---------------------------------------Check Connectivity----------------------------------*/
    public boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, no active network or any exception; it returns true
        // only when the active network reports connected.
        boolean isNetworkAvailable = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                isNetworkAvailable = activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }

    /*---------------------------------------Message Snack Bar----------------------------------*/
    public void displayMessage(String toastString, Activity activity) {
        // activity must have a content view, because the snackbar is attached to
        // android.R.id.content. The text is white and centered on the appbar_color background and
        // shown for LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), toastString, Snackbar.LENGTH_LONG);
        View snackbarLayout = snackbar.getView();
        snackbarLayout.setBackgroundResource(R.drawable.appbar_color);
        TextView tv = snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /* -------------------------------------------- Get Device ID  ----------------------------------- */
    public void createDeviceId(Context context) {
        // Each call stores a new random UUID through sessionManager, replacing any earlier device
        // id.
        String deviceId = UUID.randomUUID().toString();
        sessionManager.setDeviceId(deviceId);
    }


    /**
     * Acts only when context is an Activity that is not finishing, so no dialog is attached to a
     * closing window. The server's "message" field is matched against localized strings:
     * unauthorized_request exactly, and session_expired and privacy_policy_msg ignoring case. The
     * two session branches clear the session before showing an OK-only dialog that restarts at
     * PhoneNumberKT with a different mComing extra. Any other message, or JSON without "message",
     * does nothing.
     */
    public void logout(Context context, String response) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("message").equals(context.getString(R.string.unauthorized_request))) {
                    clearSessionData(context);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    alertDialogBuilder
                            .setTitle(context.getString(R.string.session_timeout))
                            .setMessage(context.getString(R.string.unauthorized_request_msg))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.ok), (dialog, id) -> {
                                Intent intent = new Intent(context, PhoneNumberKT.class);
                                intent.putExtra("mComing", "Unauthorized");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                dialog.dismiss();
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (jsonObject.getString("message").equalsIgnoreCase(context.getString(R.string.session_expired))) {
                    clearSessionData(context);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    alertDialogBuilder
                            .setTitle(context.getString(R.string.session_timeout))
                            .setMessage(context.getString(R.string.session_expired_msg))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.ok), (dialog, id) -> {
                                Intent intent = new Intent(context, PhoneNumberKT.class);
                                intent.putExtra("mComing", "Session Expired");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                dialog.dismiss();
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (jsonObject.getString("message").equalsIgnoreCase(context.getString(R.string.privacy_policy_msg))) {
                    String fromEffectedDate = jsonObject.getString("fromEffectedDate");
                    // The sheet is built only while bottomSheetDialog is null, and nothing here
                    // resets the field. One instance therefore shows the privacy sheet at most
                    // once, even if several responses ask for it.
                    if (bottomSheetDialog == null) {
                        bottomSheetDialog = new BottomSheetDialog(context);
                        View sheetView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
                        bottomSheetDialog.setContentView(sheetView);
                        bottomSheetDialog.setCancelable(false);
                        bottomSheetDialog.show();
                        Button btn_accept = sheetView.findViewById(R.id.btn_accept);
                        Button btn_decline = sheetView.findViewById(R.id.btn_decline);
                        TextView txt_pp_content = sheetView.findViewById(R.id.txt_pp_content);
                        TextView txt_read_pp = sheetView.findViewById(R.id.txt_read_pp);
                        // fromEffectedDate is placed between the two content strings exactly as
                        // the server sent it.
                        txt_pp_content.setText(context.getString(R.string.txt_pp_content1) + " " + fromEffectedDate + ". " + context.getString(R.string.txt_pp_content2));
                        Spannable spans = new SpannableString(context.getString(R.string.txt_read_pp));
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(context.getResources().getColor(R.color.colorAccent));
                            }
                        };
                        // The clickable range runs from character 23 to one before the end of the
                        // txt_read_pp text, so it depends on that string's length and wording in
                        // every locale.
                        spans.setSpan(clickableSpan, 23, spans.length() - 1, 0);
                        txt_read_pp.setText(spans);
                        txt_read_pp.setMovementMethod(LinkMovementMethod.getInstance());
                        // Accept closes the sheet first, then sends userId and companyId.
                        // callbackId must be set to PRIVACY_POLICY_ID before enqueue so that
                        // responseCallBack shows the reply message instead of treating it as a
                        // group list. Inside the lambda, this refers to the GroupTaskListAPI
                        // instance, so its onResponse handles the reply.
                        btn_accept.setOnClickListener(v -> {
                            try {
                                bottomSheetDialog.dismiss();
                                if (!ConnectionUtil.isNetworkAvailable(context)) {
                                    displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
                                } else {
                                    JSONObject requestData = new JSONObject();
                                    requestData.put("userId", PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                                    requestData.put("companyId", strCompanyId);
                                    callbackId = PRIVACY_POLICY_ID;
                                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData.toString());
                                    apiInterface.updatePrivacyPolicy(strCompanyId, body).enqueue(this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // Decline does not close the sheet; it opens the logout confirmation, and
                        // that dialog's cancel returns the user to the sheet.
                        btn_decline.setOnClickListener(v -> showConfirmationPopUp(context));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a response body according to callBackId. PRIVACY_POLICY_ID shows the reply's
     * "message" field. GROUP_LIST saves companyLocationTracking when present and runs
     * storeDataIntoDB. If a callback was given, it then reports onError for a JSON-null or empty
     * group list and onSuccess otherwise. A missing "aciveGroups" key throws at that check, so
     * neither callback method runs, and other callBackId values are ignored.
     */
    public void responseCallBack(String response, int statusCode, int callBackId) {
        // This branch applies only when statusCode is 401 or 406; onResponse handles those codes
        // itself and does not pass them in.
        if (statusCode == 401 || statusCode == 406) {
            logout(context, response);
        } else {
            if (callBackId == PRIVACY_POLICY_ID) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    displayMessage(jsonObject.getString("message"), (Activity) context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (callBackId == GROUP_LIST) {
                try {
                    JSONObject json = new JSONObject(response);
                    // comp_loc_access is updated only when the key is present, and
                    // clearSessionData removes it on logout.
                    if(json.has("companyLocationTracking")){
                        PrefsUtil.insertUpdatePrefBoolean(context, "login_details", "comp_loc_access", json.optBoolean("companyLocationTracking"));
                    }
                    storeDataIntoDB(response, callback);
                    if (callback != null) {
                        if ("null".equalsIgnoreCase(json.getString("aciveGroups")) || json.getJSONArray("aciveGroups").length() == 0) {
                            deleteSingleGroupTaskData();
                            callback.onError();
                        } else {
                            Util.printLog("GroupTaskListAPI", " group location Tracking:else: " + json.optBoolean("companyLocationTracking"));
                            callback.onSuccess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
