/*
 * Hosts a two-tab pager of downloaded and bookmarked content, and reacts to in-app
 * "DASHBOARD_ACTIVITY" broadcasts while started. onCreate reads the access token from the session,
 * decrypting it on API 23 and up, into a field that logoutFromCompany later sends as a Bearer
 * header. The broadcast receiver shows a re-armable lead dialog, opens IncomingCallActivity for
 * video calls, or, when a team is archived, confirms and then logs out of the company named in the
 * broadcast. A successful logout clears session data and restarts at PhoneNumberKT in a fresh
 * task.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.fragments.BookmarkedContent;
import com.beltara.fragments.DownloadedContent;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardBookmarkActivity extends AppCompatActivity {

    /**
     * Stops a second lead broadcast from stacking a dialog over one already open. Both dialog
     * buttons set it back to true, and the dialog cannot be cancelled, so only a button press
     * re-arms it.
     */
    private boolean leadAlertEnabled = true;
    /**
     * Filled once in onCreate. It stays null if reading or decrypting the session values fails.
     */
    private String accessToken = null;
    private byte[] encryptedAccessToken, encryptedCompanyId, accessTokenIv,
            companyIdIv;
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    private DeCryptor decryptor;

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(type)) {
                if (leadAlertEnabled) {
                    leadAlertEnabled = false;
                    new AlertDialog.Builder(DashboardBookmarkActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                // The lead alert is re-enabled when either "View" or Cancel is
                                // chosen, so later lead broadcasts show the dialog again.
                                leadAlertEnabled = true;
                                startActivity(new Intent(DashboardBookmarkActivity.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> {
                                leadAlertEnabled = true;
                                dialogInterface.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(type)) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent videoIntent = new Intent(DashboardBookmarkActivity.this, IncomingCallActivity.class);
                videoIntent.putExtra("accessToken", accessToken);
                videoIntent.putExtra("room", room);
                videoIntent.putExtra("groupName", groupName);
                videoIntent.putExtra("notificationId", 0);
                videoIntent.putExtra("groupId", groupId);
                videoIntent.putExtra("isAdmin", isAdmin);
                videoIntent.putExtra("senderUserName", senderUserName);
                videoIntent.putExtra("callId", callId);
                startActivity(videoIntent);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(type)) {
                // This dialog has only an OK button and cannot be cancelled, so closing it always
                // starts the logout request for the broadcast's companyId.
                new AlertDialog.Builder(DashboardBookmarkActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> logoutFromCompany(intent.getStringExtra("companyId")))
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /*******************************************
     * Method to logout from specific company
     *******************************************/
    private void logoutFromCompany(String companyId) {
        try {
            // With no network the user only sees a message and no request is made. The dialog has
            // already closed, so nothing retries.
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            } else {
                // The logout endpoint gets an empty JSON body. The company is chosen by companyId
                // and authorisation comes from the decrypted token.
                RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // callbacks back on it, so onResponse can start activities directly.
                apiInterface.logoutCompany(companyId, reqBody, "Bearer " + accessToken).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // A successful status with a null body does nothing: the session is
                            // kept and the screen does not change.
                            if (response.body() != null) {
                                Util.clearSessionData(DashboardBookmarkActivity.this);

                                // NEW_TASK | CLEAR_TASK drops every activity in the task, so back
                                // from the phone-number screen cannot return to this one. The
                                // extra mComing=logout is passed along to it.
                                Intent intent = new Intent(DashboardBookmarkActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), DashboardBookmarkActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong), DashboardBookmarkActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The override then replaces the exit animation with a
        // slide out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_dashboard_bookmark);

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();
        try {
            // On API 23 and above, the token and company id are stored as Base64 data with
            // separate Base64 IVs and are decrypted under the "accessToken" and "companyId"
            // aliases. Older versions read the stored token as it is. Any decoding or decryption
            // failure is logged and the screen still builds.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                encryptedAccessToken = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", encryptedAccessToken, accessTokenIv);
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tabs take their labels from the adapter, so setupWithViewPager creates one tab per
        // page using getPageTitle.
        DashboardBookmarkActivity.DownloadBookmarkAdapter adapter = new DashboardBookmarkActivity.DownloadBookmarkAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves exactly like back, including the slide-out animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts are handled only while the
        // activity is started. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
    }

    /**
     * Position 0 is downloaded content and position 1 is bookmarked content. getCount, getItem and
     * pageTitles must agree on those two pages.
     */
    private class DownloadBookmarkAdapter extends FragmentPagerAdapter {

        /**
         * Titles are resolved when the adapter is constructed in onCreate, after the outer
         * activity's resources are available.
         */
        private String[] pageTitles = {getString(R.string.txt_downloaded), getString(R.string.txt_bookmarked)};

        public DownloadBookmarkAdapter() {
            // FragmentPagerAdapter keeps the fragments it creates in this fragment manager and
            // calls getItem only when a page's fragment is not already there.
            super(getSupportFragmentManager());
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields bookmarked content. The pager only asks for
            // positions below getCount, which is 2.
            if (position == 0) {
                return new DownloadedContent();
            }
            return new BookmarkedContent();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the two-entry array directly, so it relies on the pager never passing a
            // position above 1.
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
