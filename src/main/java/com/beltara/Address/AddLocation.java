package com.beltara.Address;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.beltara.R;
import com.beltara.activities.ChooseLocationOnMap;
import com.beltara.activities.CustomerListActivity;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks an address: typed and looked up (Places, or the platform geocoder when Places cannot be
 * used), chosen on the map, or taken from a customer. The pick goes back as RESULT_OK with
 * "address", "lat", "lng" (strings), "type" and the caller's "position". The map and customer
 * pickers answer the caller directly (FLAG_ACTIVITY_FORWARD_RESULT).
 */
public class AddLocation extends AppCompatActivity implements PlaceAutoCompleteAdapter.PlaceAutoCompleteInterface {

    private PlaceAutoCompleteAdapter adapter;
    private final ArrayList<PlaceAutoCompletePojo> places = new ArrayList<>();
    private PlacesClient placesClient;
    private int position;
    private String comingFrom = "";
    /** Geocoder lookups block on the network: they run here, one at a time in the order typed. */
    private final ExecutorService lookups = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.select_location);
        }
        position = getIntent().getIntExtra("position", 0);
        if (getIntent().hasExtra("comingFrom")) comingFrom = getIntent().getStringExtra("comingFrom");
        try {
            String key = new SessionManager(this).getGoogleApiKey();
            if (!key.isEmpty()) {
                Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), key);
                placesClient = Places.createClient(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecyclerView list = findViewById(R.id.rv_places);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaceAutoCompleteAdapter(this, R.layout.select_location);
        adapter.addIntoList(places);
        list.setAdapter(adapter);

        EditText search = findViewById(R.id.et_search_location);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 2) search(s.toString());
                else lookups.execute(() -> runOnUiThread(() -> {
                    adapter.clearList();
                    adapter.notifyDataSetChanged();
                }));
            }
        });

        findViewById(R.id.tv_choose_on_map).setOnClickListener(v -> forwardTo(new Intent(this, ChooseLocationOnMap.class)));
        TextView customerView = findViewById(R.id.tv_select_customer);
        // Route stops may be customers; other callers pick plain addresses.
        boolean forStops = "TakeAttendance".equals(comingFrom) || "AttendanceDetails".equals(comingFrom);
        customerView.setVisibility(forStops ? TextView.VISIBLE : TextView.GONE);
        customerView.setOnClickListener(v -> forwardTo(new Intent(this, CustomerListActivity.class).putExtra("comingFrom", "AddLocation")));
    }

    /** The picker answers this screen's caller, and this screen closes. */
    private void forwardTo(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
    }

    private void search(String query) {
        if (placesClient != null) {
            placesClient.findAutocompletePredictions(FindAutocompletePredictionsRequest.builder().setQuery(query).build())
                    .addOnSuccessListener(response -> {
                        ArrayList<PlaceAutoCompletePojo> found = new ArrayList<>();
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            PlaceAutoCompletePojo pojo = new PlaceAutoCompletePojo();
                            pojo.setAddress(prediction.getFullText(null).toString());
                            pojo.setRef_key(prediction.getPlaceId());
                            found.add(pojo);
                        }
                        showPlaces(found);
                    })
                    .addOnFailureListener(e -> geocodeInOrder(query));
        } else {
            geocodeInOrder(query);
        }
    }

    /** Looks the query up off the UI thread, answers shown in the order typed; none once the screen is gone (a late Places failure). */
    private void geocodeInOrder(String query) {
        if (!lookups.isShutdown()) lookups.execute(() -> {
            ArrayList<PlaceAutoCompletePojo> found = geocode(query);
            runOnUiThread(() -> showPlaces(found));
        });
    }

    /** Geocoder results carry no place id: ref_key is "lat,lng". */
    private ArrayList<PlaceAutoCompletePojo> geocode(String query) {
        ArrayList<PlaceAutoCompletePojo> found = new ArrayList<>();
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocationName(query, 5);
            if (addresses != null) for (Address address : addresses) {
                PlaceAutoCompletePojo pojo = new PlaceAutoCompletePojo();
                pojo.setAddress(address.getAddressLine(0) != null ? address.getAddressLine(0) : query);
                pojo.setRef_key(address.getLatitude() + "," + address.getLongitude());
                found.add(pojo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    private void showPlaces(ArrayList<PlaceAutoCompletePojo> found) {
        places.clear();
        places.addAll(found);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaceClick(ArrayList<PlaceAutoCompletePojo> resultList, int index) {
        PlaceAutoCompletePojo pojo = resultList.get(index);
        String[] latLng = pojo.getRef_key().split(",");
        if (latLng.length == 2) {
            sendBack(pojo.getAddress(), latLng[0], latLng[1], null);
        } else if (placesClient != null) {
            placesClient.fetchPlace(FetchPlaceRequest.newInstance(pojo.getRef_key(), Collections.singletonList(Place.Field.LOCATION)))
                    .addOnSuccessListener(response -> {
                        if (response.getPlace().getLocation() != null)
                            sendBack(pojo.getAddress(), "" + response.getPlace().getLocation().latitude, "" + response.getPlace().getLocation().longitude, pojo.getRef_key());
                    })
                    .addOnFailureListener(e -> Util.displayMessage(getString(R.string.something_went_wrong), this));
        }
    }

    private void sendBack(String address, String lat, String lng, String placeId) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("type", "location");
        intent.putExtra("placeId", placeId);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lookups.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }
}
