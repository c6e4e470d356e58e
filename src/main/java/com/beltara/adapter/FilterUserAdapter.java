/*
 * Backs a ListView of users with checkboxes, filtered by name prefix, and shows a letter header on
 * rows marked as the start of a letter group. The checked set is the static
 * FilterUserActivity.userMap, keyed by user id. Checking a box adds the user to the map and
 * unchecking removes them, and each bind takes the checkbox state and the bold or regular font
 * from the map. allUsers holds the full list and filteredUsers the rows shown; the Filter builds a
 * new list from allUsers and publishes it as filteredUsers.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.FilterUserActivity;
import com.beltara.application.App;
import com.beltara.models.FilterUserPojo;

import java.util.ArrayList;

public class FilterUserAdapter extends BaseAdapter implements Filterable {
    private FilterUserActivity activity;
    private LayoutInflater inflater;
    /**
     * Public so callers can fill both lists directly; getCount and getView read only
     * filteredUsers.
     */
    public ArrayList<FilterUserPojo> allUsers ;
    public ArrayList<FilterUserPojo> filteredUsers;
    /**
     * Holds the letter of the most recently bound header row.
     */
    private char currentLetter = ' ';
    public FilterUserAdapter(FilterUserActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        allUsers = new ArrayList<>();
        filteredUsers = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return filteredUsers == null ? 0 : filteredUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; getView indexes filteredUsers itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, but all of them read and write this adapter's lists.
        return new FilterUser();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // Listeners are cleared before the view is reused, so setChecked below doesn't fire
            // the previous row's listener and change userMap for the wrong user.
            holder = (ViewHolder) convertView.getTag();
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setOnClickListener(null);
        } else {
            convertView = inflater.inflate(R.layout.adapter_filter_user, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        if (filteredUsers != null && filteredUsers.get(position) != null) {
            // getFirstChar() == 1 marks the first row of a letter group; its header is the name's
            // first character in upper case, so "anil" shows "A". The name must be non-empty.
            if (filteredUsers.get(position).getFirstChar() == 1) {
                currentLetter = filteredUsers.get(position).getUserName().charAt(0);
                holder.letterView.setText(String.valueOf(currentLetter).toUpperCase());
                holder.letterView.setVisibility(View.VISIBLE);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
            if (filteredUsers.get(position).getUserName() != null) {
                holder.nameView.setText(filteredUsers.get(position).getUserName());
            }
            // The box is checked and the name bold exactly when the user's id is a key in userMap.
            if (FilterUserActivity.userMap != null && allUsers != null) {
                if (FilterUserActivity.userMap.containsKey(filteredUsers.get(position).getUserId())) {
                    holder.checkBox.setChecked(true);
                    holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
                }
            }

            // This listener is attached after setChecked so restoring the state doesn't write to
            // userMap; it uses the position captured at this bind.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
                    FilterUserActivity.userMap.put(filteredUsers.get(position).getUserId(), filteredUsers.get(position));
                } else {
                    holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
                    FilterUserActivity.userMap.remove(filteredUsers.get(position).getUserId());
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
        private CheckBox checkBox;
        private TextView letterView;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.contact_name);
            checkBox = view.findViewById(R.id.cb_user);
            letterView = view.findViewById(R.id.firstLetter);
            letterView.setTypeface(((App) activity.getApplicationContext()).fontGothamMedium);
        }
    }


    class FilterUser extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<FilterUserPojo> filterList = new ArrayList<>();
            FilterResults results = new FilterResults();

            // Matches a prefix ignoring case, so "ra" keeps "Ravi" and "rahul" but not "Arav"; a
            // null constraint becomes the text "null" through String.valueOf.
            for (int i = 0; i < allUsers.size(); i++) {
                if (allUsers.get(i).getUserName().toLowerCase().startsWith(String.valueOf(constraint).toLowerCase())) {
                    filterList.add(allUsers.get(i));
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, replaces the shown list with the new one and redraws.
            filteredUsers = (ArrayList<FilterUserPojo>) results.values;
            notifyDataSetChanged();
        }
    }


}
