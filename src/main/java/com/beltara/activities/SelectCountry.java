/*
 * Lets the user pick a country from a searchable list and returns its code, dial code and English
 * name to the caller. Countries are read from the country_codes.json asset, sorted by English name
 * using the activity itself as the Comparator, and kept both as the full list and as a search
 * source. Each text change in the SearchView builds a new Select adapter over either the prefix
 * matches or the full list. isFiltering records which list the visible positions refer to, so a
 * row click reads the country from the right list before finishing with RESULT_OK. While visible,
 * the screen also reacts to in-app lead and video-call broadcasts.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.CountryModel;
import com.beltara.utils.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCountry extends AppCompatActivity implements Comparator<CountryModel>, SearchView.OnQueryTextListener {

    /**
     * Adapter over a fixed list of countries; a null list shows no rows. Rows are read by position
     * from that list, so the click handler must index into the same list the adapter was built
     * with.
     */
    public class Select extends BaseAdapter {
        private ArrayList<CountryModel> items;

        public Select(ArrayList<CountryModel> items) {
            this.items = items;
        }

        public int getCount() {
            return (this.items == null) ? 0 : this.items.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call, showing the flag drawable, the English name and the
         * phone code wrapped as "(+code)", for example "(+44)" for a phone code of "44".
         */
        public View getView(int position, View view, ViewGroup parent) {
            View country_layout = ((LayoutInflater) SelectCountry.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottomsheet_country_adapter, parent, false);
            ImageView country_flag = country_layout.findViewById(R.id.country_flag);
            TextView country_name = country_layout.findViewById(R.id.country_name);
            TextView country_code = country_layout.findViewById(R.id.country_code);
            country_name.setTypeface(((App) SelectCountry.this.getApplicationContext()).fontProximaRegular);
            country_code.setTypeface(((App) SelectCountry.this.getApplicationContext()).fontProximaRegular);
            country_flag.setImageResource(getFlagResId(this.items.get(position).getCountryCode()));
            country_name.setText(this.items.get(position).getNameEn());
            country_code.setText("(+" + this.items.get(position).getCountryPhoneCode() + ")");
            return country_layout;
        }
    }

    private ImageView arrowButton;
    private ArrayList<CountryModel> countries;
    private Select countryAdapter;
    private ListView countryList;
    private ArrayList<CountryModel> loadedCountries;
    private int searchIndex;
    private ArrayList<CountryModel> matchedCountries;
    private ImageView clearButton;
    private List<CountryModel> searchSource;
    private SearchView searchView;
    /**
     * After the first lead dialog this stays false, so later lead broadcasts during this instance
     * show nothing.
     */
    private boolean canShowNotification = true;
    /**
     * True while the list shows search matches; decides which list a clicked position is looked up
     * in.
     */
    private boolean isFiltering = false;
    private SessionManager session;


    /**
     * Handles broadcasts the same way as the app's other screens: a lead notice shows at most one
     * dialog, and a video call opens the incoming-call screen with the broadcast's call details.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (canShowNotification) {
                    canShowNotification = false;
                    new AlertDialog.Builder(SelectCountry.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(SelectCountry.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent inCallScreen = new Intent(SelectCountry.this, IncomingCallActivity.class);
                inCallScreen.putExtra("accessToken", accessToken);
                inCallScreen.putExtra("room", room);
                inCallScreen.putExtra("groupName", groupName);
                inCallScreen.putExtra("notificationId", 0);
                inCallScreen.putExtra("groupId", groupId);
                inCallScreen.putExtra("isAdmin", isAdmin);
                inCallScreen.putExtra("senderUserName", senderUserName);
                inCallScreen.putExtra("callId", callId);
                startActivity(inCallScreen);
            }
        }
    };


    /**
     * Builds the country list from the JSON asset, where each entry needs name_en, dial_code and
     * country_code strings. Any exception, including a missing key or an unreadable asset, is
     * caught and printed, leaving only the entries added before it. In that case the list is not
     * sorted and searchSource is not refreshed. The returned list is never null.
     */
    private ArrayList<CountryModel> loadCountries() {
        this.countries = new ArrayList<>();

        try {
            JSONArray json = new JSONArray(readAssetFile("country_codes.json"));
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonobject = json.getJSONObject(i);
                String NameEn = jsonobject.getString("name_en");
                String DialCode = jsonobject.getString("dial_code");
                String CountryCode = jsonobject.getString("country_code");
                CountryModel model = new CountryModel();
                model.setCountryCode(CountryCode);
                model.setNameEn(NameEn);
                model.setDialCode(DialCode);
                this.countries.add(model);
            }
            // Sorting uses compare below, so the list is alphabetical by English name, e.g.
            // "Albania" before "Algeria" because 'b' precedes 'g'.
            Collections.sort(this.countries, this);


            // A separate list for searching, so the list that gets searched is a different object
            // from the one shown in full.
            this.searchSource = new ArrayList<CountryModel>();
            this.searchSource.addAll(this.countries);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return this.countries;
    }


    /**
     * Reads the whole asset into a buffer sized by available() with a single read and decodes it
     * as UTF-8; on an IOException it logs the message and returns null.
     */
    public String readAssetFile(String inFile) {
        String tContents = null;

        try {
            InputStream stream = getAssets().open(inFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("IO exception", e.getMessage());

        }

        return tContents;

    }


    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        if(!session.getScreenshotEnabled()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView( R.layout.select_country);
        this.countryList = findViewById(R.id.country);

        // loadCountries never returns null, so loadedCountries ends up holding the list built by
        // the second call, which also rebuilds countries and searchSource.
        if (loadCountries() != null) {
            this.loadedCountries = loadCountries();
        }

        searchView = findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);

        // Takes over the SearchView's own close button. Instead of collapsing the view, it clears
        // the query, which fires onQueryTextChange with an empty string and restores the full
        // list, and keeps the field expanded.
        clearButton = searchView.findViewById(R.id.search_close_btn);
        clearButton.setOnClickListener(view1 -> {


            searchView.setQueryHint(getString(R.string.search));
            searchView.setQuery("", false);
            searchView.onActionViewExpanded();

        });




       this.countryAdapter = new Select( this.loadedCountries);
        this.countryList.setAdapter( this.countryAdapter);
        // Returns the selected country to the caller and closes with a slide-down animation. The
        // position comes from the current adapter, so while filtering it indexes matchedCountries.
        // For example, with a query typed, row 0 is the first match, not loadedCountries.get(0).
        this.countryList.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            if (isFiltering) {
                data.putExtra("country_code", matchedCountries.get(position).getCountryCode());
                // The dial_code extra is filled from the model's phone code.
                data.putExtra("dial_code", matchedCountries.get(position).getCountryPhoneCode());
                data.putExtra("country_name", matchedCountries.get(position).getNameEn());
            } else {
                data.putExtra("country_code", SelectCountry.this.loadedCountries.get(position).getCountryCode());
                data.putExtra("dial_code", SelectCountry.this.loadedCountries.get(position).getCountryPhoneCode());
                data.putExtra("country_name", SelectCountry.this.loadedCountries.get(position).getNameEn());
            }
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);


        });

        arrowButton = findViewById(R.id.arrow);
        arrowButton.setOnClickListener(v -> {
            onBackPressed();
        });

    }

    /**
     * Rebuilds the adapter on every keystroke. A non-empty query keeps the searchSource entries
     * whose English name starts with it, comparing both in lower case under Locale.ROOT; for "ge",
     * a name "Germany" matches and "Niger" does not. An empty query shows loadedCountries again.
     */
    public boolean onQueryTextChange(String query) {
        if (!query.equals("")) {
            this.matchedCountries = new ArrayList();
            for (this.searchIndex = 0; this.searchIndex < this.searchSource.size(); this.searchIndex++) {
                if (this.searchSource.get(this.searchIndex).getNameEn().toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT))) {
                    this.matchedCountries.add(this.searchSource.get(this.searchIndex));
                }
            }

            isFiltering = true;

            Collections.sort(this.matchedCountries, this);
            this.countryAdapter = new Select(this.matchedCountries);
        } else {
            isFiltering = false;


            this.countryAdapter = new Select(this.loadedCountries);
        }
        this.countryList.setAdapter(this.countryAdapter);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts reach this screen only while
        // it is visible and never from other apps.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Submitting does nothing extra, because the results already follow each text change.
     */
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    /**
     * Orders by English name with String.compareTo, which is case-sensitive and compares UTF-16
     * code units, so any name starting with an uppercase letter sorts before one starting
     * lowercase; a null name throws NullPointerException.
     */
    public int compare(CountryModel elem1, CountryModel elem2) {
        return elem1.getNameEn().compareTo(elem2.getNameEn());
    }


    /**
     * Maps a country code to a drawable named "flag_" plus the code in lower case, so "FR" looks
     * up flag_fr. getIdentifier gives 0 when no such drawable exists, and any exception, such as a
     * null code, also yields 0.
     */
    public int getFlagResId(String flagCode) {
        try {
            return this.getResources().getIdentifier("flag_" + flagCode.toLowerCase(Locale.ENGLISH), "drawable", this.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


}
