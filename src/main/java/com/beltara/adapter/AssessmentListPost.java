/*
 * Lists assessments in a ListView, with a prefix filter on test name and a tap that reports the
 * chosen test id. allItems holds every assessment and filteredItems holds the ones shown. Both
 * start empty and are filled by the caller, while CustomFilter rebuilds filteredItems from
 * allItems. A tap checks the network first: offline, it shows a message; online, it passes the
 * test id to the callback and then shows the fragment's progress dialog.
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

import androidx.fragment.app.FragmentActivity;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.fragments.AssessmentListFragment;
import com.beltara.models.AssessmentList;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class AssessmentListPost extends BaseAdapter implements Filterable {
    /**
     * The full set the filter searches; it is never shown directly.
     */
    public ArrayList<AssessmentList> allItems;
    /**
     * The rows that getCount and getView use; a null value counts as empty.
     */
    public ArrayList<AssessmentList> filteredItems;
    /**
     * Holds the id of the last tapped test. It is set before the network check, so it changes even
     * when offline.
     */
    public String selectedTestId;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private AssessmentPostCallback callback;
    private AssessmentListFragment fragment;


    public AssessmentListPost(FragmentActivity a,AssessmentListFragment fragment, AssessmentPostCallback callback) {
        this.activity = a;
        this.fragment = fragment;
        inflater = LayoutInflater.from(a);
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
        this.callback = callback;
    }

    @Override
    public int getCount() {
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
        // Every call inflates a new row and ignores convertView.
        convertView = inflater.inflate(R.layout.assessment_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // A null entry keeps the layout's text and gets no click listener.
        if (filteredItems != null && filteredItems.get(position) != null) {
            if (filteredItems.get(position).getTestName() != null) {
                holder.name.setText(filteredItems.get(position).getTestName());
            }
            if (filteredItems.get(position).getCreatedOn() != null) {
                // The null check is on getCreatedOn, while the date shown is built from
                // getFormattedCreatedOn.
                holder.createdOn.setText((DateUtil.getDateFormat1(filteredItems.get(position).getFormattedCreatedOn())));
            }
            convertView.setOnClickListener(view -> {
                selectedTestId = filteredItems.get(position).getTestId();
                try {
                    // The callback runs before the progress dialog is shown, and an exception from
                    // either is caught and printed, so the tap then does nothing further.
                    if (!ConnectionUtil.isNetworkAvailable(activity)) {
                        Util.displayMessage((activity.getString(R.string.no_internet_connection)), activity);
                    } else {
                        callback.onItemSelected(selectedTestId);
                        fragment.progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Implemented by the caller, which receives the id of the tapped test.
     */
    public interface AssessmentPostCallback {
        public void onItemSelected(String testId);
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<AssessmentList> filterItem = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            for (int i = 0; i < allItems.size(); i++) {
                // A null test name counts as empty text, so it matches only an empty query. The
                // match is a case-insensitive prefix: "ma" matches "Math Quiz" but not "Quiz
                // Math".
                String testName = allItems.get(i).getTestName() == null ? "" : allItems.get(i).getTestName();
                if (testName.toLowerCase().startsWith(String.valueOf(charSequence).toLowerCase())) {
                    filterItem.add(allItems.get(i));
                }
            }
            // performFiltering runs off the main thread, so the shown list is replaced in
            // publishResults, which runs on the main thread and then tells the list to redraw.
            filterResults.values = filterItem;
            filterResults.count = filterItem.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filteredItems = (ArrayList<AssessmentList>) filterResults.values;
            notifyDataSetChanged();
        }
    }


    @Override
    public Filter getFilter() {
        // Each call makes a new filter object, but all of them write into the same filteredItems.
        return new CustomFilter();
    }
}
