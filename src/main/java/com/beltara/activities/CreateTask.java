package com.beltara.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.utils.Constants;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen that takes a task's name, start and due date, location, remark, reminder and whether its
 * members must sign, and hands them (task_details) to CreateGroup in create_task mode, where the
 * users are picked and the task is created.
 */
public class CreateTask extends AppCompatActivity implements View.OnClickListener {
    private EditText name, location, remark;
    private TextView startDate, finishDate, reminder;
    private CheckBox signRequired;
    private SessionManager mSessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = new SessionManager(this);
        // FLAG_SECURE is set before the content view unless the session allows screenshots.
        if (!mSessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.create_task);

        name = findViewById(R.id.taskName);
        startDate = findViewById(R.id.taskStartDate);
        finishDate = findViewById(R.id.taskFinishDate);
        location = findViewById(R.id.taskLocation);
        remark = findViewById(R.id.taskRemark);
        reminder = findViewById(R.id.taskReminder);
        signRequired = findViewById(R.id.taskSignRequired);
        startDate.setOnClickListener(this);
        finishDate.setOnClickListener(this);
        reminder.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.next) {
            pickDateTime((TextView) view);
        } else if (name.getText().toString().trim().length() == 0) {
            Util.displayMessage(getString(R.string.please_enter_name), this);
        } else if (finishDate.getText().length() == 0) {
            // The home list shows every task with its due date.
            Util.displayMessage(getString(R.string.lead_date_err_msg), this);
        } else {
            try {
                JSONObject task = new JSONObject();
                task.put(Constants.TASK_NAME, name.getText().toString().trim());
                task.put(Constants.TASK_START_DATE, startDate.getText().toString());
                task.put(Constants.TASK_FINISH_DATE, finishDate.getText().toString());
                task.put(Constants.TASK_LOCATION, location.getText().toString().trim());
                task.put(Constants.TASK_REMARK, remark.getText().toString().trim());
                task.put(Constants.TASK_REMINDER, reminder.getText().toString());
                task.put(Constants.TASK_SIGN_REQUIRED, signRequired.isChecked());
                task.put("timeZone", mSessionManager.getLocalTimeZone());
                // CreateGroup adds the picked users and sends the task.
                Intent intent = new Intent(this, CreateGroup.class);
                intent.putExtra(Constants.CREATE_TASK_KEY, true);
                intent.putExtra(Constants.TASK_DETAIL_KEY, task.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A date and then a time, written in the task format that the home list and TaskDetails read,
     * for example "Mon, Dec 21 2026 05:00 PM".
     */
    private void pickDateTime(TextView target) {
        Calendar picked = Calendar.getInstance();
        new DatePickerDialog(this, (dateView, year, month, day) -> new TimePickerDialog(this, (timeView, hour, minute) -> {
            picked.set(year, month, day, hour, minute);
            target.setText(new SimpleDateFormat(Constants.EEE_MMM_DD_YYYY_HH_MM_A, Locale.getDefault()).format(picked.getTime()));
        }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), false).show(),
                picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show();
    }
}
