/*
 * Shows a single lead fetched from the server and offers actions on it that depend on the user's
 * role. Reporting managers can post, reopen, close, edit and unassign the lead. Other users can
 * accept or reject it, log calls, upload documents and fill in feedback. The activity is the
 * Retrofit callback for every request except the logout, so the shared field pendingRequestCode,
 * set just before each enqueue, decides how handleApiResponse treats the reply. Most successful
 * writes either refetch the lead, which runs populateLeadDetail again to rebuild views and lists,
 * or return to the dashboard. Child screens opened for a result send back a lead id that
 * onActivityResult refetches. A broadcast receiver registered between onStart and onStop handles
 * new-lead, video-call, chat and team-archived notifications.
 */
package com.beltara.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.MaterialCalendar.CalendarActivity;
import com.beltara.R;
import com.beltara.adapter.AcceptedLeadAdapter;
import com.beltara.adapter.CallAdapter;
import com.beltara.adapter.DocumentAdapter;
import com.beltara.adapter.FeedbackAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.dialog.PlayAudioFragment;
import com.beltara.dialog.PlayVideoFragment;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.models.AcceptedLeadModel;
import com.beltara.models.CameraOptions;
import com.beltara.models.LeadDetail;
import com.beltara.models.LeadDocumentStatus;
import com.beltara.models.LeadEngagementModel;
import com.beltara.models.LeadResponse;
import com.beltara.models.ResponseModel;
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

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the two adapter callbacks so row taps from the assigned-user list and the call list
 * reach this activity. It also implements Retrofit's Callback, so one onResponse/onFailure pair
 * serves many different endpoints and can tell them apart only through pendingRequestCode.
 */
public class LeadDetailsActivity extends AppCompatActivity implements
        AcceptedLeadAdapter.DeleteAssignedUser,
        CallAdapter.CallBack, Callback<ResponseBody> {

    /**
     * Static flag, true only between onStart and onStop, so it can be read without holding an
     * instance of this screen.
     */
    public static boolean isActive = false;
    private ProgressBar progressBar;
    private TextView campaignLabel;
    private TextView campaignValue;
    private TextView customerIdLabel;
    private TextView customerNameLabel;
    private TextView customerNameValue;
    private TextView customerTypeLabel;
    private TextView customerTypeValue;
    private TextView customerAddressLabel;
    private TextView customerAddressValue;
    private TextView customerNumberLabel;
    private TextView customerNumberValue;
    private TextView customerRemarkLabel;
    private TextView customerRemarkValue;
    private TextView customerCreatedOnLabel;
    private TextView customerEventLabel;
    private TextView acceptedByLabel;
    private TextView acceptedByValue;
    private TextView completeReferenceStatus;
    private TextView viewOnMap;
    private TextView createdOnValue;
    private TextView eventValue;
    private TextView customerIdValue;
    private TextView leadSourceLabel;
    private TextView productLabel;
    private TextView leadSourceValue;
    private TextView productValue;
    private ImageView participantLeadIcon;
    private ImageView feedbackIcon;
    private ImageView uploadDocIcon;
    private ImageView directionIcon;
    /**
     * Rebuilt on every onDeleteRequested call and dismissed from its own buttons or after the
     * remove confirmation, so it always refers to the most recently opened sheet.
     */
    private BottomSheetDialog bottomSheetDialog;
    private ScrollView mainScrollView;
    private TextView notificationCount;
    private RelativeLayout acceptRejectLayout;
    private RelativeLayout uploadDocLayout;
    private RelativeLayout addCallLayout;
    private RecyclerView customerRecyclerView;
    private AcceptedLeadAdapter acceptedLeadAdapter;
    /**
     * For reporting managers, populateLeadDetail clears this list and then adds exactly one row,
     * the accepting user, when an acceptor name is present.
     */
    private List<AcceptedLeadModel> acceptedLeadList;
    private List<LeadDocumentStatus> documentStatusList;
    /**
     * Holds zero or one entry, which is the whole purpose list from the last fetch. The add-call
     * click tests size() and passes get(0) on to the next screen.
     */
    private List<List<String>> purposeLists;
    /**
     * Same shape as purposeLists but for mode types. It is cleared and refilled with at most one
     * list on every fetch.
     */
    private List<List<String>> modeTypeLists;
    /**
     * Replaced by the response's own coordinate list when that list is non-empty. Index 0 is read
     * as latitude and index 1 as longitude.
     */
    private List<Double> coordinates;
    /**
     * Filled only when the screen was opened with comingFrom "Dashboard" and the lead has call
     * entries. Its size gates the upload and feedback icons and layouts.
     */
    private List<LeadEngagementModel> engagementList;
    private DocumentAdapter documentAdapter;
    private RelativeLayout cautionLayout;
    private TextView cautionText;
    private PlayAudioFragment playAudioFragment;
    private FeedbackAdapter feedbackAdapter;
    private List<ResponseModel> feedbackResponses;

    private ImageView participantCallIcon;
    private TextView callAdminLabel;
    private CallAdapter callAdapter;
    private TextView directionValue;
    private TextView createdByLabel;
    private TextView createdByValue;
    private TextView contactPersonNameValue;
    private TextView contactPersonNameLabel;
    private RelativeLayout completeReferenceLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout bottomLayout;
    private TextView viewCustomerDetails;
    /**
     * Start time of every call in the order the server returned them. The list is handed to the
     * call screens and checked by areAllCallsBefore against the current time in seconds.
     */
    private ArrayList<Long> callStartTimes;
    private PlayVideoFragment playVideoFragment;
    /**
     * Set in onActivityResult before an upload starts and read again by uploadDocumentStatus once
     * the 1007 reply arrives, so these two values have to stay untouched until the second request
     * is sent.
     */
    private String fileName;
    private String fileExtension;
    /**
     * Absolute path of the camera output file. onSaveInstanceState saves it so the path is still
     * known if the activity is recreated while the camera app is in front.
     */
    private String imageFilePath;

    /**
     * Shown as the title of the attendance screen opened from the assigned-user sheet.
     */
    private String leadAcceptedByName = "";
    /**
     * Taken from the lead's feedback block and passed to the survey screen. It stays "" when the
     * lead has no survey.
     */
    private String surveyId = "";
    private String surveyName = "";
    /**
     * Badge value taken from the launching intent. Opening the chat resets it to "0".
     */
    private String notificationCountValue = "";
    private RelativeLayout addParticipantLayout;
    private TextView addParticipantText;
    /**
     * Empty until someone accepts the lead. It drives the Post menu item, the bottom layout, the
     * participant icon and the chat partner for managers.
     */
    private String leadAcceptedById = "";
    /**
     * Chat partner id for users who are not reporting managers.
     */
    private String reportingManagerId = "";
    /**
     * Starts as the lead's raw number, which is used by the direct dial. A call-admin reply
     * carrying callOutboundDialNumber replaces it.
     */
    private String customerMobile = "";
    private String companyId = "";
    private String leadId = "";
    /**
     * When it equals "Dashboard" (ignoring case), the call, document, feedback, caution and
     * completion sections are filled. Any other value gives non-managers only the accept and
     * reject buttons.
     */
    private String comingFrom = "";
    private String createdOn = "";
    /**
     * The Edit menu item is offered only while this contains "_system" and the lead is not
     * finished.
     */
    private String batchId = "";
    /**
     * Compared with the signed-in user id so that non-managers see Edit only on leads they
     * created.
     */
    private String createdById = "";
    /**
     * Left null until a fetch returns a non-empty customer id. A later empty value keeps the
     * earlier id.
     */
    private String customerId;

    /**
     * Passed as EXTRA_MIME_TYPES so that pickers honoring that extra list only PDFs.
     */
    String[] pdfMimeTypes = {"application/pdf"};
    private TextView callParticipantText;
    private TextView uploadDocText;

    /**
     * Blocking spinner used while lead details load and while files upload. It is dismissed in
     * onResponse, onFailure and in some handleApiResponse branches.
     */
    private ProgressDialog progressDialog;
    /**
     * Sent as "Bearer " plus this value on every request. It stays "" if decryption in onCreate
     * throws.
     */
    private String accessToken = "";
    /**
     * One field shared by all requests. A reply is routed by whatever value the field holds when
     * the reply arrives, which is the code of the most recently started request.
     */
    private int pendingRequestCode;
    private AppPermissionsRunTime permissionsRunTime;
    private ArrayList<AppPermissionsRunTime.Permission> requiredPermissions;
    private SessionManager sessionManager;
    /**
     * Lets a burst of broadcasts open at most one "new lead assigned" dialog. It is set back to
     * true from that dialog's View or Cancel button.
     */
    private boolean canShowLeadDialog = true;
    private APIInterface apiInterface;
    /**
     * Compared ignoring case with "Finished", "Closed" and "Conclude Lead" to decide which icons
     * and menu items appear.
     */
    private String leadStatus = "";
    /**
     * Can be null. The map click replaces null with an empty query.
     */
    private String leadAddress = "";
    private String leadName = "";
    /**
     * Prefixed to leadUserMobile to build the tel: URI in the assigned-user sheet.
     */
    private String leadUserMobileCountryCode = "";
    private String leadUserMobile = "";

    /**
     * Base64-decoded ciphertext and IV read from the session. They are only used on API levels
     * above 22, where the values are stored encrypted.
     */
    private byte[] encryptedAccessToken;
    private byte[] accessTokenIv;
    private byte[] encryptedCompanyId;
    private byte[] companyIdIv;
    /**
     * Created only on the encrypted-storage branch of onCreate.
     */
    private DeCryptor deCryptor;

    // This adds menu items to the app bar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu, adds items to the action bar if present.
        getMenuInflater().inflate(R.menu.lead_post_option, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Handles clicks on the menu items in the app bar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Post, Reopen, Close and Complete each need a confirmation before any request is sent.
        // Edit opens the editor straight away.
        switch (item.getItemId()) {
            case R.id.lead_post:
                // Confirming sends the lead through postLead as request 1013. Success returns to
                // the dashboard with the task cleared.
                new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.are_you_sure)
                        .setCancelable(false)
                        .setMessage(getString(R.string.you_want_to_post_the_lead))
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> postLead(leadId))
                        .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
                break;
            // The editor returns the lead id under 1005, and onActivityResult refetches the lead.
            case R.id.lead_edit:
                Intent intent = new Intent(this, CreateLeadActivity.class);
                intent.putExtra("leadId", leadId);
                intent.putExtra("comingFrom", "CustomerDetailForAdmin");
                startActivityForResult(intent, 1005);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.lead_reopen:
                // Sends action "Reactivated" through updateLeadStatus (request 1014). Success
                // returns to the dashboard.
                new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.reactivate_lead)
                        .setCancelable(false)
                        .setMessage(getString(R.string.reativate_lead_popup_msg))
                        .setPositiveButton(getString(R.string.reactivate), (dialogInterface, i) -> updateLeadStatus(leadId, "Reactivated"))
                        .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
                break;
            case R.id.lead_close:
                // Sends action "Closed" through the same endpoint and request code as Reopen.
                new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.close_lead)
                        .setCancelable(false)
                        .setMessage(getString(R.string.close_lead_popup_msg))
                        .setPositiveButton(getString(R.string.close), (dialogInterface, i) -> updateLeadStatus(leadId, "Closed"))
                        .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
                break;
            case R.id.lead_complete:
                // Date.getTime() is in milliseconds, and dividing by 1000 gives seconds, the unit
                // compared in areAllCallsBefore. For example, 1,700,000,123,456 ms becomes
                // 1,700,000,123.
                long currentUtcTime = new Date().getTime() / 1000;
                // If any logged call starts later than now, finishing is refused with a message
                // and no dialog opens.
                if (areAllCallsBefore(currentUtcTime)) {
                    new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.confirm)
                            .setCancelable(false)
                            .setMessage(R.string.lead_complete_msg)
                            .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> updateLeadStatus(leadId, "Finished"))
                            .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                            .show();
                } else {
                    Util.displayMessage(getString(R.string.finished_error_msg), LeadDetailsActivity.this);
                }
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, handled ones included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again each time invalidateOptionsMenu is called. populateLeadDetail calls it after
     * updating leadStatus, leadAcceptedById, batchId and createdById, so the menu follows the
     * latest fetch.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem postItem = menu.findItem(R.id.lead_post);
        MenuItem completeItem = menu.findItem(R.id.lead_complete);
        MenuItem reopenItem = menu.findItem(R.id.lead_reopen);
        MenuItem closeItem = menu.findItem(R.id.lead_close);
        MenuItem editItem = menu.findItem(R.id.lead_edit);
        completeItem.setVisible(false);
        // Example for a manager: status "Finished", no acceptor and auto-broadcasting allowed.
        // Post, Reopen and Close are shown, and Edit is hidden because the lead is finished.
        if (sessionManager.getIsUserReportingManager()) {
            if (sessionManager.getDisableAutoBroadCasting()) {
                postItem.setVisible(false);
            } else if (leadAcceptedById.isEmpty()) {
                postItem.setVisible(true);
            } else {
                postItem.setVisible(false);
            }
            // Reopen and Close appear only for a finished lead.
            if (leadStatus.equalsIgnoreCase("Finished")) {
                reopenItem.setVisible(true);
                closeItem.setVisible(true);
            } else {
                reopenItem.setVisible(false);
                closeItem.setVisible(false);
            }
            // A closed lead overrides the earlier choices by hiding Post, Reopen and Close,
            // whatever the other checks decided.
            if (leadStatus.equalsIgnoreCase("Closed")) {
                postItem.setVisible(false);
                reopenItem.setVisible(false);
                closeItem.setVisible(false);
            }
            // The "_system" batch marker, together with a status other than finished, decides
            // whether managers may edit.
            if (!leadStatus.equalsIgnoreCase("Finished") && batchId.contains("_system")) {
                editItem.setVisible(true);
            } else {
                editItem.setVisible(false);
            }
        } else {
            // Non-managers never get Post, Reopen or Close. Only Edit can become visible, through
            // the creator check below.
            completeItem.setVisible(false);
            postItem.setVisible(false);
            reopenItem.setVisible(false);
            closeItem.setVisible(false);
            if (leadStatus.equalsIgnoreCase("Finished")) {
                completeItem.setVisible(false);
            }
            if (leadStatus.equalsIgnoreCase("Closed")) {
                completeItem.setVisible(false);
            }
            // Only the creator of a system lead may edit it
            if (!leadStatus.equalsIgnoreCase("Finished") && batchId.contains("_system") && !createdById.isEmpty()
                    && createdById.equalsIgnoreCase(PrefsUtil.fetchPrefString(LeadDetailsActivity.this, "user_info", "user_id"))) {
                editItem.setVisible(true);
            } else {
                editItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path after recreation so the 1012 result can still find the
        // captured file.
        if (savedInstanceState != null) {
            imageFilePath = savedInstanceState.getString("imageFilePath");
        }
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the session does
        // not allow them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Status bar colouring needs API 21. Clearing the translucent flag and drawing system bar
        // backgrounds are both required for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(LeadDetailsActivity.this, R.color.colorSecondary));
        }
        setContentView(R.layout.activity_lead_details);
        Toolbar toolbar = findViewById(R.id.tl_customer_detail);
        setSupportActionBar(toolbar);
        // The toolbar arrow goes through onBackPressed so its cleanup and exit animation run the
        // same way as the hardware back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Each fragment is created once and reused. onPlayRecording checks isAdded before showing
        // one again.
        playAudioFragment = new PlayAudioFragment();
        playVideoFragment = new PlayVideoFragment();
        engagementList = new ArrayList<>();
        documentStatusList = new ArrayList<>();
        acceptedLeadList = new ArrayList<>();
        feedbackResponses = new ArrayList<>();
        callStartTimes = new ArrayList<>();
        purposeLists = new ArrayList<>();
        modeTypeLists = new ArrayList<>();
        coordinates = new ArrayList<>();
        permissionsRunTime = AppPermissionsRunTime.getInstance();
        requiredPermissions = new ArrayList<>();
        // Every request below goes through this one client and passes companyId and the bearer
        // token explicitly.
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session stores the token and company id encrypted, each with its
            // own IV, and they are decrypted under the "accessToken" and "companyId" aliases.
            // Older devices store plain values.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // Any decryption failure is only logged. accessToken and companyId then keep their ""
            // defaults and later requests go out with them.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Cannot be cancelled by tapping outside, so it stays up until a response or failure
        // dismisses it.
        progressDialog = new ProgressDialog(LeadDetailsActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);                    // disable dismiss by tapping outside of the dialog
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // The location start-up check and the camera both request this same list, so opening the
        // camera asks for location and storage too, and vice versa.
        requiredPermissions.add(AppPermissionsRunTime.Permission.CAMERA);
        requiredPermissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
        requiredPermissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
        requiredPermissions.add(AppPermissionsRunTime.Permission.LOCATION);

        progressBar = findViewById(R.id.progress_bar_customer_details);
        campaignLabel = findViewById(R.id.tv_campaignLabel);
        campaignValue = findViewById(R.id.tv_campaignValue);
        EditText sendToChatInput = findViewById(R.id.sendToChat);
        customerIdLabel = findViewById(R.id.tv_customerIdLabel);
        notificationCount = findViewById(R.id.lead_notification_count);
        customerIdValue = findViewById(R.id.tv_customerIdValue);
        customerNameLabel = findViewById(R.id.tv_customerNameLabel);
        customerNameValue = findViewById(R.id.tv_customerNameValue);
        customerTypeLabel = findViewById(R.id.tv_customerTypeLabel);
        customerTypeValue = findViewById(R.id.tv_customerTypeValue);
        customerAddressLabel = findViewById(R.id.tv_customerAddressLabel);
        customerAddressValue = findViewById(R.id.tv_customerAddressValue);
        customerNumberLabel = findViewById(R.id.tv_customerNumberLabel);
        customerNumberValue = findViewById(R.id.tv_customerNumberValue);
        customerRemarkLabel = findViewById(R.id.tv_customerRemarkLabel);
        customerRemarkValue = findViewById(R.id.tv_customerRemarkValue);
        viewOnMap = findViewById(R.id.tv_viewOnMap);
        customerCreatedOnLabel = findViewById(R.id.tv_customerCreatedOnLabel);
        createdOnValue = findViewById(R.id.tv_customerCreatedOnValue);
        TextView tv_feedback = findViewById(R.id.tv_feedback);
        customerEventLabel = findViewById(R.id.tv_customerEventLabel);
        eventValue = findViewById(R.id.tv_customerEventValue);
        acceptedByLabel = findViewById(R.id.tv_customerAcceptedByLabel);
        acceptedByValue = findViewById(R.id.tv_customerAcceptedByValue);
        Button bt_accept = findViewById(R.id.bt_accept);
        Button bt_reject = findViewById(R.id.bt_reject);
        feedbackIcon = findViewById(R.id.feedback_icon);
        acceptRejectLayout = findViewById(R.id.rl_acceptReject);
        bottomLayout = findViewById(R.id.bottomLayout);
        feedbackLayout = findViewById(R.id.rl_feedback);
        completeReferenceLayout = findViewById(R.id.rl_complete_reference);
        leadSourceLabel = findViewById(R.id.tv_leadSourceLabel);
        productLabel = findViewById(R.id.tv_productLabel);
        leadSourceValue = findViewById(R.id.tv_leadSourceValue);
        productValue = findViewById(R.id.tv_productValue);
        completeReferenceStatus = findViewById(R.id.tv_completeReferenceStatus);
        cautionLayout = findViewById(R.id.rl_cautionLayout);
        cautionText = findViewById(R.id.cautionText);
        ImageView cautionCrossIcon = findViewById(R.id.cautionCrossIcon);
        directionValue = findViewById(R.id.tv_directionValue);
        mainScrollView = findViewById(R.id.mainAppBarLayoutScroll);
        directionIcon = findViewById(R.id.directionIcon);
        createdByLabel = findViewById(R.id.tv_customerCreatedByLabel);
        createdByValue = findViewById(R.id.tv_customerCreatedByValue);
        contactPersonNameValue = findViewById(R.id.tv_contactPersonNameValue);
        contactPersonNameLabel = findViewById(R.id.tv_contactPersonNameLabel);
        viewCustomerDetails = findViewById(R.id.tv_viewCustomerDetails);
        addParticipantLayout = findViewById(R.id.rl_add_participant_lead);
        addParticipantText = findViewById(R.id.lead_add_participant);
        participantLeadIcon = findViewById(R.id.participant_lead_icon);
        addCallLayout = findViewById(R.id.rl_add_call_lead);
        participantCallIcon = findViewById(R.id.participant_call_icon);
        callParticipantText = findViewById(R.id.lead_call_participant);
        uploadDocLayout = findViewById(R.id.rl_upload_doc_lead);
        uploadDocIcon = findViewById(R.id.upload_doc_icon);
        uploadDocText = findViewById(R.id.upload_doc);
        callAdminLabel = findViewById(R.id.tv_callAdmin);
        customerRecyclerView = findViewById(R.id.customerRecyclerView);
        RecyclerView callRecyclerView = findViewById(R.id.callRecyclerView);
        RecyclerView documentRecyclerView = findViewById(R.id.documentRecyclerView);
        RecyclerView feedbackRecyclerView = findViewById(R.id.feedbackRecyclerView);

        // Typefaces come from the App instance, which is why the application context is cast to
        // App on every line.
        customerIdValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        campaignLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        campaignValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerNameValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerTypeValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerAddressValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerNumberValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerNameLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerIdLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerTypeLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerAddressLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerNumberLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerRemarkLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerRemarkValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        viewOnMap.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callAdminLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        addParticipantText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        callParticipantText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        uploadDocText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerCreatedOnLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        createdOnValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        customerEventLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        eventValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        tv_feedback.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        acceptedByLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        acceptedByValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        productValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        leadSourceValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        productLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        leadSourceLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        completeReferenceStatus.setTypeface(((App) getApplicationContext()).fontProximaBold);
        notificationCount.setTypeface(((App) getApplicationContext()).fontProximaBold);
        cautionText.setTypeface(((App) getApplicationContext()).fontProximaBold);
        directionValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        createdByLabel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        createdByValue.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        // Each list gets its own vertical LinearLayoutManager. The adapters are created empty and
        // filled later by populateLeadDetail.
        LinearLayoutManager customerLayoutManager = new LinearLayoutManager(LeadDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
        customerRecyclerView.setLayoutManager(customerLayoutManager);
        // The activity is passed as the DeleteAssignedUser listener, so a row tap lands in
        // onDeleteRequested.
        acceptedLeadAdapter = new AcceptedLeadAdapter(LeadDetailsActivity.this, this);
        customerRecyclerView.setAdapter(acceptedLeadAdapter);

        callRecyclerView.setLayoutManager(new LinearLayoutManager(LeadDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        // The activity is passed as CallAdapter.CallBack, so row events reach onPlayRecording,
        // onCallDetailsRequested and onCallAction.
        callAdapter = new CallAdapter(LeadDetailsActivity.this, this);
        callRecyclerView.setAdapter(callAdapter);

        documentRecyclerView.setLayoutManager(new LinearLayoutManager(LeadDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        documentAdapter = new DocumentAdapter(LeadDetailsActivity.this);
        documentRecyclerView.setAdapter(documentAdapter);

        feedbackRecyclerView.setLayoutManager(new LinearLayoutManager(LeadDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        feedbackAdapter = new FeedbackAdapter(LeadDetailsActivity.this);
        feedbackRecyclerView.setAdapter(feedbackAdapter);

        // Each extra is read only if present, so a missing one keeps the "" field default.
        if (getIntent().hasExtra("leadId")) {
            leadId = getIntent().getStringExtra("leadId");
        }
        if (getIntent().hasExtra("comingFrom")) {
            comingFrom = getIntent().getStringExtra("comingFrom");
        }
        if (getIntent().hasExtra("notificationCount")) {
            notificationCountValue = getIntent().getStringExtra("notificationCount");
        }

        // The badge appears only for a value that is neither "0" nor empty. For example, "3" shows
        // 3 and "0" leaves the badge hidden.
        if (!notificationCountValue.equalsIgnoreCase("0") && !notificationCountValue.isEmpty()) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(notificationCountValue);
        }

        // Starts location tracking once the permissions are held. The request builders later read
        // the last known position.
        checkLocationPermission();

        // Managers get the participant area and lose accept/reject, the acceptor line, the call,
        // upload and feedback icons, the call label, the map link and the assigned-user list.
        // populateLeadDetail may show some of these again.
        if (sessionManager.getIsUserReportingManager()) {
            addParticipantLayout.setVisibility(View.VISIBLE);
            acceptRejectLayout.setVisibility(View.GONE);
            acceptedByValue.setVisibility(View.GONE);
            acceptedByLabel.setVisibility(View.GONE);
            participantCallIcon.setVisibility(View.GONE);
            uploadDocIcon.setVisibility(View.GONE);
            feedbackIcon.setVisibility(View.GONE);
            callAdminLabel.setVisibility(View.GONE);
            viewOnMap.setVisibility(View.GONE);
            customerRecyclerView.setVisibility(View.GONE);
        } else {
            // Runs onPrepareOptionsMenu while the lead fields are still empty, before the fetch
            // completes.
            invalidateOptionsMenu();
            addParticipantLayout.setVisibility(View.GONE);
            // Opened from the dashboard, the user works the lead. Opened from anywhere else, only
            // accept/reject is offered and every work section is hidden.
            if ("Dashboard".equalsIgnoreCase(comingFrom)) {
                acceptRejectLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                acceptRejectLayout.setVisibility(View.VISIBLE);
                completeReferenceLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                addCallLayout.setVisibility(View.GONE);
                uploadDocLayout.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
                callAdminLabel.setVisibility(View.GONE);
                acceptedByValue.setVisibility(View.GONE);
                acceptedByLabel.setVisibility(View.GONE);
                customerRecyclerView.setVisibility(View.GONE);
                documentRecyclerView.setVisibility(View.GONE);
                feedbackRecyclerView.setVisibility(View.GONE);
            }
        }
        sendToChatInput.setOnClickListener(view -> {
            // Reset here so the local value no longer shows unread messages. The badge view itself
            // is hidden when the chat returns with 1015.
            notificationCountValue = "0";
            Intent leadPostIntent = new Intent();
            leadPostIntent.setClass(LeadDetailsActivity.this, LeadPost.class);
            leadPostIntent.putExtra("leadId", leadId);
            leadPostIntent.putExtra("leadName", customerNameValue.getText().toString());
            leadPostIntent.putExtra("isLeadAdmin", sessionManager.getIsUserReportingManager());
            // Managers chat with the accepting user and everyone else chats with their reporting
            // manager.
            if (sessionManager.getIsUserReportingManager()) {
                leadPostIntent.putExtra("leadUserId", leadAcceptedById);
            } else {
                leadPostIntent.putExtra("leadUserId", reportingManagerId);
            }
            // Code 1015 comes back through onActivityResult, which hides the badge and refetches.
            // The same number is also used as a server request code in handleApiResponse, which is
            // a separate dispatcher.
            startActivityForResult(leadPostIntent, 1015);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        viewOnMap.setOnClickListener(view -> {
            // The address is URI-encoded into a map search query. A null address becomes an empty
            // query.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(leadAddress != null ? leadAddress : "")));
            startActivity(intent);
        });
        // Participant
        participantLeadIcon.setOnClickListener(view -> {
            // Opens the participant screen with request code 1005, the same code as the editor, so
            // both refetch the returned lead on success.
            Intent intent = new Intent(LeadDetailsActivity.this, LeadSubOrdinate.class);
            intent.putExtra("leadId", leadId);
            intent.putExtra("leadName", leadName);
            intent.putExtra("comingFrom", "CustomerDetailForAdmin");
            startActivityForResult(intent, 1005);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        // Add Call
        participantCallIcon.setOnClickListener(view -> {
            // Opens the call-logging screen with code 1004. The existing call start times travel
            // with it as dateTimeArrayList.
            Intent intent = new Intent(LeadDetailsActivity.this, UserStatusActivity.class);
            intent.putExtra("leadId", leadId);
            intent.putExtra("leadName", customerNameValue.getText().toString());
            intent.putExtra("leadCrmId", customerIdValue.getText().toString());
            intent.putExtra("comingFrom", "CustomerDetailForAdmin");
            intent.putExtra("createdOn", createdOn);
            // The purpose and mode lists exist only after a fetch found them, so these extras can
            // be missing on the next screen.
            if (purposeLists.size() > 0) {
                intent.putExtra("purposeList", (Serializable) purposeLists.get(0));
            }
            if (modeTypeLists.size() > 0) {
                intent.putExtra("modeTypeList", (Serializable) modeTypeLists.get(0));
            }
            // Passed as an ArrayList<Long>, which is Serializable, so the receiver reads it from
            // the extras.
            intent.putExtra("dateTimeArrayList", callStartTimes);
            startActivityForResult(intent, 1004);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        // Upload Doc
        uploadDocIcon.setOnClickListener(view -> showCameraOptions());
        // Accept
        bt_accept.setOnClickListener(view -> acceptOrRejectLead(leadId, "Accepted", ""));
        // Reject
        bt_reject.setOnClickListener(view -> {
            // The reject dialog is built fresh on every tap, so its spinner and text field start
            // empty each time.
            View reasonView = LayoutInflater.from(LeadDetailsActivity.this).inflate(R.layout.reason_edittext_view, null);
            EditText etReason = reasonView.findViewById(R.id.etReason);
            TextInputLayout reasonTIL = reasonView.findViewById(R.id.reasonTIL);

            Spinner reasonSpinner = reasonView.findViewById(R.id.reasonSpinner);
            // Selecting position 0 with animation fires onItemSelected, which shows the free-text
            // field straight away.
            reasonSpinner.setSelection(0, true);
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 takes a typed reason. Any other position uses the spinner's own
                    // text as the reason.
                    if (position == 0) {
                        reasonTIL.setVisibility(View.VISIBLE);
                    } else {
                        reasonTIL.setVisibility(View.GONE);
                    }
                    // Child 0 is the view that shows the current selection, so only the collapsed
                    // spinner text is restyled.
                    if (parent.getChildCount() > 0) {
                        TextView textView = (TextView) parent.getChildAt(0);
                        if (textView != null) {
                            textView.setTypeface(((App) getApplicationContext()).fontProximaRegular);
                            textView.setTextColor(getResources().getColor(R.color.gray));
                            textView.setTextSize(14f);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    /// Do nothing.
                }
            });

            etReason.setTypeface(((App) getApplicationContext()).fontProximaLight);

            final AlertDialog.Builder alert = new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme);
            // AlertDialog buttons dismiss the dialog after their listener runs, so the dialog
            // closes even when no request is sent.
            alert.setTitle(R.string.provide_valid_reason).setView(reasonView).setPositiveButton(R.string.submit_reason, (dialog, whichButton) -> {
                // If the free-text field is showing and is empty, only a prompt is shown and
                // nothing is sent.
                if (reasonTIL.getVisibility() == View.VISIBLE) {
                    if (etReason.getText().toString().isEmpty()) {
                        Util.displayMessage(getString(R.string.please_add_reason), LeadDetailsActivity.this);
                    } else {
                        acceptOrRejectLead(leadId, "Declined", etReason.getText().toString());
                    }
                } else {
                    // Example: picking the third spinner entry sends "Declined" with that entry's
                    // label as the reason.
                    acceptOrRejectLead(leadId, "Declined", reasonSpinner.getSelectedItem().toString());
                }
            }).setNegativeButton(getString(R.string.Cancel), (dialog, whichButton) -> dialog.dismiss()).setCancelable(false).show();

        });
        // Call Admin
        callAdminLabel.setOnClickListener(view -> {
            // With call merging enabled, the server is asked first (request 222222) and may return
            // a different number to dial. Without it, the customer number is dialled directly.
            if (sessionManager.getAllowCallMerging()) {
                try {
                    if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
                    } else {
                        JSONObject groupObject = new JSONObject();
                        groupObject.put("leadId", leadId);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), groupObject.toString());
                        // Set before enqueue so that the reply, whenever it arrives, reaches the
                        // 222222 branch.
                        pendingRequestCode = 222222;
                        apiInterface.callCustomer(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // ACTION_DIAL only fills the dialer and needs no call permission. The user still
                // presses call.
                String uri = "tel:" + customerMobile;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        feedbackIcon.setOnClickListener(view -> {
            // The survey screen returns with code 1000, and a returned lead id triggers a refetch.
            Intent intent = new Intent(LeadDetailsActivity.this, SurveyFormActivity.class);
            intent.putExtra("surveyId", surveyId);
            intent.putExtra("callingFrom", "CustomerDetail");
            intent.putExtra("leadId", leadId);
            intent.putExtra("leadName", customerNameValue.getText().toString());
            // Opened for a result so that submitted feedback appears after the refetch.
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        // Hides the warning only locally. The next fetch from the dashboard shows it again if the
        // lead still has the alert set.
        cautionCrossIcon.setOnClickListener(v -> cautionLayout.setVisibility(View.GONE));

        // Runs when the audio dialog asks to close. It dismisses the dialog, resets the player and
        // stops the progress timer.
        playAudioFragment.setCallbacks((mediaPlayer, timer) -> {
            // Skipped while the activity is finishing or destroyed, when dismissing a fragment
            // could throw.
            if (playAudioFragment != null && !isFinishing() && !isDestroyed()) {
                playAudioFragment.dismiss();
                mediaPlayer.reset();
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
        // The video dialog needs only to be dismissed when it asks to close.
        playVideoFragment.setCallbacks(() -> playVideoFragment.dismiss());

        viewCustomerDetails.setOnClickListener(view -> {
            // customerId can still be null here if no fetch has returned one.
            Intent intent = new Intent(LeadDetailsActivity.this, CustomerDetailsActivity.class);
            intent.putExtra("currentCustomerItem", customerId);
            intent.putExtra("comingFrom", "CustomerDetail");
            startActivity(intent);
        });

        checkLocationPermission();
        // Loads the lead named by the intent. The reply (1009) fills the screen through
        // populateLeadDetail.
        fetchLeadDetails(leadId);
    }

    /**
     * Rebuilds the screen from one server reply. It stores the ids and status the menu and click
     * handlers need, hides each label/value pair whose value is missing, and fills the call,
     * document and feedback sections only when opened from the dashboard. It ends by adjusting
     * icons according to role and status.
     */
    private void populateLeadDetail(LeadDetail leadDetail) {
        LeadResponse leadResponse = leadDetail.getResponse();
        // Batch Id
        batchId = leadResponse.getBatchId();
        createdById = leadResponse.getCreatedById();
        // Purpose -List
        if (purposeLists != null) {
            // Clearing first keeps at most one entry across repeated fetches, which the click
            // handler's get(0) depends on.
            purposeLists.clear();
        }
        // A list whose first element is null is skipped, so the call screen then receives no
        // purpose list.
        if (leadDetail.getLeadStatusPurpose() != null && leadDetail.getLeadStatusPurpose().size() > 0) {
            if (leadDetail.getLeadStatusPurpose().get(0) != null) {
                purposeLists.add(leadDetail.getLeadStatusPurpose());
            }
        }
        // Mode Type -List
        if (modeTypeLists != null) {
            modeTypeLists.clear();
        }
        if (leadDetail.getModeType() != null && leadDetail.getModeType().size() > 0) {
            if (leadDetail.getModeType().get(0) != null) {
                modeTypeLists.add(leadDetail.getModeType());
            }
        }
        // The completion status strip appears only from the dashboard and only when the status
        // text is non-empty.
        if (comingFrom.equalsIgnoreCase("Dashboard")) {
            if (!leadResponse.getLeadcrmStatus().isEmpty()) {
                completeReferenceLayout.setVisibility(View.VISIBLE);
                completeReferenceStatus.setText(leadResponse.getLeadcrmStatus());
            } else {
                completeReferenceLayout.setVisibility(View.GONE);
            }
        } else {
            completeReferenceLayout.setVisibility(View.GONE);
        }
        // Only the else branches change visibility, so each section is hidden when its value is
        // missing or empty.
        if (leadResponse.getCreatedByName() != null && !leadResponse.getCreatedByName().isEmpty()) {
            createdByValue.setText(leadResponse.getCreatedByName());
        } else {
            createdByValue.setVisibility(View.GONE);
            createdByLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getLeadCrmId() != null && !leadResponse.getLeadCrmId().isEmpty()) {
            customerIdValue.setText(leadResponse.getLeadCrmId());
            leadResponse.getLeadCrmId();
        } else {
            customerIdValue.setVisibility(View.GONE);
            customerIdLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getCustomerName() != null && !leadResponse.getCustomerName().isEmpty()) {
            customerNameValue.setText(leadResponse.getCustomerName());
            viewCustomerDetails.setVisibility(View.VISIBLE);
        } else {
            customerNameValue.setVisibility(View.GONE);
            customerNameLabel.setVisibility(View.GONE);
            viewCustomerDetails.setVisibility(View.GONE);
        }
        if (leadResponse.getLeadType() != null && !leadResponse.getLeadType().isEmpty()) {
            customerTypeValue.setText(leadResponse.getLeadType());
        } else {
            customerTypeValue.setVisibility(View.GONE);
            customerTypeLabel.setVisibility(View.GONE);
        }
        // getCustomerDetails() and getLocation() are dereferenced without null checks, so the
        // reply must always carry those objects.
        if (leadResponse.getCustomerDetails().getAddress() != null && !leadResponse.getCustomerDetails().getAddress().isEmpty()) {
            customerAddressValue.setText(leadResponse.getCustomerDetails().getAddress());
        } else {
            customerAddressValue.setVisibility(View.GONE);
            customerAddressLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getProduct() != null && !leadResponse.getProduct().isEmpty()) {
            productValue.setText(leadResponse.getProduct());
        } else {
            productValue.setVisibility(View.GONE);
            productLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getCampaign() != null && !leadResponse.getCampaign().isEmpty()) {
            campaignValue.setText(leadResponse.getCampaign());
        } else {
            campaignValue.setVisibility(View.GONE);
            campaignLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getLeadSource() != null && !leadResponse.getLeadSource().isEmpty()) {
            leadSourceValue.setText(leadResponse.getLeadSource());
        } else {
            leadSourceValue.setVisibility(View.GONE);
            leadSourceLabel.setVisibility(View.GONE);
        }
        // The address is encoded into the map query in viewOnMap. It can be null, as the
        // check above allows.
        leadAddress = leadResponse.getCustomerDetails().getAddress();

        // Kept at 0 when no coordinates arrive. The direction check below treats zero as no
        // position.
        double latitude = 0;
        double longitude = 0;
        if (coordinates != null) {
            coordinates.clear();
        }
        if (leadResponse.getLocation().getCoordinates() != null && !leadResponse.getLocation().getCoordinates().isEmpty()) {

            // The field now points at the reply's own list instead of the cleared one. Example:
            // [12.97, 77.59] gives latitude 12.97 and longitude 77.59.
            coordinates = leadResponse.getLocation().getCoordinates();
            if (coordinates.size() > 0) {
                latitude = coordinates.get(0);
                longitude = coordinates.get(1);
            }
        }
        // Each status block below hides the action icons that no longer apply and refreshes the
        // menu.
        leadStatus = leadResponse.getStatus();
        // A finished lead loses upload, feedback and add-call for non-managers. The call label is
        // hidden only when call merging is on.
        if (leadStatus.equalsIgnoreCase("Finished")) {
            if (!sessionManager.getIsUserReportingManager()) {
                uploadDocIcon.setVisibility(View.GONE);
                feedbackIcon.setVisibility(View.GONE);
                participantCallIcon.setVisibility(View.GONE);
                if (sessionManager.getAllowCallMerging()) {
                    callAdminLabel.setVisibility(View.GONE);
                }
            }
            invalidateOptionsMenu();
        }
        // A closed lead loses add-call, the map link and the call label for every role.
        if (leadStatus.equalsIgnoreCase("Closed")) {
            participantCallIcon.setVisibility(View.GONE);
            viewOnMap.setVisibility(View.GONE);
            callAdminLabel.setVisibility(View.GONE);
            invalidateOptionsMenu();
        }
        // "Conclude Lead" hides upload, add-call and the call label for non-managers only.
        // Feedback is handled further down.
        if (leadStatus.equalsIgnoreCase("Conclude Lead")) {
            if (!sessionManager.getIsUserReportingManager()) {
                uploadDocIcon.setVisibility(View.GONE);
                participantCallIcon.setVisibility(View.GONE);
                callAdminLabel.setVisibility(View.GONE);
            }
            invalidateOptionsMenu();
        }
        // Mobile Number
        if (!leadResponse.getCustomerDetails().getMobile().isEmpty()) {
            String countryCode = leadResponse.getCustomerDetails().getMobileCountryCode();
            // The length test uses the number without the country code, so a number of two digits
            // or fewer is shown as it is.
            if (leadResponse.getCustomerDetails().getMobile().length() > 2) {
                StringBuilder mobile = new StringBuilder();
                mobile.append(countryCode).append(leadResponse.getCustomerDetails().getMobile());
                String mobileNumber = mobile.toString();
                String firstTwoDigits = mobileNumber.substring(0, 2);
                String lastTwoDigits = mobileNumber.substring(mobileNumber.length() - 2);
                // Example: country code "+91" and mobile "9876543210" join to "+919876543210",
                // which is shown as "+9******10".
                customerNumberValue.setText(String.format("%s%s%s", firstTwoDigits, "******", lastTwoDigits));
            } else {
                customerNumberValue.setText(leadResponse.getCustomerDetails().getMobile());
            }
        } else {
            customerNumberLabel.setVisibility(View.GONE);
            customerNumberValue.setVisibility(View.GONE);
            callAdminLabel.setVisibility(View.GONE);
        }
        // Stored even when empty, in which case the call label was hidden above.
        customerMobile = leadResponse.getCustomerDetails().getMobile();
        if (leadResponse.getDescription() != null && !leadResponse.getDescription().isEmpty()) {
            customerRemarkValue.setText(leadResponse.getDescription());
        } else {
            customerRemarkValue.setVisibility(View.GONE);
            customerRemarkLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getCreatedOn() != null && !leadResponse.getCreatedOn().isEmpty()) {
            createdOnValue.setText(DateUtil.convertGMTFormat(leadResponse.getCreatedOn()));
        } else {
            createdOnValue.setVisibility(View.GONE);
            customerCreatedOnLabel.setVisibility(View.GONE);
        }
        if (leadResponse.getEventNo() != null && !leadResponse.getEventNo().isEmpty()) {
            eventValue.setText(leadResponse.getEventNo());
        } else {
            eventValue.setVisibility(View.GONE);
            customerEventLabel.setVisibility(View.GONE);
        }
        // The all-zero timestamp is treated like a missing acceptance date, and the acceptance row
        // is hidden.
        if (leadResponse.getLeadAcceptedOn() != null && !leadResponse.getLeadAcceptedOn().isEmpty() && !leadResponse.getLeadAcceptedOn().equalsIgnoreCase("0001-01-01T00:00:00Z")) {
            acceptedByValue.setText(DateUtil.convertGMTFormat(leadResponse.getLeadAcceptedOn()));
        } else {
            acceptedByLabel.setVisibility(View.GONE);
            acceptedByValue.setVisibility(View.GONE);
        }
        // These ids feed the menu, the chat partner and the attendance screen.
        leadAcceptedById = leadResponse.getLeadAcceptedById();
        reportingManagerId = leadResponse.getLeadUserReportingManagerId();
        leadAcceptedById = leadResponse.getLeadAcceptedById();
        reportingManagerId = leadResponse.getLeadUserReportingManagerId();
        leadUserMobileCountryCode = leadResponse.getLeadUserMobileCountryCode();
        leadUserMobile = leadResponse.getLeadUserMobile();
        createdOn = leadResponse.getCreatedOn();
        // For managers, the assigned-user list shows one row built from the acceptor's name,
        // accept time, status and picture. With no acceptor name the list keeps its earlier
        // visibility.
        if (sessionManager.getIsUserReportingManager()) {
            if (leadResponse.getLeadAcceptedByName() != null && !leadResponse.getLeadAcceptedByName().isEmpty()) {
                customerRecyclerView.setVisibility(View.VISIBLE);
                if (acceptedLeadList != null) {
                    acceptedLeadList.clear();
                }
                leadAcceptedByName = leadResponse.getLeadAcceptedByName();

                // A tap on this row calls onDeleteRequested with the row's name.
                AcceptedLeadModel acceptedLeadModel = new AcceptedLeadModel();
                acceptedLeadModel.setAcceptedUserName(leadResponse.getLeadAcceptedByName());
                acceptedLeadModel.setAcceptedOn(leadResponse.getLeadAcceptedOn());
                acceptedLeadModel.setLeadStatus(leadResponse.getLeadcrmStatus());
                acceptedLeadModel.setLeadUserImage(leadResponse.getLeadUserDpUrl());
                acceptedLeadList.add(acceptedLeadModel);
                acceptedLeadAdapter.setAcceptedLeads(acceptedLeadList);
            }
        } else {
            customerRecyclerView.setVisibility(View.GONE);
        }

        // The bottom bar needs both an acceptor and the dashboard entry point.
        if (!leadAcceptedById.isEmpty() && comingFrom.equalsIgnoreCase("Dashboard")) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // The add-participant icon appears only while nobody has accepted the lead.
        if (leadResponse.getLeadAcceptedById().isEmpty()) {
            participantLeadIcon.setVisibility(View.VISIBLE);
        } else {
            participantLeadIcon.setVisibility(View.GONE);
        }

        // The ids and status were just updated, so the menu is rebuilt from the new values.
        invalidateOptionsMenu();
        // Call Recording Engagement
        if (comingFrom.equalsIgnoreCase("Dashboard")) {
            // Both lists are cleared only when the reply has calls. With no calls they keep their
            // previous contents, and managers lose the add-call area.
            if (leadResponse.getCustomerCallStatus() != null && leadResponse.getCustomerCallStatus().size() > 0) {
                if (callStartTimes != null) {
                    callStartTimes.clear();
                }
                if (engagementList != null) {
                    engagementList.clear();
                }
                // Each server entry is copied field by field, and the current lead status is
                // stamped on every row so the adapter can use it.
                for (int i = 0; i < leadResponse.getCustomerCallStatus().size(); i++) {
                    LeadEngagementModel leadEngagementModel = new LeadEngagementModel();
                    leadEngagementModel.setId(leadResponse.getCustomerCallStatus().get(i).getId());
                    leadEngagementModel.setCallPurpose(leadResponse.getCustomerCallStatus().get(i).getCallPurpose());
                    leadEngagementModel.setModeType(leadResponse.getCustomerCallStatus().get(i).getModeType());
                    leadEngagementModel.setCallStartTime(leadResponse.getCustomerCallStatus().get(i).getCallStartTime());
                    leadEngagementModel.setCallEndTime(leadResponse.getCustomerCallStatus().get(i).getCallEndTime());
                    leadEngagementModel.setDescription(leadResponse.getCustomerCallStatus().get(i).getDescription());
                    leadEngagementModel.setCallResult(leadResponse.getCustomerCallStatus().get(i).getCallResult());
                    leadEngagementModel.setCreatedOn(leadResponse.getCustomerCallStatus().get(i).getCreatedOn());
                    leadEngagementModel.setUserId(leadResponse.getCustomerCallStatus().get(i).getUserId());
                    leadEngagementModel.setCallType(leadResponse.getCustomerCallStatus().get(i).getCallType());
                    leadEngagementModel.setFinalOutcome(leadResponse.getCustomerCallStatus().get(i).getFinalOutcome());
                    leadEngagementModel.setRecordingUrl(leadResponse.getCustomerCallStatus().get(i).getRecordingUrl());
                    leadEngagementModel.setIsCallFromAgent(leadResponse.getCustomerCallStatus().get(i).getIsCallFromAgent());
                    leadEngagementModel.setCallDuration(leadResponse.getCustomerCallStatus().get(i).getCallDuration());
                    leadEngagementModel.setVideoRecordingUrl(leadResponse.getCustomerCallStatus().get(i).getVideoRecordingUrl());
                    // Every row gets the same status, taken from the lead and not from the call.
                    leadEngagementModel.setStatus(leadStatus);
                    engagementList.add(leadEngagementModel);
                }
                if (engagementList.size() > 0) {
                    // Start times follow engagementList order. Example: calls at 100 and 250 give
                    // [100, 250].
                    for (int i = 0; engagementList.size() > i; i++) {
                        callStartTimes.add(engagementList.get(i).getCallStartTime());
                    }
                }
                callAdapter.setItems(engagementList);
            } else {
                // A manager looking at a lead with no calls loses the add-call area completely.
                if (sessionManager.getIsUserReportingManager()) {
                    addCallLayout.setVisibility(View.GONE);
                }
            }
        }
        // Upload and feedback icons need at least one call, a non-manager user and a status that
        // is not Finished, Closed or Conclude Lead.
        if (engagementList.size() > 0 && !sessionManager.getIsUserReportingManager() && !leadStatus.equalsIgnoreCase("Finished") && !leadStatus.equalsIgnoreCase("Closed") && !leadStatus.equalsIgnoreCase("Conclude Lead")) {
            uploadDocIcon.setVisibility(View.VISIBLE);
            feedbackIcon.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        } else {
            uploadDocIcon.setVisibility(View.GONE);
            // "Conclude Lead" is the one status where non-managers keep the feedback icon after
            // the other icons are hidden.
            if (!leadStatus.equalsIgnoreCase("Conclude Lead")) {
                feedbackIcon.setVisibility(View.GONE);
            } else {
                if (sessionManager.getIsUserReportingManager()) {
                    feedbackIcon.setVisibility(View.GONE);
                } else {
                    feedbackIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        // Document List
        if (comingFrom.equalsIgnoreCase("Dashboard")) {
            // A non-empty document list goes to the adapter. Otherwise the upload area's
            // visibility depends on role, status and whether any call exists.
            if (leadResponse.getCustomerDocumentStatus() != null && leadResponse.getCustomerDocumentStatus().size() > 0) {
                documentStatusList = leadResponse.getCustomerDocumentStatus();
                documentAdapter.setDocuments(documentStatusList);
            } else {
                // Managers never see an empty upload area. Non-managers see it on an unfinished
                // lead that has at least one call.
                if (sessionManager.getIsUserReportingManager()) {
                    uploadDocLayout.setVisibility(View.GONE);
                } else {
                    if (leadStatus.equalsIgnoreCase("Finished")) {
                        uploadDocLayout.setVisibility(View.GONE);
                    } else {
                        if (engagementList.size() > 0) {
                            uploadDocLayout.setVisibility(View.VISIBLE);
                        } else {
                            uploadDocLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Feedback List
        if (comingFrom.equalsIgnoreCase("Dashboard") && leadResponse.getCustomerFeedback() != null) {
            // The survey id and name are stored even when there are no responses yet, so the
            // feedback icon opens the right survey.
            if (leadResponse.getCustomerFeedback().getSurveyId() != null) {
                surveyId = leadResponse.getCustomerFeedback().getSurveyId();
                surveyName = leadResponse.getCustomerFeedback().getSurveyName();
            }
            // With no responses, the feedback area follows the same role, status and call rules as
            // the upload area above.
            if (leadResponse.getCustomerFeedback().getResponseList() != null && leadResponse.getCustomerFeedback().getResponseList().size() > 0) {
                feedbackResponses = leadResponse.getCustomerFeedback().getResponseList();
                feedbackAdapter.setFeedbackData(surveyId, feedbackResponses, surveyName);
            } else {
                if (sessionManager.getIsUserReportingManager()) {
                    feedbackLayout.setVisibility(View.GONE);
                } else {
                    if (leadStatus.equalsIgnoreCase("Finished")) {
                        feedbackLayout.setVisibility(View.GONE);
                    } else {
                        if (engagementList.size() > 0) {
                            feedbackLayout.setVisibility(View.VISIBLE);
                        } else {
                            feedbackLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Outside the dashboard the direction row is hidden only when both coordinates are
        // non-zero. From the dashboard it is always hidden.
        if (!comingFrom.equalsIgnoreCase("Dashboard")) {
            if (longitude != 0 && latitude != 0) {
                directionIcon.setVisibility(View.GONE);
                directionValue.setVisibility(View.GONE);
            }
        } else {
            directionIcon.setVisibility(View.GONE);
            directionValue.setVisibility(View.GONE);
        }

        if (comingFrom.equalsIgnoreCase("Dashboard")) {
            // The warning banner shows the server's reason text when the no-action alert flag is
            // set.
            if (leadResponse.getSentAlertOnNoAction()) {
                cautionLayout.setVisibility(View.VISIBLE);
                cautionText.setText(leadResponse.getWarningReason());
            } else {
                cautionLayout.setVisibility(View.GONE);
            }
        }
        // This pair is the only one made visible again here, so it can reappear on a later fetch.
        if (leadResponse.getLeadName() != null && !leadResponse.getLeadName().isEmpty()) {
            contactPersonNameValue.setVisibility(View.VISIBLE);
            contactPersonNameLabel.setVisibility(View.VISIBLE);
            contactPersonNameValue.setText(leadResponse.getLeadName());
            leadName = leadResponse.getLeadName();
        } else {
            contactPersonNameValue.setVisibility(View.GONE);
            contactPersonNameLabel.setVisibility(View.GONE);
        }
        // getCustomerId() is called without a null check. An empty value keeps any id stored by an
        // earlier fetch.
        if (!leadResponse.getCustomerId().isEmpty()) {
            customerId = leadResponse.getCustomerId();
        }
    }

    // Runtime permissions
    private void checkLocationPermission() {
        // Runtime permissions exist from API 23. If anything is still missing, the result arrives
        // in onRequestPermissionsResult instead of proceeding here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsRunTime.getPermission(requiredPermissions, LeadDetailsActivity.this)) {
                proceedAfterPermission();
            }
        } else {
            proceedAfterPermission();
        }
    }

    public void proceedAfterPermission() {
        // Starts a new location helper bound to this activity. The request builders later read
        // Location.lastLatLng from it.
        new Location().init(this);
    }

    // Close, finish or reactivate lead
    private void updateLeadStatus(String leadId, String action) {
        // Shared by Reopen, Close and Complete. Only the action string differs, and success for
        // any of them returns to the dashboard.
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE ignores taps on the window until onResponse or onFailure
                // clears it, which prevents double submits.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject updateObject = new JSONObject();
                JSONObject addressObject = new JSONObject();
                updateObject.put("leadId", leadId);
                updateObject.put("action", action);
                updateObject.put("reason", "");
                addressObject.put("address", sessionManager.getCompleteAddress());
                addressObject.put("locality", sessionManager.getLocality());
                addressObject.put("city", sessionManager.getCity());
                addressObject.put("state", sessionManager.getState());
                addressObject.put("country", sessionManager.getCountry());
                addressObject.put("pinCode", sessionManager.getPinCode());
                final JSONArray coordinateArray = new JSONArray();
                // lastLatLng is "latitude,longitude", and the array is written longitude first.
                // Example: "12.97,77.59" becomes [77.59, 12.97].
                if (Location.lastLatLng != null && !Location.lastLatLng.isEmpty()) {
                    String[] locationArray = Location.lastLatLng.split(",");
                    double latitude = Double.parseDouble(locationArray[0]);
                    double longitude = Double.parseDouble(locationArray[1]);
                    coordinateArray.put(longitude);
                    coordinateArray.put(latitude);
                } else {
                    // Without a known position the server receives [0.0, 0.0].
                    coordinateArray.put(0.0);
                    coordinateArray.put(0.0);
                }
                addressObject.put("coordinates", coordinateArray);
                updateObject.put("location", addressObject);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updateObject.toString());
                // The reply is handled in the 1014 branch, which shows the response text and
                // returns to the dashboard.
                pendingRequestCode = 1014;
                apiInterface.updateLead(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Upload Document
    private void uploadDocumentStatus(String uploadUrl) {
        // Second step of a document upload. It records the uploaded file's URL, name, extension
        // and the user's location against the lead. It runs from the 1007 branch once the file is
        // stored.
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                JSONObject groupObject = new JSONObject();
                JSONObject locationObject = new JSONObject();
                groupObject.put("leadId", leadId);
                // Payload shape: leadId plus customerDocumentStatus {fileName, fileType, s3Url,
                // location}.
                JSONObject uploadObject = new JSONObject();
                uploadObject.put("fileName", fileName);
                uploadObject.put("fileType", fileExtension);
                uploadObject.put("s3Url", uploadUrl);
                locationObject.put("address", sessionManager.getCompleteAddress());
                locationObject.put("locality", sessionManager.getLocality());
                locationObject.put("city", sessionManager.getCity());
                locationObject.put("state", sessionManager.getState());
                locationObject.put("country", sessionManager.getCountry());
                locationObject.put("pinCode", sessionManager.getPinCode());
                JSONArray coordinateArray = new JSONArray();
                if (Location.lastLatLng != null && !Location.lastLatLng.isEmpty()) {
                    String[] locationArray = Location.lastLatLng.split(",");
                    double latitude = Double.parseDouble(locationArray[0]);
                    double longitude = Double.parseDouble(locationArray[1]);
                    coordinateArray.put(longitude);
                    coordinateArray.put(latitude);
                } else {
                    coordinateArray.put(0.0);
                    coordinateArray.put(0.0);
                }
                locationObject.put("coordinates", coordinateArray);
                uploadObject.put("location", locationObject);
                groupObject.put("customerDocumentStatus", uploadObject);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), groupObject.toString());
                // The 1008 reply shows the server text and refetches, so the new document appears
                // in the list.
                pendingRequestCode = 1008;
                apiInterface.updateLeadStatus(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, which keeps the camera result usable across recreation.
        outState.putString("imageFilePath", imageFilePath);
    }

    // Camera
    private File createImageFile() {
        // The folder is named after the company id joined directly to the user id, under the app's
        // private files.
        File imagePath = new File(getFilesDir(), "ralleria/images/" + companyId + PrefsUtil.fetchPrefString(LeadDetailsActivity.this, "user_info", "user_id"));
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        // Always the same name, so each capture overwrites the previous one.
        File image = new File(imagePath, "uploadDoc.jpg");
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    private void launchCamera() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The StrictMode method is reached by reflection because it is not public API. Any
                // failure here, or later in the block, lands in the catch and no camera opens.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            }
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // If no app can handle image capture, nothing happens and no message is shown.
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                // getUriForFile throws if this authority or the images folder is not declared for
                // the FileProvider. The catch then swallows the error.
                Uri photoUri = FileProvider.getUriForFile(LeadDetailsActivity.this, "com.beltara.provider", createImageFile());
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(captureIntent, 1012);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lead Details
    private void fetchLeadDetails(String leadId) {
        // Used at start-up and after every change that needs the screen rebuilt. The reply goes to
        // the 1009 branch.
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                // Showing only when not already visible avoids a second show when a refetch starts
                // while the dialog is up.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                JSONObject groupObject = new JSONObject();
                groupObject.put("leadId", leadId);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), groupObject.toString());
                pendingRequestCode = 1009;
                apiInterface.getLeadDetail(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Times are compared in seconds, and an empty list counts as all before. Example: now
     * 1,700,000,000 and a call at 1,700,003,600 returns false. A call exactly at now still counts
     * as before.
     */
    private boolean areAllCallsBefore(long currentUtcTime) {
        if (callStartTimes.size() > 0) {
            for (int i = 0; callStartTimes.size() > i; i++) {
                if (callStartTimes.get(i) > currentUtcTime) {
                    return false;
                }
            }
        }
        return true;
    }

    // Accept or Reject Lead
    private void acceptOrRejectLead(String leadId, String action, String reason) {
        // Sends accept or decline with the user's location. The 1010 branch closes the screen on
        // success or explains a conflict.
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject updateObject = new JSONObject();
                JSONObject addressObject = new JSONObject();
                updateObject.put("leadId", leadId);
                updateObject.put("action", action);
                // The accept button passes "Accepted" with an empty reason and reject passes
                // "Declined" with its text, so the reason key carries the argument in both cases.
                if (action.equalsIgnoreCase("accept")) {
                    updateObject.put("reason", "");
                } else {
                    updateObject.put("reason", reason);
                }
                addressObject.put("address", sessionManager.getCompleteAddress());
                addressObject.put("locality", sessionManager.getLocality());
                addressObject.put("city", sessionManager.getCity());
                addressObject.put("state", sessionManager.getState());
                addressObject.put("country", sessionManager.getCountry());
                addressObject.put("pinCode", sessionManager.getPinCode());
                final JSONArray coordinateArray = new JSONArray();
                if (Location.lastLatLng != null && !Location.lastLatLng.isEmpty()) {
                    String[] locationArray = Location.lastLatLng.split(",");
                    double latitude = Double.parseDouble(locationArray[0]);
                    double longitude = Double.parseDouble(locationArray[1]);
                    coordinateArray.put(longitude);
                    coordinateArray.put(latitude);
                } else {
                    coordinateArray.put(0.0);
                    coordinateArray.put(0.0);
                }
                addressObject.put("coordinates", coordinateArray);
                updateObject.put("location", addressObject);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updateObject.toString());
                // The same endpoint as updateLeadStatus, but a different code, so the reply
                // reaches the accept/reject branch.
                pendingRequestCode = 1010;
                apiInterface.updateLead(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Logout
    private void logoutForTeamArchived(String companyId) {
        // Uses its own anonymous callback, so pendingRequestCode and handleApiResponse play no
        // part in the logout.
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                // Clears any spinner or touch block left by an earlier request before the logout
                // starts.
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                // The companyId argument comes from the team-archived broadcast, not from the
                // decrypted field.
                apiInterface.logoutUser(companyId, requestBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Session data is cleared only when the call succeeds with a body. Other
                        // codes show a generic error and the user stays signed in.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(LeadDetailsActivity.this);
                                Intent goToLogin = new Intent(LeadDetailsActivity.this, PhoneNumberKT.class);
                                goToLogin.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK removes the whole back stack, so Back
                                // cannot return to screens that need the old session.
                                goToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(goToLogin);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), LeadDetailsActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong), LeadDetailsActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickPdf() {
        // The result comes back as 1003. The path is resolved from the returned URI before
        // uploading.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        // Uses the shared single-entry array so that pickers supporting multiple types still offer
        // PDFs only.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, pdfMimeTypes);
        startActivityForResult(intent, 1003);
    }

    private void pickImage() {
        // The gallery result comes back as 1002 and is resolved through the media store's DATA
        // column.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpeg");
        startActivityForResult(intent, 1002);
    }

    /**
     * The endpoint takes an array of lead ids, so the one id is wrapped. Example body:
     * {"leadId":["abc"]}.
     */
    private void postLead(String leadId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // The reply is handled in the 1013 branch, which returns to the dashboard on
                // success.
                JSONArray leadIdArray = new JSONArray();
                JSONObject postObject = new JSONObject();
                leadIdArray.put(leadId);
                postObject.put("leadId", leadIdArray);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postObject.toString());
                pendingRequestCode = 1013;
                apiInterface.repostLead(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failure only restores the UI. No message is shown and no retry is made.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Dismissing a dialog while the activity is finishing or destroyed can throw, hence the
        // state checks.
        if (progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        // Every reply first undoes the spinner, touch block and dialog, whatever the request was.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
        try {
            // Only a 200 reply body is read. A response body can be read only once, so the text is
            // passed on as a string.
            if (response.code() == 200) {
                handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), pendingRequestCode);
            } else if (response.code() == 401) {
                // 401 is handed to Util.logout with the error text.
                Util.logout(LeadDetailsActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406) {
                // 406 means the privacy policy must be accepted again, and Util shows that flow.
                Util.updatePrivacyPolicy(LeadDetailsActivity.this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 412 || response.code() == 500) {
                try {
                    /// Failure
                    if (response.errorBody() != null) {
                        JSONObject jsonObject1 = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject1.getString("message"), LeadDetailsActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other code still reaches handleApiResponse, with the error body as the
                // result text.
                handleApiResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), pendingRequestCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a reply body by request code. A body of exactly one 503 page text instead blanks
     * the screen and offers a way back to the dashboard.
     */
    public void handleApiResponse(String result, int status, int requestCode) {
        // Exact, case-insensitive match against one 503 page text. Any other error page falls
        // through to the switch.
        if (result.equalsIgnoreCase("<html><body><h1>503 Service Unavailable</h1>No server is available to handle this request.</body></html>")) {
            mainScrollView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                    .setTitle(R.string.please_retry)
                    .setMessage(getString(R.string.please_connect))
                    .setPositiveButton(R.string.Ok, (dialogInterface, i) -> {
                        Intent returnIntent = new Intent(LeadDetailsActivity.this, DashBoardActivity.class);
                        returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(returnIntent);
                        finish();
                        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                    })
                    .setCancelable(false).show();
        } else {
            // Codes that no branch lists fall to default and are ignored.
            switch (requestCode) {
                // File uploaded, now attach it to the lead
                case 1007:
                    // The dialog was shown by the upload in onActivityResult and is closed before
                    // the second request starts.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a reply with the S3url key goes on to uploadDocumentStatus.
                        // Anything else ends the upload silently.
                        if (jsonObject.has("S3url")) {
                            uploadDocumentStatus(jsonObject.getString("S3url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles accept and decline replies. A response key confirms and closes the
                // screen, and a message key explains why not.
                case 1010:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // After the user confirms, the activity finishes and returns to whatever
                        // screen opened it.
                        if (jsonObject.has("response")) {
                            acceptRejectLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme);
                            alertDialogBuilder.setMessage(R.string.accept_reject_response_msg);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Ok), (dialog, id) -> {
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                            });
                            alertDialogBuilder.show();
                        }
                        if (jsonObject.has("message")) {
                            // This exact server text sends the user to the invitation list with
                            // the task cleared. Any other message just shows in a dialog.
                            if (jsonObject.getString("message").equalsIgnoreCase("Lead already accepted by other user")) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme);
                                alert.setMessage(jsonObject.getString("message"));
                                alert.setCancelable(false);
                                alert.setPositiveButton(getResources().getString(R.string.Ok), (dialog, id) -> {
                                    Intent intent = new Intent(LeadDetailsActivity.this, LeadInvitationActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                                });
                                alert.show();
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme);
                                alert.setTitle(getString(R.string.message));
                                alert.setMessage(jsonObject.getString("message"));
                                alert.setCancelable(false);
                                alert.setPositiveButton(getResources().getString(R.string.Ok), (dialog, id) -> dialog.dismiss());
                                alert.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Lead detail reply. A body carrying a message key is treated as an error and
                // leaves the screen unchanged.
                case 1009:
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        JSONObject jsonObject1 = new JSONObject(result);
                        // An empty branch means nothing is shown to the user in this case.
                        if (jsonObject1.has("message")) {
                        } else {
                            // Gson maps the whole body onto LeadDetail, so field names in the
                            // model must match the JSON keys.
                            Gson gson = new Gson();
                            LeadDetail leadDetail = gson.fromJson(result, LeadDetail.class);
                            if (leadDetail != null) {
                                populateLeadDetail(leadDetail);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Document upload (1008) and meeting link resend (1016) both show the server's
                // text and refetch on success.
                case 1008:
                case 1016:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("response")) {
                            Util.displayMessage(jsonObject.getString("response"), LeadDetailsActivity.this);
                            // The refetch uses this activity's leadId, not an id from the reply.
                            fetchLeadDetails(leadId);
                        }
                        if (jsonObject.has("message")) {
                            Util.displayMessage(jsonObject.getString("message"), LeadDetailsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Status change reply. On success the task is cleared and the dashboard opened,
                // because the lead's state no longer fits this screen.
                case 1014:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("response")) {
                            Util.displayMessage(jsonObject.getString("response"), LeadDetailsActivity.this);
                            Intent intent = new Intent(LeadDetailsActivity.this, DashBoardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                        }
                        if (jsonObject.has("message")) {
                            Util.displayMessage(jsonObject.getString("message"), LeadDetailsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Call-admin reply. A returned dial number replaces customerMobile before any
                // dialing.
                case 222222:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String callMobile = "";
                        if (jsonObject.has("callOutboundDialNumber")) {
                            callMobile = jsonObject.getString("callOutboundDialNumber");
                            // Because the field itself changes, a later direct dial also uses the
                            // number the server returned.
                            customerMobile = callMobile;
                        }
                        // A message key means the call is not allowed, so the text is shown
                        // instead of opening the dialer.
                        if (jsonObject.has("message")) {
                            Util.displayMessage(jsonObject.getString("message"), LeadDetailsActivity.this);
                        } else if (sessionManager.getAllowCallMerging()) {
                            String uri = "tel:" + customerMobile;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Unassign reply. The single-row list is emptied at once so the removed user
                // disappears before the refetch finishes.
                case 1011:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("response")) {
                            Util.displayMessage(jsonObject.getString("response"), LeadDetailsActivity.this);
                            // The adapter holds the list passed to setAcceptedLeads, so clearing
                            // it and notifying empties the rows.
                            if (acceptedLeadList != null) {
                                acceptedLeadList.clear();
                            }
                            acceptedLeadAdapter.notifyDataSetChanged();
                            fetchLeadDetails(leadId);
                        }
                        if (jsonObject.has("message")) {
                            Util.displayMessage(jsonObject.getString("message"), LeadDetailsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Post reply. Success shows the text and returns to the dashboard with the task
                // cleared.
                case 1013:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("response")) {
                            Util.displayMessage(jsonObject.getString("response"), LeadDetailsActivity.this);
                            Intent intent = new Intent(LeadDetailsActivity.this, DashBoardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                        }
                        if (jsonObject.has("message")) {
                            Util.displayMessage(jsonObject.getString("message"), LeadDetailsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Join-meeting reply. Both keys are optional, and the video screen opens only when
                // a token came back.
                case 1015:
                    String videoUrl = "";
                    String videoToken = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("accessToken")) {
                            videoToken = jsonObject.getString("accessToken");
                        }
                        if (jsonObject.has("room")) {
                            videoUrl = jsonObject.getString("room");
                        }

                        // Opened without finishing this activity, so Back from the call returns
                        // here.
                        if (!videoToken.isEmpty()) {
                            Intent intent = new Intent(LeadDetailsActivity.this, VideoActivity.class);
                            intent.putExtra("accessToken", videoToken);
                            intent.putExtra("room", videoUrl);
                            intent.putExtra("isAdmin", false);
                            intent.putExtra("showOutgoing", true);
                            intent.putExtra("comingFrom", "CustomerDetailForAdmin");
                            startActivity(intent);
                        }
                        if (jsonObject.has("message")) {
                            Util.displayMessage(getString(R.string.something_went_wrong), LeadDetailsActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so notifications are handled only while
     * the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LeadDetailsActivity.isActive = true;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. The same receiver
        // object serves both actions.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("Customer_Detail_Activity"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears the visibility flag before tearing down the receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LeadDetailsActivity.isActive = false;
        // A single unregisterReceiver call removes the receiver for both filters it was registered
        // with.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Handles the answer to the shared permission request. It stops at the first denied permission
     * that has a prompt to show, and otherwise starts location tracking.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODE) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // "Don't ask again" was checked, so only the settings screen can grant it
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        permissionsRunTime.showSettingAlert(LeadDetailsActivity.this);
                        return;
                    }
                    // A permission that is denied but not in this list is passed over, and the
                    // loop moves on.
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                            || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || permission.equals(Manifest.permission.CAMERA)
                            || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                            || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionsRunTime.showDenyMessageAlert(permission, LeadDetailsActivity.this, true, new AppPermissionCallback() {
                            @Override
                            public void onAccept() {
                                // Accepting the explanation asks again for the whole required
                                // list.
                                permissionsRunTime.getPermission(requiredPermissions, LeadDetailsActivity.this);
                            }

                            @Override
                            public void onReject() {
                            }
                        });
                        return;
                    }
                }
            }
            // An empty result means the request was interrupted, and then nothing proceeds.
            // proceedAfterPermission starts location tracking only and does not reopen the camera.
            if (grantResults.length > 0) {
                proceedAfterPermission();
            }
        } else {
            // Requests with other codes are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens a bottom sheet for the accepted user shown in the row. It offers to call them, open
     * their attendance calendar or remove them from the lead.
     */
    @Override
    public void onDeleteRequested(int position, String name) {
        // A new sheet each time, kept in the field so the button handlers can dismiss it.
        bottomSheetDialog = new BottomSheetDialog(this);
        View view = this.getLayoutInflater().inflate(R.layout.customer_lead_bottom_sheet, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
        TextView callUser = view.findViewById(R.id.callUser);
        TextView viewOnAttendance = view.findViewById(R.id.viewOnAttendance);
        TextView reallocateUser = view.findViewById(R.id.reallocateUser);
        TextView cancel = view.findViewById(R.id.cancel);

        String callName = "Call " + name;
        callUser.setText(callName);

        String removeUser = "Remove " + name;
        reallocateUser.setText(removeUser);

        callUser.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        viewOnAttendance.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        reallocateUser.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        cancel.setTypeface(((App) getApplicationContext()).fontProximaRegular);
        cancel.setOnClickListener(v -> {
            try {
                bottomSheetDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        callUser.setOnClickListener(v -> {
            try {
                // Builds the number from the lead user's country code and mobile. Example: "+91"
                // and "9876543210" dial "tel:+919876543210".
                String url = "tel:" + leadUserMobileCountryCode + leadUserMobile;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                bottomSheetDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The calendar gets the acceptor's id and name stored by the last fetch.
        viewOnAttendance.setOnClickListener(v -> {
            try {
                bottomSheetDialog.dismiss();
                Intent i = new Intent(LeadDetailsActivity.this, CalendarActivity.class);
                i.putExtra("comingFrom", "CustomerDetailForAdmin");
                i.putExtra("userId", leadAcceptedById);
                i.putExtra("userName", leadAcceptedByName);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // Removal needs a confirmation, then sends request 1011.
        reallocateUser.setOnClickListener(v -> new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                .setTitle(R.string.are_you_sure)
                .setCancelable(false)
                .setMessage(R.string.you_want_to_remove_the_user)
                .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                    try {
                        if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                            Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            JSONObject assignedUserObject = new JSONObject();
                            JSONObject assignedLeadObject = new JSONObject();

                            assignedUserObject.put("leadId", leadId);

                            // Sending an assignment with empty fields is how the user is removed
                            // from the lead.
                            assignedLeadObject.put("userId", "");
                            assignedLeadObject.put("userName", "");
                            assignedLeadObject.put("leadName", "");

                            assignedUserObject.put("assignLeadToUser", assignedLeadObject);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), assignedUserObject.toString());
                            pendingRequestCode = 1011;
                            apiInterface.updateLeadStatus(companyId, requestBody, "Bearer " + accessToken).enqueue(this);

                        }
                        // The sheet closes whether or not the request was sent.
                        bottomSheetDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .show());
    }

    /**
     * Lets the user pick camera, gallery or file manager as the source of a document. The picked
     * file's result arrives in onActivityResult, which uploads it.
     */
    public void showCameraOptions() {
        final CameraOptions[] items = new CameraOptions[]{
                new CameraOptions(getString(R.string.txt_camera_option), R.mipmap.ic_camera),
                new CameraOptions(getString(R.string.txt_gallery_option), R.mipmap.ic_gallery),
                new CameraOptions(getString(R.string.txt_file_manager_option), R.mipmap.ic_chat_icon_doc),
        };

        // The stock select-dialog row is reused, with each option's icon drawn to the left of its
        // label.
        ArrayAdapter<CameraOptions> adapter = new ArrayAdapter<CameraOptions>(
                this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextSize(18);
                textView.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                textView.setCompoundDrawablePadding(0);
                return view;
            }
        };

        // This dialog uses the AppCompat alert theme instead of the app's dialog style used
        // elsewhere.
        AlertDialog.Builder builder = new AlertDialog.Builder(LeadDetailsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.txt_select);
        builder.setAdapter(adapter, (dialog, which) -> {
            try {
                // Index 0 opens the camera and 1 opens the gallery. Any other index, which here
                // means 2, opens the PDF picker.
                switch (which) {
                    case 0:
                        openCameraWithPermission();
                        break;
                    case 1:
                        pickImage();
                        break;
                    default:
                        pickPdf();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * From API 23 the camera opens only when the whole required list is already granted. Otherwise
     * the permission prompt is shown and the user has to choose the camera again.
     */
    public void openCameraWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsRunTime.getPermission(requiredPermissions, LeadDetailsActivity.this)) {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Plays a call recording. Type "AUDIO" (ignoring case) uses the audio dialog, and any other
     * type the video dialog.
     */
    @Override
    public void onPlayRecording(int position, String recordUrl, String recordType) {
        if (recordType.equalsIgnoreCase("AUDIO")) {
            playAudioFragment.setTitleAndUrl(getString(R.string.play_audio), recordUrl);
            playAudioFragment.setCancelable(false);
            // Showing a fragment that is already added would throw, so a second tap while open is
            // ignored.
            if (!playAudioFragment.isAdded()) {
                playAudioFragment.show(getSupportFragmentManager(), "");
            }
        } else {
            playVideoFragment.setVideoUrl(getString(R.string.play_audio), recordUrl);
            playVideoFragment.setCancelable(true);
            if (!playVideoFragment.isAdded()) {
                playVideoFragment.show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Opens an existing call in the call screen, prefilled from the row, with code 1004 so saving
     * refetches the lead.
     */
    @Override
    public void onCallDetailsRequested(int position, String callType, String id, String finalOutcome, String callPurpose, String callResult, long dateTime, String description, String modeType) {
        Intent intent = new Intent(LeadDetailsActivity.this, UserStatusActivity.class);
        intent.putExtra("leadId", leadId);
        intent.putExtra("leadName", customerNameValue.getText().toString());
        intent.putExtra("leadCrmId", customerIdValue.getText().toString());
        intent.putExtra("comingFrom", "CallAdapter");
        intent.putExtra("id", id);
        intent.putExtra("finalOutcome", finalOutcome);
        intent.putExtra("callType", callType);
        intent.putExtra("purpose", callPurpose);
        intent.putExtra("result", callResult);
        intent.putExtra("when", dateTime);
        intent.putExtra("description", description);
        intent.putExtra("status", leadStatus);
        // All call times are passed along, as in the add-call path, so the call screen can compare
        // against them.
        intent.putExtra("dateTimeArrayList", callStartTimes);
        intent.putExtra("modeType", modeType);
        startActivityForResult(intent, 1004);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Handles results from the camera, pickers and child screens. Uploads start here as request
     * 1007, and the child screens' returned lead ids are refetched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // If RESULT_OK
        if (resultCode == RESULT_OK) {

            // Only RESULT_OK results reach this switch. Canceled results are checked separately
            // below.
            switch (requestCode) {
                // Image Capture
                case 1012:
                    // The captured photo is at the path set by createImageFile, or restored from
                    // saved state.
                    File captureFile = new File(imageFilePath);
                    fileName = captureFile.getName();
                    fileExtension = FilenameUtils.getExtension(fileName);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // The MIME type comes from the file path's extension, so ".jpg" gives an image
                    // type.
                    RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(captureFile.getAbsolutePath())),
                            captureFile);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", captureFile.getName(), requestFile);
                    // The file name also goes as a separate text part next to the fileUpload part.
                    RequestBody descriptionBody = RequestBody.create(MediaType.parse("multipart/form-data"), captureFile.getName());
                    pendingRequestCode = 1007;
                    apiInterface.uploadFile(companyId, body, descriptionBody, "Bearer " + accessToken).enqueue(this);
                    break;
                // Select Image from Gallery
                case 1002:
                    // A gallery reply with no data is ignored.
                    if (intent != null) {
                        try {
                            Uri photoUri = intent.getData();
                            // The DATA column gives a file system path. A cursor that cannot be
                            // opened means no upload and no message.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = null;
                            if (photoUri != null) {
                                cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                            }
                            if (cursor != null) {
                                String filePath;
                                try {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    filePath = cursor.getString(columnIndex);
                                } finally {
                                    cursor.close();
                                }
                                File imageFile = new File(filePath);
                                // Example: "my photo.jpg" gives fileName "my_photo.jpg" and
                                // extension "jpg". The multipart part keeps the original name.
                                fileName = imageFile.getName().replace(" ", "_");
                                fileExtension = FilenameUtils.getExtension(fileName);
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                                RequestBody imageRequest = RequestBody.create(MediaType.parse(StringKt.getMimeType(imageFile.getAbsolutePath())),
                                        imageFile);
                                MultipartBody.Part imageBody = MultipartBody.Part.createFormData("fileUpload", imageFile.getName(),
                                        imageRequest);
                                RequestBody descriptionBody1 = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile.getName());
                                pendingRequestCode = 1007;
                                apiInterface.uploadFile(companyId, imageBody, descriptionBody1, "Bearer " + accessToken).enqueue(this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Select PDF from File Manager
                case 1003:
                    if (intent != null) {
                        // A URI that FileUtils cannot turn into a path shows a generic error and
                        // uploads nothing.
                        String filePathString = com.beltara.utils.FileUtils.getPath(LeadDetailsActivity.this, intent.getData());
                        if (filePathString != null) {
                            File pdfFile = new File(filePathString);
                            fileName = pdfFile.getName().replace(" ", "_");
                            fileExtension = FilenameUtils.getExtension(fileName);
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            RequestBody filePathBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(pdfFile.getAbsolutePath())),
                                    pdfFile);
                            MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("fileUpload", pdfFile.getName(),
                                    filePathBody);
                            RequestBody descriptionBody2 = RequestBody.create(MediaType.parse("multipart/form-data"), pdfFile.getName());
                            pendingRequestCode = 1007;
                            apiInterface.uploadFile(companyId, fileToUpload, descriptionBody2, "Bearer " + accessToken).enqueue(this);
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), LeadDetailsActivity.this);
                        }
                    }
                    break;
                // The survey, call and edit/participant screens all return the lead id to refetch.
                // With no returned intent there is no refetch.
                case 1000:
                    if (intent != null) {
                        fetchLeadDetails(intent.getStringExtra("leadId"));
                    }
                    break;
                case 1004:
                    if (intent != null) {
                        fetchLeadDetails(intent.getStringExtra("leadId"));
                    }
                    break;
                case 1005:
                    if (intent != null) {
                        fetchLeadDetails(intent.getStringExtra("leadId"));
                    }
                    break;
                case 1015:
                    // Back from the chat, so unread messages are cleared from the badge before
                    // refetching.
                    notificationCount.setVisibility(View.GONE);
                    if (intent != null) {
                        fetchLeadDetails(intent.getStringExtra("leadId"));
                    }
                    break;
                // Code 100 is handled as a permission step that has completed, so location
                // tracking starts.
                case 100:
                    LeadDetailsActivity.this.proceedAfterPermission();
                    break;
                default:
                    break;
            }
        }
        // user deny the permission from screen
        if (resultCode == RESULT_CANCELED) {
            // A canceled 100 result runs the location permission check again.
            if (requestCode == 100) {
                checkLocationPermission();
            }
        }
    }

    /**
     * The superclass finishes the activity first. Cleanup runs only when it really is finishing,
     * then the exit animation plays.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the dialog, spinner and touch block so nothing stays up during the exit
        // animation.
        if (isFinishing()) {
            progressDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    /**
     * Receives in-app broadcasts while the screen is visible and branches on the "type" extra.
     * Unknown types are ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // New lead assigned: offers to open the invitation list, and shows only one dialog at
            // a time.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Alert Dialog
                if (canShowLeadDialog) {
                    canShowLeadDialog = false;
                    new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(LeadDetailsActivity.this.getString(R.string.view), (dialogInterface, i) -> {
                                canShowLeadDialog = true;
                                startActivity(new Intent(LeadDetailsActivity.this, LeadInvitationActivity.class));
                            }).setNegativeButton(LeadDetailsActivity.this.getString(R.string.Cancel), (dialogInterface, i) -> {
                                canShowLeadDialog = true;
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Incoming video call: forwards every call detail to the incoming call screen.
                String token = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent incomingCallIntent = new Intent(LeadDetailsActivity.this, IncomingCallActivity.class);
                incomingCallIntent.putExtra("accessToken", token);
                incomingCallIntent.putExtra("room", room);
                incomingCallIntent.putExtra("groupName", groupName);
                // Notification id 0 is passed along with the call details.
                incomingCallIntent.putExtra("notificationId", 0);
                incomingCallIntent.putExtra("groupId", groupId);
                incomingCallIntent.putExtra("isAdmin", isAdmin);
                incomingCallIntent.putExtra("senderUserName", senderUserName);
                incomingCallIntent.putExtra("callId", callId);
                startActivity(incomingCallIntent);
            } else if ("GROUP_MSG".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Chat message: here the broadcast's groupId is treated as a lead id.
                String leadId = intent.getStringExtra("groupId");
                ArrayList<String> leadIds = sessionManager.getLeadIdList();
                // The badge updates only when the lead is in the saved list and is the lead open
                // on this screen.
                if (leadIds != null && leadIds.contains(leadId) && LeadDetailsActivity.this.leadId.equalsIgnoreCase(leadId)) {
                    // The count is read from preferences keyed by the lead id, so it shows the
                    // stored total and not a per-message increment.
                    int notificationCountValue = PrefsUtil.fetchPrefInt(LeadDetailsActivity.this, "notification_count", leadId);
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setText(String.format(Locale.getDefault(), "%d", notificationCountValue));
                }
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Team archived: the dialog cannot be dismissed, so the only way on is the logout.
                new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> logoutForTeamArchived(intent.getStringExtra("companyId")))
                        .setCancelable(false).show();
            }
        }
    };

    /**
     * Asks the server to send the meeting link again. The reply shares the 1008 branch, which
     * shows the text and refetches.
     */
    private void resendMeetingUrl(String meetingId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("meetingId", meetingId);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // Set before enqueue so the reply lands in the shared 1008/1016 branch.
                pendingRequestCode = 1016;
                apiInterface.resendMeetingUrlToCustomer(companyId, requestBody, "Bearer " + accessToken).enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles call-row buttons. "Join Now" (ignoring case) requests meeting access for the current
     * user, and "Resend Url" asks for confirmation before resending. Any other action does
     * nothing.
     */
    @Override
    public void onCallAction(String meetingId, String action) {
        // Joining sends the signed-in user id. The 1015 branch opens the video screen when a token
        // comes back.
        if (action.equalsIgnoreCase("Join Now")) {
            try {
                if (!ConnectionUtil.isNetworkAvailable(LeadDetailsActivity.this)) {
                    Util.displayMessage(getString(R.string.no_internet_connection), LeadDetailsActivity.this);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", PrefsUtil.fetchPrefString(LeadDetailsActivity.this, "user_info", "user_id"));
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                    pendingRequestCode = 1015;
                    // The meeting id is the path argument here, where other endpoints take the
                    // company id.
                    apiInterface.verifyOtpForMeeting(meetingId, requestBody, "Bearer " + accessToken).enqueue(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checked separately from "Join Now", so exactly one branch can match a given action.
        if (action.equalsIgnoreCase("Resend Url")) {
            // Show pop up
            new AlertDialog.Builder(LeadDetailsActivity.this, R.style.AlertDialogTheme)
                    .setTitle(R.string.confirm)
                    .setCancelable(false)
                    .setMessage(getString(R.string.resend_meeting_url))
                    .setPositiveButton(getString(R.string.yes).toUpperCase(), (dialogInterface, i) -> resendMeetingUrl(meetingId))
                    .setNegativeButton(getString(R.string.Cancel).toUpperCase(), (dialogInterface, i) -> dialogInterface.dismiss()).show();
        }
    }

    /**
     * Spinner listener that shows a text input only for one specific position and hides it for
     * every other.
     */
    private static class OtherBuilderNameListener implements AdapterView.OnItemSelectedListener {
        final TextInputLayout otherBuilderName;

        OtherBuilderNameListener(TextInputLayout otherBuilderName) {
            this.otherBuilderName = otherBuilderName;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 4 shows the input. Example: positions 0 to 3 and 5 onward keep it hidden.
            if(position == 4) {
                this.otherBuilderName.setVisibility(View.VISIBLE);
            } else {
                this.otherBuilderName.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
