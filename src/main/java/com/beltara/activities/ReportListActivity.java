/*
 * Shows a two-tab screen of surveys for one group. onCreate copies the groupId, isAdmin and
 * isSecondaryAdmin extras into fields, and the pager adapter passes them to its fragments as
 * arguments. The first tab hosts AdminMySurvey, which calls back through onCreateClicked to open
 * the form creator; file downloads report back through downloadFileCallBack. While the activity is
 * started, a non-exported receiver on the DASHBOARD_ACTIVITY action turns lead-assignment notices
 * into a one-time dialog and video-call notices into an IncomingCallActivity launch.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltara.R;
import com.beltara.fragments.AdminMySurvey;
import com.beltara.fragments.SharedSurvey;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

public class ReportListActivity extends AppCompatActivity implements ConnectionUtil.DownloadFile.DownloadFileCallBack, AdminMySurvey.CallBackIntent {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    public String groupId;

    public Boolean isAdmin = false;
    public Boolean isSecondaryAdmin = false;

    private SessionManager sessionManager;

    /**
     * Starts true and is cleared by the first lead notice, so later lead broadcasts to this
     * instance show no further dialog; nothing here sets it back.
     */
    private boolean leadDialogPending = true;
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The type extra picks the branch. Calling equalsIgnoreCase on the literal means a
            // missing type (null) does not throw; it matches neither branch and the broadcast is
            // ignored.
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    new AlertDialog.Builder(ReportListActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                startActivity(new Intent(ReportListActivity.this, LeadInvitationActivity.class));

                            }).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // get data from intent here
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                // Passes every call extra through unchanged and adds notificationId fixed at 0.
                Intent inComingCallIntent = new Intent(ReportListActivity.this, IncomingCallActivity.class);
                inComingCallIntent.putExtra("accessToken", accessToken);
                inComingCallIntent.putExtra("room", room);
                inComingCallIntent.putExtra("groupName", groupName);
                inComingCallIntent.putExtra("notificationId", 0);
                inComingCallIntent.putExtra("groupId", groupId);
                inComingCallIntent.putExtra("isAdmin", isAdmin);
                inComingCallIntent.putExtra("senderUserName", senderUserName);
                inComingCallIntent.putExtra("callId", callId);
                startActivity(inComingCallIntent);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(this);
        // The secure flag is set before setContentView, so whenever the session setting disables
        // screenshots the window is marked from the start and screen capture is blocked.
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_document_list);
        // Each extra is read only when present, so missing ones leave groupId null and both admin
        // flags false. These fields must be filled before the adapter below builds its fragments,
        // because getItem reads them.
        if(getIntent() != null) {
            if (getIntent().hasExtra("groupId")) {
                groupId = getIntent().getStringExtra("groupId");
            }

            if (getIntent().hasExtra("isAdmin")) {
                isAdmin = getIntent().getBooleanExtra("isAdmin", false);
            }

            if (getIntent().hasExtra("isSecondaryAdmin")) {
                isSecondaryAdmin = getIntent().getBooleanExtra("isSecondaryAdmin", false);
            }
        }
        viewPager = findViewById(R.id.adminViewPager);
        tabLayout = findViewById(R.id.adminTabLayout);
        ProgressBar progressBar = findViewById(R.id.reportProgressBar);
        viewPager.setAdapter(new AdminSurveyFragmentAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }


    private void showStoredPathDialog(String filePath) {

         // The dialog opens two seconds after the download callback, and the activity may be
         // closing by then; skipping the dialog in that case avoids showing a window on a
         // finishing activity.
         if (!isFinishing()) {
                new AlertDialog.Builder(ReportListActivity.this, R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.str_file_stored_path))
                        .setMessage(filePath)
                        .setPositiveButton(getString(R.string.Ok), ((dialog, which) -> dialog.dismiss()))
                        .setCancelable(false)
                        .show();
            }
    }

    @Override
    public void downloadFileCallBack(String filePath, int fileType, int code) {
        try {
            // Only code 200 gets a response: a success message now, then the stored-path dialog
            // after 2000 ms. Any other code is ignored.
            if (code == 200) {
                Util.displayMessage(getString(R.string.str_file_downloaded_successfully), this);

                    new Handler().postDelayed(() -> {
                        showStoredPathDialog(filePath);
                    }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateClicked() {
        // Reached from AdminMySurvey through CallBackIntent. The slide-in-up entry pairs with the
        // slide-down exit in onBackPressed.
        startActivity(new Intent(this, CreateFormActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
    }

    /**
     * Pager adapter for the "created by me" and "to be filled" survey tabs
     */
    private class AdminSurveyFragmentAdapter extends FragmentPagerAdapter {

        // Tab Titles
        private String tabTitles[] = new String[]{getString(R.string.created_by_me), getString(R.string.to_be_filled)};

        public AdminSurveyFragmentAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the "created by me" tab and receives only groupId. Any other position
            // gets SharedSurvey with both admin flags as well; getCount limits positions to 0 and
            // 1.
            if(position == 0){
                Fragment fragment = new AdminMySurvey();
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                fragment.setArguments(bundle);
                return fragment;
            }else {

                Fragment fragment = new SharedSurvey();
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putBoolean("isAdmin", isAdmin);
                bundle.putBoolean("isSecondaryAdmin", isSecondaryAdmin);
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly, so getCount must stay equal to the array's length of 2.
            return tabTitles[position];
        }

        // Number of Views
        @Override
        public int getCount() {
            return 2;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so notices reach this screen only while it
        // is visible. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, this.notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (this.notificationReceiver != null) {
            unregisterReceiver(this.notificationReceiver);
        }
    }
}
