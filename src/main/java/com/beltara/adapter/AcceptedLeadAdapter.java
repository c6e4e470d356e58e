/*
 * Shows one card per accepted-lead record, with the user name, the acceptance time, the lead
 * status, a photo loaded through Glide and a small oval colored by status. The list starts empty,
 * and setAcceptedLeads replaces it as a whole and redraws every row. A tap on the card or on its
 * cross icon sends the row's position and accepted user name to the DeleteAssignedUser listener
 * given at construction, but only when that name is non-null. The view holder reads its fonts from
 * the App application object, so the context must belong to an App.
 */
package com.beltara.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.AcceptedLeadModel;
import com.beltara.utils.DateUtil;
import com.beltara.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AcceptedLeadAdapter extends RecyclerView.Adapter<AcceptedLeadAdapter.AcceptedLeadViewHolder> {

    private static final String TAG = "groupListAdapter";
    private Context context;
    /**
     * Holds the caller's list reference as given by setAcceptedLeads, with no copy, so rows follow
     * later changes to that list only after a notify call.
     */
    private List<AcceptedLeadModel> acceptedLeads;
    private DeleteAssignedUser deleteListener;

    public AcceptedLeadAdapter(Context context,DeleteAssignedUser deleteListener) {
        this.context = context;
        acceptedLeads = new ArrayList<>();
        this.deleteListener=deleteListener;
    }

    @Override
    public void onBindViewHolder(@NonNull AcceptedLeadViewHolder holder, int position) {

        holder.userNameView.setText(acceptedLeads.get(position).getAcceptedUserName());

        // "0001-01-01T00:00:00Z" counts as no acceptance time. When the date is null or equals it,
        // the view's text is cleared.
        if (acceptedLeads.get(position).getAcceptedOn() != null && !acceptedLeads.get(position).getAcceptedOn().equalsIgnoreCase("0001-01-01T00:00:00Z")) {
            holder.acceptedOnView.setText(DateUtil.convertGMTFormat(acceptedLeads.get(position).getAcceptedOn()));
        } else {
            holder.acceptedOnView.setText("");
        }

        if (acceptedLeads.get(position).getLeadStatus() != null) {
            holder.leadStatusView.setText(acceptedLeads.get(position).getLeadStatus());
        }

        holder.leadStatusView.setText(acceptedLeads.get(position).getLeadStatus());

        try {
            // The load is bound to the application context, so it follows the application's
            // lifecycle rather than a screen's. The empty photo shows while loading, and a
            // half-size thumbnail is requested alongside the full image. Any exception thrown
            // while building the request is printed, and the row keeps its other content.
            Glide.with(context.getApplicationContext()).load(acceptedLeads.get(position).getLeadUserImage())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.mipmap.empty_photo)
                    .into(holder.userImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 1 marks a declined lead, 0 any other status
        int taskStatus;
        if (acceptedLeads.get(position).getLeadStatus() != null && acceptedLeads.get(position).getLeadStatus().equalsIgnoreCase("Declined")) {
            taskStatus = 1;
        } else {
            taskStatus = 0;
        }
        Util.printLog(TAG, " ,status of task: " + taskStatus);

        // A status of "declined" in any case gives 1 and so red; any other status, including null,
        // gives 0 and so green.
        int fillColor;
        if (taskStatus == 0) {
            fillColor = ContextCompat.getColor(context, R.color.green);
        } else if (taskStatus == 1) {
            fillColor = ContextCompat.getColor(context, R.color.red);
        } else {
            fillColor = ContextCompat.getColor(context, R.color.finished);
        }

        // Both gradient stops use the same color, so the oval is filled with one solid color
        // whatever the view's position and size.
        ShapeDrawable defaultDrawable = new ShapeDrawable(new OvalShape());
        defaultDrawable.getPaint().setShader(new LinearGradient(holder.statusColorView.getX(), holder.statusColorView.getY(), holder.statusColorView.getWidth(), holder.statusColorView.getHeight(),
                fillColor,
                fillColor,
                Shader.TileMode.REPEAT));
        holder.statusColorView.setBackground(defaultDrawable);

        // The lambda captures the position at bind time and passes that index, with the name read
        // when the tap happens, to the listener.
        holder.crossIconView.setOnClickListener(v -> {
            if (acceptedLeads.get(position).getAcceptedUserName() != null) {
                deleteListener.onDeleteRequested(position,acceptedLeads.get(position).getAcceptedUserName());
            }
        });

        // Runs the same check and callback as the cross icon, so a tap anywhere on the card also
        // asks for deletion.
        holder.cardView.setOnClickListener(v -> {
            if (acceptedLeads.get(position).getAcceptedUserName() != null) {
                deleteListener.onDeleteRequested(position,acceptedLeads.get(position).getAcceptedUserName());
            }
        });


    }

    @NonNull
    @Override
    public AcceptedLeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.accepted_lead_list,parent,false);

        return new AcceptedLeadViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return acceptedLeads.size();
    }


    public class AcceptedLeadViewHolder extends RecyclerView.ViewHolder {


        private TextView userNameView, acceptedOnView, leadStatusView;
        private ImageView statusColorView, crossIconView;
        private CircleImageView userImageView;
        private CardView cardView;

        public AcceptedLeadViewHolder(@NonNull View itemView) {
            super(itemView);

            userNameView = itemView.findViewById(R.id.acceptedUserName);
            acceptedOnView = itemView.findViewById(R.id.acceptedOn);
            leadStatusView = itemView.findViewById(R.id.leadStatus);
            statusColorView = itemView.findViewById(R.id.statusColor);
            userImageView = itemView.findViewById(R.id.leadUserImage);
            crossIconView = itemView.findViewById(R.id.crossIcon);
            cardView = itemView.findViewById(R.id.userCardView);

            // The cast throws ClassCastException unless the application class is App.
            userNameView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            acceptedOnView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            leadStatusView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);

        }
    }

    /**
     * Must not be given null, because getItemCount calls size on the stored list.
     */
    public void setAcceptedLeads(List<AcceptedLeadModel> acceptedLeads) {
        this.acceptedLeads = acceptedLeads;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to handle a delete request for the row at position, for the user
     * with that name.
     */
    public interface DeleteAssignedUser{
        void onDeleteRequested(int position,String userName);
    }

}
