/*
 * Shows the shared delete confirmation layout and forwards the confirm tap to a
 * DeleteCancelInterface listener through its onCancel method, while the cancel tap only closes the
 * dialog.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.beltara.R;
import com.beltara.interfaces.DeleteCancelInterface;

public class UserGroupRemoveParticipants extends DialogFragment {

    /**
     * Held only in memory and read when the tap happens, so it can be set before or after the
     * dialog is created.
     */
    private DeleteCancelInterface listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(requireActivity(),  R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null, false);
        TextView tvDelete = view.findViewById(R.id.delete);
        TextView tvCancel = view.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(view1 -> dismiss());
        // The confirm tap forwards to listener.onCancel() and leaves the dialog open, so the
        // listener must dismiss it. If no listener is set (e.g. after recreation), the tap dismisses.
        tvDelete.setOnClickListener(view12 -> {
            if (listener != null) {
                listener.onCancel();
            } else {
                dismiss();
            }
        });
        alert_builder.setView(view);
        // show() builds and displays the dialog immediately, then returns it.
        return alert_builder.show();
    }

    /**
     * Call before the user can tap delete; otherwise that tap just dismisses.
     */
    public void setDeleteCancelListener(DeleteCancelInterface listener) {
        this.listener = listener;
    }
}
