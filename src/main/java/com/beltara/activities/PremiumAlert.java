package com.beltara.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;

/**
 * Tells the user that a feature is not part of the team's plan. It only informs: closing it
 * returns to the screen that opened it, and nothing is unlocked. The "message" extra names the
 * feature ("liveTracking").
 */
public class PremiumAlert extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_alert);
        TextView messageView = findViewById(R.id.premium_message);
        if ("liveTracking".equals(getIntent().getStringExtra("message"))) {
            messageView.setText(getString(R.string.premium_live_tracking));
        }
        findViewById(R.id.premium_ok).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }
}
