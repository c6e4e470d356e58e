/*
 * Shows a map at the device's last recorded location. When the check-in or check-out menu item is
 * tapped, it centres the map, takes a snapshot and saves it as a JPEG whose path is returned to
 * the caller as the activity result. On API 23 and above, saving needs the storage permissions, so
 * the snapshot is kept in a field until onRequestPermissionsResult can save it after a grant. The
 * company id decrypted in onCreate names the folder the image goes into. While the screen is
 * started, a receiver registered in onStart and removed in onStop answers in-app broadcasts with a
 * one-time new-lead alert or an incoming video call screen.
 */
package com.beltara.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beltara.R;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.SnapshotReadyCallback {
    /**
     * Null until onMapReady runs; centerOnLocation does nothing before then.
     */
    private GoogleMap googleMap;
    private AppPermissionsRunTime permissionsHelper;
    private ArrayList<AppPermissionsRunTime.Permission> permissions;
    /**
     * Set from the "checkIn" extra and used only for the menu label: true gives check in, false
     * (the default) gives check out.
     */
    private boolean checkIn;
    /**
     * The latest snapshot, kept so the permission callback can save it once access is granted.
     */
    private Bitmap snapshot;
    /**
     * Set in onMapReady only when a location permission is granted and Location.lastLatLng splits
     * into exactly two comma-separated parts.
     */
    private LatLng latLng;
    /**
     * Cleared at the first lead alert and never reset, so each instance shows that dialog at most
     * once.
     */
    private boolean leadDialogPending = true;

    private SessionManager sessionManager;
    /**
     * Folder name for saved snapshots; keeps its initial value if decryption fails.
     */
    private String companyId = "";
    private DeCryptor deCryptor;
    private byte[] companyIdBytes, companyIdIv;

    /**
     * Handles "DASHBOARD_ACTIVITY" broadcasts according to their "type" extra; any other type is
     * ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);

                    // set title
                    alertDialogBuilder.setTitle(R.string.new_lead_assigned);

                    // set positive button
                    alertDialogBuilder.setPositiveButton(getString(R.string.view), (dialog, id) -> {
                        Intent intent1 = new Intent(MapActivity.this, LeadInvitationActivity.class);
                        startActivity(intent1);
                    });

                    // set negative button
                    alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), (dialog, id) -> dialog.dismiss());

                    // Not cancelable, so the user must choose View or Cancel to close it.
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder.show();
                }

            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                // Copies the call details into IncomingCallActivity unchanged, with notificationId
                // fixed at 0.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String name = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent intent1 = new Intent(MapActivity.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accessToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", name);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * Moves the camera to latLng at zoom 17 when a location is known; otherwise it snapshots the
     * current view. The bitmap arrives later, asynchronously, in onSnapshotReady.
     */
    private void centerOnLocation() {
        if (googleMap == null)
            return;
        if (latLng != null)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        googleMap.snapshot(this);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        // Stored before the permission check so that a later grant can still save this bitmap.
        snapshot = bitmap;
        // On API 23 and above the bitmap is saved here only when getPermission returns true.
        // Otherwise nothing is saved here and the stored snapshot waits for
        // onRequestPermissionsResult. Older versions save at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsHelper.getPermission(permissions, this)) {
                saveSnapshot(bitmap);
            }
        } else {
            saveSnapshot(bitmap);
        }

    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Without fine or coarse location permission, the map gets no my-location layer and no
        // marker, and latLng stays null.
        if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            // Location.lastLatLng is expected as "lat,lng"; for example "12.5,77.6" gives
            // LatLng(12.5, 77.6), with a marker there and the camera at zoom 17. Any other number
            // of parts skips the marker.
            String[] lastLatLngArr = Location.lastLatLng.split(",");
            if (lastLatLngArr.length == 2) {
                latLng = new LatLng(Double.parseDouble(lastLatLngArr[0]), Double.parseDouble(lastLatLngArr[1]));

                MarkerOptions options = new MarkerOptions();
                options.position(latLng);

                options.title("Check in here");

                googleMap.addMarker(options);

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        sessionManager = new SessionManager(this);

        if(!sessionManager.getScreenshotEnabled()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Same scheme as the access token: on API 23 and above the stored id and its IV are
        // Base64-decoded and decrypted under the "companyId" alias, while older versions use the
        // stored string directly. Errors are logged and leave companyId unchanged.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());

        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read and write external storage are the permissions checked before a snapshot is saved.
        permissionsHelper = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
        permissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);

        if (getIntent() != null) {
            if (getIntent().hasExtra("checkIn")) {
                checkIn = getIntent().getBooleanExtra("checkIn", false);
            }
        }

        // The map loads asynchronously, and onMapReady fires once it is available; this happens
        // only if the layout contains the map fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pptpreview_menu, menu);
        // Both flows use the same done item; only its title changes.
        if (checkIn) {
            menu.findItem(R.id.done).setTitle(getString(R.string.check_in));
        } else {
            menu.findItem(R.id.done).setTitle(getString(R.string.check_out));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returns true so that up navigation runs only the back handling, with its slide-down
            // animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Starts the centre-and-snapshot step; saving and finishing happen later, in the
            // snapshot callback.
            case R.id.done:
                centerOnLocation();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only results for Constants.REQUEST_CODE are handled here. granted turns true for each
        // granted entry and false for each denial, so when the loop runs to the end it holds the
        // last entry's outcome. A denial with no rationale to show opens the settings alert and
        // stops the loop. A storage denial with a rationale shows the deny message, whose accept
        // asks again, and also stops the loop. E.g. READ granted then WRITE denied with a
        // rationale gives false and the deny dialog, while both granted saves the stored snapshot.
        if (requestCode == Constants.REQUEST_CODE) {
            boolean granted = false;
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        granted = false;
                        this.permissionsHelper.showSettingAlert(this);
                        break;
                    } else {
                        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            granted = false;
                            this.permissionsHelper.showDenyMessageAlert(permission, this, false, new AppPermissionCallback() {
                                @Override
                                public void onAccept() {
                                    permissionsHelper.getPermission(MapActivity.this.permissions, MapActivity.this);
                                }

                                @Override
                                public void onReject() {

                                }
                            });
                            break;

                        } else {
                            granted = false;
                        }
                    }
                }
            }

            if (granted) {
                saveSnapshot(snapshot);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered for "DASHBOARD_ACTIVITY" as not exported, so only broadcasts from this app
        // arrive; paired with the unregister in onStop.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each onStop removes the registration made by the matching onStart.
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to map.jpg, overwriting any earlier file. It then
     * returns the file's absolute path in the "location" extra with RESULT_OK and closes the
     * screen. If anything throws, the error is only printed: no result is set and the screen stays
     * open.
     */
    public void saveSnapshot(final Bitmap bitmap) {
        try {
            // Files go under the app's private files directory. For companyId "42" the path is
            // <files>/ralleria/images/42/map.jpg.
            File directory = new File(getFilesDir() + "/ralleria/images/" + companyId);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File imageFile = new File(directory, "map.jpg");
            imageFile.createNewFile();
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
            }

            Intent intent = new Intent();
            intent.putExtra("location", imageFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
