/*
 * Runs a six-page swipe introduction whose dot indicators follow the selected page and which moves
 * forward every four seconds until it reaches the last page. onCreate reads the launch extras and
 * decrypts the stored access token. It also wires one button. When the screen was opened from
 * settings, the button closes it. Otherwise the button hands off to the dashboard if a token was
 * recovered, or to the phone-number screen if not, passing on any share action, type and text. The
 * Timer started in onCreate is cancelled in onDestroy, and back navigation steps through the pages
 * before leaving.
 */
package com.beltara.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltara.R;
import com.beltara.fragments.ViewPagerFragment;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the six pages supplied by Adapter; read by back handling, the page listener and the
     * timer.
     */
    private ViewPager viewPager;
    /**
     * One indicator view per page index 0 to 5; after a page is selected, only the matching one
     * carries the highlighted background.
     */
    private TextView frag1Indicator, frag2Indicator, frag3Indicator, frag4Indicator, frag5Indicator, frag6Indicator;
    /**
     * The value "Setting" turns the button into a back action; any other value, including the
     * empty default, takes the onboarding route.
     */
    private String comingFrom;
    private SessionManager sessionManager;

    private DeCryptor deCryptor;
    private byte[] accessTokenBytes, accessTokenIv;
    /**
     * Stays null when no token is stored or decryption throws, which sends the button to the
     * phone-number screen instead of the dashboard.
     */
    private String accessToken = null;
    /**
     * Auto-advance timer; cancelled in onDestroy so its task stops moving the pager once the
     * activity is gone.
     */
    private Timer timer;

    @Override
    public void onBackPressed() {

        // On the first page, back leaves the screen; on any other page it moves one page left,
        // e.g. from page 3 to page 2.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
        }
    }
    /**
     * Share details read from the launch extras; an empty extraAction means there is nothing to
     * pass on.
     */
    private String extraAction = "";
    private String extraType = "";
    private String extraText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(this);

        // When the session does not allow screenshots, the window gets FLAG_SECURE, which blocks
        // screenshots and screen capture of this screen.
        if(!sessionManager.getScreenshotEnabled()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_main);


        // Each extra replaces its default only when present, so absent extras leave comingFrom and
        // the three share fields as empty strings.
        comingFrom = "";
        if (getIntent() != null) {
            if (getIntent().hasExtra("comingFrom")) {
                comingFrom = getIntent().getStringExtra("comingFrom");
            }
            if (getIntent().hasExtra("extraAction")) {
                extraAction = getIntent().getStringExtra("extraAction");
            }
            if (getIntent().hasExtra("extraType")) {
                extraType = getIntent().getStringExtra("extraType");
            }
            if (getIntent().hasExtra("extraText")) {
                extraText = getIntent().getStringExtra("extraText");
            }
        }

        TextView getStartedTextView = findViewById(R.id.text);

        frag1Indicator = findViewById(R.id.frag1_textview);
        frag2Indicator = findViewById(R.id.frag2_textview);
        frag3Indicator = findViewById(R.id.frag3_textview);
        frag4Indicator = findViewById(R.id.frag4_textview);
        frag5Indicator = findViewById(R.id.frag5_textview);
        frag6Indicator = findViewById(R.id.frag6_textview);
        //Change Color of Status Bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the window draws the status bar background itself, and it is set
            // to white.
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }


        //Change Color of Status Bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the light-status-bar flag gives the status icons a dark tint, so
            // they stay visible on the white bar.
            getStartedTextView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // When opened from settings, the button is labelled as back and only closes this screen.
        if (comingFrom.equals("Setting")) {
            getStartedTextView.setText(getString(R.string.back));
        }

        // On API 23 and above the token is stored encrypted. The stored value and its IV are
        // Base64-decoded and passed to decryptData under the "accessToken" alias. On older
        // versions the stored string is used as is. Any exception is logged and leaves accessToken
        // null.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
            } else {
                accessToken = sessionManager.getAccessToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());

        }


        // From settings, the button finishes with a right slide. Otherwise it opens
        // DashBoardActivity when a token exists, or PhoneNumberKT when not. It then finishes this
        // screen so that back does not return to it.
        getStartedTextView.setOnClickListener(v -> {
            if (comingFrom.equals("Setting")) {
                finish();
                overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
            } else {
                if (accessToken != null) {
                    Intent intent = new Intent(MainActivity.this, DashBoardActivity.class);
                    // With a pending share, the next screen starts as a fresh task, keeps no
                    // history, is hidden from recents and receives the action and type. For the
                    // dashboard, text is copied only when the action is ACTION_SEND (ignoring
                    // case) and the type is exactly "text/plain". For example, ACTION_SEND with
                    // "image/png" passes on the action and type but no text.
                    if (!extraAction.isEmpty()) {
                        if (extraAction.equalsIgnoreCase(Intent.ACTION_SEND) && extraText != null && "text/plain".equals(extraType)) {
                            intent.putExtra("extraText", extraText);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("extraType", extraType);
                        intent.putExtra("extraAction", extraAction);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, PhoneNumberKT.class);
                    if (!extraAction.isEmpty()) {
                        // On this route the type is not checked: any non-empty text sent with
                        // ACTION_SEND is passed on.
                        if (extraAction.equalsIgnoreCase(Intent.ACTION_SEND)) {
                            if (extraText != null && !extraText.isEmpty()) {
                                intent.putExtra("extraText", extraText);
                            }

                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("extraType", extraType);
                        intent.putExtra("extraAction", extraAction);
                    }
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        // The adapter is attached before the page listener and the timer, both of which assume six
        // pages.
        viewPager = findViewById(R.id.view);
        Adapter adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the indicator whose index equals position and resets the other five;
                // e.g. position 2 highlights the third dot. Positions outside 0 to 5 change
                // nothing.
                if (position == 0) {
                    frag1Indicator.setBackgroundResource(R.drawable.circle_back_white);
                    frag2Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag3Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag4Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag5Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag6Indicator.setBackgroundResource(R.drawable.circle_background);
                } else if (position == 1) {
                    frag1Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag2Indicator.setBackgroundResource(R.drawable.circle_back_white);
                    frag3Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag4Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag5Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag6Indicator.setBackgroundResource(R.drawable.circle_background);
                } else if (position == 2) {
                    frag1Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag2Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag3Indicator.setBackgroundResource(R.drawable.circle_back_white);
                    frag4Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag5Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag6Indicator.setBackgroundResource(R.drawable.circle_background);

                } else if (position == 3) {
                    frag1Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag2Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag3Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag4Indicator.setBackgroundResource(R.drawable.circle_back_white);
                    frag5Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag6Indicator.setBackgroundResource(R.drawable.circle_background);

                } else if (position == 4) {
                    frag1Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag2Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag3Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag4Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag5Indicator.setBackgroundResource(R.drawable.circle_back_white);
                    frag6Indicator.setBackgroundResource(R.drawable.circle_background);
                } else if (position == 5) {
                    frag1Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag2Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag3Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag4Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag5Indicator.setBackgroundResource(R.drawable.circle_background);
                    frag6Indicator.setBackgroundResource(R.drawable.circle_back_white);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first tick comes after 4000 ms and then every 4000 ms. Each tick posts a one-page
        // advance to the UI thread, because the pager can only be changed there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)));

                Util.printLog("Main Activity", viewPager.getCurrentItem() + "");
                // The task cancels itself once the pager reports index 5, the sixth and last page,
                // so the timer stops at the end instead of running on.
                if (viewPager.getCurrentItem() == 5) this.cancel();
            }
        }, 4000, 4000);
    }

    @Override
    protected void onDestroy() {
        // Stops any pending ticks, including when the task never reached the last page.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Supplies the six intro pages, each a ViewPagerFragment built with its own index.
     */
    public static class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to the same index; any other position, including out-of-range
            // ones, yields page 5.
            if (position == 0) return ViewPagerFragment.newInstance(0);
            else if (position == 1) return ViewPagerFragment.newInstance(1);
            else if (position == 2) return ViewPagerFragment.newInstance(2);
            else if (position == 3) return ViewPagerFragment.newInstance(3);
            else if (position == 4) return ViewPagerFragment.newInstance(4);
            else return ViewPagerFragment.newInstance(5);
        }

        @Override
        public int getCount() {
            // Must match the six indicators and the index-5 stop in the timer.
            return 6;
        }
    }
}
