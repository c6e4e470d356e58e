/*
 * Shows the users assigned to a lead in a RecyclerView, each with a name, a round photo and a
 * delete icon. The list starts empty and is replaced through setUsers, which redraws every row. A
 * tap on a row's delete icon passes the row's position to the Delete listener, and the listener's
 * owner does the removal.
 */
package com.beltara.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.AcceptedLeadModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AssignedUserAdapter extends RecyclerView.Adapter<AssignedUserAdapter.AssignedUserViewHolder> {

    private Context context;
    /**
     * Starts as an empty list so that getItemCount works before setUsers is called.
     */
    private List<AcceptedLeadModel> users;
    private Delete deleteListener;

    public AssignedUserAdapter(Context context, Delete deleteListener) {
        this.context = context;
        this.users = new ArrayList<>();
        this.deleteListener = deleteListener;
    }

    public class AssignedUserViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private CircleImageView image;
        private AppCompatImageView deleteIcon;

        public AssignedUserViewHolder(@NonNull View v) {
            super(v);

            name = v.findViewById(R.id.acceptedUserName);
            image = v.findViewById(R.id.leadUserImage);
            deleteIcon = v.findViewById(R.id.crossIcons);
            name.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AssignedUserViewHolder holder, int position) {
        // A null entry keeps the layout's name text but still goes on to load its image.
        if (users != null && users.get(position) != null) {
            holder.name.setText(users.get(position).getAcceptedUserName());
        }
        try {
            // Glide is given the application context, so the load is not tied to a screen's
            // lifecycle. The image is centre-cropped and cached on disk, and the placeholder shows
            // until the image arrives.
            RequestBuilder<Drawable> glideRequest = Glide
                    .with(context.getApplicationContext()).load(users.get(position).getLeadUserImage());
            glideRequest.thumbnail(0.5f);
            glideRequest.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .placeholder(R.mipmap.empty_photo).into(holder.image);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // The listener gets the row's position at tap time, which indexes the list given to
        // setUsers, so the receiver knows which user to delete.
        holder.deleteIcon.setOnClickListener(view -> deleteListener.onDeleteClicked(holder.getAdapterPosition()));
    }

    @NonNull
    @Override
    public AssignedUserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.assigned_user_list, viewGroup, false);
        return new AssignedUserViewHolder(view);
    }

    /**
     * Keeps the given list itself and rebinds every row.
     */
    public void setUsers(List<AcceptedLeadModel> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Implemented by the owner to remove the user at the given position.
     */
    public interface Delete {
        void onDeleteClicked(int position);
    }
}
