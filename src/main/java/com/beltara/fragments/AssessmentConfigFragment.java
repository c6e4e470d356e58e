/*
 * Shows an assessment's settings read-only, lets the user pick a start and end date and time,
 * checks that window and hands it back to the hosting activity as its result before finishing it.
 * The AssessmentData comes from newInstance, or from the JSON argument when the fragment is
 * recreated, and onCreateView fills the disabled inputs from it and routes every click to onClick.
 * The two nested dialog fragments write a picked date as dd/MM/yyyy and a picked time as HH:mm
 * into the field they were given. The post branch of onClick fills in defaults for empty fields
 * and adds seconds to the times. It compares the two instants through DateUtil.getDateLong, then
 * returns testId, testName, startFrom and validTill in a RESULT_OK Intent.
 */
package com.beltara.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.models.AssessmentData;
import com.beltara.utils.DateUtil;
import com.beltara.utils.Util;

import java.util.Calendar;
import java.util.Objects;

public class AssessmentConfigFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by newInstance, or read back from the "json" argument after recreation; its assessment
     * details supply the shown settings and the id and name that are returned.
     */
    private AssessmentData assessmentData;
    /**
     * Kept as a field because onClick reads it for the cut-off check.
     */
    private EditText cutOffInput;
    /**
     * Filled only through the picker dialogs and read by the post branch of onClick; the dialogs
     * also reach them directly after the screen is recreated.
     */
    private TextInputEditText startDateInput, startTimeInput, endDateInput, endTimeInput;
    /**
     * Carry the error messages; a new pick in the matching dialog clears its layout's error.
     */
    private TextInputLayout startDateLayout, startTimeLayout, endDateLayout, endTimeLayout;

    /**
     * The data is stored directly on the instance and, as JSON, in the arguments Bundle, from
     * which a recreated fragment reads it back. onCreateView dereferences it without a check, so
     * it must be non-null.
     */
    public static Fragment newInstance(AssessmentData assessmentData) {
        AssessmentConfigFragment assessmentConfigFragment = new AssessmentConfigFragment();
        assessmentConfigFragment.assessmentData = assessmentData;
        Bundle args = new Bundle();
        args.putString("json", new Gson().toJson(assessmentData));
        assessmentConfigFragment.setArguments(args);
        return assessmentConfigFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.config_assessment, container, false);
        setHasOptionsMenu(true);
        // A fresh instance from newInstance already holds the data, so the JSON is parsed only
        // when the field is null, as after the system rebuilds the fragment through its
        // no-argument constructor.
        if (assessmentData == null && getArguments() != null) {
            assessmentData = new Gson().fromJson(getArguments().getString("json"), AssessmentData.class);
        }
        Button postButton = view.findViewById(R.id.aButton);
        TextView assessText = view.findViewById(R.id.assessText);
        TextView specialQuestionText = view.findViewById(R.id.que_and_opt);
        CheckBox shuffleQuestions = view.findViewById(R.id.shuffle_question);
        CheckBox shuffleOptions = view.findViewById(R.id.shuffle_option);
        CheckBox mandatoryQuestions = view.findViewById(R.id.compulsary_question);
        EditText assessmentNameInput = view.findViewById(R.id.assessment_name);
        EditText assessmentDurationInput = view.findViewById(R.id.assessment_duration);
        cutOffInput = view.findViewById(R.id.assessment_cutoff);
        EditText assessmentQuestionCount = view.findViewById(R.id.assessment_questions_count);
        startDateInput = view.findViewById(R.id.startDate);
        startTimeInput = view.findViewById(R.id.startTime);
        endDateInput = view.findViewById(R.id.endDate);
        endTimeInput = view.findViewById(R.id.endTime);
        LinearLayout startLayout = view.findViewById(R.id.startLayout);
        LinearLayout endLayout = view.findViewById(R.id.endLayout);
        startDateLayout = view.findViewById(R.id.startDateInputLayout);
        startTimeLayout = view.findViewById(R.id.startTimeInputLayout);
        endDateLayout = view.findViewById(R.id.endDateInputLayout);
        endTimeLayout = view.findViewById(R.id.endTimeInputLayout);
        startLayout.setVisibility(View.VISIBLE);
        endLayout.setVisibility(View.VISIBLE);
        // Defaults of shuffling on and mandatory off are shown unless the assessment's
        // configuration overrides them below.
        shuffleQuestions.setChecked(true);
        shuffleOptions.setChecked(true);
        mandatoryQuestions.setChecked(false);
        // All settings inputs are disabled, so the screen only displays them; only the four date
        // and time fields and the button respond to clicks.
        shuffleQuestions.setEnabled(false);
        shuffleOptions.setEnabled(false);
        mandatoryQuestions.setEnabled(false);
        assessmentNameInput.setEnabled(false);
        assessmentDurationInput.setEnabled(false);
        cutOffInput.setEnabled(false);
        assessmentQuestionCount.setEnabled(false);
        postButton.setOnClickListener(this);
        startDateInput.setOnClickListener(this);
        startTimeInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);

        // With no details the defaults stay; once details exist, getConfiguration() must be
        // non-null because it is dereferenced without a check.
        if (assessmentData.getAssessment_details() != null) {

            postButton.setText(getString(R.string.post).toUpperCase());

            if (assessmentData.getAssessment_details().getTestName() != null) {
                assessmentNameInput.setText(assessmentData.getAssessment_details().getTestName());
            }
            if (assessmentData.getAssessment_details().getConfiguration().getTestDuration() != null) {
                assessmentDurationInput.setText(assessmentData.getAssessment_details().getConfiguration().getTestDuration());
            }
            if (assessmentData.getAssessment_details().getConfiguration().getCutOff() != null) {
                cutOffInput.setText(assessmentData.getAssessment_details().getConfiguration().getCutOff());
            }
            if (assessmentData.getAssessment_details().getConfiguration().getDisplayQuestionCount() != null) {
                assessmentQuestionCount.setText(assessmentData.getAssessment_details().getConfiguration().getDisplayQuestionCount());
            }
            shuffleQuestions.setChecked(assessmentData.getAssessment_details().getConfiguration().isShuffleQuestions());
            shuffleOptions.setChecked(assessmentData.getAssessment_details().getConfiguration().isShuffleOptions());
            mandatoryQuestions.setChecked(assessmentData.getAssessment_details().getConfiguration().isAllQuestionsAreCompulsary());
        }

        // Each typeface is loaded from the assets every time the view is created.
        postButton.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/ProximaNova_Semibold.otf"));
        assessText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/ProximaNova_Bold.otf"));
        specialQuestionText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/ProximaNova_Bold.otf"));
        shuffleQuestions.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/ProximaNova_Regular.otf"));
        shuffleOptions.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/ProximaNova_Regular.otf"));
        mandatoryQuestions.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/ProximaNova_Regular.otf"));

        return view;
    }

    @Override
    public void onClick(View view) {
        // Both dialogs are created on every click, the post button included; only the branch for
        // the clicked id shows one.
        DateChooser datePicker = new DateChooser();
        TimePickerFragment timePicker = new TimePickerFragment();

        switch (view.getId()) {

            case R.id.aButton:
                String testStartDateNew, testEndDateNew, startTime, endTime;
                // Read as entered; an empty end date is caught further down before any date
                // arithmetic.
                testEndDateNew = Objects.requireNonNull(endDateInput.getText()).toString();

                // An empty start date means today, in the slash form DateUtil gives.
                if (TextUtils.isEmpty(Objects.requireNonNull(startDateInput.getText()).toString())) {
                    testStartDateNew = DateUtil.getTodayDateSlash();
                } else {
                    testStartDateNew = startDateInput.getText().toString();
                }
                // With no start time, a start of today means now and any other day means one
                // second past midnight; for example, tomorrow with no time gives "00:00:01".
                if (TextUtils.isEmpty(Objects.requireNonNull(startTimeInput.getText()).toString())) {
                    if (testStartDateNew.equals(DateUtil.getTodayDateSlash())) {
                        startTime = DateUtil.getCurrentTime();
                    } else {
                        startTime = "00:00:01";
                    }
                } else {
                    // The picker writes HH:mm, so ":00" adds seconds to match the HH:mm:ss
                    // defaults, e.g. "09:30" becomes "09:30:00".
                    startTime = startTimeInput.getText().toString() + ":00";
                }

                if (TextUtils.isEmpty(Objects.requireNonNull(endTimeInput.getText()).toString())) {
                    // An empty end time means the last second of the end day.
                    endTime = "23:59:59";
                } else {
                    endTime = endTimeInput.getText().toString() + ":00";
                }

                // The cut-off must be below 100. A cut-off of 99 passes and 100 is rejected before
                // the dates are checked; an assessment with no cut-off passes.
                if (!TextUtils.isEmpty(cutOffInput.getText().toString().trim()) && Integer.parseInt(cutOffInput.getText().toString().trim()) >= 100) {
                    Util.displayMessage(getString(R.string.cutoff_should_be_less_than), requireActivity());
                } else {
                    // The end date is required; its absence only sets an error and nothing is
                    // returned.
                    if (endDateInput.getText().toString().length() == 0) {
                        endDateLayout.setError(getString(R.string.select_assessment_end_date));
                    } else {
                        // Both instants are built as "date time" and compared as
                        // DateUtil.getDateLong values; an equal end is rejected too. For example,
                        // a start of today at 10:00:00 and an end of today with no time gives
                        // 23:59:59, which passes.
                        if (DateUtil.getDateLong(testEndDateNew + " " + endTime) <= DateUtil.getDateLong(testStartDateNew + " " + startTime)) {
                            endDateLayout.setError(getString(R.string.end_time_should_be_greater_than_start_time));
                        } else {
                            // The result carries the test id and name and both "date time"
                            // strings; finishing the activity delivers it to whoever started it
                            // for a result.
                            Intent assessmentIntent = new Intent();
                            assessmentIntent.putExtra("testId", assessmentData.getAssessment_details().getTestId());
                            assessmentIntent.putExtra("testName", assessmentData.getAssessment_details().getTestName());
                            assessmentIntent.putExtra("validTill", testEndDateNew + " " + endTime);
                            assessmentIntent.putExtra("startFrom", testStartDateNew + " " + startTime);
                            requireActivity().setResult(Activity.RESULT_OK, assessmentIntent);
                            requireActivity().finish();
                        }
                    }
                }
                break;

            case R.id.startDate:
                // The target field and layout are set on the new dialog before it is shown, so its
                // callback writes into that field. The dialog is this fragment's child and its tag
                // names the field, so one recreated with the screen finds the new field again.
                datePicker.dateField = startDateInput;
                datePicker.dateLayout = startDateLayout;
                datePicker.show(getChildFragmentManager(), "startDate");
                break;
            case R.id.endDate:
                datePicker.dateField = endDateInput;
                datePicker.dateLayout = endDateLayout;
                datePicker.show(getChildFragmentManager(), "endDate");
                break;

            case R.id.startTime:
                timePicker.timeField = startTimeInput;
                timePicker.timeLayout = startTimeLayout;
                timePicker.show(getChildFragmentManager(), "startTime");
                break;

            case R.id.endTime:
                timePicker.timeField = endTimeInput;
                timePicker.timeLayout = endTimeLayout;
                timePicker.show(getChildFragmentManager(), "endTime");
                break;

            default:
                break;
        }
    }

    /**
     * Date picking dialog; the enclosing fragment sets its private target field and layout
     * directly before showing it.
     */
    public static class DateChooser extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private TextInputEditText dateField;
        private TextInputLayout dateLayout;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.PickerTheme, this, year, month, day);
            // Days before today cannot be chosen; the limit sits one second before the current
            // time.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Recreated with the screen (the device turned), the dialog takes its field from the
            // recreated parent, as named by its tag.
            if (dateField == null) {
                AssessmentConfigFragment config = (AssessmentConfigFragment) requireParentFragment();
                dateField = "startDate".equals(getTag()) ? config.startDateInput : config.endDateInput;
                dateLayout = "startDate".equals(getTag()) ? config.startDateLayout : config.endDateLayout;
            }
            // Clears an earlier error on this layout, such as the end-before-start error on the
            // end date.
            dateLayout.setError(null);
            StringBuilder tempDate;
            String tempMonth, tempDay;

            // The picker's month is zero-based, so month 8 becomes "09" and month 9 becomes "10".
            if (month < 9) {
                tempMonth = "0" + (month + 1);
            } else {
                tempMonth = String.valueOf(month + 1);
            }

            // The day is one-based; day 5 becomes "05".
            if (day < 10) {
                tempDay = "0" + day;
            } else {
                tempDay = String.valueOf(day);
            }

            tempDate = new StringBuilder();

            // Written as day/month/year, e.g. day 5 of month index 2 gives "05/03/" followed by
            // the year.
            dateField.setText(tempDate.append(tempDay).append("/").append(tempMonth).append("/").append(year));
        }
    }

    /**
     * Time picking dialog; its target field and layout are public and set by the enclosing
     * fragment before it is shown.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        public TextInputEditText timeField;
        public TextInputLayout timeLayout;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it

            return new TimePickerDialog(getActivity(), R.style.AlertDialogTheme, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Recreated with the screen, the dialog takes its field from the recreated parent, as
            // named by its tag.
            if (timeField == null) {
                AssessmentConfigFragment config = (AssessmentConfigFragment) requireParentFragment();
                timeField = "startTime".equals(getTag()) ? config.startTimeInput : config.endTimeInput;
                timeLayout = "startTime".equals(getTag()) ? config.startTimeLayout : config.endTimeLayout;
            }
            timeLayout.setError(null);
            String tempHour, tempMin;
            // Hour and minute are zero-padded into 24-hour HH:mm, e.g. 9 and 5 become "09:05", the
            // form onClick extends with ":00".
            if (hour < 10) {
                tempHour = "0" + hour;
            } else {
                tempHour = String.valueOf(hour);
            }
            if (minute < 10) {
                tempMin = "0" + minute;
            } else {
                tempMin = String.valueOf(minute);
            }

            timeField.setText(tempHour + ":" + tempMin);
        }
    }
}
