/*
 * An activity where the user pans a map to pick a point, which is then turned into an address and
 * returned to the caller as the activity result. onCreate reads the caller's extras and checks
 * location permission. proceedAfterPermission then starts the Location service and requests the
 * map, and onMapReady centres the map on Location.lastLatLng and installs a camera-idle listener.
 * The latitude and longitude fields are shared state, written by moveCameraTo and the idle
 * listener and read by the done click. Between onStart and onStop a broadcast receiver reacts to
 * in-app notifications by showing a one-time dialog or opening an incoming-call screen.
 */
package com.beltara.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.beltara.Address.AddressInfoPojo;
import com.beltara.R;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.Constants;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class ChooseLocationOnMap extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Stays null until proceedAfterPermission runs; onPause and onDestroy call stopLocationUpdates
     * on it only while the static Location.mRequestingLocationUpdates flag is set.
     */
    private Location locationService = null;
    /**
     * The point that will be returned on the done click, kept in step with the map centre.
     */
    private Double latitude, longitude;
    private AppPermissionsRunTime permissionHelper;
    private ArrayList<AppPermissionsRunTime.Permission> permissions;
    private ArrayList<ContactDetailsParcelable> selectedData;
    /**
     * Copied from the incoming extras and echoed back unchanged in the result, together with
     * selectedData.
     */
    private int position;
    private GoogleMap googleMap;
    private LatLng currentLatLng;
    private SupportMapFragment mapFragment;
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    /**
     * Cleared on the first lead notification, so that dialog appears at most once per activity
     * instance.
     */
    private boolean leadDialogPending=true;

    public ChooseLocationOnMap() {
        super();
        // Both start at 0.0 so they are non-null before the map has moved or reported a centre.
        longitude = latitude = 0.0;
    }

    /**
     * The intent is used only as result data through setResult, not started; lat and lng travel as
     * strings built from the doubles, and finish hands control back to the caller.
     */
    private void sendControlBack(AddressInfoPojo pojoLocation) {
        Intent intent = new Intent(this, TakeAttendance.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("lat", pojoLocation.getLat());
        intent.putExtra("lng", pojoLocation.getLng());
        intent.putExtra("type", "location");
        intent.putExtra("address", pojoLocation.getAddress());
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("selectedData", selectedData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Zoom level 18 is fixed. Any exception, such as googleMap still being null when onResume runs
     * before onMapReady, is printed and swallowed, and the fields are updated only after
     * moveCamera succeeds.
     */
    private void moveCameraTo(LatLng latLng) {
        try {

            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, 18)
            );
            latitude = latLng.latitude;
            longitude = latLng.longitude;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // Without fine or coarse permission the method stops here, so there is no my-location
        // layer, no initial centring and no idle listener.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        } else {
            return;
        }
        // lastLatLng is a "lat,lng" string, e.g. "12.5,77.6" splits into two parts and parses to
        // LatLng(12.5, 77.6). The idle listener is installed only on this path, so with a missing
        // or malformed value, panning does not change the returned point.
        if (Location.lastLatLng != null) {
            String lastLatLng[] = Location.lastLatLng.split(",");
            if (lastLatLng.length == 2) {
                currentLatLng = new LatLng(Double.parseDouble(lastLatLng[0]), Double.parseDouble(lastLatLng[1]));
                moveCameraTo(currentLatLng);
                setCameraIdleListener();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.done_tv) {
            // Reverse-geocodes whatever point the fields currently hold.
            String address = Util.getAddressAccordingToLatLng(this, latitude, longitude);
            AddressInfoPojo pojo = new AddressInfoPojo();
            pojo.setAddress(address);
            pojo.setLat("" + latitude);
            pojo.setLng("" + longitude);
            // Dismisses only while the dialog is showing and the activity is still alive, which
            // avoids dismissing against a finishing window.
            if (progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                progressDialog.dismiss();
            }
            // An empty address returns nothing and leaves the activity open, so the user can pan
            // and try again.
            if (!address.isEmpty()) sendControlBack(pojo);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location_on_map);

        setSupportActionBar((Toolbar) findViewById(R.id.chooseToolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.googleMap);
        TextView done = findViewById(R.id.done_tv);

        // Both extras are optional; position then stays 0.
        if (getIntent() != null) {
            if (getIntent().hasExtra("position")) {
                position = getIntent().getIntExtra("position", 0);
            }
            if (getIntent().hasExtra("selectedData")) {
                selectedData = getIntent().getParcelableArrayListExtra("selectedData");
            }
        }
        progressDialog = new ProgressDialog(this);//taken instance of progress dialog.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Defaults to an empty list so the result never carries a null selectedData.
        if (selectedData == null) selectedData = new ArrayList<>();
        sessionManager = new SessionManager(this);
        permissionHelper = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.LOCATION);

        // Below API 23 permissions are granted at install time, so the flow continues directly. On
        // newer versions it continues here only when getPermission reports them granted; otherwise
        // it resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.getPermission(permissions, this)) {
                proceedAfterPermission();
            }
        } else {
            proceedAfterPermission();
        }

        done.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Catches IllegalArgumentException from stopping updates during teardown.
            if (Location.mRequestingLocationUpdates)
                locationService.stopLocationUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Location.mRequestingLocationUpdates)
                locationService.stopLocationUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        boolean isLocationPermission;
        // Only the shared Constants.REQUEST_CODE is handled here; other codes go to the
        // superclass.
        if (requestCode == Constants.REQUEST_CODE) {

            boolean isAllGranted = false;
            // Checking whether user granted the permission or not.
            for (int i = 0; i < permissions.length; i++) {
                // Any location permission, fine or coarse, counts as a location permission here.
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    isLocationPermission = true;
                } else {
                    isLocationPermission = false;
                }

                // Any granted location permission sets isAllGranted, and it is checked after each
                // element. For example, with fine and coarse both granted, proceedAfterPermission
                // is reached on each of the two passes.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (isLocationPermission) isAllGranted = true;
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    // A denial with no rationale to show, i.e. permanently denied, sends the user
                    // to the settings alert and ends handling.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        permissionHelper.showSettingAlert(this);
                        return;
                    }
                    // For a location denial that can still be explained, the alert's accept
                    // re-requests the same permission list.
                    if (isLocationPermission) {
                        permissionHelper.showDenyMessageAlert(permissions[i], this, false, new AppPermissionCallback() {
                            @Override
                            public void onAccept() {
                                permissionHelper.getPermission(ChooseLocationOnMap.this.permissions, ChooseLocationOnMap.this);
                            }

                            @Override
                            public void onReject() {

                            }
                        });
                        return;
                    }
                    // A denied non-location permission clears the flag so the check below does not
                    // proceed on that pass.
                    isAllGranted = false;

                }
                if (isAllGranted) {
                    proceedAfterPermission();
                }
            }

        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-centres on the last known centre; if the map or point is not ready yet, moveCameraTo
        // absorbs the exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            moveCameraTo(currentLatLng);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so notifications are handled only
        // while the activity is visible. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
        // this app with the DASHBOARD_ACTIVITY action.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra selects the reaction; any other type is ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type")))
            {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    // The dialog cannot be cancelled by touching outside it; View opens the lead
                    // invitation screen and Cancel just closes the dialog.
                    new AlertDialog.Builder(ChooseLocationOnMap.this, R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned).setPositiveButton(
                            getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(ChooseLocationOnMap.this, LeadInvitationActivity.class));
                            }).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                        dialog.dismiss();
                    }).setCancelable(false).show();
                }
            }
            else if("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))){

                // Copies the call details one for one into the incoming-call screen, with
                // notificationId fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin",false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent i = new Intent(ChooseLocationOnMap.this,IncomingCallActivity.class);
                i.putExtra("accessToken",accessToken);
                i.putExtra("room",room);
                i.putExtra("groupName",groupName);
                i.putExtra("notificationId",0);
                i.putExtra("groupId",groupId);
                i.putExtra("isAdmin",isAdmin);
                i.putExtra("senderUserName",senderUserName);
                i.putExtra("callId",callId);
                startActivity(i);

            }
        }
    };
    /**
     * The map is requested only after the location service is started, so onMapReady can read
     * Location.lastLatLng as a starting point.
     */
    public void proceedAfterPermission() {
        Util.printLog("TAG", "location address: 688: " + sessionManager.getCompleteAddress());
        locationService = new Location();
        locationService.init(this);
        locationService.startLocationUpdates();
        mapFragment.getMapAsync(ChooseLocationOnMap.this);

    }

    /**
     * Whenever a pan or zoom settles, the camera target becomes the chosen point, keeping
     * currentLatLng and the returned fields in step with what the user sees.
     */
    public void setCameraIdleListener() {
        googleMap.setOnCameraIdleListener(() -> {
            currentLatLng = googleMap.getCameraPosition().target;
            latitude = currentLatLng.latitude;
            longitude = currentLatLng.longitude;
        });
    }
}
