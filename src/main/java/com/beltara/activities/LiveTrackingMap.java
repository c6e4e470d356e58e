package com.beltara.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.CustomMapDataModel;
import com.beltara.models.LiveDataPojo;
import com.beltara.models.UserLiveData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.CustomInfoWindowGoogleMap;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The last known positions of a group's members ("groupId" extra) on a map, with the count of
 * users live. The user list (ShowUserLiveData) picks one member to centre on.
 */
public class LiveTrackingMap extends AppCompatActivity implements OnMapReadyCallback, Callback<ResponseBody> {

    private GoogleMap googleMap;
    private LiveDataPojo liveData;
    private TextView countView;
    private final Map<String, Marker> markers = new HashMap<>();
    private String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tracking_map);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.live_tracking);
        }
        if (getIntent().hasExtra("groupId")) groupId = getIntent().getStringExtra("groupId");
        countView = findViewById(R.id.tv_live_count);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.live_map);
        if (mapFragment != null) mapFragment.getMapAsync(this);
        fetchLiveLocations();
    }

    private void fetchLiveLocations() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        SessionManager sessionManager = new SessionManager(this);
        String accessToken = null, companyId = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor deCryptor = new DeCryptor();
                accessToken = deCryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
                companyId = deCryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject().put("groupId", groupId).toString());
            APIClient.createServerRetrofit(this).create(APIInterface.class).getLiveLocations(companyId, body, "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
            Util.displayMessage(getString(R.string.something_went_wrong), this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setInfoWindowAdapter(new CustomInfoWindowGoogleMap(this));
        showMarkers();
    }

    /** Needs both the map and the answer; whichever comes second draws the markers. */
    private void showMarkers() {
        if (googleMap == null || liveData == null || liveData.getUserLiveData() == null) return;
        googleMap.clear();
        markers.clear();
        LatLng last = null;
        for (UserLiveData user : liveData.getUserLiveData()) {
            try {
                last = new LatLng(Double.parseDouble(user.getLatitude()), Double.parseDouble(user.getLongitude()));
                Marker marker = googleMap.addMarker(new MarkerOptions().position(last).title(user.getUserName()));
                if (marker != null) {
                    CustomMapDataModel data = new CustomMapDataModel(null, user);
                    data.setUserName(user.getUserName());
                    marker.setTag(data);
                    markers.put(user.getUserId(), marker);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (last != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 12));
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (response.code() == 200 && response.body() != null) {
                liveData = new Gson().fromJson(response.body().string(), LiveDataPojo.class);
                countView.setText(getString(R.string.live_users_count, liveData.getActiveUsersLiveCount(), liveData.getTotalActiveUsersCount()));
                showMarkers();
            } else if (response.code() == 401 && response.errorBody() != null) {
                Util.logout(this, response.errorBody().string());
            } else if (response.code() == 406 && response.errorBody() != null) {
                Util.updatePrivacyPolicy(this, response.errorBody().string());
            } else if (response.errorBody() != null) {
                Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Util.printLog("LiveTrackingMap", "Exception : " + t.getMessage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_tracking_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.live_users && liveData != null) {
            startActivityForResult(new Intent(this, ShowUserLiveData.class).putExtra("userData", liveData), 1);
        }
        return super.onOptionsItemSelected(item);
    }

    /** ShowUserLiveData answers with code 2; a pick carries "Data". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2 && data != null && data.hasExtra("Data")) {
            UserLiveData user = (UserLiveData) data.getSerializableExtra("Data");
            Marker marker = user == null ? null : markers.get(user.getUserId());
            if (googleMap != null && marker != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
                marker.showInfoWindow();
            } else if (user != null) {
                countView.setText(user.getUserName() + ": " + user.getLocation());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }
}
