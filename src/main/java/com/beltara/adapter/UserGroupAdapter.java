/*
 * Backs a checkable contact list in which the user picks members for a group. getView binds each
 * row of visibleUsers, showing an optional letter header, the name, a designation or phone line
 * and a checkbox. A checkbox click toggles the contact in selectedUsers and updates the hosting
 * UserGroup activity's action-bar subtitle and fab button. CustomFilter narrows allUsers to names
 * starting with the typed text and swaps the result into visibleUsers. Because selections are
 * keyed by id, they survive filtering.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.UserGroup;
import com.beltara.application.App;
import com.beltara.models.ContactDetailsParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserGroupAdapter extends BaseAdapter implements Filterable {
    private char lastInitial = ' ';
    /**
     * Running count of checked rows, changed only by the checkbox click handler; it alone decides
     * the subtitle text and the fab visibility.
     */
    private int selectedCount = 0;
    private LayoutInflater inflater;
    /**
     * Chosen contacts keyed by getId(), so a contact stays checked after a filter rebuilds
     * visibleUsers and the contact's row moves to another position.
     */
    public Map<String, ContactDetailsParcelable> selectedUsers;
    public ArrayList<ContactDetailsParcelable> allUsers;
    /**
     * Rows actually shown; getCount and getView read it, and every filter result replaces it.
     */
    public ArrayList<ContactDetailsParcelable> visibleUsers;
    private UserGroup activity;

    /**
     * Caches a row's views once per inflated layout so recycled rows skip the lookups. It also
     * sets the row typefaces from the App instance, which requires the activity's application
     * context to be App.
     */
    class ViewHolder {
        public TextView letterView;
        public TextView nameView, designationView;
        public CheckBox checkBox;
        private TextView firstLetterLabel;

        public ViewHolder(View v) {
            letterView = v.findViewById(R.id.firstLetter);
            nameView = v.findViewById(R.id.contact_name);
            designationView = v.findViewById(R.id.designation);
            checkBox = v.findViewById(R.id.selectionCheckBox);
            ImageView img = v.findViewById(R.id.img);
            ImageView groupImg = v.findViewById(R.id.groupimg);
            // Every row inflated by this adapter shows its checkbox.
            checkBox.setVisibility(View.VISIBLE);

            firstLetterLabel = v.findViewById(R.id.firstLetter);
            firstLetterLabel.setTypeface(((App) activity.getApplicationContext()).fontGothamMedium);
            nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            designationView.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
        }
    }


    public UserGroupAdapter(UserGroup activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        selectedUsers = new HashMap<>();
        allUsers = new ArrayList<>();
        visibleUsers = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return (visibleUsers == null) ? 0 : visibleUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row still carries the listeners from its previous position. Clearing
                // them first stops the setChecked calls below from firing an old handler and
                // toggling the wrong contact.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setOnClickListener(null);
            } else {
                convertView = inflater.inflate(R.layout.create_group_adapter, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            final ViewHolder finalHolder = holder;


            // When getFirstChar() is 1, the row shows a letter header made from the name's first
            // character, upper-cased, so "alice" gives "A"; any other value hides the header.
            if (visibleUsers.get(position).getFirstChar() == 1) {
                lastInitial = visibleUsers.get(position).getName().charAt(0);
                holder.letterView.setText(String.valueOf(lastInitial).toUpperCase());
                holder.letterView.setVisibility(View.VISIBLE);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }

            if (visibleUsers.get(position).getName() != null)
                holder.nameView.setText(visibleUsers.get(position).getName());
            // With no designation (null or empty), the second line falls back to the mobile
            // country code and the mobile number joined by one space.
            if (visibleUsers.get(position).getDesignation() != null && !visibleUsers.get(position).getDesignation().equals(""))
                holder.designationView.setText(visibleUsers.get(position).getDesignation());
            else
                holder.designationView.setText(visibleUsers.get(position).getMobileCountryCode() + " " + visibleUsers.get(position).getMobile());
            // The checked state and bold name come from selectedUsers rather than from the
            // recycled view, so a reused row never shows the previous contact's check.
            if (selectedUsers.containsKey(visibleUsers.get(position).getId())) {
                holder.checkBox.setChecked(true);
                holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            } else {
                holder.checkBox.setChecked(false);
                holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle decides by membership in selectedUsers at click time, not by the
                    // checkbox state, so the map and the count move together; position is the one
                    // captured when this row was bound.
                    if (selectedUsers.containsKey(visibleUsers.get(position).getId())) {
                        finalHolder.checkBox.setChecked(false);
                        selectedCount = selectedCount - 1;
                        finalHolder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
                        selectedUsers.remove(visibleUsers.get(position).getId());
                    } else {
                        finalHolder.checkBox.setChecked(true);
                        selectedCount = selectedCount + 1;
                        finalHolder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
                        selectedUsers.put(visibleUsers.get(position).getId(), visibleUsers.get(position));
                    }
                    // For example, checking two contacts gives a count of 2, the subtitle "2
                    // selected" and a visible fab; unchecking both returns the count to 0, clears
                    // the subtitle and hides the fab.
                    if (selectedCount > 0) {
                        activity.getSupportActionBar().setSubtitle(selectedCount + " selected");
                        activity.fabButton.setVisibility(View.VISIBLE);
                    } else {
                        activity.getSupportActionBar().setSubtitle("");
                        activity.fabButton.setVisibility(View.GONE);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter instance, and every instance reads allUsers and writes
        // this adapter's visibleUsers.
        return new CustomFilter();
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<ContactDetailsParcelable> filterList = new ArrayList<>();

            FilterResults results = new FilterResults();
            // The match is a case-insensitive prefix test on the name, so "an" keeps "Andrew" and
            // "ANNA" but not "Diana". An empty constraint keeps every user. Each name must be
            // non-null here.
            for (int i = 0; i < allUsers.size(); i++) {
                if (allUsers.get(i).getName().toLowerCase().startsWith(String.valueOf(constraint).toLowerCase())) {
                    filterList.add(allUsers.get(i));
                }
            }
            results.values = filterList;
            results.count = filterList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // visibleUsers is replaced here on the UI thread, then the list redraws.
            visibleUsers = (ArrayList<ContactDetailsParcelable>) results.values;
            notifyDataSetChanged();
        }
    }
}
