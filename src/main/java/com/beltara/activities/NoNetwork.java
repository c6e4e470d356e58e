package com.beltara.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

/**
 * Shown by MessageService when it gave up connecting to the message server. Retry starts the
 * service again and closes the screen; without a network it only tells so.
 */
public class NoNetwork extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        findViewById(R.id.retry).setOnClickListener(v -> {
            if (!ConnectionUtil.isNetworkAvailable(this)) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), this);
                return;
            }
            startService(new Intent(this, MessageService.class));
            finish();
        });
    }
}
