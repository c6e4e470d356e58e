/*
 * Feeds a ListView of group members, showing each member's name and designation. While the
 * activity is in removal mode, each row also shows a remove button that passes that member to
 * activity.removeMember. Rows are recycled by storing each row's ViewHolder in the view's tag, and
 * the members list is public so the activity can fill it.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.GroupMemberList;
import com.beltara.application.App;
import com.beltara.models.UsersInfo;

import java.util.ArrayList;

public class GroupMemberListAdapter extends BaseAdapter {

    public ArrayList<UsersInfo> members;
    private GroupMemberList activity;
    private LayoutInflater inflater;

    public GroupMemberListAdapter(GroupMemberList activity) {
        this.activity = activity;
        this.members = new ArrayList<UsersInfo>();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    /**
     * Returns null for every position, and getItemId returns 0, so callers read members directly
     * by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse; its holder is stored in the
        // tag so reused rows skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grp_member_list_adapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (members != null && members.get(position) != null) {
            if (members.get(position).getUserName() != null) {
                holder.nameView.setText(members.get(position).getUserName());
                holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            }
            if (members.get(position).getDesignation() != null) {
                holder.designationView.setText(members.get(position).getDesignation());
                holder.designationView.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            }

        }
        // GroupMemberList's "remove participants" shows the button on every row.
        holder.userRemove.setVisibility(activity.removing ? View.VISIBLE : View.GONE);
        // The lambda captures this bind's position, so a tap removes the member currently shown in
        // that row.
        holder.userRemove.setOnClickListener(v -> activity.removeMember(members.get(position)));

        return convertView;
    }

    static class ViewHolder {
        private TextView nameView;
        private TextView designationView;
        private ImageView userRemove;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.name);
            designationView = view.findViewById(R.id.designation);
            userRemove = view.findViewById(R.id.user_remove);
        }

    }
}
