/*
 * Shows a list of companies in a RecyclerView and reports a tap on a row to a CompanyCallback with
 * that company's id and row position. The owner fills the public companies list, which starts
 * empty, and each bind reads the entry at the row's position. The CompanySwitchList dialog
 * supplies the activity used to inflate rows and to resolve text colours.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.dialog.CompanySwitchList;
import com.beltara.models.CompaniesListPojo;

import java.util.ArrayList;

public class CompanySwitchAdapter extends RecyclerView.Adapter<CompanySwitchAdapter.CompanyViewHolder> {
    /**
     * Public so the owner can fill or replace it; a null list yields zero rows in getItemCount.
     */
    public ArrayList<CompaniesListPojo> companies;
    private CompanySwitchList companySwitchList;
    private CompanyCallback callback;
    private LayoutInflater layoutInflater;

    public CompanySwitchAdapter(CompanySwitchList companySwitchList, CompanyCallback callback) {
        this.companySwitchList = companySwitchList;
        this.layoutInflater = LayoutInflater.from(companySwitchList.getActivity());
        companies = new ArrayList<>();
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyViewHolder holder, final int position) {
        if (companies != null) {
            if (companies.get(position).getCompanyName() != null) {
                holder.companyNameView.setText(companies.get(position).getCompanyName());
                // Rows whose role id is exactly "admin" get the primary colour and all others get
                // black; the else branch resets the colour because holders are reused for other
                // companies.
                if (companies.get(position).getRoleId().equals("admin")) {
                    holder.companyNameView.setTextColor(companySwitchList.getActivity().getResources().getColor(R.color.colorPrimary));
                }else {
                    holder.companyNameView.setTextColor(companySwitchList.getActivity().getResources().getColor(R.color.black));
                }
            } else {
                // A missing name clears the text and the colour left from an earlier binding of
                // this reused holder.
                holder.companyNameView.setText("");
                holder.companyNameView.setTextColor(companySwitchList.getActivity().getResources().getColor(R.color.black));
            }
            // The listener captures the bound position, so the id passed is that of the company
            // found at that index when the tap happens.
            holder.switchLayout.setOnClickListener(view -> callback.onCompanySelected(companies.get(position).getCompanyId(), position));
        }

    }

    @NonNull
    @Override
    public CompanyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.company_switch_adapter, viewGroup, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return companies == null ? 0 : companies.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    public interface CompanyCallback {
        void onCompanySelected(String companyId, int position);
    }

    /**
     * Looks up the name text and the clickable row layout once per inflated row.
     */
    public static class CompanyViewHolder extends RecyclerView.ViewHolder {
        public TextView companyNameView;
        public LinearLayout switchLayout;

        public CompanyViewHolder(@NonNull View itemView) {
            super(itemView);
            companyNameView = itemView.findViewById(R.id.company_name);
            switchLayout = itemView.findViewById(R.id.companySwitchLayout);
        }
    }
}
