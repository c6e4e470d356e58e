/*
 * Binds a list of contacts to checkbox rows for picking users, and mirrors each row's checked
 * state into the selection collections held by the hosting SurveyAssociateTabActivity. getView
 * reads contactsById and selectedItems to decide each row's check mark and bold name. The checkbox
 * listener writes back to contactsById, selectedUsers, contactNamesById and userNames, and
 * removeSelectedUser prunes selectedItems. Rows flagged as reporting managers hide the letter
 * header and the designation. The context must be that activity and its application must be App,
 * because both are cast directly.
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
import com.beltara.models.ContactDetailsParcelable;

import java.util.ArrayList;
import java.util.Map;

public class IndividualFragmentAdapter extends BaseAdapter {

    /**
     * Backs getCount, getItem and every bind. It is the allUsers list passed in, not a copy, so
     * changes the caller makes to that list show on the next notify.
     */
    public ArrayList<ContactDetailsParcelable> contacts;

    private Context context;
    private LayoutInflater inflater;
    private char currentLetter = ' ';
    /**
     * Starts at the size of the preselected map, drops by one per check and rises by one per
     * uncheck; with 3 preselected, checking a row makes it 2 and unchecking that row restores 3.
     */
    private int remainingCount = 0;

    public IndividualFragmentAdapter(Context context,
                                     Map<String, ContactDetailsParcelable> selectedUsers,
                                     ArrayList<ContactDetailsParcelable> allUsers,
                                     ArrayList<ContactDetailsParcelable> subordinateList) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        contacts = allUsers;
        initCount(selectedUsers);
    }

    private void initCount(Map<String, ContactDetailsParcelable> selectedUsers) {
        if(selectedUsers != null) {
            remainingCount = selectedUsers.size();
        }
    }


    /**
     * Looks up a row's views once per inflated row and sets their fonts, so recycled rows skip
     * findViewById. It is an inner class so it can read the adapter's context for the App fonts.
     */
    class ViewHolder {
        public TextView contactName, designation, altContactName, altDesignation;
        public CheckBox userCheckBox;
        private TextView firstLetter;

        public ViewHolder(View v) {
            contactName = v.findViewById(R.id.contact_name);
            designation = v.findViewById(R.id.designation);
            userCheckBox = v.findViewById(R.id.cb_user);
            firstLetter = v.findViewById(R.id.firstLetter);
            altContactName = v.findViewById(R.id.contact_name1);
            altDesignation = v.findViewById(R.id.designation1);
            firstLetter.setTypeface(((App) context.getApplicationContext()).fontGothamMedium);
            designation.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            altContactName.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            altDesignation.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
        }
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder mViewHolder;
            if (convertView != null) {
                mViewHolder = (ViewHolder) convertView.getTag();
                // The old listener must be detached first, because the setChecked calls below
                // would otherwise fire the listener bound for the contact this view showed before
                // and change that contact's selection.
                mViewHolder.userCheckBox.setOnCheckedChangeListener(null);
            } else {
                convertView = inflater.inflate(R.layout.adapter_individualfragment, parent, false);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            }

            if (!contacts.get(position).getReportingManager()){

                // A first-char value of 1 marks the first contact of a letter group, which shows
                // the upper-cased initial of the name as a section header; other rows hide it.
                if (contacts.get(position).getFirstChar() == 1) {
                    //header
                    currentLetter = contacts.get(position).getName().charAt(0);
                    mViewHolder.firstLetter.setText(String.valueOf(currentLetter).toUpperCase());
                    mViewHolder.firstLetter.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.firstLetter.setVisibility(View.GONE);
                }

            }else {
                mViewHolder.firstLetter.setVisibility(View.GONE);
            }

            if (!contacts.get(position).getReportingManager()){

                if (contacts.get(position).getName() != null) {
                    mViewHolder.contactName.setText(contacts.get(position).getName());
                }
            }else {
                mViewHolder.firstLetter.setVisibility(View.GONE);
            }

            if (!contacts.get(position).getReportingManager()){
                mViewHolder.designation.setVisibility(View.VISIBLE);
                if (contacts.get(position).getDesignation() != null && !contacts.get(position).getDesignation().equals("")) {
                    mViewHolder.designation.setText(contacts.get(position).getDesignation());
                } else {
                    // With no designation, the row shows the country code and the mobile number
                    // joined by a space.
                    mViewHolder.designation.setText(contacts.get(position).getMobileCountryCode() + " " + contacts.get(position).getMobile());
                }
            }else{
                mViewHolder.designation.setVisibility(View.GONE);
            }


            // The check mark and bold name come first from the activity's contactsById map; the
            // selectedItems scan below can still turn a row on.
            if (((SurveyAssociateTabActivity) context).contactsById.containsKey(contacts.get(position).getId())) {
                mViewHolder.userCheckBox.setChecked(true);
                mViewHolder.contactName.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
            } else {
                mViewHolder.userCheckBox.setChecked(false);
                mViewHolder.contactName.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            }

            // A selectedItems entry of type "user" with this contact's id also checks the row and
            // records the name in selectedUsers, so preselected items appear in that map. The loop
            // stops at the first match.
            for (int value = 0; ((SurveyAssociateTabActivity) context).selectedItems.size() > value; value++) {
                if (((SurveyAssociateTabActivity) context).selectedItems.get(value).getType().equals("user")
                        && contacts.get(position).getId().equals(((SurveyAssociateTabActivity) context).selectedItems.get(value).getId())) {
                    mViewHolder.userCheckBox.setChecked(true);
                    mViewHolder.contactName.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                    ((SurveyAssociateTabActivity) context).selectedUsers.put(contacts.get(position).getId(), contacts.get(position).getName());
                    break;
                }
            }

            // Bound after the state above is applied, so the setChecked calls made during this
            // bind never reach it.
            mViewHolder.userCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    remainingCount--;
                    mViewHolder.contactName.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                    ((SurveyAssociateTabActivity) context).contactsById.put(contacts.get(position).getId(), contacts.get(position));
                    ((SurveyAssociateTabActivity) context).selectedUsers.put(contacts.get(position).getId(), contacts.get(position).getName());
                } else {
                    remainingCount++;
                    mViewHolder.contactName.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
                    ((SurveyAssociateTabActivity) context).contactsById.remove(contacts.get(position).getId());
                    ((SurveyAssociateTabActivity) context).contactNamesById.remove(contacts.get(position).getId());
                    ((SurveyAssociateTabActivity) context).selectedUsers.remove(contacts.get(position).getId());
                    ((SurveyAssociateTabActivity) context).userNames.remove(contacts.get(position).getId());
                    // Unchecking removes the contact from every selection collection on the
                    // activity, including its selectedItems entry, so the row does not come back
                    // checked on the next bind.
                    removeSelectedUser(position);
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Removes only the first selectedItems entry of type "user" whose id matches this row;
     * breaking right after the removal avoids reading shifted indices.
     */
    private void removeSelectedUser(int position) {
        for (int value = 0; ((SurveyAssociateTabActivity) context).selectedItems.size() > value; value++) {
            if (((SurveyAssociateTabActivity) context).selectedItems.get(value).getType().equals("user") &&
                    contacts.get(position).getId().equals(((SurveyAssociateTabActivity) context).selectedItems.get(value).getId())) {
                ((SurveyAssociateTabActivity) context).selectedItems.remove(value);
                break;
            }
        }
    }
}
