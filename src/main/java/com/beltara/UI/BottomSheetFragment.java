/*
 * Shows a bottom sheet with three rows that act on the document currently selected in
 * MyContentDocumentAdapter. Delete asks for confirmation, checks the network and passes the
 * selected document id to the DocumentItem callback. Copy and rename each dismiss the sheet and
 * open their own dialog, handing it the stored callback and a name read from the "my_content"
 * preferences. The three-argument constructor must be used to supply the callbacks; an instance
 * recreated by the system has none and dismisses itself in onCreate.
 */
package com.beltara.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.beltara.R;
import com.beltara.adapter.MyContentDocumentAdapter;
import com.beltara.dialog.CopyDialog;
import com.beltara.dialog.RenameDialog;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

/**
 * this is Bottom Sheet Fragment class with copy, delete and rename actions
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {
    private CopyDialog copyDialog;
    private RenameDialog.RenameCall renameCallback;
    private CopyDialog.CopyCallBack copyCallback;
    private DocumentItem documentItem;
    LinearLayout copyLayout, deleteLayout, renameLayout;
    private RenameDialog renameDialog;

    public BottomSheetFragment() {
        // Used by the system when it recreates the fragment; the callbacks are not available then.
    }

    public BottomSheetFragment(DocumentItem documentItem, CopyDialog.CopyCallBack copyCallBack, RenameDialog.RenameCall renameCall) {
        this.documentItem = documentItem;
        this.copyCallback = copyCallBack;
        this.renameCallback = renameCall;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (documentItem == null) {
            // Recreated by the system without its callbacks, so the sheet cannot act.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);

        View view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);


        copyLayout = view.findViewById(R.id.ll_bottom_sheet_one);
        deleteLayout = view.findViewById(R.id.ll_bottom_sheet_two);
        renameLayout = view.findViewById(R.id.ll_bottom_sheet_three);

        deleteLayout.setOnClickListener(view1 -> {
            // delete document after confirmation
            AlertDialog builders = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.are_you_sure))
                    .setPositiveButton(getString(R.string.only_delete), (dialog, which) -> {

                        try {
                            // The sheet is dismissed before the network check, so it closes
                            // whether or not the delete goes ahead.
                            dismissAllowingStateLoss();
                            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                                Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                            } else {
                                // The id comes from the adapter's static selection, not from this
                                // fragment, so that selection must be set before the sheet opens.
                                documentItem.deleteDocumentFromSheet(MyContentDocumentAdapter.selectedContent.getDocumentId());
                            }
                        } catch (Exception e) {
                            // Any exception in the delete path is printed and swallowed, so the
                            // confirmation dialog below still gets dismissed.
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).show();

        });


        copyLayout.setOnClickListener(v -> {
            dismissAllowingStateLoss();

            // The stored "doc_name" value is given to the copy dialog as its extension.
            String ext = PrefsUtil.fetchPrefString(getActivity(), "my_content", "doc_name");
            copyDialog = new CopyDialog(copyCallback);
            copyDialog.extension = ext;
            // The dialog is shown through the activity's fragment manager, so it does not depend
            // on this dismissed sheet.
            copyDialog.show(getActivity().getSupportFragmentManager(), null);
        });

        renameLayout.setOnClickListener(v -> {
            dismissAllowingStateLoss();

            String ext = PrefsUtil.fetchPrefString(getActivity(), "my_content", "doc_name");
            renameDialog = new RenameDialog(renameCallback);
            renameDialog.fileExtension = ext;
            renameDialog.show(getActivity().getSupportFragmentManager(), null);
        });
        return view;
    }

    /**
     * The host implements this to carry out the actual deletion for the given document id.
     */
    public interface DocumentItem {
        void deleteDocumentFromSheet(String id);
    }
}
