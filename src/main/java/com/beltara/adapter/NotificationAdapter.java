/*
 * Binds one RecyclerView over two lists: the locally stored invitations in columns take the first
 * positions and the server payloads follow them. A position at or beyond columns.size() therefore
 * maps to payloads at that position minus the size. Each row's buttons call straight back into the
 * NotificationActivity given at construction, which performs the join, accept, decline, status or
 * remove request. setColumns redraws at once. updateData only swaps the payload list and the admin
 * flag, so the adapter has to be notified afterwards before the rows change.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.NotificationActivity;
import com.beltara.models.NotificationColumns;
import com.beltara.models.NotificationPojo;
import com.beltara.models.Payload;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the notifications inbox: first the company invitations stored on this device
 * (setColumns), then the server's notifications (payloads). Invitations and join requests carry
 * accept and decline actions that call back into NotificationActivity; other rows can be removed.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final NotificationActivity activity;
    private NotificationPojo notificationPojo;
    private List<Payload> payloads;
    private final String companyId;
    /**
     * Starts false, so join requests show no accept or decline buttons until updateData passes
     * true.
     */
    private boolean isAdmin;
    /**
     * Never null, because setColumns replaces null with an empty list, so the count and the
     * position split can use it directly.
     */
    private List<NotificationColumns> columns = new ArrayList<>();

    public NotificationAdapter(NotificationActivity activity, NotificationPojo notificationPojo, List<Payload> payloads, String companyId) {
        this.activity = activity;
        this.notificationPojo = notificationPojo;
        this.payloads = payloads;
        this.companyId = companyId;
    }

    public void setColumns(List<NotificationColumns> columns) {
        this.columns = columns != null ? columns : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateData(NotificationPojo notificationPojo, List<Payload> payloads, boolean isAdmin) {
        this.notificationPojo = notificationPojo;
        this.payloads = payloads;
        this.isAdmin = isAdmin;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // All three buttons are hidden first because a recycled row may still show the buttons and
        // listeners of its previous notification; each case below turns on only its own.
        holder.accept.setVisibility(View.GONE);
        holder.decline.setVisibility(View.GONE);
        holder.remove.setVisibility(View.GONE);
        // Example: with 2 columns and 3 payloads, positions 0 and 1 are invitations, and position
        // 4 is payloads.get(2).
        if (position < columns.size()) {
            NotificationColumns column = columns.get(position);
            holder.title.setText(column.getGroupName());
            holder.message.setText(activity.getString(R.string.invitation_to_join_team) + column.getGroupName());
            holder.time.setText(column.getTimeStamp());
            holder.accept.setVisibility(View.VISIBLE);
            // Accepting a stored invitation asks to join that company; these rows offer no decline
            // button.
            holder.accept.setOnClickListener(v -> activity.requestCompanyJoin(column.getCompanyID(), column.getUuid()));
            return;
        }
        Payload payload = payloads.get(position - columns.size());
        holder.time.setText(payload.getTimeStamp());
        // The action string chooses the row's text and buttons, and any action not listed falls to
        // default, which only offers removal.
        switch (payload.getAction()) {
            case "GROUP_CREATED":
                holder.title.setText(payload.getGroupName());
                holder.message.setText(activity.getString(R.string.invitation_to_join) + payload.getGroupName() + activity.getString(R.string._from_) + payload.getGroupOwnerName());
                holder.accept.setVisibility(View.VISIBLE);
                holder.decline.setVisibility(View.VISIBLE);
                holder.accept.setOnClickListener(v -> activity.acceptGroupInvitation(payload.getGroupId(), payload.getUuid()));
                holder.decline.setOnClickListener(v -> activity.declineGroupInvitation(payload.getGroupId(), payload.getUuid()));
                break;
            case "JOIN_COMPANY_INVITATION":
                holder.title.setText(payload.getInvitedForCompanyName());
                holder.message.setText(activity.getString(R.string.invitation_to_join_team) + payload.getInvitedForCompanyName() + activity.getString(R.string._from_) + payload.getInvitedByUserName());
                holder.accept.setVisibility(View.VISIBLE);
                holder.accept.setOnClickListener(v -> activity.requestCompanyJoin(payload.getInvitedForCompanyId(), payload.getUuid()));
                break;
            case "USER_REQUEST_FOR_JOIN_COMPANY_REQUEST":
                holder.title.setText(payload.getUserName());
                holder.message.setText(payload.getUserName() + ": " + activity.getString(R.string.pending_for_your_approval));
                // Approve and decline appear only when isAdmin is true; other users see the
                // request text alone.
                if (isAdmin) {
                    holder.accept.setVisibility(View.VISIBLE);
                    holder.decline.setVisibility(View.VISIBLE);
                    holder.accept.setOnClickListener(v -> activity.updateUserStatus("ACTIVE", payload.getUuid()));
                    holder.decline.setOnClickListener(v -> activity.updateUserStatus("DECLINED", payload.getUuid()));
                }
                break;
            default:
                holder.title.setText(payload.getGroupName() != null ? payload.getGroupName() : payload.getSenderName());
                // Example: an action "GROUP_DELETED" is shown as "group deleted".
                holder.message.setText(payload.getAction().replace('_', ' ').toLowerCase());
                holder.remove.setVisibility(View.VISIBLE);
                holder.remove.setOnClickListener(v -> activity.removeNotification(payload.getUuid()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null payload list counts as empty, so only the stored invitations show until payloads
        // arrive.
        return columns.size() + (payloads != null ? payloads.size() : 0);
    }

    /**
     * Looks up every view once per holder, so binding only sets text, visibility and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, message, time, accept, decline, remove;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notification_title);
            message = itemView.findViewById(R.id.notification_message);
            time = itemView.findViewById(R.id.timestamp);
            accept = itemView.findViewById(R.id.accept);
            decline = itemView.findViewById(R.id.decline);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
