/*
 * Tracks the device position with the fused location provider, turns each fix into a cached
 * address and a broadcast, and reports movement past a configured distance. A client binds through
 * LocationBinder, gets the service object and must call init(Activity) first, because init
 * supplies the context, the session manager, the location clients and the two reusable Location
 * objects that the other methods rely on. init builds the request, creates the callback and starts
 * updates once a settings check passes. Each fix goes to updateAddress, which calls findDistance
 * to compare it against the last reported point held in the session. When the user is tracked and
 * has moved far enough, findDistance either publishes the point through MessageService or queues
 * it with storeLocation; updateAddress then geocodes when needed and broadcasts the result.
 * lastLatLng, completeAddress and mRequestingLocationUpdates are static, so every instance shares
 * them.
 */
package com.beltara.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.beltara.interfaces.SuccessErrorInterface;
import com.beltara.models.LiveLocationData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.MqttUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Service that tracks the device location, resolves its address and publishes
 * live location updates.
 */
public class Location extends Service implements LocationListener {

    /**
     * Short address in the form "subLocality, locality, countryCode", set by a successful geocode
     * and reloaded from the session on every update.
     */
    public String lastAddress = "";
    private String TAG = "Location";
    /**
     * Result of the latest findDistance call; it is true on the first fix, when the user has moved
     * at least the tracking distance, or when the comparison threw.
     */
    private boolean movedBeyondTrackingDistance = false;
    /**
     * Static, so it is shared across instances; updateAddress sets it true on each fix, and init
     * and stopLocationUpdates set it false.
     */
    public static Boolean mRequestingLocationUpdates = false;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded cipher text and IV of the stored company id; init uses them only on API
     * levels above 22.
     */
    private byte[] byteCompanyId, byteCompanyIdIV;
    /**
     * Company id recovered in init; it stays null if recovery throws during the first init.
     */
    private String strCompanyId = null;

    private FusedLocationProviderClient mFusedLocationClient;

    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    /**
     * Latest fix from the fused callback; if the settings check fails and no fix has arrived yet,
     * it may be filled from the platform's last known location.
     */
    private android.location.Location mCurrentLocation;

    /**
     * The desired interval for location updates.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * Time when the location was updated represented as a String.
     */
    private String mLastUpdateTime;
    /**
     * Coordinates of the latest fix; they stay 0 until one arrives, and startLocationUpdates only
     * refreshes from them when both are non-zero.
     */
    private double latitude, longitude;
    /**
     * Comma-joined coordinates built in updateAddress, for example 12.97 and 77.59 give
     * "12.97,77.59"; findDistance splits this back on the comma.
     */
    public static String lastLatLng = "";
    /**
     * Activity passed to init; it serves as the context for the geocoder, preferences and
     * broadcasts, and hosts the settings resolution dialog.
     */
    private Activity activityContext;

    /**
     * First address line of the latest geocode result, shared statically.
     */
    public static String completeAddress = "";

    private SessionManager sessionManager;
    /**
     * Request code handed to startResolutionForResult, so the Activity receives the settings
     * dialog's outcome in onActivityResult under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Created once in init and reused by findDistance, which overwrites their coordinates on each
     * comparison instead of allocating new objects.
     */
    private android.location.Location sourceLocation = null;
    private android.location.Location destinationLocation = null;

    /**
     * Copied from strCompanyId in findDistance before each distance check; storeLocation files
     * queued points under this key.
     */
    private String companyId;

    /**
     * Get Complete Address From LatLng
     */
    private String getAddressUsingGeocoder(double LATITUDE, double LONGITUDE) {
        // Requests at most one address. On a match it writes the short address, the full line and
        // the address parts to preferences and the session. If the lookup finds nothing, nothing
        // is stored and the method returns whatever completeAddress already held; only an
        // exception yields an empty string.
        Geocoder geocoder = new Geocoder(activityContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null && !addresses.isEmpty()) {
                lastAddress = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryCode();
                completeAddress = addresses.get(0).getAddressLine(0);
                // The same short address goes into both preferences and the session.
                PrefsUtil.insertUpdatePrefString(activityContext, "user_info", "user_location", lastAddress);
                sessionManager.setShortAddress(lastAddress);
                sessionManager.setCompleteAddress(completeAddress);
                // Marks the address as refreshed; findDistance sets this flag back to true
                // whenever it treats the user as moved.
                sessionManager.setUpdateAddressFlag(false);
                sessionManager.setLocality(addresses.get(0).getSubLocality());
                sessionManager.setCountry(addresses.get(0).getCountryName());
                sessionManager.setState(addresses.get(0).getAdminArea());
                sessionManager.setCity(addresses.get(0).getLocality());
                sessionManager.setPinCode(addresses.get(0).getPostalCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return completeAddress;
    }

    /**
     * Publish latest location when user moves beyond the tracking distance.
     */
    private void publishCurrentLatLng(String latitude, String longitude) {
        try {
            final String lat = latitude;
            final String lng = longitude;
            // Geocodes first, so the payload carries the address for these exact coordinates; this
            // is empty if the lookup threw.
            String address = getAddressUsingGeocoder(Double.parseDouble(lat), Double.parseDouble(lng));
            final String tempTopic;
            // Sends only while the MessageService instance exists and is connected; otherwise
            // nothing is sent or stored here, and findDistance checks the same conditions before
            // choosing this path.
            if (MessageService.getInstance() != null && MessageService.isConnectedToServer) {
                // The backend topic is both the publish destination and the "topic" field inside
                // the payload.
                tempTopic = MqttUtil.getBackendTopic();
                JSONObject data = new JSONObject();
                data.put("action", "USER_CURRENT_LOCATION");
                data.put("location", address);
                data.put("latitude", lat);
                data.put("longitude", lng);
                data.put("attendanceId", sessionManager.getAttendanceId());
                data.put("companyId", strCompanyId);
                data.put("userId", PrefsUtil.fetchPrefString(activityContext, "user_info", "user_id"));
                data.put("dateTime", DateUtil.getDateTimeFormatUTC());
                // A fresh UUID, UTC date-time and epoch time are generated for each message.
                data.put("uuid", UUID.randomUUID().toString());
                data.put("topic", tempTopic);
                data.put("clientId", PrefsUtil.fetchPrefString(activityContext, "user_info", "client_id"));
                data.put("epochTime", Util.epochTime());
                data.put("otherDetails", "");
                data.put("device", "ANDROID");
                // The JSON text is serialized as UTF-8 bytes for publishing.
                byte[] payload = data.toString().getBytes(StandardCharsets.UTF_8);
                MessageService.getInstance().publishSuccessErrorCallback(payload, tempTopic, 1, new SuccessErrorInterface() {
                    @Override
                    public void onSuccess() {
                        // A confirmed publish makes these coordinates the baseline that
                        // findDistance measures from.
                        sessionManager.setLastUpdatedLatitude(lat);
                        sessionManager.setLastUpdatedLongitude(lng);
                    }

                    @Override
                    public void onError() {
                        // A failed publish falls back to queueing the point in the session list,
                        // and that step also moves the baseline.
                        storeLocation(lat, lng);
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure here, such as non-numeric coordinates, is only printed; the point is
            // then neither sent nor queued.
            ex.printStackTrace();
        }
    }

    /**
     * Create LiveLocationData instance.
     */
    private LiveLocationData setLocationData(String lat, String lng, String address, String companyId, String tempTopic) {
        // Builds the same fields as the JSON in publishCurrentLatLng, except for the device field,
        // which is not set here.
        LiveLocationData liveLocationData = new LiveLocationData();
        liveLocationData.setAction("USER_CURRENT_LOCATION");
        liveLocationData.setLocation(address);
        liveLocationData.setLatitude(lat);
        liveLocationData.setLongitude(lng);
        liveLocationData.setAttendanceId(sessionManager.getAttendanceId());
        liveLocationData.setCompanyId(companyId);
        liveLocationData.setUserId(PrefsUtil.fetchPrefString(activityContext, "user_info", "user_id"));
        liveLocationData.setDateTime(DateUtil.getDateTimeFormatUTC());
        liveLocationData.setUuid(UUID.randomUUID().toString());
        liveLocationData.setTopic(tempTopic);
        liveLocationData.setClientId(PrefsUtil.fetchPrefString(activityContext, "user_info", "client_id"));
        liveLocationData.setEpochTime(Util.epochTime());
        liveLocationData.setOtherDetails("");
        return liveLocationData;
    }

    /**
     * Stores the location in the session so that no live location is lost.
     */
    private void storeLocation(String latitude, String longitude) {
        // Reads this company's queued list, appends the new point and writes back a map that holds
        // only that company's entry.
        HashMap<String, ArrayList<LiveLocationData>> hashMap = new HashMap<String, ArrayList<LiveLocationData>>();
        ArrayList<LiveLocationData> alGroupLiveLocation;
        String tempTopic = MqttUtil.getBackendTopic();

        // Uses the complete address cached in the session rather than geocoding again, so a queued
        // point needs no network.
        LiveLocationData liveLocationData = setLocationData(latitude, longitude, sessionManager.getCompleteAddress(), companyId, tempTopic);

        alGroupLiveLocation = sessionManager.getLiveLocationList(companyId);

        // A null list means nothing is queued yet for this company, so a new list is started.
        if (alGroupLiveLocation == null)
            alGroupLiveLocation = new ArrayList<>();

        alGroupLiveLocation.add(liveLocationData);
        hashMap.put(companyId, alGroupLiveLocation);

        sessionManager.setLiveLocationList(hashMap);
        // The baseline advances even though the point was only queued, so later fixes are measured
        // from here.
        sessionManager.setLastUpdatedLatitude(latitude);
        sessionManager.setLastUpdatedLongitude(longitude);
    }

    /**
     * Updates the stored address and broadcasts the new location.
     */
    private void updateAddress(double latitude, double longitude) {
        mRequestingLocationUpdates = true;
        // Reads the cached addresses, so the broadcast carries values even when no geocode
        // happens.
        SessionManager session = new SessionManager(activityContext);
        lastAddress = session.getShortAddress();
        completeAddress = session.getCompleteAddress();

        lastLatLng = latitude + "," + longitude;
        session.setSourceLatLng(lastLatLng);
        // Must run before the geocode decision, because it may publish or queue the point and it
        // sets the moved flag used below.
        movedBeyondTrackingDistance = findDistance(lastLatLng);

        // Geocodes when the user moved or when either cached address is empty, but only with a
        // network; otherwise the broadcast reuses the cached addresses.
        if ((movedBeyondTrackingDistance || session.getCompleteAddress().equals("") || session.getShortAddress().equals("")) && ConnectionUtil.isNetworkAvailable(activityContext)) {
            PrefsUtil.insertUpdatePrefString(activityContext, "user_info", "user_location_geo", lastLatLng);
            getAddressUsingGeocoder(latitude, longitude);
        }

        // Broadcasts the coordinate string plus the short and complete addresses, read back from
        // the session after any geocode.
        Intent locationIntent = new Intent("com.ralleria.UpdateLocation");
        Bundle bLocation = new Bundle();
        bLocation.putString("com.ralleria.UpdateLocation.LatLng", lastLatLng);
        bLocation.putString("com.ralleria.UpdateLocation.Address", session.getShortAddress());
        bLocation.putString("com.ralleria.UpdateLocation.CompleteAddress", session.getCompleteAddress());
        locationIntent.putExtras(bLocation);
        activityContext.sendBroadcast(locationIntent);
    }

    /**
     * Checks whether the current location is at least the tracking distance away
     * from the last updated one.
     */
    public boolean findDistance(String currentLatLng) {
        // With no baseline yet, the current fix becomes the baseline and counts as moved, but it
        // is not published or queued.
        if (sessionManager.getLastUpdatedLatitude().equals("") || sessionManager.getLastUpdatedLongitude().equals("")) {
            String[] sArr = currentLatLng.split(",");
            sessionManager.setLastUpdatedLatitude(sArr[0]);
            sessionManager.setLastUpdatedLongitude(sArr[1]);
            sessionManager.setUpdateAddressFlag(true);
            return true;
        } else {
            try {
                companyId = strCompanyId;
                sourceLocation.setLatitude(Double.parseDouble(sessionManager.getLastUpdatedLatitude()));
                sourceLocation.setLongitude(Double.parseDouble(sessionManager.getLastUpdatedLongitude()));

                String[] sArr = currentLatLng.split(",");
                destinationLocation.setLatitude(Double.parseDouble(sArr[0]));
                destinationLocation.setLongitude(Double.parseDouble(sArr[1]));

                // distanceTo returns meters and the comparison is inclusive. For example, from 0,0
                // to 0.001,0 is about 111 m, which counts as moved with a threshold of 100 but not
                // with 200.
                if (sourceLocation.distanceTo(destinationLocation) >= sessionManager.getDistanceTrackingValue()) {                                                      // in meters
                    // Points are sent or queued only with a non-empty attendance id, a check-in
                    // for this company and both live-tracking flags set. Otherwise the move is
                    // still reported, but the baseline stays where it was.
                    if (!sessionManager.getAttendanceId().equals("")
                            && sessionManager.getLastCheckInFlag(companyId)
                            && sessionManager.getLiveTracking()
                            && sessionManager.getTrackLiveUser()) {
                        // Publishes when the network is available and MessageService is connected;
                        // otherwise the point is queued.
                        if (ConnectionUtil.isNetworkAvailable(activityContext)
                                && MessageService.getInstance() != null
                                && MessageService.isConnectedToServer)
                            publishCurrentLatLng(sArr[0], sArr[1]);
                        else
                            storeLocation(sArr[0], sArr[1]);
                    }

                    sessionManager.setUpdateAddressFlag(true);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                // Any failure, such as an unparsable stored coordinate, is treated as movement, so
                // updateAddress will try to geocode.
                sessionManager.setUpdateAddressFlag(true);
                return true;
            }
        }
    }

    /**
     * Init location update
     */

    public void init(Activity context) {
        // Must run before any other method, because everything else dereferences the context,
        // session manager, clients and Location objects set here.
        this.activityContext = context;
        sessionManager = new SessionManager(activityContext);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activityContext);
        mSettingsClient = LocationServices.getSettingsClient(activityContext);
        // Reset here; it turns true again when the first fix reaches updateAddress.
        mRequestingLocationUpdates = false;

        // The request asks for an update every 10 s, accepts updates as often as every 5 s, and
        // uses high accuracy.
        mLocationRequest = LocationRequest.create();

        // Sets the desired interval for active location updates.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings check is built from the same request, so it tests exactly what will later
        // be requested.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        //set the location provider
        sourceLocation = new android.location.Location("Source");
        // The provider names are only labels; findDistance uses these objects purely to hold
        // coordinates for distanceTo.
        destinationLocation = new android.location.Location("Destination");

        // The callback must exist before the settings success handler passes it to
        // requestLocationUpdates.
        initLocation();
        startLocationUpdates();

        // The company id is recovered after updates start; if this throws, strCompanyId keeps its
        // earlier value.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Company id is stored encrypted
                deCryptor = new DeCryptor();
                // Both the stored id and its IV are Base64 strings that are decoded before
                // decryption.
                byteCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byteCompanyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                strCompanyId = deCryptor.decryptData("companyId", byteCompanyId, byteCompanyIdIV);
            } else {
                // Company id is stored in plain form
                strCompanyId = sessionManager.getCompanyId();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + ex.getMessage());
        }
    }
    /**
     * Creates the callback that receives fused location results.
     */

    public void initLocation() {

        // Takes the most recent location in each result batch, records its coordinates and time,
        // then runs the shared updateAddress path.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();
                longitude = mCurrentLocation.getLongitude();
                latitude = mCurrentLocation.getLatitude();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                if (mCurrentLocation != null) {
                    updateAddress(latitude, longitude);
                }
            }

        };
    }




    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder whose getInstance hands the client this service object,
        // so the client can call init and the update methods directly.
        return new LocationBinder();
    }

    public class LocationBinder extends Binder {

        public Location getInstance() {

            return Location.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        if (location != null) {
            // This log runs before the assignments below, so it prints the previous fix.
            Util.printLog(TAG, "latlng93:" + latitude + "/" + longitude);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            updateAddress(latitude, longitude);
        }
    }

    /**
     * Checks the location settings and requests location updates from the fused location client.
     */
    public void startLocationUpdates() {

        try {
            // The settings check is asynchronous: on success updates are requested, and on failure
            // a resolution dialog may be shown and a fallback fix is used.
            Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Util.printLog(TAG, "All location settings are satisfied.");
                    // Listeners added without an executor run on the main thread, so
                    // Looper.myLooper() here is the main looper that receives callbacks.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                            mLocationCallback, Looper.myLooper());

                    // Refreshes at once if a fix already arrived; a fix with exactly 0 latitude or
                    // longitude is skipped.
                    if (latitude != 0 && longitude != 0) {
                        Util.printLog(TAG, "latlng 180 :" + latitude + "/" + longitude);
                        updateAddress(latitude, longitude);
                    }
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The status code chooses the branch; any other code just continues to the
                    // last-known-location fallback below.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Util.printLog(TAG, "Location settings are not satisfied. Attempting to upgrade " + "location settings.");
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // Opens the system dialog over activityContext, and its result
                                // returns to the Activity under REQUEST_CHECK_SETTINGS.
                                rae.startResolutionForResult(activityContext, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Util.printLog(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings.";
                            Util.printLog(TAG, errorMessage);

                            break;
                    }
                    // Even when settings fail, the last received fix (else the platform's last
                    // known one) still refreshes the address and broadcast.
                    try {
                        android.location.LocationManager manager = (android.location.LocationManager) activityContext.getSystemService(LOCATION_SERVICE);
                        // Fills mCurrentLocation from the first enabled provider that has a last
                        // known location, and only when no fused fix is stored; later providers do
                        // not overwrite it.
                        for (String provider : manager.getProviders(true)) if (mCurrentLocation == null) mCurrentLocation = manager.getLastKnownLocation(provider);
                    } catch (SecurityException noPermission) {
                        // getLastKnownLocation throws SecurityException without location
                        // permission; the fallback is then skipped.
                        noPermission.printStackTrace();
                    }
                    if (mCurrentLocation != null) {
                        updateAddress(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Removes location updates from the fused location client.
     */
    public void stopLocationUpdates() {
        // The static flag is cleared immediately, before the asynchronous removal completes.
        mRequestingLocationUpdates = false;
        // Removal is asynchronous; its completion listener only logs.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Util.printLog(TAG, "Location updates stopped!");
                    }
                });
    }

}
