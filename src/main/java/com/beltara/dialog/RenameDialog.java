/*
 * Builds an AlertDialog with a name field and Dismiss and Rename buttons, and both buttons are
 * routed to onClick. On Rename, an empty or blank name shows an error on the field and keeps the
 * dialog open. Otherwise the keyboard is hidden and connectivity is checked. The new name plus the
 * old extension then goes to callBack, together with the id of the document currently selected in
 * MyContentDocumentAdapter. The dialog closes after either the offline toast or the callback.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;
import com.beltara.adapter.MyContentDocumentAdapter;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

/**
 * Asks for a new file name and passes the rename request to callBack. The original extension is
 * always kept; fileExtension may hold the extension or the whole old name.
 */
public class RenameDialog extends DialogFragment implements View.OnClickListener {

    public RenameCall callBack;
    public String fileExtension;
    private TextInputLayout fileNameLayout;
    private EditText fileNameInput;

    /**
     * Empty constructor for the framework when it recreates the fragment; callBack then stays null
     * until it is assigned through the public field.
     */
    public RenameDialog() {
    }

    public RenameDialog(RenameCall callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss:
                dismiss();
                break;
            case R.id.rename:
                // Trimming makes a name of only spaces count as empty.
                if (fileNameInput.getText().toString().trim().length() == 0) {
                    fileNameLayout.setError(requireContext().getString(R.string.enter_file_name));
                } else {
                    try {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                        if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                            Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                        } else {
                            // Keeps the text after the last dot, so "report.v2.pdf" gives "pdf".
                            // With no dot, lastIndexOf returns -1 and substring(0) keeps the whole
                            // value, so "pdf" stays "pdf". An empty value adds no dot.
                            String ext = fileExtension == null ? "" : fileExtension.substring(fileExtension.lastIndexOf('.') + 1);
                            // The id comes from the adapter's static selectedContent, so a content
                            // row must be selected before this dialog is shown. With the name "Q3
                            // notes" and the extension "pdf", the callback receives "Q3
                            // notes.pdf".
                            callBack.onRename(MyContentDocumentAdapter.selectedContent.getDocumentId(),
                                    fileNameInput.getText().toString().trim() + (ext.isEmpty() ? "" : "." + ext));
                        }
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.rename_dialog, null, false);
        fileNameLayout = view.findViewById(R.id.renameFileInput);
        fileNameInput = view.findViewById(R.id.renameFileName);
        TextView dismiss = view.findViewById(R.id.dismiss);
        TextView rename = view.findViewById(R.id.rename);
        fileNameLayout.setHint(getString(R.string.new_file_name));
        dismiss.setOnClickListener(this);
        rename.setOnClickListener(this);
        alertDialogBuilder.setView(view);
        return alertDialogBuilder.create();
    }

    public interface RenameCall {
        void onRename(String documentId, String fileName);
    }
}
