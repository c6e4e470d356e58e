/*
 * Hosts a full-screen document or doubt preview. onCreate reads the stored session token and
 * company id, copies the launch extras into fields, titles the toolbar, adds DoubtFragment under
 * the tag DOUBT_FRAGMENT and reports the file as seen to the server. The activity itself is the
 * Retrofit callback: onResponse dispatches by HTTP status and hands 200 and unlisted codes to
 * forwardResponseToFragment together with pendingRequestCode, which decides whether DoubtFragment
 * gets the reply. A broadcast receiver registered between onStart and onStop reacts to lead,
 * incoming video call and archived team notifications, and the last of these drives
 * logoutFromCompany through the same onResponse path.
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
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.fragments.AskDoubtFragment;
import com.beltara.fragments.DoubtFragment;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * This activity shows a doubt preview in DoubtFragment and forwards permission results to AskDoubtFragment.
 */

public class AskDoubt extends AppCompatActivity implements Callback<ResponseBody> {
    public static JSONObject pendingJson;
    /**
     * Handles broadcasts on the DASHBOARD_ACTIVITY action, choosing by the type extra compared
     * ignoring case; any other type is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // leadDialogPending lets the new lead dialog appear once per activity instance, so
                // later lead broadcasts are ignored even if the first dialog was cancelled.
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new androidx.appcompat.app.AlertDialog.Builder(AskDoubt.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(AskDoubt.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false).show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // Copies each call extra to IncomingCallActivity; notificationId is fixed at 0 and
                // a missing isAdmin becomes false.
                Intent callIntent = new Intent(AskDoubt.this, IncomingCallActivity.class);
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
                // The dialog cannot be dismissed without OK, and OK logs out of the company named
                // in the broadcast's companyId extra, not the decrypted companyId field.
                new androidx.appcompat.app.AlertDialog.Builder(AskDoubt.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutFromCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false).show();
            }
        }
    };
    public JSONObject dataJson;
    private APIInterface apiInterface;
    private String type;
    private String data;
    private String dataOnline;
    private String dateTime;
    private String uuid;
    private String title;

    private String extension;

    /**
     * Starts empty, so a failed decryption in onCreate leaves the authorization header as just
     * "Bearer ".
     */
    private String accessToken = "";

    private SessionManager sessionManager;

    private byte[] encryptedAccessToken, encryptedCompanyId, accessTokenIv, companyIdIv;
    private DeCryptor decryptor;
    private String groupId, senderUserId;
    /**
     * onResponse reads this field when a reply arrives, not when its call started; the code-8 call
     * sets it only while its own reply is being handled.
     */
    private int pendingRequestCode;
    private AskDoubtFragment askDoubtFragment;

    /**
     * Stays empty if decryption throws before it is set, and is then sent as the company id of the
     * seen-status call.
     */
    private String companyId = "";
    private int noOfPages;

    private boolean leadDialogPending = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-down exit after the default back handling has finished the activity.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /*
     * This method is called when the activity is created. The activity is called and populated in this method.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sessionManager = new SessionManager(this);
        // When screenshots are disabled in the session, FLAG_SECURE is set before the layout is
        // inflated, which keeps the window out of screenshots and non-secure displays.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.ask_doubt);

        apiInterface = APIClient.createServerRetrofit(this)
                .create(APIInterface.class);

//Stored session values are decrypted only above API 22
        new EnCryptor();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                // The stored token and its IV are Base64 strings; both are decoded to bytes and
                // decrypted under the "accessToken" alias, and the company id is handled the same
                // way under "companyId".
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);

            } else {
                // On API 22 and below the session holds these values as plain text.
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            // A decode or decrypt failure is only logged, so later requests use whatever was set
            // before the throw; for example, both values stay empty if the first decode fails.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("type")) {
                type = getIntent().getStringExtra("type");
            }

            if (getIntent().hasExtra("data")) {
                data = getIntent().getStringExtra("data");
            }

            if (getIntent().hasExtra("dataOnline")) {
                dataOnline = getIntent().getStringExtra("dataOnline");
            }

            if (getIntent().hasExtra("dateTime")) {
                dateTime = getIntent().getStringExtra("dateTime");
            }

            if (getIntent().hasExtra("uuid")) {
                uuid = getIntent().getStringExtra("uuid");
            }

            if (getIntent().hasExtra("groupId")) {
                groupId = getIntent().getStringExtra("groupId");
            }
            if (getIntent().hasExtra("senderUserId")) {
                senderUserId = getIntent().getStringExtra("senderUserId");
            }
            // A missing noOfPages stays 0.
            if (getIntent().hasExtra("noOfPages")) {
                noOfPages = getIntent().getIntExtra("noOfPages", 0);
            }
            if (getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }
            if (getIntent().hasExtra("extension"))
                extension = getIntent().getStringExtra("extension");
            //Setting up the tool bar title

            if (getSupportActionBar() != null) {
                // The title is used only for type DOC, compared ignoring case, and only when it is
                // non-empty; type "doc" with title "Notes" shows Notes, while any other type shows
                // the preview string.
                if("DOC".equalsIgnoreCase(type)){
                    if(title != null && title.length()>0)
                         getSupportActionBar().setTitle(title);
                    else
                        getSupportActionBar().setTitle(R.string.preview);
                }else {
                    getSupportActionBar().setTitle(R.string.preview);
                }

            }

        }


        //Adding fragments to the activity; when it is recreated, the fragment manager restores them
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment, DoubtFragment.newInstance(type, data, dataOnline, dateTime, uuid, noOfPages, groupId, senderUserId, title,extension),
                    "DOUBT_FRAGMENT").commit();

        pendingJson = new JSONObject();
        try {
            // When offline, only a message is shown, and the seen status is not sent for this
            // launch.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), AskDoubt.this);
            } else {
                // The seen-status body carries fileId and groupId; with org.json, a null uuid or
                // groupId removes that key instead of sending null.
                JSONObject data = new JSONObject();
                data.put("fileId", uuid);
                data.put("groupId", groupId);
                // Set before enqueue so the reply arrives tagged 2, one of the codes that
                // forwardResponseToFragment passes on to DoubtFragment.
                pendingRequestCode = 2;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
                Call<ResponseBody> fileSeenCall = apiInterface.getDocumentPageSeenStatus(companyId, body, "Bearer " + accessToken);
                fileSeenCall.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed so it gets the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODE) {
            // Results for Constants.REQUEST_CODE go to the fragment tagged ASK_DOUBT_FRAGMENT; if
            // none is attached the result is dropped, and every other code goes to the default
            // handling.
            askDoubtFragment = (AskDoubtFragment) getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT");
            if (askDoubtFragment != null) {
                askDoubtFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        Util.printLog("check", "ask doubt permsision request done.");
    }


    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        try {
            // Each body is read once with string(). 200 and unlisted codes go to
            // forwardResponseToFragment with pendingRequestCode, while 401, 406, 412 and 500 are
            // handled here and never reach the fragment.
            switch (response.code()) {
                case 200:
                    forwardResponseToFragment(response.body() != null ? response.body().string() : "", response.code(), pendingRequestCode);
                    break;

                case 401:
                    Util.logout(AskDoubt.this, response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                case 406:
                    Util.updatePrivacyPolicy(AskDoubt.this,response.errorBody() != null ? response.errorBody().string() : "");
                    break;

                case 412:
                case 500:
                    if (response.errorBody() != null) {
                        // 412 and 500 error bodies are parsed as JSON and their message field is
                        // shown; a missing field or a non-JSON body throws and lands in the catch
                        // below.
                        JSONObject errorJSONObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(errorJSONObject.getString("message"), this);
                    }
                    break;
                default:
                    // For example, a 404 on the seen-status call passes the error body, 404 and
                    // request code 2 to DoubtFragment.handleResponse.
                    forwardResponseToFragment(response.errorBody() != null ? response.errorBody().string() : "", response.code(), pendingRequestCode);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Retrofit failure responses are ignored.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable e) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so other apps cannot reach the receiver, and it listens only
        // while the activity is started.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart; without it, the receiver would stay registered
        // after the activity stops.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    public void forwardResponseToFragment(String data, int responseCode, int requestCode) {
        // Looks up the fragment by the tag it was added under in onCreate; if the lookup returns
        // null, the reply is dropped.
        DoubtFragment doubtFragment = (DoubtFragment) getSupportFragmentManager().findFragmentByTag("DOUBT_FRAGMENT");
        // Only codes 0, 1 and 2 reach DoubtFragment, so replies to the code-8 call from
        // logoutFromCompany are dropped here even on 200.
        if (requestCode == 0 || requestCode == 1 || requestCode == 2) {

            if (doubtFragment != null) {
                doubtFragment.handleResponse(data, responseCode, requestCode);
            }
        }
    }

    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {

                // The logout request sends an empty JSON body with the current bearer token.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> logoutCall = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);
                logoutCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // The code is swapped to 8 only while the shared onResponse runs and is
                        // then restored, so the seen-status code is back in place afterwards. A
                        // 401 here still triggers Util.logout, while a 200 is dropped by
                        // forwardResponseToFragment.
                        int previousCode = pendingRequestCode;
                        pendingRequestCode = 8;
                        AskDoubt.this.onResponse(call, response);
                        pendingRequestCode = previousCode;
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable e) {
                        // Failures go to the activity's empty onFailure, so a failed logout shows
                        // nothing.
                        AskDoubt.this.onFailure(call, e);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
