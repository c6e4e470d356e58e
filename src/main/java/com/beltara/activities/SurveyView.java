/*
 * Shows a survey in a WebView by loading the session's stored survey live URL with the survey id,
 * group id, access token and company id appended as query parameters. onCreate reads the extras,
 * recovers the credentials (decrypting them on API 23 and later), then configures the WebView and
 * loads the page. A failure while reading credentials finishes the activity before anything loads.
 * While the screen is started, a receiver for in-app "DASHBOARD_ACTIVITY" broadcasts shows a
 * new-lead dialog once or opens the incoming-call screen.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;

import java.util.Objects;

public class SurveyView extends AppCompatActivity {

    private String surveyId;
    private String groupId;
    private String groupName;
    private String queryParams;
    private String liveUrl;
    private WebView webView;
    private SessionManager sessionManager;
    /**
     * Cleared on the first new-lead broadcast, so later ones show no further dialog for the life
     * of this activity.
     */
    private boolean newLeadAlertPending =  true;

    /**
     * Handles two broadcast types, compared case-insensitively; any other type is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (newLeadAlertPending) {
                    newLeadAlertPending = false;
                    new AlertDialog.Builder(SurveyView.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(SurveyView.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This local shadows the accessToken field: the call screen gets the token carried
                // by the broadcast.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent incomingCallActivity = new Intent(SurveyView.this, IncomingCallActivity.class);
                incomingCallActivity.putExtra("accessToken", accessToken);
                incomingCallActivity.putExtra("room", room);
                incomingCallActivity.putExtra("groupName", groupName);
                incomingCallActivity.putExtra("notificationId", 0);
                incomingCallActivity.putExtra("groupId", groupId);
                incomingCallActivity.putExtra("isAdmin", isAdmin);
                incomingCallActivity.putExtra("senderUserName", senderUserName);
                incomingCallActivity.putExtra("callId", callId);
                startActivity(incomingCallActivity);
            }
        }
    };
    /**
     * companyId starts as "", while accessToken starts as null. A failed decryption closes the
     * screen before the URL is built.
     */
    private String accessToken = null, companyId = "", companyIdParam;
    private DeCryptor deCryptor;
    private byte[] accessTokenBytes, accessTokenIV, companyIdBytes, companyIdIV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(SurveyView.this);
        if (!sessionManager.getScreenshotEnabled()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window while the setting
            // is off.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.survey_view);
        if (getIntent() != null)
        {
            groupId = getIntent().getStringExtra("groupId");
            surveyId = getIntent().getStringExtra("surveyId");
            // groupName takes the "surveyName" extra and becomes the action-bar title.
            groupName = getIntent().getStringExtra("surveyName");
        }

        try {
            // API 23 and later store Base64 ciphertext plus IV, decrypted under the aliases
            // "accessToken" and "companyId"; older levels use the stored strings as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIV);

            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // The base address comes from the session rather than from the intent.
        liveUrl = sessionManager.getSurveyLiveURL();
        Objects.requireNonNull(getSupportActionBar()).setTitle(groupName);
        webView = findViewById(R.id.survey_webView);
        companyIdParam = companyId;
        // There is no leading "?", so the stored live URL must already end with one. Values are
        // joined without URL encoding, e.g. surveyId S1 and groupId G1 give
        // "param1=S1&param2=G1&param3=...&param4=...".
        queryParams = "param1="+surveyId+"&param2="+groupId+"&param3="+accessToken+"&param4="+companyIdParam;
        webView.setWebViewClient(new WebClient());
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The survey page gets JavaScript and DOM storage, while file access from the WebView
        // stays off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Starts the page at 90 percent scale.
        webView.setInitialScale(90);
        webView.loadUrl(liveUrl+queryParams);
    }

    /**
     * Returning false lets the WebView follow the page's links, next pages and redirects itself.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow closes the screen directly instead of going through back handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; registering in
        // onStart and unregistering in onStop keeps the receiver active only while the screen is
        // visible.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }
}
