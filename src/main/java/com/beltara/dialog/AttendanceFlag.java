/*
 * Shows an alert dialog with three radio choices and, on confirm, reports the chosen reason to a
 * registered callback. The caller fills attendanceId, userId and activityDate and calls
 * setCallback before the dialog is shown. Those three values pass through unchanged to
 * onFlagSelected. onCreateDialog inflates the layout, looks up the buttons, wires cancel to
 * dismiss, and wires confirm to a network check followed by the callback.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

public class AttendanceFlag extends DialogFragment {

    /**
     * These are fields rather than locals because the confirm listener reads their checked state
     * after onCreateDialog has returned.
     */
    private RadioButton radioOne, radioTwo,radioThree;
    /**
     * Public so the caller can set them before showing the dialog; this class never reads them
     * except to echo them back to the callback.
     */
    public String attendanceId,userId,activityDate;

    private AttendanceFlagCallback callback;

    public void setCallback(AttendanceFlagCallback callback) {
        this.callback = callback;
    }

    /**
     * flagReason is the checked button's text, or an empty string when none is checked.
     */
    public interface AttendanceFlagCallback {
        void onFlagSelected(String flagReason,String attendanceId,String userId,String activityDate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customDialogView = inflater.inflate(R.layout.attendance_flag, null, false);
        TextView deleteBtn = customDialogView.findViewById(R.id.delete);
        TextView cancelBtn = customDialogView.findViewById(R.id.cancel);

        RadioGroup radioGroup = customDialogView.findViewById(R.id.flag_radioGroup);
        radioOne = customDialogView.findViewById(R.id.flag_radio1);
        radioTwo = customDialogView.findViewById(R.id.flag_radio2);
        radioThree = customDialogView.findViewById(R.id.flag_radio3);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When offline, only a message is shown and dismiss is skipped, so the dialog
                    // stays open for a retry.
                    if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                        Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
                    }else {
                        String actionValue = "";
                        // With no callback set, confirm still dismisses the dialog but reports
                        // nothing.
                        if (callback != null) {

                            // The buttons are checked in fixed order and the first checked one
                            // wins; with none checked, actionValue stays the empty string.
                            if (radioOne.isChecked()) {
                                actionValue = radioOne.getText().toString();
                            }else if (radioTwo.isChecked()) {
                                actionValue = radioTwo.getText().toString();
                            }else if (radioThree.isChecked()) {
                                actionValue = radioThree.getText().toString();
                            }
                            callback.onFlagSelected(actionValue,attendanceId,userId,activityDate);
                        }
                        dismiss();
                    }
                }  catch (Exception e) {
                    // An exception here skips dismiss, so the dialog stays open after a failure.
                    e.printStackTrace();
                }
            }
        });

        alertDialogBuilder.setView(customDialogView);
        return  alertDialogBuilder.show();
    }



}
