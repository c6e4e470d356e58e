/*
 * Lets the user pick an Excel sheet from Dropbox or Google Drive, copies it into the app's files
 * directory under the company's folder, uploads it as multipart form data to the assessment
 * preview endpoint, and opens AssessmentPreview with the server's reply. Both import paths share
 * the fields downloadedFile, notificationId and progressDialog, and both end by setting
 * requestType to 3 before enqueueing with the activity as the Retrofit callback. onResponse then
 * uses requestType to route the body to handleApiResponse. The session token and company id
 * decrypted in onCreate feed every request. While the activity is started, a broadcast receiver
 * also reacts to lead, video call and team archive events.
 */
package com.beltara.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.UUID;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Implements Retrofit's Callback itself, so the sample sheet request and both preview uploads all
 * arrive at the same onResponse and onFailure and are told apart only by requestType.
 */
public class ImportingContentAssessment extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener, Callback<ResponseBody> {

    private static final String TAG = ImportingContentAssessment.class.getSimpleName();
    private ProgressDialog progressDialog;
    private NotificationManager notificationManager;
    /**
     * Random id from 0 to 999, set in onCreate; the Drive and Dropbox download notifications both
     * post under it, and handleApiResponse cancels it after a preview succeeds.
     */
    private int notificationId;
    private ListView contentList;
    private SessionManager sessionManager;
    /**
     * The title, icon and subtitle arrays are parallel: the Import adapter reads all three at the
     * list position, so they must keep the same length. They are filled from the App instance when
     * the activity object is built.
     */
    private final String[] dropboxTitles = {App.getInstance().getString(R.string.txt_drop_box)};
    private final int[] dropboxIcons = {R.mipmap.dropbox};
    private final String[] dropboxSubtitles = {App.getInstance().getString(R.string.txt_import_drop_box)};
    private DbxChooser dropboxChooser;
    private DeCryptor decryptor;
    private Import importAdapter;
    /**
     * Base64-decoded ciphertext and IV for the access token as stored by SessionManager; they are
     * only filled on API levels above LOLLIPOP_MR1.
     */
    private byte[] accessTokenBytes;
    private byte[] accessTokenIv;
    /**
     * Guards the lead dialog so repeated lead broadcasts do not stack dialogs; either dialog
     * button sets it back to true.
     */
    private boolean canShowAlert = true;

    //drive related variable
    private GoogleApiClient driveClient;

    //credential for accessToken and companyId
    private String accessToken = null;
    /**
     * Routes on the "type" extra, compared without regard to case, and ignores any other type. It
     * only receives while registered, which is between onStart and onStop.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (canShowAlert) {
                    canShowAlert = false;
                    new AlertDialog.Builder(ImportingContentAssessment.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                canShowAlert = true;
                                startActivity(new Intent(ImportingContentAssessment.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                canShowAlert = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local accessToken hides the field; it is the call token carried by the
                // broadcast, not the session token.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent callIntent = new Intent(ImportingContentAssessment.this, IncomingCallActivity.class);
                callIntent.putExtra("accessToken", accessToken);
                callIntent.putExtra("room", room);
                callIntent.putExtra("groupName", groupName);
                callIntent.putExtra("notificationId", 0);
                callIntent.putExtra("groupId", groupId);
                callIntent.putExtra("isAdmin", isAdmin);
                callIntent.putExtra("senderUserName", senderUserName);
                callIntent.putExtra("callId", callId);
                startActivity(callIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                new AlertDialog.Builder(ImportingContentAssessment.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            // The company id comes from the broadcast's own extra, not from the
                            // companyId field decrypted in onCreate.
                            logoutFromTeam(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false).show();
            }
        }
    };
    /**
     * Reached through onActivityResult with request code 2. On success it connects the Drive
     * client with optional sign-in and opens the picker; a failed sign-in does nothing.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            driveClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            launchDrivePicker();
        }
    }

    /**
     * Network availability is checked before anything is sent; with no network only a message is
     * shown.
     */
    private void logoutFromTeam(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), ImportingContentAssessment.this);
            else {
                // Makes the window ignore touches while logout is in flight; both callbacks below
                // clear the flag, so the screen is unlocked on success and on failure.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The logout call sends an empty JSON body; the company id and bearer token carry
                // the request data.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiService.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                        Util.displayMessage(getString(R.string.something_went_wrong), ImportingContentAssessment.this);
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (!response.isSuccessful()) {
                            Util.displayMessage(getString(R.string.something_went_wrong), ImportingContentAssessment.this);
                            return;
                        }
                        // Session data is cleared only when a body is present. CLEAR_TASK together
                        // with NEW_TASK removes the whole back stack, so Back cannot return to
                        // screens of the logged-out session.
                        if (response.body() != null) {
                            Util.clearSessionData(ImportingContentAssessment.this);
                            Intent intent = new Intent(ImportingContentAssessment.this, PhoneNumberKT.class);
                            intent.putExtra("mComing", "logout");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            ImportingContentAssessment.this.overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 sends the picked file to the Drive branch of onActivityResult.
     */
    public void launchDrivePicker() {
        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder().build(driveClient);
        try {
            startIntentSenderForResult(
                    intentSender, 1, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * requestType 0 is the sample sheet request: a dialog is shown only when the JSON has a
     * "response" key. requestType 3 is a preview upload: the raw response string goes to
     * AssessmentPreview, this screen finishes and the download notification is cleared. Other
     * values fall through silently, and JSON parse errors are caught and only logged.
     */
    public void handleApiResponse(String response,int responseCode,int requestType)
    {
        try {
            if(requestType == 0) {
                JSONObject jsonObject= new JSONObject(response);
                if (jsonObject.has("response")) {
                    new AlertDialog.Builder(ImportingContentAssessment.this, R.style.AlertDialogTheme)
                            .setMessage(getString(R.string.txt_require_sample_sheet)+getString(R.string.txt_notify_mobile_number))
                            .setTitle(getString(R.string.txt_sample_excel_sheet))
                            .setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                }
            }else if(requestType == 3) {
                Intent intent = new Intent(this, AssessmentPreview.class);
                intent.putExtra("question", response);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                notificationManager.cancel(notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the Drive picker, and progressDialog is already showing. Every failure path below
     * dismisses it; on success it stays up until onResponse or onFailure dismisses it after the
     * upload.
     */
    private final ResultCallback<DriveResource.MetadataResult> driveMetadataCallback = new ResultCallback<DriveResource.MetadataResult>() {
        @Override
        public void onResult(@NonNull DriveResource.MetadataResult result) {
            try {
                if (!result.getStatus().isSuccess()) {
                    progressDialog.dismiss();
                    return;
                }
                final Metadata metadata = result.getMetadata();
                // Only the title is checked; a sheet whose name fails Util.isExcel stops here
                // before any download starts.
                if (!Util.isExcel(metadata.getTitle())) {
                    progressDialog.dismiss();
                    Util.displayMessage(getString(R.string.txt_invalid_file_format), ImportingContentAssessment.this);
                    return;
                }

                new AsyncTask<Void, Integer, String>() {
                    private NotificationCompat.Builder notificationBuilder;
                    private String fileName;

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            DriveFile originalFile = metadata.getDriveId().asDriveFile();
                            // Files go into a per-company folder inside the app's files directory;
                            // mkdirs also creates missing parent folders.
                            File outputFile = new File(getFilesDir() + "/ralleria/documents/" + companyId);
                            if (!outputFile.exists())
                                outputFile.mkdirs();
                            fileName = metadata.getTitle();
                            notificationBuilder.setContentText(getString(R.string.txt_download) + fileName + " ...");
                            notificationManager.notify(notificationId, notificationBuilder.build());
                            // Stored in the shared field because onPostExecute reads it to build
                            // the upload. If the name already exists, createNewFile leaves the
                            // file in place and FileOutputStream truncates it, so the new download
                            // overwrites it.
                            downloadedFile = new File(outputFile, fileName);
                            downloadedFile.createNewFile();
                            // await() blocks until the contents open, which is allowed because
                            // doInBackground runs off the main thread.
                            DriveApi.DriveContentsResult driveContentsResult = originalFile.open(driveClient, DriveFile.MODE_READ_ONLY, null).await();
                            try (InputStream is = driveContentsResult.getDriveContents().getInputStream();
                                 OutputStream os = new FileOutputStream(downloadedFile)) {
                                // Copies in 4096-byte chunks and writes only the count read each
                                // time: a 10000-byte file is written as 4096, 4096 and then 1808
                                // bytes, ending when read returns -1.
                                byte[] buffer = new byte[4096];
                                int lenght;
                                while ((lenght = is.read(buffer)) != -1)
                                    os.write(buffer, 0, lenght);
                            }
                            // An empty string signals success and null signals failure;
                            // onPostExecute branches on exactly that.
                            return "";
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                progressDialog.dismiss();
                                // Removes a partly written file so a broken copy is not left in
                                // the company folder.
                                downloadedFile.delete();
                            } catch (Exception e1) {
                                progressDialog.dismiss();
                                e1.printStackTrace();
                            }
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (result == null) {
                            Util.displayMessageToast("Something went wrong", getApplicationContext());
                            progressDialog.dismiss();
                            return;
                        }
                        // The network is checked again after the download, since the upload needs
                        // it too.
                        if (!ConnectionUtil.isNetworkAvailable(ImportingContentAssessment.this)) {
                            Util.displayMessageToast(getString(R.string.no_internet_connection), ImportingContentAssessment.this);
                            progressDialog.dismiss();
                        } else {
                            // The MIME type comes from the file path. The file is sent as form
                            // part "fileUpload" under its own name, and the name is also sent as a
                            // separate part.
                            RequestBody file = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadedFile.getAbsolutePath())), downloadedFile);

                            MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", downloadedFile.getName(), file);
                            RequestBody requestBodyWithName = RequestBody.create(MediaType.parse("multipart/form-data"), downloadedFile.getName());
                            // Must be set before enqueueing, because onResponse reads requestType
                            // to send the reply to the preview branch.
                            requestType = 3;
                            apiService.previewAssessmentQuestions(companyId, body, requestBodyWithName, "Bearer " + accessToken).enqueue(ImportingContentAssessment.this);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (!ConnectionUtil.isNetworkAvailable(ImportingContentAssessment.this)) {
                            Util.displayMessageToast("No Internet connection", getApplicationContext());
                            // cancel(true) marks the task cancelled, so AsyncTask calls
                            // onCancelled instead of onPostExecute and no upload is attempted.
                            cancel(true);
                            progressDialog.dismiss();
                            return;
                        }
                        UUID.randomUUID().toString();
                        // Posts to the "Download Channel" channel; setProgress(0, 0, true) shows
                        // an indeterminate bar, because the file size is not known here.
                        notificationBuilder = new NotificationCompat.Builder(ImportingContentAssessment.this, "Download Channel")
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(getString(R.string.txt_downloading))
                                .setProgress(0, 0, true);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                }.execute();

            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    };
    private APIInterface apiService;
    /**
     * 0 marks the sample sheet request and 3 a preview upload; read by handleApiResponse through
     * onResponse.
     */
    private int requestType;
    private byte[] companyIdIv;
    private byte[] companyIdBytes;
    private File downloadedFile;
    /**
     * Decrypted in onCreate; it stays null if decryption throws there.
     */
    private String companyId = null;
    /**
     * Request code 0 is the Dropbox chooser, 1 the Drive picker and 2 Google sign-in. Any result
     * other than RESULT_OK is ignored, so a cancelled chooser changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    DbxChooser.Result dropboxResult = new DbxChooser.Result(data);
                    // Only names that pass Util.isExcel are downloaded; anything else gets the
                    // supported-extension message.
                    if (Util.isExcel(dropboxResult.getName()))
                        new FileDownload().execute(dropboxResult);
                    else
                        Util.displayMessage(getString(R.string.txt_support_extension), ImportingContentAssessment.this);
                    break;
                case 1:
                    // Metadata is fetched asynchronously, and the progress dialog stays up until
                    // driveMetadataCallback ends the flow.
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    DriveFile file = driveId.asDriveFile();
                    file.getMetadata(driveClient).setResultCallback(driveMetadataCallback);
                    progressDialog.show();
                    break;
                case 2:
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(result);
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The slide-out animation must follow super.onBackPressed(), which finishes the activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.requestReport:
                if (!ConnectionUtil.isNetworkAvailable(this))
                    Util.displayMessage(getString(R.string.no_internet_connection), ImportingContentAssessment.this);
                else {
                    // requestType 0 makes the shared onResponse show the sample sheet dialog when
                    // the reply has a "response" key.
                    requestType = 0;
                    apiService.sendAssessmentSampleExcelSms(companyId, "Bearer " + accessToken).enqueue(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE blocks screenshots and screen recording unless the session allows them; it
        // is set before setContentView.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.importing_content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        apiService = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above LOLLIPOP_MR1 the token and company id are stored as Base64 ciphertext plus IV
            // and are decrypted under the aliases "accessToken" and "companyId"; older versions
            // store them as plain text. Any exception only logs, leaving the fields null.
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
        RelativeLayout formatLayout = findViewById(R.id.formatLayout);
        TextView requestBtn = findViewById(R.id.requestReport);
        contentList=findViewById(R.id.content_list);
        formatLayout.setVisibility(View.VISIBLE);
        requestBtn.setOnClickListener(this);
        importAdapter = new Import();
        contentList.setAdapter(importAdapter);
        dropboxChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
        // List positions map to sources: 0 opens the Dropbox chooser with request code 0, and 1
        // starts Google sign-in with request code 2, which leads to the Drive picker.
        contentList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) { //select dropbox option
                dropboxChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                // A preview link is requested; FileDownload later rewrites its host to download
                // the file's bytes.
                dropboxChooser.forResultType(DbxChooser.ResultType.PREVIEW_LINK);
                dropboxChooser.launch(ImportingContentAssessment.this, 0);
            } else if (position == 1) { //select google drive option
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(driveClient);
                startActivityForResult(intent, 2);
            }
        });
        notificationId = new SecureRandom().nextInt(1000);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a download or upload is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    /**
     * A network failure only dismisses the dialog; no message is shown to the user.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressDialog.dismiss();
    }

    /**
     * Home goes through onBackPressed to get the same exit animation; true is returned for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }

    /**
     * The dialog is dismissed first so it closes on every status. 200 passes the body text to
     * handleApiResponse; 401 and 406 pass the error body to the session helpers; 412 and 500 show
     * the "message" field of the JSON error body. Any other 2xx goes to handleApiResponse with the
     * error body text, or "" when there is none, and any other status, such as 404, shows the
     * generic error.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressDialog.dismiss();
        try {
            switch (response.code()) {
                case 200://success
                    handleApiResponse(response.body() != null ? response.body().string() : "", response.code(), requestType);
                    break;
                case 401://unauthorized
                    Util.logout(ImportingContentAssessment.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406://privacy policy update
                    Util.updatePrivacyPolicy(ImportingContentAssessment.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 412:
                case 500://errors
                    if (response.errorBody() != null)
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), ImportingContentAssessment.this);
                    break;
                default:
                    if (response.isSuccessful())
                        handleApiResponse(response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType);
                    else
                        Util.displayMessage(getString(R.string.something_went_wrong), ImportingContentAssessment.this);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver takes only the "DASHBOARD_ACTIVITY" action and is not exported, so other apps
     * cannot send to it. onStart runs each time the screen returns, so the null check builds the
     * Drive client only once; enableAutoManage ties its connection to this activity's lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(Drive.SCOPE_FILE, Drive.SCOPE_APPFOLDER)
                        .build();

        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this).
                    addApi(Drive.API).
                    addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).
                    enableAutoManage(this, this).
                    addScope(Drive.SCOPE_FILE).
                    addScope(Drive.SCOPE_APPFOLDER).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).
                    addApi(AppIndex.API).build();
        }
    }

    /**
     * Pairs with the registration in onStart, so each start and stop registers and unregisters
     * exactly once.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * enableAutoManage requires this listener; connection failures are not acted on here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Shows one row per entry of dropboxTitles, filling the icon, title and subtitle from the
     * three parallel arrays at the same index. The click listener uses only the position, not
     * getItem or getItemId.
     */
    private class Import extends BaseAdapter {
        @Override
        public int getCount() {
            return dropboxTitles == null ? 0 : dropboxTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and the supplied convertView is not reused.
            convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_list, parent, false);
            ((ImageView) convertView.findViewById(R.id.drop_icon)).setImageResource(dropboxIcons[position]);
            TextView title = convertView.findViewById(R.id.dropbox);
            title.setText(dropboxTitles[position]);
            title.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            TextView subtitle = convertView.findViewById(R.id.file1);
            subtitle.setText(dropboxSubtitles[position]);
            subtitle.setTypeface(((App) getApplicationContext()).fontProximaLight);
            return convertView;
        }

    }
    /**
     * The Dropbox path: onPreExecute checks the network, posts the notification and shows
     * progress; doInBackground copies the linked file into the company folder; onPostExecute
     * clears the notification and starts the same preview upload as the Drive path.
     */
    class FileDownload extends AsyncTask<DbxChooser.Result, Void, String> {

        /**
         * Hides the activity's field of the same name; it is set in onPreExecute and read again in
         * onPostExecute.
         */
        private NotificationManager notificationManager;

        @Override
        protected String doInBackground(DbxChooser.Result... params) {
            try {
                String link = params[0].getLink().toString();
                link = link.replace("www.dropbox.com", "dl.dropboxusercontent.com");
                URL url = new URL(link);
                // The connection is wrapped by Firebase Performance so this download is recorded
                // as a network trace.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                try {
                    connection.connect();
                    File output = new File(getFilesDir() + "/ralleria/documents/" + companyId);
                    if (!output.exists())
                        output.mkdirs();
                    // The file keeps the name Dropbox reports, and it is stored in the shared
                    // field that onPostExecute uploads.
                    downloadedFile = new File(output, params[0].getName());
                    downloadedFile.createNewFile();
                    try (OutputStream os = new FileOutputStream(downloadedFile);
                         InputStream is = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int length;
                        // Same chunked copy as the Drive path: only the bytes read each time are
                        // written, until read returns -1.
                        while ((length = is.read(buffer)) != -1)
                            os.write(buffer, 0, length);
                    }
                } finally {
                    // Disconnects whether the copy finished or threw.
                    connection.disconnect();
                }

            } catch (Exception e) {
                try {
                    // A failed download deletes the partial file, and null tells onPostExecute to
                    // stop.
                    downloadedFile.delete();
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Unlike the Drive path, the notification is cleared here on both success and failure,
            // before the upload.
            notificationManager.cancel(notificationId);
            if (result == null) {
                Util.displayMessageToast("Something went wrong", getApplicationContext());
                progressDialog.dismiss();
                return;
            }
            if (!ConnectionUtil.isNetworkAvailable(ImportingContentAssessment.this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), ImportingContentAssessment.this);
                progressDialog.dismiss();
            } else {
                RequestBody file = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadedFile.getAbsolutePath())), downloadedFile);

                MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", downloadedFile.getName(), file);
                RequestBody requestBodyWithName = RequestBody.create(MediaType.parse("multipart/form-data"), downloadedFile.getName());
                // requestType 3 routes the server reply to AssessmentPreview through onResponse.
                requestType = 3;
                apiService.previewAssessmentQuestions(companyId, body, requestBodyWithName, "Bearer " + accessToken).enqueue(ImportingContentAssessment.this);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!ConnectionUtil.isNetworkAvailable(ImportingContentAssessment.this)) {
                Util.displayMessageToast("No Internet connection", getApplicationContext());
                cancel(true);
                progressDialog.dismiss();
                return;
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(ImportingContentAssessment.this, "Download Channel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.txt_downloading))
                    .setProgress(0, 0, true)
                    .setAutoCancel(true);
            notificationManager.notify(notificationId, builder.build());
            // Progress is shown here for Dropbox, whereas the Drive path shows it in
            // onActivityResult; every failure branch and the upload callbacks dismiss it.
            progressDialog.show();
        }
    }
}
