/*
 * Shows a dialog of the user's other active teams and, on a pick, runs the team switch as a chain
 * of asynchronous calls. Each Retrofit call enqueues this object as its callback, and onResponse
 * passes the body to handleResponse. handleResponse branches on the requestType field set just
 * before each call, so only one request may be in flight at a time. A pick disconnects the message
 * service, sends the switch request (type 1), stores the new token and team id, loads group tasks
 * then surveys, and fetches team settings (type 10). It then sends type 5 and may publish the
 * location before dismissing the dialog and finishing the activity.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.UserRegistration;
import com.beltara.adapter.CompanySwitchAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.interfaces.SuccessErrorCallback;
import com.beltara.interfaces.SuccessErrorInterface;
import com.beltara.models.CompaniesListPojo;
import com.beltara.models.HomeAddress;
import com.beltara.models.ListCompanyPojo;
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
import com.ralleria.calendar.pro.extensions.ContextKt;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the Callback for every enqueued call and as the adapter's selection callback, so both
 * network replies and row taps arrive here. onCreateDialog passes this fragment to the adapter
 * twice, once for each role.
 */
public class CompanySwitchList extends DialogFragment implements Callback<ResponseBody>, CompanySwitchAdapter.CompanyCallback {
    /**
     * Rows are appended directly to its public companies list in handleResponse, and
     * notifyDataSetChanged then redraws them.
     */
    private CompanySwitchAdapter companyAdapter;
    public RecyclerView companyList;
    /**
     * When true, a tap only stores the picked id through storeCompanyId and closes the dialog,
     * with no network switch. It is public and no method here assigns it, so the caller sets it
     * before the dialog is shown.
     */
    public boolean isSwitchMode;
    /**
     * Read from the user_info preferences in onCreateDialog and sent as mobileCountryCode in the
     * team list request body.
     */
    private String mobileCountryCode;
    /**
     * Read from the same preference file and sent as mobileNo next to the country code.
     */
    private String mobileNo;
    public ProgressBar progressBar;
    private SessionManager sessionManager;
    /**
     * Set just before each enqueue: 0 for the team list, 1 for the switch, 10 for device and user
     * info, and 5 for the last request. onResponse reads it when the reply arrives, so starting a
     * new call overwrites the type of one still pending.
     */
    private int requestType;
    private APIInterface apiInterface;
    /**
     * Static, so it outlives this dialog. It is set to true once the survey list step finishes,
     * whether that step succeeded or failed.
     */
    public static boolean switchCompleted;
    /**
     * Set when the user has just switched to another team (new team or accepted invitation).
     */
    public static boolean isTeamSwitched, isCompanySwitched;
    /**
     * Becomes true if the reply holds any active admin team, the current one included. When it
     * stays false, a placeholder row for creating a new team is added.
     */
    private boolean hasAdminCompany = false;
    /**
     * Plain-text token decrypted in onCreateDialog; it stays null if decryption throws. After a
     * switch, storeAccessToken replaces it with the new token, which later calls send as the
     * bearer.
     */
    private String accessToken = null;
    /**
     * Plain-text id of the current team, used as the path value in every request. The switch
     * handler replaces it with the picked team's id before the steps that follow the switch.
     */
    private String companyId = null;
    /**
     * Id passed to onCompanySelected. sendSwitchRequest sends it as the target team, and the
     * switch handler stores it as the new current team.
     */
    private String selectedCompanyId;
    /**
     * Encrypts under the aliases "accessToken" and "companyId"; getIv must be read right after
     * each encryptText to get the matching IV.
     */
    private EnCryptor encryptor;
    /**
     * Created only on API levels above 22 (LOLLIPOP_MR1), the only branch that uses it.
     */
    private DeCryptor decryptor;
    /**
     * Base64-decoded IV for the stored token; it is used only in onCreateDialog. storeAccessToken
     * declares a local of the same name, so this field is not touched there.
     */
    private byte[] accessTokenIv;
    /**
     * Decoded ciphertext of the stored token, used only to get accessToken in onCreateDialog.
     */
    private byte[] encryptedAccessToken;
    /**
     * Decoded ciphertext of the stored team id, used only to get companyId in onCreateDialog.
     */
    private byte[] encryptedCompanyId;
    /**
     * Decoded IV for the stored team id, read only in onCreateDialog.
     */
    private byte[] companyIdIv;
    /**
     * Overwritten from the "comingFrom" argument and only logged. Bundle.getString returns null
     * when the key is absent, which replaces the empty default.
     */
    private String comingFrom = "";
    /**
     * Hidden in onCreateDialog and not shown again anywhere in this class.
     */
    private TextView noCompanyText;
    /**
     * One-shot guards for the three steps after a switch, so a repeated callback cannot start
     * group tasks, surveys or device registration twice. They are only ever set to true, so one
     * dialog instance runs at most one post-switch chain.
     */
    private boolean groupTaskRequested;
    private boolean surveyListRequested;
    private boolean deviceInfoSent;


    /**
     * Loads the group task list and then the survey list, whatever the result.
     */
    private void loadGroupTasks(SwitchTeamResponsePojo switchTeamResponse) {
        // Both outcomes lead to the survey load, so a failed group task load does not stop the
        // switch. The response object is passed on because the survey success path needs its new
        // team id.
        new GroupTaskListAPI(requireActivity(), new SuccessErrorCallback() {
            @Override
            public void onError() {
                // surveyListRequested is set inside loadSurveyList, so the survey load runs once
                // even if both callbacks fire or one fires twice.
                if (!surveyListRequested)
                    loadSurveyList(switchTeamResponse);
            }

            @Override
            public void onSuccess() {
                if (!surveyListRequested)
                    loadSurveyList(switchTeamResponse);
            }
        });
    }

    /**
     * Loads the survey list, clears the team-specific session state and registers the device.
     */
    private void loadSurveyList(SwitchTeamResponsePojo switchTeamResponse) {
        // Set before the request starts, so the guard in loadGroupTasks already holds while this
        // call is in flight.
        surveyListRequested = true;
        new SurveyListAPI(requireActivity(), new SuccessErrorCallback() {
            @Override
            public void onError() {
                // The error path hides the progress bar but otherwise does what onSuccess does,
                // minus the office address restore: it clears the per-team keys and still
                // registers the device.
                progressBar.setVisibility(View.GONE);
                // By now companyId holds the new team, assigned in the switch handler before
                // loadGroupTasks, so the attendance bar flag is reset for that team.
                sessionManager.setAttendanceBarTeamBased(companyId, false);
                // Clears the per-team keys left over from the previous team, among them attendance
                // bar state, auto checkout and user status; the success path clears the same list.
                sessionManager.clearPref("home_address");
                sessionManager.clearPref("work_location_type");
                sessionManager.clearPref("isUserFlagged");
                sessionManager.clearPref("isDefaultOfficeAddress");
                sessionManager.clearPref("FreshLaunch");
                sessionManager.clearPref("AttendanceBar");
                sessionManager.clearPref("AttendanceBarText");
                sessionManager.clearPref("isAutoCheckout");
                sessionManager.clearPref("UserStatus");
                // Set before device registration, so it becomes true even if the later steps fail.
                switchCompleted = true;
                // deviceInfoSent keeps a repeated survey callback from registering the device a
                // second time.
                if (!deviceInfoSent) {
                    deviceInfoSent = true;
                    registerDeviceForCompany();
                }
            }

            @Override
            public void onSuccess() {
                // Left visible because the chain continues through registration and the user info
                // request to the exit step, which hides it.
                progressBar.setVisibility(View.VISIBLE);
                Util.printLog("CompanySwitchList", "companyId: " + companyId);
                sessionManager.setAttendanceBarTeamBased(companyId, false);
                sessionManager.clearPref("home_address");
                sessionManager.clearPref("work_location_type");
                sessionManager.clearPref("isUserFlagged");
                sessionManager.clearPref("isDefaultOfficeAddress");
                sessionManager.clearPref("FreshLaunch");
                sessionManager.clearPref("AttendanceBar");
                sessionManager.clearPref("AttendanceBarText");
                sessionManager.clearPref("isAutoCheckout");
                sessionManager.clearPref("UserStatus");
                // The cached map is keyed by team id, and the entry for the team just switched to
                // becomes the default office address. A missing key makes HashMap.get return null,
                // and that null is passed on.
                HashMap<String, ArrayList<OfficeAddress>> addresses = sessionManager.getLastCheckInOutAddress();
                if (addresses != null) {
                    ArrayList<OfficeAddress> address = addresses.get(switchTeamResponse.getData().getCompanyId());
                    sessionManager.setIsDefaultOfficeAddress(address);
                }
                switchCompleted = true;
                if (!deviceInfoSent) {
                    deviceInfoSent = true;
                    registerDeviceForCompany();
                }
            }
        });
    }

    /**
     * Sends the device id, type, OS and FCM token to getUserInfo under the new companyId and
     * token. The reply returns as type 10, which stores the team's settings and then calls
     * loadCompanyDetails.
     */
    private void registerDeviceForCompany() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", sessionManager.getDeviceId());
            jsonObject.put("deviceType", "MOBILE");
            jsonObject.put("deviceOs", "android");
            jsonObject.put("deviceToken", sessionManager.getFCMToken());
            // When offline, a message is shown, the window is released and the chain stops here.
            if (!ConnectionUtil.isNetworkAvailable(requireActivity())) {
                Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
                progressBar.setVisibility(View.GONE);
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                String requestJson = jsonObject.toString();
                RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
                // Set before enqueue so that onResponse routes the reply to the user info branch.
                requestType = 10;
                // The header value is "Bearer", a space, then the decrypted token; for a token
                // abc123 it reads "Bearer abc123".
                Call<ResponseBody> call = apiInterface.getUserInfo(companyId, data, "Bearer" + " " + accessToken);
                call.enqueue(CompanySwitchList.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to get CountryShortCodes for respective Country Codes
     *
     * @param countryCode - countryCode of the country
     * @return - returns countryShortCode of the respective country selected
     */
    private String getCountryIsoCode(String countryCode) {
        // Each entry of R.array.CountryCodes is read as a dial code, a comma, then an ISO code. An
        // entry without a comma makes indexOf return -1, and substring then throws.
        List<String> countries = Arrays
                .asList(getResources().getStringArray(R.array.CountryCodes));
        ArrayList<String> dialcode = new ArrayList<>();
        // Returned when no entry matches the given dial code.
        String countryShortCode = "IN";
        for (int i = 0; i < countries.size(); i++) {
            int index = countries.get(i).indexOf(",");
            dialcode.add(i, countries.get(i).substring(0, index));
        }
        // The loop has no break, so when several entries share a dial code the last one wins. For
        // example, countryCode "44" with an entry "44,GB" gives "GB". countryCode must not be
        // null, since equals is called on it.
        for (int i = 0; i < dialcode.size(); i++) {
            if (countryCode.equals(dialcode.get(i))) {
                int index = countries.get(i).indexOf(",");
                countryShortCode = countries.get(i).substring(index + 1);
            }
        }
        return countryShortCode;
    }

    /**
     * Method to get Flag Resource Id
     *
     * @param iso - iso
     * @return - returns flag resource id
     */
    private int getCountryFlagResId(String iso) {
        try {
            // Builds a drawable name such as flag_gb from GB, and Locale.ENGLISH keeps the
            // lower-casing independent of the device locale. getIdentifier returns 0 when no such
            // drawable exists, the same value returned on any exception.
            if (App.getInstance().getPackageName() != null) {
                return getResources().getIdentifier("flag_" + iso.toLowerCase(Locale.ENGLISH),
                        "drawable", App.getInstance().getPackageName());
            } else {
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * The last step of a switch. The location is published only when the user is checked in for
     * companyId and both live tracking flags are on; otherwise the dialog is dismissed and the
     * host activity finished at once.
     */
    private void sendLocationAndExit() {
        if (sessionManager.getLastCheckInFlag(companyId) && sessionManager.getLiveTracking() && sessionManager.getTrackLiveUser()) {
            try {
                // Location.lastLatLng is expected as "lat,lng", and any other number of parts
                // sends 0.0 for both. A null value throws here, and the catch below only releases
                // the window, leaving the dialog open.
                String[] latLong = Location.lastLatLng.split(",");
                // Without a connected message service nothing is published, and the exit happens
                // directly.
                if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                    String topic = MqttUtil.getBackendTopic();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "USER_CURRENT_LOCATION");
                    jsonObject.put("location", Location.completeAddress);
                    if (latLong.length == 2) {
                        if (latLong[0] != null) {
                            jsonObject.put("latitude", latLong[0]);
                        } else {
                            jsonObject.put("latitude", 0.0);
                        }
                        if (latLong[1] != null) {
                            jsonObject.put("longitude", latLong[1]);
                        } else {
                            jsonObject.put("longitude", 0.0);
                        }
                    } else {
                        jsonObject.put("latitude", 0.0);
                        jsonObject.put("longitude", 0.0);
                    }
                    jsonObject.put("attendanceId", sessionManager.getAttendanceId());
                    jsonObject.put("companyId", companyId);
                    jsonObject.put("userId", PrefsUtil.fetchPrefString(requireActivity(), "user_info", "user_id"));
                    jsonObject.put("dateTime", DateUtil.getDateTime());
                    jsonObject.put("uuid", UUID.randomUUID().toString());
                    jsonObject.put("topic", topic);
                    jsonObject.put("clientId", PrefsUtil.fetchPrefString(requireActivity(), "user_info", "client_id"));
                    jsonObject.put("epochTime", Util.epochTime());
                    jsonObject.put("otherDetails", "");
                    // Published as the UTF-8 bytes of the JSON text to the backend topic, which is
                    // also written into the payload itself.
                    byte[] encodedBytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                    MessageService.getInstance().publishSuccessErrorCallback(encodedBytes, topic, 1, new SuccessErrorInterface() {
                        @Override
                        public void onError() {
                            // A failed publish only hides the progress bar and releases the
                            // window; the dialog stays open and the activity keeps running.
                            progressBar.setVisibility(View.GONE);
                            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }

                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            CompanySwitchList.this.dismiss();
                            requireActivity().finish();
                        }
                    });
                } else {
                    progressBar.setVisibility(View.GONE);
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    CompanySwitchList.this.dismiss();
                    requireActivity().finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                progressBar.setVisibility(View.GONE);
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            CompanySwitchList.this.dismiss();
            requireActivity().finish();
        }
    }

    /**
     * Posts an empty JSON body under the new companyId. A 200 reply, or any code other than 401,
     * 406, 412 and 500, reaches the type 5 branch and so sendLocationAndExit.
     */
    public void loadCompanyDetails() {
        if (!ConnectionUtil.isNetworkAvailable(requireActivity())) {
            Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
            progressBar.setVisibility(View.GONE);
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            requestType = 5;
            Call<ResponseBody> call = apiInterface.resendGroupInvitationWithBody(companyId, data, "Bearer" + " " + accessToken);
            call.enqueue(CompanySwitchList.this);
        }
    }

    // Handle API Response
    private void handleResponse(String response, int responseCode, int requestType) {
        // Dispatches on the requestType captured by onResponse. Any exception in a branch lands in
        // the outer catch, which only prints the stack trace, so the chain stops where it failed.
        try {
            if (requestType == 0) {
                // NO_INTERNET is compared against the whole body as a literal string.
                if (response.equals("NO_INTERNET")) {
                    Util.displayMessage("No Internet connection", requireActivity());
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    if (responseCode == 412 || responseCode == 500) {
                        JSONObject errorObject = new JSONObject(response);
                        Util.displayMessage(errorObject.getString("message"), requireActivity());
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (isSwitchMode) {
                            sessionManager.clearPref("companyId");
                            sessionManager.clearPref("encryptionCIIV");
                            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    } else {
                        // Rows are built in passes so that the list reads in this order: other
                        // active teams where the user is admin, then the create-team placeholder
                        // if the user is admin nowhere, then other active teams where the user is
                        // a plain user.
                        Gson gson = new Gson();
                        ListCompanyPojo companyListPojo = gson.fromJson(response, ListCompanyPojo.class);
                        String userCompanyId = companyId;
                        for (int i = 0; i < companyListPojo.getCompaniesList().length; i++) {
                            String company_id = companyListPojo.getCompaniesList()[i].getCompanyId();
                            String company_name = companyListPojo.getCompaniesList()[i].getCompanyName();
                            // The current team is never listed; it only counts toward
                            // hasAdminCompany. For example, teams A (current, admin), B (admin)
                            // and C (user) give rows B then C, with no placeholder.
                            if (!company_id.equals(userCompanyId) &&
                                    companyListPojo.getCompaniesList()[i].getUserStatus().equals("ACTIVE") &&
                                    companyListPojo.getCompaniesList()[i].getRoleId().equals("admin")) {
                                CompaniesListPojo companiesPojo = new CompaniesListPojo();
                                companiesPojo.setCompanyId(company_id);
                                companiesPojo.setCompanyName(company_name);
                                companiesPojo.setRoleId(companyListPojo.getCompaniesList()[i].getRoleId());
                                companyAdapter.companies.add(companiesPojo);
                                hasAdminCompany = true;
                            }
                            if (company_id.equals(userCompanyId) && companyListPojo.getCompaniesList()[i].getUserStatus().equals("ACTIVE") &&
                                    companyListPojo.getCompaniesList()[i].getRoleId().equals("admin")) {
                                hasAdminCompany = true;
                            }
                        }
                        // With no admin team the first pass added nothing, so the placeholder with
                        // id "0" lands at position 0, the position onCompanySelected checks.
                        if (!hasAdminCompany) {
                            CompaniesListPojo companiesPojo = new CompaniesListPojo();
                            companiesPojo.setCompanyId("0");
                            companiesPojo.setCompanyName(getString(R.string.add_new_team));
                            companiesPojo.setRoleId("admin");
                            companyAdapter.companies.add(companiesPojo);
                        }
                        for (int i = 0; i < companyListPojo.getCompaniesList().length; i++) {
                            String company_id = companyListPojo.getCompaniesList()[i].getCompanyId();
                            String company_name = companyListPojo.getCompaniesList()[i].getCompanyName();
                            if (!company_id.equals(companyId) &&
                                    companyListPojo.getCompaniesList()[i].getUserStatus().equals("ACTIVE") &&
                                    companyListPojo.getCompaniesList()[i].getRoleId().equals("user")) {
                                CompaniesListPojo companiesPojo = new CompaniesListPojo();
                                companiesPojo.setCompanyId(company_id);
                                companiesPojo.setCompanyName(company_name);
                                companiesPojo.setRoleId(companyListPojo.getCompaniesList()[i].getRoleId());
                                companyAdapter.companies.add(companiesPojo);
                            }
                        }
                        // The list is empty only when the user is an active admin of the current
                        // team and has no other active admin or user team, because the placeholder
                        // fills it in every other case.
                        if (companyAdapter.companies.size() == 0) {
                            CompanySwitchList.this.dismiss();
                            // The dialog is closed, and a non-cancellable alert with
                            // message_no_team is shown instead.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                            builder.setMessage(getString(R.string.message_no_team))
                                    .setPositiveButton("OK", (dialog, i2) ->
                                            CompanySwitchList.this.dismiss())
                                    .setCancelable(false).show();
                        }
                        companyAdapter.notifyDataSetChanged();
                        // company_count stores the full length of the reply, counting inactive and
                        // current teams, not the number of rows shown.
                        PrefsUtil.insertUpdatePrefInt(getActivity(), "user_info", "company_count",
                                companyListPojo.getCompaniesList().length);
                        // The raw reply is saved to company_list.txt in app-private storage.
                        // FileWriter truncates any earlier content, and the finally block closes
                        // it even if write throws.
                        File companyFile = new File(getActivity().getFilesDir(), "company_list.txt");
                        if (!companyFile.exists()) {
                            companyFile.createNewFile();
                        }
                        FileWriter fw = new FileWriter(companyFile);
                        try {
                            fw.write(response);
                            fw.flush();
                        } finally {
                            fw.close();
                        }
                    }
                }
            } else if (requestType == 1) {
                if (response.equals("NO_INTERNET")) {
                    Util.displayMessage("No Internet connection", requireActivity());
                } else {
                    // An error reply to the switch shows the server message when one is present
                    // and closes the dialog.
                    if (responseCode == 412 || responseCode == 500 || responseCode == 401) {
                        JSONObject errorObject = new JSONObject(response);
                        if (errorObject.has("message"))
                            Util.displayMessage(errorObject.getString("message"), requireActivity());
                        CompanySwitchList.this.dismiss();
                        // The whole body is compared with the two expiry texts. On a match, the
                        // login button clears the login flag and token, then starts PhoneNumberKT
                        // in a fresh task that replaces the current one.
                        if ("Access token has expired".equals(response) || "Access token does not exists".equals(response)) {
                            CompanySwitchList.this.dismiss();
                            sessionManager.clearPref("FreshLaunch");
                            sessionManager.clearPref("AttendanceBar");
                            sessionManager.clearPref("AttendanceBarText");
                            sessionManager.clearPref("isAutoCheckout");
                            sessionManager.clearPref("UserStatus");
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);
                            builder.setMessage(getActivity().getString(R.string.session_expired_login_again))
                                    .setPositiveButton(getActivity().getString(R.string.login), (dialog, id) -> {
                                        PrefsUtil.insertUpdatePrefBoolean(getActivity(), "login_details", "login_status", false);
                                        PrefsUtil.removePref(getActivity(), "login_details", "access_token");
                                        Intent intent = new Intent(getActivity(), PhoneNumberKT.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }).setCancelable(false).show();
                        }
                    } else {
                        try {
                            // setUserInfoPref is given the switch reply and the current companyId;
                            // the chain continues only when it returns true.
                            boolean status = Util.setUserInfoPref(getActivity(), response, companyId, "", "");
                            if (status) {
                                // disconnectMessageService stopped the service before the switch,
                                // so it is started again unless it is both running and connected.
                                if (!MessageService.isMessageServiceRunning || !MessageService.isConnectedToServer) {
                                    getContext().startService(new Intent(getContext(), MessageService.class));
                                }
                                PrefsUtil.insertUpdatePrefBoolean(getActivity(), "login_details", "login_status", true);
                                try {
                                    // Cancels all of this app's notifications; a failure here is
                                    // swallowed so the switch goes on.
                                    NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                    nm.cancelAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Gson gson = new Gson();
                                SwitchTeamResponsePojo switchTeamResponse = gson.fromJson(response, SwitchTeamResponsePojo.class);
                                try {
                                    // Both values are encrypted, stored and read back. companyId
                                    // is then overwritten with selectedCompanyId below, so the
                                    // stored current team ends up being the id picked in the list.
                                    accessToken = storeAccessToken(switchTeamResponse.getAccessToken());
                                    companyId = storeCompanyId(switchTeamResponse.getData().getCompanyId());
                                    // Store the selected company id as the current one
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        // Above API 22 the picked id is encrypted, its IV stored,
                                        // and the stored copy read back and decrypted, so
                                        // companyId holds exactly what was persisted. Below that
                                        // the id is stored in plain form, and companyId keeps the
                                        // value from storeCompanyId.
                                        byte[] encryptedSelectedId = encryptor.encryptText("companyId", selectedCompanyId);
                                        byte[] selectedIdIv = encryptor.getIv();
                                        sessionManager.setCompanyId(encryptedSelectedId, selectedCompanyId);
                                        sessionManager.setCompanyIdIV(selectedIdIv, selectedCompanyId);
                                        byte[] encryptedData = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                                        byte[] encryptedIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                                        companyId = decryptor.decryptData("companyId", encryptedData, encryptedIv);
                                    } else {
                                        sessionManager.setCompanyId(null, selectedCompanyId);
                                        sessionManager.setCompanyIdIV(null, selectedCompanyId);
                                    }
                                    // The calendar (its events widget too) lists this user's events in the new team.
                                    ContextKt.getConfig(getActivity()).setCompanyId(companyId);
                                    ContextKt.getConfig(getActivity()).setUserId(PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id"));
                                    ContextKt.updateWidgets(getActivity());
                                } catch (Exception e) {
                                    // A failure in storing or in the calendar update is only
                                    // logged, and group tasks are still loaded.
                                    Util.printLog("CompanySwitchList", "Exception");
                                }
                                Util.printLog("CompanySwitchList", "Group List API- call");
                                // groupTaskRequested keeps a repeated switch reply from starting a
                                // second chain.
                                if (!groupTaskRequested) {
                                    groupTaskRequested = true;
                                    loadGroupTasks(switchTeamResponse);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (requestType == 5) {
                // The body of the type 5 reply is not read; its arrival alone starts the exit
                // step.
                sendLocationAndExit();
            } else if (requestType == 7) {
                // Unsubscribes from each topic in groupTopicName and, after the last one,
                // disconnects the message service, which then sends the switch request. An empty
                // array or a missing key ends here with nothing sent.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("groupTopicName")) {
                    JSONArray topicNames = jsonObject.getJSONArray("groupTopicName");
                    int length = topicNames.length();
                    for (int i = 0; i < topicNames.length(); i++) {
                        MessageService.getInstance().unSubscribe(topicNames.getString(i));
                        if (i == length - 1) {
                            disconnectMessageService();
                        }
                    }
                }
            } else if (requestType == 10) {
                // faceRecognition, baseImageUrl, enableHierarchy and isBaseImageApproved are read
                // without has checks. If one is absent, get throws and the outer catch ends the
                // chain before loadCompanyDetails.
                JSONObject jsonObject = new JSONObject(response);
                // String.valueOf keeps whatever JSON type arrives as text; for example, true
                // becomes "true".
                String faceRecognition = String.valueOf(jsonObject.get("faceRecognition"));
                String baseImgURL = String.valueOf(jsonObject.get("baseImageUrl"));
                String enableHierarchy = String.valueOf(jsonObject.get("enableHierarchy"));
                if (jsonObject.has("isUserReportingManager"))
                    sessionManager.setIsUserReportingManager(jsonObject.getBoolean("isUserReportingManager"));
                if (jsonObject.has("userCanEditProfile"))
                    sessionManager.setUserCanEditProfile(jsonObject.getBoolean("userCanEditProfile"));
                if (jsonObject.has("disableAutobroadcasting"))
                    sessionManager.setDisableAutoBroadCasting(jsonObject.getBoolean("disableAutobroadcasting"));
                if (jsonObject.has("allowCallMerging"))
                    sessionManager.setAllowCallMerging(jsonObject.getBoolean("allowCallMerging"));
                if (jsonObject.has("individualChatStatus"))
                    sessionManager.setIndividualChatStatus(jsonObject.getBoolean("individualChatStatus"));
                // The user's own dashboard preference wins over the team's, and an empty string
                // counts as unset. With neither set, "group" is passed, which saveDashboardFilter
                // maps to FILTER_ALL.
                if (jsonObject.has("dashboardPreferenceUser") && !jsonObject.getString("dashboardPreferenceUser").equals(""))
                    saveDashboardFilter(jsonObject.getString("dashboardPreferenceUser"));
                else if (jsonObject.has("dashboardPreferenceTeam") && !jsonObject.getString("dashboardPreferenceTeam").equals(""))
                    saveDashboardFilter(jsonObject.getString("dashboardPreferenceTeam"));
                else
                    saveDashboardFilter("group");
                PrefsUtil.insertUpdatePrefString(requireActivity(), "login_details", "face_recognition", faceRecognition);
                PrefsUtil.insertUpdatePrefString(requireActivity(), "login_details", "base_image_ur", baseImgURL);
                PrefsUtil.insertUpdatePrefString(requireActivity(), "user_info", "isBaseImageApproved", jsonObject.getString("isBaseImageApproved"));
                PrefsUtil.insertUpdatePrefString(requireActivity(), "user_info", "enable_hierarchy", enableHierarchy);
                try {
                    // A homeAddress that is not a JSON object, including JSON null, clears the
                    // stored home address and coordinates.
                    if (jsonObject.has("homeAddress") && jsonObject.get("homeAddress") != null && jsonObject.get("homeAddress") instanceof JSONObject) {
                        JSONObject addrsObj = jsonObject.getJSONObject("homeAddress");
                        HomeAddress homeAddress = new HomeAddress();
                        if (addrsObj.has("address") && addrsObj.get("address") instanceof String)
                            homeAddress.setAddress(addrsObj.getString("address"));
                        if (addrsObj.has("homeName") && addrsObj.get("homeName") instanceof String)
                            homeAddress.setHomeName(addrsObj.getString("homeName"));
                        if (addrsObj.has("locality") && addrsObj.get("locality") instanceof String)
                            homeAddress.setLocality(addrsObj.getString("locality"));
                        if (addrsObj.has("state") && addrsObj.get("state") instanceof String)
                            homeAddress.setState(addrsObj.getString("state"));
                        if (addrsObj.has("city") && addrsObj.get("city") instanceof String)
                            homeAddress.setCity(addrsObj.getString("city"));
                        if (addrsObj.has("country") && addrsObj.get("country") instanceof String)
                            homeAddress.setCountry(addrsObj.getString("country"));
                        if (addrsObj.has("pinCode") && addrsObj.get("pinCode") instanceof String)
                            homeAddress.setPinCode(addrsObj.getString("pinCode"));
                        // The coordinate list is set again after each value, so it ends up holding
                        // the full array. The home point is saved as its first two values joined
                        // by a comma; for example, [12.5, 77.1] gives "12.5,77.1". This needs at
                        // least two values.
                        if (addrsObj.has("coordinates") && addrsObj.get("coordinates") != null) {
                            JSONArray jsonArray = addrsObj.getJSONArray("coordinates");
                            if (jsonArray != null) {
                                ArrayList<Double> coordinate = new ArrayList<>();
                                for (int i = 0; jsonArray.length() > i; i++) {
                                    coordinate.add(jsonArray.getDouble(i));
                                    homeAddress.setCoordinate(coordinate);
                                }
                            }
                        }
                        // An empty address string stores an empty address and empty coordinates
                        // instead of keeping the old ones.
                        if (!homeAddress.getAddress().isEmpty()) {
                            if (homeAddress.getCoordinate() != null)
                                sessionManager.setHomeLatLng(String.valueOf(homeAddress.getCoordinate().get(0)) + "," + String.valueOf(homeAddress.getCoordinate().get(1)));
                            sessionManager.setHomeAddress(homeAddress.getAddress());
                        } else {
                            sessionManager.setHomeLatLng("");
                            sessionManager.setHomeAddress("");
                        }
                    } else {
                        sessionManager.setHomeLatLng("");
                        sessionManager.setHomeAddress("");
                    }
                    // Only entries whose isDefault is true are kept. Each entry must carry
                    // isDefault, since getBoolean throws otherwise, and the catch below then skips
                    // every remaining setting along with loadCompanyDetails.
                    if (jsonObject.has("officeAddress") && jsonObject.get("officeAddress") != null && jsonObject.get("officeAddress") instanceof JSONArray) {
                        JSONArray offAddressObj = jsonObject.getJSONArray("officeAddress");
                        if (offAddressObj != null) {
                            List<OfficeAddress> officeAddress = new ArrayList<>();
                            for (int i = 0; offAddressObj.length() > i; i++) {
                                if (offAddressObj.getJSONObject(i).getBoolean("isDefault")) {
                                    OfficeAddress office = new OfficeAddress();
                                    if (offAddressObj.getJSONObject(i).has("branchName") && offAddressObj.getJSONObject(i).get("branchName") instanceof String)
                                        office.setBranchName(offAddressObj.getJSONObject(i).getString("branchName"));
                                    if (offAddressObj.getJSONObject(i).has("addressId") && offAddressObj.getJSONObject(i).get("addressId") instanceof String)
                                        office.setAddressId(offAddressObj.getJSONObject(i).getString("addressId"));
                                    if (offAddressObj.getJSONObject(i).has("officeName") && offAddressObj.getJSONObject(i).get("officeName") instanceof String)
                                        office.setOfficeName(offAddressObj.getJSONObject(i).getString("officeName"));
                                    if (offAddressObj.getJSONObject(i).has("address") && offAddressObj.getJSONObject(i).get("address") instanceof String)
                                        office.setAddress(offAddressObj.getJSONObject(i).getString("address"));
                                    if (offAddressObj.getJSONObject(i).has("isDefault") && (offAddressObj.getJSONObject(i).get("isDefault") instanceof Boolean || offAddressObj.getJSONObject(i).get("isDefault") instanceof String))
                                        office.setIsDefault(offAddressObj.getJSONObject(i).getBoolean("isDefault"));
                                    if (offAddressObj.getJSONObject(i).has("locality") && offAddressObj.getJSONObject(i).get("locality") instanceof String)
                                        office.setLocality(offAddressObj.getJSONObject(i).getString("locality"));
                                    if (offAddressObj.getJSONObject(i).has("state") && offAddressObj.getJSONObject(i).get("state") instanceof String)
                                        office.setState(offAddressObj.getJSONObject(i).getString("state"));
                                    if (offAddressObj.getJSONObject(i).has("city") && offAddressObj.getJSONObject(i).get("city") instanceof String)
                                        office.setCity(offAddressObj.getJSONObject(i).getString("city"));
                                    if (offAddressObj.getJSONObject(i).has("country") && offAddressObj.getJSONObject(i).get("country") instanceof String)
                                        office.setCountry(offAddressObj.getJSONObject(i).getString("country"));
                                    if (offAddressObj.getJSONObject(i).has("pinCode") && offAddressObj.getJSONObject(i).get("pinCode") instanceof String)
                                        office.setPinCode(offAddressObj.getJSONObject(i).getString("pinCode"));
                                    if (offAddressObj.getJSONObject(i).has("coordinates") && offAddressObj.getJSONObject(i).get("coordinates") != null) {
                                        JSONArray jsonArray = offAddressObj.getJSONObject(i).getJSONArray("coordinates");
                                        ArrayList<Double> coordinate2 = new ArrayList<>();
                                        for (int c = 0; jsonArray.length() > c; c++) {
                                            coordinate2.add(jsonArray.getDouble(c));
                                            office.setCoordinate(coordinate2);
                                        }
                                    }
                                    officeAddress.add(office);
                                    // The growing list is saved after each default entry, so the
                                    // last save holds all of them. If no entry is default, nothing
                                    // is saved and the earlier value stays.
                                    sessionManager.setBaseOfficeAddress(officeAddress);
                                }
                            }
                        } else {
                            sessionManager.setBaseOfficeAddress(null);
                        }
                    } else {
                        // A missing or non-array officeAddress clears the base office address.
                        sessionManager.setBaseOfficeAddress(null);
                    }
                    // Each remaining setting is copied only when its key is present, so an absent
                    // key leaves the previously stored value in place.
                    if (jsonObject.has("isAllowToCreateGroup"))
                        PrefsUtil.insertUpdatePrefBoolean(getActivity(), "user_info", "allowed_create_grp",
                                jsonObject.getBoolean("isAllowToCreateGroup"));
                    if (jsonObject.has("teamWorkingHour"))
                        sessionManager.setTeamWorkingTime(jsonObject.getInt("teamWorkingHour"));
                    if (jsonObject.has("offlineAttendanceSMSKey"))
                        sessionManager.setOfflineAttendanceSMSKey(jsonObject.getString("offlineAttendanceSMSKey"));
                    if (jsonObject.has("offlineAttendanceToNumber"))
                        sessionManager.setOfflineAttendanceToNumber(jsonObject.getString("offlineAttendanceToNumber"));
                    if (jsonObject.has("offlineAttendanceToNumber"))
                        sessionManager.setOfflineAttendanceToNumber(jsonObject.getString("offlineAttendanceToNumber"));
                    if (jsonObject.has("isLiveTracking"))
                        sessionManager.setLiveTracking(jsonObject.getBoolean("isLiveTracking"));
                    if (jsonObject.has("isAutoCheckout"))
                        sessionManager.setAutoCheckout(jsonObject.getBoolean("isAutoCheckout"));
                    if (jsonObject.has("isTrackLiveUser"))
                        sessionManager.setTrackLiveUser(jsonObject.getBoolean("isTrackLiveUser"));
                    if (jsonObject.has("distanceTrackingValue"))
                        sessionManager.setDistanceTrackingValue(jsonObject.getInt("distanceTrackingValue"));
                    if (jsonObject.has("isUserFlagged"))
                        sessionManager.setFalggedUser(jsonObject.getBoolean("isUserFlagged"));
                    if (jsonObject.has("supportAdminMobile")) {
                        String supportAdminMobile = jsonObject.getString("supportAdminMobile");
                        sessionManager.setAdminNumber(supportAdminMobile);
                    }
                    if (jsonObject.has("supportAdminEmail")) {
                        String supportAdminEmail = jsonObject.getString("supportAdminEmail");
                        sessionManager.setAdminEmail(supportAdminEmail);
                    }
                    if (jsonObject.has("isScreenShotEnable")) {
                        boolean isScreenShotEnable = jsonObject.getBoolean("isScreenShotEnable");
                        sessionManager.setScreenshotEnabled(isScreenShotEnable);
                    }
                    if (jsonObject.has("isPlanExpired")) {
                        boolean isPlanExpired = jsonObject.getBoolean("isPlanExpired");
                        sessionManager.setPlanExpired(isPlanExpired);
                    }
                    if (jsonObject.has("planName")) {
                        String planName = jsonObject.getString("planName");
                        sessionManager.setPlanName(planName);
                    }
                    if (jsonObject.has("enableGallery")) {
                        boolean showTeamGalleryMenu = jsonObject.getBoolean("enableGallery");
                        sessionManager.setTeamGalleryOption(showTeamGalleryMenu);
                    }
                    if (jsonObject.has("transferRoleStatus")) {
                        String transferRoleStatus = jsonObject.getString("transferRoleStatus");
                        sessionManager.setTransferTAStatus(transferRoleStatus);
                    }
                    if (jsonObject.has("isAllowToInviteUsers"))
                        PrefsUtil.insertUpdatePrefBoolean(getActivity(), "user_info", "allowed_invite_users",
                                jsonObject.getBoolean("isAllowToInviteUsers"));
                    if (jsonObject.has("isAllowToUploadLead"))
                        PrefsUtil.insertUpdatePrefBoolean(getActivity(), "user_info", "allowed_upload_lead",
                                jsonObject.getBoolean("isAllowToUploadLead"));
                    if (jsonObject.has("invitedBy"))
                        PrefsUtil.insertUpdatePrefString(getActivity(), "user_info", "invited_by",
                                jsonObject.getString("invitedBy"));
                    jsonObject.has("accessToken");
                    if (jsonObject.has("clientId"))
                        PrefsUtil.insertUpdatePrefString(getActivity(), "user_info", "client_id",
                                jsonObject.getString("clientId"));
                    if (jsonObject.has("invitedUserCount"))
                        PrefsUtil.insertUpdatePrefInt(getActivity(), "user_info", "invited_user_count",
                                jsonObject.getInt("invitedUserCount"));
                    if (jsonObject.has("companyCount"))
                        PrefsUtil.insertUpdatePrefInt(getActivity(), "user_info", "company_count",
                                jsonObject.getInt("companyCount"));
                    if (jsonObject.has("isPlanExpired")) {
                        boolean isPlanExpired = jsonObject.getBoolean("isPlanExpired");
                        sessionManager.setPlanExpired(isPlanExpired);
                    }
                    if (jsonObject.has("planName")) {
                        String planName = jsonObject.getString("planName");
                        sessionManager.setPlanName(planName);
                    }
                    // UserApprovedStatus "pending" marks the user as pending, and "approved"
                    // stores an empty status; any other value leaves the status unchanged.
                    if (jsonObject.has("data")) {
                        if (jsonObject.getJSONObject("data").has("UserApprovedStatus")) {
                            if (jsonObject.getJSONObject("data").getString("UserApprovedStatus").equals("pending")) {
                                sessionManager.setUserStatus("pending");
                            } else if (jsonObject.getJSONObject("data").getString("UserApprovedStatus").equals("approved")) {
                                sessionManager.setUserStatus("");
                            }
                        }
                    }
                    // Reached only when every step above succeeded; it starts the final type 5
                    // request.
                    loadCompanyDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Above API 22, encrypts with the "companyId" alias, stores the ciphertext and IV, then
     * decodes and decrypts the stored copy, so the return value matches what a later read gives.
     * Below that, the id is stored and returned in plain form. Any exception returns the empty
     * string.
     */
    private String storeCompanyId(String companyId) {
        String key = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                byte[] encryptedCompanyId = encryptor.encryptText("companyId", companyId);
                byte[] companyIdIv = encryptor.getIv();
                sessionManager.setCompanyId(encryptedCompanyId, companyId);
                sessionManager.setCompanyIdIV(companyIdIv, companyId);
                byte[] encryptedData = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                key = decryptor.decryptData("companyId", encryptedData, companyIdIv);
            } else {
                sessionManager.setCompanyId(null, companyId);
                sessionManager.setCompanyIdIV(null, companyId);
                key = companyId;
            }
        } catch (Exception e) {
            Util.printLog("CompanySwitchList", "Exception");
        }
        try {
            Util.printLog("CompanySwitchList", "Encrypted Key: " + this.companyId);
        } catch (Exception e) {
            Util.printLog("CompanySwitchList", "Exception");
        }
        return key;
    }

    /**
     * Performs the same store-and-read-back round trip as storeCompanyId with the "accessToken"
     * alias, and returns the empty string if any step throws.
     */
    private String storeAccessToken(String accessToken) {
        String key = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                byte[] encryptedKey = encryptor.encryptText("accessToken", accessToken);
                // This local shadows the field, so the field keeps the IV read in onCreateDialog.
                byte[] accessTokenIv = encryptor.getIv();
                sessionManager.setAccessToken(encryptedKey, accessToken);
                sessionManager.setAccessTokenIV(accessTokenIv, accessToken);
                byte[] encryptedData = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                key = decryptor.decryptData("accessToken", encryptedData, accessTokenIv);
            } else {
                sessionManager.setAccessToken(null, accessToken);
                sessionManager.setAccessTokenIV(null, accessToken);
                key = accessToken;
            }
        } catch (Exception e) {
            Util.printLog("CompanySwitchList", "Exception");
        }
        return key;
    }

    /**
     * Sends the switch request only after the message service has disconnected. If the service is
     * neither running nor connected, the switch request is sent at once.
     */
    private void disconnectMessageService() {
        try {
            // Either flag counts as a live service. A successful disconnect stops the service and
            // sends the switch; a failed one also stops it, but abandons the switch and releases
            // the window.
            if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
                MessageService.getInstance().disconnectMQTT(new DisconnectInterface() {
                    @Override
                    public void onError() {
                        requireContext().stopService(new Intent(getContext(), MessageService.class));
                        progressBar.setVisibility(View.GONE);
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                    @Override
                    public void onSuccess() {
                        requireContext().stopService(new Intent(getContext(), MessageService.class));
                        sendSwitchRequest();
                    }
                });
            } else {
                sendSwitchRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the switch request for the selected team, handled as requestType 1.
     */
    private void sendSwitchRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body names the target team, while the path and token still belong to the current
            // team, since companyId and accessToken are replaced only after the reply.
            jsonObject.put("companyId", selectedCompanyId);
            // When offline, the switch is dropped and the window released; any service stopped in
            // disconnectMessageService stays stopped.
            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
                progressBar.setVisibility(View.GONE);
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                String requestData = jsonObject.toString();
                RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData);
                requestType = 1;
                Call<ResponseBody> call = apiInterface.switchAccount(companyId, data, "Bearer" + " " + accessToken);
                call.enqueue(CompanySwitchList.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the dashboard filter matching the given preference
     */
    private void saveDashboardFilter(String dashboardPreference) {
        // Matching is case-insensitive: "Lead" gives 3, "TASK" gives 1, and any other text, such
        // as "group" or an empty string, gives 0.
        final int FILTER_ALL = 0;
        final int FILTER_TASK = 1;
        final int FILTER_FORM = 2;
        final int FILTER_LEAD = 3;
        int dashboard_filter;

        if (dashboardPreference.equalsIgnoreCase("task")) {
            dashboard_filter = FILTER_TASK;
        } else if (dashboardPreference.equalsIgnoreCase("form")) {
            dashboard_filter = FILTER_FORM;
        } else if (dashboardPreference.equalsIgnoreCase("lead")) {
            dashboard_filter = FILTER_LEAD;
        } else {
            dashboard_filter = FILTER_ALL;
        }
        // Each case writes the chosen number to both the session manager and the "settings"
        // preference file under dashboard_filter.
        switch (dashboard_filter) {
            case FILTER_ALL: // FILTER_ALL
                sessionManager.setDashboardFilter(FILTER_ALL);
                PrefsUtil.insertUpdatePrefInt(getActivity(), "settings", "dashboard_filter", FILTER_ALL);
                break;
            case FILTER_TASK: // FILTER_TASK
                sessionManager.setDashboardFilter(FILTER_TASK);
                PrefsUtil.insertUpdatePrefInt(getActivity(), "settings", "dashboard_filter", FILTER_TASK);
                break;
            case FILTER_FORM: // FILTER_FORM
                sessionManager.setDashboardFilter(FILTER_FORM);
                PrefsUtil.insertUpdatePrefInt(getActivity(), "settings", "dashboard_filter", FILTER_FORM);
                break;
            case FILTER_LEAD:// FILTER_LEAD
                sessionManager.setDashboardFilter(FILTER_LEAD);
                PrefsUtil.insertUpdatePrefInt(getActivity(), "settings", "dashboard_filter", FILTER_LEAD);
                break;
        }
    }

    @Override
    public void onCompanySelected(String item, int position) {
        // Kept before branching, so sendSwitchRequest and the switch handler can use it later.
        selectedCompanyId = item;
        try {
            // In switch mode a pick only updates the stored current team, with no server call, and
            // the dialog closes.
            if (isSwitchMode) {
                storeCompanyId(item);
                this.dismiss();
            } else if (position == 0 && (item.equals(getString(R.string.add_new_team)) || item.equals("0"))) {
                //Navigate Create Company page
                String countryCode = PrefsUtil.fetchPrefString(getActivity(), "user_info", "mobile_country_code");
                // The placeholder row built in handleResponse has id "0" and sits at position 0.
                // Choosing it opens UserRegistration, prefilled with the stored mobile number,
                // dial code, flag id and user name, instead of switching.
                String iso = getCountryIsoCode(countryCode);
                int countryFlagId = getCountryFlagResId(iso);
                Intent createTeam = new Intent(getActivity(), UserRegistration.class);
                createTeam.putExtra("contactNumber", PrefsUtil.fetchPrefString(getActivity(), "user_info", "mobile_no"));
                createTeam.putExtra("countryCode", countryCode);
                createTeam.putExtra("countryFlagId", countryFlagId);
                createTeam.putExtra("type", false);
                createTeam.putExtra("comingFrom", "CompanySwitchList");
                createTeam.putExtra("userName", PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_name"));
                startActivity(createTeam);
                this.dismiss();
            } else {
                // Any other row starts the switch. The window ignores touches until an end point
                // of the chain clears FLAG_NOT_TOUCHABLE, and the message service is disconnected
                // first.
                progressBar.setVisibility(View.VISIBLE);
                requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                disconnectMessageService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the view, session, adapter, Retrofit interface and crypto objects before
        // enqueuing the list request, so the reply fills an adapter that is already attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.company_switch_list, null, false);
        sessionManager = new SessionManager(getActivity());
        companyList = view.findViewById(R.id.company_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        companyList.setLayoutManager(layoutManager);
        Bundle bundle = getArguments();
        if (bundle != null) {
            comingFrom = bundle.getString("comingFrom");
            Util.printLog("CompanySwitchList", "Coming From: " + comingFrom);
        }
        companyAdapter = new CompanySwitchAdapter(this, this);
        apiInterface = APIClient.createServerRetrofit(getActivity()).create(APIInterface.class);
        encryptor = new EnCryptor();
        try {
            // Above API 22, the token and team id are stored encrypted, each with its own IV;
            // below that, they are stored as plain strings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // If decryption throws, accessToken or companyId stays null, and the list request is
            // still sent with whatever token was obtained.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        companyList.setAdapter(companyAdapter);
        progressBar = view.findViewById(R.id.progress_bar);
        noCompanyText = view.findViewById(R.id.no_company);
        noCompanyText.setVisibility(View.GONE);
        mobileCountryCode = PrefsUtil.fetchPrefString(getActivity(), "user_info", "mobile_country_code");
        mobileNo = PrefsUtil.fetchPrefString(getActivity(), "user_info", "mobile_no");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileCountryCode", mobileCountryCode);
            jsonObject.put("mobileNo", mobileNo);
            // When offline, only a message is shown; the dialog still opens, with an empty list.
            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
            } else {
                String requestJson = jsonObject.toString();
                RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
                // Type 0 routes the reply to the team list branch of handleResponse.
                requestType = 0;
                Call<ResponseBody> call = apiInterface.listActiveCompanies(data, "Bearer" + " " + accessToken);
                call.enqueue(CompanySwitchList.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        try {
            // A 200 reply, and any code not matched below, go to handleResponse with the current
            // requestType. A 401 hands the error body to Util.logout, and a 406 hands it to
            // Util.updatePrivacyPolicy.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // An empty string is passed when the body is null; an OkHttp body can be read with
                // string only once.
                handleResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {//401
                Util.logout(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {//406
                Util.updatePrivacyPolicy(requireContext(), response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 412 || response.code() == 500) {
                try {
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), requireActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                // Other codes pass the error body on, so branches such as type 5 run even for an
                // unsuccessful reply.
                handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // A network failure of any request stops the chain. The progress bar is hidden and, if the
        // fragment is still attached, the window accepts touches again, while the dialog stays
        // open.
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
