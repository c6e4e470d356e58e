/*
 * Lists a company's stops for an attendance run and submits a stop's check-in or plain submission
 * to the server, gating check-in on the device being within 100 metres of the stop. On creation it
 * asks for location permission, starts a location service, decrypts the stored access token and
 * company id, and requests the stop list. Every server call except logout uses this activity as
 * its Retrofit callback, so each sender sets the shared requestType field before enqueuing, and
 * onResponse uses it to pick how handleResponse parses the body. A location receiver runs from
 * onResume to onStop and a notification receiver from onStart to onStop.
 */
package com.beltara.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.StopOperationAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.models.StopDetails;
import com.beltara.models.StopListPojo;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Also acts as the adapter's item callback, so a row's add-note action arrives in onAddNote.
 */
public class StopOperation extends AppCompatActivity implements retrofit2.Callback<ResponseBody>, StopOperationAdapter.ItemCallBack
{
    private TextView titleView;
    private RelativeLayout backLayout;
    private ListView listView;
    private List<StopDetails> stopDetails;
    private APIInterface apiInterface;
    private int requestType;
    private StopOperationAdapter adapter;
    /**
     * progressDialog covers network calls; locationDialog stays up from creation until a location
     * broadcast arrives or a last known position exists.
     */
    private ProgressDialog progressDialog, locationDialog;

    /**
     * Both Location objects are reused by checkIn on every attempt, with their coordinates
     * overwritten each time.
     */
    private Location sourceLocation = null;
    private Location destinationLocation = null;
    private com.beltara.services.Location locationService = null;

    private AppPermissionsRunTime appPermissionsRunTime;
    private ArrayList<AppPermissionsRunTime.Permission> permissions;
    /**
     * Cleared after the first new-lead alert and never set back, so each activity instance shows
     * that alert at most once.
     */
    private boolean showNewLeadAlert = true;

    private DeCryptor decryptor;
    private byte[] encryptedAccessToken = null;
    private String accessToken = null, companyId = null;
    /**
     * Each encrypted value is stored as Base64 text next to its own Base64 IV, and both are needed
     * to decrypt it.
     */
    private byte[] encryptedCompanyId = null, companyIdIv = null,accessTokenIv = null;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(StopOperation.this);
        // When screenshots are not enabled for the session, FLAG_SECURE keeps the window out of
        // screenshots and the recent-apps preview.
        if(!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);  //this is to disable capturing screen

        setContentView(R.layout.activity_stop_operation);
        // This runs before the views are bound because it shows the location dialog and may start
        // location updates right away.
        requestLocationPermission();

        apiInterface = APIClient.createServerRetrofit(StopOperation.this).create(APIInterface.class);
        try {
            // Above API 22 the session holds ciphertext that DeCryptor decrypts under the
            // "accessToken" and "companyId" aliases with the matching IV; on older versions the
            // session values are used as they are. If anything throws, the exception is logged and
            // the token and id keep whatever values were already assigned, starting from null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);

                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            }else{
                this.accessToken = sessionManager.getAccessToken();
                this.companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

        listView = findViewById(R.id.lv_stop);
        backLayout = findViewById(R.id.back_Layout);
        titleView = findViewById(R.id.signup_title);
        titleView.setText(getString(R.string.stop_operation));
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleView.setTypeface(App.getInstance().fontProximaBold);
        progressDialog = new ProgressDialog(StopOperation.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        backLayout.setOnClickListener(v -> onBackPressed());
        // Runs after the token and company id are resolved, because the request sends both.
        fetchStopList();
    }

    private void requestLocationPermission()
    {
        // The dialog cannot be cancelled, so it stays up until the location receiver or
        // handleLocationReady dismisses it.
        locationDialog = new ProgressDialog(StopOperation.this);
        locationDialog.setCancelable(false);
        locationDialog.setMessage(getString(R.string.fetch_location));
        locationDialog.show();
        sourceLocation = new Location("Source");
        destinationLocation = new Location("Destination");

        appPermissionsRunTime = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.LOCATION);
        // On API 23 and up, updates start only when getPermission returns true; otherwise they
        // wait for onRequestPermissionsResult. Older versions grant permissions at install time,
        // so updates start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            if (appPermissionsRunTime.getPermission(permissions, this))
            {
                proceedAfterPermission();
            }

        } else
            {
            proceedAfterPermission();
        }
    }


    @Override
    public void onBackPressed() {
        // Back always reopens TakeAttendance and finishes this screen rather than returning to
        // whatever lay below it in the stack.
        startActivity(new Intent(StopOperation.this, TakeAttendance.class));
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // mRequestingLocationUpdates is a static flag on the location service class, so it
            // reflects that class's state rather than this activity's own field.
            if (com.beltara.services.Location.mRequestingLocationUpdates)
            {
                locationService.stopLocationUpdates();

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Errors during teardown are printed and ignored so destruction continues.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A fresh location receiver is registered each time the activity resumes, pairing with the
        // unregister in onStop.
        registerLocationReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Updates stopped in onPause restart here once the permission check passes.
            if (appPermissionsRunTime.getPermission(permissions, this))
                handleLocationReady();
        } else
            handleLocationReady();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Results carrying any other request code go to the superclass.
        if (requestCode == Constants.REQUEST_CODE)
        {
            boolean proceedNext = false;


            // proceedNext becomes true when any location permission is granted. A denial marked
            // "don't ask again" (no rationale) shows the settings alert and ends the loop. A
            // location denial that still allows a rationale shows the deny alert, whose accept
            // asks again, and also ends the loop. Example: permissions [FINE, COARSE] with results
            // [GRANTED, DENIED] and a rationale allowed gives proceedNext true on FINE, then the
            // deny alert and the break on COARSE, so updates still start below.
            for (int permissionCount = 0; permissionCount < permissions.length; permissionCount++) {
                boolean isLocationPermission = false;

                String permission = permissions[permissionCount];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    isLocationPermission = true;

                if (grantResults[permissionCount] == PackageManager.PERMISSION_GRANTED)
                {
                    if (isLocationPermission)
                        proceedNext = true;

                } else if (grantResults[permissionCount] == PackageManager.PERMISSION_DENIED)
                {
                    if (!shouldShowRequestPermissionRationale(permission))
                    {
                        appPermissionsRunTime.showSettingAlert(this);
                        break;
                    } else {

                        if (isLocationPermission) {
                            appPermissionsRunTime.showDenyMessageAlert(permission, StopOperation.this, false, new AppPermissionCallback() {
                                @Override
                                public void onAccept()
                                {
                                    appPermissionsRunTime.getPermission(StopOperation.this.permissions, StopOperation.this);
                                }

                                @Override
                                public void onReject()
                                {

                                }
                            });
                            break;
                        }
                        // Only reached for a non-location permission denied with a rationale
                        // allowed, which clears any earlier grant.
                        proceedNext = false;
                    }
                }
            }
            if (proceedNext)
            {

                proceedAfterPermission();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void proceedAfterPermission() {

        // Each call builds a new service instance and replaces the field, then starts updates
        // through it.
        locationService = new com.beltara.services.Location();
        locationService.init(StopOperation.this);
        locationService.startLocationUpdates();
    }

    private void registerLocationReceiver()
    {
        // A new receiver is created and registered on every onResume. Any earlier receiver is
        // unregistered first and onStop unregisters it, keeping one registration at a time.
        if (locationReceiver != null) {
            try {
                unregisterReceiver(locationReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Only dismisses the waiting dialog; the coordinates themselves are read later from the
        // service's static lastLatLng.
        locationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The finishing and destroyed checks avoid dismissing a dialog whose window is
                // already being torn down.
                if (locationDialog.isShowing() && !StopOperation.this.isDestroyed() && !StopOperation.this.isFinishing())
                    locationDialog.dismiss();

                Util.printLog("StopOperation", "findDistance got call on registerReceiver");

            }
        };
        // Listens for the "com.ralleria.UpdateLocation" action, registered as not exported so only
        // this app's broadcasts arrive.
        ContextCompat.registerReceiver(this, locationReceiver, new IntentFilter("com.ralleria.UpdateLocation"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void handleLocationReady(){
        // locationService is null until the permission has been granted once, and in that case
        // nothing is restarted here.
        if (locationService != null)
        {
            if (!com.beltara.services.Location.mRequestingLocationUpdates)
                locationService.startLocationUpdates();
        }

        // A non-empty lastLatLng is taken to mean a position is already known, so the dialog can
        // close without waiting for a broadcast.
        if (!com.beltara.services.Location.lastLatLng.equals(""))
        {
            if (locationDialog.isShowing() && !StopOperation.this.isDestroyed() && !StopOperation.this.isFinishing())
                locationDialog.dismiss();
        }
    }

    /*Api Integration*/

    private void fetchStopList(){
        // With no network only a message is shown and the list stays empty; there is no retry.
        if (!ConnectionUtil.isNetworkAvailable(StopOperation.this))
        {
            Util.displayMessage(getString(R.string.no_internet_connection),StopOperation.this);
        } else
        {
            // The body is an empty JSON object, "{}"; the company id and bearer token travel as
            // separate call arguments.
            JSONObject objParams = new JSONObject();
            if (!progressDialog.isShowing() && !StopOperation.this.isFinishing() && !StopOperation.this.isDestroyed())
                progressDialog.show();
            // Type 1 tells handleResponse to parse the reply as a stop list.
            requestType = 1;
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objParams.toString());
            apiInterface.getStopList(companyId,requestBody, "Bearer " + accessToken).enqueue(StopOperation.this);
        }
    }



    // Checks in only when the current location is within 100 metres of the stop.
    public void checkIn(JSONObject requestBody, int calledFrom, ProgressDialog progressDialog)
    {

        if (!com.beltara.services.Location.lastLatLng.equals(""))
        {
            try
            {
                String[] arrLatLong = com.beltara.services.Location.lastLatLng.split(",");
                sourceLocation.setLatitude(Double.parseDouble(arrLatLong[0]));
                sourceLocation.setLongitude(Double.parseDouble(arrLatLong[1]));

                destinationLocation.setLatitude(Double.parseDouble(requestBody.getString("latitude")));
                destinationLocation.setLongitude(Double.parseDouble(requestBody.getString("longitude")));
                float distanceFromDest = sourceLocation.distanceTo(destinationLocation);
                if (distanceFromDest <= 100)
                {
                    progressDialog.show();
                    // calledFrom becomes requestType, so the reply is handled as that type;
                    // submitAttendance passes 2.
                    requestType = calledFrom;
                    RequestBody requestBodyValue =
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toString());
                    apiInterface.submitStopOperation(companyId,requestBodyValue, "Bearer " + accessToken).enqueue(StopOperation.this);
                } else
                {
                    Util.displayMessage(getString(R.string.txt_cant_check_in), StopOperation.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * requestType, not the status code, picks the parsing. Type 1 fills the list, or exits with a
     * message when the server sends no details. Types 2 and 3 show the server's "response" text
     * and then return to TakeAttendance. A body without "response" does nothing, and a malformed
     * body is printed.
     */
    public void handleResponse(String strResponse, int responseCode, int requestType) {
        try {

            if (requestType == 1) // stop list
            {
                JSONObject mainObject = new JSONObject(strResponse);
                StopListPojo pojo = new Gson().fromJson(mainObject.toString(), StopListPojo.class);

                if (pojo.getDetails() == null){

                    showMessageAndExit(getString(R.string.txt_add_stops_for_navigation));
                }else{
                    // Arrays.asList wraps the returned array in a fixed-size list that the adapter
                    // uses directly.
                    stopDetails = Arrays.asList(pojo.getDetails());
                    adapter = new StopOperationAdapter(StopOperation.this, stopDetails, this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (requestType == 2) // check in
            {
                JSONObject mainObject = new JSONObject(strResponse);
                if (mainObject.has("response"))
                    showMessageAndExit(mainObject.getString("response"));
            }
            else if (requestType == 3) // submission without check in
            {
                JSONObject mainObject = new JSONObject(strResponse);
                if (mainObject.has("response"))
                    showMessageAndExit(mainObject.getString("response"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMessageAndExit(String messageStr)
    {
        // The positive button both dismisses the dialog and leaves for TakeAttendance, so every
        // completed submission ends this screen.
        new androidx.appcompat.app.AlertDialog.Builder(StopOperation.this, R.style.AlertDialogTheme)
                .setMessage(messageStr)
                .setPositiveButton(getString(R.string.Ok), (dialogInterface, i) -> {
                    startActivity(new Intent(StopOperation.this, TakeAttendance.class));
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                    dialogInterface.dismiss();
                })
                .show();
    }

    /**
     * A check-in goes through checkIn and its 100-metre gate as request type 2. A non-check-in
     * submission is sent straight away as type 3 with no location check.
     */
    public void submitAttendance(JSONObject jsonObject, boolean isCheckIn){
        if (!ConnectionUtil.isNetworkAvailable(StopOperation.this))
        {
            Util.displayMessage(getString(R.string.no_internet_connection), StopOperation.this);
        }else{
            if (isCheckIn)
            {
                checkIn(jsonObject,2, progressDialog);
            }else{
                if (!progressDialog.isShowing() && !StopOperation.this.isFinishing() && !StopOperation.this.isDestroyed())
                    progressDialog.show();
                requestType = 3;
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                apiInterface.submitStopOperation(companyId, requestBody, "Bearer " + accessToken).enqueue(StopOperation.this);
            }
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        // The progress dialog closes before the status is inspected, so it ends for success and
        // errors alike.
        if (progressDialog.isShowing() && !StopOperation.this.isFinishing() && !StopOperation.this.isDestroyed())
            progressDialog.dismiss();
        try
        {
            int statusCode = response.code();
            switch (statusCode) {
                // A 200 with a null body still reaches handleResponse, with an empty string that
                // fails JSON parsing and is printed.
                case 200:
                    String str = "";
                    if (response.body() != null) {
                        str = response.body().string();
                    }
                    handleResponse(str, response.code(), requestType);
                    break;
                // 500 and 412 replies show the "message" field of the JSON error body; a body that
                // is not JSON or lacks the field is only logged.
                case 500:
                case 412:
                    try {
                        if (response.errorBody() != null)
                            Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), StopOperation.this);
                    } catch (Exception e) {
                        Util.printLog("StopOperation", "Exception : " + e.getMessage());
                    }
                    break;

                // 401 hands the error body to Util.logout and 406 to Util.updatePrivacyPolicy;
                // neither runs handleResponse.
                case 401:
                    if (response.errorBody() != null)
                        Util.logout(StopOperation.this, response.errorBody().string());
                    break;

                case 406:
                    if (response.errorBody() != null)
                        Util.updatePrivacyPolicy(StopOperation.this, response.errorBody().string());
                    break;

                // Any other status passes its error body to handleResponse under the current
                // requestType, so a matching "response" field still shows and exits.
                default:
                    if (response.errorBody() != null)
                        handleResponse(response.errorBody().string(), response.code(), requestType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        // Transport failures only close the dialog and log; the user sees no message.
        if (progressDialog.isShowing() && !StopOperation.this.isFinishing() && !StopOperation.this.isDestroyed())
            progressDialog.dismiss();
        Util.printLog("StopOperation", "Exception : " + t.getMessage());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // notificationReceiver is registered in onStart and locationReceiver in onResume, so both
        // registrations end here.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        if (locationReceiver != null) {
            // The catch covers a receiver that is no longer registered, since the field is not
            // cleared after unregistering.
            try {
                unregisterReceiver(locationReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAddNote(StopDetails stopDetail, int position) {
        Intent intent = new Intent(StopOperation.this, AddNoteActivity.class);
        // Only the customer id is passed; the note screen is started as a normal activity, so this
        // list stays below it in the stack.
        intent.putExtra("customer_id", stopDetail.getCustomerId());
        startActivity(intent);
    }

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the broadcast's "type" extra, compared case-insensitively; any other
            // type is ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                if (showNewLeadAlert) {
                    showNewLeadAlert = false;
                    new androidx.appcompat.app.AlertDialog.Builder(StopOperation.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(StopOperation.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                // This local accessToken is the call's token from the broadcast and hides the
                // activity's API token field.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent acceptCallIntent = new Intent(StopOperation.this, IncomingCallActivity.class);
                acceptCallIntent.putExtra("accessToken", accessToken);
                acceptCallIntent.putExtra("room", room);
                acceptCallIntent.putExtra("groupName", groupName);
                // A notification id of 0 is passed because this call comes from a broadcast rather
                // than from a posted notification.
                acceptCallIntent.putExtra("notificationId", 0);
                acceptCallIntent.putExtra("groupId", groupId);
                acceptCallIntent.putExtra("isAdmin", isAdmin);
                acceptCallIntent.putExtra("senderUserName", senderUserName);
                acceptCallIntent.putExtra("callId", callId);
                startActivity(acceptCallIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                // The dialog cannot be cancelled and has only an OK button, so the user's only way
                // out is logging out of the company named in the broadcast.
                new androidx.appcompat.app.AlertDialog.Builder(StopOperation.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            logout(intent.getStringExtra("companyId"));
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };
    /**
     * Stays null until the first onResume, which is why onStop and registerLocationReceiver check
     * for null.
     */
    private BroadcastReceiver locationReceiver = null;
    private void logout(String companyId)
    {
        try {
            if (!ConnectionUtil.isNetworkAvailable(StopOperation.this))
                Util.displayMessage(getString(R.string.no_internet_connection), StopOperation.this);
            else
            {
                // Touches are blocked while the logout request runs, and both callbacks clear the
                // flag whatever the outcome.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                apiInterface.logoutUser(companyId, requestBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // A successful reply with a body clears the session and opens
                        // PhoneNumberKT in a new task that replaces the back stack; a successful
                        // reply without a body leaves the user where they are.
                        if (response.isSuccessful()) {
                            if (response.body() != null)
                            {
                                Util.clearSessionData(StopOperation.this);
                                Intent intent = new Intent(StopOperation.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), StopOperation.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog("StopOperation", "Exception : " + throwable.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "DASHBOARD_ACTIVITY" receiver is registered as not exported, so it only receives
        // broadcasts sent from within this app; onStop unregisters it.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Updates stop while the screen is hidden, and onResume starts them again through
        // handleLocationReady.
        if (com.beltara.services.Location.mRequestingLocationUpdates)
            locationService.stopLocationUpdates();
    }
}
