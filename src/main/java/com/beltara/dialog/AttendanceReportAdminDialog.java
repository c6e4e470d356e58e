/*
 * Lets the user pick the current or previous month and hands a JSON body carrying that month to
 * the registered DeleteCancelInterface. setListener must be called before confirm is tapped. The
 * radio labels embed the same DateUtil strings that go into the body, so the user sees the exact
 * value sent. Cancel dismisses the dialog, while confirm only calls the listener and leaves the
 * dialog showing.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.interfaces.DeleteCancelInterface;
import com.beltara.utils.DateUtil;

import org.json.JSONObject;

public class AttendanceReportAdminDialog extends DialogFragment {

    /**
     * These are fields so the confirm listener can read their checked state after onCreateDialog
     * returns.
     */
    private RadioButton currentMonthRadio, previousMonthRadio;
    private DeleteCancelInterface listener;

    public void setListener(DeleteCancelInterface listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customDialogView = inflater.inflate(R.layout.attendance_report_dialog, null, false);
        TextView deleteBtn = customDialogView.findViewById(R.id.delete);
        TextView cancelBtn = customDialogView.findViewById(R.id.cancel);

        currentMonthRadio = customDialogView.findViewById(R.id.flag_radio1);
        previousMonthRadio = customDialogView.findViewById(R.id.flag_radio2);

        // Each label is the localized month word followed by the DateUtil string in parentheses.
        currentMonthRadio.setText(getActivity().getString(R.string.current_month) + " (" + DateUtil.getCalendarDate() + ")");
        previousMonthRadio.setText(getActivity().getString(R.string.previous_month) + " (" + DateUtil.getCalendarDateLastMonth() + ")");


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

                    // If neither radio is checked, no key is added and onDelete receives an empty
                    // JSON object.
                    JSONObject deleteBody = new JSONObject();
                    if(currentMonthRadio.isChecked()){
                        deleteBody.put("activityMonthYear", DateUtil.getCalendarDate());
                    }else if (previousMonthRadio.isChecked()){
                        deleteBody.put("activityMonthYear", DateUtil.getCalendarDateLastMonth());
                    }
                    // A missing listener or a JSON error ends in the catch, which only prints the
                    // stack trace and leaves the dialog open.
                    listener.onDelete(deleteBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        alertDialogBuilder.setView(customDialogView);
        return alertDialogBuilder.show();
    }

}
