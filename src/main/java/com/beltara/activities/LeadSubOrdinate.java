/*
 * Shows the current user's subordinates in a single-choice list and lets the user pick one, either
 * to hand the pick back to the calling screen or to assign a lead to that person on the server.
 * Each request to this activity's own callback sets requestType just before it is queued.
 * onResponse then sorts replies by HTTP status and passes successful bodies to handleApiResponse,
 * which uses requestType to choose between filling the list and closing after an assignment.
 * Credentials are decoded once in onCreate and reused by every request. A receiver registered
 * between onStart and onStop shows dialogs or opens screens when certain in-app broadcasts arrive.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.LeadSubOrdinateAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.LeadSubOrdinateModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class LeadSubOrdinate extends AppCompatActivity implements View.OnClickListener, LeadSubOrdinateAdapter.FabButtonVisible, Callback<ResponseBody> {
    private static final String TAG = LeadSubOrdinate.class.getSimpleName();
    private LeadSubOrdinateAdapter subOrdinateAdapter;
    public ImageView forwardButton;
    /**
     * Not reset when fetchSubOrdinates runs again, so grouping continues from the last row of the
     * previous fetch within the same activity instance.
     */
    private String lastFirstChar = " ";
    /**
     * leadId comes from the launching intent; userId, userName and dpUrl are overwritten by
     * onSelectionChanged and keep their last values after the selection is cleared.
     */
    private String leadId = "",userId="";
    private String userName="";
    private String dpUrl;
    private String leadName = "";
    private String comingFrom = "";
    /**
     * One shared field for every request, so it always names the most recently queued call;
     * onResponse reads it when that reply arrives.
     */
    private int requestType;
     /**
      * Base64-decoded ciphertext and IV pairs, read from the session only on API 23 and above.
      */
     private byte[] accessTokenBytes, accessTokenIv;
    private byte[] companyIdBytes, companyIdIv;
    /**
     * Starts true; the first new-lead broadcast flips it to false, and each later one returns
     * early, so at most one such dialog appears per activity instance.
     */
    private boolean newLeadAlertShown=true;

    private APIInterface apiInterface;
    /**
     * Both stay null if decoding throws in onCreate, and string concatenation then puts "null"
     * into the Bearer header.
     */
    private String accessToken = null;
    private String companyId = null;
    private ProgressBar progressBar;
    private DeCryptor decryptor;

    /**
     * Branches on the "type" extra, compared without regard to case; a broadcast with any other
     * type, or none, is ignored.
     */
    BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Calling equalsIgnoreCase on the literal means a missing "type" extra compares as
            // false instead of throwing.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {

                if(newLeadAlertShown){

                    newLeadAlertShown=false;
                }else {

                    return;
                }


                // Not cancelable, so the user must choose either View, which opens the invitation
                // screen, or Cancel.
                new AlertDialog.Builder(LeadSubOrdinate.this,R.style.AlertDialogTheme)

                        .setTitle(R.string.new_lead_assigned)
                        .setPositiveButton(getString(R.string.view), (dialog, which) -> {

                            startActivity(new Intent(LeadSubOrdinate.this, LeadInvitationActivity.class));
                        })
                        .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setCancelable(false)
                        .show();


            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // Each call extra is copied across unchanged, and notificationId is fixed at 0.
                Intent openActivity = new Intent(LeadSubOrdinate.this, IncomingCallActivity.class);
                openActivity.putExtra("accessToken", accessToken);
                openActivity.putExtra("room", room);
                openActivity.putExtra("groupName", groupName);
                openActivity.putExtra("notificationId", 0);
                openActivity.putExtra("groupId", groupId);
                openActivity.putExtra("isAdmin", isAdmin);
                openActivity.putExtra("senderUserName", senderUserName);
                openActivity.putExtra("callId", callId);
                startActivity(openActivity);


            }

            else if("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))){

                // OK uses the companyId carried in the broadcast, not the decoded field, so it
                // leaves the company named by the sender.
                new AlertDialog.Builder(LeadSubOrdinate.this,R.style.AlertDialogTheme)

                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutFromCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }

        }
    };

    /**
     * Posts an empty JSON-typed body to leaveCompany. A successful reply with a body clears the
     * session and restarts at the phone-number screen; any other reply only hides the progress bar
     * or shows a message.
     */
    private void logoutFromCompany(String companyId) {
        try {

            if(!ConnectionUtil.isNetworkAvailable(this)){
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            }else {

                progressBar.setVisibility(View.VISIBLE);
                // Blocks touches while the call runs; both callbacks clear the flag so the screen
                // becomes usable again on success or failure.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

                );

                // The content is an empty string, not "{}", unlike the body that fetchSubOrdinates
                // sends.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.leaveCompany(companyId, body, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // A 2xx reply with no body only hides the progress bar, so the user
                            // stays signed in.
                            if (response.body() != null) {

                                Util.clearSessionData(LeadSubOrdinate.this);
                                Intent intent = new Intent(LeadSubOrdinate.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK drops every existing activity in the
                                // task, so Back cannot return to screens from the old session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);

                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), LeadSubOrdinate.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Failure is only logged; the user sees no message.
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // requestType 1000: subordinate list, 1011: lead assignment
    private void handleApiResponse(String response, int code, int requestType) {
        // Runs for every handled reply, including error bodies passed in from onResponse's default
        // branch, so the user has to select again after any reply.
        forwardButton.setVisibility(View.INVISIBLE);

        switch (requestType) {
            case 1000:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Without a "response" key the list is left unchanged.
                    if (jsonObject.has("response")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("response");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A row missing any of the seven keys throws JSONException and ends
                            // the loop. Rows already added stay in allUsers, but the copy into
                            // subOrdinates below is skipped.
                            addSubOrdinateModel(jsonArray, i);
                        }
                        // Empties subOrdinates and then copies in allUsers, so both end up
                        // holding the same rows after every fetch.
                        subOrdinateAdapter.subOrdinates.removeAll(subOrdinateAdapter.subOrdinates);
                        subOrdinateAdapter.subOrdinates.addAll(subOrdinateAdapter.allUsers);
                        subOrdinateAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Shows the server's "response" text, returns leadId to the caller with RESULT_OK and
            // closes the screen.
            case 1011:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("response")) {
                        String message=jsonObject.getString("response");
                        Util.displayMessage(message, LeadSubOrdinate.this);
                        Intent intent=new Intent();
                        intent.putExtra("leadId", leadId);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reads seven string fields from row i and adds the model to allUsers only; handleApiResponse
     * copies allUsers into subOrdinates after the loop.
     */
    private void addSubOrdinateModel(JSONArray jsonArray, int i) throws JSONException {
        LeadSubOrdinateModel model = new LeadSubOrdinateModel();
        model.setUserId(jsonArray.getJSONObject(i).getString("userId"));
        model.setUserName(jsonArray.getJSONObject(i).getString("userName"));
        model.setMobileCountryCode(jsonArray.getJSONObject(i).getString("mobileCountryCode"));
        model.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
        model.setDesignation(jsonArray.getJSONObject(i).getString("designation"));
        model.setDpUrlThumbnail(jsonArray.getJSONObject(i).getString("dpUrlThumbnail"));
        model.setDpUrl(jsonArray.getJSONObject(i).getString("dpUrl"));

        // The first character of the trimmed name is compared case-insensitively with the previous
        // row's, so the list is expected to arrive already sorted by name. For example, "Anil",
        // "amit", "Bina" get first-char flags 1, 0, 1. Because the initial " " can never equal a
        // trimmed first character, the first row always gets 1. A blank userName is treated as
        // having an empty first character.
        String trimmedName = jsonArray.getJSONObject(i).getString("userName").trim();
        // A name with only spaces becomes "" here, so consecutive blank names share one group.
        String firstChar = trimmedName.isEmpty() ? "" : String.valueOf(trimmedName.charAt(0));
        if (!lastFirstChar.equalsIgnoreCase(firstChar)) {
            lastFirstChar = firstChar;
            model.setFirstChar(1);
        } else {
            model.setFirstChar(0);
        }
        subOrdinateAdapter.allUsers.add(model);
    }

    /**
     * The loop overwrites the fields on each entry, so with several checked items the values of
     * the last entry the map returns win. An empty map hides the button with GONE, which frees its
     * layout space, while handleApiResponse only makes it INVISIBLE.
     */
    @Override
    public void onSelectionChanged(Map<String, LeadSubOrdinateModel> checkedItems) {
        if (checkedItems.size() > 0) {
            forwardButton.setVisibility(View.VISIBLE);
            for (Map.Entry<String, LeadSubOrdinateModel> entry : checkedItems.entrySet()) {
                 userId = entry.getValue().getUserId();
                userName = entry.getValue().getUserName();
                 dpUrl = entry.getValue().getDpUrl();
            }
        } else {
            forwardButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() starts finishing the activity.
        Intent intent=new Intent();
        intent.putExtra("leadId", leadId);

        // leadId is returned unchanged, so the caller gets RESULT_OK even though nothing was
        // assigned.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
        // Applies the same slide-out animation used by the other exit paths.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the forward button is handled; any other view id is ignored.
        switch (view.getId()) {

            case R.id.forward:
                // When opened from "CustomerDetailForAdmin", the choice is sent to the server and
                // the reply decides whether the screen closes; every other caller gets the pick
                // back at once with no network call.
                if(comingFrom.equalsIgnoreCase("CustomerDetailForAdmin")){

                    try {

                        if(!ConnectionUtil.isNetworkAvailable(this))
                        {
                            Util.displayMessage(getString(R.string.no_internet_connection), this);
                        }else {
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

                            );

                            // Produces {"leadId":…, "assignLeadToUser":{"userId":…, "userName":…,
                            // "leadName":…}} from the fields the last selection filled in.
                            JSONObject object = new JSONObject();
                            object.put("leadId", leadId);
                            JSONObject object1 = new JSONObject();
                            object1.put("userId",userId);
                            object1.put("userName",userName);
                            object1.put("leadName",leadName);
                            object.put("assignLeadToUser", object1);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                            // Must be set before enqueue so that handleApiResponse takes the
                            // assignment branch when the reply arrives.
                            requestType = 1011;
                            apiInterface.assignLeadToUser(companyId, body, "Bearer " + accessToken).enqueue(this);




                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {

                    // The caller receives the picture under "imageUrl", taken from the selected
                    // row's dpUrl.
                    Intent intent=new Intent();
                    intent.putExtra("userId",userId);
                    intent.putExtra("userName",userName);
                    intent.putExtra("imageUrl",dpUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager sessionManager = new SessionManager(this);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings when the session
        // setting turns screenshots off.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        setContentView(R.layout.activity_lead_sub_ordinate);
        Toolbar toolbar = findViewById(R.id.leadTl);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow goes through onBackPressed, so it returns the same leadId
        // result as the system Back action.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());


        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();


        try {

            // From API 23 on, the token and company id are stored as Base64 ciphertext with an IV
            // and decoded under the aliases "accessToken" and "companyId". Below that they are
            // read as stored. If an exception occurs, any value set before the failure is kept.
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

        ListView listView = findViewById(R.id.subOrdinateList);
        progressBar = findViewById(R.id.subOrdinateProgressBar);

        forwardButton = findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        // Only one row can be checked at a time, which matches the single userId, userName and
        // dpUrl that forward sends.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        subOrdinateAdapter = new LeadSubOrdinateAdapter( this,this);
        listView.setAdapter(subOrdinateAdapter);
        listView.setFastScrollEnabled(false);
        // Each extra is optional; when one is absent, its field keeps the empty-string default.
        if (getIntent().hasExtra("leadId")) {
            leadId = getIntent().getStringExtra("leadId");
        }
        if (getIntent().hasExtra("leadName")) {
            leadName = getIntent().getStringExtra("leadName");
        }
        if (getIntent().hasExtra("comingFrom")) {
            comingFrom = getIntent().getStringExtra("comingFrom");
        }
        // Must follow the progress bar and adapter setup above, because fetchSubOrdinates and
        // handleApiResponse use both.
        fetchSubOrdinates();
    }

    /**
     * Only restores the UI; no message is shown, and requestType keeps its value for the next
     * request.
     */
    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {

            // 200 goes to handleApiResponse; 401 signs out; 412 and 500 show the "message" field
            // of the error body; 406 opens the privacy-policy update. Any other code passes its
            // error body to the same handler, so a 400 reply such as {"response":"x"} during an
            // assignment still shows x and closes the screen.
            switch (response.code()) {
                case 200:
                    // An empty string here makes new JSONObject throw inside handleApiResponse,
                    // which catches it and leaves the list unchanged.
                    handleApiResponse((response.body() != null) ? response.body().string() : "", response.code(), requestType);
                    break;
                case 401:
                    Util.logout(this, (response.errorBody()!= null) ? response.errorBody().string() : "");
                    break;
                case 500:
                case 412:
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.displayMessage(jsonObject.getString("message"), this);
                    }
                    break;
                case 406:
                    Util.updatePrivacyPolicy(this, (response.errorBody()!= null) ? response.errorBody().string() : "");
                    break;
                default:
                    handleApiResponse((response.errorBody()!= null) ? response.errorBody().string() : "", response.code(), requestType);

            }

        } catch (Exception e) {
            // Catches IOException from reading a body and JSONException from parsing 412 or 500
            // error bodies.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered and unregistered as a pair in onStart and onStop, so broadcasts are received
        // only while the screen is visible. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // sent from inside this app.
        ContextCompat.registerReceiver(this, systemReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(systemReceiver!=null) {

            unregisterReceiver(systemReceiver);
        }
    }

    /**
     * Sends "{}" to getSubOrdinates with requestType 1000, blocking touches until onResponse or
     * onFailure clears the flag. With no network it shows a message and sends no request, so the
     * list stays empty.
     */
    public void fetchSubOrdinates() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

                );

                JSONObject object = new JSONObject();
                RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), object.toString());
                requestType = 1000;
                apiInterface.getSubOrdinates(companyId, body, "Bearer " + accessToken).enqueue(this);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
