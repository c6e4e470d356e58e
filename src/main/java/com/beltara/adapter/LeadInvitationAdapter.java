/*
 * Lists lead invitations in a RecyclerView; each card shows the entity name, lead type, city and
 * expiry, with accept and reject buttons. Responses go out through the AcceptRejectLead callback
 * passed to the constructor. Each response carries the position, the lead id, a status of
 * "Accepted" or "Declined", and a reason that is empty on accept. Tapping a card opens
 * LeadDetailsActivity and finishes the current screen, so the context must be an Activity whose
 * application is App. setLeads swaps the whole list and redraws it.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.application.App;
import com.beltara.models.LeadModel;
import com.beltara.utils.DateUtil;

import java.util.List;

public class LeadInvitationAdapter extends RecyclerView.Adapter<LeadInvitationAdapter.LeadInvitationVH> {

    //region Private Var
    private Context context;
    private List<LeadModel> leads;
    private AcceptRejectLead listener;
    //endregion

    public interface AcceptRejectLead{
        /**
         * Receives the adapter position captured at bind time. The reason is the text typed into
         * the reject dialog, or an empty string for an accept.
         */
        void onLeadResponse(int position, String leadId, String status, String reason);
    }

    public LeadInvitationAdapter(Context context, List<LeadModel> leads, AcceptRejectLead listener) {
        this.context = context;
        this.leads = leads;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return leads == null ? 0 : leads.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LeadInvitationVH holder, final int position) {
        if (leads != null && leads.get(position) != null) {
            LeadModel data = leads.get(position);

            if (data.getEntityName() != null) {
                holder.customerName.setText(data.getEntityName());
            } else {
                holder.customerName.setText("");
            }

            if (data.getLeadType() != null) {
                // The label comes from a string resource and is joined to the value with a single
                // space.
                holder.customerType.setText(String.format("%s %s", context.getString(R.string.lead_type_colon), data.getLeadType()));
            } else {
                holder.customerType.setText("");
            }

            holder.customerLocation.setText(String.format("%s %s", context.getString(R.string.address_colon), data.getCity()));

            // An epoch time of 0 shows the expired_on text; any other value is formatted by
            // DateUtil with the given pattern after an "Expire On:" prefix.
            if(data.getEpochTime()==0){
                holder.expireBy.setText(context.getString(R.string.expired_on));
            }else {
                holder.expireBy.setText(String.format("Expire On: %s", DateUtil.epochToDate(data.getEpochTime(), "dd MMM yyy hh:mm:ss")));

            }

            // The listener captures this bind's data object, so a tap opens the lead shown when
            // the row was last bound. It passes comingFrom as "LeadInvitationActivity" with the
            // lead id.
            holder.leadCard.setOnClickListener(v -> {
                Intent intent = new Intent(context, LeadDetailsActivity.class);
                intent.putExtra("leadId",data.getLeadId());
                intent.putExtra("comingFrom","LeadInvitationActivity");
                context.startActivity(intent);
                ((Activity)context).finish();
            });

            holder.acceptButton.setOnClickListener(v -> listener.onLeadResponse(position,data.getLeadId(),"Accepted",""));

            holder.rejectButton.setOnClickListener(v -> {
                // The reason view is inflated without a parent because the dialog attaches it. The
                // dialog is not cancelable, so only its two buttons close it.
                View view = LayoutInflater.from(context).inflate(R.layout.reason_edittext_view, null);
                EditText etReason = view.findViewById(R.id.etReason);
                etReason.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
                new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle(R.string.reason)
                        .setView(view)
                        .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                            // The reason text is passed exactly as typed, so it may be empty.
                            listener.onLeadResponse(position,data.getLeadId(),"Declined", etReason.getText().toString());
                        })
                        .setNegativeButton(context.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                        .setCancelable(false)
                        .show();

            });



        }
    }

    @NonNull
    @Override
    public LeadInvitationVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lead_invitation_list, parent, false);
        return new LeadInvitationVH(view);
    }

    /**
     * An inner class so it can read the adapter's context for the App fonts; all seven text and
     * button views get the light font.
     */
    public class LeadInvitationVH extends RecyclerView.ViewHolder {
        private TextView customerName, customerType, customerLocation, expireBy, directionValue;
        private Button acceptButton, rejectButton;
        private CardView leadCard;

        public LeadInvitationVH(@NonNull View itemView) {
            super(itemView);

            customerName = itemView.findViewById(R.id.tv_customerName);
            customerType = itemView.findViewById(R.id.tv_customerType);
            customerLocation = itemView.findViewById(R.id.tv_customerLocation);
            expireBy = itemView.findViewById(R.id.tv_expireBy);
            acceptButton = itemView.findViewById(R.id.bt_accept);
            rejectButton = itemView.findViewById(R.id.bt_reject);
            leadCard = itemView.findViewById(R.id.cv_lead);
            directionValue = itemView.findViewById(R.id.tv_directionValue);

            customerName.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            customerType.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            customerLocation.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            expireBy.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            acceptButton.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            rejectButton.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            directionValue.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
        }
    }

    /**
     * Replaces the list reference rather than copying it. Every row is redrawn, since the old and
     * new lists are not compared.
     */
    public void setLeads(List<LeadModel> leads) {
        this.leads = leads;
        notifyDataSetChanged();
    }
}
