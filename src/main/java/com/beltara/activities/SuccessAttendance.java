/*
 * Shows a confirmation after attendance is recorded, switching the text to the day's check-out
 * message when the launch intent carries a "CheckOut" extra, and closes itself three seconds after
 * becoming visible.
 */
package com.beltara.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.application.App;

public class SuccessAttendance extends AppCompatActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_attendance);
        TextView textView = findViewById(R.id.check_text);
        if (getIntent().hasExtra("CheckOut")) {
            textView.setText(App.getInstance().getString(R.string.successfully_checkout_for_the_day));
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The delay is scheduled again on every onStart, so a screen that becomes visible again
        // closes three seconds later.
        new Handler().postDelayed(() -> {
            SuccessAttendance.this.finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
        }, 3000);
    }
}
