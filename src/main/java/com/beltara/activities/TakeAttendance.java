package com.beltara.activities;

import android.app.Activity;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.beltara.Address.AddLocation;
import com.beltara.Address.AddressInfoPojo;
import com.beltara.MaterialCalendar.CalendarActivity;
import com.beltara.R;
import com.beltara.adapter.AddRouteAttendanceAdapter;
import com.beltara.adapter.AttendanceAdapter;
import com.beltara.adapter.RouteAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.dialog.SelectOfficeAddressDialog;
import com.beltara.models.AttendanceListData;
import com.beltara.models.AttendanceTableColumns;
import com.beltara.models.OfficeAddress;
import com.beltara.services.Location;
import com.beltara.services.ReportDataUpload;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Today's attendance: check in and check out with position, address, office and a snapshot of the
 * map, the day's route stops and the day's records. Without a network, and when the team allows
 * offline attendance, the check-in or check-out is queued in attendance_table and ReportDataUpload
 * sends it once the network is back.
 */
public class TakeAttendance extends AppCompatActivity implements RouteAdapter.GetAddressInfo {

    /** True while today's attendance has rows queued offline: the route cannot be edited then. */
    public static boolean isOfflineSyncEnabled = false;
    /** Its label tells the state: check in, check out, or already checked out. */
    public Button checkButton;

    interface OnJson {
        void handle(JSONObject json) throws Exception;
    }

    private final ArrayList<AddressInfoPojo> addresses = new ArrayList<>();
    private AddRouteAttendanceAdapter stopsAdapter;
    private RouteAdapter routeAdapter;
    private AttendanceAdapter attendanceAdapter;
    private LinearLayout attendanceList;
    private TextView locationView, offlineView;
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    private Location locationService;
    private String accessToken, companyId, userId, attendanceId = "", polyString = "", status = "";
    /** Chosen in the office dialog or on the map; empty means the current position. */
    private String selectedOffice = "", chosenLatLng = "", chosenAddress = "";
    private boolean checkingIn;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLocation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_attendance);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.mark_your_attendance);
        }
        sessionManager = new SessionManager(this);
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor deCryptor = new DeCryptor();
                accessToken = deCryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = deCryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userId = PrefsUtil.fetchPrefString(this, "user_info", "user_id");

        ((TextView) findViewById(R.id.tv_attendance_date)).setText(DateUtil.getAttendanceDate());
        locationView = findViewById(R.id.tv_current_location);
        offlineView = findViewById(R.id.tv_offline_pending);
        checkButton = findViewById(R.id.btn_check);
        attendanceList = findViewById(R.id.ll_attendance_list);
        attendanceAdapter = new AttendanceAdapter(this);

        RecyclerView stopsView = findViewById(R.id.rv_route_stops);
        stopsView.setLayoutManager(new LinearLayoutManager(this));
        stopsAdapter = new AddRouteAttendanceAdapter(this, addresses);
        stopsView.setAdapter(stopsAdapter);
        RecyclerView routeView = findViewById(R.id.rv_route_timings);
        routeView.setLayoutManager(new LinearLayoutManager(this));
        routeAdapter = new RouteAdapter(this, this);
        routeView.setAdapter(routeAdapter);

        checkButton.setOnClickListener(v -> onCheckClicked());
        findViewById(R.id.tv_add_stop).setOnClickListener(v -> addStop());
        showLocation();

        ArrayList<AppPermissionsRunTime.Permission> permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.LOCATION);
        if (AppPermissionsRunTime.getInstance().getPermission(permissions, this)) startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasLocationPermission()) startLocationUpdates();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationUpdates() {
        try {
            locationService = new Location();
            locationService.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, locationReceiver, new IntentFilter("com.ralleria.UpdateLocation"), ContextCompat.RECEIVER_NOT_EXPORTED);
        loadAttendance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (Location.mRequestingLocationUpdates && locationService != null) locationService.stopLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position as "lat,lng": the location service's, else the one kept in the session, else
     * the platform's last known fix. Empty when none is known.
     */
    private String currentLatLng() {
        if (!chosenLatLng.isEmpty()) return chosenLatLng;
        if (Location.lastLatLng != null && !Location.lastLatLng.isEmpty()) return Location.lastLatLng;
        if (!sessionManager.getSourceLatLng().isEmpty()) return sessionManager.getSourceLatLng();
        try {
            if (hasLocationPermission()) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                for (String provider : manager.getProviders(true)) {
                    android.location.Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null) return fix.getLatitude() + "," + fix.getLongitude();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String currentAddress() {
        if (!chosenAddress.isEmpty()) return chosenAddress;
        if (!selectedOffice.isEmpty()) return selectedOffice;
        return sessionManager.getCompleteAddress().isEmpty() ? currentLatLng() : sessionManager.getCompleteAddress();
    }

    private void showLocation() {
        String address = currentAddress();
        locationView.setText(address.isEmpty() ? getString(R.string.fetch_location) : address);
    }

    // ------------------------------------------------------------------ today's state

    private ArrayList<AttendanceTableColumns> pendingRows() {
        ArrayList<AttendanceTableColumns> pending = new ArrayList<>();
        for (AttendanceTableColumns row : PostDataBase.getAttendanceByCreatedTime(this, companyId, userId, DateUtil.getAttendanceDate()))
            if (row.getSync() != 2) pending.add(row);
        return pending;
    }

    private void loadAttendance() {
        ArrayList<AttendanceTableColumns> pending = pendingRows();
        isOfflineSyncEnabled = !pending.isEmpty();
        offlineView.setVisibility(isOfflineSyncEnabled ? View.VISIBLE : View.GONE);
        if (ConnectionUtil.isNetworkAvailable(this)) {
            if (isOfflineSyncEnabled) {
                startService(new Intent(this, ReportDataUpload.class).setAction(ReportDataUpload.UPLOAD_ATTENDANCE));
            }
            try {
                JSONObject jsonObject = new JSONObject().put("activityDate", DateUtil.getAttendanceDate()).put("isFromCalender", false);
                send(apiInterface.getAttendance(companyId, body(jsonObject), "Bearer " + accessToken), this::showAttendance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showOffline(pending);
        }
    }

    /** The queued rows stand for the day's records while the server cannot be asked. */
    private void showOffline(ArrayList<AttendanceTableColumns> rows) {
        ArrayList<AttendanceListData> items = new ArrayList<>();
        status = "";
        for (AttendanceTableColumns row : rows) {
            AttendanceListData data = new AttendanceListData();
            data.setAction("CHECK_IN".equals(row.getAction()) ? "CHECKED_IN" : "CHECKED_OUT");
            data.setSubmittedOn(row.getSubmitOn());
            data.setLocation(row.getAddress());
            items.add(data);
            if ("CHECK_OUT".equals(row.getAction())) status = "CHECKED_OUT";
            else if (!"CHECKED_OUT".equals(status)) status = "CHECKED_IN";
        }
        showRecords(items);
        showStatus();
    }

    private void showAttendance(JSONObject json) throws Exception {
        attendanceId = json.optString("attendanceId");
        polyString = json.optString("polyString");
        status = json.optString("status");
        // A check-in or check-out still queued offline counts, though the server has not seen it.
        for (AttendanceTableColumns row : pendingRows()) {
            if ("CHECK_OUT".equals(row.getAction())) status = "CHECKED_OUT";
            else if (status.isEmpty()) status = "CHECKED_IN";
        }
        addresses.clear();
        JSONArray details = json.optJSONArray("locationsList");
        for (int i = 0; details != null && i < details.length(); i++) addresses.add(toStop(details.getJSONObject(i)));
        stopsAdapter.notifyDataSetChanged();
        routeAdapter.setAddresses(addresses);
        AttendanceListData[] records = new Gson().fromJson(json.optString("activities", "[]"), AttendanceListData[].class);
        showRecords(new ArrayList<>(Arrays.asList(records)));
        showStatus();
    }

    static AddressInfoPojo toStop(JSONObject details) {
        AddressInfoPojo data = new AddressInfoPojo();
        data.setLat(details.optString("latitude"));
        data.setLng(details.optString("longitude"));
        data.setType(details.optString("activityType"));
        data.setCustomerId(details.optString("customerId"));
        data.setAddress(details.optString("location"));
        data.setActivityId(details.optString("activityId"));
        data.setSubmittedOn(details.optString("submittedOn"));
        data.setAssignedBy(details.optString("assignedBy"));
        data.setEditStop(details.optBoolean("editStop", true));
        data.setUserInDetails(details.optJSONObject("userInDetails"));
        data.setUserOutDetails(details.optJSONObject("userOutDetails"));
        return data;
    }

    private void showRecords(ArrayList<AttendanceListData> items) {
        attendanceAdapter.items = items;
        attendanceList.removeAllViews();
        for (int i = 0; i < attendanceAdapter.getCount(); i++) attendanceList.addView(attendanceAdapter.getView(i, null, attendanceList));
        findViewById(R.id.tv_no_attendance).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showStatus() {
        boolean checkedIn = "CHECKED_IN".equals(status);
        if ("CHECKED_OUT".equals(status)) checkButton.setText(R.string.already_checked_out);
        else checkButton.setText(checkedIn ? R.string.check_out_button : R.string.check_in_button);
        sessionManager.setCheckIn(checkedIn);
        sessionManager.setLastCheckInFlag(companyId, checkedIn);
        sessionManager.setAttendanceId(checkedIn ? attendanceId : "");
        stopsAdapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------ check in / check out

    private void onCheckClicked() {
        if ("CHECKED_OUT".equals(status)) {
            Util.displayMessage(getString(R.string.already_checked_out_msg), this);
            return;
        }
        checkingIn = !"CHECKED_IN".equals(status);
        chosenLatLng = chosenAddress = selectedOffice = "";
        if (currentLatLng().isEmpty()) {
            Util.displayMessage(getString(R.string.fetch_location), this);
            return;
        }
        // An "office" user checks in at one of the user's own offices; others choose among the team's.
        ArrayList<OfficeAddress> offices = "office".equalsIgnoreCase(sessionManager.getWorkLocationType())
                ? sessionManager.getBaseOfficeAddress() : sessionManager.getOfficeAddress();
        if (checkingIn && offices != null && !offices.isEmpty()) {
            SelectOfficeAddressDialog dialog = new SelectOfficeAddressDialog();
            dialog.setAddressData(offices, getString(R.string.select_office), sessionManager.getWorkLocationType());
            dialog.setCallbacks(new SelectOfficeAddressDialog.Callbacks() {
                @Override
                public void onContinue(String checkLocationType, String defaultOffice) {
                    dialog.dismiss();
                    selectedOffice = defaultOffice;
                    takeSnapshot();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onChangeAddress() {
                    dialog.dismiss();
                    startActivityForResult(new Intent(TakeAttendance.this, ChooseLocationOnMap.class), 8);
                }
            });
            dialog.show(getSupportFragmentManager(), "office");
        } else {
            takeSnapshot();
        }
    }

    /** The map snapshot is the record's picture; without Google Play services none is taken. */
    private void takeSnapshot() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            startActivityForResult(new Intent(this, MapActivity.class).putExtra("checkIn", checkingIn), 5);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
        } else {
            submit(null);
        }
    }

    private void submit(String imagePath) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            if (imagePath == null) {
                try {
                    sendCheck("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            File file = new File(imagePath);
            MultipartBody.Part part = MultipartBody.Part.createFormData("fileUpload", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            send(apiInterface.uploadFileAttachment(companyId, part, RequestBody.create(MediaType.parse("multipart/form-data"), file.getName()), "Bearer " + accessToken),
                    json -> sendCheck(json.optString("location")));
        } else if (sessionManager.getAllowOfflineAttendance()) {
            queueOffline(imagePath);
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
        }
    }

    private void sendCheck(String imageUrl) throws Exception {
        JSONObject jsonObject = new JSONObject().put("latLong", currentLatLng()).put("geoLocation", currentAddress())
                .put("imageUrl", imageUrl).put("officeAddress", selectedOffice).put("submittedOnStringDate", DateUtil.getDateTimeFormat1());
        if (checkingIn) {
            send(apiInterface.checkInAttendance(companyId, body(jsonObject), "Bearer " + accessToken), json -> {
                sessionManager.setLastCheckInTime(System.currentTimeMillis());
                done(json);
            });
        } else {
            jsonObject.put("attendanceId", attendanceId);
            send(apiInterface.checkOutAttendance(companyId, body(jsonObject), "Bearer " + accessToken), this::done);
        }
    }

    private void done(JSONObject json) {
        if (checkingIn) {   // today's check-in in this team, as ValidateOtp stores it: no attendance reminder (AlarmNotificationReceiver) today
            ContentValues row = new ContentValues();
            row.put("company_id", companyId);
            row.put("column_action", "CHECK_IN");
            row.put("lastCheckInTime", System.currentTimeMillis());
            PostDataBase.saveAttendanceNotification(this, row, companyId);
        }
        Intent intent = new Intent(this, SuccessAttendance.class);
        if (!checkingIn) intent.putExtra("CheckOut", true);
        startActivity(intent);
        if (json.has("attendanceId")) attendanceId = json.optString("attendanceId");
        loadAttendance();
    }

    /** Check-in rows wait for their picture upload (sync 0); the others are ready to send (sync 1). */
    private void queueOffline(String imagePath) {
        ContentValues values = new ContentValues();
        values.put("company_id", companyId);
        values.put("team_name", PrefsUtil.fetchPrefString(this, "user_info", "company_name"));
        values.put("column_action", checkingIn ? "CHECK_IN" : "CHECK_OUT");
        values.put("lat_long", currentLatLng());
        values.put("address", currentAddress());
        values.put("created_time", DateUtil.getAttendanceDate());
        values.put("submitOn", DateUtil.getDateTimeFormat1());
        values.put("online_url", imagePath);
        values.put("sync", checkingIn && imagePath != null ? 0 : 1);
        values.put("type", "");
        values.put("reason", "");
        values.put("other_details", "");
        values.put("uniqueid", UUID.randomUUID().toString());
        values.put("epoch_time", Util.epochTime());
        PostDataBase.insertAttendance(this, values);
        done(new JSONObject());
    }

    // ------------------------------------------------------------------ route stops

    private void addStop() {
        if (!sessionManager.getLiveTracking()) {
            startActivity(new Intent(this, PremiumAlert.class).putExtra("message", "liveTracking"));
        } else if (!"CHECKED_IN".equals(status) || isOfflineSyncEnabled) {
            Util.displayMessage(getString(R.string.check_in_to_add_stops), this);
        } else if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
        } else {
            Intent intent = new Intent(this, AddLocation.class);
            intent.putExtra("comingFrom", "TakeAttendance");
            intent.putExtra("position", addresses.size());
            startActivityForResult(intent, 7);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
        }
    }

    public void removeStop(int position) {
        if (position < addresses.size()) {
            addresses.remove(position);
            saveStops();
        }
    }

    /** Sends the whole route; the answer is followed by a fresh load of the day. */
    private void saveStops() {
        try {
            JSONArray locations = new JSONArray();
            for (AddressInfoPojo stop : addresses) {
                locations.put(new JSONObject().put("location", stop.getAddress()).put("latitude", stop.getLat()).put("longitude", stop.getLng())
                        .put("shortAddress", stop.getAddress()).put("activityId", stop.getActivityId()).put("submittedOn", stop.getSubmittedOn())
                        .put("userInDetails", stop.getUserInDetails()).put("userOutDetails", stop.getUserOutDetails()).put("activityType", stop.getType())
                        .put("customerId", stop.getCustomerId()).put("assignedBy", stop.getAssignedBy() == null || stop.getAssignedBy().isEmpty() ? "byUser" : stop.getAssignedBy()));
            }
            JSONObject jsonObject = new JSONObject().put("locationsList", locations).put("polyString", polyString).put("userId", userId);
            send(apiInterface.addAttendanceActivity(companyId, body(jsonObject), "Bearer " + accessToken), json -> loadAttendance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddNoteClicked(AddressInfoPojo addressInfoPojo, int position) {
        startActivity(new Intent(this, AddNoteActivity.class).putExtra("customer_id", addressInfoPojo.getCustomerId()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 5) {
            submit(data.getStringExtra("location"));
        } else if (requestCode == 8) {
            chosenLatLng = data.getStringExtra("lat") + "," + data.getStringExtra("lng");
            chosenAddress = data.getStringExtra("address");
            takeSnapshot();
        } else if (requestCode == 7) {
            int position = data.getIntExtra("position", addresses.size());
            AddressInfoPojo stop = position < addresses.size() ? addresses.get(position) : new AddressInfoPojo();
            stop.setAddress(data.getStringExtra("address"));
            stop.setLat(data.getStringExtra("lat"));
            stop.setLng(data.getStringExtra("lng"));
            stop.setType(data.getStringExtra("type"));
            stop.setCustomerId(data.getStringExtra("id"));
            stop.setEditStop(true);
            if (position >= addresses.size()) addresses.add(stop);
            saveStops();
        }
    }

    // ------------------------------------------------------------------ requests

    private RequestBody body(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    private void send(Call<ResponseBody> call, OnJson onJson) {
        send(this, call, onJson);
    }

    /** 200 goes to onJson; the error codes get the app's usual handling (AttendanceDetails sends through it too). */
    static void send(Activity activity, Call<ResponseBody> call, OnJson onJson) {
        call.enqueue(new Callback<ResponseBody>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject json = new JSONObject(response.body() != null ? response.body().string() : "{}");
                        if (json.has("response")) Util.displayMessageToast(json.getString("response"), activity);
                        onJson.handle(json);
                    } else if (response.code() == 401 && response.errorBody() != null) {
                        Util.logout(activity, response.errorBody().string());
                    } else if (response.code() == 406 && response.errorBody() != null) {
                        Util.updatePrivacyPolicy(activity, response.errorBody().string());
                    } else if (response.errorBody() != null) {
                        Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.printLog(activity.getClass().getSimpleName(), "Exception : " + t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.take_attendance_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.my_attendance) {
            startActivity(new Intent(this, CalendarActivity.class));
        } else if (id == R.id.stops) {
            startActivity(new Intent(this, StopOperation.class));
            finish();
        } else if (id == R.id.leave) {
            startActivity(new Intent(this, LeaveActivity.class));
        } else if (id == R.id.holidays) {
            startActivity(new Intent(this, ListHoliday.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }
}
