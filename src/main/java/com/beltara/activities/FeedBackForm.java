/*
 * Shows a web form inside a WebView, loading the address passed in the "URL" extra after replacing
 * the values of its first two query parameters with the stored user name and mobile number.
 * onCreate first restores the access token from SessionManager. On API 23 and above it
 * Base64-decodes the ciphertext and IV and decrypts them with DeCryptor; on older versions it
 * reads the token as stored. While the activity is started, a broadcast receiver reacts to lead,
 * video-call and team-archived notifications. The team-archived case calls logoutUser, which uses
 * the restored token and sends the user back to PhoneNumberKT. WebClient keeps navigation inside
 * the WebView and hides the progress bar once a page finishes loading.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackForm extends AppCompatActivity {
    private String url, title;
    private SessionManager sessionManager;

    /**
     * Retrofit service created in onCreate; in this class it is called only by logoutUser.
     */
    private APIInterface apiInterface;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV pairs filled in onCreate on API 23 and above, and used only
     * there to decrypt the token and company id.
     */
    private byte[] accessTokenIv;
    private byte[] encryptedAccessToken;
    private byte[] companyIdIv;
    private byte[] encryptedCompanyId;
    /**
     * Visible while the first page loads; WebClient.onPageFinished sets it to GONE, and nothing in
     * this class makes it visible again.
     */
    private ProgressBar progressBar;

    /**
     * Set false when a lead dialog opens and back to true when the user picks View or Cancel.
     */
    private boolean canShowLeadDialog = true;
    /**
     * Plain access token used for the Bearer header in logoutUser; it stays null if restoring it
     * in onCreate throws before the assignment.
     */
    private String accessToken = null;

    /**
     * Receives "DASHBOARD_ACTIVITY" broadcasts between onStart and onStop and branches on the
     * "type" extra.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Types are compared ignoring case, and a null or unknown type matches no branch and
            // is ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (canShowLeadDialog) {
                    canShowLeadDialog = false;
                    // The dialog is not cancelable, so only its View or Cancel button can set
                    // canShowLeadDialog back to true; broadcasts arriving in between show nothing.
                    new androidx.appcompat.app.AlertDialog.Builder(FeedBackForm.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                canShowLeadDialog = true;
                                startActivity(new Intent(FeedBackForm.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                canShowLeadDialog = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local token comes from the broadcast and hides the field of the same name;
                // it is only forwarded to IncomingCallActivity and never replaces the session
                // token.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intentIncomingCall = new Intent(FeedBackForm.this, IncomingCallActivity.class);
                intentIncomingCall.putExtra("accessToken", accessToken);
                intentIncomingCall.putExtra("room", room);
                intentIncomingCall.putExtra("groupName", groupName);
                intentIncomingCall.putExtra("notificationId", 0);
                intentIncomingCall.putExtra("groupId", groupId);
                intentIncomingCall.putExtra("isAdmin", isAdmin);
                intentIncomingCall.putExtra("senderUserName", senderUserName);
                intentIncomingCall.putExtra("callId", callId);
                startActivity(intentIncomingCall);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // No flag guards this dialog, so each TEAM_ARCHIVED broadcast opens another one;
                // its only button logs out with the companyId carried by the broadcast.
                new androidx.appcompat.app.AlertDialog.Builder(FeedBackForm.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutUser(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Asks the server to log the user out of the given company and, on success, clears local
     * session data and restarts the app at the phone number screen.
     */
    private void logoutUser(String companyId) {
        try {
            // Without a network connection, only a message is shown and no request is sent.
            boolean internetAvailable = ConnectionUtil.isNetworkAvailable(this);
            if (!internetAvailable) {
                Util.displayMessage(getString(R.string.no_internet_connection), FeedBackForm.this);
            } else {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                // The logout call carries an empty JSON body; the company id and the Bearer token
                // carry the request's data.
                RequestBody body = RequestBody.create(mediaType, "");
                // The call runs asynchronously, and Retrofit on Android delivers the callbacks on
                // the main thread, so they may touch the UI directly.
                apiInterface.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The session is cleared only after a successful response with a body.
                            // An error response or a network failure shows a message.
                            if (response.body() != null) {
                                Util.clearSessionData(FeedBackForm.this);
                                Intent intent = new Intent(FeedBackForm.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // CLEAR_TASK together with NEW_TASK removes every activity of the
                                // task, so Back cannot return to screens of the logged-out
                                // session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong),
                                    FeedBackForm.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong),
                                FeedBackForm.this);
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions raised while building or enqueuing the request are only printed; the user
            // sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Unless the session allows screenshots, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.feedback_form);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        EnCryptor encryptor = new EnCryptor();

        try {
            // SDK_INT greater than LOLLIPOP_MR1 (API 22) means API 23 or later, where the stored
            // token and company id are encrypted and must be decrypted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();

                // The session holds the ciphertext and its IV as Base64 strings; each is decoded
                // to bytes before DeCryptor uses it under the "accessToken" key.
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);

                accessToken = deCryptor
                        .decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                String companyId = deCryptor
                        .decryptData("companyId", encryptedCompanyId, companyIdIv);

            } else {
                // Below API 23 the session values are read as plain text, with no decoding.
                accessToken = sessionManager.getAccessToken();
                String companyId = sessionManager.getCompanyId();

            }
        } catch (Exception e) {
            // A decoding or decryption failure is only logged, and accessToken keeps whatever
            // value it had (null if the failure came first).
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        LinearLayout linearLayout = findViewById(R.id.feedback_linearlayout);
        progressBar = findViewById(R.id.progress_bar);
        if (getIntent() != null) {

            // Both extras are optional; a missing "title" leaves the action bar title null.
            if (getIntent().hasExtra("URL")) {
                url = getIntent().getStringExtra("URL");

            }
            if (getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");

            }

        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        // User name and mobile number come from the "user_info" preferences and replace the url's
        // first two query values below.
        String userName = PrefsUtil.fetchPrefString(FeedBackForm.this, "user_info", "user_name");
        String mobileNo = PrefsUtil.fetchPrefString(FeedBackForm.this, "user_info", "mobile_no");

        WebView browser = new WebView(FeedBackForm.this) {
            @Override
            public void loadUrl(String url) {
                super.loadUrl(url);
            }

            @Override
            public void postUrl(String url, byte[] postData) {
                super.postUrl(url, postData);
            }
        };


        /*
            The web client lets the WebView follow the page's own navigation
         */
        browser.setWebViewClient(new WebClient());
        WebSettings settings = browser.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        // The WebView is created in code and added to the layout's container, filling it in both
        // directions.
        linearLayout.addView(browser, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        /*
            Split the url and put the user name and mobile number in as the values of its first two query parameters
        */
        try {
            // For example, "base?a=1&b=2" with user name "Ann Lee" and mobile "555" becomes
            // "base?a=Ann+Lee&b=555", because URLEncoder writes spaces as '+'.
            String[] urlData = url.split("\\?");

            if (urlData.length == 2) {
                String[] queryData = urlData[1].split("\\&");

                // Only the first two parameters are kept; any third or later parameter is dropped
                // from the rewritten url.
                if (queryData.length >= 2) {
                    String[] data = queryData[0].split("=");
                    String[] mobileData = queryData[1].split("=");
                    // Each of the two parameters must split into exactly a name and a value: "a="
                    // gives one piece and "a=1=2" gives three, and both end the screen.
                    if (data.length == 2 && mobileData.length == 2) {
                        StringBuilder formattedUrl = new StringBuilder(urlData[0].trim())
                                .append("?")
                                .append(data[0].trim()).append("=").append(URLEncoder.encode(userName, "UTF-8"))
                                .append("&").append(mobileData[0].trim()).append("=")
                                .append(URLEncoder.encode(mobileNo, "UTF-8"));
                        browser.loadUrl(formattedUrl.toString());

                    } else {
                        showUrlNotFoundAndExit();
                    }
                } else {
                    showUrlNotFoundAndExit();
                }
            } else if (urlData.length == 1) {
                browser.loadUrl(urlData[0]);

            } else {
                // Two or more '?' characters split into three or more parts and are treated as an
                // invalid address.
                showUrlNotFoundAndExit();
            }
        } catch (Exception e) {
            // An exception here, such as from URL encoding, is only printed, and the WebView stays
            // empty.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow acts like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is not exported, so only broadcasts from this app reach it; registering in
        // onStart pairs with unregistering in onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Keeps every navigation inside the WebView and hides the progress bar when a page has loaded.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView follow links, submissions and redirects itself.
            return false;
        }
    }


    /**
     * Shows a url-not-found message and finishes the activity after a short delay.
     */

    public void showUrlNotFoundAndExit() {
        Toast.makeText(FeedBackForm.this, getString(R.string.txt_url_not_found), Toast.LENGTH_LONG).show();
        // The 1500 ms delay lets the toast appear before the activity closes; new Handler() posts
        // to the calling thread's looper, which is the main thread when called from onCreate.
        Handler handler = new Handler();
        handler.postDelayed(this::finish, 1500);
    }
}
