/*
 * Shows a group's surveys in two tabs and syncs locally stored survey forms, media files and
 * master data with the server through Retrofit calls. Every survey call is enqueued with this
 * activity as its callback, so the requestType field records which kind of call was sent last, and
 * handleResponse branches on it. A manual sync submits stored forms one after another (type 4),
 * then uploads each pending media file (type 2) and posts its answer with the returned URL (type
 * 3), with formIndex and mediaIndex as cursors. onCreate decrypts the access token and company id
 * used by every request, and onResume reloads the form and media lists. A broadcast receiver,
 * registered from onStart to onStop, reacts to lead, video-call and team-archive notifications.
 */
package com.beltara.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.FormDataBase;
import com.beltara.databases.MasterFormDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.fragments.MySurvey;
import com.beltara.fragments.SharedSurvey;
import com.beltara.models.FormMediaUploadColumn;
import com.beltara.models.SurveyUserData;
import com.beltara.models.VersionDetailsPojo;
import com.beltara.surveymodels.FormColumns;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Implements the download callback for file downloads and Callback<ResponseBody> so that one
 * onResponse/onFailure pair receives the replies of every survey request; only the logout call
 * uses its own callback.
 */
public class SurveyListUser extends AppCompatActivity implements ConnectionUtil.DownloadFile.DownloadFileCallBack, Callback<ResponseBody> {

    private TabLayout tabLayout;
    private SessionManager session;
    /**
     * Base64-decoded cipher text and IVs of the stored access token and company id, filled only on
     * devices above API 22 where the session holds encrypted values.
     */
    private byte[] companyIdIv, companyIdBytes, accessTokenIv, accessTokenBytes;
    private DeCryptor decryptor;
    public ProgressDialog progressDialog;
    /**
     * Static, and in onCreate assigned only when the matching extra is present, so a launch
     * without an extra keeps the value left by an earlier instance; the pager adapter reads these
     * when it builds a tab.
     */
    public static String groupId = null, groupName = null, companyIdExtra = null;
    /**
     * Boxed flags passed only to the second tab's fragment; they stay false unless the launching
     * intent carries them.
     */
    public Boolean isAdmin = Boolean.FALSE, isSecondaryAdmin = Boolean.FALSE;
    private ViewPager viewPager;
    private APIInterface apiInterface;
    // requestType: 1 = master data, 2 = media file upload, 3 = media answer, 4 = form submit
    private int mediaIndex = 0, formIndex = 0, requestType;
    /**
     * Stored media entries for the current company, reloaded in onResume and after a media sync
     * finishes; mediaIndex counts the answers confirmed by the server during one upload chain.
     */
    private ArrayList<FormMediaUploadColumn> mediaList;
    /**
     * Stored forms from PostDataBase.getFormList(this, 0), walked by formIndex during a sync, one
     * submit per server reply.
     */
    private ArrayList<FormColumns> formList;
    /**
     * Cleared when the first lead dialog is shown, so each activity instance shows that dialog at
     * most once.
     */
    private boolean showNewLeadDialog = true;
    /**
     * Decrypted in onCreate and sent with every request, as a path argument and as a Bearer token;
     * a value whose decryption throws stays null.
     */
    private String accessToken = null, companyId = null;
    /**
     * Rebuilt on each refresh; it only decides whether the master-data request is sent at all.
     */
    private List<String> syncEntityTypes;
    /**
     * One-element array holding the question and session id of the file being uploaded; the type 2
     * reply reads it back to build the answer post.
     */
    private JSONArray pendingMedia;

    /**
     * Non-cancelable dialog, so only its OK button closes it.
     */
    private void showFilePath(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.str_file_stored_path)).setMessage(path).setPositiveButton(getString(R.string.Ok), (dialog, which) -> dialog.dismiss())
                .setCancelable(false).show();
    }

    @Override
    public void downloadFileCallBack(String filePath, int fileSize, int statusCode) {
        if (statusCode == 200) {
            try {
                Util.displayMessage(getString(R.string.str_file_downloaded_successfully), this);
                showFilePath(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one stored media file as the multipart field "fileUpload", and the reply is handled as
     * requestType 2. When the entry at index is already marked synced, nothing is sent and
     * the progress dialog is dismissed.
     */
    private void uploadMedia(int index) {
        // The flag is compared to "true" ignoring case, so "TRUE" also counts as synced and skips
        // the upload.
        if (!(mediaList.get(index).getIsSynced().equalsIgnoreCase("true"))) {
            try {
                String filePath = mediaList.get(index).getMediaUrl();
                File file = new File(filePath);
                JSONObject jsonArrayBody = new JSONObject();
                jsonArrayBody.put("questionId", mediaList.get(index).getMediaQuestionId());
                jsonArrayBody.put("sessionId", mediaList.get(index).getSessionId());
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonArrayBody);
                // Stored before the network check, so it always names the file picked last,
                // whether or not a request went out.
                pendingMedia = jsonArray;
                if (ConnectionUtil.isNetworkAvailable(this)) {
                    // The MIME type comes from the file's path through the helper's getMimeType,
                    // and the file itself becomes the part body.
                    RequestBody requestBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())), (file));
                    MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestBody);
                    // A second part carries only the file name as text.
                    RequestBody bodyData = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
                    // Set just before enqueueing so that onResponse routes the reply to the type 2
                    // branch of handleResponse.
                    requestType = 2;
                    Call<ResponseBody> call = apiInterface.uploadFileAttachment(companyId, body, bodyData, "Bearer " + accessToken);
                    call.enqueue(this);
                } else {
                    // Offline, nothing is sent and the progress dialog is not dismissed here.
                    Util.displayMessage(getString(R.string.no_internet_connection), SurveyListUser.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An entry already synced ends the chain: no request is sent and the progress dialog
            // is dismissed.
            hideProgress();
        }
    }

    /**
     * Refreshes master data. For example, with versions A (sync 1), B (delete 1) and C (both 0),
     * syncEntityTypes becomes [A], local master rows of A and B are deleted, B's entity data is
     * deleted too, and the request body is {"entityType":["A","B","C"]}. With no type flagged for
     * sync, the local deletions still happen but no request is made.
     */
    private void syncData() {
        syncEntityTypes = new ArrayList<>();
        // Version rows are looked up by the user id stored under "user_id" in the "user_info"
        // preferences and by the decrypted company id.
        ArrayList<VersionDetailsPojo> versionDetailsPojoArrayList = PostDataBase.getVersionDetails(SurveyListUser.this, PrefsUtil.fetchPrefString(SurveyListUser.this, "user_info", "user_id"), companyId);
        for (int i = 0; i < versionDetailsPojoArrayList.size(); i++) {
            if (versionDetailsPojoArrayList.get(i).isSyncRequired() == 1) {
                syncEntityTypes.add(versionDetailsPojoArrayList.get(i).getEntityType());
            }
        }
        // Deletions run before and regardless of the network check, so cached master data is
        // removed even when the fetch cannot be sent.
        for (int j = 0; j < versionDetailsPojoArrayList.size(); j++) {
            if (versionDetailsPojoArrayList.get(j).isDeleteRequired() == 1 || versionDetailsPojoArrayList.get(j).isSyncRequired() == 1) {
                MasterFormDataBase.deleteEntityType(this, versionDetailsPojoArrayList.get(j).getEntityType());
                if (versionDetailsPojoArrayList.get(j).isDeleteRequired() == 1) {
                    PostDataBase.deleteEntityData(this, versionDetailsPojoArrayList.get(j).getEntityType());
                }
            }
        }
        JSONArray entityType = new JSONArray();
        // Every entity type is listed in the request, not only those flagged for sync.
        for (int k = 0; k < versionDetailsPojoArrayList.size(); k++) {
            entityType.put(versionDetailsPojoArrayList.get(k).getEntityType());
        }
        if (syncEntityTypes.size() > 0) {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                try {
                    // The progress dialog is dismissed before the fetch, so it is not showing
                    // while master data is downloaded.
                    hideProgress();
                    JSONObject jsonObject = new JSONObject();
                    // Marks the reply for the type 1 branch, which inserts the returned rows.
                    requestType = 1;
                    jsonObject.put("entityType", entityType);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                    Call<ResponseBody> call = apiInterface.getSurveyMasterDataNew(companyId, requestBody, "Bearer " + accessToken);
                    call.enqueue(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hideProgress();
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyListUser.this);
            }
        }
    }

    /**
     * Receives this app's "DASHBOARD_ACTIVITY" broadcasts and branches on the "type" extra,
     * compared ignoring case; any other type is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (showNewLeadDialog) {
                    showNewLeadDialog = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(SurveyListUser.this, R.style.AlertDialogTheme);
                    builder.setTitle(R.string.new_lead_assigned)
                            .setCancelable(false)
                            .setPositiveButton(SurveyListUser.this.getString(R.string.view), (dialog, which) -> startActivity(new Intent(SurveyListUser.this, LeadInvitationActivity.class)))
                            .setNegativeButton(SurveyListUser.this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // These locals shadow the activity's fields of the same names; the call screen
                // gets the broadcast's values, not the activity's token or group.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intent1 = new Intent(SurveyListUser.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                // The call screen is always given notification id 0 from this path.
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SurveyListUser.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.your_team_confirm_msg)
                        .setCancelable(false)
                        .setPositiveButton(SurveyListUser.this.getString(R.string.ok), (dialog1, which1) -> logoutAfterArchive(intent.getStringExtra("companyId"))).show();
            }
        }
    };

    /**
     * Posts the stored payload of formList[formIndex] as JSON. The payload is parsed before
     * sending, so text that is not a JSON object throws JSONException, only a stack trace is
     * printed, and with no reply the form cursor does not move.
     */
    private void submitForm(int formIndex) {
        try {
            // Set before parsing so the reply is handled by the type 4 branch.
            requestType = 4;
            JSONObject jsonObject = new JSONObject(formList.get(formIndex).getPayload());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.submitSurvey(companyId, requestBody, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only while the dialog is showing and the activity is neither finishing nor
     * destroyed; progressDialog is created in onCreate, so this must not run before it.
     */
    private void hideProgress() {
        if ((progressDialog.isShowing()) && (!isDestroyed()) && (!isFinishing()))
            progressDialog.dismiss();
    }

    /**
     * Logs out after the team is archived. The window ignores touches while the call runs, and
     * both callbacks lift that flag. Only a successful reply with a body clears the session and
     * opens the phone number screen in a fresh task; any other failing status shows a generic
     * message, and a network failure is only logged.
     */
    private void logoutAfterArchive(String companyId) {
        try {
            if (ConnectionUtil.isNetworkAvailable(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Sent with an empty body.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, requestBody, "Bearer " + accessToken);
                // Its own callback, so this reply never reaches onResponse below and does not read
                // or change requestType.
                call.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        SurveyListUser.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(SurveyListUser.this);
                                Intent intent = new Intent(SurveyListUser.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK removes this activity's task, so back
                                // cannot return to the logged-out screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(SurveyListUser.this.getString(R.string.something_went_wrong), SurveyListUser.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The flag must be cleared here as well, or the screen would stay
                        // unresponsive after a network failure.
                        SurveyListUser.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog("SurveyListUser", "Exception : " + t.getMessage());
                    }
                });
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit transition is also used when logging out.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(SurveyListUser.this);
        // When the session disallows screenshots, FLAG_SECURE keeps the window out of screenshots
        // and non-secure displays.
        if (!session.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.servey_list_user);
        // Each extra overwrites its field only if present; absent extras leave earlier values,
        // including static ones from a previous instance.
        if (getIntent() != null) {
            if (getIntent().hasExtra("groupId"))
                groupId = getIntent().getStringExtra("groupId");
            if (getIntent().hasExtra("groupName"))
                groupName = getIntent().getStringExtra("groupName");
            if (getIntent().hasExtra("companyId"))
                companyIdExtra = getIntent().getStringExtra("companyId");
            if (getIntent().hasExtra("isAdmin"))
                isAdmin = getIntent().getBooleanExtra("isAdmin", false);
            if (getIntent().hasExtra("isSecondaryAdmin"))
                isSecondaryAdmin = getIntent().getBooleanExtra("isSecondaryAdmin", false);
        }
        // One API interface is built here and reused for every request this activity makes.
        apiInterface = APIClient.getClient(SurveyListUser.this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session stores Base64 cipher text with separate IVs, decrypted
            // under the aliases "accessToken" and "companyId"; on older devices the stored strings
            // are used directly.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(session.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(session.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);

                companyIdBytes = Base64.decode(session.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(session.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = session.getAccessToken();
                companyId = session.getCompanyId();
            }
        } catch (Exception e) {
            // A failure leaves the value being decrypted, and any after it, null; the activity
            // continues regardless.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_survey_list);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss it while a sync chain is running; only
        // hideProgress, the chain's end or detaching the window closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        viewPager = findViewById(R.id.surveyviewPager);
        tabLayout = findViewById(R.id.tab_Layout_servey_list);
        // The tabs are built from the group, company and admin values gathered above, so the
        // adapter must be set after they are read.
        viewPager.setAdapter(new SurveyFragmentAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.survey_user_menu, menu);
        // Each menu rebuild, including the one after onResume and after a media sync, shows
        // refresh and hides sync.
        menu.findItem(R.id.refresh).setVisible(true);
        menu.findItem(R.id.sync).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a showing dialog when the window detaches, so it is not left attached to a
        // window being removed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Failures are only logged: requestType, the cursors and the progress dialog stay as they
        // are, so a failed step does not move the sync chain forward.
        Util.printLog("SurveyListUser", t.getMessage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync item starts the chain. With stored forms it resets formIndex and submits the
        // first one only when its form id is "DYNAMIC_FORM"; media uploads then follow from the
        // type 4 replies. Without forms, media uploads start only when mediaIndex is 0.
        switch (item.getItemId()) {
            case R.id.sync:
                if (ConnectionUtil.isNetworkAvailable(this)) {
                    if (formList.size() > 0) {
                        formIndex = 0;
                        if (formList.get(0).getFormId().equalsIgnoreCase("DYNAMIC_FORM")) {
                            if ((!progressDialog.isShowing()) && (!isDestroyed()) && (!isFinishing())) {
                                progressDialog.setMessage(getString(R.string.uploading_survey));
                                progressDialog.show();
                            }
                            submitForm(formIndex);
                        }
                    } else if (mediaIndex == 0) {
                        if (mediaList.size() > 0) {
                            for (int i = 0; i < mediaList.size(); i++) {
                                if (!(mediaList.get(i).getIsSynced().equalsIgnoreCase("true"))) {
                                    if ((!progressDialog.isShowing()) && (!isDestroyed()) && (!isFinishing())) {
                                        // The label counts from mediaIndex, not from i; with three
                                        // entries where the first is already synced, it still
                                        // reads "1/3".
                                        progressDialog.setMessage(getString(R.string.upload_media_progress_image) + " " + (mediaIndex + 1) + "/" + mediaList.size());
                                        progressDialog.show();
                                    }
                                    uploadMedia(i);
                                    // Only the first unsynced entry is sent from here; later ones
                                    // are sent from the type 3 reply handler.
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    Util.displayMessage(getString(R.string.no_internet_connection), this);
                }
                break;
            case R.id.create:
                startActivity(new Intent(SurveyListUser.this, CreateFormActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                break;
            case R.id.refresh:
                // Refresh reloads master data through syncData.
                syncData();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items also fall through to the superclass, which does not change their handling
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (response.code() == 200) {
                // A missing body is treated as an empty string; string() reads the body once, so
                // it is read only here.
                String responseData = response.body() != null ? response.body().string() : "";
                handleResponse(responseData, response.code(), requestType);
            } else if (response.code() == 401) {
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 406) {
                Util.updatePrivacyPolicy(this, response.errorBody() != null ? response.errorBody().string() : "");
            } else if (response.code() == 412 || response.code() == 500) {
                try {
                    if (response.errorBody() != null) {
                        // An error body without a "message" field throws and is caught, so nothing
                        // is shown.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String errorBody = "";
                if (response.errorBody() != null)
                    errorBody = response.errorBody().string();
                handleResponse(errorBody, response.code(), requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two fixed tabs: position 0 is MySurvey, every other position is SharedSurvey.
     * FragmentPagerAdapter calls getItem only when it does not already hold a fragment for that
     * position, so the group values are read when a tab is first created.
     */
    private class SurveyFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Titles are resolved when the adapter is built, which happens in onCreate after the
         * layout is set.
         */
        private final String[] tabTitles = new String[]{getString(R.string.created_by_me), getString(R.string.to_be_filled)};

        public SurveyFragmentAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment frag = new MySurvey();
                Bundle extras = new Bundle();
                extras.putString("groupId", groupId);
                extras.putString("groupName", groupName);
                extras.putString("companyId", companyIdExtra);
                frag.setArguments(extras);
                return frag;
            } else {
                Fragment frag = new SharedSurvey();
                Bundle extras = new Bundle();
                extras.putString("groupId", groupId);
                extras.putString("groupName", groupName);
                extras.putString("companyId", companyIdExtra);
                // Only the shared tab receives the admin flags.
                extras.putBoolean("isAdmin", isAdmin);
                extras.putBoolean("isSecondaryAdmin", isSecondaryAdmin);
                frag.setArguments(extras);
                return frag;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so forms and media saved on other screens are picked up before
        // a sync starts.
        formList = PostDataBase.getFormList(this, 0);
        mediaList = FormDataBase.getMediaList(this, companyId);
        // Rebuilds the menu so its item visibility is applied again after the reload.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts sent from within this app reach it; it is
        // active only between onStart and onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart; without it the receiver would stay registered
        // after the activity stops.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    /**
     * The sentinel texts "EXCEPTION" and "NO_INTERNET" are checked first and only show a message.
     * Otherwise the branch follows requestType, which is the parameter here and shadows the field
     * of the same name.
     */
    public void handleResponse(String responsedata, int responseCode, int requestType) {
        if (responsedata.equalsIgnoreCase("EXCEPTION")) {
            Util.displayMessage("Something went wrong", SurveyListUser.this);
        } else if (responsedata.equals("NO_INTERNET")) {
            Util.displayMessage("No Internet connection", SurveyListUser.this);
        } else if (requestType == 1) {
            try {
                // Each top-level key holds an array of records. Each record becomes one master row
                // with "_id" stored as column_id, "entityType" as parent_region and "parentId" as
                // parent_state; for example
                // {"state":[{"_id":"7","name":"N","companyId":"c","entityType":"state","parentId":"2"}]}
                // inserts a single row. A record missing a field throws, which shows the sync
                // error alert, and rows inserted before it stay.
                JSONObject jsonObject = new JSONObject(responsedata);
                Iterator<String> jsonKeys = jsonObject.keys();
                while (jsonKeys.hasNext()) {
                    String entityKey = jsonKeys.next();
                    JSONArray entityTypeData = jsonObject.getJSONArray(entityKey);
                    for (int j = 0; j < entityTypeData.length(); j++) {
                        JSONObject object = entityTypeData.getJSONObject(j);
                        ContentValues cv = new ContentValues();
                        cv.put("column_id", object.getString("_id"));
                        cv.put("name", object.getString("name"));
                        cv.put("company_id", object.getString("companyId"));
                        cv.put("parent_region", object.getString("entityType"));
                        cv.put("parent_state", object.getString("parentId"));
                        MasterFormDataBase.insertMasterData(this, cv);
                    }
                }
                hideProgress();
            } catch (JSONException e) {
                hideProgress();
                Util.showAlert(this, getString(R.string.sync_error_msg));
                Util.printLog("SurveyListUser", e.getMessage());
            }
        } else if (requestType == 2) {
            try {
                JSONObject jsonObject = new JSONObject(responsedata);
                // A reply without "S3url" sends an empty string as the answer.
                String s3Url = "";
                if (jsonObject.has("S3url"))
                    s3Url = jsonObject.getString("S3url");

                for (int i = 0; i < pendingMedia.length(); i++) {
                    // Assigns the field through this, because the parameter shadows it, so the
                    // answer reply is routed to the type 3 branch.
                    this.requestType = 3;
                    JSONObject jsonObjectKey = pendingMedia.getJSONObject(i);
                    String questionId = jsonObjectKey.getString("questionId");
                    String sessionId = jsonObjectKey.getString("sessionId");

                    JSONObject mediaJson = new JSONObject();
                    mediaJson.put("sessionId", sessionId);
                    mediaJson.put("questionId", questionId);
                    mediaJson.put("answers", s3Url);
                    if (ConnectionUtil.isNetworkAvailable(SurveyListUser.this)) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mediaJson.toString());
                        Call<ResponseBody> mediaCall = apiInterface.submitSurveyMedia(companyId, requestBody, "Bearer " + accessToken);
                        mediaCall.enqueue(this);
                    } else {
                        Util.displayMessage(getString(R.string.no_internet_connection), SurveyListUser.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 3) {
            try {
                // The counter advances before the reply is parsed. For two entries, the first
                // reply makes it 1, below 2, so entry 1 is uploaded with the label "2/2"; the
                // second reply makes it 2, equal to the size, so it resets to 0, both lists are
                // reloaded, the menu is rebuilt and the dialog is dismissed.
                mediaIndex = mediaIndex + 1;
                JSONObject jsonObject = new JSONObject(responsedata);
                // The reply must echo "questionId" and "sessionId"; these mark the local media row
                // as synced.
                FormDataBase.markMediaSynced(this, jsonObject.getString("questionId"), jsonObject.getString("sessionId"));
                if (mediaIndex == mediaList.size()) {
                    mediaIndex = 0;
                    formList = PostDataBase.getFormList(this, 0);
                    mediaList = FormDataBase.getMediaList(this, companyId);
                    invalidateOptionsMenu();
                    hideProgress();
                } else if (mediaIndex < mediaList.size()) {
                    if (ConnectionUtil.isNetworkAvailable(this)) {
                        progressDialog.setMessage(getString(R.string.upload_media_progress_image) + " " + (mediaIndex + 1) + "/" + mediaList.size());
                        uploadMedia(mediaIndex);
                    } else {
                        Util.displayMessage(getString(R.string.no_internet_connection), this);
                    }
                }
            } catch (Exception e) {
                Util.printLog("SurveyListUser", e.getMessage());
            }
        } else if (requestType == 4) {
            // Each id in "sessionIds" marks its row in "form_table" synced and moves formIndex on.
            // For two stored forms, the first reply takes formIndex to 1 and submits form 1; the
            // next takes it to 2, which starts the media chain when mediaIndex is 0 and media
            // exist, or dismisses the dialog when there is no media.
            try {
                JSONObject json = new JSONObject(responsedata);
                JSONArray sessionIds = json.getJSONArray("sessionIds");
                for (int i = 0; i < sessionIds.length(); i++) {
                    PostDataBase.markSessionSynced(this, "form_table", sessionIds.getString(i));
                    formIndex = formIndex + 1;
                    if (formIndex < formList.size()) {
                        submitForm(formIndex);
                    } else if (mediaIndex == 0 && mediaList.size() > 0) {
                        progressDialog.setMessage(getString(R.string.upload_media_progress_image) + " " + (mediaIndex + 1) + "/" + mediaList.size());
                        if ((!progressDialog.isShowing()) && (!isDestroyed()) && (!isFinishing())) progressDialog.show();
                        uploadMedia(mediaIndex);
                    } else if (mediaList.size() == 0) {
                        hideProgress();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // requestType 0 is the field's default before any request sets it; this runs after the
            // branches above and, for a list under "response", builds one SurveyUserData per entry
            // from its surveyId, surveyName and modifiedOn.
            if (requestType == 0) {
                JSONObject jsonObject = new JSONObject(responsedata);
                JSONArray responseArray = jsonObject.getJSONArray("response");
                for (int i = 0; i < responseArray.length(); i++) {
                    SurveyUserData data = new SurveyUserData();
                    data.setSurveyId(responseArray.getJSONObject(i).getString("surveyId"));
                    data.setSurveyName(responseArray.getJSONObject(i).getString("surveyName"));
                    data.setModifiedOn(responseArray.getJSONObject(i).getString("modifiedOn"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
