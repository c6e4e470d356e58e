/*
 * Shows one user's profile in one of three modes chosen by intent extras: a read-only view, the
 * signed-in user's own profile, or an edit form an admin uses for another user. onCreate reads the
 * extras, locks or hides widgets for the mode and posts a profile-summary request, and the reply
 * fills the fields, photos, spinners, dropdown sources and the selected reporting managers. Save
 * paths build JSON bodies from the widgets and the session and post them. Every request except
 * logout uses the activity as its Retrofit callback, and pendingRequestType, set just before each
 * enqueue, tells handleResponse which kind of reply it got. A broadcast receiver, registered
 * between onStart and onStop, reacts to lead, call and team-archived notifications.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.beltara.Address.AddLocation;
import com.beltara.Address.AddressInfoPojo;
import com.beltara.R;
import com.beltara.adapter.AutoCompleteDepartmentFieldAdapter;
import com.beltara.adapter.AutoCompleteDesignationFieldAdapter;
import com.beltara.adapter.AutoCompleteRegionFieldAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.models.Details;
import com.beltara.models.EditUserPojo;
import com.beltara.models.HomeAddress;
import com.beltara.models.InviteUserDetails;
import com.beltara.models.OfficeAddress;
import com.beltara.models.ReportingManager;
import com.beltara.models.UserLocation;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.AutoCompleteTextFieldAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Flag true gives the edit form for another user. Otherwise addressFlag true gives the signed-in
 * user's own profile, with the home address and pickers, and with neither extra the screen only
 * shows the user's details. comingFrom and isAttendance then decide which fields stay editable and
 * whether the dashboard preference row is shown.
 */
public class AddUserMultiOption extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
    private EditText nameField;
    private EditText emailField;
    private EditText phoneNumberField;
    private EditText secondaryPhoneField;
    private EditText employeeCodeField;
    private EditText locationField;
    private CheckBox allowCreateGroupBox;
    /**
     * Office addresses offered in the dropdown; onCreate replaces this empty list with the
     * session's list. Both save methods match the office field's text against these entries.
     */
    public List<OfficeAddress> officeAddresses;
    /**
     * Rebuilt by submitUserUpdate from the office entries it sends, then stored in the session
     * after a successful own-profile save.
     */
    public List<OfficeAddress> baseOfficeAddresses;
    private AppCompatSpinner redeemCodesSpinner;
    private Button sendButton;
    private APIInterface apiInterface;
    /**
     * Kind of the request last enqueued with this activity as callback: handleResponse treats 1 as
     * an update, 2 as the profile load, 3 as redeem codes and 7 as the helpdesk email, and 0 is
     * the int default. A reply is read as whatever kind was set most recently, so only one such
     * request should be in flight at a time.
     */
    private int pendingRequestType;
    private String accessToken;
    private CheckBox allowInviteUsersBox;
    private CheckBox canUploadLeadBox;
    private TextView countryCodeText, countryCodeText2;
    private ImageView flagImage, flagImage2;
    private Spinner employeeTypeSpinner, preferenceSpinner;
    /**
     * Spinner source for redeem codes, created in onCreate; the profile reply and the redeem-code
     * reply append to it.
     */
    private ArrayList<String> redeemCodes;
    /**
     * Only assigned here; submitEditedUser and the photo approval dialog send it as the country
     * value.
     */
    private String country = "India";
    /**
     * Request code for SelectCountry; onActivityResult matches it to take the chosen dialling code
     * and flag.
     */
    private int countryRequestCode = 1234;
    private String companyId;
    private AppCompatAutoCompleteTextView departmentField;
    private AppCompatAutoCompleteTextView designationField;
    private AppCompatAutoCompleteTextView regionField;
    /**
     * Base64-decoded ciphertext of the session's access token, used with the IV on the next line
     * only by the decrypt call in onCreate on API 23 and above.
     */
    private byte[] accessTokenBytes;
    private byte[] accessTokenIv;
    /**
     * Set from the profile reply's last approved base image; until then it is empty, and emptiness
     * decides which photo layout handleResponse shows.
     */
    private String approvedImageUrl = "";
    private String userId;
    /**
     * Read from the Flag extra; it stays false when the extra is absent, so the screen opens
     * read-only or as the own profile.
     */
    private boolean isEditMode;

    /**
     * Read from addressFlag: the signed-in user's own profile. It gates the home and office
     * address pickers, the reporting-manager picker, and the writing of addresses to the session
     * after a save.
     */
    private boolean isAddressMode;
    /**
     * Read from the inActive extra. Edit mode calls equalsIgnoreCase on it, so callers that pass
     * Flag true also need to pass this; INACTIVE hides the flag toggle.
     */
    private String inactiveStatus;
    private ImageView approvedPhotoView;
    private ImageView pendingPhotoView;
    /**
     * Id of the pending base image from the intent, sent as imageId when the photo is approved or
     * declined; 0 when the extra is absent.
     */
    private int baseImageId = 0;
    private String baseImageUrl = "";
    private TextView pendingText;
    private TextView approvedText;
    private LinearLayout approvedLayout;
    private LinearLayout pendingLayout;
    /**
     * Read from isBaseImageApproved. PENDING, compared ignoring case, turns the send button into
     * the photo approval dialog; APPROVED or Pending decide the pending label in handleResponse.
     */
    private String imageStatus = "";
    private EditText homeAddressField;
    private EditText reportingManagerField;
    private SessionManager sessionManager;
    private AppCompatAutoCompleteTextView officeAddressField;
    /**
     * Currently chosen reporting managers. The profile reply fills it, the picker result replaces
     * it, and every update body sends it as the reportingManager array; an empty list fails the
     * hierarchy check for role user.
     */
    private ArrayList<ContactDetailsParcelable> reportingManagers;
    private TextView flagText;
    /**
     * Boxed and only set when the extra is present; onCreate unboxes it when comingFrom is not
     * ProfileActivity, so such callers need to pass it.
     */
    private Boolean isAttendance;
    /**
     * isUserFlagged changes only on a flag tap and goes out in both update bodies. isEditFlow
     * becomes true in edit mode and is passed to the reporting-manager picker.
     */
    private boolean isUserFlagged, isEditFlow;
    /**
     * Dropdown sources, appended to only from the profile reply; the item click listeners index
     * them by the clicked position.
     */
    public List<String> designations, departments, regions;
    /**
     * Id from the profile reply, passed to the reporting-manager picker as userReportingId; null
     * until that reply arrives.
     */
    public String editedUserId;
    private byte[] companyIdIv;
    private byte[] companyIdBytes;
    /**
     * Read from prefs in onCreate. enableHierarchy equal to true, ignoring case, together with
     * roleId user means at least one reporting manager is required before either save.
     */
    private String enableHierarchy = "", roleId = "";
    private ProgressBar progressBar;
    /**
     * Cleared on the first lead notification and never set back, so one instance of this activity
     * shows the new-lead dialog at most once.
     */
    private boolean showNewLeadDialog = true;
    private boolean userCanEditProfile;
    private DeCryptor decryptor;
    private String comingFrom = "";
    /**
     * Created in proceedAfterPermission. It stays null when getPermission reports false at start,
     * and the try in onDestroy absorbs that case.
     */
    private Location locationService = null;
    // Receives dashboard notifications: new leads, incoming video calls and archived teams

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Dispatches on the type extra; any other type matches no case and is ignored.
                switch (intent.getStringExtra("type")) {
                    case "SYSTEM_NOTIFICATION_TYPE":
                        if (showNewLeadDialog) {
                            showNewLeadDialog = false;
                            // View opens LeadInvitationActivity over this screen. The dialog
                            // cannot be dismissed by back or an outside tap, so the user must
                            // choose View or Cancel.
                            new AlertDialog.Builder(AddUserMultiOption.this, R.style.AlertDialogTheme)
                                    .setTitle(R.string.new_lead_assigned)
                                    .setPositiveButton(getString(R.string.view), (dialog, which) ->
                                            startActivity(new Intent(AddUserMultiOption.this, LeadInvitationActivity.class)))
                                    .setNegativeButton(getString(R.string.Cancel), (dialog, which) ->
                                            dialog.dismiss()).setCancelable(false).show();
                        }
                        break;

                    case "VIDEO_CALL":
                        String privateAccessToken = intent.getStringExtra("accessToken");
                        String room = intent.getStringExtra("room");
                        String groupName = intent.getStringExtra("groupName");
                        String groupId = intent.getStringExtra("groupId");
                        boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                        String senderUserName = intent.getStringExtra("senderUserName");
                        String callId = intent.getStringExtra("callId");
                        // The call extras are copied one by one to IncomingCallActivity, and
                        // notificationId is always 0 from this path.
                        Intent in = new Intent(AddUserMultiOption.this, IncomingCallActivity.class);

                        in.putExtra("accessToken", privateAccessToken);
                        in.putExtra("room", room);
                        in.putExtra("groupName", groupName);
                        in.putExtra("notificationId", 0);
                        in.putExtra("groupId", groupId);
                        in.putExtra("isAdmin", isAdmin);
                        in.putExtra("senderUserName", senderUserName);
                        in.putExtra("callId", callId);
                        startActivity(in);
                        break;
                    case "TEAM_ARCHIVED":

                        // The dialog cannot be cancelled, so OK is the only way out. OK logs out
                        // of the company id carried by the broadcast, not the one decrypted in
                        // onCreate.
                        new AlertDialog.Builder(AddUserMultiOption.this, R.style.AlertDialogTheme)
                                .setTitle(R.string.your_team_confirm_msg)
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                                    logoutFromCompany(intent.getStringExtra("companyId"));
                                }).setCancelable(false).show();
                        break;

                }
            }
        }
    };

    /**
     * Posts a logout for the given company with its own anonymous callback, so pendingRequestType
     * and handleResponse are not involved. The progress bar shows and the window takes no touches
     * until either callback clears them.
     */
    private void logoutFromCompany(String mCompanyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The body is an empty string sent under the JSON media type; only the company id
                // and the bearer token carry data.
                RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

                Call<ResponseBody> logoutUser = apiInterface.logoutUser(mCompanyId, inf, "Bearer " + accessToken);
                logoutUser.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // Session data is cleared only for a 2xx reply that has a body; a 2xx
                            // reply without a body just re-enables the screen.
                            if (response.body() != null) {
                                Util.clearSessionData(AddUserMultiOption.this);
                                Intent in = new Intent(AddUserMultiOption.this, PhoneNumberKT.class);
                                in.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                // back from the phone-number screen cannot return to screens of
                                // the old session.
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), AddUserMultiOption.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), AddUserMultiOption.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the stored preference text to a dashboard filter index, saves it in the session and in
     * the settings prefs, and fills dashBoardPrefList with the matching label first and the others
     * after it in a fixed order. A spinner preselects position 0, so the stored preference shows
     * as chosen. Example: Task gives index 1 and the list task, chat, survey, lead. Calling it
     * writes the filter even if the user never saves.
     */
    private void addDashboardFilterOptions(String prefText, List<String> dashBoardPrefList) {
        // Chat and the empty string both give index 0. Form gives 2, with the survey label first.
        if (prefText.equalsIgnoreCase("Chat") || prefText.equals("")) {
            sessionManager.setDashboardFilter(0);
            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 0);

            dashBoardPrefList.add(getString(R.string.chat));
            dashBoardPrefList.add(getString(R.string.task));
            dashBoardPrefList.add(getString(R.string.survey));
            dashBoardPrefList.add(getString(R.string.lead));

        } else if (prefText.equalsIgnoreCase("Task")) {

            sessionManager.setDashboardFilter(1);
            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 1);

            dashBoardPrefList.add(getString(R.string.task));
            dashBoardPrefList.add(getString(R.string.chat));
            dashBoardPrefList.add(getString(R.string.survey));
            dashBoardPrefList.add(getString(R.string.lead));

        } else if (prefText.equalsIgnoreCase("Form")) {
            sessionManager.setDashboardFilter(2);
            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 2);

            dashBoardPrefList.add(getString(R.string.survey));
            dashBoardPrefList.add(getString(R.string.chat));
            dashBoardPrefList.add(getString(R.string.task));
            dashBoardPrefList.add(getString(R.string.lead));

        } else {
            sessionManager.setDashboardFilter(3);
            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 3);

            dashBoardPrefList.add(getString(R.string.lead));
            dashBoardPrefList.add(getString(R.string.chat));
            dashBoardPrefList.add(getString(R.string.task));
            dashBoardPrefList.add(getString(R.string.survey));

        }
    }

    /**
     * Builds a fresh adapter on each tap and opens the list at once. Hiding the cursor makes the
     * field act as a picker rather than a text box.
     */
    private void showOfficeAddressDropdown(List<OfficeAddress> officeAddressList) {

        AutoCompleteTextFieldAdapter descriptionAdapter = new AutoCompleteTextFieldAdapter(this, R.layout.auto_text_list, officeAddressList);
        descriptionAdapter.setData(officeAddressList);
        this.officeAddressField.setAdapter(descriptionAdapter);
        this.officeAddressField.setCursorVisible(false);
        this.officeAddressField.showDropDown();

    }


    /**
     * Same pattern as the office dropdown, for the department list taken from the profile reply.
     */
    private void showDepartmentDropdown(List<String> departmentList) {

        AutoCompleteDepartmentFieldAdapter descriptionAdapter = new AutoCompleteDepartmentFieldAdapter(this, R.layout.auto_text_list, departmentList);
        descriptionAdapter.setItems(departmentList);
        departmentField.setAdapter(descriptionAdapter);
        departmentField.setCursorVisible(false);
        departmentField.showDropDown();

    }


    /**
     * Same pattern, for the designation list taken from the profile reply.
     */
    private void showDesignationDropdown(List<String> designationList) {

        AutoCompleteDesignationFieldAdapter descriptionAdapter = new AutoCompleteDesignationFieldAdapter(this, R.layout.auto_text_list, designationList);
        descriptionAdapter.setItems(designationList);
        designationField.setAdapter(descriptionAdapter);
        designationField.setCursorVisible(false);
        designationField.showDropDown();

    }

    /**
     * Removes focus, so the keyboard does not open and the text cannot be typed in. The view stays
     * clickable, so its click listener can still open a dropdown or picker where the mode allows
     * it.
     */
    private void disableEditing(EditText field) {
        field.setFocusable(false);
        field.setFocusableInTouchMode(false);
        field.setClickable(true);
    }

    /**
     * Same pattern, for the region list taken from the profile reply.
     */
    private void showRegionDropdown(List<String> regionList) {

        AutoCompleteRegionFieldAdapter descriptionAdapter = new AutoCompleteRegionFieldAdapter(this, R.layout.auto_text_list, regionList);
        descriptionAdapter.setItems(regionList);
        regionField.setAdapter(descriptionAdapter);
        regionField.setCursorVisible(false);
        regionField.showDropDown();

    }


    /**
     * Builds the admin's full update for another user: name, permissions, home and office address
     * and reporting managers. It posts the body to updateUser as request type 1. The send button
     * in edit mode and each flag tap call it. A JSON error while building is caught and logged,
     * and nothing is sent.
     */
    private void submitEditedUser() {
        try {
            JSONObject contactDetailParam = new JSONObject();
            contactDetailParam.put("name", nameField.getText().toString());
            contactDetailParam.put("userId", userId);
            // Email, department and region are lowercased before sending; designation keeps its
            // case.
            contactDetailParam.put("email", emailField.getText().toString().toLowerCase());
            contactDetailParam.put("department", departmentField.getText().toString().toLowerCase());
            contactDetailParam.put("designation", designationField.getText().toString());
            contactDetailParam.put("region", regionField.getText().toString().toLowerCase());
            contactDetailParam.put("employeeType", employeeTypeSpinner.getSelectedItem());
            contactDetailParam.put("employeeCode", employeeCodeField.getText().toString().trim());
            contactDetailParam.put("country", country);
            contactDetailParam.put("city", locationField.getText().toString());
            contactDetailParam.put("isAllowToCreateGroup", allowCreateGroupBox.isChecked());
            contactDetailParam.put("isAllowToInviteUsers", allowInviteUsersBox.isChecked());
            contactDetailParam.put("isAllowToUploadLead", canUploadLeadBox.isChecked());
            // From this method notifyUser is always sent as true.
            contactDetailParam.put("notifyUser", true);

            JSONObject homeAddress = new JSONObject();
            // With an empty home address field the homeAddress key still goes out, as an empty
            // object.
            if (!homeAddressField.getText().toString().isEmpty()) {
                JSONArray coordinate = new JSONArray();
                // homeName is filled with the company name stored in the user_info prefs.
                String companyName = PrefsUtil.fetchPrefString(this, "user_info", "company_name");
                homeAddress.put("homeName", companyName);
                homeAddress.put("address", homeAddressField.getText().toString());
                homeAddress.put("locality", sessionManager.getLocality());
                homeAddress.put("state", sessionManager.getState());
                homeAddress.put("city", sessionManager.getCity());
                homeAddress.put("country", sessionManager.getCountry());
                homeAddress.put("pinCode", sessionManager.getPinCode());

                // The field only shows the edited user's stored home address, whose coordinates
                // the profile load keeps in the session as "lng,lat"; they are sent back in the
                // same [lng, lat] order, as submitUserUpdate does.
                if (sessionManager.getHomeLatLng() != null && !sessionManager.getHomeLatLng().isEmpty()) {
                    String[] latlng = sessionManager.getHomeLatLng().split(",");
                    String latitude = latlng[1];
                    String longitude = latlng[0];
                    coordinate.put(Double.parseDouble(longitude));
                    coordinate.put(Double.parseDouble(latitude));
                } else {
                    coordinate.put(0.0);
                    coordinate.put(0.0);
                }
                homeAddress.put("coordinates", coordinate);
            }
            contactDetailParam.put("homeAddress", homeAddress);


            // Adds one entry per known office address. Only the entry whose address equals the
            // field's text, ignoring case, is filled and marked isDefault; the others go in as
            // empty objects, so the array length equals officeAddresses.size().
            JSONArray officeAddressJsonArray = new JSONArray();
            if (this.officeAddresses != null) {
                for (int i = 0; this.officeAddresses.size() > i; i++) {
                    JSONArray coordinates = new JSONArray();
                    JSONObject addressJsonObject = new JSONObject();
                    if (this.officeAddressField.getText().toString().equalsIgnoreCase(this.officeAddresses.get(i).getAddress())) {
                        addressJsonObject.put("branchName", this.officeAddresses.get(i).getBranchName());
                        addressJsonObject.put("addressId", this.officeAddresses.get(i).getAddressId());
                        addressJsonObject.put("officeName", this.officeAddresses.get(i).getOfficeName());
                        addressJsonObject.put("address", this.officeAddresses.get(i).getAddress());
                        addressJsonObject.put("locality", this.officeAddresses.get(i).getLocality());
                        addressJsonObject.put("state", this.officeAddresses.get(i).getState());
                        addressJsonObject.put("city", this.officeAddresses.get(i).getCity());
                        addressJsonObject.put("country", this.officeAddresses.get(i).getCountry());
                        addressJsonObject.put("pinCode", this.officeAddresses.get(i).getPinCode());
                        addressJsonObject.put("isDefault", true);

                        // Stored coordinates are copied in their stored order; an address without
                        // any is sent as [0.0, 0.0].
                        if (this.officeAddresses.get(i).getCoordinate() != null) {
                            coordinates.put(this.officeAddresses.get(i).getCoordinate().get(0));
                            coordinates.put(this.officeAddresses.get(i).getCoordinate().get(1));
                        } else {
                            coordinates.put(0.0);
                            coordinates.put(0.0);
                        }
                        addressJsonObject.put("coordinates", coordinates);
                    }

                    officeAddressJsonArray.put(addressJsonObject);
                }
            }

            contactDetailParam.put("officeAddress", officeAddressJsonArray);

            // Managers are sent as name and userId pairs, in list order.
            JSONArray reportingManagerJsonArray = new JSONArray();
            if (reportingManagers != null) {
                for (int i = 0; reportingManagers.size() > i; i++) {
                    JSONObject reportingObject = new JSONObject();
                    reportingObject.put("name", reportingManagers.get(i).getName());
                    reportingObject.put("userId", reportingManagers.get(i).getId());

                    reportingManagerJsonArray.put(reportingObject);
                }
            }
            contactDetailParam.put("reportingManager", reportingManagerJsonArray);
            contactDetailParam.put("isFromAttendance", false);
            // isUserFlagged carries the last flag tap; isFromAttendance is false in both update
            // bodies.
            contactDetailParam.put("isUserFlagged", isUserFlagged);

            // The network check comes after the body is built. Offline, only a message shows:
            // pendingRequestType and the send button stay as they were.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The send button is hidden while the request runs; onResponse shows it again in
                // edit mode.
                sendButton.setVisibility(View.GONE);
                pendingRequestType = 1;

                RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contactDetailParam.toString());
                Call<ResponseBody> resultCall = apiInterface.updateUser(companyId, inf, "Bearer " + accessToken);
                resultCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the signed-in user's own settings update and posts it to updateUserProfileSettings as
     * request type 1. It sends email, code, department, designation, region, addresses, reporting
     * managers and the dashboard preference, but no name or permission flags. It also rebuilds
     * baseOfficeAddresses from the office entries it sends, so that handleResponse can store them
     * in the session after a success.
     */
    private void submitUserUpdate() {

        try {
            JSONObject contactDetailParam = new JSONObject();
            // Email, department and region go lowercased, as in the admin update.
            contactDetailParam.put("email", emailField.getText().toString().toLowerCase());
            contactDetailParam.put("employeeCode", employeeCodeField.getText().toString());
            contactDetailParam.put("department", departmentField.getText().toString().toLowerCase());
            contactDetailParam.put("designation", designationField.getText().toString());
            contactDetailParam.put("region", regionField.getText().toString().toLowerCase());


            JSONObject homeAddress = new JSONObject();

            if (!homeAddressField.getText().toString().isEmpty()) {
                JSONArray coordinate = new JSONArray();
                String companyName = PrefsUtil.fetchPrefString(this, "user_info", "company_name");
                homeAddress.put("homeName", companyName);
                homeAddress.put("address", homeAddressField.getText().toString());
                homeAddress.put("locality", sessionManager.getLocality());
                homeAddress.put("state", sessionManager.getState());
                homeAddress.put("city", sessionManager.getCity());
                homeAddress.put("country", sessionManager.getCountry());
                homeAddress.put("pinCode", sessionManager.getPinCode());

                // Example: a stored value of 77.5,12.9 splits into longitude 77.5 and latitude
                // 12.9 and is sent as [77.5, 12.9].
                if (sessionManager.getHomeLatLng() != null && !sessionManager.getHomeLatLng().isEmpty()) {
                    String[] latlng = sessionManager.getHomeLatLng().split(",");
                    String latitude = latlng[1];
                    String longitude = latlng[0];
                    coordinate.put(Double.parseDouble(longitude));
                    coordinate.put(Double.parseDouble(latitude));
                } else {
                    coordinate.put(0.0);
                    coordinate.put(0.0);
                }
                homeAddress.put("coordinates", coordinate);
            }

            contactDetailParam.put("homeAddress", homeAddress);
            JSONArray officeAddressJsonArray = new JSONArray();


            if (this.officeAddresses != null) {
                for (int i = 0; this.officeAddresses.size() > i; i++) {
                    JSONArray coordinates = new JSONArray();
                    JSONObject addressJsonObject = new JSONObject();
                    // Only entries whose address equals the field's text, ignoring case, are
                    // added. An empty or unmatched field sends an empty array.
                    if (this.officeAddressField.getText().toString().equalsIgnoreCase(this.officeAddresses.get(i).getAddress())) {
                        addressJsonObject.put("addressId", this.officeAddresses.get(i).getAddressId());
                        addressJsonObject.put("officeName", this.officeAddresses.get(i).getOfficeName());
                        addressJsonObject.put("address", this.officeAddresses.get(i).getAddress());
                        addressJsonObject.put("branchName", this.officeAddresses.get(i).getBranchName());
                        addressJsonObject.put("locality", this.officeAddresses.get(i).getLocality());
                        addressJsonObject.put("state", this.officeAddresses.get(i).getState());
                        addressJsonObject.put("city", this.officeAddresses.get(i).getCity());
                        addressJsonObject.put("country", this.officeAddresses.get(i).getCountry());
                        addressJsonObject.put("pinCode", this.officeAddresses.get(i).getPinCode());
                        addressJsonObject.put("isDefault", true);


                        if (this.officeAddresses.get(i).getCoordinate() != null) {
                            coordinates.put(this.officeAddresses.get(i).getCoordinate().get(0));
                            coordinates.put(this.officeAddresses.get(i).getCoordinate().get(1));
                        } else {
                            coordinates.put(0.0);
                            coordinates.put(0.0);
                        }

                        addressJsonObject.put("coordinates", coordinates);
                        officeAddressJsonArray.put(addressJsonObject);
                    }

                }
            }

            contactDetailParam.put("officeAddress", officeAddressJsonArray);
            // Read back from the JSON just built, so baseOfficeAddresses holds exactly the office
            // entries being sent.
            JSONArray officeAddressesJsonArray = contactDetailParam.getJSONArray("officeAddress");
            // Cleared before the network check, so an offline attempt still empties it.
            baseOfficeAddresses.clear();

            if (officeAddressesJsonArray.length() > 0) {
                for (int i = 0; officeAddressesJsonArray.length() > i; i++) {
                    OfficeAddress officeAddress = new OfficeAddress();
                    officeAddress.setAddressId(officeAddressesJsonArray.getJSONObject(i).getString("addressId"));
                    officeAddress.setAddress((officeAddressesJsonArray.getJSONObject(i).getString("address")));
                    officeAddress.setOfficeName((officeAddressesJsonArray.getJSONObject(i).getString("officeName")));
                    officeAddress.setBranchName((officeAddressesJsonArray.getJSONObject(i).getString("branchName")));
                    officeAddress.setIsDefault(officeAddressesJsonArray.getJSONObject(i).getBoolean("isDefault"));
                    officeAddress.setLocality(((officeAddressesJsonArray.getJSONObject(i).getString("locality"))));
                    officeAddress.setState((officeAddressesJsonArray.getJSONObject(i).getString("state")));
                    officeAddress.setCity((officeAddressesJsonArray.getJSONObject(i).getString("city")));
                    officeAddress.setCountry((officeAddressesJsonArray.getJSONObject(i).getString("country")));
                    officeAddress.setPinCode((officeAddressesJsonArray.getJSONObject(i).getString("pinCode")));

                    JSONArray ja = officeAddressesJsonArray.getJSONObject(i).getJSONArray("coordinates");

                    ArrayList<Double> coordinates = new ArrayList<>();
                    for (int j = 0; j < ja.length(); j++) {
                        coordinates.add((Double) ja.get(j));
                    }

                    officeAddress.setCoordinate(coordinates);

                    baseOfficeAddresses.add(officeAddress);
                }
            }

            JSONArray reportingManagerJsonArray = new JSONArray();
            if (reportingManagers != null) {
                for (int i = 0; reportingManagers.size() > i; i++) {
                    JSONObject reportingObject = new JSONObject();
                    reportingObject.put("name", reportingManagers.get(i).getName());
                    reportingObject.put("userId", reportingManagers.get(i).getId());

                    reportingManagerJsonArray.put(reportingObject);
                }
            }
            contactDetailParam.put("reportingManager", reportingManagerJsonArray);
            contactDetailParam.put("isFromAttendance", false);
            contactDetailParam.put("isUserFlagged", isUserFlagged);
            // The spinner is filled only by the profile load reply, so a save made without it
            // (the screen opened offline, or the load failed) sends no preference and the stored
            // one is kept.
            if (preferenceSpinner.getSelectedItem() != null) {
                // Lowercased as sent; handleResponse compares the spinner text ignoring case when
                // it stores the filter locally.
                contactDetailParam.put("dashboardPreferenceUser", preferenceSpinner.getSelectedItem().toString().toLowerCase());
            }


            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                sendButton.setVisibility(View.GONE);
                pendingRequestType = 1;

                RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contactDetailParam.toString());
                // Own-profile saves use the profile-settings endpoint, but their replies go
                // through the same type 1 branch as admin updates.
                Call<ResponseBody> resultCall = apiInterface.updateUserProfileSettings(companyId, inf, "Bearer " + accessToken);
                resultCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a dialog that cannot be cancelled; its OK closes the screen with the slide-down exit.
     * Used for the helpdesk reply.
     */
    private void showMessageAndExit(String msg) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme).setMessage(msg).setPositiveButton(R.string.Ok, (dialog, which) -> {
            dialog.dismiss();
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
        }).setCancelable(false).show();
    }

    /**
     * Shown when the user limit is reached. Contact helpdesk posts an empty JSON object as request
     * type 7, and handleResponse shows the reply's message through showMessageAndExit, which
     * closes the screen.
     */
    private void showUserLimitDialog() {
        new AlertDialog.Builder(AddUserMultiOption.this, R.style.AlertDialogTheme)
                .setMessage(R.string.you_have_exceeded_the_number_of_users_allowed_break_line)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.contact_helpdesk, (dialog, which) -> {
                    if (!ConnectionUtil.isNetworkAvailable(AddUserMultiOption.this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), AddUserMultiOption.this);
                    } else {

                        JSONObject jsonParam = new JSONObject();

                        // Unlike the saves, no progress bar or touch block is set here; onResponse
                        // clears them anyway.
                        pendingRequestType = 7;
                        RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                        Call<ResponseBody> sendEmailCall = apiInterface.sendEmailToSuperAdmin(companyId, inf,
                                "Bearer " + accessToken);
                        sendEmailCall.enqueue(AddUserMultiOption.this);

                    }
                }).setCancelable(false).show();
    }

    /**
     * Looks up the ISO code for a dialling code in the CountryCodes array, whose entries hold the
     * code and the ISO code joined by a comma. Each entry is split at its first comma, the prefix
     * is compared exactly with the input, and the suffix is returned. Example: for an entry x,YY
     * the input x returns YY. With no match the result is IN. The loop does not stop at a match,
     * so the last matching entry wins.
     */
    private String getIsoCountryCode(String countryCode) {
        List<String> countryAndCode = Arrays.asList(getResources().getStringArray(R.array.CountryCodes));

        List<String> codes = new ArrayList<>();

        for (int i = 0; i < countryAndCode.size(); i++) {
            int index = countryAndCode.get(i).indexOf(",");
            codes.add(i, countryAndCode.get(i).substring(0, index));
        }

        String isoCode = "IN";

        for (int i = 0; i < codes.size(); i++) {
            if (countryCode.equals(codes.get(i))) {
                int index = countryAndCode.get(i).indexOf(",");
                isoCode = countryAndCode.get(i).substring(index + 1);
            }
        }
        return isoCode;
    }

    /**
     * Turns an ISO code into the id of the drawable named flag_ plus the lowercased code. Example:
     * IN looks up flag_in. getIdentifier returns 0 when no such drawable exists, and so does the
     * catch.
     */
    private int getFlagResourceId(String isoCode) {
        try {
            return getResources().getIdentifier("flag_" + isoCode.toLowerCase(Locale.ENGLISH), "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * requestType decides the branch. responseCode only keeps an update's error reply (type 1)
     * from being taken for a success.
     */
    public void handleResponse(String responseStr, int responseCode, int requestType) {
        try {
            // Type 0: a user-limit message opens the limit dialog, but in every case the invited
            // user count in prefs goes up by one and the screen closes.
            if (requestType == 0) {
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.has("message") && jsonObject.getString("message").equals(getString(R.string.you_have_exceeded_the_number_of_users_allowed))) {
                    showUserLimitDialog();
                }
                int userCount = PrefsUtil.fetchPrefInt(this, "user_info", "invited_user_count");
                PrefsUtil.insertUpdatePrefInt(this, "user_info", "invited_user_count", userCount + 1);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
            } else if (requestType == 7) {
                JSONObject jsonObject = new JSONObject(responseStr);
                String message = jsonObject.getString("message");

                showMessageAndExit(message);

            } else if (requestType == 1) {
                // Type 1 covers both save endpoints and the photo approval dialog. The reply's
                // message is shown first, so the user sees success and error text alike.
                JSONObject jsonObject = new JSONObject(responseStr);
                Util.displayMessage(jsonObject.getString("message"), this);
                // An error status (400, 403 ...) shows its message and leaves the form open.
                if (responseCode != 200) {
                    return;
                }
                try {

                    // Only the user's own profile is the session's; an edited user's addresses
                    // are not the signed-in user's.
                    if (this.isAddressMode) {
                        this.sessionManager.setHomeAddress(this.homeAddressField.getText().toString());
                        this.sessionManager.setBaseOfficeAddress(this.baseOfficeAddresses);
                    }

                    // The preference is saved locally only when its spinner was visible and filled,
                    // which is the only case where the user could change it and it was sent.
                    if (this.preferenceSpinner.getVisibility() == View.VISIBLE && this.preferenceSpinner.getSelectedItem() != null) {

                        // Compared with the literal words chat, task and form, ignoring case. A
                        // label maps to 0, 1 or 2 only when its text equals one of those words;
                        // any other text is stored as 3.
                        if (this.preferenceSpinner.getSelectedItem().toString().toLowerCase().equalsIgnoreCase("Chat")) {

                            this.sessionManager.setDashboardFilter(0);
                            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 0);

                        } else if (this.preferenceSpinner.getSelectedItem().toString().toLowerCase().equalsIgnoreCase("task")) {

                            this.sessionManager.setDashboardFilter(1);
                            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 1);

                        } else if (this.preferenceSpinner.getSelectedItem().toString().toLowerCase().equalsIgnoreCase("form")) {
                            this.sessionManager.setDashboardFilter(2);
                            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 2);

                        } else {
                            this.sessionManager.setDashboardFilter(3);
                            PrefsUtil.insertUpdatePrefInt(this, "settings", "dashboard_filter", 3);

                        }
                    }
                    // A successful save closes the screen in every mode.
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Type 2 is the profile load sent from onCreate; it fills every widget from the reply.
            if (requestType == 2) {
                EditUserPojo editUserPojo = new Gson().fromJson(responseStr, EditUserPojo.class);

                // A non-blank redeem code from the profile is added to the redeem spinner's
                // source.
                if (editUserPojo.getRedeemCode().trim().length() > 0) {
                    redeemCodes.add(editUserPojo.getRedeemCode());
                }
                // The company's departments, designations and regions arrive with the profile and
                // feed the dropdowns. Without this reply, tapping those fields only shows the
                // configure messages.
                if (editUserPojo.getDepartment() != null && !editUserPojo.getDepartment().isEmpty()) {
                    departments.addAll(editUserPojo.getDepartment());
                }
                if (editUserPojo.getDesignation() != null && !editUserPojo.getDesignation().isEmpty()) {
                    designations.addAll(editUserPojo.getDesignation());
                }
                if (editUserPojo.getRegion() != null && !editUserPojo.getRegion().isEmpty()) {
                    regions.addAll(editUserPojo.getRegion());
                }

                // Only this object's id is read afterwards, through editedUserId.
                InviteUserDetails inviteUserDetails = new InviteUserDetails();
                inviteUserDetails.set_id(editUserPojo.getResponse().get_id());
                inviteUserDetails.setCreatedBy(editUserPojo.getResponse().getCreatedBy());
                inviteUserDetails.setCreatedOn(editUserPojo.getResponse().getCreatedBy());
                inviteUserDetails.setVersion(Integer.parseInt(editUserPojo.getResponse().getVersion()));
                inviteUserDetails.setModifiedBy(editUserPojo.getResponse().getModifiedBy());
                inviteUserDetails.setModifiedOn(editUserPojo.getResponse().getModifiedOn());
                inviteUserDetails.setName(editUserPojo.getResponse().getDetails()[0].getName());
                inviteUserDetails.setMobileCountryCode(editUserPojo.getResponse().getMobileCountryCode());
                inviteUserDetails.setMobile(editUserPojo.getResponse().getMobile());
                inviteUserDetails.setDeleted(Boolean.parseBoolean(editUserPojo.getResponse().getIsDeleted()));

                editedUserId = inviteUserDetails.get_id();

                // The fields start from the first details entry. The loop below overwrites several
                // of them from each entry in turn, so the last entry's values remain.
                nameField.setText(editUserPojo.getResponse().getDetails()[0].getName());
                phoneNumberField.setText(editUserPojo.getResponse().getMobile());
                countryCodeText.setText(editUserPojo.getResponse().getMobileCountryCode());
                // The second phone field shows the same mobile number and country code as the
                // first.
                secondaryPhoneField.setText(editUserPojo.getResponse().getMobile());
                countryCodeText2.setText(editUserPojo.getResponse().getMobileCountryCode());
                emailField.setText(editUserPojo.getResponse().getDetails()[0].getEmail());
                if (!editUserPojo.getResponse().getDetails()[0].getDepartment().isEmpty())
                    departmentField.setText(editUserPojo.getResponse().getDetails()[0].getDepartment());
                if (!editUserPojo.getResponse().getDetails()[0].getDesignation().isEmpty()) {
                    designationField.setText(editUserPojo.getResponse().getDetails()[0].getDesignation());
                }
                if (!editUserPojo.getResponse().getDetails()[0].getRegion().isEmpty()) {
                    regionField.setText(editUserPojo.getResponse().getDetails()[0].getRegion());
                }

                employeeCodeField.setText(editUserPojo.getResponse().getDetails()[0].getEmployeeCode());


                approvedImageUrl = String.valueOf(editUserPojo.getResponse().getDetails()[0].getLastApprovedBaseImageUrl());
                String profilePicUrl = String.valueOf(editUserPojo.getResponse().getDetails()[0].getUserProfileUrlThumbnail());

                // Outside edit mode only the profile thumbnail is shown, in the approved slot.
                if (!isEditMode) {
                    pendingLayout.setVisibility(View.GONE);
                    approvedLayout.setVisibility(View.VISIBLE);
                    approvedText.setVisibility(View.GONE);

                    RequestBuilder<Drawable> fullImageRequest1 = Glide.with(getApplicationContext()).load(profilePicUrl);
                    fullImageRequest1.thumbnail(0.5f);
                    fullImageRequest1
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.mipmap.empty_photo)
                            .into(approvedPhotoView);
                } else {
                    // In edit mode with an approved image whose first base image is not Declined,
                    // the pending slot shows the base image from the intent and the approved slot
                    // shows the approved one. Otherwise the profile thumbnail fills the approved
                    // slot and the pending parts are hidden.
                    if (!approvedImageUrl.equalsIgnoreCase("") && !editUserPojo.getResponse().getDetails()[0].getBaseImage()[0].getImageStatus().equalsIgnoreCase("Declined")) {

                        RequestBuilder<Drawable> fullImageRequest = Glide.with(getApplicationContext()).load(baseImageUrl);
                        fullImageRequest.thumbnail(0.5f);
                        fullImageRequest
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .placeholder(R.mipmap.empty_photo)
                                .into(pendingPhotoView);

                        RequestBuilder<Drawable> fullImageRequest2 = Glide.with(getApplicationContext()).load(approvedImageUrl);
                        fullImageRequest2.thumbnail(0.5f);
                        fullImageRequest2
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .placeholder(R.mipmap.empty_photo)
                                .into(approvedPhotoView);

                    } else {
                        RequestBuilder<Drawable> fullImageRequest2 = Glide.with(getApplicationContext()).load(profilePicUrl);
                        fullImageRequest2.thumbnail(0.5f);
                        fullImageRequest2
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .placeholder(R.mipmap.empty_photo)
                                .into(approvedPhotoView);
                        pendingPhotoView.setVisibility(View.GONE);
                        pendingText.setVisibility(View.GONE);
                        approvedText.setVisibility(View.GONE);
                        approvedLayout.setVisibility(View.VISIBLE);
                    }

                    // Adjusts the choice above: with no approved and no base image the approved
                    // label hides, and a base image without an approved one moves to the pending
                    // layout alone.
                    if (approvedImageUrl.equalsIgnoreCase("") && baseImageUrl.equalsIgnoreCase("")) {
                        approvedText.setVisibility(View.GONE);
                    }
                    if (approvedImageUrl.equalsIgnoreCase("") && !baseImageUrl.equalsIgnoreCase("")) {
                        RequestBuilder<Drawable> fullImageRequest2 = Glide.with(getApplicationContext()).load(baseImageUrl);
                        fullImageRequest2.thumbnail(0.5f);
                        fullImageRequest2
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .placeholder(R.mipmap.empty_photo)
                                .into(pendingPhotoView);

                        approvedLayout.setVisibility(View.GONE);
                        pendingLayout.setVisibility(View.VISIBLE);
                        pendingPhotoView.setVisibility(View.VISIBLE);

                        // The pending label shows for Pending and hides for APPROVED, both
                        // compared ignoring case; any other status leaves it as it was.
                        if (imageStatus.equalsIgnoreCase("APPROVED")) {
                            pendingText.setVisibility(View.GONE);
                        } else if (imageStatus.equalsIgnoreCase("Pending")) {
                            pendingText.setVisibility(View.VISIBLE);
                        }


                    }

                }


                // The flags follow the reply's country code and replace the IN default set in
                // onCreate.
                String countryCode = getIsoCountryCode(editUserPojo.getResponse().getMobileCountryCode());
                flagImage.setImageResource(getFlagResourceId(countryCode));
                flagImage2.setImageResource(getFlagResourceId(countryCode));

                // For each details entry this rewrites designation, email, code, employee type,
                // preference, city, checkboxes, addresses and the flag label, and it appends that
                // entry's reporting managers.
                for (int i = 0; i < editUserPojo.getResponse().getDetails().length; i++) {
                    Details details = new Details();
                    details.setCompanyId(editUserPojo.getResponse().getDetails()[i].getCompanyId());
                    details.setDesignation(editUserPojo.getResponse().getDetails()[i].getDesignation());
                    details.setEmail(editUserPojo.getResponse().getDetails()[i].getEmail());
                    designationField.setText(editUserPojo.getResponse().getDetails()[i].getDesignation());
                    emailField.setText(editUserPojo.getResponse().getDetails()[i].getEmail());
                    employeeCodeField.setText(editUserPojo.getResponse().getDetails()[i].getEmployeeCode());

                    List<String> employeesTypes = new ArrayList<>();
                    String employeeTypeSpinnerText = editUserPojo.getResponse().getDetails()[i].getEmployeeType();
                    // An employee or empty type leaves the spinner's existing items untouched.
                    if (!employeeTypeSpinnerText.equalsIgnoreCase("employee") && !employeeTypeSpinnerText.isEmpty()) {
                        // Capitalises the first letter for display. Example: customer becomes
                        // Customer, the list is Customer, employee, supplier, and the stored type
                        // is preselected at position 0.
                        String upperString = Character.toUpperCase(employeeTypeSpinnerText.charAt(0)) + employeeTypeSpinnerText.substring(1);

                        if (employeeTypeSpinnerText.equalsIgnoreCase("customer")) {
                            employeesTypes.add(upperString);
                            employeesTypes.add(getString(R.string.employee));
                            employeesTypes.add(getString(R.string.supplier));

                        } else if (employeeTypeSpinnerText.equalsIgnoreCase("supplier")) {
                            employeesTypes.add(upperString);
                            employeesTypes.add(getString(R.string.employee));
                            employeesTypes.add(getString(R.string.customer));
                        } else {
                            employeesTypes.add(getString(R.string.employee));
                            employeesTypes.add(getString(R.string.customer));
                            employeesTypes.add(getString(R.string.supplier));
                        }


                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, employeesTypes);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        employeeTypeSpinner.setAdapter(adapter);
                    }
                    // The spinner is filled only when visible, which is also the condition for
                    // saving the preference locally after type 1. The user's own preference wins
                    // over the team's, and with neither the list takes the Chat order.
                    if (preferenceSpinner.getVisibility() == View.VISIBLE) {
                        List<String> dashBoardPrefList = new ArrayList<>();
                        if (!editUserPojo.getResponse().getDetails()[i].getDashboardPreferenceUser().equals("")) {
                            addDashboardFilterOptions(editUserPojo.getResponse().getDetails()[i].getDashboardPreferenceUser(), dashBoardPrefList);
                        } else if (!editUserPojo.getResponse().getDetails()[i].getDashboardPreferenceTeam().equals("")) {
                            addDashboardFilterOptions(editUserPojo.getResponse().getDetails()[i].getDashboardPreferenceTeam(), dashBoardPrefList);
                        } else {
                            addDashboardFilterOptions("", dashBoardPrefList);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dashBoardPrefList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        preferenceSpinner.setAdapter(adapter);
                    }


                    UserLocation serverLocation = editUserPojo.getResponse().getDetails()[i].getUserLocation();
                    UserLocation userLocation = new UserLocation();
                    userLocation.setCity(serverLocation.getCity());
                    userLocation.setCountry(serverLocation.getCountry());
                    locationField.setText(serverLocation.getCity());
                    details.setRoleId(editUserPojo.getResponse().getDetails()[i].getRoleId());
                    details.setStatus(editUserPojo.getResponse().getDetails()[i].getStatus());
                    details.setAllowToCreateGroup(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i].getIsAllowToCreateGroup()));
                    details.setAllowToInviteUsers(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i].getIsAllowToInviteUsers()));
                    allowCreateGroupBox.setChecked(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i].getIsAllowToCreateGroup()));
                    allowInviteUsersBox.setChecked(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i].getIsAllowToInviteUsers()));
                    canUploadLeadBox.setChecked(Boolean.parseBoolean(editUserPojo.getResponse().getDetails()[i].getIsAllowToUploadLead()));

                    if (editUserPojo.getResponse().getDetails()[i].getHomeAddress() != null) {
                        HomeAddress homeAddressPojo = editUserPojo.getResponse().getDetails()[i].getHomeAddress();

                        // Saved as the first coordinate, a comma, then the second, which is the
                        // lng,lat order both save methods split back.
                        sessionManager.setHomeLatLng(homeAddressPojo.getCoordinate().get(0) + "," + homeAddressPojo.getCoordinate().get(1));

                        homeAddressField.setText(homeAddressPojo.getAddress());
                    }
                    if (editUserPojo.getResponse().getDetails()[i].getOfficeAddressList() != null) {
                        List<OfficeAddress> offAddList = editUserPojo.getResponse().getDetails()[i].getOfficeAddressList();
                        if (offAddList != null) {
                            List<OfficeAddress> baseOfficeAddress = new ArrayList<>();
                            // Every default address is added, and saved to the session for the
                            // user's own profile only. The field ends on the last default one.
                            for (int j = 0; offAddList.size() > j; j++) {
                                if (offAddList.get(j).getIsDefault()) {
                                    officeAddressField.setText(offAddList.get(j).getAddress());

                                    baseOfficeAddress.add(offAddList.get(j));
                                    if (this.isAddressMode) {
                                        this.sessionManager.setBaseOfficeAddress(baseOfficeAddress);
                                    }
                                }
                            }
                        } else {
                            this.sessionManager.setBaseOfficeAddress(null);
                            this.sessionManager.setIsDefaultOfficeAddress(null);
                        }
                    }
                    if (editUserPojo.getResponse().getDetails()[i].getReportingManagerList() != null) {
                        List<ReportingManager> managerList = editUserPojo.getResponse().getDetails()[i].getReportingManagerList();
                        if (managerList != null) {
                            for (int j = 0; managerList.size() > j; j++) {
                                ContactDetailsParcelable contactDetails = new ContactDetailsParcelable();
                                contactDetails.setName(managerList.get(j).getName());
                                contactDetails.setId(managerList.get(j).getUserId());

                                // TextUtils.join uses each ReportingManager's toString for the
                                // shown text; every pass rebuilds the same string.
                                String managerNames = TextUtils.join(", ", managerList);
                                reportingManagerField.setText(managerNames);
                                // Appended to the list created empty in onCreate, so the picker
                                // opens with these managers preselected.
                                reportingManagers.add(contactDetails);
                            }
                        }
                    }
                    // Only the label is set from the reply. isUserFlagged keeps its value until a
                    // flag tap, and the tap reads its direction from this label.
                    if (editUserPojo.getResponse().getDetails()[i].isUserFlagged()) {
                        flagText.setText(R.string.unflag);
                    } else {
                        flagText.setText(R.string.flag);
                    }

                }
            } else if (requestType == 3) {
                // Type 3: outside edit mode None is offered first, followed by the reply's codes.
                if (!isEditMode) {
                    redeemCodes.add("None");
                }
                try {
                    JSONObject responsejson = new JSONObject(responseStr);
                    JSONArray codes = responsejson.getJSONArray("redeemCodes");

                    for (int i = 0; i < codes.length(); i++) {
                        redeemCodes.add(codes.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(AddUserMultiOption.this, R.layout.spinner_layout, redeemCodes);
                redeemCodesSpinner.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to approve or decline the pending profile photo. Both buttons send the core
     * fields of the admin update, without addresses or flag, plus imageId and action, to
     * updateUser as type 1; the reply is shown and a success closes the screen. The dialog is
     * cancelable, so back or an outside tap sends nothing.
     */
    void showPhotoApprovalDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.profile_photo)
                .setPositiveButton(R.string.approve, (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        JSONObject contactDetailParam = new JSONObject();
                        contactDetailParam.put("name", nameField.getText().toString());
                        contactDetailParam.put("userId", userId);
                        contactDetailParam.put("email", emailField.getText().toString().toLowerCase());
                        contactDetailParam.put("department", departmentField.getText().toString().toLowerCase());
                        contactDetailParam.put("designation", designationField.getText().toString());
                        contactDetailParam.put("region", regionField.getText().toString().toLowerCase());
                        contactDetailParam.put("employeeType", employeeTypeSpinner.getSelectedItem());
                        contactDetailParam.put("employeeCode", employeeCodeField.getText().toString().trim());
                        contactDetailParam.put("country", country);
                        contactDetailParam.put("city", locationField.getText().toString());
                        contactDetailParam.put("isAllowToCreateGroup", allowCreateGroupBox.isChecked());
                        contactDetailParam.put("isAllowToInviteUsers", allowInviteUsersBox.isChecked());
                        contactDetailParam.put("isAllowToUploadLead", canUploadLeadBox.isChecked());
                        // imageId is the base_image_id extra, 0 when the extra is absent.
                        contactDetailParam.put("imageId", baseImageId);
                        contactDetailParam.put("action", "APPROVED");

                        JSONArray reportingManagerJsonArray = new JSONArray();
                        if (reportingManagers != null) {
                            for (int i = 0; reportingManagers.size() > i; i++) {
                                JSONObject reportingObject = new JSONObject();
                                reportingObject.put("name", reportingManagers.get(i).getName());
                                reportingObject.put("userId", reportingManagers.get(i).getId());

                                reportingManagerJsonArray.put(reportingObject);
                            }
                        }
                        contactDetailParam.put("reportingManager", reportingManagerJsonArray);

                        if (!ConnectionUtil.isNetworkAvailable(AddUserMultiOption.this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), AddUserMultiOption.this);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            sendButton.setVisibility(View.GONE);
                            pendingRequestType = 1;

                            RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contactDetailParam.toString());
                            Call<ResponseBody> resultCall = apiInterface.updateUser(companyId, inf, "Bearer " + accessToken);
                            // Inside the lambda this is the activity, so the reply reaches
                            // onResponse like any other update.
                            resultCall.enqueue(this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.disapprove, (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        JSONObject contactDetailParam = new JSONObject();
                        contactDetailParam.put("name", nameField.getText().toString());
                        contactDetailParam.put("userId", userId);
                        contactDetailParam.put("email", emailField.getText().toString().toLowerCase());
                        contactDetailParam.put("department", departmentField.getText().toString().toLowerCase());
                        contactDetailParam.put("designation", designationField.getText().toString());
                        contactDetailParam.put("region", regionField.getText().toString().toLowerCase());
                        contactDetailParam.put("employeeType", employeeTypeSpinner.getSelectedItem());
                        contactDetailParam.put("employeeCode", employeeCodeField.getText().toString().trim());
                        contactDetailParam.put("country", country);
                        contactDetailParam.put("city", locationField.getText().toString());
                        contactDetailParam.put("isAllowToCreateGroup", allowCreateGroupBox.isChecked());
                        contactDetailParam.put("isAllowToInviteUsers", allowInviteUsersBox.isChecked());
                        contactDetailParam.put("isAllowToUploadLead", canUploadLeadBox.isChecked());
                        contactDetailParam.put("imageId", baseImageId);
                        // Same body as the approve branch, except for the DECLINED action.
                        contactDetailParam.put("action", "DECLINED");

                        JSONArray reportingManagerJsonArray = new JSONArray();
                        if (reportingManagers != null) {
                            for (int i = 0; reportingManagers.size() > i; i++) {
                                JSONObject reportingObject = new JSONObject();
                                reportingObject.put("name", reportingManagers.get(i).getName());
                                reportingObject.put("userId", reportingManagers.get(i).getId());

                                reportingManagerJsonArray.put(reportingObject);
                            }
                        }
                        contactDetailParam.put("reportingManager", reportingManagerJsonArray);

                        if (!ConnectionUtil.isNetworkAvailable(AddUserMultiOption.this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), AddUserMultiOption.this);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            sendButton.setVisibility(View.GONE);
                            pendingRequestType = 1;

                            RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contactDetailParam.toString());
                            Call<ResponseBody> resultCall = apiInterface.updateUser(companyId, inf, "Bearer " + accessToken);
                            resultCall.enqueue(this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).show();

    }

    // Capture value from new activity on onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Country picker result: both code labels take the returned code, and resource_id is used
        // as the ISO code for both flags.
        if (resultCode == RESULT_OK && requestCode == countryRequestCode) {
            if (data.hasExtra("country_code")) {
                countryCodeText.setText(data.getStringExtra("country_code"));
                countryCodeText2.setText(data.getStringExtra("country_code"));
            }
            if (data.hasExtra("resource_id")) {
                flagImage.setImageResource(getFlagResourceId(data.getStringExtra("resource_id")));
                flagImage2.setImageResource(getFlagResourceId(data.getStringExtra("resource_id")));
            }
        }

        // Home address picker result: the address is shown, and lng,lat is stored in the session
        // for the next own-profile save.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getExtras() != null) {
                    AddressInfoPojo outletInfoPojo = new AddressInfoPojo();
                    outletInfoPojo.setAddress(data.getStringExtra("address"));
                    outletInfoPojo.setLat(data.getStringExtra("lat"));
                    outletInfoPojo.setLng(data.getStringExtra("lng"));
                    homeAddressField.setVisibility(View.VISIBLE);
                    sessionManager.setHomeLatLng(data.getStringExtra("lng") + "," + data.getStringExtra("lat"));
                    homeAddressField.setText(outletInfoPojo.getAddress());
                }
            }
        }
        // The picker's list replaces the selection entirely. An empty list clears the field. A
        // picker closed without a result keeps the selection, as its own back does.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.getExtras() != null) {
                    // The list is taken exactly as the picker returned it.
                    this.reportingManagers = data.getParcelableArrayListExtra("list");
                    if (this.reportingManagers != null) {
                        if (this.reportingManagers.size() > 0) {
                            for (int j = 0; reportingManagers.size() > j; j++) {

                                // join uses each ContactDetailsParcelable's toString; the loop
                                // sets the same text once per entry.
                                String names = TextUtils.join(", ", this.reportingManagers);
                                reportingManagerField.setText(names);
                            }
                        } else {
                            reportingManagerField.setText("");
                            this.reportingManagers.clear();
                        }
                    }
                } else {
                    // A result without extras counts as an empty selection: both the field and the
                    // list are cleared.
                    reportingManagerField.setText("");
                    this.reportingManagers.clear();
                }
            } else if (resultCode == RESULT_CANCELED) {
                reportingManagerField.setText(TextUtils.join(", ", this.reportingManagers));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same stay_still and slide-down exit that every close path in this activity
        // uses.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_updateSetting:
                // Own-profile save: with hierarchy on and role user, the save needs at least one
                // reporting manager.
                if (enableHierarchy.equalsIgnoreCase("true") && reportingManagers.isEmpty() && roleId.equalsIgnoreCase("user")) {
                    Util.displayMessage(getString(R.string.reporting_manager_cannot_be_empty), this);
                    return;
                }
                submitUserUpdate();

                break;
            case R.id.flag_img:
            // The flag, the code label and the arrow all open the country picker.
            case R.id.countryText1:
            case R.id.drop_icon:
                Intent newActivity = new Intent(this, SelectCountry.class);
                startActivityForResult(newActivity, countryRequestCode); // Intent, Request Code
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                break;


            case R.id.button_send:
                try {
                    // A pending photo takes over the send button: the approval dialog opens, and
                    // nothing else is checked or saved.
                    if (imageStatus.equalsIgnoreCase("pending".toUpperCase())) {
                        showPhotoApprovalDialog();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Read from prefs at tap time, so a privilege revoked after the screen opened
                // still blocks the save.
                if (!PrefsUtil.fetchPrefBoolean(this, "user_info", "allowed_invite_users")) {
                    Util.displayMessage(getString(R.string.user_management_privilege_are_revoked), this);
                    return;
                }

                // The trimmed phone text must be 7 to 15 characters long. Example: 12345, with 5
                // characters, is refused; a 10-digit number passes.
                if (phoneNumberField.getText().toString().trim().length() < 7 || phoneNumberField.getText().toString().trim().length() > 15) {
                    Util.displayMessage(getString(R.string.please_enter_correct_mobile_number), this);
                    return;
                } else {
                    if (nameField.getText().toString().trim().length() <= 0) {
                        Util.displayMessage(getString(R.string.please_enter_name), this);
                        return;
                    } else if (emailField.getText().toString().trim().length() > 0 && !Util.isValidEmail(emailField.getText().toString().trim().toLowerCase())) {
                        Util.displayMessage(getString(R.string.invalid_email), this);
                        return;
                    } else if (enableHierarchy.equalsIgnoreCase("true") && reportingManagers.isEmpty() && roleId.equalsIgnoreCase("user")) {
                        Util.displayMessage(getString(R.string.reporting_manager_cannot_be_empty), this);
                        return;
                    } else {
                        // After every check passes, only edit mode saves; in other modes the tap
                        // does nothing more.
                        if (isEditMode) {
                            submitEditedUser();
                        }
                        break;
                    }
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps list,
        // unless the session allows screenshots.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.activity_add_user_multi_option);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        EnCryptor encryptor = new EnCryptor();
        try {
            // On API 23 and above the session keeps the token and company id encrypted; they are
            // Base64-decoded and decrypted with their IVs. A failure is logged and can leave
            // accessToken and companyId null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        // Replaces the clipboard with an empty plain-text clip, so text copied earlier cannot be
        // pasted here; copy and paste are also turned off on the text fields below.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);
        AppPermissionsRunTime appPermissionsRunTime = AppPermissionsRunTime.getInstance();
        ArrayList<AppPermissionsRunTime.Permission> permissionList = new ArrayList<>();
        permissionList.add(AppPermissionsRunTime.Permission.LOCATION);


        // The lists are created before the profile request is enqueued, because its reply appends
        // to them.
        officeAddresses = new ArrayList<>();
        baseOfficeAddresses = new ArrayList<>();
        reportingManagers = new ArrayList<>();
        List<ContactDetailsParcelable> mutableReportingManagerList = new ArrayList<>();
        designations = new ArrayList<>();
        departments = new ArrayList<>();
        regions = new ArrayList<>();
        enableHierarchy = PrefsUtil.fetchPrefString(this, "user_info", "enable_hierarchy");
        // A missing preference counts as hierarchy off.
        if (enableHierarchy == null) {
            enableHierarchy = "false";
        }
        roleId = PrefsUtil.fetchPrefString(this, "user_info", "role_id");

        // On API 23 and above location updates start only when getPermission reports true; earlier
        // versions start them directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appPermissionsRunTime.getPermission(permissionList, this)) {
                proceedAfterPermission();
            }
        } else {
            proceedAfterPermission();
        }
        flagText = findViewById(R.id.flag);
        LinearLayout mainLayout = findViewById(R.id.rl_main);
        departmentField = findViewById(R.id.et_department);
        designationField = findViewById(R.id.et_designation);
        regionField = findViewById(R.id.et_region);
        nameField = findViewById(R.id.name);
        emailField = findViewById(R.id.email);
        progressBar = findViewById(R.id.progress_bar);
        phoneNumberField = findViewById(R.id.phoneNumber);
        secondaryPhoneField = findViewById(R.id.phoneNumber1);
        employeeCodeField = findViewById(R.id.employeeCode);
        locationField = findViewById(R.id.et_location);
        redeemCodesSpinner = findViewById(R.id.redeemCodes);
        allowCreateGroupBox = findViewById(R.id.isAllowToCreateGroup);
        allowInviteUsersBox = findViewById(R.id.isAllowToInviteUSers);
        canUploadLeadBox = findViewById(R.id.canUploadLead);
        sendButton = findViewById(R.id.button_send);
        ImageView imageDrop = findViewById(R.id.drop_icon);
        flagImage = findViewById(R.id.flag_img);
        ImageView imageDropDown2 = findViewById(R.id.drop_icon1);
        flagImage2 = findViewById(R.id.flag_img1);
        countryCodeText = findViewById(R.id.countryText1);
        countryCodeText2 = findViewById(R.id.countryText11);
        employeeTypeSpinner = findViewById(R.id.sp_emp_type);
        preferenceSpinner = findViewById(R.id.sp_preference_type);
        LinearLayout addContactLayout = findViewById(R.id.ll_add_contact);
        LinearLayout editContactLayout = findViewById(R.id.ll_edit_contact);
        View editUserView = findViewById(R.id.view_edit_user);
        approvedPhotoView = findViewById(R.id.iv_approved);
        pendingPhotoView = findViewById(R.id.iv_pending_photo);
        pendingText = findViewById(R.id.tv_pending);
        approvedText = findViewById(R.id.tv_approved);
        approvedLayout = findViewById(R.id.lay_approved);
        pendingLayout = findViewById(R.id.lay_pending);
        homeAddressField = findViewById(R.id.homeAddressText);
        TextView preferenceType = findViewById(R.id.tv_preferenceType);
        reportingManagerField = findViewById(R.id.reportingManagerET);
        officeAddressField = findViewById(R.id.officeAddressSpinner);
        LinearLayout homeAddressLayout = findViewById(R.id.homeAddressLayout);
        Button updateSettingsBtn = findViewById(R.id.btn_updateSetting);
        userCanEditProfile = sessionManager.getUserCanEditProfile();
        Util.disableCopyPaste(nameField);
        Util.disableCopyPaste(emailField);
        Util.disableCopyPaste(phoneNumberField);
        Util.disableCopyPaste(secondaryPhoneField);
        Util.disableCopyPaste(locationField);
        Util.disableCopyPaste(employeeCodeField);
        Util.disableCopyPaste(homeAddressField);
        Util.disableCopyPaste(reportingManagerField);


        sendButton.setOnClickListener(this);
        imageDrop.setOnClickListener(this);
        flagImage.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        updateSettingsBtn.setOnClickListener(this);

        if (getIntent() != null) {
            if (getIntent().hasExtra("comingFrom")) {
                comingFrom = getIntent().getStringExtra("comingFrom");
            }
            if (getIntent().hasExtra("id")) {
                userId = getIntent().getStringExtra("id");
            }
            if (getIntent().hasExtra("inActive")) {
                inactiveStatus = getIntent().getStringExtra("inActive");
            }
            if (getIntent().hasExtra("isAttendance")) {
                isAttendance = getIntent().getBooleanExtra("isAttendance", false);
            }
            // The default of true applies only when the extra exists, so an absent Flag means
            // false.
            if (getIntent().hasExtra("Flag")) {
                isEditMode = getIntent().getBooleanExtra("Flag", true);

            }
            if (getIntent().hasExtra("addressFlag")) {
                isAddressMode = getIntent().getBooleanExtra("addressFlag", false);

            }
            try {

                if (getIntent().hasExtra("base_image_id")) {
                    baseImageId = getIntent().getIntExtra("base_image_id", 0);
                }

                if (getIntent().hasExtra("base_image_url")) {
                    baseImageUrl = getIntent().getStringExtra("base_image_url");
                }
                if (getIntent().hasExtra("isBaseImageApproved")) {
                    imageStatus = getIntent().getStringExtra("isBaseImageApproved");
                }
                // These views become visible in every mode; if reading the extras throws, the main
                // layout is hidden instead.
                mainLayout.setVisibility(View.VISIBLE);
                departmentField.setVisibility(View.VISIBLE);
                designationField.setVisibility(View.VISIBLE);
                regionField.setVisibility(View.VISIBLE);
                employeeTypeSpinner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mainLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        homeAddressField.setOnClickListener(v -> {
            // Location.lastLatLng is read as latitude then longitude, the opposite order to the
            // session's home value. Example: 12.9,77.5 opens the map at latitude 12.9 and
            // longitude 77.5. The picker opens only in own-profile mode.
            String[] latLongPart = Location.lastLatLng.split(",");
            if (latLongPart.length == 2 && latLongPart[0] != null && latLongPart[1] != null && this.isAddressMode) {

                Intent intent = new Intent(AddUserMultiOption.this, AddLocation.class);
                intent.putExtra("latitude", Double.parseDouble(latLongPart[0]));
                intent.putExtra("longitude", Double.parseDouble(latLongPart[1]));
                intent.putExtra("comingFrom", "AddUserMultiOption");
                startActivityForResult(intent, 9);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            }

        });

        // Opens the group screen as a reporting-manager picker with the current selection, as
        // request 10; only in own-profile and edit mode.
        reportingManagerField.setOnClickListener(v -> {
            if (this.isAddressMode || this.isEditMode) {
                Intent intent = new Intent(AddUserMultiOption.this, CreateGroup.class);
                intent.putExtra("add_participant", false);
                intent.putExtra("reportingManager", true);
                intent.putExtra("userReportingId", editedUserId);
                intent.putExtra("loggedInUserDetails", isEditFlow);
                intent.putExtra("comingFrom", comingFrom);
                intent.putParcelableArrayListExtra("selectedData", reportingManagers);
                startActivityForResult(intent, 10);
            }
        });

        // Without a base image the progress bar is hidden here; the profile request below shows it
        // again when the device is online.
        if (baseImageUrl.equalsIgnoreCase("")) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        try {
            if (approvedImageUrl.equalsIgnoreCase("") && baseImageUrl.equalsIgnoreCase("")) {
                approvedText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Selection does nothing at once; the chosen item is read when saving.
        preferenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        redeemCodes = new ArrayList<>();
        // Default flag and code, kept until the profile reply supplies the real country code.
        flagImage.setImageResource(getFlagResourceId("IN"));
        flagImage2.setImageResource(getFlagResourceId("IN"));
        sendButton.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        updateSettingsBtn.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
        countryCodeText.setText(R.string.india_country_code);
        countryCodeText2.setText(R.string.india_country_code);
        // The invite permission box is shown only to users who may invite.
        if (PrefsUtil.fetchPrefBoolean(this, "user_info", "allowed_invite_users")) {
            allowInviteUsersBox.setVisibility(View.VISIBLE);
        } else {
            allowInviteUsersBox.setVisibility(View.GONE);
        }
        // Own profile and view modes: text fields are locked or hidden depending on the mode, and
        // the phone and permission controls are disabled.
        if (!isEditMode) {
            if (this.isAddressMode) {
                homeAddressLayout.setVisibility(View.VISIBLE);
                allowInviteUsersBox.setVisibility(View.GONE);
                allowCreateGroupBox.setVisibility(View.GONE);
                canUploadLeadBox.setVisibility(View.GONE);
                if (actionBar != null) {
                    actionBar.setTitle(R.string.my_profile);
                }

            } else {
                // View mode: the department, designation and region fields, email and code are
                // locked, and the home address is hidden.
                homeAddressLayout.setVisibility(View.GONE);
                disableEditing(regionField);
                disableEditing(departmentField);
                disableEditing(designationField);
                disableEditing(emailField);
                disableEditing(employeeCodeField);
                if (actionBar != null) {
                    actionBar.setTitle(R.string.view_user_info);
                }

            }

            // Without profile edit rights, non-admins also lose email and code, and region,
            // department and designation are locked for all users.
            if (!userCanEditProfile) {
                if (!"Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "role_id"))) {

                    disableEditing(emailField);

                    disableEditing(employeeCodeField);
                }
                disableEditing(regionField);
                disableEditing(departmentField);
                disableEditing(designationField);
            }
            // Name, home address and manager fields lose typing but stay clickable, so in
            // own-profile mode the address and manager pickers still open.
            disableEditing(nameField);
            disableEditing(homeAddressField);
            disableEditing(reportingManagerField);
            allowCreateGroupBox.setEnabled(false);
            allowInviteUsersBox.setEnabled(false);
            canUploadLeadBox.setEnabled(false);
            employeeTypeSpinner.setEnabled(false);
            addContactLayout.setVisibility(View.VISIBLE);
            editContactLayout.setVisibility(View.GONE);
            editUserView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            flagText.setVisibility(View.GONE);
            phoneNumberField.setEnabled(false);
            flagImage.setEnabled(false);
            countryCodeText.setEnabled(false);
            imageDrop.setEnabled(false);
            secondaryPhoneField.setEnabled(false);
            flagImage2.setEnabled(false);
            countryCodeText2.setEnabled(false);
            imageDropDown2.setEnabled(false);

        } else {
            // The flag toggle is hidden for inactive users.
            if (inactiveStatus.equalsIgnoreCase("INACTIVE")) {
                flagText.setVisibility(View.GONE);
            } else {
                flagText.setVisibility(View.VISIBLE);
            }
            // isEditFlow is passed on to the reporting-manager picker.
            isEditFlow = true;
            sendButton.setVisibility(View.VISIBLE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.edit_user);
            }
            sendButton.setText(R.string.update_user_details);
            addContactLayout.setVisibility(View.GONE);
            homeAddressLayout.setVisibility(View.GONE);
            editContactLayout.setVisibility(View.VISIBLE);
            editUserView.setVisibility(View.VISIBLE);
            disableEditing(homeAddressField);
            disableEditing(reportingManagerField);
        }
        // Coming from InviteUser, the phone controls are locked in every mode and only admins see
        // the lead upload box.
        if (comingFrom.equalsIgnoreCase("InviteUser")) {
            phoneNumberField.setEnabled(false);
            flagImage.setEnabled(false);
            countryCodeText.setEnabled(false);

            imageDrop.setEnabled(false);
            secondaryPhoneField.setEnabled(false);
            flagImage2.setEnabled(false);
            countryCodeText2.setEnabled(false);
            imageDropDown2.setEnabled(false);
            if (!PrefsUtil.fetchPrefString(this, "user_info", "role_id").equalsIgnoreCase("Admin")) {
                canUploadLeadBox.setVisibility(View.GONE);
            }
        }
        // The preference row shows for ProfileActivity or attendance callers, and its visibility
        // also gates filling and saving the preference.
        if (comingFrom.equals("ProfileActivity")) {

            preferenceSpinner.setVisibility(View.VISIBLE);
            preferenceType.setVisibility(View.VISIBLE);
        } else {
            if (isAttendance) {
                preferenceSpinner.setVisibility(View.VISIBLE);
                preferenceType.setVisibility(View.VISIBLE);
            } else {
                preferenceSpinner.setVisibility(View.GONE);
                preferenceType.setVisibility(View.GONE);
            }
        }

        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                JSONObject contactDetailParam = new JSONObject();
                contactDetailParam.put("userId", userId);

                // Type 2 routes the reply to the profile-filling branch of handleResponse.
                pendingRequestType = 2;
                RequestBody inf = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contactDetailParam.toString());
                Call<ResponseBody> resultCall = apiInterface.getUserProfileSummary(companyId, inf, "Bearer " + accessToken);
                resultCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the empty list with the session's office addresses. The dropdown opens only in
        // own-profile mode, and a null list makes taps do nothing.
        this.officeAddresses = this.sessionManager.getOfficeAddress();
        this.officeAddressField.setOnClickListener(view -> {
            if (this.officeAddresses != null) {
                if (this.isAddressMode) {

                    if (!this.officeAddresses.isEmpty()) {
                        showOfficeAddressDropdown(this.officeAddresses);
                    } else {
                        Util.displayMessage(getString(R.string.please_configure_the_office_location), this);
                    }
                }
            }


        });

        // position indexes officeAddresses directly, the same list the adapter was built from.
        this.officeAddressField.setOnItemClickListener((parent, view, position, id) ->
                this.officeAddressField.setText(this.officeAddresses.get(position).getAddress()));


        designationField.setOnClickListener(v -> {
            // Admins not coming from GroupInfo, and anyone coming from InviteUser, get the
            // designation list; otherwise only ProfileActivity callers with edit rights do. An
            // empty list shows the configure message.
            if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "role_id")) && !comingFrom.equalsIgnoreCase("GroupInfo")) {
                if (designations != null && !designations.isEmpty()) {
                    showDesignationDropdown(designations);
                } else {
                    Util.displayMessage(getString(R.string.please_configure_the_designations), this);
                }

            } else if (comingFrom.equalsIgnoreCase("InviteUser")) {
                if (designations != null && !designations.isEmpty()) {
                    showDesignationDropdown(designations);
                } else {
                    Util.displayMessage(getString(R.string.please_configure_the_designations), this);
                }

            } else {
                if (userCanEditProfile && comingFrom.equalsIgnoreCase("ProfileActivity")) {
                    if (designations != null && !designations.isEmpty()) {
                        showDesignationDropdown(designations);
                    } else {
                        Util.displayMessage(getString(R.string.please_configure_the_designations), this);
                    }
                }
            }
        });
        designationField.setOnItemClickListener((parent, view, position, id) -> designationField.setText(designations.get(position)));


        departmentField.setOnClickListener(v -> {
            // Same access rule as for the designation field.
            if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "role_id")) && !comingFrom.equalsIgnoreCase("GroupInfo")) {
                if (departments != null && !departments.isEmpty()) {
                    showDepartmentDropdown(departments);
                } else {
                    Util.displayMessage(getString(R.string.please_configure_the_departments), this);
                }

            } else if (comingFrom.equalsIgnoreCase("InviteUser")) {
                if (departments != null && !departments.isEmpty()) {
                    showDepartmentDropdown(departments);
                } else {
                    Util.displayMessage(getString(R.string.please_configure_the_departments), this);
                }

            } else {
                if (userCanEditProfile && comingFrom.equalsIgnoreCase("ProfileActivity")) {
                    if (departments != null && !departments.isEmpty()) {
                        showDepartmentDropdown(departments);
                    } else {
                        Util.displayMessage(getString(R.string.please_configure_the_departments), this);
                    }
                }
            }
        });
        departmentField.setOnItemClickListener((parent, view, position, id) ->
                departmentField.setText(departments.get(position)));

        regionField.setOnClickListener(v -> {
            // Same access rule as for the designation field.
            if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(this, "user_info", "role_id")) && !comingFrom.equalsIgnoreCase("GroupInfo")) {
                if (regions != null && !regions.isEmpty()) {
                    showRegionDropdown(regions);
                } else {
                    Util.displayMessage(getString(R.string.please_configure_the_regions), this);
                }

            } else if (comingFrom.equalsIgnoreCase("InviteUser")) {
                if (regions != null && !regions.isEmpty()) {
                    showRegionDropdown(regions);
                } else {
                    Util.displayMessage(getString(R.string.please_configure_the_regions), this);
                }

            } else {
                if (userCanEditProfile && comingFrom.equalsIgnoreCase("ProfileActivity")) {
                    if (regions != null && !regions.isEmpty()) {
                        showRegionDropdown(regions);
                    } else {
                        Util.displayMessage(getString(R.string.please_configure_the_regions), this);
                    }
                }
            }
        });
        regionField.setOnItemClickListener((parent, view, position, id) -> regionField.setText(regions.get(position)));

        // The toggle direction depends on the shown text equalling "Flag" ignoring case. Each tap
        // saves at once through submitEditedUser with the new isUserFlagged value.
        flagText.setOnClickListener(v -> {

            if (flagText.getText().toString().equalsIgnoreCase("Flag")) {
                flagText.setText(R.string.unflag);
                isUserFlagged = true;
            } else {
                flagText.setText(R.string.flag);
                isUserFlagged = false;
            }
            submitEditedUser();

        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops updates only while Location reports them running; the catch covers a null
            // locationService when permission was not granted at start.
            if (Location.mRequestingLocationUpdates) {
                locationService.stopLocationUpdates();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // A network failure only clears the progress bar and the touch block; no message is shown.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button acts like back, with the same exit animation.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // The progress bar and touch block are cleared before the status is checked, whatever it
        // is.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (isEditMode) {
            sendButton.setVisibility(View.VISIBLE);
        }
        try {
            // Status 200 hands the body to handleResponse; the other statuses read the error body
            // instead.
            if (response.code() == 200) {
                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                handleResponse(responseStr, response.code(), pendingRequestType);
            } else {
                String responseStr = "";
                // 401 and 406 pass the error body to Util.logout and Util.updatePrivacyPolicy and
                // do not reach handleResponse.
                if (response.code() == 401) {
                    if (response.errorBody() != null) {
                        responseStr = response.errorBody().string();
                    }
                    Util.logout(this, responseStr);
                } else if (response.code() == 406) {
                    if (response.errorBody() != null) {
                        responseStr = response.errorBody().string();
                    }
                    Util.updatePrivacyPolicy(this, responseStr);
                } else if (response.code() == 412 || response.code() == 500) {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            if (jsonObject.has("message") && jsonObject.getString("message").equals(getString(R.string.you_have_exceeded_the_number_of_users_allowed))) {
                                showUserLimitDialog();
                            } else {
                                Util.displayMessage(jsonObject.getString("message"), this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other status still reaches handleResponse with its code; for type 1 the
                    // message is shown and the screen stays open.
                    if (response.errorBody() != null) {
                        responseStr = response.errorBody().string();
                    }
                    handleResponse(responseStr, response.code(), pendingRequestType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        // Registered only while the activity is started and not exported, for the
        // DASHBOARD_ACTIVITY action; onStop unregisters it.
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }

    }

    /**
     * Starts location updates. The home address click reads Location.lastLatLng, and onDestroy
     * stops the updates.
     */
    public void proceedAfterPermission() {
        Util.printLog("TAG", "location address: 688: " + sessionManager.getCompleteAddress());
        locationService = new Location();
        locationService.init(this);
        locationService.startLocationUpdates();
        Util.printLog("TakeAttendance", " location address: 306  ,latlng: " + Location.lastLatLng + ",sessionAddress: " + sessionManager.getCompleteAddress());

    }

}
