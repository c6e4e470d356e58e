/*
 * Feeds a RecyclerView of lead cards from the public leads list, which starts empty and is filled
 * by callers. Each bind sets the entity name, lead type, CRM status, an unread-count badge and a
 * warning icon. An "Assigned To" line appears only when the SessionManager reports the user as a
 * reporting manager. Tapping a card opens LeadDetailsActivity with the lead's id, status and count
 * and plays a slide animation, so the context must be an Activity.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.application.App;
import com.beltara.models.LeadModel;
import com.beltara.utils.SessionManager;

import java.util.ArrayList;

public class LeadListAdapter extends RecyclerView.Adapter<LeadListAdapter.LeadViewHolder> {
    private Context context;
    /**
     * Public and mutable, so callers that change it must notify the adapter. getItemCount reads it
     * without a null check, so it has to stay non-null.
     */
    public ArrayList<LeadModel> leads;
    private SessionManager sessionManager;

    public LeadListAdapter(Context context) {
        this.context = context;
        leads = new ArrayList<>();
        sessionManager = new SessionManager(context);
    }

    public class LeadViewHolder extends RecyclerView.ViewHolder {
        public TextView notificationCount;

        private TextView leadName, leadCreatedBy, leadType, leadStatus;
        private CardView leadCard;
        private ImageView warningIcon;

        public LeadViewHolder(@NonNull View itemView) {
            super(itemView);
            notificationCount = itemView.findViewById(R.id.lead_notification_count);
            leadName = itemView.findViewById(R.id.tv_leadName);
            leadCreatedBy = itemView.findViewById(R.id.tv_leadCreatedBy);
            leadType = itemView.findViewById(R.id.tv_leadType);
            leadStatus = itemView.findViewById(R.id.tv_leadStatus);
            leadCard = itemView.findViewById(R.id.cv_lead);
            warningIcon = itemView.findViewById(R.id.warningIcon);

            leadName.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            leadCreatedBy.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            leadType.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            leadStatus.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull LeadViewHolder holder, int position) {
        if (leads != null && leads.get(position) != null) {
            if (leads.get(position).getEntityName() != null) {
                holder.leadName.setText(leads.get(position).getEntityName());
            } else {
                holder.leadName.setText("");
            }

            // The assignee line appears only for reporting managers, and only when the accepted-by
            // name is non-empty; otherwise the line is hidden rather than left blank.
            if (sessionManager.getIsUserReportingManager()) {
                if (leads.get(position).getLeadAcceptedByName() != null && !leads.get(position).getLeadAcceptedByName().isEmpty()) {
                    holder.leadCreatedBy.setVisibility(View.VISIBLE);
                    holder.leadCreatedBy.setText(String.format("Assigned To: %s", leads.get(position).getLeadAcceptedByName()));
                } else {
                    holder.leadCreatedBy.setVisibility(View.GONE);
                }
            } else {
                holder.leadCreatedBy.setVisibility(View.GONE);
            }

            // A count of 0 hides the badge; a count of 3 shows the text "3".
            if (leads.get(position).getCount() == 0) {
                holder.notificationCount.setVisibility(View.GONE);
            } else {
                holder.notificationCount.setVisibility(View.VISIBLE);
                holder.notificationCount.setText(String.valueOf(leads.get(position).getCount()));
            }

            if (leads.get(position).getLeadType() != null) {
                holder.leadType.setText(String.format("Lead Type: %s", leads.get(position).getLeadType()));
            } else {
                holder.leadType.setText("");
            }


            if (leads.get(position).getLeadcrmStatus() != null) {
                holder.leadStatus.setText(leads.get(position).getLeadcrmStatus());
            } else {
                holder.leadStatus.setText("");
            }

            holder.leadCard.setOnClickListener(v -> {
                // The position is read at click time, not captured at bind time, so inserts or
                // removals since the bind still resolve to the right lead. A stale value such as 4
                // with only 3 leads left, or NO_POSITION, ignores the click.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos >= leads.size()) return;
                Intent intent = new Intent(context, LeadDetailsActivity.class);
                intent.putExtra("leadId", leads.get(pos).getLeadId());
                intent.putExtra("comingFrom", "DashBoard");
                intent.putExtra("status",leads.get(pos).getLeadStatus());
                // The count is sent as a String extra, not an int.
                intent.putExtra("notificationCount",String.valueOf(leads.get(pos).getCount()));
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            });

            // The warning icon follows the lead's sent-alert flag and is hidden explicitly
            // otherwise, so a recycled card does not keep it.
            if (leads.get(position).getSentAlertOnNoAction()){
                holder.warningIcon.setVisibility(View.VISIBLE);
            }else {
                holder.warningIcon.setVisibility(View.GONE);
            }

        }
    }

    @NonNull
    @Override
    public LeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lead_list_adapter,
                parent, false);

        return new LeadViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return leads.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the single default view type.
        return super.getItemViewType(position);
    }
}
