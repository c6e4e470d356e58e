/*
 * Backs a single-choice list of subordinates; each row shows an alphabet header, a name, a
 * designation or phone number, a profile picture and a checkbox. The isChecked flag on each
 * LeadSubOrdinateModel decides the selection. The checkbox listener rewrites those flags and calls
 * notifyDataSetChanged. The binds that follow rebuild selectedUsers from the checked row and
 * report it through FabButtonVisible. Callers fill subOrdinates after construction.
 */
package com.beltara.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.activities.LeadSubOrdinate;
import com.beltara.application.App;
import com.beltara.models.LeadSubOrdinateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeadSubOrdinateAdapter extends BaseAdapter {

    /**
     * Never holds more than one entry, keyed by user id. Binding a checked row clears the map
     * before putting that row, and unchecking the checked row empties it.
     */
    public Map<String, LeadSubOrdinateModel> selectedUsers;
    public ArrayList<LeadSubOrdinateModel> subOrdinates;
    public ArrayList<LeadSubOrdinateModel> allUsers;


    private LeadSubOrdinate activity;
    private LayoutInflater inflater;
    private FabButtonVisible fabListener;
    private char currentLetter = ' ';

    public LeadSubOrdinateAdapter(LeadSubOrdinate activity, FabButtonVisible fabListener) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        selectedUsers = new HashMap<>();
        allUsers = new ArrayList<>();
        subOrdinates = new ArrayList<>();
        this.fabListener = fabListener;
    }

    @Override
    public int getCount() {
        return subOrdinates == null ? 0 : subOrdinates.size();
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
        try {
            final ViewHolder mViewHolder;
            if (convertView != null) {
                mViewHolder = (ViewHolder) convertView.getTag();
                // Both listeners are cleared before setChecked below. Otherwise the previous row's
                // listener would fire, flip the model flags and call notifyDataSetChanged in the
                // middle of binding.
                mViewHolder.selectionCheckBox.setOnCheckedChangeListener(null);
                mViewHolder.selectionCheckBox.setOnClickListener(null);
            } else {
                convertView = inflater.inflate(R.layout.create_group_adapter, parent, false);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            }

            // A first-char value of 1 marks the first subordinate of a letter group, which shows
            // the upper-cased initial of the user name as a header.
            if (subOrdinates.get(position).getFirstChar() == 1) {
                //header
                currentLetter = subOrdinates.get(position).getUserName().charAt(0);
                mViewHolder.firstLetter.setText(String.valueOf(currentLetter).toUpperCase());
                mViewHolder.firstLetter.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.firstLetter.setVisibility(View.GONE);
            }

            if (subOrdinates.get(position).getUserName() != null) {
                mViewHolder.contactName.setText(subOrdinates.get(position).getUserName());

            }

            if (subOrdinates.get(position).getDesignation() != null && !subOrdinates.get(position).getDesignation().equals("")) {
                mViewHolder.designation.setText(subOrdinates.get(position).getDesignation());
            } else {
                // With no designation, the row shows the country code and the mobile number joined
                // by a space.
                mViewHolder.designation.setText(subOrdinates.get(position).getMobileCountryCode() + " " + subOrdinates.get(position).getMobile());
            }

            // Binding a checked row replaces the whole map with just that row. Every bind, checked
            // or not, reports the current map to the listener, so 20 rows bound in one refresh
            // give 20 callbacks.
            if (subOrdinates.get(position).isChecked()) {
                if (selectedUsers.size() > 0) {
                    selectedUsers.clear();
                }
                mViewHolder.selectionCheckBox.setChecked(true);
                selectedUsers.put(subOrdinates.get(position).getUserId(),subOrdinates.get(position));
               fabListener.onSelectionChanged(selectedUsers);

            } else {
                mViewHolder.selectionCheckBox.setChecked(false);
            fabListener.onSelectionChanged(selectedUsers);
            }

            // single selection: checking one row unchecks all others
            mViewHolder.selectionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Checking an unchecked row first clears every row's flag, so at most one model
                // stays checked; the redraw then rebinds that row, which refills selectedUsers.
                // Unchecking the checked row empties selectedUsers before clearing its flag.
                if (!subOrdinates.get(position).isChecked()) {
                    for (int index = 0; index < subOrdinates.size(); index++) {
                        subOrdinates.get(index).setChecked(false);
                    }
                    subOrdinates.get(position).setChecked(true);
                } else {
                    if (selectedUsers.size() > 0) {
                        selectedUsers.clear();
                    }
                    subOrdinates.get(position).setChecked(false);
                }
                notifyDataSetChanged();
            });


            // The picture loads through the application context with a half-size thumbnail, center
            // crop, full disk caching and the empty_photo placeholder shown while it loads.
            RequestBuilder<Drawable> result = Glide.with(activity.getApplicationContext())
                    .load(subOrdinates.get(position).getDpUrl());
            result.thumbnail(0.5f);
            result.centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.empty_photo)
                    .into(mViewHolder.profilePic);


            mViewHolder.mainLayout.setOnClickListener(v -> {


            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Finds the row views once per inflated row. It is an inner class so it can reach the activity
     * for the App fonts.
     */
    class ViewHolder {
        public TextView contactName, designation;
        public CheckBox selectionCheckBox;
        private TextView firstLetter;
        private RelativeLayout mainLayout;
        private ImageView profilePic;

        public ViewHolder(View v) {
            contactName = v.findViewById(R.id.contact_name);
            designation = v.findViewById(R.id.designation);
            selectionCheckBox = v.findViewById(R.id.selectionCheckBox);
            ImageView groupIcon = v.findViewById(R.id.group_icon);
            ImageView groupMember = v.findViewById(R.id.group_member);
            firstLetter = v.findViewById(R.id.firstLetter);
            mainLayout = v.findViewById(R.id.rl_main_layout);
            firstLetter.setTypeface(((App) activity.getApplicationContext()).fontGothamMedium);
            designation.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            profilePic = v.findViewById(R.id.iv_create_group_profile_pic);

        }
    }

    /**
     * Receives the selection map after every row bind, not only when the selection changes.
     */
    public interface FabButtonVisible {
        void onSelectionChanged(Map<String,LeadSubOrdinateModel> selectedUsers);
    }
}
