/*
 * Shows office addresses as radio buttons in a RecyclerView, with at most one row checked at a
 * time. The checked row index lives in selectedPosition. A click stores the row, reports that
 * row's address and the button's checked state through the Details callback, then rebinds every
 * row so only the stored row stays checked. setAddresses swaps in a new list and redraws.
 */
package com.beltara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.models.OfficeAddress;

import java.util.List;

public class DefaultOfficeAddressCheckAdapter extends RecyclerView.Adapter<DefaultOfficeAddressCheckAdapter.AddressAViewHolder> {

    private Context context;
    private List<OfficeAddress> addresses;
    /**
     * -1 matches no position, so no button is checked until the first click.
     */
    private int selectedPosition = -1;
    private Details details;


    public DefaultOfficeAddressCheckAdapter(@NonNull Context context, List<OfficeAddress> addresses, Details details) {
        this.context = context;
        this.addresses = addresses;
        this.details = details;
    }

    @Override
    public void onBindViewHolder(final AddressAViewHolder holder, int position) {


        // Long addresses are cut at three lines and end with an ellipsis.
        holder.radioButton.setMaxLines(3);
        holder.radioButton.setEllipsize(TextUtils.TruncateAt.END);

        holder.radioButton.setText(addresses.get(position).getAddress());
        // Recycled holders keep their old checked state, so each bind resets it from
        // selectedPosition.
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setOnClickListener(v -> {
            // The position captured at bind time stays valid because every click triggers a full
            // rebind.
            selectedPosition = position;
            if (addresses != null && addresses.get(position) != null) {
                // isChecked is read after the click has already changed the button's state.
                details.onAddressSelected(addresses.get(position).getAddress(), holder.radioButton.isChecked());
            }
            // Rebinding all rows is what unchecks the row that was selected before.
            notifyDataSetChanged();
        });
    }

    @Override
    @NonNull
    public DefaultOfficeAddressCheckAdapter.AddressAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_office_default_address_alert, parent, false);
        return new AddressAViewHolder(view);
    }


    public void setAddresses(List<OfficeAddress> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        if (addresses == null) {
            return 0;
        } else {
            return addresses.size();
        }
    }

    /**
     * Receives each selection as the address text plus the button's checked state.
     */
    public interface Details {
        void onAddressSelected(String address, boolean selected);
    }


    static class AddressAViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        AddressAViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.txt_default_office_address);
        }
    }


}
