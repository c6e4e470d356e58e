/*
 * Tests the customer screens against teams made by Leads.team. Most tests start from the customer
 * list as the new-lead screen opens it, or from the details of a customer created through the API.
 * They click views, feed activity results back by hand, and check either the server's stored
 * customers or what the screens show. Location.lastLatLng is static state read by the app; one
 * test sets it and the After method clears it after every test. Connectivity and permissions are
 * changed through Robolectric shadows.
 */
package com.beltara.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.Address.AddLocation;
import com.beltara.activities.AddCustomerActivity;
import com.beltara.activities.AddNoteActivity;
import com.beltara.activities.CreateLeadActivity;
import com.beltara.activities.CustomerDetailsActivity;
import com.beltara.activities.CustomerListActivity;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.activities.NearByCustomerActivity;
import com.beltara.activities.NoteListActivity;
import com.beltara.models.Customer;
import com.google.gson.JsonArray;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Customers: the list (a picker for a new lead), adding one, its details with notes, and the ones nearby. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * Runs before each test so the Leads and Host calls reach the services Host is pointed at.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /**
     * Location.lastLatLng is static and outlives a test, so it is emptied after each one;
     * otherwise the nearby test's position would carry into the next.
     */
    @org.junit.After
    public void noFix() { com.beltara.services.Location.lastLatLng = ""; }

    /** The customer list as CreateLeadActivity opens it to pick the lead's customer. */
    private static CustomerListActivity customerList() throws Exception {
        // The list is reached the way a user picking a lead's customer reaches it: open the
        // new-lead screen, tap the customer field, then take the activity it started.
        CreateLeadActivity create = Leads.open(CreateLeadActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateLeadActivity.class));
        create.findViewById(R.id.tvSelectCustomer).performClick();
        return Leads.next(create, CustomerListActivity.class);
    }

    @Test
    public void addACustomerFromTheList() throws Exception {
        Leads.Team t = Leads.team();
        CustomerListActivity list = customerList();
        // The add action is a menu item, so it is triggered through the activity's shadow rather
        // than a view click.
        Shadows.shadowOf(list).clickMenuItem(R.id.add_customer);
        AddCustomerActivity add = Leads.next(list, AddCustomerActivity.class);
        ((EditText) add.findViewById(R.id.edtName)).setText("Asha Traders");
        ((EditText) add.findViewById(R.id.edtPNumber)).setText("9812345678");
        // Tapping the address field starts AddLocation; the test takes that intent and answers it
        // with a picked place instead of running the picker.
        add.findViewById(R.id.edtAddress).performClick();
        Intent pick = Leads.started(add, com.beltara.Address.AddLocation.class);
        // lat and lng travel as strings, and the saved customer must take its address from this
        // result, not from any typed text.
        Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("address", "12 MG Road, Pune").putExtra("lat", "18.52").putExtra("lng", "73.85"));
        ((EditText) add.findViewById(R.id.edtDistrict)).setText("Pune");
        ((EditText) add.findViewById(R.id.edtState)).setText("Maharashtra");
        ((EditText) add.findViewById(R.id.edtCountry)).setText("India");
        ((EditText) add.findViewById(R.id.edtPinCode)).setText("411001");
        add.findViewById(R.id.btnCreate).performClick();
        // The screen finishes only once the save succeeds, so waiting for isFinishing is the save
        // check; the failure message dumps the screen's texts.
        assertTrue("the customer is saved: " + Host.texts(add), Leads.until(add::isFinishing, Duration.ofSeconds(10)));
        // A search by the partial name "Asha" must find exactly the one customer just made, with
        // the address from the picker result.
        JsonArray found = Leads.post(t.adminToken, "/list/customer", "{\"name\":\"Asha\"}").getAsJsonArray("message");
        assertEquals(1, found.size());
        assertEquals("12 MG Road, Pune", found.get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void customerDetailsFromTheLead() throws Exception {
        Leads.Team t = Leads.team();
        // Leads.customer gives the customer id, which is fed straight into Leads.lead, so the lead
        // belongs to this customer.
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Bina Stores", 18.5, 73.8), "Bina shelving");
        LeadDetailsActivity lead = Leads.open(LeadDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeadDetailsActivity.class)
                .putExtra("leadId", leadId).putExtra("comingFrom", "Dashboard"));
        // The customer-details link only appears after the lead loads, so it is polled for before
        // being clicked.
        assertTrue(Leads.until(() -> Leads.visible(lead, R.id.tv_viewCustomerDetails), Duration.ofSeconds(10)));
        lead.findViewById(R.id.tv_viewCustomerDetails).performClick();
        CustomerDetailsActivity details = Leads.next(lead, CustomerDetailsActivity.class);
        // The details must show the customer's name and the address text this customer carries
        // from Leads.customer.
        assertTrue(Host.texts(details), Leads.shows(details, "Bina Stores") && Leads.shows(details, "1 Main Road"));
        RecyclerView leads = details.findViewById(R.id.rvLeadList);
        // The list of the customer's leads fills after a later load; one lead was made, so the
        // count must reach 1.
        assertTrue(Leads.until(() -> leads.getAdapter() != null && leads.getAdapter().getItemCount() == 1, Duration.ofSeconds(5)));
    }

    /** With no Places key, typing an address for a new customer does not wait on the device's geocoder: the lookup runs off the UI thread. */
    @Test
    public void aTypedAddressIsLookedUpOffTheUiThread() throws Exception {
        Leads.team();
        CustomerListActivity list = customerList();
        Shadows.shadowOf(list).clickMenuItem(R.id.add_customer);
        AddCustomerActivity add = Leads.next(list, AddCustomerActivity.class);
        add.findViewById(R.id.edtAddress).performClick();
        AddLocation pick = Leads.next(add, AddLocation.class);
        // Time is taken just before the text change so that any blocking lookup run by the text
        // watcher is counted.
        long typed = System.nanoTime();
        ((EditText) pick.findViewById(R.id.et_search_location)).setText("MG Road");
        // Five seconds is the limit for setText to return; a lookup on the UI thread would hold it
        // up past that.
        assertTrue("typing waited on the geocoder", System.nanoTime() - typed < Duration.ofSeconds(5).toNanos());
    }

    /** The details screen of a new team's customer of this name, once it shows the name. */
    private static CustomerDetailsActivity details(String name) throws Exception {
        Leads.Team t = Leads.team();
        // The customer gets position 18.5, 73.8; the edit test below checks that these coordinates
        // survive.
        String customerId = Leads.customer(t.adminToken, name, 18.5, 73.8);
        CustomerDetailsActivity details = Leads.open(CustomerDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerDetailsActivity.class).putExtra("currentCustomerItem", customerId));
        // The screen is returned only after it shows the name, so callers can act on a loaded
        // screen.
        assertTrue(Leads.shows(details, name));
        return details;
    }

    /** Editing a customer from its details without picking its place again keeps the stored location. */
    @Test
    public void anEditedCustomerKeepsItsLocation() throws Exception {
        CustomerDetailsActivity details = details("Nisha Textiles");
        // Editing opens AddCustomerActivity again, but no AddLocation result is given, so the save
        // must keep the stored place.
        Shadows.shadowOf(details).clickMenuItem(R.id.menu_edit);
        AddCustomerActivity edit = Leads.next(details, AddCustomerActivity.class);
        ((EditText) edit.findViewById(R.id.edtState)).setText("Maharashtra");
        ((EditText) edit.findViewById(R.id.edtCountry)).setText("India");
        ((EditText) edit.findViewById(R.id.edtPinCode)).setText("411001");
        edit.findViewById(R.id.btnCreate).performClick();
        assertTrue("the customer is saved: " + Host.texts(edit), Leads.until(edit::isFinishing, Duration.ofSeconds(10)));
        // The edited customer is read back with the session token of the team made by details,
        // searching by the partial name.
        com.google.gson.JsonObject saved = Leads.post(Host.session("accessToken"), "/list/customer", "{\"name\":\"Nisha\"}").getAsJsonArray("message").get(0).getAsJsonObject();
        assertEquals("Maharashtra", saved.get("state").getAsString());
        // The stored coordinates are longitude first: the customer made at 18.5, 73.8 must come
        // back as [73.8,18.5], unchanged by the edit.
        assertEquals("[73.8,18.5]", saved.getAsJsonObject("location").get("coordinates").toString());
    }

    /** A note added from the customer's details shows in the customer's note list. */
    @Test
    public void notesAddedAndListed() throws Exception {
        CustomerDetailsActivity details = details("Kiran Dairy");
        // The note is added from the details screen, and the same screen then opens the note list,
        // so the list must reload to show it.
        details.findViewById(R.id.tvAddANote).performClick();
        AddNoteActivity add = Leads.next(details, AddNoteActivity.class);
        ((EditText) add.findViewById(R.id.edtNoteDesc)).setText("Wants a demo on Monday");
        add.findViewById(R.id.btnSave).performClick();
        // The note screen finishes only after the save, so the list below is opened once the note
        // is stored.
        assertTrue(Leads.until(add::isFinishing, Duration.ofSeconds(10)));
        details.findViewById(R.id.tvNoteDetails).performClick();
        NoteListActivity notes = Leads.next(details, NoteListActivity.class);
        assertTrue(Host.texts(notes), Leads.shows(notes, "Wants a demo on Monday"));
    }

    /** On a device with no dialer app, tapping the customer's number shows an error toast instead of crashing. */
    @Test
    public void numberWithNoDialerApp() throws Exception {
        CustomerDetailsActivity details = details("Mehta Hardware");
        // With checkActivities on, starting an intent that no activity resolves throws, which is
        // the case the screen must catch and show as a toast.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // only the app's own screens resolve
        details.findViewById(R.id.containerPhoneNumber).performClick();
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
    }

    /** With the server out of reach, the note list stops its spinner instead of failing. */
    @Test
    public void noteListWithTheServerOutOfReach() throws Exception {
        Leads.Team t = Leads.team();
        String customerId = Leads.customer(t.adminToken, "Lata Foods", 18.5, 73.8);
        // The server URL points at local port 1, where the test expects no server, so the note
        // request fails.
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL("http://127.0.0.1:1/");
        NoteListActivity notes = Leads.open(NoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class).putExtra("customer_id", customerId));
        // The spinner pBNotes must go away even though the load failed; waiting for it to be
        // hidden is the whole check.
        assertTrue(Leads.until(() -> !Leads.visible(notes, R.id.pBNotes), Duration.ofSeconds(10)));
    }

    /** Nearby customers come nearest first; those beyond the stand-in's radius are left out. */
    @Test
    @SuppressWarnings("unchecked")
    public void nearbyCustomersNearestFirst() throws Exception {
        Leads.Team t = Leads.team();
        // Far Away sits about ten degrees of latitude from the device, over a thousand kilometres,
        // and must be left out.
        Leads.customer(t.adminToken, "Far Away", 28.6, 77.2);
        // 18.538 is 0.018 degrees north of the device, about 2 km, so it comes second.
        Leads.customer(t.adminToken, "Two Km", 18.538, 73.85);
        // 18.521 is 0.001 degrees north, about 110 m, so it comes first.
        Leads.customer(t.adminToken, "Next Door", 18.521, 73.85);
        com.beltara.services.Location.lastLatLng = "18.52,73.85";   // the device's last fix
        // Both location permissions are granted so the nearby screen can go on to use the position
        // instead of asking for access.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        CustomerListActivity list = customerList();
        list.findViewById(R.id.fabNearBy).performClick();
        NearByCustomerActivity nearby = Leads.next(list, NearByCustomerActivity.class);
        // The ordering is checked on the activity's private customers list, read by reflection,
        // rather than on the rendered rows.
        java.lang.reflect.Field f = NearByCustomerActivity.class.getDeclaredField("customers");
        f.setAccessible(true);
        // Reflection errors count as not ready; the loop waits until the list is filled by the
        // nearby load.
        assertTrue(Leads.until(() -> { try { return !((List<Customer>) f.get(nearby)).isEmpty(); } catch (Exception e) { return false; } }, Duration.ofSeconds(10)));
        List<Customer> shown = (List<Customer>) f.get(nearby);
        // Two of the three customers are within range, in order of distance from 18.52,73.85.
        assertEquals(2, shown.size());
        assertEquals("Next Door", shown.get(0).getName());
        assertEquals("Two Km", shown.get(1).getName());
    }

    /**
     * The list loads A-Z in pages of 15 as it is scrolled, also once a scroll made offline has found no network;
     * a search shows only the matching names, its next page too.
     */
    @Test
    public void customerListPagesAndSearches() throws Exception {
        Leads.Team t = Leads.team();
        // Twenty customers, C00 to C19; the zero padding makes them sort A-Z in number order, so
        // C15 is the first name past a page of 15.
        for (int i = 0; i < 20; i++) Leads.customer(t.adminToken, String.format("C%02d Shop", i), 18.5, 73.8);
        CustomerListActivity list = customerList();
        RecyclerView rv = list.findViewById(R.id.rvCustomer);
        // The first page holds 15 rows.
        assertTrue(Leads.until(() -> rv.getAdapter().getItemCount() == 15, Duration.ofSeconds(10)));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) list.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the next scroll's page load find no connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        rv.smoothScrollToPosition(14);
        Host.idle(1000);
        // The network is given back, and the list is scrolled up and down again, so a fresh scroll
        // must still trigger the next page after the failed attempt.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        rv.scrollToPosition(0);
        Host.idle(300);
        rv.smoothScrollToPosition(14);
        // 15 rows plus the remaining 5 gives 20 once the second page arrives.
        assertTrue("next page after scrolling: " + rv.getAdapter().getItemCount(),
                Leads.until(() -> rv.getAdapter().getItemCount() == 20, Duration.ofSeconds(10)));
        rv.scrollToPosition(0);
        // Back at the top, the first row must show its letter header tvAlpha.
        assertTrue("the first row keeps its letter", Leads.until(() -> rv.getChildCount() > 0 && Leads.visible(list, R.id.tvAlpha)
                && rv.getChildAt(0).findViewById(R.id.tvAlpha).getVisibility() == android.view.View.VISIBLE, Duration.ofSeconds(5)));
        androidx.appcompat.widget.SearchView search = list.findViewById(R.id.searchCustomer);
        // "Shop" matches all 20 names, so the search again shows a first page of 15.
        search.setQuery("Shop", false);
        assertTrue(Leads.until(() -> rv.getAdapter().getItemCount() == 15, Duration.ofSeconds(10)));
        rv.smoothScrollToPosition(14);
        // The search's second page starts with C15, the 16th name in A-Z order.
        assertTrue("the search's next page after scrolling: " + Host.texts(list), Leads.until(() -> Host.texts(list).contains("[C15 Shop]"), Duration.ofSeconds(10)));
        search.setQuery("C07", false);
        // "C07" matches one name only.
        assertTrue(Leads.until(() -> rv.getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
    }
}
