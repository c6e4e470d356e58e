/*
 * Shows one stored form media file full screen and lets the user upload it or, once it is marked
 * synced, delete its local record. onCreate reads the FormMediaUploadColumn passed in the intent
 * and the session credentials, and the options menu offers sync or delete depending on the item's
 * isSynced string. Syncing is a two-step chain through this activity's own Retrofit callback: a
 * multipart upload, then a JSON answer submission carrying the returned S3url, with
 * pendingRequestCode telling onResponse which step replied. A receiver registered between onStart
 * and onStop reacts to in-app broadcasts for new leads, incoming video calls and archived teams.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.FormDataBase;
import com.beltara.models.FormMediaUploadColumn;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Acts as the callback for both sync requests; because one onResponse serves the upload and the
 * answer submission, the step is told apart only by pendingRequestCode, never by the Call passed
 * in.
 */
public class GalleryPreviewActivity extends AppCompatActivity implements Callback<ResponseBody> {
    private static final String TAG = GalleryPreviewActivity.class.getSimpleName();
    private FormMediaUploadColumn mediaItem;
    /**
     * Becomes true once handleUploadResponse has recorded the answer; onPrepareOptionsMenu reads
     * it to pick the sync icon.
     */
    private boolean synced;
    private ProgressBar progressBar;
    private APIInterface apiInterface;
    /**
     * Question and session pair built by syncMedia and read back by handleUploadResponse after the
     * upload returns; syncMedia always fills it with exactly one entry.
     */
    private JSONArray questions;
    private SessionManager sessionManager;
    /**
     * Which step is in flight: 100 for the file upload, 101 for the answer submission. It is
     * assigned just before each enqueue, so a reply is matched to the most recently started
     * request.
     */
    private int pendingRequestCode;
    /**
     * Decrypted session values used for the Bearer header and the company argument of every
     * request; they stay null if reading them in onCreate throws.
     */
    private String accessToken, companyId;

    //Encryption
    private DeCryptor decryptor;
    private byte[] accessTokenIv, accessTokenData;
    private byte[] ivCompanyId, companyIdData;

    private boolean isNotificationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(this);
        // When the session disallows screenshots, FLAG_SECURE blocks screen capture of this
        // window, including its preview in the recent-apps list.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_gallery_preview);

        ImageView galleryImage = findViewById(R.id.gl_img);
        Toolbar toolbar = findViewById(R.id.tl_gl_preview);
        progressBar = findViewById(R.id.pb_gl_preview);
        setSupportActionBar(toolbar);

        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above the stored token and company id are Base64 ciphertext with
            // separate Base64 IVs, each decrypted under its own label; older devices use the
            // stored strings as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenData = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenData, accessTokenIv);

                companyIdData = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                ivCompanyId = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdData, ivCompanyId);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            // A decode or decryption failure is only logged, leaving accessToken and companyId
            // null for later requests.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        Intent intent = getIntent();
        try {
            // The media item arrives as a Parcelable extra; invalidateOptionsMenu makes
            // onPrepareOptionsMenu run against the item just loaded. Without the extra, mediaItem
            // stays null.
            if (intent.hasExtra("currentGalleryItem")) {
                mediaItem = intent.getParcelableExtra("currentGalleryItem");
                galleryImage.setImageURI(Uri.parse(mediaItem.getMediaUrl()));
                invalidateOptionsMenu();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.gallery_preview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.gl_preview_delete)
            confirmDelete();

        if (item.getItemId() == R.id.gl_preview_sync) {
            // The network check comes before the confirmation dialog, so an offline user only sees
            // a message and no request is built.
            if (ConnectionUtil.isNetworkAvailable(this))
                confirmSync();
            else
                Util.displayMessage(getResources().getString(R.string.txt_no_internet_connection), this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem uploadingStatusItem = menu.findItem(R.id.gl_preview_sync);
        MenuItem deleteItem = menu.findItem(R.id.gl_preview_delete);
        // isSynced is a string compared case-insensitively: "false" shows only the sync item,
        // "true" shows only delete, and any other value leaves both items as inflated.
        if (mediaItem.getIsSynced().equalsIgnoreCase("false")) {
            uploadingStatusItem.setVisible(true);
            deleteItem.setVisible(false);
            if (synced)
                uploadingStatusItem.setIcon(R.drawable.ic_synced);
            else
                uploadingStatusItem.setIcon(R.drawable.ic_un_sync);
        } else if (mediaItem.getIsSynced().equalsIgnoreCase("true")) {
            deleteItem.setVisible(true);
            uploadingStatusItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    // For sync media
    private void syncMedia() {
        // Repeats the unsynced check so the upload starts only for an item still marked "false".
        if (mediaItem.getIsSynced().equalsIgnoreCase("false")) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE stops touches reaching the window while the upload runs;
                // onResponse, onFailure and the catch below each clear it again.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                String fPath = mediaItem.getMediaUrl();
                File image = new File(fPath);
                JSONObject questionId = new JSONObject();
                // The pair is kept in questions rather than sent with the upload, because the
                // answer submission in handleUploadResponse needs it once the file URL comes back.
                questionId.put("questionId", mediaItem.getMediaQuestionId());
                questionId.put("sessionId", mediaItem.getSessionId());
                JSONArray questionArray = new JSONArray();
                questionArray.put(questionId);
                questions = questionArray;
                // create RequestBody instance from file
                RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(image.getAbsolutePath())), image);
                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", image.getName(), requestFile);

                //To Send other params
                RequestBody nameOfFile = RequestBody.create(MediaType.parse("multipart/form-data"), image.getName());

                // Must be set before enqueue; onResponse passes this value to
                // handleUploadResponse, which then starts the answer step.
                pendingRequestCode = 100;
                Call<ResponseBody> call = apiInterface.uploadFormMedia(companyId, body, nameOfFile, "Bearer " + accessToken);
                call.enqueue(GalleryPreviewActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Util.displayMessage(getString(R.string.something_went_wrong), this);
            }
        }
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The UI is unlocked on every HTTP reply, whatever its code, before the body is examined.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            switch (response.code()) {
                case HttpsURLConnection.HTTP_OK:
                    // Only a 200 reads the success body; its text is handed on together with the
                    // current step code.
                    String jsonData = response.body() != null ? response.body().string() : "";
                    handleUploadResponse(jsonData, response.code(), pendingRequestCode);
                    break;
                // 401 passes the server's error text to Util.logout, and 406 below hands the error
                // body to Util.updatePrivacyPolicy.
                case 401:
                    String message = response.errorBody() != null ? response.errorBody().string() : "";
                    Util.logout(this, message);
                    break;
                case 406:
                    String privacyData = response.errorBody() != null ? response.errorBody().string() : "";
                    Util.updatePrivacyPolicy(this, privacyData);
                    break;
                // 412 and 500 expect a JSON error body with a message field, which is shown; with
                // no error body nothing is displayed, and non-JSON text lands in the catch below.
                case 412:
                case 500:
                    if (response.errorBody() != null) {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jObjError.getString("message"), this);
                    }
                    break;
                // Other 2xx codes go to handleUploadResponse with the error body text, or an empty
                // string; any remaining code shows the generic error.
                default:
                    String defaultLogMessage = response.errorBody() != null ? response.errorBody().string() : "";
                    if (response.isSuccessful())
                        handleUploadResponse(defaultLogMessage, response.code(), pendingRequestCode);
                    else
                        Util.displayMessage(getString(R.string.something_went_wrong), this);
            }

        } catch (Exception e) {
            // Exceptions from reading or parsing bodies are only printed, so the user gets no
            // message for them.
            e.printStackTrace();
        }
    }

    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A transport failure is logged and the UI unlocked, with no message to the user and no
        // retry.
        Util.printLog(TAG, "Exception : " + t.getMessage());
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Second half of the sync chain. With requestCode 100 it reads S3url from the upload reply
     * (empty string if absent) and submits one answer per entry in questions, carrying sessionId,
     * questionId and the URL as answers. With 101 it reads questionId and sessionId from the
     * submission reply, marks that media synced in FormDataBase and flips the item to "true". Any
     * other code does nothing, and parse errors are only printed.
     */
    public void handleUploadResponse(String jsonData, int status, int requestCode) {
        try {
            if (requestCode == 101) {
                JSONObject data = new JSONObject(jsonData);
                FormDataBase.markMediaSynced(GalleryPreviewActivity.this, data.getString("questionId"), data.getString("sessionId"));
                Util.displayMessage(getResources().getString(R.string.txt_suc_sync), this);
                // Updating the in-memory item as well makes the refreshed menu switch from sync to
                // delete without reloading from the database.
                mediaItem.setIsSynced("true");
                synced = true;
                invalidateOptionsMenu();

            } else if (requestCode == 100) {
                String s3url = "";
                JSONObject object = new JSONObject(jsonData);
                if (object.has("S3url"))
                    s3url = object.getString("S3url");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject questionDetails = questions.getJSONObject(i);
                    String questionId = questionDetails.getString("questionId");
                    String sessionId = questionDetails.getString("sessionId");
                    JSONObject questionAnswer = new JSONObject();
                    questionAnswer.put("sessionId", sessionId);
                    questionAnswer.put("questionId", questionId);
                    questionAnswer.put("answers", s3url);

                    // Set before each enqueue so the reply is routed to the 101 branch; with the
                    // single entry syncMedia stores, this starts exactly one request.
                    pendingRequestCode = 101;
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), questionAnswer.toString());
                    Call<ResponseBody> call = apiInterface.submitFormAnswer(companyId, requestBody, "Bearer " + accessToken);
                    call.enqueue(GalleryPreviewActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getResources().getString(R.string.are_you_sure));
        builder.setCancelable(false);
        // The dialog cannot be dismissed by tapping outside, and only the delete button reaches
        // deleteMedia.
        builder.setPositiveButton(getResources().getString(R.string.only_delete), (dialog, which) -> {
            deleteMedia();
            dialog.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string.Cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    public void deleteMedia() {
        // Only an item already marked "true" is removed, by its question id and session id; for
        // any other item the call does nothing.
        if (mediaItem.getIsSynced().equalsIgnoreCase("true")) {
            FormDataBase.deleteMediaRecord(GalleryPreviewActivity.this, mediaItem.getMediaQuestionId(), mediaItem.getSessionId());
            Util.displayMessage(getResources().getString(R.string.txt_suc_dlt), this);
            // Once the record is gone, the screen closes through the normal back path.
            onBackPressed();
        }
    }

    public void confirmSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getResources().getString(R.string.are_you_sure));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.txt_sync_progress), (dialog, which) -> {
            syncMedia();
            dialog.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string.Cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    //team archived: notify the server, then clear the session and log out
    private void logoutOnTeamArchived(String companyId) {
        try {
            // Without a connection only a message is shown; nothing is sent and the session is
            // kept.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The request carries an empty body labelled as JSON; companyId here is the parameter
            // taken from the broadcast, which hides the decrypted field of the same name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            apiInterface.logoutArchivedTeam(companyId, requestBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The session is cleared only for a 2xx reply that has a body; a 2xx without
                    // one changes nothing and shows nothing.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Util.clearSessionData(GalleryPreviewActivity.this);

                            Intent intent = new Intent(GalleryPreviewActivity.this, PhoneNumberKT.class);
                            intent.putExtra("mComing", "logout");
                            // CLEAR_TOP with NEW_TASK starts the phone-number screen with mComing
                            // set to logout; finish then closes this screen and the slide-down
                            // transition applies to that exit.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                        }

                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), GalleryPreviewActivity.this);
                    }

                }

                @Override
                public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Util.displayMessage(getString(R.string.something_went_wrong), GalleryPreviewActivity.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Broadcast receiver
    BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on the DASHBOARD_ACTIVITY action is dispatched by its type extra,
            // compared case-insensitively; unknown or missing types are ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // Only one new-lead dialog is shown at a time; choosing View or Cancel allows the
                // next one.
                if (isNotificationEnabled) {
                    isNotificationEnabled = false;
                    new AlertDialog.Builder(GalleryPreviewActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                isNotificationEnabled = true;
                                startActivity(new Intent(GalleryPreviewActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), ((dialog, which) -> {
                                isNotificationEnabled = true;
                                dialog.dismiss();
                            }))
                            .setCancelable(false).show();

                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken is the call's token from the broadcast and hides the
                // session token field; all call extras are copied unchanged, with notificationId
                // fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent goToInComingCallAcitivity = new Intent(GalleryPreviewActivity.this, IncomingCallActivity.class);

                goToInComingCallAcitivity.putExtra("accessToken", accessToken);
                goToInComingCallAcitivity.putExtra("room", roomName);
                goToInComingCallAcitivity.putExtra("groupName", groupName);
                goToInComingCallAcitivity.putExtra("notificationId", 0);
                goToInComingCallAcitivity.putExtra("groupId", groupId);
                goToInComingCallAcitivity.putExtra("isAdmin", isAdmin);
                goToInComingCallAcitivity.putExtra("senderUserName", senderUserName);
                goToInComingCallAcitivity.putExtra("callId", callId);
                startActivity(goToInComingCallAcitivity);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GalleryPreviewActivity.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.your_team_confirm_msg);
                // The dialog cannot be cancelled, so OK is the only way out, and it logs out with
                // the company id carried in the broadcast.
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutOnTeamArchived(intent.getStringExtra("companyId")));
                builder.setCancelable(false).show();
            }
        }
    };

    //register System Receiver
    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts from this app reach it, and only while
        // the activity is started.
        ContextCompat.registerReceiver(this, systemReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (systemReceiver != null) {
            // Unregistering in onStop pairs with the registration in onStart, so the receiver is
            // never left registered after the screen stops.
            unregisterReceiver(systemReceiver);
        }
    }
}
