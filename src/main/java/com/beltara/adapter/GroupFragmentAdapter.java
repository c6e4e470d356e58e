/*
 * Renders a list of GroupData rows, each showing the name's first letter, the name, the owner name
 * and a checkbox, and keeps the checkboxes in step with collections on the hosting
 * SurveyAssociateTabActivity. getView restores each row's checked state from the GroupData flag
 * and from the activity's selectedItems, then attaches a listener that writes later toggles into
 * the GroupData, selectedGroups, groupNames and selectedItems. The context must be that activity
 * and its application context must be App, because both are cast on every bind and toggle.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.SurveyAssociateTabActivity;
import com.beltara.application.App;
import com.beltara.models.GroupData;
import com.beltara.models.IdNamePojo;

import java.util.ArrayList;

public class GroupFragmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so the setChecked calls made on its GroupData objects by the checkbox
     * listener are seen by anyone holding the same list.
     */
    private ArrayList<GroupData> groups;
    private LayoutInflater inflater;
    /**
     * One instance shared by all rows, overwritten with the id and name of whichever group's
     * checkbox changed last.
     */
    private IdNamePojo selectedIdName;

    //Constructor
    public GroupFragmentAdapter(Context context, ArrayList<GroupData> groups) {
        this.context = context;
        this.groups = groups;
        selectedIdName = new IdNamePojo();
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                // to avoid the previous recycled value
                holder.selectCheckBox.setOnCheckedChangeListener(null);
                // Cleared too, so a recycled row keeps no handler from the position it showed
                // before.
                holder.selectCheckBox.setOnClickListener(null);

            } else {
                convertView = inflater.inflate(R.layout.adapter_group_fragment, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.initialText.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
            // An empty name has no initial, so the initial text is left blank.
            String name = groups.get(position).getName();
            holder.initialText.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
            holder.groupNameText.setText(groups.get(position).getName());
            holder.designationText.setText(groups.get(position).getGroupOwnerName());
            if (groups.get(position).isChecked()) {
                holder.selectCheckBox.setChecked(true);
                holder.groupNameText.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
            } else {
                holder.selectCheckBox.setChecked(false);
                holder.groupNameText.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            }
            // A group found among the activity's "group" entries is shown checked even when its
            // own flag is false, and binding it also puts it into selectedGroups, so drawing a row
            // can change activity state.
            for (int x = 0; ((SurveyAssociateTabActivity) context).selectedItems.size() > x; x++) {
                if (((SurveyAssociateTabActivity) context).selectedItems.get(x).getType().equals("group")) {
                    if (groups.get(position).getId().equals(((SurveyAssociateTabActivity) context).selectedItems.get(x).getId())) {
                        holder.selectCheckBox.setChecked(true);
                        holder.groupNameText.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                        ((SurveyAssociateTabActivity) context).selectedGroups.put(groups.get(position).getId(), groups.get(position).getName());
                        break;
                    }
                }
            }
            ViewHolder finalHolder = holder;
            // Attached only after the checked state has been set above, so those setChecked calls
            // do not run it or touch the shared collections.
            holder.selectCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                selectedIdName.setId(groups.get(position).getId());
                selectedIdName.setName(groups.get(position).getName());
                groups.get(position).setChecked(isChecked);
                // Checking moves the group id from groupNames to selectedGroups and unchecking
                // moves it back, so after a toggle the id sits in at most one of the two maps.
                if (isChecked) {
                    ((SurveyAssociateTabActivity) context).selectedGroups.put(groups.get(position).getId(),
                            groups.get(position).getName());
                    ((SurveyAssociateTabActivity) context).groupNames.remove(groups.get(position).getId());
                    finalHolder.groupNameText.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                } else {
                    ((SurveyAssociateTabActivity) context).selectedGroups.remove(groups.get(position).getId());
                    ((SurveyAssociateTabActivity) context).groupNames.put(groups.get(position).getId(),
                            groups.get(position).getName());
                    finalHolder.groupNameText.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
                    removeSelectedGroup(position);
                }
            });
        } catch (Exception e) {
            // A failed cast or a null name is only printed; the view returned is whatever
            // convertView holds at that point, which is null if inflation itself failed.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Removes the first "group" entry in selectedItems whose id equals this row's group id; the
     * break ends the loop right after the removal, so no index is read after the shift.
     */
    private void removeSelectedGroup(int position) {
        for (int x = 0; ((SurveyAssociateTabActivity) context).selectedItems.size() > x; x++)
            if (((SurveyAssociateTabActivity) context).selectedItems.get(x).getType().equals("group")) {
                if (groups.get(position).getId().equals(((SurveyAssociateTabActivity) context).selectedItems.get(x).getId())) {
                    ((SurveyAssociateTabActivity) context).selectedItems.remove(x);
                    break;
                }
            }

    }


    /**
     * Holds the four row views, found once when a row is inflated and stored as its tag.
     */
    public class ViewHolder {

        public TextView initialText;
        public TextView groupNameText;
        public TextView designationText;
        public CheckBox selectCheckBox;


        public ViewHolder(View itemView) {
            initialText = itemView.findViewById(R.id.tv_initial);
            groupNameText = itemView.findViewById(R.id.tv_groupName);
            designationText = itemView.findViewById(R.id.tv_designation);
            selectCheckBox = itemView.findViewById(R.id.cb_select);
        }
    }
}
