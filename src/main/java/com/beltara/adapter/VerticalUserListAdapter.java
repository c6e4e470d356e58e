/*
 * Shows users in a RecyclerView, each row with an avatar, a name and a selection icon, and reports
 * row taps to a SelectedUser listener. visibleUsers starts as the very list passed in as allUsers.
 * FilterUser or replaceVisibleUsers can later swap it for another list, and onBindViewHolder
 * always reads from visibleUsers. Selection is read from each User's own flag, which deselectUser
 * clears before refreshing the matching rows.
 */
package com.beltara.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VerticalUserListAdapter extends RecyclerView.Adapter<VerticalUserListAdapter.VerticalUserViewHolder> implements Filterable {
    private Context context;
    private SelectedUser selectionListener;
    private List<User> allUsers;
    private List<User> visibleUsers;


    public VerticalUserListAdapter(Context context, List<User> allusers, SelectedUser selectionListener) {
        this.context = context;
        this.selectionListener = selectionListener;
        // Both fields start as the same list object, so until a filter or replaceVisibleUsers
        // runs, changes to the caller's list appear here once the adapter is notified.
        this.allUsers = allusers;
        this.visibleUsers = allusers;
    }

    @Override
    public Filter getFilter() {
        return new FilterUser();
    }

    @Override
    public int getItemCount() {
        return visibleUsers.size();
    }

    /**
     * Replaces only what is shown; allUsers is untouched, so the next filter still searches the
     * full list.
     */
    public void replaceVisibleUsers(List<User> filterList) {
        this.visibleUsers = filterList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VerticalUserViewHolder holder, int position) {
        User user = visibleUsers.get(position);
        holder.nameView.setText(user.getName());

        try {
            // Glide loads the profile URL through the application context, so the request is not
            // tied to an activity's lifecycle. It shows a half-size thumbnail first, center-crops
            // the image and caches it on disk in both its source and its transformed form. The
            // empty-photo placeholder stays until the image arrives.
            RequestBuilder<Drawable> rb = Glide.with(context.getApplicationContext()).load(visibleUsers.get(position).getUserProfileUrl());
            rb.thumbnail(0.5f);
            rb.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.empty_photo).into(holder.avatarView);
            // Holders are recycled, so both branches are needed; otherwise a previous user's icon
            // could linger on this row.
            if (user.isSelected()) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectionIcon.setVisibility(View.GONE);
            }
            // getAdapterPosition is read at tap time, so the listener gets the row's current
            // position even after items shift; user is the object bound here.
            holder.rootLayout.setOnClickListener(view -> selectionListener.onUserClicked(user, holder.getAdapterPosition()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public VerticalUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_contact_video, parent, false);
        return new VerticalUserViewHolder(view);
    }


    class FilterUser extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String charString = charSequence.toString();
            List<User> result;
            // An empty query returns allUsers itself, not a copy, so visibleUsers points at the
            // full list again.
            if (charString.isEmpty()) {
                result = allUsers;
            } else {
                List<User> filteredList = new ArrayList<>();
                for (User user : allUsers) {
                    // The match is a case-insensitive substring test anywhere in the name, so "an"
                    // keeps both "Diana" and "ANNE".
                    if (user.getName().toLowerCase().contains(charString.toLowerCase()) || user.getName().contains(charSequence)) {
                        filteredList.add(user);
                    }
                }
                result = filteredList;
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            visibleUsers = (ArrayList<User>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public class VerticalUserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView selectionIcon;
        private CircleImageView avatarView;
        private RelativeLayout rootLayout;

        public VerticalUserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_video_contact);
            selectionIcon = itemView.findViewById(R.id.img_contact_selection);
            nameView = itemView.findViewById(R.id.name_video_contact);
            rootLayout = itemView.findViewById(R.id.itemView);
            nameView.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);

        }
    }

    public interface SelectedUser {
        void onUserClicked(User user, int position);
    }

    /**
     * Only rows in visibleUsers are scanned, matched by User.equals. Each match has its flag
     * cleared and just that row rebound, so a user hidden by the current filter is not reached.
     */
    public void deselectUser(User user) {
        if (this.visibleUsers.size() > 0) {
            for (int i = 0; i < visibleUsers.size(); i++) {
                if (visibleUsers.get(i).equals(user)) {
                    visibleUsers.get(i).setSelected(false);
                    notifyItemChanged(i);
                }
            }
        }
    }
}
