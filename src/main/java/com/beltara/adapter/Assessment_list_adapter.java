/*
 * Shows assessments in a ListView for the Assessment activity, with a case-insensitive prefix
 * filter on test name. allItems holds every assessment and filteredItems holds the rows on screen.
 * Both start empty and are filled by the caller, and CustomFilter rebuilds filteredItems from
 * allItems. Rows show the name and creation date, and this adapter attaches no click handling.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.Assessment;
import com.beltara.application.App;
import com.beltara.models.AssessmentList;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;

public class Assessment_list_adapter extends BaseAdapter implements Filterable {

    /**
     * The full set searched by the filter; getCount and getView use only filteredItems.
     */
    public ArrayList<AssessmentList> allItems;
    public ArrayList<AssessmentList> filteredItems;
    private Assessment activity;
    private LayoutInflater inflater;


    public Assessment_list_adapter(Assessment a) {
        this.activity = a;
        inflater = LayoutInflater.from(a);
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null filtered list counts as empty, so no rows are shown.
        if (filteredItems == null) {
            return 0;
        } else {
            return filteredItems.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    class ViewHolder {
        public TextView name;
        public TextView createdOn;


        public ViewHolder(View v) {
            name = v.findViewById(R.id.assessment_name);
            createdOn = v.findViewById(R.id.created_on);
            ImageView goImage = v.findViewById(R.id.go_image);

            name.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            createdOn.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is not reused.
        convertView = inflater.inflate(R.layout.assessment_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // A null entry, or a null name or date, leaves that part of the row with the layout's
        // default text.
        if (filteredItems != null && filteredItems.get(position) != null) {
            if (filteredItems.get(position).getTestName() != null) {
                holder.name.setText(filteredItems.get(position).getTestName());
            }
            if (filteredItems.get(position).getCreatedOn() != null) {
                holder.createdOn.setText((DateUtil.getDateFormat1(filteredItems.get(position).getFormattedCreatedOn())));
            }
        }
        convertView.setTag(holder);
        return convertView;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<AssessmentList> filterItem = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            for (int i = 0; i < allItems.size(); i++) {
                // Unlike AssessmentListPost, items with a null test name never match, not even an
                // empty query. "sc" matches "Science" but not "Social Science".
                if (allItems.get(i).getTestName() != null && allItems.get(i).getTestName().toLowerCase().startsWith(String.valueOf(charSequence).toLowerCase())) {
                    filterItem.add(allItems.get(i));
                }
            }
            // Filter runs this on a worker thread; filteredItems is swapped in on the UI thread
            // in publishResults.
            filterResults.values = filterItem;
            filterResults.count = filterItem.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filteredItems = (ArrayList<AssessmentList>) filterResults.values;
            notifyDataSetChanged();
        }
    }


    @Override
    public Filter getFilter() {
        // Each call returns a new filter, but all of them write into the same filteredItems.
        return new CustomFilter();
    }
}
