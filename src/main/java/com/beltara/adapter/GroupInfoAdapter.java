/*
 * Builds the rows of a group's member list from GroupDetailData entries, drawing a "user" entry as
 * a person and any other type as a subgroup with a member count. Each bind loads the profile
 * picture through Glide, then sets name, subtitle, fonts and the visibility of the task status,
 * admin label and attendance icon from the entry's status and flags, the isAdmin, showLiveTracking
 * and canViewAttendance values given to the constructor, and the live-tracking setting read from
 * SessionManager. Tapping the attendance icon opens AttendanceDetails for that member. Rows come
 * only from the public groupDetails list, which starts empty.
 */
package com.beltara.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.activities.AttendanceDetails;
import com.beltara.activities.GroupInfoActivity;
import com.beltara.application.App;
import com.beltara.models.GroupDetailData;
import com.beltara.utils.DateUtil;
import com.beltara.utils.SessionManager;

import java.util.ArrayList;
import java.util.Locale;

public class GroupInfoAdapter extends BaseAdapter {
    private GroupInfoActivity activity;
    private boolean isAdmin;
    /**
     * Public so entries can be supplied from outside; getCount reads its size on every call.
     */
    public ArrayList<GroupDetailData> groupDetails;
    private LayoutInflater inflater;
    private String groupId;
    private SessionManager sessionManager;
    /**
     * This or canViewAttendance must be true, along with the session's live-tracking setting,
     * before the attendance icon can show.
     */
    private boolean showLiveTracking;
    private boolean canViewAttendance;

    public GroupInfoAdapter(GroupInfoActivity context, boolean isAdmin, String id, boolean liveTracking, boolean attendance) {
        this.activity = context;
        this.isAdmin = isAdmin;
        groupDetails = new ArrayList<>();
        groupId = id;
        showLiveTracking = liveTracking;
        canViewAttendance = attendance;
        inflater = LayoutInflater.from(context);
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        return groupDetails != null ? groupDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, as getItemId returns 0, so row data is reachable only
        // through groupDetails.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grp_info_adapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For a null entry the view is returned without rebinding, so a recycled row keeps the
        // previous row's content.
        if (groupDetails != null && groupDetails.get(position) != null) {
            // Loaded with the application context so the request is tied to the app's lifecycle
            // rather than this activity's; the placeholder is drawn while the picture loads.
            RequestBuilder<Drawable> builder = Glide.with(activity.getApplicationContext())
                    .load(groupDetails.get(position).getUserProfileUrl());
            builder.thumbnail(0.5f);
            builder.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.empty_photo).into(holder.profilePicView);
            if ("user".equalsIgnoreCase(groupDetails.get(position).getType())) {
                // A null name leaves the text unchanged, which on a recycled row is the earlier
                // row's name.
                if (groupDetails.get(position).getUserName() != null)
                    holder.nameText.setText(groupDetails.get(position).getUserName());

                if (groupDetails.get(position).getDesignation() != null &&
                        !groupDetails.get(position).getDesignation().equals("")) {
                    holder.designationText.setText(groupDetails.get(position).getDesignation());
                } else {
                    // With no designation the subtitle falls back to country code, a space and the
                    // number, so "+44" and "7700900123" give "+44 7700900123"; a null part prints
                    // as "null".
                    holder.designationText.setText(String.format(Locale.getDefault(), "%s%s%s",
                            groupDetails.get(position).getMobileCountryCode(), " ",
                            groupDetails.get(position).getMobile()));
                }


                if ("ACTIVE".equalsIgnoreCase(groupDetails.get(position).getStatus()))
                    holder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
                else
                    holder.nameText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
                // Codes 0 to 4 map to a label and colour; any other code leaves the text and
                // colour from the view's previous use.
                switch (groupDetails.get(position).getUserIntTaskStatus()) {
                    case 0:
                        holder.taskStatusText.setText(activity.getString(R.string.not_started));
                        holder.taskStatusText.setTextColor(ContextCompat.getColor(activity, R.color.not_started));
                        break;
                    case 1:
                        holder.taskStatusText.setText(activity.getString(R.string.started));
                        holder.taskStatusText.setTextColor(ContextCompat.getColor(activity, R.color.started));
                        break;
                    case 2:
                        holder.taskStatusText.setText(activity.getString(R.string.inprogress));
                        holder.taskStatusText.setTextColor(ContextCompat.getColor(activity, R.color.in_progress));
                        break;
                    case 3:
                        holder.taskStatusText.setText(activity.getString(R.string.checked_out));
                        holder.taskStatusText.setTextColor(ContextCompat.getColor(activity, R.color.checked_out));
                        break;
                    case 4:
                        holder.taskStatusText.setText(activity.getString(R.string.finished));
                        holder.taskStatusText.setTextColor(ContextCompat.getColor(activity, R.color.finished));
                        break;
                }
                // Checked after the switch so a declined member's label replaces the task status;
                // otherwise the label shows only when isAdmin is true and the member is not a
                // secondary admin.
                if ("DECLINED".equalsIgnoreCase(groupDetails.get(position).getStatus())) {
                    holder.attendanceIcon.setVisibility(View.GONE);
                    holder.taskStatusText.setVisibility(View.VISIBLE);
                    holder.taskStatusText.setText(activity.getString(R.string.str_declined));
                    holder.taskStatusText.setTextColor(ContextCompat.getColor(activity, R.color.not_started));
                } else if (isAdmin && !groupDetails.get(position).isSecondaryAdmin()) {
                    holder.taskStatusText.setVisibility(View.VISIBLE);
                } else {
                    holder.taskStatusText.setVisibility(View.GONE);
                }
                // All five conditions must hold: the member is active, isAdmin is false,
                // attendance or live tracking is allowed, the session's live tracking is on, and
                // the member is checked in. A declined member never passes, since its status is
                // not "ACTIVE".
                if ("ACTIVE".equalsIgnoreCase(groupDetails.get(position).getStatus()) && !isAdmin &&
                        (canViewAttendance || showLiveTracking) && sessionManager.getLiveTracking() && groupDetails.get(position).isCheckedIn()) {
                    holder.attendanceIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attendanceIcon.setVisibility(View.GONE);
                }

                if (groupDetails.get(position).isSecondaryAdmin()) {
                    holder.adminText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the label's space in the layout, so the row does not shift
                    // between admin and non-admin members.
                    holder.adminText.setVisibility(View.INVISIBLE);
                }
            } else {
                if (groupDetails.get(position).getGroupName() != null) {
                    holder.nameText.setText(groupDetails.get(position).getGroupName());
                }
                holder.attendanceIcon.setVisibility(View.GONE);
                holder.taskStatusText.setVisibility(View.GONE);
                holder.adminText.setVisibility(View.INVISIBLE);
                // Only a count of exactly 1 takes the singular text; 0 or 3 take the plural, and 3
                // becomes "3" followed directly by the plural string, as the format adds no space.
                if (groupDetails.get(position).getGroupMemberCount() == 1) {
                    holder.designationText.setText(String.format(Locale.getDefault(), "%s%s", groupDetails.get(position).getGroupMemberCount(), activity.getString(R.string.txt_member)));
                } else {
                    holder.designationText.setText(String.format(Locale.getDefault(), "%s%s",
                            groupDetails.get(position).getGroupMemberCount(), activity.getString(R.string.txt_members)));
                }
            }

            // Set on every bound row, though the icon is visible only on eligible user rows; the
            // entry at this position and the date from DateUtil are read when the icon is tapped,
            // not when the row is bound.
            holder.attendanceIcon.setOnClickListener(view -> {

                Intent intent = new Intent(activity, AttendanceDetails.class);
                intent.putExtra("selectedDate", DateUtil.getAttendanceDate());
                intent.putExtra("userId", groupDetails.get(position).getUserId());
                intent.putExtra("groupId", groupId);
                intent.putExtra("userName", groupDetails.get(position).getUserName());
                intent.putExtra("userContactNumber", groupDetails.get(position).getMobile());
                intent.putExtra("delete", "delete");
                activity.startActivity(intent);
            });

        }

        return convertView;
    }

    /**
     * Finds the row's views once per inflated row and keeps them as its tag.
     */
    class ViewHolder {
        private TextView nameText;
        private TextView designationText;
        private ImageView attendanceIcon;
        private TextView imageCountText;
        private ImageView imageCountIcon;
        private TextView videoCountText;
        private ImageView videoCountIcon;
        private ImageView profilePicView;
        private TextView taskStatusText;
        private TextView adminText;

        public ViewHolder(View itemView) {
            nameText = itemView.findViewById(R.id.name);
            designationText = itemView.findViewById(R.id.designation);
            attendanceIcon = itemView.findViewById(R.id.iv_attendance);
            imageCountText = itemView.findViewById(R.id.image_count);
            adminText = itemView.findViewById(R.id.adminText);
            taskStatusText = itemView.findViewById(R.id.userTaskStatus);
            imageCountIcon = itemView.findViewById(R.id.image_count_icon);
            videoCountText = itemView.findViewById(R.id.video_count);
            videoCountIcon = itemView.findViewById(R.id.video_count_icon);
            profilePicView = itemView.findViewById(R.id.iv_grp_info_profile_pic);
            // Set once here because binding never changes the subtitle font, so reused holders
            // keep it.
            designationText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);

            // image and video counters are always hidden
            imageCountText.setVisibility(View.GONE);
            videoCountText.setVisibility(View.GONE);
            imageCountIcon.setVisibility(View.GONE);
            videoCountIcon.setVisibility(View.GONE);
        }
    }
}
