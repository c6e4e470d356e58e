/*
 * Shows a map of survey responses, one counted marker for each locality, and opens that locality's
 * response list when a marker's info window is tapped. onCreate reads the session and starts the
 * response request; when location permission is granted, it also starts location updates and asks
 * for the map. Results come back through this activity's own Retrofit callback and are parsed into
 * models, then drawn as markers. Markers parsed before the map is ready wait in a pending list
 * until onMapReady adds them. A local broadcast of the device position centres the camera once. A
 * second receiver reacts to app-wide notifications, which can open other screens or log the user
 * out.
 */
package com.beltara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.models.SurveyMapResponseListLocationPojo;
import com.beltara.models.SurveyMapResponseListPojo;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.CustomInfoWindowSurveyMap;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Objects;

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

/**
 * Acts as its own map-ready callback, info-window click listener and Retrofit callback, so only
 * one request at a time can be told apart, using the requestType field.
 */
public class SurveyResponseMapActivity extends AppCompatActivity implements
        OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, Callback<ResponseBody> {

    /**
     * Created in proceedAfterPermission once location permission is available; stays null
     * otherwise.
     */
    private Location locationService = null;
    private boolean isSurveyOwner = false;
    /**
     * Set just before a request is enqueued and read in onResponse to choose how the body is
     * parsed; 1 means the survey response map request.
     */
    private int requestType;
    /**
     * Null until onMapReady; addMarker checks it to decide whether to draw now or queue the
     * marker.
     */
    private GoogleMap googleMap;
    private String surveyId;
    private ProgressDialog pleaseWaitDialog, locationDialog;
    /**
     * Overwritten for every marker drawn; only the last bitmap stays referenced here.
     */
    private Bitmap markerBitmap;
    /**
     * Scratch label for the marker being built, rewritten by each addMarker call.
     */
    private String localityCountLabel = "";
    private APIInterface apiService;
    private SessionManager sessionManager;
    /**
     * Hold the decrypted (or plain, on older APIs) session values used for the Bearer header and
     * the company path parameter; both stay null if reading the session throws.
     */
    private String accessToken = null, companyId = null;
    private SupportMapFragment mapFragment;
    /**
     * Lets the new-lead dialog appear once per activity instance, because the shown code never
     * sets it back to true.
     */
    private boolean assignmentAlertEnabled = true;
    private AppPermissionsRunTime permissionsHelper;
    private ArrayList<AppPermissionsRunTime.Permission> requiredPermissions;
    private DeCryptor decryptor;
    /**
     * Base64-decoded ciphertext and IV pairs read from the session, kept only so onCreate can pass
     * them to the decryptor.
     */
    private byte[] accessTokenIv, encryptedAccessToken, companyIdIv, encryptedCompanyId;
    /**
     * Non-null exactly while a location receiver is registered; onStop unregisters it and resets
     * the field so onResume builds a fresh one.
     */
    private BroadcastReceiver locationReceiver = null;
    /**
     * Responses parsed before the map exists; onMapReady drains and clears this list.
     */
    private final ArrayList<SurveyMapResponseListPojo> pendingMarkers = new ArrayList<>();

    /**
     * Registered in onStart and removed in onStop, so notifications are handled only while the
     * activity is visible; it dispatches on the "type" extra, compared without case.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The flag is cleared before the dialog is built, so a second assignment broadcast
                // arriving while the dialog is open does not stack another one.
                if (assignmentAlertEnabled) {
                    assignmentAlertEnabled = false;
                    new AlertDialog.Builder(SurveyResponseMapActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(SurveyResponseMapActivity.this, LeadInvitationActivity.class));
                            })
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

                // Forwards the call details unchanged, with notificationId fixed at 0.
                Intent incomingCallActivity = new Intent(SurveyResponseMapActivity.this, IncomingCallActivity.class);
                incomingCallActivity.putExtra("accessToken", accessToken);
                incomingCallActivity.putExtra("room", room);
                incomingCallActivity.putExtra("groupName", groupName);
                incomingCallActivity.putExtra("notificationId", 0);
                incomingCallActivity.putExtra("groupId", groupId);
                incomingCallActivity.putExtra("isAdmin", isAdmin);
                incomingCallActivity.putExtra("senderUserName", senderUserName);
                incomingCallActivity.putExtra("callId", callId);
                startActivity(incomingCallActivity);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Not cancelable and with only an OK button, so the user must confirm, and
                // confirming always leaves the company.
                new AlertDialog.Builder(SurveyResponseMapActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            // Reads the company id from the broadcast, not the decrypted session
                            // field it shadows.
                            String companyId = intent.getStringExtra("companyId");
                            leaveCompany(companyId);
                        })
                        .setCancelable(false).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_response_map);

        sessionManager = new SessionManager(this);
        final String googleApiKey;
        // A key stored in the session takes priority; the bundled resource key is the fallback
        // when the stored one is empty.
        if (sessionManager.getGoogleApiKey().isEmpty()) {
            googleApiKey = getString(R.string.google_api_key);
        } else {
            googleApiKey = sessionManager.getGoogleApiKey();
        }
        apiService = APIClient.getClient(this).create(APIInterface.class);

        try {
            // session values are stored encrypted above API 22
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                // The string alias, ciphertext and IV go to decryptData together; an exception
                // anywhere in this block is only printed, leaving both values null.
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
        }

        if (!sessionManager.getScreenshotEnabled()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window unless the
            // session allows them.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (sessionManager.getGoogleApiKey() != null) {
            if (!Places.isInitialized())
                Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), googleApiKey);
        }

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);

        permissionsHelper = AppPermissionsRunTime.getInstance();
        requiredPermissions = new ArrayList<>();
        requiredPermissions.add(AppPermissionsRunTime.Permission.LOCATION);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull fails fast if the theme provides no action bar, since the following calls
        // depend on it.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.response));
        actionBar.setDisplayHomeAsUpEnabled(true);

        locationDialog = new ProgressDialog(SurveyResponseMapActivity.this);
        locationDialog.setCancelable(false);
        locationDialog.setMessage(getString(R.string.fetch_location));

        pleaseWaitDialog = new ProgressDialog(SurveyResponseMapActivity.this);
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setMessage(getString(R.string.please_wait));

        // Each extra is read only if present, so missing ones keep their defaults: null survey id,
        // non-owner, empty group id.
        if (getIntent().hasExtra("surveyId")) {
            surveyId = getIntent().getStringExtra("surveyId");
        }

        if (getIntent().hasExtra("isSurveyOwner")) {
            isSurveyOwner = getIntent().getBooleanExtra("isSurveyOwner", false);
        }

        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
        }

        // Runtime permissions exist from API 23; below that, location access is assumed and the
        // map and location service start straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When getPermission does not report the permission as granted, startup waits for
            // onRequestPermissionsResult to call proceedAfterPermission.
            if (permissionsHelper.getPermission(requiredPermissions, this)) {
                proceedAfterPermission();
            }
        } else {
            proceedAfterPermission();
        }

        // The location dialog stays up until a location broadcast arrives or onResume finds a
        // stored last position.
        locationDialog.show();
        // The request runs whether or not permission was granted, so its response can arrive
        // before the map is ready; addMarker queues markers for that case.
        fetchSurveyResponses();

    }

    /**
     * True until the camera has been moved to the first received position; later updates leave the
     * camera where the user put it.
     */
    private boolean initialCameraPending = true;

    /**
     * Empty means no group filter; requests and the list screen include groupId only when it is
     * non-empty.
     */
    private String groupId = "";

    /**
     * Posts a JSON body such as {"surveyId":"s1","isSurveyOwner":true} to the geolocation
     * endpoint, with the company id as a parameter and the decrypted token as a Bearer header; the
     * reply comes to onResponse.
     */
    private void fetchSurveyResponses() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("surveyId", surveyId);
            jsonObject.put("isSurveyOwner", isSurveyOwner);
            if (groupId != null && !groupId.isEmpty())
                jsonObject.put("groupId", groupId);

            pleaseWaitDialog.show();
            // request type 1: survey response map
            requestType = 1;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            apiService.getSurveyResponseGeolocation(companyId, body, "Bearer " + accessToken).enqueue(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A location receiver is built on resume only when none is registered; onStop removes it
        // and clears the field.
        if (locationReceiver == null) {
            registerLocationReceiver();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsHelper.getPermission(requiredPermissions, this)) {
                // A non-empty stored last position means a fix already exists, so the location
                // dialog can be dismissed without waiting for a broadcast.
                if (!Location.lastLatLng.equals("") && locationDialog.isShowing()) {
                    // Dismissing a dialog on a finishing or destroyed activity can throw, so each
                    // dismiss in this class is guarded this way.
                    if (!isDestroyed() && !isFinishing()) {
                        locationDialog.dismiss();
                    }
                }
            }
        } else {
            if (!Location.lastLatLng.equals("") && locationDialog.isShowing()) {
                if (!isDestroyed() && !isFinishing()) {
                    locationDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, so only broadcasts from inside this app reach the notification receiver;
        // onStop unregisters it to keep the registration paired.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // leave company
    private void leaveCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(SurveyResponseMapActivity.this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), SurveyResponseMapActivity.this);
            } else {
                // Blocks all touches on this window while the request is in flight; both callbacks
                // clear the flag so the screen becomes usable again.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                RequestBody body;
                Call<ResponseBody> call;

                // The logout endpoint takes an empty JSON body; the company and token travel as
                // call parameters.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                call = apiService.logoutUser(companyId, body, "Bearer " + accessToken);

                call.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (response.isSuccessful()) {
                            // A success without a body leaves the session in place and the user on
                            // this screen.
                            if (response.body() != null) {
                                Util.clearSessionData(SurveyResponseMapActivity.this);
                                Intent i = new Intent(SurveyResponseMapActivity.this, PhoneNumberKT.class);
                                i.putExtra("mComing", "logout");
                                // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                                // back cannot return to screens of the old session.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), SurveyResponseMapActivity.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Util.printLog("SurveyResponseMap", "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }

        if (locationReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is logged rather than allowed to crash onStop.
            try {
                unregisterReceiver(locationReceiver);
            } catch (IllegalArgumentException e) {
                Util.printLog("SurveyResponseMap", "Exception : " + e.getMessage());
            }
            locationReceiver = null;
        }
    }

    /**
     * Builds and registers a receiver for position broadcasts whose extra holds "lat,lng" text; it
     * centres the camera on the first fix and always hides the location dialog.
     */
    private void registerLocationReceiver() {

        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String latLngText = intent.getStringExtra("com.ralleria.UpdateLocation.LatLng");
                Util.printLog("SurveyResponseMap", "location address: 435: " + sessionManager.getCompleteAddress());

                if (!latLngText.equals("")) {
                    String[] split = latLngText.split(",");
                    // Example: "12.97,77.59" splits into latitude 12.97 and longitude 77.59.
                    LatLng latLng = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                    if (initialCameraPending) {
                        // If the map is not ready yet, the flag stays true so a later broadcast
                        // retries the first camera move.
                        if (googleMap != null) {
                            initialCameraPending = false;
                            try {
                                // Zoom 15 frames a few streets around the user.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (locationDialog.isShowing()) {
                    if (!isDestroyed() && !isFinishing()) {
                        locationDialog.dismiss();
                    }
                }

                Util.printLog("SurveyResponseMap", "findDistance got call on registerReceiver");
            }
        };

        ContextCompat.registerReceiver(this, locationReceiver,
                new IntentFilter("com.ralleria.UpdateLocation"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Turns a successful map response into markers; any status other than 200, or any request type
     * other than 1, is ignored. A JSON error stops parsing, but markers already added stay.
     */
    public void parseSurveyResponses(String body, int status, int requestType) {
        if (status == 200) {
            if (requestType == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Without a responseList array nothing is drawn; the request has still
                    // completed and its dialog was dismissed.
                    if (jsonObject.has("responseList") && jsonObject.get("responseList") != null
                            && jsonObject.get("responseList") instanceof JSONArray) {

                        for (int i = 0; i < jsonObject.getJSONArray("responseList").length(); i++) {


                            SurveyMapResponseListPojo surveyMapResponseListPojo = new SurveyMapResponseListPojo();

                            SurveyMapResponseListLocationPojo surveyMapResponseListLocationPojo = new SurveyMapResponseListLocationPojo();

                            JSONObject obj = jsonObject.getJSONArray("responseList").getJSONObject(i);

                            if (obj.has("localityCount")) {
                                surveyMapResponseListPojo.setLocalityCount(obj.getInt("localityCount"));
                            }

                            // An entry without a location object is skipped completely, because
                            // the model's location and the marker are set only inside this block.
                            if (obj.has("location") && obj.get("location") instanceof JSONObject) {
                                // Each address part is copied only when present and a string, so
                                // null or numeric values leave the model field unset.
                                if (obj.getJSONObject("location").has("address") && obj.getJSONObject("location").get("address") instanceof String) {
                                    surveyMapResponseListLocationPojo.setAddress(obj.getJSONObject("location").getString("address"));
                                }
                                if (obj.getJSONObject("location").has("locality") && obj.getJSONObject("location").get("locality") instanceof String) {
                                    surveyMapResponseListLocationPojo.setLocality(obj.getJSONObject("location").getString("locality"));
                                }
                                if (obj.getJSONObject("location").has("city") && obj.getJSONObject("location").get("city") instanceof String) {
                                    surveyMapResponseListLocationPojo.setCity(obj.getJSONObject("location").getString("city"));
                                }
                                if (obj.getJSONObject("location").has("state") && obj.getJSONObject("location").get("state") instanceof String) {
                                    surveyMapResponseListLocationPojo.setState(obj.getJSONObject("location").getString("state"));
                                }
                                if (obj.getJSONObject("location").has("country") && obj.getJSONObject("location").get("country") instanceof String) {
                                    surveyMapResponseListLocationPojo.setCountry(obj.getJSONObject("location").getString("country"));
                                }
                                if (obj.getJSONObject("location").has("pinCode") && obj.getJSONObject("location").get("pinCode") instanceof String) {
                                    surveyMapResponseListLocationPojo.setPinCode(obj.getJSONObject("location").getString("pinCode"));
                                }

                                if (obj.getJSONObject("location").has("coordinates") && obj.getJSONObject("location").get("coordinates") instanceof JSONArray) {
                                    LatLng latLng = new LatLng(0, 0);
                                    // Coordinates are stored longitude first: [77.59, 12.97]
                                    // becomes LatLng(12.97, 77.59). Any other array length gives
                                    // (0, 0), so the marker sits at the null island point rather
                                    // than being dropped.
                                    if (obj.getJSONObject("location").getJSONArray("coordinates").length() == 2) {
                                        latLng = new LatLng(obj.getJSONObject("location").getJSONArray("coordinates").getDouble(1), obj.getJSONObject("location").getJSONArray("coordinates").getDouble(0));
                                    }

                                    surveyMapResponseListLocationPojo.setCoordinates(latLng);
                                }

                                if (obj.getJSONObject("location").has("type") && obj.getJSONObject("location").get("type") instanceof String) {
                                    surveyMapResponseListLocationPojo.setType(obj.getJSONObject("location").getString("type"));
                                }

                                surveyMapResponseListPojo.setLocation(surveyMapResponseListLocationPojo);

                                // Only entries whose coordinates were set are drawn.
                                if (surveyMapResponseListLocationPojo.getCoordinates() != null) {
                                    addMarker(surveyMapResponseListPojo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Whatever the status, the progress dialog and touch block are cleared first so the screen
        // is usable again.
        if (pleaseWaitDialog.isShowing()) {
            if (!isDestroyed() && !isFinishing()) {
                pleaseWaitDialog.dismiss();
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            if (response.code() == 200) {
                String respStr = "";
                // ResponseBody.string() reads the stream once, so the text is kept in respStr and
                // passed on rather than read again.
                if (response.body() != null)
                    respStr = response.body().string();
                parseSurveyResponses(respStr, response.code(), requestType);
            } else if (response.code() == 401) {
                String errorBody = "";
                if (response.errorBody() != null)
                    errorBody = response.errorBody().string();
                // 401 means the session is no longer valid and is handed to the shared logout flow
                // along with the server's error text.
                Util.logout(SurveyResponseMapActivity.this, errorBody);
            } else if (response.code() == 406) {
                String errorBody = "";
                if (response.errorBody() != null)
                    errorBody = response.errorBody().string();
                // 406 hands the error text to the shared privacy policy flow.
                Util.updatePrivacyPolicy(SurveyResponseMapActivity.this, errorBody);
            } else if (response.code() == 412 || response.code() == 500) {
                try {
                    if (response.errorBody() != null) {
                        String value = response.errorBody().string();
                        // For 412 and 500 the server's "message" field is shown; an unparseable
                        // body is only printed and nothing is shown.
                        JSONObject jsonObject = new JSONObject(value);
                        String message = jsonObject.getString("message");
                        Util.displayMessage(message, SurveyResponseMapActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                String value = "";
                if (response.errorBody() != null)
                    value = response.errorBody().string();
                // parseSurveyResponses acts only on status 200, so these other codes draw no
                // markers.
                parseSurveyResponses(value, response.code(), requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a network failure the dialog and touch block are cleared, with no message to the user and
     * no retry.
     */
    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (pleaseWaitDialog.isShowing()) {
            if (!isDestroyed() && !isFinishing()) {
                pleaseWaitDialog.dismiss();
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        this.googleMap = mGoogleMap;
        // Draws every marker that arrived before the map existed, then clears the list so none are
        // drawn twice.
        for (SurveyMapResponseListPojo pending : pendingMarkers) {
            addMarker(pending);
        }
        pendingMarkers.clear();
        googleMap.getUiSettings()
                .setMyLocationButtonEnabled(true);
        // With neither location permission granted, the method returns here, so the my-location
        // layer and the info window click listener are left unset.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.setOnCameraIdleListener(() -> {
        });

        googleMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Draws one marker for a locality at its coordinates, titled with the locality and drawn as a
     * circle showing the response count; the model is stored as the marker tag for
     * onInfoWindowClick.
     */
    private void addMarker(SurveyMapResponseListPojo mapResponseListPojo) {
        if (googleMap == null) {
            // Called before onMapReady, the model is queued and drawn later by onMapReady.
            pendingMarkers.add(mapResponseListPojo);
            return;
        }
        MarkerOptions options = new MarkerOptions();
        options.position(mapResponseListPojo.getLocation().getCoordinates());
        options.title(mapResponseListPojo.getLocation().getLocality());

        CustomInfoWindowSurveyMap customInfoWindow = new CustomInfoWindowSurveyMap(SurveyResponseMapActivity.this);
        // A map holds one info window adapter, so each call replaces the previous one with an
        // equivalent instance.
        googleMap.setInfoWindowAdapter(customInfoWindow);

        // Caps the label width: 123456 shows as "99999+", while 42 shows as "42".
        if (mapResponseListPojo.getLocalityCount() > 99999) {
            localityCountLabel = "99999+";
        } else {
            localityCountLabel = "" + mapResponseListPojo.getLocalityCount();
        }

        markerBitmap = createMarkerBitmap(SurveyResponseMapActivity.this, localityCountLabel);
        options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        Marker marker = googleMap.addMarker(options);

        // The tag is what onInfoWindowClick casts back to read the locality.
        marker.setTag(mapResponseListPojo);
    }

    /**
     * Renders the custom_marker layout off screen into a bitmap: a 50 dp circle with its picture
     * hidden and the count as text. The context must be an Activity, because its window manager
     * provides the display size.
     */
    public static Bitmap createMarkerBitmap(Context context, String localityCount) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_marker, null);

        RelativeLayout rootLayout = layout.findViewById(R.id.rl_circle);
        // Example: at density 2.0 both sides become 100 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
        rootLayout.setLayoutParams(layoutParams);

        ImageView userDp = layout.findViewById(R.id.user_dp);
        userDp.setVisibility(View.GONE);
        TextView markerText = layout.findViewById(R.id.tv_stop);
        markerText.setText(localityCount);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        layout.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen sizes are passed straight in as measure specs; their top mode bits are zero,
        // so the framework treats them as unspecified and the layout takes its content size.
        layout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        layout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        layout.buildDrawingCache();

        // The bitmap takes the measured size, so measure must run before this line or the width
        // and height would be zero.
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        return bitmap;
    }

    /**
     * Scales by the system display density and truncates: 50 dp at density 2.75 is 137.5, which
     * becomes 137 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens the response list for the tapped locality, passing on the survey id, owner flag and
     * group filter so the list shows the same slice of data as this map.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        SurveyMapResponseListPojo p = (SurveyMapResponseListPojo) marker.getTag();
        Intent mapIntent = new Intent(SurveyResponseMapActivity.this, SurveyResponseListActivity.class);
        mapIntent.putExtra("surveyId", surveyId);
        // requireNonNull fails fast if a marker somehow has no tag; every marker added by
        // addMarker carries one.
        mapIntent.putExtra("locality", Objects.requireNonNull(p).getLocation().getLocality());
        mapIntent.putExtra("isSurveyOwner", isSurveyOwner);
        if (groupId != null && !groupId.isEmpty())
            mapIntent.putExtra("groupId", groupId);

        startActivity(mapIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the answer to the location request. A granted fine or coarse permission starts the
     * map and location service; a denial shows an explanation or a settings prompt and returns
     * before any later result is looked at.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.REQUEST_CODE) {
            boolean isPermissionGranted = false;
            // Results are walked in order, and a denial returns early. For example, fine granted
            // followed by coarse denied with a rationale shows the deny alert and never calls
            // proceedAfterPermission.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        isPermissionGranted = true;
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (showRationale) {
                        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                permission.equals(Manifest.permission.CAMERA) ||
                                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            permissionsHelper.showDenyMessageAlert(permission, this, false, new AppPermissionCallback() {
                                @Override
                                public void onAccept() {
                                    // Accepting the explanation asks again; the new answer comes
                                    // back to this method.
                                    permissionsHelper.getPermission(requiredPermissions, SurveyResponseMapActivity.this);
                                }

                                @Override
                                public void onReject() {

                                }
                            });
                            return;
                        }
                        // Reached for a denied permission outside the listed ones; it resets any
                        // earlier grant found in this loop.
                        isPermissionGranted = false;
                    } else {
                        // Without a rationale, the user chose not to be asked again, so only the
                        // system settings screen can grant it.
                        this.permissionsHelper.showSettingAlert(this);
                        return;
                    }
                }
            }

            if (isPermissionGranted) {
                proceedAfterPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so both are
        // dismissed here.
        try {
            if (locationDialog.isShowing()) {
                locationDialog.dismiss();
            }

            if (pleaseWaitDialog.isShowing()) {
                pleaseWaitDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once location access is available: it starts the device location updates that feed the
     * location receiver and requests the map, which arrives in onMapReady.
     */
    private void proceedAfterPermission() {
        locationService = new Location();
        locationService.init(SurveyResponseMapActivity.this);
        locationService.startLocationUpdates();

        mapFragment.getMapAsync(this);
    }
}
