/*
 * Reuses the delete layout with its message replaced by the remove-flag text, and passes flagId to
 * the callback and closes once the device is online.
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
 * Confirms deleting the flagged user in flagId; the deletion itself is done by the callback.
 */
public class FlaggedUserDelete extends DialogFragment {

    public String flagId;
    /**
     * Must be set through setCallback before delete is tapped.
     */
    private DeleteFlagUserCallback callback;

    public void setCallback(DeleteFlagUserCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // This is the same layout DeleteDialog and DeleteAssessmentDialog inflate; only the
        // message text differs here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null, false);
        ((TextView) view.findViewById(R.id.delete_message)).setText(R.string.remove_flag_msg);

        TextView delete = view.findViewById(R.id.delete);
        TextView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(v -> dismiss());
        delete.setOnClickListener(v -> {
            try {

                // Offline it shows a message and stays open without calling back. Online it calls
                // back first and then closes, and an exception from the callback skips the
                // dismiss.
                if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                    Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
                } else {
                    callback.deleteFlaggedUser(flagId);
                    dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alertDialogBuilder.setView(view);
        return alertDialogBuilder.show();
    }

    /**
     * Receives flagId exactly as set on the dialog, which is null if it was never set.
     */
    public interface DeleteFlagUserCallback {
        void deleteFlaggedUser(String flagId);
    }

}
