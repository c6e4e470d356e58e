/*
 * Activity that lists import sources and imports the picked file into the user's company
 * documents. A Dropbox row opens the chooser, whose result the FileDownload task downloads into
 * the per-company documents folder and then uploads with Retrofit; the server reply arrives in
 * onResponse, which cancels the progress notification and returns to the tabs screen or handles
 * the error. A Google sign-in result connects the Drive client and opens the Drive file picker.
 * The access token and company id are decrypted once in onCreate and sent with every request.
 * While the activity is started, a broadcast receiver reacts to dashboard events.
 */
package com.beltara.activities;

import android.app.Activity;
import android.app.NotificationManager;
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
import com.google.android.gms.drive.Drive;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.databases.DocumentDataBase;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class MyContentImportingContent extends AppCompatActivity implements Callback<ResponseBody>, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private static final String logTag = MyContentImportingContent.class.getSimpleName();
    APIInterface apiInterface;
    private String[] dropboxTitles;
    /**
     * Indexed in parallel with dropboxTitles and dropboxDescriptions by the list adapter, so all
     * three arrays must keep the same length.
     */
    private int[] dropboxIcons = {R.mipmap.dropbox};
    private String[] dropboxDescriptions;
    private DbxChooser dropboxChooser;
    /**
     * Makes sure the new-lead dialog appears at most once for each activity instance, however many
     * broadcasts arrive.
     */
    private boolean newLeadAlertPending = true;
    private SessionManager sessionManager;
    String accessToken = null;
    /**
     * Next notification id to hand out; each download task reads it and increments it.
     */
    int notificationIdCounter;
    /**
     * UUID of the upload most recently queued, which onResponse uses to find its notification and,
     * on server errors, its database record.
     */
    String uploadUuid;
    /**
     * 0 for a document upload and 1 for a media upload, as set just before the call is queued.
     */
    int uploadType;
    GoogleApiClient googleApiClient;

    NotificationManager notificationManager;

    /**
     * Maps an upload UUID to its notification id, so that notifications can be cancelled from the
     * response callback.
     */
    Map<String, Integer> notificationIds;

    String uploadFileName;
    String uploadFileTitle;
    /**
     * Stays null if decryption in onCreate fails; the storage path then ends in "documents/null",
     * and requests carry a null id.
     */
    String companyId = null;

    private DeCryptor deCryptor;
    private byte[] encryptedAccessToken, accessTokenIv, encryptedCompanyId, companyIdIv;


    /**
     * Chooses what to do from the "type" extra, compared case-insensitively. It is registered in
     * onStart and unregistered in onStop, so it acts only while the activity is started.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (newLeadAlertPending) {
                    newLeadAlertPending = false;
                    new AlertDialog.Builder(MyContentImportingContent.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialogInterface, i) -> startActivity(new Intent(MyContentImportingContent.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> dialogInterface.dismiss()).setCancelable(false).show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // This local variable shadows the session token field; the call screen receives
                // the token carried by the broadcast.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent incomingCallIntent = new Intent(MyContentImportingContent.this, IncomingCallActivity.class);
                incomingCallIntent.putExtra("accessToken", accessToken);
                incomingCallIntent.putExtra("room", room);
                incomingCallIntent.putExtra("groupName", groupName);
                incomingCallIntent.putExtra("notificationId", 0);
                incomingCallIntent.putExtra("groupId", groupId);
                incomingCallIntent.putExtra("isAdmin", isAdmin);
                incomingCallIntent.putExtra("senderUserName", senderUserName);
                incomingCallIntent.putExtra("callId", callId);
                startActivity(incomingCallIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                new AlertDialog.Builder(MyContentImportingContent.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> logoutArchivedTeam(intent.getStringExtra("companyId")))
                        .setCancelable(false).show();
            }
        }
    };

    // Only checks that the name can be URL-encoded; the name itself is returned unchanged.
    final String urlEncodeCheck(String unformatted) {
        try {
            URLEncoder.encode(unformatted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return unformatted;
    }

    /**
     * Rebuilds the path that the download tasks used. delete() returns false and does nothing if
     * the file is absent, and the activity still returns to the tabs screen and finishes.
     */
    private void deleteDocumentFile(String fileName) {
        try {
            File receivedFile = new File(getFilesDir() + "/ralleria/documents/" + companyId);
            File file = new File(receivedFile, fileName);
            file.delete();

            Intent intent = new Intent(this, MyContentTabsActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A failed sign-in does nothing. On success the client connects in optional sign-in mode and
     * the Drive picker is launched straight away.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            launchDrivePicker();
        }
    }

    private void logoutArchivedTeam(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
                return;
            }
            // Blocks touches while the logout request is in flight; both callbacks clear the flag
            // again.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The logout endpoint is sent an empty JSON body; the company id and token travel as
            // call parameters.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
            Call<ResponseBody> logoutCall =
                    apiInterface.logoutFromCompany(companyId, body, "Bearer " + accessToken);
            logoutCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    MyContentImportingContent.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (response.isSuccessful()) {
                        // Only a successful reply with a body clears the session. CLEAR_TASK
                        // together with NEW_TASK empties the back stack before the login screen
                        // opens.
                        if (response.body() != null) {
                            Util.clearSessionData(MyContentImportingContent.this);
                            Intent loginScreen = new Intent(MyContentImportingContent.this, PhoneNumberKT.class);
                            loginScreen.putExtra("mComing", "logout");
                            loginScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginScreen);
                            finish();
                            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                        }
                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), MyContentImportingContent.this);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    MyContentImportingContent.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Util.printLog(logTag, "Exception : " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both known upload types lead back to the tabs screen; any other type leaves the activity
     * open.
     */
    private void onUploadSucceeded(String response, int statusCode, int uploadType) {
        if (uploadType == 0 || uploadType == 1) {
            Intent intent = new Intent(this, MyContentTabsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Request code 3 starts the resolution flow; failures that have no resolution are
                // ignored.
                connectionResult.startResolutionForResult(this, 3);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    public void launchDrivePicker() {
        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder().build(googleApiClient);
        try {
            // Request code 1 marks the Drive picker result.
            startIntentSenderForResult(intentSender, 1, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK, such as a cancelled chooser, are ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 0:
                    // Dropbox
                    DbxChooser.Result result = new DbxChooser.Result(data);
                    // The extension is checked before any download, so unsupported files only show
                    // a message.
                    if (Util.dropBoxImportFileExtension(result.getName())) {
                        FileDownload fileDownload = new FileDownload();
                        fileDownload.execute(result);
                    } else {
                        Util.displayMessage(getString(R.string.txt_support_extension), this);
                    }
                    break;
                case 2:
                    // Google Drive
                    GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(googleSignInResult);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            // FLAG_SECURE blocks screenshots and screen recording unless the session allows them.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.importing_content);

        // Resources are only available once the activity is attached
        dropboxTitles = new String[]{getString(R.string.txt_drop_box)};
        dropboxDescriptions = new String[]{getString(R.string.txt_import_drop_box)};

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);

        new EnCryptor();
        try {

            // Above API 22 the session stores Base64 ciphertext plus an IV for each value, which
            // are decrypted by alias; on older versions the stored values are used as they are.
            // Any exception leaves the token and company id null.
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
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        ListView listView = findViewById(R.id.content_list);

        Import importAdapter = new Import();
        listView.setAdapter(importAdapter);

        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            // Only position 0 is handled, which matches the adapter's single Dropbox row.
            switch (position) {
                case 0: {// Dropbox

                    dropboxChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                    // DIRECT_LINK makes the chooser return a URL that FileDownload can fetch
                    // directly over HTTP.
                    dropboxChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK);
                    dropboxChooser.launch(MyContentImportingContent.this, 0);
                }
                break;
            }
        });

        // Notification ids start at a random value from 0 to 999 and count up from there.
        notificationIdCounter = new SecureRandom().nextInt(1000);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationIds = new HashMap<>();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Util.printLog(logTag, "Exception : " + t.getMessage());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // remove returns null when no entry exists for this UUID, and then there is no
            // notification to cancel.
            Integer notificationId = notificationIds.remove(uploadUuid);
            if (notificationId != null) notificationManager.cancel(notificationId);

            // 200 with a body goes to onUploadSucceeded, 401 logs out, and 406 asks for the
            // privacy policy; the last two use the error body. For 412 and 500 the local copy is
            // deleted, with its name looked up by upload UUID. Any other code shows a message only
            // if an error body exists.
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        onUploadSucceeded(response.body().string(), response.code(), uploadType);
                    }

                    break;
                case 401:
                    if (response.errorBody() != null) {
                        Util.logout(this, response.errorBody().string());
                    }
                    break;
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    }
                    break;
                case 412:
                case 500: {
                    try {
                        Util.displayMessage("Something went wrong", this);
                        // If no record matches the UUID, getFileName throws; the exception is only
                        // logged and no file is deleted.
                        deleteDocumentFile(DocumentDataBase.getDocument(this, uploadUuid).getFileName());
                    } catch (Exception e) {
                        Util.printLog(logTag, "Exception : " + e.getMessage());
                    }
                }
                break;
                default:
                    if (response.errorBody() != null) {
                        Util.displayMessage(getString(R.string.something_went_wrong), this);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from inside the app reach the receiver.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);

        GoogleSignInOptions.Builder googleSignOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        googleSignOptionsBuilder.requestEmail();
        googleSignOptionsBuilder.requestScopes(Drive.SCOPE_FILE, Drive.SCOPE_APPFOLDER);
        GoogleSignInOptions googleSignInOptions = googleSignOptionsBuilder.build();

        // The client is built only once, because enabling auto-manage a second time on the same
        // activity throws.
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(Drive.API);
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
            // Auto-manage ties the client's connection to this activity's lifecycle and sends
            // unresolved failures to onConnectionFailed.
            builder.enableAutoManage(this, this);
            builder.addScope(Drive.SCOPE_FILE);
            builder.addScope(Drive.SCOPE_APPFOLDER);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(AppIndex.API);
            googleApiClient = builder.build();
        }

    }

    @Override
    protected void onStop() {
        if (googleApiClient != null) googleApiClient.disconnect();
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // would throw.
        if (notificationReceiver != null) unregisterReceiver(notificationReceiver);
        super.onStop();
    }

    /**
     * Adapter for the import sources; its row count follows dropboxTitles.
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
            // A new row is inflated on every call, without reusing convertView.
            View column = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_list, parent, false);

            ImageView dropIcon = column.findViewById(R.id.drop_icon);
            TextView dropboxTxt = column.findViewById(R.id.dropbox);
            TextView dropboxfileTxt = column.findViewById(R.id.file1);

            dropIcon.setImageResource(dropboxIcons[position]);
            dropboxTxt.setText(dropboxTitles[position]);
            dropboxfileTxt.setText(dropboxDescriptions[position]);
            dropboxTxt.setTypeface(((App) getApplicationContext()).fontProximaRegular);
            dropboxfileTxt.setTypeface(((App) getApplicationContext()).fontProximaLight);

            return column;
        }
    }

    /**
     * Downloads a Dropbox chooser result over HTTP and then uploads it. It uses the same
     * notification and map bookkeeping as the Drive path and can also replace an existing
     * document.
     */
    private class FileDownload extends AsyncTask<DbxChooser.Result, Void, String> {
        private File downloadedFile;
        private String uploadUuid;
        private String fileName;
        private int notificationId;
        private NotificationCompat.Builder notificationBuilder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!ConnectionUtil.isNetworkAvailable(MyContentImportingContent.this)) {
                Util.displayMessageToast("No Internet connection", getApplicationContext());
                this.cancel(true);
                return;
            }

            notificationId = notificationIdCounter++;
            uploadUuid = UUID.randomUUID().toString();

            notificationBuilder = new NotificationCompat.Builder(MyContentImportingContent.this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.txt_downloading))
                    .setProgress(0, 0, true)
                    .setAutoCancel(false);
            notificationManager.notify(notificationId, notificationBuilder.build());
            notificationIds.put(uploadUuid, notificationId);
        }

        @Override
        protected String doInBackground(DbxChooser.Result... paramArgs) {
            try {
                fileName = paramArgs[0].getName();
                notificationBuilder.setContentText("Downloading " + fileName + " ...");
                notificationManager.notify(notificationId, notificationBuilder.build());

                String fileUrl = paramArgs[0].getLink().toString();

                // The connection is instrumented for performance monitoring. It connects before
                // the file is created, so a network failure leaves nothing on disk.
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(fileUrl).openConnection());
                urlConnection.connect();

                File receivedFile = new File(getFilesDir(), "/ralleria/documents/" + companyId);

                if (!receivedFile.exists()) {
                    receivedFile.mkdirs();
                }

                File targetFile = new File(receivedFile, paramArgs[0].getName());
                // Same containment check as the Drive path: a chooser name that resolves outside
                // the company folder is rejected before any write.
                if (!targetFile.getCanonicalPath().startsWith(receivedFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name");
                }
                downloadedFile = targetFile;
                downloadedFile.createNewFile();

                // Try-with-resources closes both streams, and the finally block then disconnects
                // even when the copy fails.
                try (FileOutputStream fos = new FileOutputStream(downloadedFile);
                     InputStream is = urlConnection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int len1;
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                    }
                } finally {
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                try {
                    // Checks for null because the failure may come before the target file was
                    // chosen, for example during connect.
                    if (downloadedFile != null) {
                        downloadedFile.delete();
                    }
                    notificationManager.cancel(notificationId);
                    notificationIds.remove(uploadUuid);
                } catch (Exception ex) {
                    e.printStackTrace();
                }
                e.printStackTrace();
                // A null result tells onPostExecute that the download failed, and "" tells it that
                // it succeeded.
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Util.displayMessageToast("Something went wrong", MyContentImportingContent.this.getApplicationContext());
                return;
            }
            // Replace (a My Content row's menu) uploads in place of that file
            String replaceId = getIntent().getStringExtra(Constants.MY_CONTENT_DOC_ID);
            // Check file extension
            if (Util.isDocument(fileName) && !fileName.endsWith(".csv")) {
                if (!ConnectionUtil.isNetworkAvailable(MyContentImportingContent.this)) {
                    Util.displayMessageToast(MyContentImportingContent.this.getString(R.string.no_internet_connection), MyContentImportingContent.this);
                } else {
                    uploadFileName = downloadedFile.getName().replaceAll(" ", "_");
                    uploadFileTitle = urlEncodeCheck(uploadFileName);

                    RequestBody editFileBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadedFile.getAbsolutePath())), downloadedFile);
                    MultipartBody.Part uploadFileBodyPart = MultipartBody.Part.createFormData("fileUpload", downloadedFile.getName(), editFileBody);


                    RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), downloadedFile.getName());

                    uploadType = 0;
                    // Explicitly qualified because this task's own uploadUuid field shadows the
                    // activity's field.
                    MyContentImportingContent.this.uploadUuid = uploadUuid;
                    // The replace call carries replaceId and true where the simple call carries
                    // the upload UUID.
                    Call<ResponseBody> call = replaceId == null ? apiInterface.uploadDocumentFileSimple(companyId, uploadFileTitle, uploadUuid, uploadFileBodyPart, title, "Bearer " + accessToken)
                            : apiInterface.uploadDocumentFile(companyId, uploadFileTitle, replaceId, true, uploadFileBodyPart, title, "Bearer " + accessToken);
                    call.enqueue(MyContentImportingContent.this);
                }
            } else if (Util.isMedia(fileName)) {
                if (!ConnectionUtil.isNetworkAvailable(MyContentImportingContent.this)) {

                    Util.displayMessageToast(MyContentImportingContent.this.getString(R.string.no_internet_connection), MyContentImportingContent.this);
                } else {
                    uploadFileName = downloadedFile.getName().replace(" ", "_");
                    uploadFileTitle = urlEncodeCheck(uploadFileName);

                    RequestBody editFileBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadedFile.getAbsolutePath())), downloadedFile);
                    MultipartBody.Part uploadFileBodyPart = MultipartBody.Part.createFormData("fileUpload", downloadedFile.getName(), editFileBody);

                    RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), downloadedFile.getName());
                    uploadType = 1;
                    MyContentImportingContent.this.uploadUuid = uploadUuid;
                    // The media branch makes the same choice between a new upload and a
                    // replacement.
                    Call<ResponseBody> call = replaceId == null ? apiInterface.uploadDocumentMedia(companyId, uploadFileTitle, uploadUuid, uploadFileBodyPart, title, "Bearer " + accessToken)
                            : apiInterface.uploadDocumentMediaReplace(companyId, uploadFileTitle, replaceId, true, uploadFileBodyPart, title, "Bearer " + accessToken);
                    call.enqueue(MyContentImportingContent.this);
                }
            } else if (fileName.endsWith(".csv")) {
                try {
                    // Csv files are not uploaded: only the notification and map entry are cleared,
                    // and the downloaded copy stays on disk.
                    notificationManager.cancel(notificationIds.get(uploadUuid));
                    notificationIds.remove(uploadUuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Any other file type is handled the same way: no upload, notification
                    // removed, local file kept.
                    notificationManager.cancel(notificationIds.get(uploadUuid));
                    notificationIds.remove(uploadUuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
