/*
 * Confirms deleting one assessment and passes a JSON object holding only testId to the
 * DeleteCancelInterface callback, which does the work.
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
import com.beltara.interfaces.DeleteCancelInterface;

import org.json.JSONObject;

/**
 * Extends the platform android.app.DialogFragment, not the AndroidX one, so it is shown through
 * the framework FragmentManager.
 */
public class DeleteAssessmentDialog extends DialogFragment {

    public String testId;
    /**
     * Must be set through setCallback before delete is tapped.
     */
    private DeleteCancelInterface callback;

    public void setCallback(DeleteCancelInterface callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null, false);

        TextView delete = view.findViewById(R.id.delete);
        TextView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(v -> dismiss());
        // Delete does not close the dialog; the callback must dismiss it. A failure while building
        // the JSON or inside the callback is only printed.
        delete.setOnClickListener(v -> {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("testId", testId);

                callback.onDelete(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alertDialogBuilder.setView(view);
        // show() displays the built dialog at once and returns it.
        return alertDialogBuilder.show();
    }

}
