/*
 * Binds contacts and groups into ListView rows for the group-creation screen and keeps the set of
 * chosen contacts keyed by id. The activity fills displayedContacts and allContacts, whose size
 * appears in the subtitle, then calls notifyDataSetChanged. getView rebuilds each row's check
 * state from selectedContacts, preselectedContacts and each contact's checked flag. In normal mode
 * each checkbox toggles membership in the selection; when the activity's reportingManager flag is
 * set, only one contact stays checked at a time. selectAll and deselectAll act on the displayed
 * contacts only and rewrite the action bar subtitle.
 */
package com.beltara.adapter;

import android.content.Intent;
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
import com.beltara.activities.CreateGroup;
import com.beltara.activities.GroupMemberList;
import com.beltara.application.App;
import com.beltara.models.ContactDetailsParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateGroupAdapter extends BaseAdapter {

    /**
     * Adapter for CreateGroup activity
     */

    private char lastInitial = ' ';


    /**
     * Current selection keyed by contact id; a later put with the same id replaces the entry, so a
     * contact is never held twice.
     */
    public Map<String, ContactDetailsParcelable> selectedContacts;
    public ArrayList<ContactDetailsParcelable> allContacts;
    public ArrayList<ContactDetailsParcelable> displayedContacts;
    /**
     * The caller's map is stored as given, not copied, so removals and clears done here change the
     * caller's map as well; it may be null.
     */
    public Map<String, ContactDetailsParcelable> preselectedContacts;
    private CreateGroup activity;
    private LayoutInflater layoutInflater;
    /**
     * Starts at the preselected count, moves by one on each normal-mode toggle, and is reset to
     * the selection size by selectAll and deselectAll.
     */
    private int selectedCount = 0;

    public CreateGroupAdapter(CreateGroup createGroup, Map<String, ContactDetailsParcelable> contacts) {
        this.activity = createGroup;
        this.layoutInflater = LayoutInflater.from(activity);
        selectedContacts = new HashMap<String, ContactDetailsParcelable>();
        allContacts = new ArrayList<>();
        displayedContacts = new ArrayList<>();
        this.preselectedContacts = contacts;
        setInitialSelectionCount(contacts);
    }

    /**
     * A null map leaves the count at 0.
     */
    private void setInitialSelectionCount(Map<String, ContactDetailsParcelable> contacts) {
        if (contacts != null) {
            selectedCount = contacts.size();
        }
    }

    /**
     * Only displayed contacts leave the selection. The counter becomes the number still selected, and the subtitle reads
     * e.g. "0 out of 25 selected".
     */
    public void deselectAll() {
        for (ContactDetailsParcelable contact : displayedContacts) {
            selectedContacts.remove(contact.getId());
            // The id must also leave preselectedContacts, otherwise the next getView would copy it
            // back into the selection.
            if (preselectedContacts != null) {
                preselectedContacts.remove(contact.getId());
            }
        }
        selectedCount = selectedContacts.size();
        activity.getSupportActionBar().setSubtitle(selectedCount + " out of " + allContacts.size() + " selected");
        notifyDataSetChanged();
    }

    /**
     * The counter becomes the selection size, e.g. "25 out of 25 selected".
     */
    public void selectAll() {
        for (ContactDetailsParcelable contact : displayedContacts) {
            selectedContacts.put(contact.getId(), contact);
        }
        selectedCount = selectedContacts.size();
        activity.getSupportActionBar().setSubtitle(selectedCount + " out of " + allContacts.size() + " selected");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayedContacts == null ? 0 : displayedContacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data is read from displayedContacts by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // Any exception while binding is printed, and the row is returned as far as it was bound.
        try {


            ViewHolder viewHolder;
            // A recycled row keeps its holder in the tag. Its checkbox listeners are removed
            // first, so the setChecked calls below do not fire the previous row's listener and
            // change the selection.
            if (rowView != null) {
                viewHolder = (ViewHolder) rowView.getTag();
                viewHolder.selectionBox.setOnCheckedChangeListener(null);
                viewHolder.selectionBox.setOnClickListener(null);
            } else {
                rowView = layoutInflater.inflate(R.layout.create_group_adapter, parent, false);
                viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }


            // A letter header appears only on rows flagged with getFirstChar() == 1 that are not
            // marked as reporting manager; a name starting with 'k' shows "K".
            if (!displayedContacts.get(position).getReportingManager()) {

                if (displayedContacts.get(position).getFirstChar() == 1) {
                    lastInitial = displayedContacts.get(position).getName().charAt(0);
                    viewHolder.firstLetterText.setText(String.valueOf(lastInitial).toUpperCase());
                    viewHolder.firstLetterText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.firstLetterText.setVisibility(View.GONE);
                }

            } else {
                viewHolder.firstLetterText.setVisibility(View.GONE);
            }

            if (!displayedContacts.get(position).getReportingManager()) {

                if (displayedContacts.get(position).getName() != null) {
                    viewHolder.nameText.setText(displayedContacts.get(position).getName());
                }

            } else {
                viewHolder.firstLetterText.setVisibility(View.GONE);
            }


            // An empty or null designation falls back to the country code and mobile joined by a
            // space, e.g. code "1" and mobile "5550100" give "1 5550100".
            if (!displayedContacts.get(position).getReportingManager()) {
                if (displayedContacts.get(position).getDesignation() != null) {
                    if (displayedContacts.get(position).getDesignation().equals("")) {

                        viewHolder.designationText.setText(displayedContacts.get(position).getMobileCountryCode() + " " + displayedContacts.get(position).getMobile());
                    } else {

                        viewHolder.designationText.setText(displayedContacts.get(position).getDesignation());
                    }
                } else {
                    viewHolder.designationText.setText(displayedContacts.get(position).getMobileCountryCode() + " " + displayedContacts.get(position).getMobile());
                }
            } else {

                viewHolder.designationText.setVisibility(View.GONE);
            }


            // The box and the bold or regular name reflect membership in selectedContacts. The
            // listeners were removed above, so these setChecked calls change no state.
            if (selectedContacts.containsKey(displayedContacts.get(position).getId())) {

                viewHolder.selectionBox.setChecked(true);
                viewHolder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            } else {
                viewHolder.selectionBox.setChecked(false);
                viewHolder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            }

            // Preselected contacts are merged into the selection on every bind, which is why each
            // deselect path also removes the id from preselectedContacts.
            if (preselectedContacts != null) {
                selectedContacts.putAll(preselectedContacts);
                if (preselectedContacts.containsKey(displayedContacts.get(position).getId())) {
                    viewHolder.selectionBox.setChecked(true);
                    displayedContacts.get(position).setChecked(true);
                }
            }

            // A checked box is written back into the selection, so a row checked through the
            // preselected map is counted.
            if (viewHolder.selectionBox.isChecked()) {
                selectedContacts.put(displayedContacts.get(position).getId(), displayedContacts.get(position));
            }
            // In reporting-manager mode the contact's checked flag decides: a flagged row clears
            // the selection and becomes its only entry, and every other row is shown unchecked.
            if (activity.reportingManager) {
                if (displayedContacts.get(position).isChecked()) {
                    if (selectedContacts.size() > 0) {
                        selectedContacts.clear();
                    }
                    viewHolder.selectionBox.setChecked(true);
                    selectedContacts.put(displayedContacts.get(position).getId(), displayedContacts.get(position));
                } else {
                    viewHolder.selectionBox.setChecked(false);

                }
            }

            // Attached after the state above is set, so only user taps reach it.
            viewHolder.selectionBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                if (activity.reportingManager) {

                    // Checking a new contact clears the flag on every displayed contact and
                    // empties preselectedContacts, leaving only this one flagged. Tapping the
                    // flagged one again clears the selection and its flag.
                    if (!displayedContacts.get(position).isChecked()) {
                        for (int i = 0; i < displayedContacts.size(); i++) {
                            displayedContacts.get(i).setChecked(false);
                            if (preselectedContacts != null) {
                                preselectedContacts.clear();
                            }
                        }
                        displayedContacts.get(position).setChecked(true);

                    } else {
                        if (selectedContacts.size() > 0) {
                            selectedContacts.clear();
                        }
                        displayedContacts.get(position).setChecked(false);
                        if (preselectedContacts != null) {
                            preselectedContacts.clear();
                        }
                    }

                    // Redrawing lets getView rebuild selectedContacts from the checked flags,
                    // which applies the single-choice rule when the rows rebind.
                    notifyDataSetChanged();

                } else {
                    // Normal mode decides from selection membership, so the box, counter, font and
                    // both maps change together; e.g. with 3 selected, tapping a selected row
                    // leaves 2.
                    if (selectedContacts.containsKey(displayedContacts.get(position).getId())) {
                        viewHolder.selectionBox.setChecked(false);
                        selectedCount--;

                        viewHolder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);

                        selectedContacts.remove(displayedContacts.get(position).getId());

                        if (preselectedContacts != null) {
                            preselectedContacts.remove(displayedContacts.get(position).getId());
                        }
                    } else {
                        viewHolder.selectionBox.setChecked(true);
                        selectedCount++;

                        viewHolder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);

                        selectedContacts.put(displayedContacts.get(position).getId(), displayedContacts.get(position));

                    }
                }
            });

            // Group rows swap the name and designation for the group name and a member count such
            // as "4 Members". A group row marked as reporting manager hides every part, checkbox
            // included.
            if ("group".equals(displayedContacts.get(position).getType())) {
                if (!displayedContacts.get(position).getReportingManager()) {
                    viewHolder.groupMemberIcon.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.designationText.setVisibility(View.GONE);
                    viewHolder.groupNameText.setVisibility(View.VISIBLE);
                    viewHolder.memberCountText.setVisibility(View.VISIBLE);
                    viewHolder.groupNameText.setText(displayedContacts.get(position).getName());
                    viewHolder.memberCountText.setText(displayedContacts.get(position).getMemberCount() + " Members");
                } else {
                    viewHolder.groupMemberIcon.setVisibility(View.GONE);
                    viewHolder.groupIcon.setVisibility(View.GONE);
                    viewHolder.groupNameText.setVisibility(View.GONE);
                    viewHolder.memberCountText.setVisibility(View.GONE);

                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.designationText.setVisibility(View.GONE);
                    viewHolder.profilePic.setVisibility(View.GONE);
                    viewHolder.selectionBox.setVisibility(View.GONE);
                    viewHolder.firstLetterText.setVisibility(View.GONE);
                }
            } else {
                // Non-group rows restore the views that a recycled group row may have hidden.
                viewHolder.groupMemberIcon.setVisibility(View.GONE);
                viewHolder.groupIcon.setVisibility(View.GONE);
                viewHolder.groupNameText.setVisibility(View.GONE);
                viewHolder.memberCountText.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.designationText.setVisibility(View.VISIBLE);
                viewHolder.profilePic.setVisibility(View.VISIBLE);
                viewHolder.selectionBox.setVisibility(View.VISIBLE);
            }

            // Only rows whose type is "group" in any letter case open the member list, passing the
            // row's id as "userGroupId".
            viewHolder.groupMemberIcon.setOnClickListener(v -> {

                if ("group".equalsIgnoreCase(displayedContacts.get(position).getType())) {
                    Intent intent = new Intent(activity, GroupMemberList.class);
                    intent.putExtra("userGroupId", displayedContacts.get(position).getId());
                    activity.startActivity(intent);
                }
            });


            // Glide loads the thumbnail URL with a half-size first pass, disk caching, centre
            // cropping and a placeholder shown while loading.
            RequestBuilder<Drawable> builder = Glide.with(activity.getApplicationContext()).load(displayedContacts.get(position).getUserProfileUrlThumbnail());
            builder.thumbnail(0.5f);
            builder.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.mipmap.empty_photo).into(viewHolder.profilePic);

            viewHolder.mainLayout.setOnClickListener(v -> {
                // no-op listener, makes the layout clickable
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Holds the row's views, looked up once per inflated row, and applies their fixed typefaces
     * from the App instance.
     */
    class ViewHolder {
        public TextView nameText;
        public TextView designationText;
        public TextView groupNameText;
        public TextView memberCountText;
        private CheckBox selectionBox;
        private ImageView groupIcon;
        private ImageView groupMemberIcon;
        private TextView firstLetterText;
        private ImageView profilePic;
        private RelativeLayout mainLayout;


        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.contact_name);
            designationText = view.findViewById(R.id.designation);
            selectionBox = view.findViewById(R.id.selectionCheckBox);
            groupIcon = view.findViewById(R.id.group_icon);
            groupMemberIcon = view.findViewById(R.id.group_member);
            firstLetterText = view.findViewById(R.id.firstLetter);
            groupNameText = view.findViewById(R.id.contact_name1);
            memberCountText = view.findViewById(R.id.designation1);
            mainLayout = view.findViewById(R.id.rl_main_layout);
            firstLetterText.setTypeface(((App) activity.getApplicationContext()).fontGothamMedium);
            designationText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            groupNameText.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            memberCountText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            profilePic = view.findViewById(R.id.iv_create_group_profile_pic);
        }
    }


}
