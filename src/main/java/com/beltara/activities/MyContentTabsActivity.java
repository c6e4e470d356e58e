/*
 * Shows the user's documents in two tabs, own files and approvals, and keeps them in step with the
 * server through Retrofit calls. Each request builds a JSON body, stores a code in requestType and
 * enqueues with this activity as the callback. onResponse sorts replies by HTTP status and passes
 * 200 bodies to handleDocumentResponse, which either reloads the current tab after a delete, copy
 * or rename, or rebuilds the documents list and pushes it into the static views of the two tab
 * fragments. The static currentTab chooses which endpoint flag and which fragment is used.
 * onCreate decrypts the token and company id used by every call, and a receiver registered between
 * onStart and onStop reacts to in-app notifications.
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
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.beltara.R;
import com.beltara.UI.BottomNaigationViewHelper;
import com.beltara.UI.BottomSheetFragment;
import com.beltara.adapter.MyContentDocumentAdapter;
import com.beltara.adapter.MyContentDocumentApprovalAdapter;
import com.beltara.adapter.MyContentViewPagerAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.dialog.CopyDialog;
import com.beltara.dialog.RenameDialog;
import com.beltara.fragments.MyContentTabFragment;
import com.beltara.fragments.MyContentTabFragmentApproval;
import com.beltara.models.MyContentModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class MyContentTabsActivity extends AppCompatActivity implements Callback<ResponseBody>,
        BottomSheetFragment.DocumentItem, CopyDialog.CopyCallBack,RenameDialog.RenameCall,
        MyContentDocumentApprovalAdapter.MyContentDocApprovalCallback, MyContentDocumentAdapter.MyContentDocCallback {

    /**
     * Both adapters are built over this one list object. Each list (1002) response clears it and
     * refills it in place.
     */
    public List<MyContentModel> documents = new ArrayList<>();
    /**
     * Static. The share item of the bottom navigation reads its type, name, page count, parsed URL
     * and id, so it must hold the chosen document before share is pressed.
     */
    public static MyContentModel selectedContent;
    /**
     * Static. It is hidden whenever a navigation item is chosen or the pager changes page.
     */
    public static BottomNavigationView bottomNavigation;
    private MyContentDocumentAdapter documentAdapter;
    private MyContentDocumentApprovalAdapter approvalAdapter;
    private static final String tag = MyContentTabsActivity.class.getSimpleName();
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    /**
     * Code of the most recently started request: 1002 list, 1001 delete, 2 copy, 3 rename.
     * onResponse reads it when a reply arrives, not when the call was made, so the last request
     * started decides how any reply is handled.
     */
    private int requestType;
    private boolean leadDialogPending = true;

    /**
     * Static. 0 means the own-files tab and any other value means the approvals tab. It picks both
     * the load method (isSharedWithMe false or true) and which fragment's views are updated.
     */
    public static int currentTab = 0;
    SearchView searchView;
    private MenuItem importMenuItem;

    /**
     * Set once in onCreate and sent with every request as the company id and a "Bearer " token.
     * Both stay null if decryption throws.
     */
    private String accessToken = null, companyId = null;
    private DeCryptor decryptor;
    /**
     * Base64-decoded ciphertext and IV pairs read from the session and handed to the decryptor.
     */
    private byte[] encryptedAccessToken, accessTokenIv, encryptedCompanyId, companyIdIv;

    /**
     * Reacts to broadcasts with action "DASHBOARD_ACTIVITY" while the activity is started,
     * dispatching on the "type" extra.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // equalsIgnoreCase is called on the constant, so a missing "type" extra (null) simply
            // fails every test and nothing happens.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // leadDialogPending is never set back to true, so the lead dialog shows at most
                // once per activity instance.
                if( leadDialogPending )
                {
                    leadDialogPending = false;
                    new AlertDialog.Builder(MyContentTabsActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(MyContentTabsActivity.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();

                            }).setCancelable(false).show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // This local accessToken is the call's token from the broadcast and shadows the
                // session token field. The call extras are copied one to one onto the
                // incoming-call screen, with notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent incomingCallIntent = new Intent(MyContentTabsActivity.this, IncomingCallActivity.class);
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
                // The dialog can't be cancelled. Its only button logs out using the companyId
                // carried in the broadcast rather than the session's companyId.
                new AlertDialog.Builder(MyContentTabsActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutAndOpenPhoneLogin(intent.getStringExtra("companyId"))).setCancelable(false).show();
            }
        }
    };

    /**
     * Requests the own-files list (isSharedWithMe false). text filters by name, filterBy by
     * approval status ("" for all), and skip 0 always asks for the first page. The third argument
     * is only written to the log. requestType is set to 1002 before enqueueing so the reply is
     * parsed as a list. If building the JSON throws, the error is printed and no request is sent.
     */
    private void loadOwnDocuments(String text, String filterBy, String lineNumber) {

        Util.printLog(tag, "Line number : " + lineNumber);
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSharedWithMe", false);
            jsonObject.put("name", text);
            jsonObject.put("skip", 0);
            jsonObject.put("filterBy", filterBy);

            requestType = 1002;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.listDocuments(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as loadOwnDocuments but with isSharedWithMe true. It feeds the approvals tab,
     * and the reply is likewise handled as a 1002 list.
     */
    private void loadSharedDocuments(String text, String filterBy, String lineNumber) {

        Util.printLog(tag, "Line number : " + lineNumber);
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSharedWithMe", true);
            jsonObject.put("name", text);
            jsonObject.put("skip", 0);
            jsonObject.put("filterBy", filterBy);

            requestType = 1002;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.listDocuments(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failures are only logged. Lists, progress bars and dialogs are left unchanged.
     */
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Util.printLog(tag, "Exception : " + t.getMessage());
    }

    @Override
    @EverythingIsNonNull
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            switch (response.code()) {
                case 200:
                    // A 200 reply with no body goes on as "". Parsing that throws inside
                    // handleDocumentResponse: for a list this shows the no-data text, and for a
                    // delete, copy or rename it only skips the message.
                    String responseData = "";

                    if (response.body() != null) {
                        responseData = response.body().string();
                    }

                    handleDocumentResponse(responseData, response.code(), requestType);
                    break;
                // An unauthorized reply hands its error body to Util.logout. Nothing happens if
                // there is no error body.
                case 401:
                    if (response.errorBody() != null) {
                        Util.logout(this, response.errorBody().string());
                    }
                    break;
                // 406 hands the error body to Util.updatePrivacyPolicy.
                case 406:
                    if (response.errorBody() != null) {
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    }
                    break;
                // 412 and 500 both show the "message" field of the JSON error body. If that parse
                // fails it is only logged.
                case 412:
                case 500:
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jObj = new JSONObject(response.errorBody().string());
                            Util.displayMessage(jObj.getString("message"), MyContentTabsActivity.this);
                        }

                    } catch (Exception e) {
                        Util.printLog(tag, "Exception : " + e.getMessage());
                    }
                    break;
                // Any other code passes the error body to handleDocumentResponse, which acts only
                // on 200. A 404, for example, only reaches the trace stop.
                default:
                    if (response.errorBody() != null) {
                        handleDocumentResponse(response.errorBody().string(), response.code(), requestType);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out for the given company and sends the user to phone login. With no network it only
     * shows a message. Otherwise the window ignores touches until the callback clears
     * FLAG_NOT_TOUCHABLE, which happens on both failure and response.
     */
    private void logoutAndOpenPhoneLogin(String companyId) {
        try {

            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);

            } else {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The logout endpoint is sent an empty JSON-typed body; the company id and token
                // carry the request.
                RequestBody body = RequestBody.create(JSON, "");
                Call<ResponseBody> call = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    @EverythingIsNonNull
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MyContentTabsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog(tag, "Exception : " + t.getMessage());
                    }

                    @Override
                    @EverythingIsNonNull
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        MyContentTabsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Session data is cleared only for a successful reply with a body. A
                        // successful reply with no body just restores touches.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(MyContentTabsActivity.this);
                                Intent loginIntent = new Intent(MyContentTabsActivity.this, PhoneNumberKT.class);
                                loginIntent.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK empties the back stack, so back can't
                                // return to this screen after logout.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                                MyContentTabsActivity.this.finish();
                                MyContentTabsActivity.this.overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), MyContentTabsActivity.this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when responseCode is 200, choosing its work by connectionId. The manual trace must
     * be stopped on every exit, which is why the empty-list branch stops it before returning
     * early.
     */
    @AddTrace(name = "onResponseCallBackMyContent", enabled = true)
    public void handleDocumentResponse(String responseData, int responseCode, int connectionId) {

        Trace myTrace = FirebasePerformance.startTrace("onResponseCallBackMyContent");

        if (responseCode == 200) {
            Util.printLog(tag, "ConnectionID: " + connectionId);
            // Delete (1001), copy (2) and rename (3) all succeed the same way: the list of the
            // tab showing is reloaded, then the server's "message" is displayed.
            // The load sets requestType to 1002 before the message is parsed.
            if (connectionId == 3
                    || connectionId == 2 || connectionId == 1001) {
                if (MyContentTabsActivity.currentTab == 0) {
                    loadOwnDocuments("", "", "458");
                } else {
                    loadSharedDocuments("", "", "458");
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    Util.displayMessage(jsonObject.getString("message"), MyContentTabsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (connectionId == 1002) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // An empty result clears the list, builds fresh adapters over it, and on the
                    // current tab's fragment hides the progress bar, sets the adapter and shows
                    // the no-data text.
                    if(jsonObject.getInt("totalItems")==0){
                        documents.clear();


                        documentAdapter = new MyContentDocumentAdapter(true, MyContentTabsActivity.this, documents, this,this, this, this, companyId);
                        approvalAdapter = new MyContentDocumentApprovalAdapter(true, MyContentTabsActivity.this, documents, this, this, this, companyId);

                        if (MyContentTabsActivity.currentTab == 0) {
                            MyContentTabFragment.progressBar.setVisibility(View.GONE);
                            MyContentTabFragment.documentRecycler.setAdapter(documentAdapter);
                            MyContentTabFragment.noDataText.setVisibility(View.VISIBLE);
                        }
                        else{
                            MyContentTabFragmentApproval.progressBar.setVisibility(View.GONE);
                            MyContentTabFragmentApproval.noDataText.setVisibility(View.VISIBLE);
                            MyContentTabFragmentApproval.documentRecyclerView.setAdapter(approvalAdapter);
                        }

                        // The early return skips the stop at the end of the method, so the trace
                        // is stopped here.
                        myTrace.stop();
                        return;
                    }
                    // Both tabs' progress bars and no-data texts are hidden whatever the tab. An
                    // exception here is printed and parsing still goes on.
                    try{
                        MyContentTabFragment.progressBar.setVisibility(View.GONE);
                        MyContentTabFragment.noDataText.setVisibility(View.GONE);
                        MyContentTabFragmentApproval.progressBar.setVisibility(View.GONE);
                        MyContentTabFragmentApproval.noDataText.setVisibility(View.GONE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The list is cleared before parsing. Each entry needs every field read below,
                    // and a missing one makes getString throw a JSONException. For example, with
                    // three entries where the second lacks "type", documents keeps only the first,
                    // no adapter is set, and the catch shows no-data on both tabs.
                    documents.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("document");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MyContentModel content = new MyContentModel();
                        JSONObject data = jsonArray.getJSONObject(i);
                        content.setDocumentName(data.getString("documentName"));
                        content.setCreatedBy(data.getString("createdBy"));
                        content.setCreatedByName(data.getString("createdByName"));
                        content.setCreatedOn(data.getString("createdOn"));
                        content.setDocumentId(data.getString("documentId"));
                        content.setDocumentCategory(data.getString("documentCategory"));
                        content.setIsProcessed(data.getBoolean("isProcessed"));
                        content.setDocCategoryDueOn(data.getString("docCategoryDueOn"));
                        content.setDocApprovalStatus(data.getString("docApprovalStatus"));
                        content.setType(data.getString("type"));
                        content.setNoOfPages(data.getString("noOfPages"));
                        content.setParsedURL(data.getString("parsedURL"));
                        content.setS3FileURL(data.getString("s3FileURL"));
                        content.setDocumentCategoryId(data.getString("documentCategoryId"));

                        documents.add(content);

                        // Building this object also needs an integer "size" on each entry. If it
                        // is missing, getInt throws and the parse ends in the JSONException
                        // handler.
                        JSONObject repostObject = new JSONObject();
                        repostObject.put("name", data.getString("documentName"));
                        repostObject.put("id", data.getString("documentId"));
                        repostObject.put("type", data.getString("type"));
                        repostObject.put("createdBy", data.getString("createdBy"));
                        repostObject.put("groupOwnerName", data.getString("createdByName"));
                        repostObject.put("s3FileURL", data.getString("s3FileURL"));
                        repostObject.put("parsedURL", data.getString("parsedURL"));
                        repostObject.put("noOfPages", data.getString("noOfPages"));
                        repostObject.put("size", data.getInt("size"));
                        repostObject.put("createdOn", data.getString("createdOn"));
                        repostObject.put("isProcessed", data.getBoolean("isProcessed"));
                        repostObject.put("docApprovalStatus", data.getString("docApprovalStatus"));
                        repostObject.put("documentCategory", data.getString("documentCategory"));

                        repostObject.put("documentCategoryId", data.getString("documentCategoryId"));
                        repostObject.put("docCategoryDueOn", data.getString("docCategoryDueOn"));


                    }

                    // A new own-files adapter is built over the refilled list. The approvals tab
                    // gets the approvalAdapter already built over this same list field in onCreate
                    // or the empty-list branch.
                    documentAdapter = new MyContentDocumentAdapter(true, MyContentTabsActivity.this, documents, MyContentTabsActivity.this,this, MyContentTabsActivity.this, this, companyId);


                    if (MyContentTabsActivity.currentTab == 0) {
                        MyContentTabFragment.documentRecycler.setAdapter(documentAdapter);
                    }
                   else{

                        MyContentTabFragmentApproval.documentRecyclerView.setAdapter(approvalAdapter);
                    }

                } catch (JSONException e) {
                    MyContentTabFragment.progressBar.setVisibility(View.GONE);
                    MyContentTabFragment.noDataText.setVisibility(View.VISIBLE);
                    MyContentTabFragmentApproval.progressBar.setVisibility(View.GONE);
                    MyContentTabFragmentApproval.noDataText.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }


        }
        myTrace.stop();

    }

    /**
     * Delete request with code 1001. On a 200 reply handleDocumentResponse reloads the current tab
     * and shows the server's message. deleteDocumentFromSheet and deleteFromApprovals send the
     * same request through their own callback interfaces.
     */
    @Override
    public void deleteDocument(String id) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("documentId", id);

            requestType = 1001;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.deleteDocument(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the current tab with no name or status filter each time the screen comes back, so
     * changes made on the details, configuration or import screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyContentTabsActivity.currentTab == 0) {
            loadOwnDocuments("", "", "253");
        } else {
            loadSharedDocuments("", "", "255");
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver. It is paired with
     * the unregister in onStop, so notifications are handled only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, this.notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The receiver field is set when the object is created, so the check passes and each onStart
     * registration is undone here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.notificationReceiver != null) {
            this.unregisterReceiver(this.notificationReceiver);
        }
    }

    /**
     * Called from the bottom sheet. It sends the same 1001 delete as deleteDocument but logs
     * failures instead of printing a stack trace.
     */
    @Override
    public void deleteDocumentFromSheet(String id) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("documentId", id);

            requestType = 1001;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.deleteDocument(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            Util.printLog(tag, "Exception : " + e.getMessage());
        }
    }

    /**
     * The approvals adapter's delete callback. It sends the same 1001 delete as the other two
     * delete methods.
     */
    @Override
    public void deleteFromApprovals(String id) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("documentId", id);

            requestType = 1001;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.deleteDocument(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to copy docId under a new random UUID as the copy's file id, with the name
     * given. Code 2 makes a 200 reply reload the current tab and show the message.
     */
    @Override
    public void copyDocument(String docId, String name) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", docId);
            jsonObject.put("newFileId", UUID.randomUUID().toString());
            jsonObject.put("fileName", name);

            requestType = 2;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.copyDocument(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            Util.printLog(tag, "Exception : " + e.getMessage());
        }
    }

    /**
     * Renames docId to name. Code 3 makes a 200 reply reload the current tab and show the message.
     */
    @Override
    public void onRename(String docId, String name) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", docId);
            jsonObject.put("fileName", name);

            requestType = 3;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> call = apiInterface.renameDocument(companyId, body, "Bearer " + accessToken);
            call.enqueue(this);
        } catch (Exception e) {
            Util.printLog(tag, "Exception : " + e.getMessage());
        }
    }

    /**
     * Order matters: the API client and decrypted credentials must exist before the adapters are
     * built with companyId, and the menu items used by the page listener only exist after
     * onCreateOptionsMenu.
     */
    @Override
    @AddTrace(name = "onCreateMyContent", enabled = true)
    public void onCreate(Bundle savedInstanceState) {

        Trace myTrace = FirebasePerformance.startTrace("onCreateMyContent");

        super.onCreate(savedInstanceState);
        this.sessionManager = new SessionManager(MyContentTabsActivity.this);

        // Unless screenshots are enabled in the session, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        }

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);

        new EnCryptor();
        try {
            // Above API 22 the session holds Base64 ciphertext plus IV, decrypted under the
            // aliases "accessToken" and "companyId". On older versions the stored strings are used
            // directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        setContentView(R.layout.activity_mycontent_tab);

        documentAdapter = new MyContentDocumentAdapter(true, MyContentTabsActivity.this, documents, MyContentTabsActivity.this,this, MyContentTabsActivity.this, this, companyId);
        approvalAdapter = new MyContentDocumentApprovalAdapter(true, MyContentTabsActivity.this, documents, this, this, this, companyId);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.my_content);
        }

        // Every choice, including an unknown id that returns false, hides the bottom navigation
        // first.
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
            bottomNavigation.setVisibility(View.GONE);
            switch (item.getItemId()) {
                case R.id.details:
                    startActivity(new Intent(getApplicationContext(), MyContentDetails.class));

                    return true;
                case R.id.share:
                    // Builds the repost payload from selectedContent. The "audio", "video" and
                    // "images" types become DOC_AUDIO, DOC_VIDEO and DOC_IMAGE, and any other type
                    // stays DOC.
                    Intent intent = new Intent(MyContentTabsActivity.this, RepostActivity.class);
                    try {
                        String type = "DOC";
                        switch (selectedContent.getType()) {
                            case "audio":
                                type = "DOC_AUDIO";
                                break;
                            case "video":
                                type = "DOC_VIDEO";
                                break;
                            case "images":
                                type = "DOC_IMAGE";
                                break;
                        }

                        String file_name = selectedContent.getDocumentName();
                        String numberOfPage = selectedContent.getNoOfPages();
                        // The lowercased name is what is tested below and also what is sent as
                        // "data".
                        file_name = file_name.toLowerCase();
                        // Spreadsheet names send "0" pages: "Budget.XLSX" becomes "budget.xlsx",
                        // which ends with ".xlsx", so noOfPages is "0".
                        if( file_name.endsWith(".xls")||file_name.endsWith(".xlsx")||file_name.endsWith(".csv"))
                        {
                            numberOfPage = "0";
                        }

                        // Only DOC items get a thumbnail extension, and the tests use contains,
                        // not endsWith. "pdfguide.txt" contains "pdf" and gets ".pdf", while
                        // "notes.txt" matches nothing and gets ".html". Audio, video and image
                        // items send "".
                        String extensionType = "";
                        if( type.equalsIgnoreCase("DOC") )
                        {
                            if( file_name.contains("pdf"))
                                extensionType = ".pdf";
                            else if(file_name.contains("doc"))
                                extensionType= ".pdf";
                            else if(file_name.contains("docx"))
                                extensionType= ".pdf";
                            else if(file_name.contains("ppt"))
                                extensionType= ".pdf";
                            else if(file_name.contains("ppts"))
                                extensionType= ".pdf";
                            else if(file_name.contains("pptx"))
                                extensionType= ".pdf";
                            else
                                extensionType= ".html";
                        }
                        JSONObject payload = new JSONObject();
                        payload.put("type", type);
                        payload.put("data", file_name);
                        payload.put("thumbnail",extensionType);
                        payload.put("onlineURL", selectedContent.getParsedURL());
                        payload.put("fileId", selectedContent.getDocumentId());
                        payload.put("noOfPages", numberOfPage);
                        payload.put("version", 0);
                        intent.putExtra("repostData", payload.toString());
                        intent.putExtra("comingFrom", "Document");
                        // Opens the repost screen with request code 111, passing the payload as a
                        // JSON string under "repostData".
                        startActivityForResult(intent, 111);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                case R.id.config:
                    startActivity(new Intent(getApplicationContext(), MyContentConfiguration.class));


                    return true;
                case R.id.more:
                    // The sheet is given this activity, which implements
                    // BottomSheetFragment.DocumentItem.
                    BottomSheetFragment bottomSheetFragment = new BottomSheetFragment(MyContentTabsActivity.this, this, MyContentTabsActivity.this);
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

                    return true;
            }
            return false;
        };

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNaigationViewHelper.disableShiftMode(bottomNavigation);

        ViewPager viewPager = findViewById(R.id.viewpager);

        // Fragment order fixes the tab positions: position 0 is own files and position 1 is
        // approvals, which is what currentTab stores.
        MyContentViewPagerAdapter adapter = new MyContentViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyContentTabFragment(), getString(R.string.txt_my_files));
        adapter.addFragment(new MyContentTabFragmentApproval(), getString(R.string.txt_approvals));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MyContentTabsActivity.currentTab = position;
                if (position == 0) {
                    importMenuItem.setVisible(true);
                    loadOwnDocuments("", "", "223");

                } else {
                    importMenuItem.setVisible(false);
                    loadSharedDocuments("", "", "226");
                }
                // The search text is cleared without submitting, so the new tab starts unfiltered
                // by name.
                searchView.setQuery("", false);
                searchView.clearFocus();
                MyContentTabsActivity.bottomNavigation.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        myTrace.stop();

    }

    /**
     * Keeps the import item for the page listener. The search listener reloads the current tab
     * with the typed text on every change, without a status filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.my_content_menu, menu);

        importMenuItem = menu.findItem(R.id.my_content_import);
        MenuItem searchMenuItem = menu.findItem(R.id.my_content_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Replaces the search close button's icon with the app's cancel image.
        closeButton.setImageResource(R.mipmap.cancel);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (MyContentTabsActivity.currentTab == 0) {
                    loadOwnDocuments(query, "", "428");
                } else {
                    loadSharedDocuments(query, "", "430");
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles home, import, search and filter. It returns false even for items it handled.
     */
    @Override
    @AddTrace(name = "onOptionsItemSelectedMyContent", enabled = true)
    public boolean onOptionsItemSelected(MenuItem item) {

        Trace myTrace = FirebasePerformance.startTrace("onOptionsItemSelectedMyContent");

        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.my_content_import:
                startActivity(new Intent(getApplicationContext(), ImportingContent.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                break;
            // Each search change sends a new list request, and replies are applied in the order
            // they arrive.
            case R.id.my_content_search:
                // Replaces the listener set in onCreateOptionsMenu with one that also reloads the
                // current tab's list on each change of text.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        if (MyContentTabsActivity.currentTab == 0) {
                            loadOwnDocuments(query, "", "428");
                        } else {
                            loadSharedDocuments(query, "", "430");
                        }
                        return true;
                    }
                });
                break;
            case R.id.my_content_filter:
                // The popup anchors on the filter item's view. The approvals tab gets an extra
                // "deleted" choice (id 5).
                View menuItemView = findViewById(R.id.my_content_filter);
                PopupMenu popupMenu = new PopupMenu(MyContentTabsActivity.this, menuItemView);
                if (MyContentTabsActivity.currentTab == 0) {
                    popupMenu.getMenu().add(0, 0, 0, getString(R.string.txt_all_files));
                    popupMenu.getMenu().add(1, 1, 1, getString(R.string.pending));
                    popupMenu.getMenu().add(2, 2, 2, getString(R.string.txt_in_progress));
                    popupMenu.getMenu().add(3, 3, 3, getString(R.string.approved));
                    popupMenu.getMenu().add(4, 4, 4, getString(R.string.txt_declined));

                } else {

                    popupMenu.getMenu().add(0, 0, 0, getString(R.string.txt_all_files));
                    popupMenu.getMenu().add(1, 1, 1, getString(R.string.pending));
                    popupMenu.getMenu().add(2, 2, 2, getString(R.string.txt_in_progress));
                    popupMenu.getMenu().add(3, 3, 3, getString(R.string.approved));
                    popupMenu.getMenu().add(4, 4, 4, getString(R.string.txt_declined));
                    popupMenu.getMenu().add(5, 5, 5, getString(R.string.txt_deleted));

                }

                popupMenu.show();
                // Item ids map to filterBy values: 0 "", 1 "pending", 2 "inprogress", 3
                // "approved", 4 "disapproved", 5 "deleted". Every choice sends an empty name, so a
                // filter drops any search text from the request.
                popupMenu.setOnMenuItemClickListener(item1 -> {
                    switch (item1.getItemId()) {
                        case 0:
                            if (MyContentTabsActivity.currentTab == 0) {
                                loadOwnDocuments("", "", "342");
                            } else {
                                loadSharedDocuments("", "", "344");
                            }
                            break;
                        case 1:
                            if (MyContentTabsActivity.currentTab == 0) {
                                loadOwnDocuments("", "pending", "239");
                            } else {
                                loadSharedDocuments("", "pending", "351");
                            }
                            break;
                        case 2:
                            if (MyContentTabsActivity.currentTab == 0) {
                                loadOwnDocuments("", "inprogress", "356");
                            } else {
                                loadSharedDocuments("", "inprogress", "358");
                            }
                            break;
                        case 3:
                            if (MyContentTabsActivity.currentTab == 0) {
                                loadOwnDocuments("", "approved", "363");
                            } else {
                                loadSharedDocuments("", "approved", "365");
                            }
                            break;

                        case 4:
                            if (MyContentTabsActivity.currentTab == 0) {
                                loadOwnDocuments("", "disapproved", "370");
                            } else {
                                loadSharedDocuments("", "disapproved", "372");
                            }
                            break;
                        case 5:
                            if (MyContentTabsActivity.currentTab == 0) {
                                loadOwnDocuments("", "deleted", "377");
                            } else {
                                loadSharedDocuments("", "deleted", "379");
                            }
                            break;
                    }
                    return false;
                });
                break;
            default:
                break;

        }
        myTrace.stop();

        return false;
    }

    /**
     * Also reached from the home button, and applies a slide transition as the screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

}
