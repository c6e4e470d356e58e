/*
 * Asks the user to confirm deleting a survey and, when the device is online, passes the public
 * surveyId to the registered DeleteSurveyCallback and then closes.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

/**
 * Extends the framework android.app.DialogFragment rather than the androidx one, while building an
 * androidx AlertDialog.
 */
public class SurveyDeleteDialog extends DialogFragment {
    public String surveyId;
    private DeleteSurveyCallback callback;

    public interface DeleteSurveyCallback {
        void onDeleteSurvey(String surveyId);
    }

    public void setDeleteCallback(DeleteSurveyCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null, false);
        TextView tvDelete = view.findViewById(R.id.delete);
        TextView tvCancel = view.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(view1 -> dismiss());
        // When offline, a message is shown and the dialog stays open so the user can retry. If the
        // callback throws, the exception is printed, dismiss is skipped and the dialog also stays
        // open.
        tvDelete.setOnClickListener(view12 -> {
            try {
                if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                    Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
                } else {
                    callback.onDeleteSurvey(surveyId);
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.setView(view);
        // show() creates and displays the dialog at once and then returns it.
        return builder.show();
    }
}
