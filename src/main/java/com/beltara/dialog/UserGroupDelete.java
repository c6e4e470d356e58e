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

/**
 * Confirmation dialog for deleting a user group. Call setDeleteCancelListener before showing it;
 * without a listener (for example after recreation) the delete tap only closes the dialog.
 */
public class UserGroupDelete extends DialogFragment {


    private DeleteCancelInterface listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null, false);
        TextView tvDelete = view.findViewById(R.id.delete);
        TextView tvCancel = view.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(view1 -> dismiss());
        // When a listener is set, the delete tap calls listener.onCancel() and does not dismiss, so
        // closing the dialog is left to the listener.
        tvDelete.setOnClickListener(view12 -> {
            if (listener != null) {
                listener.onCancel();
            } else {
                dismiss();
            }
        });
        alert_builder.setView(view);
        return alert_builder.show();
    }

    public void setDeleteCancelListener(DeleteCancelInterface listener) {

        this.listener = listener;
    }
}
