/*
 * Lists searched companies in a ListView and turns a tap on a company name into a call back into
 * the RegisterCompany screen. getView reuses rows through a ViewHolder stored as the view tag,
 * fills in the name and the approved icon, and attaches a click listener that reads the company at
 * its position when tapped. Deployed companies go to setDomainAndCheckUser with their base URL and
 * id. All other companies go to selectCompany with their id, name and approval flag.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.RegisterCompany;
import com.beltara.application.App;
import com.beltara.models.SearchedCompanies;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    // Declare Variables
    Context context;
    LayoutInflater inflater;
    private List<SearchedCompanies> companies = null;
    private ArrayList<SearchedCompanies> originalCompanies;

    /**
     * companies keeps the caller's list itself, while originalCompanies is a separate ArrayList
     * holding the same elements as at construction time.
     */
    public ListViewAdapter(Context context, ArrayList<SearchedCompanies> list,
                               String domainType, String server_id, int serverId) {
        this.context = context;
        companies = list;
        inflater = LayoutInflater.from(context);
        // Keep a copy of the original list
        originalCompanies = new ArrayList<SearchedCompanies>();
        originalCompanies.addAll(list);
    }

    public class ViewHolder {
        ImageView approvedIcon;
        TextView name;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public SearchedCompanies getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A null view means the ListView has no row to recycle, so one is inflated and its
        // ViewHolder is stored as the tag; otherwise the tag gives back the views found earlier.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.listview_item, null);
            // Locate the views in listview_item.xml
            holder.name = view.findViewById(R.id.name);
            holder.approvedIcon = view.findViewById(R.id.iv_approvedComp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (companies != null) {
            if (companies.get(position) != null) {
                // Set the results into TextViews
                holder.name.setText(companies.get(position).getName());
                holder.name.setTypeface(((App) (context.getApplicationContext())).fontGothamBold);

                // The listener captures the position and reads companies at click time, so it acts
                // on whatever entry sits at that position then; the context must be a
                // RegisterCompany activity, or the cast throws.
                holder.name.setOnClickListener(v -> {
                    if (companies.get(position).getDeployed()) {
                        ((RegisterCompany) context).setDomainAndCheckUser(companies.get(position).getBaseUrl(), companies.get(position).get_id(), companies.get(position).getDeployed());
                    } else {
                        holder.name.setText(companies.get(position).getName());
                        ((RegisterCompany) context).selectCompany(companies.get(position).get_id(), companies.get(position).getName(), companies.get(position).getIsApprovedCompany());
                    }
                });

                // Both branches are needed because a recycled row keeps the icon state of the
                // company it showed before.
                if (companies.get(position).getIsApprovedCompany()) {
                    holder.approvedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.approvedIcon.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
