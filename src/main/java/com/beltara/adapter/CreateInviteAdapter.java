/*
 * Binds invited users and user groups into ListView rows for the InviteUser screen and turns taps
 * and long presses into navigation or callbacks. The activity fills the public items list. getView
 * shows a header letter, name, designation or mobile, a pending-photo badge and a bold or light
 * name font. Permission comes from the "user_info" preferences: the "allowed_invite_users" flag
 * gates every tap, and only an admin or the row's creator can edit a row. Deleting and re-inviting
 * are handed to the two callbacks passed to the constructor.
 */
package com.beltara.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.activities.AddUserMultiOption;
import com.beltara.activities.GroupMemberList;
import com.beltara.activities.InviteUser;
import com.beltara.application.App;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class CreateInviteAdapter extends BaseAdapter {

    /**
     * Receives the whole contact when Re-invite is picked in the long-press dialog.
     */
    private ReInviteUserCallback reInviteCallback;
    /**
     * Receives the row's id and position when Delete is picked; this adapter does not remove the
     * entry from items itself.
     */
    private InviteUserDeleteCallback deleteCallback;

    public interface ReInviteUserCallback {
        void onReInvite(ContactDetailsParcelable contactDetails);
    }

    public interface InviteUserDeleteCallback {
        void onInviteDelete(String id, int position);
    }

    private char lastInitial = ' ';
    /**
     * Read by position on every bind and in every listener; a null list gives zero rows.
     */
    public ArrayList<ContactDetailsParcelable> items;
    private LayoutInflater layoutInflater;
    /**
     * Also serves as the context for preferences, strings and navigation, and every navigation
     * path sets its public selectedPosition field to 0.
     */
    private InviteUser activity;

    public CreateInviteAdapter(InviteUser activity, ReInviteUserCallback reInviteCallback, InviteUserDeleteCallback deleteCallback) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
        this.reInviteCallback = reInviteCallback;
        this.deleteCallback = deleteCallback;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here and 0 in getItemId for every position; row data is read from items by
        // index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reused rows carry their holder in the tag, so inflation happens only for new rows.
        if (rowView != null) {

            viewHolder = (ViewHolder) rowView.getTag();
            viewHolder.selectionBox.setOnCheckedChangeListener(null);
            viewHolder.selectionBox.setOnClickListener(null);
        } else {

            rowView = layoutInflater.inflate(R.layout.create_invite_adapter_new, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        }

        // Made visible again because a recycled group row hides the photo.
        viewHolder.profilePic.setVisibility(View.VISIBLE);

        // An out-of-range position skips the image load and prints the error instead of failing
        // the bind.
        try {
            RequestBuilder<Drawable> builder = Glide.with(activity.getApplicationContext()).load(items.get(position).getBaseImageUrlThumbnail());
            builder.thumbnail(0.5f);
            builder.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.mipmap.empty_photo).into(viewHolder.profilePic);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {

            // The badge shows only for a PENDING base image, and only when the stored role is
            // "Admin" in any letter case or the stored user id equals the row's creator. The same
            // admin-or-creator test guards every edit path below.
            String status = items.get(position).getIsBaseImageApproved();
            if ("PENDING".equalsIgnoreCase(status)) {
                if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(activity, "user_info", "role_id")) || (PrefsUtil.fetchPrefString(activity, "user_info", "user_id")).equals(items.get(position).getCreatedBy())) {
                    viewHolder.statusBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.statusBadge.setVisibility(View.GONE);
                }
            } else {
                viewHolder.statusBadge.setVisibility(View.GONE);
            }

            // The header letter needs getFirstChar() == 1 and a non-empty name, so charAt(0)
            // cannot fail; a name starting with 'r' shows "R".
            if (items.get(position).getFirstChar() == 1 && !TextUtils.isEmpty(items.get(position).getName())) {

                lastInitial = items.get(position).getName().charAt(0);
                viewHolder.firstLetterText.setText(String.valueOf(lastInitial).toUpperCase());
                viewHolder.firstLetterText.setVisibility(View.VISIBLE);

            } else {
                viewHolder.firstLetterText.setVisibility(View.GONE);
            }

            // Null names clear the text, so a recycled row does not keep the previous name.
            if (items.get(position).getName() != null) {
                viewHolder.nameText.setText(items.get(position).getName());
            } else {
                viewHolder.nameText.setText("");
            }

            // An empty or null designation falls back to the country code and mobile, e.g. "1" and
            // "5550100" give "1 5550100".
            if (items.get(position).getDesignation() != null) {
                if (items.get(position).getDesignation().equals("")) {

                    viewHolder.designationText.setText(items.get(position).getMobileCountryCode() + " " + items.get(position).getMobile());
                } else {

                    viewHolder.designationText.setText(items.get(position).getDesignation());
                }
            } else {
                viewHolder.designationText.setText(items.get(position).getMobileCountryCode() + " " + items.get(position).getMobile());
            }

            // Groups show a thumbnail, the group name and a count such as "12 Members" in place of
            // the photo; user rows hide those views again after recycling.
            if ("group".equals(items.get(position).getType())) {
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                viewHolder.nameText.setVisibility(View.GONE);
                viewHolder.designationText.setVisibility(View.GONE);
                viewHolder.groupNameText.setVisibility(View.VISIBLE);
                viewHolder.memberCountText.setVisibility(View.VISIBLE);
                viewHolder.groupNameText.setText(items.get(position).getName());
                viewHolder.memberCountText.setText(String.valueOf(items.get(position).getMemberCount()).concat(" Members"));
                viewHolder.profilePic.setVisibility(View.GONE);
            } else {
                viewHolder.thumbnailView.setVisibility(View.GONE);
                viewHolder.groupIcon.setVisibility(View.GONE);
                viewHolder.groupNameText.setVisibility(View.GONE);
                viewHolder.memberCountText.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.designationText.setVisibility(View.VISIBLE);
            }

            /* Set font type, bold for active user ( who already registered )
            * and Light font for yet to become active user
            * */
            if("ACTIVE".equalsIgnoreCase(items.get(position).getStatus())) {
                viewHolder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            } else {
                viewHolder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            }

            // A tap first checks the "allowed_invite_users" flag and shows a privilege message
            // when it is false.
            rowView.setOnClickListener(v -> {

                if (!PrefsUtil.fetchPrefBoolean(activity, "user_info", "allowed_invite_users")) {
                    Util.displayMessage(activity.getString(R.string.user_privilege_msg), activity);
                    return;
                }

                // Group taps open the member list for anyone allowed, adding the
                // "secondaryCompanyAdmin" extra only for an admin or the creator.
                if ("group".equalsIgnoreCase(items.get(position).getType())) {
                    Intent intent = new Intent(activity, GroupMemberList.class);
                    intent.putExtra("userGroupId", items.get(position).getId());
                    if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(activity, "user_info", "role_id")) || (PrefsUtil.fetchPrefString(activity, "user_info", "user_id")).equals(items.get(position).getCreatedBy())) {
                        intent.putExtra("secondaryCompanyAdmin", "secondaryCompanyAdmin");
                    }
                    activity.selectedPosition = 0;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                } else {
                    // User rows open AddUserMultiOption only for an admin or the creator, and for
                    // anyone else the tap does nothing. The extras carry the row's id, status and
                    // base-image fields.
                    if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(activity, "user_info", "role_id")) || (PrefsUtil.fetchPrefString(activity, "user_info", "user_id")).equals(items.get(position).getCreatedBy())) {
                        Intent intent = new Intent(activity, AddUserMultiOption.class);
                        intent.putExtra("id", items.get(position).getId());
                        intent.putExtra("Flag", true);
                        intent.putExtra("addressFlag", false);
                        intent.putExtra("isAttendance", false);
                        intent.putExtra("inActive", items.get(position).getStatus());
                        intent.putExtra("base_image_id", items.get(position).getBaseImageId());
                        intent.putExtra("base_image_url", items.get(position).getBaseImageUrlThumbnail());
                        intent.putExtra("isBaseImageApproved", items.get(position).getIsBaseImageApproved());
                        intent.putExtra("comingFrom", "InviteUser");
                        activity.selectedPosition = 0;
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                    }
                }
            });

            // Returning false when the flag is unset leaves the long press unconsumed. Otherwise
            // it returns true, so a handled long press does not also fire the tap listener.
            rowView.setOnLongClickListener(v -> {
                if (!PrefsUtil.fetchPrefBoolean(activity, "user_info", "allowed_invite_users")) {
                    Util.displayMessage(activity.getString(R.string.user_management_privilege_are_revoked), activity);
                    return false;
                }

                // A long press on a group does the same as a tap on it.
                if ("group".equalsIgnoreCase(items.get(position).getType())) {
                    Intent intent = new Intent(activity, GroupMemberList.class);
                    intent.putExtra("userGroupId", items.get(position).getId());
                    if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(activity, "user_info", "role_id")) || (PrefsUtil.fetchPrefString(activity, "user_info", "user_id")).equals(items.get(position).getCreatedBy())) {
                        intent.putExtra("secondaryCompanyAdmin", "secondaryCompanyAdmin");
                    }
                    activity.selectedPosition = 0;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                } else {
                    if ("Admin".equalsIgnoreCase(PrefsUtil.fetchPrefString(activity, "user_info", "role_id")) || (PrefsUtil.fetchPrefString(activity, "user_info", "user_id")).equals(items.get(position).getCreatedBy())) {

                        // Dialog item indexes map to the switch below: 0 edit, 1 delete, 2
                        // re-invite.
                        String options[] = {activity.getString(R.string.edit), activity.getString(R.string.only_delete), activity.getString(R.string.option_re_invite)};

                        /*
                         * Re-invite is offered only to users
                         * who are not active yet
                         */
                        if("ACTIVE".equalsIgnoreCase(items.get(position).getStatus())) {
                            options = new String[] {activity.getString(R.string.edit), activity.getString(R.string.only_delete)};
                        }

                        new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setItems(options, (dialog, which) -> {

                            switch (which) {

                                // Sends the same extras as the tap path, so both gestures open
                                // AddUserMultiOption the same way.
                                case 0:
                                    Intent intent = new Intent(activity, AddUserMultiOption.class);
                                    intent.putExtra("id", items.get(position).getId());
                                    intent.putExtra("Flag", true);
                                    intent.putExtra("addressFlag", false);
                                    intent.putExtra("isAttendance", false);
                                    intent.putExtra("inActive", items.get(position).getStatus());
                                    intent.putExtra("base_image_id", items.get(position).getBaseImageId());
                                    intent.putExtra("base_image_url", items.get(position).getBaseImageUrlThumbnail());
                                    intent.putExtra("isBaseImageApproved", items.get(position).getIsBaseImageApproved());
                                    intent.putExtra("comingFrom", "InviteUser");
                                    activity.selectedPosition = 0;
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                                    break;


                                case 1:
                                    // Passes the position captured when this row was bound.
                                    deleteCallback.onInviteDelete(items.get(position).getId(), position);
                                    break;

                                // Index 2 exists only in the three-entry list, so this case never
                                // runs for ACTIVE users.
                                case 2:
                                    reInviteCallback.onReInvite(items.get(position));
                                    break;

                            }


                        }).show();
                    }
                }
                return true;
            });

        } catch (Exception e) {
            // Any other failure while binding is printed, and the row is returned as far as it was
            // bound.
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Holds the row's views, found once per inflated row, and applies their fixed typefaces; the
     * checkbox is always hidden in this list.
     */
    class ViewHolder {
        public TextView nameText;
        public TextView designationText;
        private TextView groupNameText;
        private TextView memberCountText;
        private CheckBox selectionBox;
        private ImageView thumbnailView;
        private ImageView groupIcon;
        private ImageView statusBadge;

        private TextView firstLetterText;
        private ImageView profilePic;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.contact_name);
            designationText = view.findViewById(R.id.designation);
            groupNameText = view.findViewById(R.id.contact_name1);
            memberCountText = view.findViewById(R.id.designation1);
            selectionBox = view.findViewById(R.id.selectionCheckBox);
            thumbnailView = view.findViewById(R.id.img);
            groupIcon = view.findViewById(R.id.groupimg);
            selectionBox.setVisibility(View.GONE);
            firstLetterText = view.findViewById(R.id.firstLetter);
            profilePic = view.findViewById(R.id.iv_contact_profile_pic);
            statusBadge = view.findViewById(R.id.iv_profile_pic_staus);
            firstLetterText.setTypeface(((App) activity.getApplicationContext()).fontGothamMedium);
            designationText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            groupNameText.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            memberCountText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);

        }
    }
}
