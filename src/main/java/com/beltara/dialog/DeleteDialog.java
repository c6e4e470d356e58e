/*
 * Asks the user to confirm a delete and reports the choice through DeleteDialogInterface, picking
 * the callback method from targetType.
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
import com.beltara.interfaces.DeleteDialogInterface;

public class DeleteDialog extends DialogFragment {

    /**
     * Matched without regard to case: "user" or "group". Any other value, including null, makes
     * delete do nothing.
     */
    public String targetType;
    private DeleteDialogInterface callback;

    public void setCallback(DeleteDialogInterface callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null, false);

        TextView delete = view.findViewById(R.id.delete);
        TextView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(v -> dismiss());
        delete.setOnClickListener(v -> {
            // "user" calls onConfirm and "group" calls onCancel. The dialog stays open either way,
            // so the callback must dismiss it.
            if ("user".equalsIgnoreCase(targetType)) callback.onConfirm();
            else if ("group".equalsIgnoreCase(targetType)) callback.onCancel();
        });

        alertDialogBuilder.setView(view);
        return alertDialogBuilder.show();
    }
}
