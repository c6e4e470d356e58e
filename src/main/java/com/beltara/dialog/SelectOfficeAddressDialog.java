/*
 * Shows a list of office addresses for the user to pick one and reports the outcome through
 * Callbacks. The caller passes the addresses, title and location type through setAddressData and a
 * listener through setCallbacks before the dialog is created. onCreateDialog then builds the list
 * and buttons from those fields. The adapter reports each pick back through onAddressSelected,
 * which stores the address and may enable the continue button. onClick forwards each button tap to
 * the matching callback.
 */
package com.beltara.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.adapter.DefaultOfficeAddressCheckAdapter;
import com.beltara.models.OfficeAddress;

import java.util.List;
import java.util.Objects;

/**
 * Acts both as the adapter's selection listener and as the one click listener for all three
 * tappable views, so onClick tells them apart by view id.
 */
public class SelectOfficeAddressDialog extends DialogFragment implements DefaultOfficeAddressCheckAdapter.Details, View.OnClickListener {
    /**
     * Implemented by the host; onContinue receives the location type given to setAddressData
     * together with the last address the adapter reported, which is an empty string if nothing was
     * picked yet.
     */
    public interface Callbacks {
        void onContinue(String check_location_type, String default_office);
        void onCancel();
        void onChangeAddress();
    }

    /**
     * Set only by setAddressData, which must run before onCreateDialog because the list is bound
     * from this field.
     */
    private List<OfficeAddress> addresses;
    private String title = "";
    /**
     * Compared case-insensitively with "nearestLocation" to pick the layout variant;
     * setAddressData stores null as an empty string, which selects the plain variant.
     */
    private String locationType = "";
    private String selectedAddress = "";
    private Callbacks callbacks;
    private RecyclerView addressList;
    /**
     * Kept as a field because onAddressSelected, called by the adapter after the dialog is built,
     * enables it.
     */
    private Button continueButton;

    /**
     * Builds a vertical, non-reversed list and binds a new adapter to the current addresses,
     * passing this dialog as its selection listener; addressList must already be found.
     */
    private void setupAddressList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        addressList.setLayoutManager(layoutManager);
        DefaultOfficeAddressCheckAdapter addressAdapter = new DefaultOfficeAddressCheckAdapter(requireActivity(), addresses, this);
        addressList.setAdapter(addressAdapter);
        addressAdapter.setAddresses(addresses);
    }

    @Override
    public void onAddressSelected(String address, boolean selectedItemEnabled) {
        selectedAddress = address;
        if (selectedItemEnabled) {
            continueButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Any id other than the three registered views throws, since only those three use this
        // listener.
        switch (view.getId()) {
            case R.id.btn_cancel:
                callbacks.onCancel();
                break;
            case R.id.btn_continue:
                callbacks.onContinue(locationType, selectedAddress);
                break;
            case R.id.txt_change_add:
                callbacks.onChangeAddress();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);
        LayoutInflater inflater =  (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View contentView = Objects.requireNonNull(inflater).inflate(R.layout.dialog_office_select, null, false);
        // Must be found before setupAddressList runs, because that method binds the adapter to
        // this field.
        addressList = contentView.findViewById(R.id.address_list);
        setupAddressList();

        TextView changeAddress = contentView.findViewById(R.id.txt_change_add);
        TextView textTitle = contentView.findViewById(R.id.txtTitle);
        TextView locationTitle = contentView.findViewById(R.id.txt_near_location);
        continueButton = contentView.findViewById(R.id.btn_continue);
        Button cancelButton = contentView.findViewById(R.id.btn_cancel);
        RelativeLayout layoutChangeAddress = contentView.findViewById(R.id.txt_change_address);
        continueButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        changeAddress.setOnClickListener(this);

        textTitle.setText(title);
        // Example: "NearestLocation" shows the location title and change-address row and labels
        // the button CONTINUE, while "" or any other value hides both and labels it Ok.
        if (!locationType.equalsIgnoreCase("nearestLocation")) {
            locationTitle.setVisibility(View.GONE);
            layoutChangeAddress.setVisibility(View.GONE);
            continueButton.setText(requireActivity().getString(R.string.Ok));
        } else {
            locationTitle.setVisibility(View.VISIBLE);
            layoutChangeAddress.setVisibility(View.VISIBLE);
            continueButton.setText(requireActivity().getString(R.string.CONTINUE));
        }

        dialog.setCancelable(false);
        dialog.setView(contentView);

        return dialog.create();
    }

    /**
     * Keeps the list reference as given and stores a null title or type as an empty string, so the
     * later setText and equalsIgnoreCase calls get a non-null value.
     */
    public void setAddressData(List<OfficeAddress> officeAddresses, String dialogTitle, String checkLocationType) {
        addresses = officeAddresses;
        if (dialogTitle != null) {
            title = dialogTitle;
        } else {
            title = "";
        }

        if (checkLocationType != null) {
            locationType = checkLocationType;
        } else {
            locationType = "";
        }
    }

    /**
     * Must be set before any button is tapped, since onClick calls it without checking.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
