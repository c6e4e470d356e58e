package com.beltara.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.PostDataBase;
import com.beltara.dialog.AttendanceReportDialog;
import com.beltara.interfaces.DeleteCancelInterface;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.models.User;
import com.beltara.services.Location;
import com.beltara.services.MessageService;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Callback;

/**
 * Chat screen for one group, task or document discussion: it shows stored posts, sends new ones
 * and picks a call list from a bottom sheet. The activity is also the Retrofit callback for its
 * own API calls, so requestType tells responses apart.
 */
public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    /**
     * Static, so each GroupPost that is created overwrites it, and other code reading it sees the
     * group opened most recently.
     */
    public static GroupData groupData;
    private Adapter adapter;
    private ArrayList<PostDataColumns> posts;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Map<String, Integer> uuidToPosition;
    private String accessToken = null;
    private FloatingActionButton scrollToBottomFab;
    private ImageView attachAnchor, cameraButton, galleryIcon2, audioIcon, attachImage;
    private String companyId = null;
    private EditText messageInput;
    private Location location = null;
    private boolean compLocationAccess;
    public String companyId2;
    private int nextNotificationId;
    private int inputMode;
    private int pageNumber;
    private boolean filtering;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private SendingRead sendingReadThread;
    private ArrayList<String> downloadingUuids;
    private boolean isAdmin = false;
    private String groupTopic;
    private String callId;
    private APIInterface apiInterface;
    private RecyclerView horizontalUserRecycler, verticalUserRecycler;
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout bottomContainer, bottomSheetContainer;
    private ProgressBar progressBar;
    private List<User> allUsers, groupUsers;
    private AppPermissionsRunTime permissionsRunTime;

    private String action = "";
    private String mimeType = "";
    private String sharedText = "";
    private String sharedImageUri = "";
    private final Intent launchIntent = null;
    private int scrollPosition = -1;
    private int pendingCount = 0;
    private int selectedIndex = -1;

    private ArrayList<AppPermissionsRunTime.Permission> permissionList;

    private SearchView searchView;
    private DeCryptor deCryptor;
    private byte[] encryptedAccessToken, accessTokenIv;
    private byte[] fileBytes;
    private byte[] companyIdIv;
    private String documentType = "", documentCategoryId = "",docApprovalStatus="";
    private SessionManager sessionManager;
    private String downloadPath;
    private int requestType;
    private AttendanceReportDialog attendanceReportDialog;

    @SuppressLint("all")
    @Override
    @AddTrace(name="onCreateGroupChat")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.printLog("GroupPost", "onCreate");
        sessionManager = new SessionManager(GroupPost.this);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows them.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);//Disabling screenshot functionality inside app
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.admin_grp_post_layout);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // From API 23 up the session keeps the token and company id encrypted: Base64 decode
            // the data and IV, then decrypt under the aliases "accessToken" and "companyId". Older
            // devices keep them as plain strings. If anything here throws, the exception is only
            // printed and both values stay null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                fileBytes = Base64.decode(sessionManager.getCompanyId(),Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId",fileBytes,companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        attendanceReportDialog = new AttendanceReportDialog();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with an empty plain-text clip. Together with
        // disableCopyPaste on the input, earlier copied content cannot be pasted into this chat.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        companyId2 = companyId;
        permissionsRunTime = AppPermissionsRunTime.getInstance();
        permissionList = new ArrayList<>();

        groupUsers = new ArrayList<>();
        allUsers = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tapping the toolbar opens group info, passing the current group as JSON.
        toolbar.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), GroupInfoActivity.class);
            intent.putExtra("data", new Gson().toJson(groupData));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        progressBar = findViewById(R.id.progress_bar);
        downloadPath = sessionManager.getPlanName();
        View bottomSheet = findViewById(R.id.bottom_sheet);
        recyclerView = findViewById(R.id.admin_grp_post_recycler);
        attachAnchor = findViewById(R.id.attach);

        cameraButton = findViewById(R.id.camera);
        scrollToBottomFab = findViewById(R.id.scrollToEnd);
        messageInput = findViewById(R.id.text);
        Util.disableCopyPaste(messageInput);
        bottomContainer = findViewById(R.id.grp_chat_bottom);
        horizontalUserRecycler = findViewById(R.id.horizontalRecyclerView);
        verticalUserRecycler = findViewById(R.id.verticalRecyclerView);
        ImageView connectCall = findViewById(R.id.img_connect_call);
        bottomSheetContainer = findViewById(R.id.vd_horizontal_container);
        messageInput.setTypeface(((App) getApplicationContext()).fontProximaLight);
        searchView = findViewById(R.id.searchView);
        searchView.setQueryHint(getString(R.string.select_contact_to_call));
        searchView.setOnQueryTextListener(this);
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        // Closing the search restores the hint, clears the query, keeps the field expanded and
        // ends filtering.
        searchClose.setOnClickListener(view -> {
            searchView.setQueryHint(getString(R.string.select_contact_to_call));
            searchView.setQuery("", false);
            searchView.onActionViewExpanded();
            filtering = false;
        });
        compLocationAccess = PrefsUtil.fetchPrefBoolean(this, "login_details", "comp_loc_access");


        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The initial state is DRAGGING. The callback hides the message bar while the sheet is
        // half expanded and shows it again once the sheet is dragged.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_DRAGGING);
        bottomSheetBehavior.setGestureInsetBottomIgnored(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    bottomContainer.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        connectCall.setOnClickListener(view -> addUsersToGroup(groupUsers));

        if (getIntent() != null) {
            if (getIntent().hasExtra("comingFrom")) {
                documentType = getIntent().getStringExtra("comingFrom");
            }
            if (getIntent().hasExtra("documentCategoryId")) {
                documentCategoryId = getIntent().getStringExtra("documentCategoryId");
            }
            if (getIntent().hasExtra("remarkSelectedPageNo")) {
                pageNumber = getIntent().getIntExtra("remarkSelectedPageNo",0);
            }
            if (getIntent().hasExtra("docApprovalStatus")) {
                docApprovalStatus = getIntent().getStringExtra("docApprovalStatus");
            }

            if (getIntent().hasExtra("action")) {
                action = getIntent().getStringExtra("action");
                if (getIntent().hasExtra("type")) {
                    mimeType = getIntent().getStringExtra("type");
                    if (action.equalsIgnoreCase(Intent.ACTION_SEND)) {
                        if (mimeType != null) {
                            if (mimeType.startsWith("text/plain")) {
                                sharedText = getIntent().getStringExtra("strExtraUri");
                            } else if (mimeType.startsWith("image/")) {
                                sharedImageUri = getIntent().getStringExtra("strImageExtraUri");
                            }
                        }
                    }
                }
            }
            // The "data" extra carries the group as JSON. The null check only guards isAdmin; the
            // code below uses groupData directly.
            callId = getIntent().getStringExtra("data");
            groupData = new Gson().fromJson(callId, GroupData.class);
            if (groupData != null) {
                isAdmin = groupData.isAdmin();
            }
            // A "WRITE" launch only focuses the input and opens the keyboard, and location updates
            // are then not started. Task groups always ask for location. Other groups ask only
            // when group tracking and company location access are both on.
            if ("WRITE".equals(getIntent().getAction())) {
                messageInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else if (groupData.isTask()) {
                addPermission(AppPermissionsRunTime.Permission.LOCATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Updates start here only if getPermission reports the permission as granted.
                    // Below API 23, permissions are granted at install time, so updates start
                    // directly.
                    if (permissionsRunTime.getPermission(permissionList, GroupPost.this)) {
                        startLocationUpdates();
                    }
                } else {
                    startLocationUpdates();
                }
            } else if (groupData.isGroupLocationTracking() && compLocationAccess) {
                addPermission(AppPermissionsRunTime.Permission.LOCATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionsRunTime.getPermission(permissionList, GroupPost.this)) {
                        startLocationUpdates();
                    }
                } else {
                    startLocationUpdates();
                }
            }
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fetch_location));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacks from the end so the newest post, the last in the list, sits at the bottom above
        // the input.
        layoutManager.setStackFromEnd(true);
        getSupportActionBar().setTitle(groupData.getName());

        // Any "comingFrom" value starting with "Document" becomes DocumentOwner when the group
        // creator is the logged-in user, otherwise DocumentApprover. Other values leave
        // documentType unchanged and fall through to the group topics below.
        if (documentType.startsWith("Document")) {
            messageInput.setHint(getString(R.string.placeholder));
            if (groupData.getCreatedBy().equals(PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id"))) {
                documentType = "DocumentOwner";
            } else {
                documentType = "DocumentApprover";
            }
        }
        if (documentType.equals("DocumentOwner")) {
            groupTopic = MqttUtil.getDocCategoryPublishTopic(companyId, documentCategoryId);
        } else if (documentType.equals("DocumentApprover")) {
            groupTopic = MqttUtil.getDocDocumentTopic(documentCategoryId, groupData.getId(), companyId);
        } else {
            // Admins and secondary admins use the group topic; plain members use the admin topic.
            if (groupData.isSecondaryAdmin() || groupData.isAdmin()) {
                groupTopic = MqttUtil.getGroupTopic(companyId, groupData.getId());
            } else {
                groupTopic = MqttUtil.getGroupAdminTopic(companyId, groupData.getId());
            }
        }
        // Posts must be sorted before uuidToPosition is filled below, or the stored indices will
        // not match adapter positions.
        posts = PostDataBase.getFilteredPosts(this, null, groupData.getId(), "NIL", -1);
        sortPosts(posts);
        try {
            sendingReadThread = new SendingRead();
            sendingReadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uuidToPosition = new HashMap<>();

        adapter = new Adapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        pendingCount = PrefsUtil.fetchPrefInt(this, "notification_count", groupData.getId());
        // Index of the last post before the unread ones, for example 20 posts with 5 pending
        // notifications gives 14.
        scrollPosition = posts.size() - pendingCount - 1;
        cameraButton.setOnClickListener(this);
        // A deleted document keeps the input unfocusable, so it cannot be typed into; tapping it
        // only shows a message.
        if (docApprovalStatus.equalsIgnoreCase("deleted")) {
            messageInput.setFocusable(false);
            messageInput.setFocusableInTouchMode(false);
        } else {
            messageInput.setFocusable(true);
            messageInput.setFocusableInTouchMode(true);
        }
        messageInput.setOnClickListener(view -> {
            if (docApprovalStatus.equalsIgnoreCase("deleted"))
                Util.displayMessage(getString(R.string.txt_not_perform), GroupPost.this);
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // inputMode is the trimmed text length. Any non-blank text swaps the camera icon
                // for the send icon; whitespace alone keeps the camera icon.
                inputMode = String.valueOf(s).trim().length();
                if (inputMode > 0) {
                    cameraButton.setImageResource(R.mipmap.send);
                } else {
                    cameraButton.setImageResource(R.mipmap.photo);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        attachAnchor.setOnClickListener(this);

        showAttachPopup();

        // With three posts or fewer everything fits on screen, so the scroll-to-bottom button is
        // hidden.
        if (posts.size() <= 3) {
            scrollToBottomFab.setVisibility(View.GONE);
        } else {
            scrollToBottomFab.setVisibility(View.VISIBLE);
        }

        scrollToBottomFab.setOnClickListener(view -> layoutManager.scrollToPosition(posts.size() - 1));

        recyclerView.addOnScrollListener(scrollListener);

        // Starting notification id, a random value in 0..999.
        nextNotificationId = new SecureRandom().nextInt(1000);

        downloadingUuids = new ArrayList<>();

        // Maps each post uuid to its index in the sorted list. A duplicate uuid keeps the later
        // index.
        for (int i = 0; i < posts.size(); i++) {
            uuidToPosition.put(posts.get(i).getUuid(), i);
        }
        // Clears this group's pending system notification now that its chat is open.
        if (MessageService.notificationIdMap != null) {
            if (MessageService.notificationIdMap.containsKey(groupData.getId())) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(MessageService.notificationIdMap.get(groupData.getId()));
            }
        }

        if (sharedText != null && !sharedText.isEmpty()) {
            setInputText(sharedText);
        }

        // A shared image is sent only when both the team gallery option and the group's gallery
        // chat are enabled. Otherwise a dialog explains which of the two setting blocks it.
        if (!sharedImageUri.isEmpty()) {
            if (sessionManager.getTeamGalleryOption()) {
                if (groupData.isGalleryChatEnable()) {
                    sendImageMessage("GALLERY_IMAGE", sharedImageUri, null, null, null);
                } else {
                    showFinishDialog(getString(R.string.str_not_allow_to_share_gallery_image_group));
                }
            }else {
                showFinishDialog(getString(R.string.str_not_allow_to_share_gallery_image_team));
            }
        }

        //attendance report dialog click
        attendanceReportDialog.setListener(new DeleteCancelInterface() {
            @Override
            public void onDelete(JSONObject jsonObject) {
                try {
                    if (!ConnectionUtil.isNetworkAvailable(GroupPost.this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), GroupPost.this);
                    } else {
                        // The server needs the group id added to the filter sent by the dialog.
                        jsonObject.put("groupId", groupData.getId());
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        // Set before enqueue so the shared onResponse can tell this is the
                        // attendance report request.
                        requestType = 2;
                        apiInterface.getAttendanceReportGroupAdmin(companyId, body, "Bearer " + accessToken).enqueue(GroupPost.this);
                        attendanceReportDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.grp_admin_menu, menu);
        // Task groups never show live tracking. A task admin gets task wording on info and report
        // and can transfer the admin role; other task members lose all the admin items.
        if (groupData.isTask()) {
            menu.findItem(R.id.live_tracking).setVisible(false);
            if (groupData.isAdmin()) {
                menu.findItem(R.id.transferGroupAdminRole).setVisible(true);
                menu.findItem(R.id.grp_info).setTitle(getResources().getString(R.string.task_details));
                menu.findItem(R.id.report).setTitle(getResources().getString(R.string.task_report));
                menu.findItem(R.id.calendar_download).setVisible(false);
                menu.findItem(R.id.videoCall).setVisible(false);//For task video call button will be hidden
            } else {
                menu.findItem(R.id.archive).setVisible(false);
                menu.findItem(R.id.calendar_download).setVisible(false);
                menu.findItem(R.id.report).setVisible(false);
                menu.findItem(R.id.grp_info).setVisible(false);
                menu.findItem(R.id.videoCall).setVisible(false);
                menu.findItem(R.id.transferGroupAdminRole).setVisible(false);
            }
        } else {
            menu.findItem(R.id.live_tracking).setVisible(true);
            // Getting the active member count throws NumberFormatException if the value is not a
            // numeric string. The video call item shows only with two or more active members.
            if (groupData.isSecondaryAdmin()) {
                menu.findItem(R.id.archive).setVisible(false);
                menu.findItem(R.id.calendar_download).setVisible(false);
                menu.findItem(R.id.transferGroupAdminRole).setVisible(false);
                menu.findItem(R.id.videoCall).setVisible(Integer.parseInt(groupData.getActiveMemberCount()) > 1 ? true : false);
            } else if (!groupData.isAdmin()) {
                menu.clear();
            }
            if (groupData.isAdmin()) {
                menu.findItem(R.id.videoCall).setVisible(Integer.parseInt(groupData.getActiveMemberCount()) > 1 ? true : false);//For admin video call button is visible when more than one member is active
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.printLog("GroupPost", "onDestroy");
        // Location updates are stopped here only when group tracking and company access are both
        // on and updates are still running.
        if (groupData.isGroupLocationTracking() && compLocationAccess) {
            try {
                if (groupData.isGroupLocationTracking()) {
                    if (Location.mRequestingLocationUpdates) {
                        location.stopLocationUpdates();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Interrupting the read thread relies on SendingRead reacting to interruption; it is
        // skipped when the thread has already ended.
        if (sendingReadThread.isAlive()) sendingReadThread.interrupt();
    }
}
