/*
 * Asks for a new file name and passes the selected document's id to the caller's CopyCallBack,
 * together with that name and the extension field appended; the callback does the copy. The dialog
 * closes right after the hand-off, so any later progress display belongs to the callback.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.adapter.MyContentDocumentAdapter;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

public class CopyDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Must be set before copy is tapped, either by the one-argument constructor or directly; the
     * no-argument constructor leaves it null.
     */
    public CopyCallBack callBack;
    /**
     * Appended after a dot unless empty: "notes" with "" gives "notes", and with "docx" gives
     * "notes.docx". It must not be null, since isEmpty is called on it.
     */
    public String extension;
    public ProgressBar progressBar;
    public TextView copyButton;
    private TextInputLayout fileNameLayout;
    private EditText fileNameInput;

    public CopyDialog() {
    }

    public CopyDialog(CopyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss:
                dismiss();
                break;
            case R.id.copy:
                // The empty check uses the trimmed text, so whitespace alone is rejected, and
                // "report " gives "report.pdf".
                if (fileNameInput.getText().toString().trim().length() == 0) {
                    fileNameLayout.setError(requireContext().getString(R.string.enter_file_name));
                } else {
                    try {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                        // Offline it only shows a toast, but the dialog is still dismissed below
                        // in both cases.
                        if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                            Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            copyButton.setVisibility(View.INVISIBLE);
                            // The document id comes from the adapter's static selectedContent,
                            // which must hold the chosen item when copy is tapped.
                            callBack.copyDocument(MyContentDocumentAdapter.selectedContent.getDocumentId(), fileNameInput.getText().toString().trim() + (extension.isEmpty() ? "" : "." + extension));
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
        View view = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.copy_dialog, null, false);

        fileNameLayout = view.findViewById(R.id.copyFileInput);
        fileNameInput = view.findViewById(R.id.copyFileName);

        TextView dismiss = view.findViewById(R.id.dismiss);
        copyButton = view.findViewById(R.id.copy);

        progressBar = view.findViewById(R.id.progressBar);

        alertDialogBuilder.setView(view);

        // Null when the host is not MyContentTabsActivity (LoadDocument also shows this dialog).
        MyContentTabsActivity activity = getActivity() instanceof MyContentTabsActivity ? (MyContentTabsActivity) getActivity() : null;

        fileNameLayout.setHint(requireActivity().getResources().getString(R.string.new_file_name));

        dismiss.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Typing clears any empty-name error as soon as the text changes.
        fileNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fileNameLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return alertDialogBuilder.create();
    }

    /**
     * Implemented by the host that performs the copy; filename already includes the extension.
     */
    public interface CopyCallBack {
        void copyDocument(String documentId, String filename);
    }


}
