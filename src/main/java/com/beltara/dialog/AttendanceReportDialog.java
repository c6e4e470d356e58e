/*
 * Asks the user for the current or previous month and refuses to confirm until one is chosen. It
 * listens to its own RadioGroup so that any change of selection hides the error text. On confirm
 * with nothing checked, it shows the error and stops. Otherwise, when the network is up, it builds
 * a JSON body keyed activityMonthYear with the chosen month's DateUtil string and passes it to the
 * DeleteCancelInterface given through setListener. Cancel dismisses the dialog, and confirm never
 * does.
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

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.interfaces.DeleteCancelInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.Util;

import org.json.JSONObject;

public class AttendanceReportDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioButton currentMonthRadio, previousMonthRadio;
    private DeleteCancelInterface listener;

    /**
     * These are fields because both onCheckedChanged and the confirm listener use them after
     * onCreateDialog has finished.
     */
    private RadioGroup radioGroup;
    private TextView errorText;

    public void setListener(DeleteCancelInterface listener) {
        this.listener = listener;
    }

    /**
     * Runs on any change of the checked button, so once the user picks a month the earlier error
     * disappears. It depends on errorText already being assigned.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        errorText.setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customDialogView = inflater.inflate(R.layout.attendance_report_dialog, null, false);
        TextView deleteBtn = customDialogView.findViewById(R.id.delete);
        TextView cancelBtn = customDialogView.findViewById(R.id.cancel);

        radioGroup = customDialogView.findViewById(R.id.flag_radioGroup);
        currentMonthRadio = customDialogView.findViewById(R.id.flag_radio1);
        previousMonthRadio = customDialogView.findViewById(R.id.flag_radio2);
        errorText = customDialogView.findViewById(R.id.errorTextView);

        // The labels show the same date strings that the confirm handler later puts into the body.
        currentMonthRadio.setText(getActivity().getString(R.string.current_month) + " (" + DateUtil.getCalendarDate() + ")");
        previousMonthRadio.setText(getActivity().getString(R.string.previous_month) + " (" + DateUtil.getCalendarDateLastMonth() + ")");

        // Registered only after errorText is looked up, since onCheckedChanged dereferences it.
        radioGroup.setOnCheckedChangeListener(this);


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId returns -1 when no button in the group is checked.
                int selectedRadio = radioGroup.getCheckedRadioButtonId();
                if(selectedRadio == -1){
                    // Returning here keeps the dialog open with the error visible until the user
                    // selects a month, which hides it again through onCheckedChanged.
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }else{
                    try {
                        if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                            // When offline, only a message is shown and nothing is sent, so the
                            // user can retry from the still-open dialog.
                            Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
                        } else {
                            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                                Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
                            } else {
                                JSONObject deleteBody = new JSONObject();
                                // If the checked button is one of these two, its month string
                                // becomes the activityMonthYear value; otherwise the body is sent
                                // empty.
                                if (currentMonthRadio.isChecked()) {
                                    deleteBody.put("activityMonthYear", DateUtil.getCalendarDate());
                                } else if (previousMonthRadio.isChecked()) {
                                    deleteBody.put("activityMonthYear", DateUtil.getCalendarDateLastMonth());
                                }
                                // onDelete is called without dismissing the dialog. Any exception,
                                // including one caused by an unset listener, is caught and only
                                // printed.
                                listener.onDelete(deleteBody);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        alertDialogBuilder.setView(customDialogView);
        return alertDialogBuilder.show();
    }

}
