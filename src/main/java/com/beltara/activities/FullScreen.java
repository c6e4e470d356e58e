/*
 * Shows one page of a multi-page document at a time in a WebView, and lets the user step through
 * the pages from the options menu. onCreate reads the URL prefix, document name, starting page and
 * page count from the launching intent, builds a page URL from them and loads it. Next and
 * Previous rebuild the URL for the new page the same way. While a page loads, a progress bar is
 * shown and the window ignores touches until WebClient reports that the page has finished. Between
 * onStart and onStop, a receiver handles app broadcasts for new leads, incoming video calls and
 * archived teams; an archived team logs the user out through the server API using the access token
 * read in onCreate.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FullScreen extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * baseUrl is the prefix to which the page number and extension are appended. baseLiveUrl comes
     * from the session and is used only when WebClient intercepts navigation inside a page.
     */
    private String baseUrl = "", baseLiveUrl, currentUrl = "", documentName = "";
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private DeCryptor deCryptor;
    private byte[] encryptedAccessToken, accessTokenIv;
    private byte[] encryptedCompanyId, companyIdIv;
    private String accessToken;
    /**
     * The menu handlers move currentPage by one and keep it between 1 and noOfPages.
     */
    private Integer noOfPages = 0, currentPage = 1;
    private boolean canShowLeadDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(FullScreen.this);
        // When screenshots are disabled in the session, FLAG_SECURE blocks screenshots and screen
        // capture of this window.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.fullscreen);
        apiInterface = APIClient.createServerRetrofit(FullScreen.this).create(APIInterface.class);
        EnCryptor enCryptor = new EnCryptor();
        try {
            // On API 23 and above, the token and company id are stored Base64-encoded. Each is
            // decoded together with its IV and passed to DeCryptor. Below that level, they are
            // read as stored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                String companyId = deCryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                String companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        baseLiveUrl = sessionManager.getbaseLiveURL();
        // Each extra is read only if present, so a missing one keeps the field default: empty
        // baseUrl and documentName, currentPage 1 and noOfPages 0.
        if (getIntent() != null) {
            if (getIntent().hasExtra("baseURL")) {
                baseUrl = getIntent().getStringExtra("baseURL");
            }
            if (getIntent().hasExtra("documentName")) {
                documentName = getIntent().getStringExtra("documentName");
            }

            if (getIntent().hasExtra("count")) {
                currentPage = getIntent().getIntExtra("count", 0);
            }
            if (getIntent().hasExtra("noOfPages")) {
                noOfPages = getIntent().getIntExtra("noOfPages", 0);
            }
        }

        // An empty prefix cannot name any page, so a toast is shown and the activity is finished.
        if (baseUrl != null && baseUrl.length() == 0) {
            Util.displayMessageToast(getString(R.string.txt_invalid_file), FullScreen.this);
            finish();
        }


        webView = findViewById(R.id.web);

        // With a single page, the URL carries no page number. A prefix X becomes X.pdf inside the
        // embedded viewer, or X.html for anything else.
        if (noOfPages == 1) {
            // Extensions are matched as substrings anywhere in documentName. PDF, Word and
            // PowerPoint names are loaded as a PDF through the embedded viewer, with the page URL
            // passed as its url parameter.
            if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                currentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + ".pdf";
            } else if (documentName.contains(".xls") || (documentName.contains(".xlsx"))) {
                currentUrl = baseUrl + ".html";
            } else {
                currentUrl = baseUrl + ".html";
            }
            webView.loadUrl(currentUrl);
            noOfPages = 1;
        } else {
            // On first load, PDF-type pages go through the embedded gview viewer. Next and
            // Previous load them the same way.
            if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                // With prefix X and currentPage 3, this gives X3.pdf inside the viewer, or X3.html
                // on the other two branches.
                currentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + currentPage + ".pdf";
            } else if (documentName.contains(".xls") || (documentName.contains(".xlsx"))) {
                currentUrl = baseUrl + currentPage + ".html";
            } else {
                currentUrl = baseUrl + currentPage + ".html";
            }
            webView.loadUrl(currentUrl);
        }
        // The title shows the position as current/total, for example 3/5.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(currentPage + "/" + noOfPages);
        }
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden. JavaScript is on so
        // the viewer and the HTML pages can run scripts, and file access is turned off.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // The page starts at 90 percent scale.
        webView.setInitialScale(90);
        // WebClient hides the progress bar and restores touch once each page finishes loading.
        webView.setWebViewClient(new WebClient());
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the Next and Previous items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.full_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                // Next acts only below the last page; on page 5 of 5 it does nothing.
                if (currentPage < noOfPages) {
                    currentPage = currentPage + 1;
                    progressBar.setVisibility(View.VISIBLE);
                    // Touches stay blocked until WebClient.onPageFinished clears this flag, so a
                    // second tap cannot start another load partway through.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                        currentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + currentPage + ".pdf";
                    } else if (documentName.contains(".xls") || (documentName.contains(".xlsx"))) {
                        currentUrl = baseUrl + currentPage + ".html";
                    } else {
                        currentUrl = baseUrl + currentPage + ".html";
                    }
                    webView.loadUrl(currentUrl);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(currentPage + "/" + noOfPages);
                    }
                }
                break;
            case R.id.previous:
                // Previous stops at page 1, so the page number never drops below it from here.
                if (currentPage > 1) {
                    currentPage = currentPage - 1;
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                        currentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + currentPage + ".pdf";
                    } else if (documentName.contains(".xls") || (documentName.contains(".xlsx"))) {
                        currentUrl = baseUrl + currentPage + ".html";
                    } else {
                        currentUrl = baseUrl + currentPage + ".html";
                    }
                    webView.loadUrl(currentUrl);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(currentPage + "/" + noOfPages);
                    }
                }
                break;
            // The up button behaves like Back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ones no case handles.
        return true;
    }

    /**
     * An inner class, so it can reach the activity's progress bar, window, currentPage and
     * baseLiveUrl.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        // Navigation inside the page is redirected to the current page on the live server
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            // Returning true stops the WebView from following the original link after the
            // replacement load has started.
            view.loadUrl(baseLiveUrl + String.valueOf(currentPage) + ".html");
            return true;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so broadcasts arrive only while the activity is
        // started. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, systemReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each unregister pairs with the registration made in onStart.
        if (systemReceiver != null) {
            unregisterReceiver(systemReceiver);
        }
    }

    /**
     * Dispatches on the type extra, compared without regard to case. Any other type, or a missing
     * one, is ignored.
     */
    BroadcastReceiver systemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The flag starts true and is cleared when the dialog is shown, so repeated
                // broadcasts do not stack dialogs. Both View and Cancel set it back to true.
                if (canShowLeadDialog) {
                    canShowLeadDialog = false;
                    // The dialog cannot be dismissed by Back or by an outside tap, so one of its
                    // two buttons must be pressed before the flag resets.
                    new AlertDialog.Builder(FullScreen.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                canShowLeadDialog = true;
                                Intent leadInvitation = new Intent(FullScreen.this, LeadInvitationActivity.class);
                                startActivity(leadInvitation);
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                canShowLeadDialog = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call extras onto an intent for IncomingCallActivity. This local
                // accessToken hides the field and holds the token sent with the broadcast.
                String accessToken = intent.getStringExtra("accessToken");
                String roomId = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                // The "isAdmin" extra is read into isAdmin and forwarded unchanged under the
                // same key.
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String mCallId = intent.getStringExtra("callId");
                Intent incomingCallIn = new Intent(FullScreen.this, IncomingCallActivity.class);
                incomingCallIn.putExtra("accessToken", accessToken);
                incomingCallIn.putExtra("room", roomId);
                incomingCallIn.putExtra("groupName", groupName);
                // notificationId is fixed at 0 for calls started from this screen.
                incomingCallIn.putExtra("notificationId", 0);
                incomingCallIn.putExtra("groupId", groupId);
                incomingCallIn.putExtra("isAdmin", isAdmin);
                incomingCallIn.putExtra("senderUserName", senderUserName);
                incomingCallIn.putExtra("callId", mCallId);
                startActivity(incomingCallIn);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This dialog has only OK and cannot be cancelled, so the user can only proceed to
                // logout. The company id comes from the broadcast, not from the session.
                new AlertDialog.Builder(FullScreen.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok),
                                (dialog, which) -> {
                                    logoutCompany(intent.getStringExtra("companyId"));
                                })

                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * Logs the user out of the given company on the server. On a successful response with a body,
     * it clears local session data and restarts at the phone number screen.
     */
    private void logoutCompany(String companyId) {
        try {
            // Without a network, only a message is shown and no request is made.
            if (!ConnectionUtil.isNetworkAvailable(FullScreen.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), FullScreen.this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The request carries an empty JSON body, and the access token read in onCreate
                // goes in a Bearer header.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // Both callbacks first hide the progress bar and restore touch, so the
                        // screen is usable whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // A successful response with a null body leaves the user on this
                            // screen with no message.
                            if (response.body() != null) {
                                Util.clearSessionData(FullScreen.this);
                                Intent phoneNumber = new Intent(FullScreen.this, PhoneNumberKT.class);
                                phoneNumber.putExtra("mComing", "logout");
                                // NEW_TASK together with CLEAR_TASK drops the activities already
                                // in the task, so Back cannot return to screens of the logged-out
                                // session.
                                phoneNumber.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(phoneNumber);
                                finish();
                                // The slide-down animation replaces the default exit transition
                                // for this screen.
                                overridePendingTransition(R.anim.stay_still,
                                        R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), FullScreen.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.displayMessage(getString(R.string.something_went_wrong), FullScreen.this);
                    }
                });
            }
        } catch (Exception e) {
            // An exception while building or queueing the request is only printed.
            e.printStackTrace();
        }
    }


}
