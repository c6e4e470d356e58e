/*
 * Lists the users carried in a LiveDataPojo passed as the "userData" extra, lets the user narrow
 * them by name prefix, and returns the picked user to the caller. The initial list is copied from
 * the pojo's array and sorted by UserLiveData's natural order. Both search callbacks rebuild
 * filteredUsers from that full list, reset each shown user's inflate flag, and install a new
 * ShowUserLiveAdapter through showUsers. Picking a user and going back both finish with result
 * code 2, and only a pick adds the "Data" extra. The screen also reacts to in-app lead and
 * video-call broadcasts while visible.
 */
package com.beltara.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.ShowUserLiveAdapter;
import com.beltara.models.LiveDataPojo;
import com.beltara.models.UserLiveData;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShowUserLiveData extends AppCompatActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener {


    private RecyclerView userList;
    /**
     * The full user list from the intent, kept sorted; searches always filter from this list,
     * never from the previous result.
     */
    private List<UserLiveData> users;
    /**
     * The list shown after a search, rebuilt in place on every query change or submit.
     */
    private List<UserLiveData> filteredUsers;
    private ShowUserLiveAdapter userAdapter;
    private SearchView searchView;
    private ProgressDialog progressDialog;
    private LiveDataPojo liveData;
    private SessionManager session;
    /**
     * Turns false after the first lead dialog and is not reset, so each instance shows that dialog
     * at most once.
     */
    private boolean canShowNotification=true;

    /**
     * Handles broadcasts the same way as the app's other screens: one lead dialog at most, and
     * video calls are forwarded to the incoming-call screen.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (canShowNotification) {
                    canShowNotification = false;
                    new AlertDialog.Builder(ShowUserLiveData.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(ShowUserLiveData.this, LeadInvitationActivity.class));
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

                Intent inCallScreen = new Intent(ShowUserLiveData.this, IncomingCallActivity.class);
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_user_live_data);

        Toolbar toolbar = findViewById(R.id.showUserLiveDataToolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        session = new SessionManager(this);
        if(!session.getScreenshotEnabled()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The extra is read only when present; without it liveData stays null and the list starts
        // empty.
        if (getIntent().getSerializableExtra("userData") != null) {
            liveData = (LiveDataPojo) getIntent().getSerializableExtra("userData");
        }

        userList =  findViewById(R.id.rv_user);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);


        users = new ArrayList<>();
        filteredUsers = new ArrayList<>();

        searchView = findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.search_company));
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();


        if(liveData!=null && liveData.getUserLiveData()!=null){
            // Arrays.asList only wraps the array, so it is copied into an ArrayList that can be
            // sorted and changed on its own.
            users = new ArrayList<UserLiveData>(Arrays.asList(liveData.getUserLiveData()));
            // Relies on UserLiveData being Comparable; the order it defines is used for the first
            // display and for every empty query.
            Collections.sort(users);
        }

        // The first adapter is built over users itself; adapters installed later by showUsers use
        // filteredUsers.
        userAdapter = new ShowUserLiveAdapter(this, users);
        userList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        userList.setItemAnimator(new DefaultItemAnimator());
        userList.setAdapter(userAdapter);

    }

    /**
     * Records the given list as the current filter result and installs a new adapter, layout
     * manager and animator over it.
     */
    private void showUsers(List<UserLiveData> users) {
        this.filteredUsers=users;
        userAdapter = new ShowUserLiveAdapter(this, users);
        userList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        userList.setItemAnimator(new DefaultItemAnimator());
        userList.setAdapter(userAdapter);
    }

    /**
     * Ends the screen with result code 2 and the chosen user under "Data".
     */
    public void returnSelectedUser(UserLiveData user){
            Intent intent = new Intent();
            intent.putExtra("Data",user);
            setResult(2,intent);
            finish();
    }

    /**
     * Back also sets result code 2 but with no extra, so the caller tells a pick from a cancel by
     * checking for "Data".
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(2,intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {


        Util.printLog("menu", "New text value is submit " + query);
        // Applies the same prefix filter as onQueryTextChange. Example: with users "anna" and
        // "Andre" and the query "an", both match, because names and query are lower-cased with the
        // default locale.
        filteredUsers.clear();
        if (query.isEmpty()) {
            Collections.sort(users);
            filteredUsers.addAll(users);
        } else {
            for (UserLiveData us : users) {
                if (us.getUserName().toLowerCase().startsWith(query.toLowerCase())) {
                    filteredUsers.add(us);
                }
            }
        }

        // Resets the inflate flag on every user shown, so no row keeps that state from an earlier
        // list.
        for (int i=0; i<filteredUsers.size(); i++){
            filteredUsers.get(i).setInflate(false);
        }

        showUsers(filteredUsers);
        Util.printLog("menu", "New text value is submit " + query);

        return false;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // After the first search, the current adapter holds this same list object, so clearing it
        // also empties what that adapter shows until showUsers installs the new one below.
        filteredUsers.clear();
        if (newText.isEmpty()) {
            Collections.sort(users);
            filteredUsers.addAll(users);
        } else {
            for (UserLiveData us : users) {
                if (us.getUserName().toLowerCase().startsWith(newText.toLowerCase())) {
                    filteredUsers.add(us);
                }
            }
        }

        for (int i=0; i<filteredUsers.size(); i++){
            filteredUsers.get(i).setInflate(false);
        }

        showUsers(filteredUsers);
        Util.printLog("menu", "New text value is " + newText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so DASHBOARD_ACTIVITY broadcasts from
        // within the app reach this screen only while it is visible.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(notificationReceiver != null){
            unregisterReceiver(notificationReceiver);
        }
    }
}
