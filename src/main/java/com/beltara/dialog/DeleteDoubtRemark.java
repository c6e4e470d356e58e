/*
 * Confirms removing one remark. Delete drops remarkId from the AskDoubt activity's dataJson, hides
 * the remark in AskDoubtFragment and closes; cancel only closes.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.beltara.R;
import com.beltara.activities.AskDoubt;
import com.beltara.fragments.AskDoubtFragment;

public class DeleteDoubtRemark extends DialogFragment implements View.OnClickListener {

    /**
     * askDoubt and askDoubtFragment must be set before delete is tapped.
     */
    public String remarkId;
    public AskDoubt askDoubt;
    public AskDoubtFragment askDoubtFragment;

    /**
     * Both buttons share this handler, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.delete:
                // If either call throws, dismiss is skipped and the dialog stays open with the
                // exception printed.
                try {
                    askDoubt.dataJson.remove(remarkId);
                    askDoubtFragment.hideRemark(remarkId);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.remove_remark_dialog, null, false);

        TextView cancel = view.findViewById(R.id.cancel);
        TextView deleteButton = view.findViewById(R.id.delete);

        cancel.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        alertDialogBuilder.setView(view);

        return alertDialogBuilder.create();
    }


}
