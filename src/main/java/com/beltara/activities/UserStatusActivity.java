/*
 * Records or displays the outcome of a call made to a sales lead. onCreate takes the lead and call
 * details from the launching intent and decrypts the stored access token and company id. It then
 * sets up the spinners and text fields in one of two ways: an editable form when comingFrom is
 * "CustomerDetailForAdmin", or a mostly read-only view of an existing record. The Done menu item
 * validates the form, and submitCallStatus posts a JSON body through this class's own Retrofit
 * callback. pendingRequest tells handleResponse which request finished. On success the screen may
 * write a local calendar event, then closes with RESULT_OK.
 */
package com.beltara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.ralleria.calendar.pro.helpers.EventsHelper;
import com.ralleria.calendar.pro.models.Event;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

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
 * Acts as the Retrofit Callback for both network calls made here (status update and team archive),
 * so onResponse and onFailure serve both. The single pendingRequest field, set just before each
 * enqueue, is the only thing that tells the two replies apart.
 */
public class UserStatusActivity extends AppCompatActivity implements Callback<ResponseBody> {
    private TextView callInformationView, callTypeView, callPurposeView, callStartTimeView;
    private TextView descriptionView, callResultView, modeTypeView;
    private TextView finalOutcomeView;
    private EditText callStartEditText, finalOutcomeEditText, descriptionEditText;
    //local variables
    private boolean shouldShowLeadDialog = true, keyboardVisible;
    /**
     * Root layout, watched by the global-layout listener in onCreate to keep keyboardVisible
     * current.
     */
    private CoordinatorLayout mainLayout;
    /**
     * Backing lists for the four spinners. resultList is shared by the result spinner's adapter
     * and by both item-selected listeners, so clearing and refilling it changes what both of them
     * read.
     */
    private List<String> callTypeList, resultList, purposeList, modeTypeList;
    /**
     * Spinners whose selected text and visibility decide validation in onOptionsItemSelected and
     * the JSON fields in submitCallStatus.
     */
    private Spinner callTypeSpinner, resultSpinner, purposeSpinner, modeTypeSpinner;
    /**
     * Shared calendar that showDatePicker sets to the lead's creation time. showDatePicker uses it
     * as the minimum date for past call types, and showTimePicker uses it as the lower bound on
     * the creation day.
     */
    private Calendar calendar;
    /**
     * createdOnMillis is parsed from the createdOn extra. callTimeMillis comes from the "when"
     * extra and is formatted into the start-time field in the read-only branch.
     */
    private long createdOnMillis, callTimeMillis;
    /**
     * Day-of-month of the creation date, compared in showTimePicker against the picked day number
     * to pick the creation-day rule.
     */
    private int createdOnDay;
    /**
     * The String fields start as "" so the equalsIgnoreCase calls in onCreate work when an extra
     * is absent. accessToken and companyId stay null if the decryption block throws.
     */
    private String accessToken = null, companyId = null, selectedDate = "", leadId = "", comingFrom = "", recordId = "",
            finalOutcome = "", callType = "", purpose = "", result = "", description = "", status = "", createdOn = "",
            modeType = "";
    /**
     * Created by proceedAfterPermission once location permission is available. submitCallStatus
     * reads the static Location.lastLatLng rather than this instance.
     */
    private Location locationService = null;
    /**
     * Set by showTimePicker when the picked time text differs from the field, and by the non-admin
     * Done path when the outcome text or mode changed. In that path a submission happens only when
     * this is true.
     */
    private boolean timeEdited = false;
    private EventsHelper eventsHelper;
    private String leadName = "";
    /**
     * Previously scheduled times passed in by the caller. isTimeAvailable rejects a follow-up or
     * appointment if any entry lies after the current time.
     */
    private ArrayList<Long> dateTimeList;
    /**
     * Base64-decoded ciphertext and IVs for the token and company id, used only on API levels
     * above 22.
     */
    private byte[] accessTokenBytes, accessTokenIv, companyIdBytes, companyIdIv;
    private DeCryptor deCryptor;
    /**
     * 1000 marks a lead status update and 6 marks a team archive. It is read in onResponse and
     * passed on to handleResponse, so a second request started before the first returns overwrites
     * the marker.
     */
    private int pendingRequest;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * responseId is filled from the "id" field of a successful status reply and becomes the
     * calendar event key in the admin flow. leadCrmId is passed through unchanged into the
     * calendar event.
     */
    private String responseId = "", leadCrmId = "";

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private AppPermissionsRunTime permissionsRunTime;
    /**
     * Holds the single LOCATION permission. The retry callback in onRequestPermissionsResult
     * reaches this field through UserStatusActivity.this because the method parameter has the same
     * name.
     */
    private ArrayList<AppPermissionsRunTime.Permission> permissions;

    //broadcast receiver: handles incoming notification broadcasts
    BroadcastReceiver notificationReceiver = new BroadcastReceiver()
    {
        // Branches on the "type" extra. Each comparison puts the constant first, so a missing type
        // (null) matches no branch and the broadcast is ignored.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                // One-shot flag: the first lead notification shows the dialog and clears the flag.
                // Nothing in this class sets it back, so later lead notifications during this
                // activity's life show no dialog.
                if(shouldShowLeadDialog)
                {
                    shouldShowLeadDialog = false;
                    new AlertDialog.Builder(UserStatusActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) ->
                            {
                                Intent intent1 = new Intent(UserStatusActivity.this, LeadInvitationActivity.class);
                                startActivity(intent1);
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
                }
            }
            else if("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                // Copies the call details from the broadcast into the intent for
                // IncomingCallActivity. notificationId is always 0 here.
                String accessToken = intent.getStringExtra("accessToken"), room = intent.getStringExtra("room"),
                        groupName = intent.getStringExtra("groupName"), groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName"), callId = intent.getStringExtra("callId");
                Intent intent1 = new Intent(UserStatusActivity.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken); intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName); intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId); intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName); intent1.putExtra("callId", callId);
                startActivity(intent1);
            }
            else if("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                // The dialog cannot be cancelled, so the user must press OK. OK calls archiveTeam
                // with the company id carried by the broadcast, not the decrypted companyId field.
                new AlertDialog.Builder(UserStatusActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> archiveTeam(intent.getStringExtra("companyId"))).setCancelable(false)
                        .show();

            }
        }
    };

    /**
     * Order matters here. The window flags are set before setContentView, the views are looked up
     * before being styled, and the intent extras are read before the branch that fills the
     * spinners from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows screenshots.
        if(!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Status bar colouring needs API 21 or later. Translucent status is cleared first so the
        // colour actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.activity_user_status);
        // Calendar helper used later from a background thread in addEventToCalendar.
        eventsHelper = new EventsHelper(this);
        //initialize array list
        callTypeList = new ArrayList<>();
        // These start empty. purposeList, modeTypeList and dateTimeList may be replaced below by
        // lists from the intent, and a null extra leaves the field null, which is why the admin
        // branch checks purposeList and modeTypeList for null.
        resultList = new ArrayList<>();
        dateTimeList = new ArrayList<>();
        purposeList = new ArrayList<>();
        modeTypeList = new ArrayList<>();
        //get calendar instance
        calendar = Calendar.getInstance();
        toolbar = findViewById(R.id.tl_user_status);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon shares the back handling, so it also plays the slide-out
        // animation.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // One Retrofit interface, reused by submitCallStatus and archiveTeam.
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // From API 23 the session stores Base64 ciphertext with a separate IV, decrypted under
            // the key names "accessToken" and "companyId". On older versions the stored strings
            // are used as they are.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            }
            else
            {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // Any failure is only logged, leaving accessToken and companyId null for the requests
            // made later.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // The same permission list is rebuilt in requestLocationPermission, which is the one that
        // actually asks for it.
        permissionsRunTime = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.LOCATION);
        //find view by id
        callInformationView = findViewById(R.id.callInformation);
        mainLayout = findViewById(R.id.mainLayout);
        callTypeView = findViewById(R.id.callType);
        callPurposeView = findViewById(R.id.callPurpose);
        callStartTimeView = findViewById(R.id.callStartTime);
        descriptionView = findViewById(R.id.description);
        callResultView = findViewById(R.id.callResult);
        callTypeSpinner = findViewById(R.id.callSpinner);
        purposeSpinner = findViewById(R.id.purposeSpinner);
        resultSpinner = findViewById(R.id.resultSpinner);
        modeTypeSpinner = findViewById(R.id.modeTypeSpinner);
        callStartEditText = findViewById(R.id.tvStart);
        descriptionEditText = findViewById(R.id.etDescription);
        finalOutcomeView = findViewById(R.id.finalOutCome);
        finalOutcomeEditText = findViewById(R.id.etFinalOutcome);
        modeTypeView = findViewById(R.id.modeType);
        progressBar = findViewById(R.id.progressBarEngagement);
        //set font
        callInformationView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callTypeView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callPurposeView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callStartTimeView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        descriptionView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callResultView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callStartEditText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        descriptionEditText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        finalOutcomeView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        finalOutcomeEditText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        modeTypeView.setTypeface(((App) getApplicationContext()).fontProximaRegular);

        // Each extra is read only when present, so the defaults set in the field declarations
        // survive a missing key.
        if(getIntent().hasExtra("leadId"))
            leadId = getIntent().getStringExtra("leadId");

        if(getIntent().hasExtra("comingFrom"))
            comingFrom = getIntent().getStringExtra("comingFrom");

        if(getIntent().hasExtra("id"))
            recordId = getIntent().getStringExtra("id");

        if(getIntent().hasExtra("finalOutcome"))
            finalOutcome = getIntent().getStringExtra("finalOutcome");

        if(getIntent().hasExtra("callType"))
            callType = getIntent().getStringExtra("callType");

        if(getIntent().hasExtra("purpose"))
            purpose = getIntent().getStringExtra("purpose");

        if(getIntent().hasExtra("result"))
            result = getIntent().getStringExtra("result");

        if(getIntent().hasExtra("when"))
            callTimeMillis = getIntent().getLongExtra("when", 0);

        if(getIntent().hasExtra("description"))
            description = getIntent().getStringExtra("description");

        if(getIntent().hasExtra("status"))
            status = getIntent().getStringExtra("status");

        if(getIntent().hasExtra("createdOn"))
            createdOn = getIntent().getStringExtra("createdOn");

        if(getIntent().hasExtra("modeType"))
            modeType = getIntent().getStringExtra("modeType");

        // Unchecked casts of serializable extras. The caller must send ArrayList<Long> and
        // ArrayList<String>, or a ClassCastException happens when the elements are used.
        if(getIntent().hasExtra("dateTimeArrayList"))
            dateTimeList = (ArrayList<Long>) getIntent().getSerializableExtra("dateTimeArrayList");

        if(getIntent().hasExtra("purposeList"))
            purposeList = (ArrayList<String>) getIntent().getSerializableExtra("purposeList");

        if(getIntent().hasExtra("modeTypeList"))
            modeTypeList = (ArrayList<String>) getIntent().getSerializableExtra("modeTypeList");

        if(getIntent().hasExtra("leadName"))
            leadName = getIntent().getStringExtra("leadName");

        if(getIntent().hasExtra("leadCrmId"))
            leadCrmId = getIntent().getStringExtra("leadCrmId");

        // Both values are derived from the same createdOn string. showDatePicker and
        // showTimePicker rely on them for the allowed range of past call times.
        createdOnMillis = DateUtil.convertStringToDate(createdOn);
        createdOnDay = DateUtil.convertStringToDay(createdOn);

        // Admin flow (a new entry): the final outcome is hidden, and only the purpose and mode
        // spinners get adapters here from the lists passed in. The call-type and result spinners
        // keep the entries they already have and stay enabled.
        if(comingFrom.equalsIgnoreCase("CustomerDetailForAdmin"))
        {
            finalOutcomeView.setVisibility(View.GONE);
            finalOutcomeEditText.setVisibility(View.GONE);
            //set purpose spinner data
            if(purposeList != null)
            {
                // A custom row layout is used for both the closed and dropdown views of this
                // spinner.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_list_layout, purposeList);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_list_layout);
                purposeSpinner.setAdapter(arrayAdapter);
            }
            //set mode type spinner data
            if(modeTypeList != null)
            {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_list_layout, modeTypeList);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_list_layout);
                modeTypeSpinner.setAdapter(arrayAdapter);
            }
        }
        else
        {
            // Contacted and Conclude Lead records describe something already done. Purpose, mode
            // and final outcome are hidden and the start time is locked. invalidateOptionsMenu
            // makes onPrepareOptionsMenu run again so the Done item gets hidden.
            if(callType.equalsIgnoreCase("Contacted") || callType.equalsIgnoreCase("Conclude Lead"))
            {
                finalOutcomeView.setVisibility(View.GONE);
                finalOutcomeEditText.setVisibility(View.GONE);
                //call start time edit text
                callStartEditText.setFocusable(false);
                callStartEditText.setEnabled(false);
                //call purpose
                callPurposeView.setVisibility(View.GONE);
                purposeSpinner.setVisibility(View.GONE);
                //mode type
                modeTypeView.setVisibility(View.GONE);
                modeTypeSpinner.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
            // Reporting managers only view a record. Final outcome, start time and mode are locked
            // whatever the call type.
            if (sessionManager.getIsUserReportingManager())
            {
                finalOutcomeEditText.setEnabled(false);
                finalOutcomeEditText.setFocusable(false);
                //call start time edit text
                callStartEditText.setFocusable(false);
                callStartEditText.setEnabled(false);
                //disable mode type
                modeTypeSpinner.setEnabled(false);
            }
            //call type spinner
            callTypeSpinner.setEnabled(false);
            //call purpose spinner
            purposeSpinner.setEnabled(false);
            //result spinner
            resultSpinner.setEnabled(false);
            //description edit text
            descriptionEditText.setEnabled(false);
            // Uses the same "dd MMM yyyy hh:mm a" pattern that submitCallStatus and
            // addEventToCalendar parse back, so the displayed text converts back to epoch time.
            final String data = DateUtil.epochToDate(callTimeMillis, "dd MMM yyyy hh:mm a");
            callStartEditText.setText(data);
            // An empty description also clears the hint, so the disabled field shows blank instead
            // of placeholder text.
            if(description.equalsIgnoreCase(""))
            {
                descriptionEditText.setHint("");
                descriptionEditText.setText("");
            }
            else
            {
                descriptionEditText.setText(description);
            }
            // The hint is cleared only for reporting managers, because for other users the outcome
            // field stays editable and keeps its hint.
            if(finalOutcome.equalsIgnoreCase(""))
            {
                if (sessionManager.getIsUserReportingManager())
                    finalOutcomeEditText.setHint("");
                finalOutcomeEditText.setText("");
            }
            else
            {
                finalOutcomeEditText.setText(finalOutcome);
            }
            // callTypeList gets exactly one entry, the record's own type, so the disabled spinner
            // just shows it. A type that matches none of the known names shows "None".
            if(callType.equalsIgnoreCase("Contacted"))
            {
                callTypeList.add("Contacted");
            }
            else
            {
                // Appointments have no result. The record's purpose is appended to whatever
                // purposeList arrived in the intent, so it is not necessarily at position 0.
                if(callType.equalsIgnoreCase("Schedule an appointment"))
                {
                    callTypeList.add("Schedule an appointment");
                    callResultView.setVisibility(View.GONE);
                    resultSpinner.setVisibility(View.GONE);
                    //add purpose data in spinner
                    purposeList.add(purpose);
                    //set purpose spinner data
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, purposeList);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    purposeSpinner.setAdapter(arrayAdapter);
                    //mode type
                    if(modeType != null)
                    {
                        // The record's own mode is added first so that position 0, the default
                        // selection, matches it. The other mode comes second so the user can
                        // switch. For example, modeType "In-person" gives ["In-person", "Video
                        // Call"].
                        if(modeType.equalsIgnoreCase("Video Call"))
                        {
                            modeTypeList.add("Video Call");
                            modeTypeList.add("In-person");
                        }
                        else
                        {
                            modeTypeList.add("In-person");
                            modeTypeList.add("Video Call");
                        }
                        //set mode type spinner data
                        ArrayAdapter<String> modeTypeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeTypeList);
                        modeTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        modeTypeSpinner.setAdapter(modeTypeArrayAdapter);
                    }
                    // In this branch the start time is editable only for users who are not
                    // reporting managers.
                    if (sessionManager.getIsUserReportingManager())
                        callStartEditText.setEnabled(false);
                    else
                        callStartEditText.setEnabled(true);
                }
                else
                {
                    // Follow up is handled the same way as the appointment branch above: no
                    // result, the record's purpose appended, mode ordered with the current one
                    // first, and start time editable only for non-managers.
                    if(callType.equalsIgnoreCase("Follow up"))
                    {
                        callTypeList.add("Follow up");
                        callResultView.setVisibility(View.GONE);
                        resultSpinner.setVisibility(View.GONE);
                        //add purpose data in spinner
                        purposeList.add(purpose);
                        //set purpose spinner data
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, purposeList);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        purposeSpinner.setAdapter(arrayAdapter);
                        //mode type
                        if(modeType != null)
                        {
                            if(modeType.equalsIgnoreCase("Video Call"))
                            {
                                modeTypeList.add("Video Call");
                                modeTypeList.add("In-person");
                            }
                            else
                            {
                                modeTypeList.add("In-person");
                                modeTypeList.add("Video Call");
                            }
                            //set mode type spinner data
                            ArrayAdapter<String> modeTypeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeTypeList);
                            modeTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            modeTypeSpinner.setAdapter(modeTypeArrayAdapter);
                        }
                        if(sessionManager.getIsUserReportingManager())
                            callStartEditText.setEnabled(false);
                        else
                            callStartEditText.setEnabled(true);
                    }
                    else
                    {
                        // The remaining types put a single entry into the call-type spinner.
                        if(callType.equalsIgnoreCase("Conclude Lead"))
                            callTypeList.add("Conclude Lead");
                        else
                            callTypeList.add("None");
                    }
                }
            }
            //set adapter in call type spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, callTypeList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            callTypeSpinner.setAdapter(arrayAdapter);
            //call result
            if(result.equalsIgnoreCase("Interested"))
                resultList.add("Interested");
            else
            {
                if(result.equalsIgnoreCase("Not interested"))
                    resultList.add("Not interested");
                else
                {
                    if(result.equalsIgnoreCase("No response/Busy"))
                        resultList.add("No response/Busy");
                    else
                    {
                        if(result.equalsIgnoreCase("Requested more info"))
                            resultList.add("Requested more info");
                        else
                        {
                            if(result.equalsIgnoreCase("Requested call back"))
                                resultList.add("Requested call back");
                            else
                            {
                                if(result.equalsIgnoreCase("Invalid number"))
                                    resultList.add("Invalid number");
                                else
                                {
                                    if(result.equalsIgnoreCase("Deal won"))
                                        resultList.add("Deal won");
                                    else
                                    {
                                        if(result.equalsIgnoreCase("Deal lost"))
                                            resultList.add("Deal lost");
                                        else
                                        {
                                            // An empty result gives a single blank entry, so the
                                            // spinner still has something selected.
                                            if(result.equalsIgnoreCase(""))
                                                resultList.add("");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //set adapter
            ArrayAdapter<String> itemArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, resultList);
            itemArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resultSpinner.setAdapter(itemArrayAdapter);
        }
        // show date picker dialog on edit text onclick.
        callStartEditText.setOnClickListener(v -> {
            // The picker's allowed range follows the selected call type: Contacted and Conclude
            // Lead allow only past dates from creation on, and every other type allows only dates
            // from now on.
            if((callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Contacted")) || (callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Conclude Lead")))
                showDatePicker("Contacted");
            else
                showDatePicker("");
        });
    // Both listener setups are wrapped so that an exception while wiring them is only logged and
    // does not stop onCreate.
    try
    {
        // The selection is set before the listener is attached.
        callTypeSpinner.setSelection(0, true);
        callTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Lays out the form by position, not by text. Every branch clears the start-time
                // text, so changing the call type always makes the user pick the time again.
                switch (position)
                {
                    case 0:
                        callResultView.setVisibility(View.VISIBLE);
                        resultSpinner.setVisibility(View.VISIBLE);
                        callPurposeView.setVisibility(View.VISIBLE);
                        purposeSpinner.setVisibility(View.VISIBLE);
                        descriptionView.setText(R.string.description);
                        callResultView.setText(R.string.call_result);
                        callStartEditText.setText("");
                        callStartEditText.setHint(R.string.call_start_time_value);
                        break;
                    // Position 1 shows a mandatory outcome with six fixed options, starting with
                    // the none entry, and hides purpose and mode. The shared resultList is rebuilt
                    // in place and given a new adapter.
                    case 1:
                        callResultView.setVisibility(View.VISIBLE);
                        resultSpinner.setVisibility(View.VISIBLE);
                        callPurposeView.setVisibility(View.GONE);
                        purposeSpinner.setVisibility(View.GONE);
                        modeTypeView.setVisibility(View.GONE);
                        modeTypeSpinner.setVisibility(View.GONE);
                        descriptionView.setText(R.string.description_mandatory);
                        callResultView.setText(R.string.outcome_mandatory);
                        //add outcome in arraylist
                        if(resultList != null)
                            resultList.clear();

                        resultList.add(getString(R.string.txt_none));
                        resultList.add(getString(R.string.txt_interested));
                        resultList.add(getString(R.string.txt_not_interested));
                        resultList.add(getString(R.string.txt_no_response));
                        resultList.add(getString(R.string.txt_more_info));
                        resultList.add(getString(R.string.txt_invalid_number));

                        //set adapter
                        ArrayAdapter<String> itemArrayAdapter = new ArrayAdapter<String>(UserStatusActivity.this, android.R.layout.simple_spinner_item, resultList);
                        itemArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        resultSpinner.setAdapter(itemArrayAdapter);
                        //set edit text hint
                        callStartEditText.setText("");
                        callStartEditText.setHint(R.string.call_start_time_value);
                        break;
                    // Positions 2 and 3 share one layout: no result, with purpose and mode shown
                    // for a future call.
                    case 2:
                    case 3:
                        callResultView.setVisibility(View.GONE);
                        resultSpinner.setVisibility(View.GONE);
                        //call purpose
                        callPurposeView.setVisibility(View.VISIBLE);
                        purposeSpinner.setVisibility(View.VISIBLE);
                        modeTypeView.setVisibility(View.VISIBLE);
                        modeTypeSpinner.setVisibility(View.VISIBLE);
                        descriptionView.setText(R.string.description);
                        callResultView.setText(R.string.call_result);
                        //set edit text hint
                        callStartEditText.setText("");
                        callStartEditText.setHint(R.string.call_start_time_value);
                        break;
                    // Position 4 hides purpose and mode and limits the mandatory outcome to the
                    // two deal entries, deal won and deal lost.
                    case 4:
                        callPurposeView.setVisibility(View.GONE);
                        purposeSpinner.setVisibility(View.GONE);

                        modeTypeView.setVisibility(View.GONE);
                        modeTypeSpinner.setVisibility(View.GONE);

                        callResultView.setVisibility(View.VISIBLE);
                        resultSpinner.setVisibility(View.VISIBLE);
                        descriptionView.setText(R.string.description_mandatory);
                        callResultView.setText(R.string.outcome_mandatory);
                        //add outcome in arraylist
                        if(resultList != null)
                            resultList.clear();

                        resultList.add(getString(R.string.txt_deal_won));
                        resultList.add(getString(R.string.txt_deal_lost));
                        //set adapter
                        ArrayAdapter<String> itemArrayAdapter1 = new ArrayAdapter<String>(UserStatusActivity.this, android.R.layout.simple_spinner_item, resultList);
                        itemArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        resultSpinner.setAdapter(itemArrayAdapter1);
                        //set edit text hint
                        callStartEditText.setText("");
                        callStartEditText.setHint(R.string.call_start_time_value);
                        break;
                    // Any other position hides the result. Purpose and mode keep whatever
                    // visibility they had before.
                    default:
                        callResultView.setVisibility(View.GONE);
                        resultSpinner.setVisibility(View.GONE);
                        //set edit text hint
                        callStartEditText.setText("");
                        callStartEditText.setHint(R.string.call_start_time_value);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
    try
    {
        resultSpinner.setSelection(0, true);
        resultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The position meaning depends on which list resultList holds. Cases 0 and 1 check
                // the text, because in the two-entry deal list both positions need a description.
                // Cases 2 and 4 fall on the not-interested and more-info entries of the six-entry
                // list, matching the description check in onOptionsItemSelected.
                switch (position)
                {
                    case 0:
                        // Guards against an empty resultList, for example when the stored result
                        // matched no known value.
                        if(resultList.size() > 0)
                        {
                            if(resultList.get(position).equalsIgnoreCase("Deal won"))
                                descriptionView.setText(R.string.description_mandatory);
                            else
                                descriptionView.setText(R.string.description);
                        }
                        break;
                    case 1:
                        if(resultList.size() > 0)
                        {
                            if(resultList.get(position).equalsIgnoreCase("Deal lost"))
                                descriptionView.setText(R.string.description_mandatory);
                            else
                                descriptionView.setText(R.string.description);
                        }
                        break;
                    case 2:
                    case 4:
                        descriptionView.setText(R.string.description_mandatory);
                        break;

                    case 3:
                    case 5:
                        descriptionView.setText(R.string.description);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
        //when open keyboard, to get info about keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(()->
        {
            Rect r = new Rect();
            mainLayout.getWindowVisibleDisplayFrame(r);
            // For example, a root height of 2000 with a visible frame bottom of 1200 gives a
            // keypad height of 800. That is above 2000 × 0.15 = 300, so keyboardVisible becomes
            // true.
            int screenHeight = mainLayout.getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                keyboardVisible = true;
            }
            else {
                // keyboard is closed
                keyboardVisible = false;
            }
        });
        //check location permission
        requestLocationPermission();
    }
    /**
     * Always inflates the Done item. onPrepareOptionsMenu decides whether it stays visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }
    /**
     * Done runs one of two validation paths. The admin flow checks each required field in turn,
     * while the record-view flow submits only if something changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home)
            onBackPressed();
        if(item.getItemId() == R.id.callStatusDone)
        {
            // Epoch seconds, not milliseconds. For example, 1700000000123 ms
            // becomes 1700000000. isTimeAvailable compares this against dateTimeList entries, so
            // those entries must be in seconds too or every comparison is off by a factor of 1000.
            long currentSeconds = new Date().getTime() / 1000;
            // Admin checks in order: a call type, a start time, then an outcome for Contacted.
            // Follow-up, appointment and Conclude Lead then also pass isTimeAvailable. The first
            // check that fails shows its message and stops.
            if(comingFrom.equalsIgnoreCase("CustomerDetailForAdmin"))
            {
                if(callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("None"))
                    Util.displayMessage(getString(R.string.lead_action_err_msg), this);
                else
                {
                    if(callStartEditText.getText().toString().isEmpty())
                        Util.displayMessage(getString(R.string.lead_date_err_msg), this);
                    else
                    {
                        //checking call type contacted without outcome
                        if(callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Contacted")
                                && resultSpinner.getSelectedItem().toString().equalsIgnoreCase("None"))
                        {
                            Util.displayMessage(getString(R.string.lead_outcom_err_msg), this);
                        }
                        else
                        {
                            if((callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Follow up")) || (callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Schedule an appointment")))
                            {
                                // The boolean argument is overwritten inside isTimeAvailable, so
                                // only currentSeconds affects the answer.
                                final boolean result = isTimeAvailable(currentSeconds, false);
                                if(result)
                                    submitCallStatus();
                                else
                                {
                                    // close the keyboard
                                    if (keyboardVisible) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The keyboard is hidden first so the message is not
                                        // covered. Objects.requireNonNull throws if no view has
                                        // focus at this point.
                                        Objects.requireNonNull(imm).hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
                                    }
                                    Util.displayMessage(getString(R.string.you_may_have_scheduled_an_appointment_or_a_follow_up), this);
                                }
                            }
                            else
                            {
                                if(callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Conclude Lead"))
                                {
                                    // Computed before the description check but used only once a
                                    // description is present.
                                    final boolean result = isTimeAvailable(currentSeconds, false);
                                    //check description
                                    if(descriptionEditText.getText().toString().isEmpty())
                                    {
                                        // close the keyboard
                                        if (keyboardVisible) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            Objects.requireNonNull(imm).hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
                                        }
                                        Util.displayMessage(getString(R.string.description_err_msg), this);
                                    }
                                    else
                                    {
                                        if(result)
                                            submitCallStatus();
                                        else
                                            Util.displayMessage(getString(R.string.you_may_have_scheduled_an_appointment_or_a_follow_up), this);
                                    }
                                }
                                else
                                {
                                    // Submits only while the result spinner is visible. A missing
                                    // description blocks only the not-interested and
                                    // requested-more-info results. With the result spinner hidden,
                                    // this branch does nothing.
                                    if (resultSpinner.getVisibility() == View.VISIBLE)
                                    {
                                        //check if result is "Not interested"
                                        if ((resultSpinner.getSelectedItem().toString().equalsIgnoreCase("Not interested")) || (resultSpinner.getSelectedItem().toString().equalsIgnoreCase("Requested more info"))) {
                                            if (descriptionEditText.getText().toString().isEmpty()) {
                                                // close the keyboard
                                                if (keyboardVisible) {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    Objects.requireNonNull(imm).hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
                                                }
                                                Util.displayMessage(getString(R.string.description_err_msg), this);
                                            }
                                            else
                                                submitCallStatus();
                                        } else
                                            submitCallStatus();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Record-view flow: a change to the outcome text or the mode marks the form
                // edited, as does a start time picked earlier through showTimePicker.
                if (!finalOutcome.equals(finalOutcomeEditText.getText().toString()))
                    timeEdited = true;
                // The null check covers a mode spinner with no adapter or items, as in the
                // Contacted and Conclude Lead views.
                if (modeTypeSpinner.getSelectedItem() != null && !modeType.equalsIgnoreCase(modeTypeSpinner.getSelectedItem().toString()))
                    timeEdited = true;
                if(timeEdited)
                    submitCallStatus();
                else
                    Util.displayMessage(getString(R.string.txt_no_update), this);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Done is hidden for read-only cases: past call types, reporting managers and finished
        // records. Because this runs again after invalidateOptionsMenu, the choice follows the
        // state set in onCreate.
        MenuItem doneItem = menu.findItem(R.id.callStatusDone);
        if(callType.equalsIgnoreCase("Contacted") || sessionManager.getIsUserReportingManager() || status.equalsIgnoreCase("Finished") || callType.equalsIgnoreCase("Conclude Lead"))
            doneItem.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is set after super so it applies to the closing transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    /**
     * Builds the leadId plus customerCallStatus body from the visible form and enqueues it. The
     * reply comes back through onResponse with pendingRequest 1000.
     */
    private void submitCallStatus()
    {
        try
        {
            // Offline: shows a message and sends nothing, so the UI stays interactive.
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else
            {
                progressBar.setVisibility(View.VISIBLE);
                // Blocks all touches until onResponse or onFailure clears the flag, so the user
                // cannot submit twice.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                final JSONObject jsonObject = new JSONObject();
                final JSONObject jsonObject1 = new JSONObject();

                jsonObject.put("leadId", leadId);
                final JSONObject customerCallStatus = new JSONObject();
                customerCallStatus.put("callType", callTypeSpinner.getSelectedItem().toString());
                // A "None" purpose is sent as an empty string.
                if(purposeSpinner.getSelectedItem().toString().equalsIgnoreCase("None"))
                    customerCallStatus.put("callPurpose", "");
                else
                    customerCallStatus.put("callPurpose", purposeSpinner.getSelectedItem().toString());
                final String callStartTime = callStartEditText.getText().toString();
                // Converts the displayed text back to epoch time using the same pattern it was
                // formatted with.
                final long epochTime = DateUtil.convertDateToEpochTime(callStartTime, "dd MMM yyyy hh:mm a");
                customerCallStatus.put("callStartTime", epochTime);
                customerCallStatus.put("callEndTime", "");
                customerCallStatus.put("description", descriptionEditText.getText().toString());
                // Hidden fields send empty strings. isRecordingRequired follows whether the mode
                // spinner is visible, not which mode is selected.
                if (resultSpinner.getVisibility() == View.VISIBLE)
                    customerCallStatus.put("callResult", resultSpinner.getSelectedItem().toString());
                else
                    customerCallStatus.put("callResult", "");
                //ModeType
                if (modeTypeSpinner.getVisibility() == View.VISIBLE)
                {
                    customerCallStatus.put("modeType", modeTypeSpinner.getSelectedItem().toString());
                    customerCallStatus.put("isRecordingRequired", true);
                }
                else
                {
                    customerCallStatus.put("modeType", "");
                    customerCallStatus.put("isRecordingRequired", false);
                }
                // The record id is included only when the screen was opened from "CallAdapter".
                if(comingFrom.equalsIgnoreCase("CallAdapter"))
                    customerCallStatus.put("id", recordId);
                customerCallStatus.put("finalOutcome", finalOutcomeEditText.getText().toString());
                //address details
                jsonObject1.put("address", sessionManager.getCompleteAddress());
                jsonObject1.put("locality", sessionManager.getLocality());
                jsonObject1.put("city", sessionManager.getCity());
                jsonObject1.put("state", sessionManager.getState());
                jsonObject1.put("country", sessionManager.getCountry());
                jsonObject1.put("pinCode", sessionManager.getPinCode());
                //coordinates as [lng, lat]
                final JSONArray latLngArray = new JSONArray();
                // lastLatLng is read as "lat,lng" and sent as [lng, lat]. For example "12.5,77.1"
                // becomes [77.1, 12.5]. With no fix, [0.0, 0.0] is sent so the coordinates key is
                // always present.
                final String exactLocation = Location.lastLatLng;
                if((exactLocation != null) && (!exactLocation.isEmpty()))
                {
                    String[] gpsCor = exactLocation.split(",");
                    double lat = Double.parseDouble(gpsCor[0]);
                    double lng = Double.parseDouble(gpsCor[1]);
                    latLngArray.put(lng);
                    latLngArray.put(lat);
                    jsonObject1.put("coordinates", latLngArray);
                }
                else
                {
                    latLngArray.put(0.0);
                    latLngArray.put(0.0);
                    jsonObject1.put("coordinates", latLngArray);
                }
                customerCallStatus.put("location", jsonObject1);
                jsonObject.put("customerCallStatus", customerCallStatus);

                // Uses the OkHttp 3 create(MediaType, String) form, with a JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // Set before enqueue so onResponse hands the reply to the status branch of
                // handleResponse.
                pendingRequest = 1000;
                apiInterface.updateLeadStatus(companyId, body, "Bearer "+accessToken).enqueue(this);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    //To check time is available or not
    private boolean isTimeAvailable(long currentSeconds, boolean result)
    {
        // Starts from true and turns false at the first entry later than currentSeconds. For
        // example, entries [100, 500] with currentSeconds 300 return false at 500. An empty list
        // returns true.
        result = true;
        //check dates
        if(dateTimeList.size() > 0)
        {
            for(int i = 0; dateTimeList.size() > i; i++)
            {
                long callStartTimeEpoch = dateTimeList.get(i);
                if(callStartTimeEpoch > currentSeconds)
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * On Android 6 and later, proceedAfterPermission runs right away only when getPermission
     * returns true. Otherwise the outcome arrives in onRequestPermissionsResult. Older versions
     * grant at install time, so it proceeds directly.
     */
    private void requestLocationPermission()
    {
        permissionsRunTime = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.LOCATION);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            if(permissionsRunTime.getPermission(permissions, UserStatusActivity.this)){
                proceedAfterPermission();
            }
        }else{
            proceedAfterPermission();
        }
    }
    /**
     * Handles only Constants.REQUEST_CODE. A permission denied with "don't ask again" opens the
     * settings alert and stops. A plain denial of a listed permission shows an explanation with a
     * retry. A granted location permission starts the location service.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {

        if(requestCode == Constants.REQUEST_CODE){
            boolean proceed = false;
            for(int i=0;i<permissions.length;i++){
                String permission = permissions[i];
                if(grantResults[i]== PackageManager.PERMISSION_GRANTED){
                    switch (permission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            proceed = true;
                            break;
                    }
                }else if(grantResults[i]== PackageManager.PERMISSION_DENIED){
                    // After a denial, a false rationale result means the user chose not to be
                    // asked again, so only the settings screen can grant it.
                    if(!shouldShowRequestPermissionRationale(permission)){
                        //never asked again selected, redirect to settings
                        permissionsRunTime.showSettingAlert(this);
                        return;
                    }
                    switch (permission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                        case Manifest.permission.CAMERA:
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            permissionsRunTime.showDenyMessageAlert(permission, UserStatusActivity.this, false,new AppPermissionCallback(){
                                @Override
                                public void onAccept() {
                                    // Retries with the activity's field, since the parameter named
                                    // permissions hides it inside this method.
                                    permissionsRunTime.getPermission(UserStatusActivity.this.permissions, UserStatusActivity.this);
                                }
                                @Override
                                public void onReject() {
                                }
                            });
                            return;
                    }
                    proceed = false;
                }
                // proceed stays true once set, so every later iteration of the loop also calls
                // proceedAfterPermission.
                if(proceed)
                {
                    proceedAfterPermission();
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //after all the permission are granted
    public void proceedAfterPermission() {
        // Each call creates and starts a new Location instance.
        locationService = new Location();
        locationService.init(this);
    }

    /**
     * Request code 100 returning OK starts the location service. A cancelled result with any
     * request code asks for permission again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            if(requestCode == 100)
                proceedAfterPermission();
        }else if(resultCode== Activity.RESULT_CANCELED){
            requestLocationPermission();
        }
    }
    /**
     * The picker opens on today's date. Setting the shared calendar to the creation time must come
     * before setMinDate below and before showTimePicker compares against it.
     */
    private void showDatePicker(String callType) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(createdOnMillis);
        DatePickerDialog datePickerDialog = new DatePickerDialog(UserStatusActivity.this, R.style.PickerTheme, (view, year1, monthOfYear, dayOfMonth) -> {
            // Builds an unpadded "d-M-yyyy" string, with the month turned from a 0-based index
            // into a 1-based number. For example, day 5 and month index 2 give "5-3-" plus the
            // year. DateUtil formats it into selectedDate, which showTimePicker puts in front of
            // the time.
            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year1;
            selectedDate = DateUtil.getDueDateFormat2(date);
            showTimePicker(dayOfMonth, monthOfYear, year1);
        }, year, month, day);
        // Past call types may pick any date from the creation date up to now. Other types may pick
        // from one second before now onward.
        if(callType.equalsIgnoreCase("Contacted"))
        {
            //Disable Future Days
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            //Enable days from creation date
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }
        else
        {
            //Disable history days
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        datePickerDialog.show();
    }

    /**
     * The picker opens at the current time in 24-hour mode. calendar1 is today at the picked hour
     * and minute, used for same-day checks. tempCalendar is the picked date and time, used for the
     * creation-day check. c is the "now" taken when the picker opened.
     */
    private void showTimePicker(int dayOfMonth, int monthOfYear, int year1) {
        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int mins = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(UserStatusActivity.this, R.style.AlertDialogTheme, (view, hourOfDay, minute) -> {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar1.set(Calendar.MINUTE, minute);

            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            tempCalendar.set(Calendar.MONTH, monthOfYear);
            tempCalendar.set(Calendar.YEAR, year1);
            tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            tempCalendar.set(Calendar.MINUTE, minute);

            // Every accepting branch converts to 12-hour form and writes selectedDate, the time
            // and the AM/PM suffix into the start field.
            final String timeAM;
            String minuteString = "", hourString = "";
            // Future types on today's date must not be earlier than when the picker opened. On any
            // other date every time is accepted.
            if (callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Schedule an appointment") ||
                    callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Follow up")) {
                // For future call types on today's date, the picked hour and minute must
                // not be earlier than when the picker opened. Other days are limited only by the
                // date picker's minimum.
                if (dayOfMonth == c.get(Calendar.DAY_OF_MONTH) && monthOfYear == c.get(Calendar.MONTH) && year1 == c.get(Calendar.YEAR)) {
                    //if the selected date and time is less than current date and time then show alert msg.
                    if((calendar1.getTimeInMillis() >= c.getTimeInMillis()))
                    {
                        // Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1
                        // PM and 23 becomes 11 PM.
                        if(hourOfDay >= 12)
                        {
                            timeAM = " PM";
                            if (hourOfDay >= 13 && hourOfDay < 24)
                                hourOfDay -= 12;
                        }
                        else
                        {
                            timeAM = " AM";
                            if (hourOfDay == 0)
                                hourOfDay += 12;
                        }
                        // Pads with a leading zero. For example minute 5 is shown as "05", so 9:05
                        // PM reads "9:05 PM" and not "9:5 PM".
                        if (minute < 10)
                            minuteString = "0";
                        if (hourOfDay < 10)
                            hourString = "0";
                        //mark as edited if the time changed
                        if (!timeEdited) {
                            // Compared only while timeEdited is still false. Once set, later picks
                            // do not clear it.
                            String newTime1 = selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM;
                            if (!callStartEditText.getText().toString().equalsIgnoreCase(newTime1))
                                timeEdited = true;
                        }
                        callStartEditText.setText(selectedDate + " " + hourOfDay + ":" + minuteString + minute + timeAM);
                    }
                    else
                        Util.displayMessage(getString(R.string.txt_invalid_time), this);
                } else {
                    // Any time is accepted on future days, since the date picker already rules out
                    // past dates.
                    if(hourOfDay >= 12)
                    {
                        timeAM = " PM";
                        if (hourOfDay >= 13 && hourOfDay < 24)
                            hourOfDay -= 12;
                    }
                    else
                    {
                        timeAM = " AM";
                        if (hourOfDay == 0)
                            hourOfDay += 12;
                    }
                    if (minute < 10)
                        minuteString = "0";
                    if (hourOfDay < 10)
                        hourString = "0";
                    //mark as edited if the time changed
                    if (!timeEdited) {
                        String newTime1 = selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM;
                        if (!callStartEditText.getText().toString().equalsIgnoreCase(newTime1))
                            timeEdited = true;
                    }
                    callStartEditText.setText(selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM);
                }
            }
            else
            {
                // For past call types, only today's date is checked here when it is
                // not the creation day: the time must not be after now.
                if(dayOfMonth == c.get(Calendar.DAY_OF_MONTH) && monthOfYear == c.get(Calendar.MONTH) && year1 == c.get(Calendar.YEAR) && dayOfMonth != createdOnDay)
                {
                    //only times up to now are allowed today
                    if(calendar1.getTimeInMillis() <= DateUtil.getCurrentMillis())
                    {
                        // For past types on today (when today is not the creation day), the picked
                        // time must not be later than now.
                        if(hourOfDay >= 12)
                        {
                            timeAM = " PM";
                            if (hourOfDay >= 13 && hourOfDay < 24)
                                hourOfDay -= 12;
                        }
                        else
                        {
                            timeAM = " AM";
                            if (hourOfDay == 0)
                                hourOfDay += 12;
                        }
                        if (minute < 10)
                            minuteString = "0";
                        if (hourOfDay < 10)
                            hourString = "0";
                        //mark as edited if the time changed
                        if (!timeEdited) {
                            String newTime1 = selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM;
                            if (!callStartEditText.getText().toString().equalsIgnoreCase(newTime1))
                                timeEdited = true;
                        }
                        callStartEditText.setText(selectedDate + " " + hourOfDay + ":" + minuteString + minute + timeAM);
                    }
                    else
                        Util.displayMessage(getString(R.string.txt_invalid_time), this);
                }
                else if(dayOfMonth == createdOnDay)
                {
                    // The creation-day rule: the picked moment must be strictly after the creation
                    // time held in calendar and not after now. For example, with creation at
                    // 10:15, picking 10:00 that day is rejected and 10:30 is accepted if it is
                    // already past.
                    Date startDate = calendar.getTime();
                    final long nowMillis = DateUtil.getCurrentMillis();
                    //the selected date and time must be after the creation time and not in the future
                    if ((tempCalendar.getTime().compareTo(startDate) > 0) && (tempCalendar.getTimeInMillis() <= nowMillis))
                    {
                        if (hourOfDay >= 12) {
                            timeAM = " PM";
                            if (hourOfDay >= 13 && hourOfDay < 24)
                                hourOfDay -= 12;
                        } else {
                            timeAM = " AM";
                            if (hourOfDay == 0)
                                hourOfDay += 12;
                        }
                        if (minute < 10)
                            minuteString = "0";
                        if (hourOfDay < 10)
                            hourString = "0";
                        //mark as edited if the time changed
                        if (!timeEdited) {
                            String newTime1 = selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM;
                            if (!callStartEditText.getText().toString().equalsIgnoreCase(newTime1))
                                timeEdited = true;
                        }
                        callStartEditText.setText(selectedDate + " " + hourOfDay + ":" + minuteString + minute + timeAM);
                    }
                    else
                        Util.displayMessage(getString(R.string.txt_invalid_time), this);
                }
                else
                {
                    // Other past days lie inside the range the date picker allows, so any time is
                    // accepted.
                    if(hourOfDay >= 12)
                    {
                        timeAM = " PM";
                        if (hourOfDay >= 13 && hourOfDay < 24)
                            hourOfDay -= 12;
                    }
                    else
                    {
                        timeAM = " AM";
                        if (hourOfDay == 0)
                            hourOfDay += 12;
                    }
                    if (minute < 10)
                        minuteString = "0";
                    if (hourOfDay < 10)
                        hourString = "0";
                    //mark as edited if the time changed
                    if (!timeEdited) {
                        String newTime1 = selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM;
                        if (!callStartEditText.getText().toString().equalsIgnoreCase(newTime1))
                            timeEdited = true;
                    }
                    callStartEditText.setText(selectedDate + " " + hourString + hourOfDay + ":" + minuteString + minute + timeAM);
                }
            }
        }, hours, mins, true);

        timePickerDialog.show();
    }
    //Start Broadcast receivers to receive live updates
    @Override
    protected void onStart()
    {
        // Registered in onStart and removed in onStop, so notifications are handled only while the
        // screen is visible. RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
        super.onStart();
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    //Stop broadcast receiver to stop live updates
    @Override
    protected void onStop()
    {
        // Pairs with the registration in onStart. The field is set when the object is created, so
        // the null check always passes.
        super.onStop();
        if(notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    /**
     * Sends an empty JSON body to the logoutUser endpoint for the given company. Its reply is
     * routed to the case-6 branch of handleResponse, which clears the session.
     */
    private void archiveTeam(String comapnyId)
    {
        try
        {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(com.beltara.R.string.no_internet_connection), this);
            else
            {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                //Request Params
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                //Make call
                pendingRequest = 6;
                apiInterface.logoutUser(comapnyId, body, "Bearer " + accessToken).enqueue(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The busy state is cleared before branching, so every HTTP status leaves the screen usable
     * again. 200 and unlisted codes go to handleResponse with the body or error body, while 401
     * and 406 are handed to Util. Reading a body can throw IOException, which is only logged.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try
        {
            switch (response.code())
            {
                case 200:
                    handleResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequest);
                    break;
                case 401:
                    Util.logout(UserStatusActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406: //Need to update the new Privacy Policy
                    Util.updatePrivacyPolicy(UserStatusActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                default:
                    handleResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), pendingRequest);
            }
        }
        catch (IOException io)
        {
            io.printStackTrace();
        }
    }
    /**
     * A transport failure only restores the UI; the user gets no message.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    //handling responses
    private void handleResponse(String responseStr, int responseCode, int pendingRequest)
    {
        // Status replies are parsed as JSON. The "id" is saved first because addEventToCalendar
        // reads responseId. A "response" key means success: the event is written, the message
        // shown, leadId returned with RESULT_OK and the screen finished. A "message" key is shown
        // as well.
        switch (pendingRequest)
        {
            case 1000:
                try
                {
                    JSONObject responseJSONObject = new JSONObject(responseStr);
                    if(responseJSONObject.has("id"))
                        responseId = responseJSONObject.getString("id");
                    if(responseJSONObject.has("response"))
                    {
                        // Add appointment event into calendar.
                        if((callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Follow up")) || (callTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Schedule an appointment")))
                        {
                            // The calendar write runs on a separate thread so the database work
                            // stays off the main thread while the activity finishes.
                            Thread thread = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                   addEventToCalendar();
                                }
                            };
                            thread.start();
                        }
                        Util.displayMessage(responseJSONObject.getString("response"), this);
                        Intent intent = new Intent();
                        intent.putExtra("leadId", leadId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                    }
                    if(responseJSONObject.has("message"))
                        Util.displayMessage(responseJSONObject.getString("message"), this);

                }
                catch (JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
                break;
            // The team-archive reply clears the session and restarts the task at PhoneNumberKT,
            // whatever the response body says.
            case 6:
                Util.clearSessionData(this);
                Intent intent = new Intent(this, PhoneNumberKT.class);
                intent.putExtra("mComing", "logout");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                break;

            default:
                break;
        }
    }

    /**
     * Inserts or updates a local calendar event for the saved follow-up or appointment. It needs a
     * non-empty unique id, a company id and a stored user id, and does nothing otherwise.
     */
    private void addEventToCalendar()
    {
        final String eventUniqueId;
        // The admin flow uses the id returned by the server; the record-view flow uses the id it
        // was opened with.
        if(comingFrom.equalsIgnoreCase("CustomerDetailForAdmin"))
            eventUniqueId = responseId;
        else
            eventUniqueId = recordId;
        if((!eventUniqueId.equalsIgnoreCase(""))  && (companyId != null) && (PrefsUtil.fetchPrefString(this, "user_info", "user_id") != null))
        {
            long id = eventsHelper.getEventId(companyId, PrefsUtil.fetchPrefString(this, "user_info", "user_id"), eventUniqueId, callTypeSpinner.getSelectedItem().toString());
            // getEventId returning 0 means no event exists for this company, user, unique id and
            // call type. A new event is then built with a null id. Otherwise the existing event is
            // rebuilt with its id and updated.
            if(id == 0)
            {
                Event event = new Event(null,
                        DateUtil.convertDateToEpochTime(callStartEditText.getText().toString(), "dd MMM yyyy hh:mm a"),
                        DateUtil.convertDateToEpochTime(callStartEditText.getText().toString(), "dd MMM yyyy hh:mm a"),
                        callTypeSpinner.getSelectedItem().toString(), sessionManager.getCompleteAddress(), leadName,
                        15,
                        -1,
                        -1,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0L, new ArrayList<>(), leadCrmId, "", "", 0, 1L, 0L, 0L,
                        "simple-calendar", Objects.requireNonNull(companyId), Objects.requireNonNull(PrefsUtil.fetchPrefString(this, "user_info", "user_id")),
                        eventUniqueId, "lead", leadId, DateUtil.getDateTimeFormat1());
                // The event key is derived from the filled event and must be set before insertion.
                event.setEventKey(eventsHelper.getEventKey(event));
                eventsHelper.insertEvent(event);
            }
            else
            {
                Event event = new Event(id,
                        DateUtil.convertDateToEpochTime(callStartEditText.getText().toString(), "dd MMM yyyy hh:mm a"),
                        DateUtil.convertDateToEpochTime(callStartEditText.getText().toString(), "dd MMM yyyy hh:mm a"),
                        callTypeSpinner.getSelectedItem().toString(), sessionManager.getCompleteAddress(), leadName,
                        15,
                        -1,
                        -1,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0L, new ArrayList<>(), leadCrmId, "", "", 0, 1L, 0L, 0L,
                        "simple-calendar", Objects.requireNonNull(companyId), Objects.requireNonNull(PrefsUtil.fetchPrefString(this, "user_info", "user_id")),
                        eventUniqueId, "lead", leadId, DateUtil.getDateTimeFormat1());
                // The update reuses the found id with the same field values the insert path would
                // use, so saving a follow-up again moves its existing calendar entry to the new
                // time.
                eventsHelper.updateEvent(event);
            }
        }
    }
}
