/*
 * Shows a survey preview page in a WebView, opened with optional "url" and "title" extras from the
 * launching Intent. onCreate reads the session's stored access token, decrypting it on newer
 * devices. It then sets up the action bar and WebView and loads the page, and the nested WebClient
 * keeps navigation pinned to that url. While the activity is started, a receiver for
 * "DASHBOARD_ACTIVITY" broadcasts reacts to lead, video-call and team-archived messages; the
 * team-archived message can lead to logoutFromCompany, which uses the token read in onCreate. Back
 * and the home button both return to the survey dashboard and finish this screen.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class SurveyPreviewWebViewActivity extends AppCompatActivity {
    private static final String TAG = SurveyPreviewWebViewActivity.class.getSimpleName();

    private String title, url;
    /**
     * Starts true and is cleared on the first lead message; nothing shown sets it back, so at most
     * one lead dialog appears per activity instance.
     */
    private boolean canShowLeadAlert = true;
    private APIInterface apiService;
    /**
     * Filled in onCreate and sent as the Bearer credential in logoutFromCompany; it stays null
     * when reading the token fails.
     */
    private String accessToken = null;
    private SessionManager sessionManager;
    private byte[] encryptedAccessToken, encryptedCompanyId, accessTokenIv, companyIdIv;
    private DeCryptor decryptor;
    private WebView webView;

    @Override
    public void onBackPressed() {
        // Opens a new dashboard rather than relying on the back stack, then finishes this activity
        // so it is not kept underneath.
        Intent data = new Intent(this, SurveyDashboard.class);
        startActivity(data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // When screenshots are not enabled for the session, FLAG_SECURE keeps the window content
        // out of screenshots and non-secure displays.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_survey_preview_web_view);
        apiService = APIClient.createServerRetrofit(this).create(APIInterface.class);
        // check SDK version running device.
        try {
            // Only API 23 and above (above Lollipop MR1, API 22) decode the stored token and
            // company id as Base64 ciphertext. Each has its own Base64 IV and is passed to the
            // decryptor under its own label. On older versions the stored token is used as it is.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // Any failure here, such as a missing or malformed stored value, is only logged. The
            // activity carries on with accessToken still null.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Without a "url" extra the field stays null and is passed as is to loadUrl below.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
        webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are enabled for the survey page and file access is turned
        // off. Zoom works by pinch only, since the built-in controls are hidden.
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // Starts the page at 90 percent scale.
        webView.setInitialScale(90);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is torn down; the view is assigned in onCreate.
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logout from the current company
     *
     * @param companyId : company Id received with the notification
     */
    private void logoutFromCompany(final String companyId) {
        // Sends an empty JSON body to the logout endpoint for the given company with the stored
        // Bearer token. Touches are blocked while the call is in flight. A successful response
        // with a body clears the session and opens the phone-number screen as a new task, wiping
        // the back stack. An unsuccessful status shows a generic error, a network failure is only
        // logged, and without connectivity nothing is sent and a message is shown.
        try {
            // Check network availability
            if (ConnectionUtil.isNetworkAvailable(this)) {
                // disable screen touch
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiService.logoutUser(companyId, body, "Bearer " + accessToken)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            @EverythingIsNonNull
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // enable screen touch
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // Touch is re-enabled just above in both callbacks whatever the
                                // outcome. A successful status with a null body does nothing
                                // further.
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        Util.clearSessionData(SurveyPreviewWebViewActivity.this);
                                        Intent i = new Intent(SurveyPreviewWebViewActivity.this, PhoneNumberKT.class);
                                        i.putExtra("mComing", "logout");
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        finish();
                                        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                                    }
                                } else {
                                    Util.displayMessage(getString(R.string.something_went_wrong), SurveyPreviewWebViewActivity.this);
                                }
                            }

                            @Override
                            @EverythingIsNonNull
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // enable screen touch
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Util.printLog(TAG, "Exception : " + t.getMessage());
                            }
                        });
            } else {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyPreviewWebViewActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the navigation hook changes behaviour; onPageFinished simply defers to the base class.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels every link or redirect the page starts. The view then reloads
            // the activity's url field, so the preview stays on the page it was opened with.
            view.loadUrl(url);
            return true;
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages are told apart by the "type" extra, compared case-insensitively; any other
            // type is ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (canShowLeadAlert) {
                    canShowLeadAlert = false;
                    // Back or outside taps cannot dismiss this dialog. View opens the lead
                    // invitation screen without finishing this one.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SurveyPreviewWebViewActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(R.string.new_lead_assigned);
                    builder.setPositiveButton(getString(R.string.view), (dialog, which) -> {
                        startActivity(new Intent(SurveyPreviewWebViewActivity.this, LeadInvitationActivity.class));
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call details from the broadcast into the incoming-call screen, with
                // notificationId set to 0.
                String accessToken = intent.getStringExtra("accessToken");
                String roomUrl = intent.getStringExtra("room");
                String notificationTitle = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent callIntent = new Intent(SurveyPreviewWebViewActivity.this, IncomingCallActivity.class);
                callIntent.putExtra("accessToken", accessToken);
                callIntent.putExtra("room", roomUrl);
                callIntent.putExtra("groupName", notificationTitle);
                callIntent.putExtra("notificationId", 0);
                callIntent.putExtra("groupId", groupId);
                callIntent.putExtra("isAdmin", isAdmin);
                callIntent.putExtra("senderUserName", senderName);
                callIntent.putExtra("callId", callId);
                startActivity(callIntent);
            }else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // A non-cancelable dialog whose only button logs out of the company named in the
                // broadcast's "companyId" extra.
                AlertDialog.Builder builder = new AlertDialog.Builder(SurveyPreviewWebViewActivity.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.your_team_confirm_msg);
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    logoutFromCompany(intent.getStringExtra("companyId"));
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so messages are handled only while the
        // screen is visible. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each onStop pairs with the registration made in the preceding onStart.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

}
