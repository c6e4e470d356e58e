/*
 * Shows a horizontal strip of users, each with a round profile picture and a name, and reports a
 * tap on a row to the DeletedUser listener given at construction. The list starts empty and is
 * replaced as a whole by setUsers, which redraws every row.
 */
package com.beltara.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HorizontalUserListAdapter extends RecyclerView.Adapter<HorizontalUserListAdapter.HorizontalUserViewHolder> {

    private Context context;
    /**
     * setUsers swaps in the caller's list without copying it, and getItemCount needs it to be
     * non-null.
     */
    private List<User> users;
    private DeletedUser deletedUserListener;

    public HorizontalUserListAdapter(Context con, DeletedUser deletedUserListener) {
        this.context = con;
        users = new ArrayList<>();
        this.deletedUserListener = deletedUserListener;
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalUserViewHolder holder, int position) {
        if (users != null && users.get(position) != null) {
            User user = users.get(position);
            holder.nameView.setText(user.getName());
            // Glide loads the profile URL center-cropped with disk caching of all variants, and
            // shows the empty-photo placeholder while it loads.
            RequestBuilder<Drawable> builder = Glide.with(context.getApplicationContext())
                    .load(users.get(position).getUserProfileUrl());
            builder.thumbnail(0.5f);
            builder.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.empty_photo).into(holder.image);

            // The listener receives the User captured at bind time but the holder's current
            // adapter position, which is -1 (NO_POSITION) if the row is being removed.
            holder.itemLayout.setOnClickListener(view -> {
                deletedUserListener.onUserClick(user, holder.getAdapterPosition());
            });
        }
    }

    @NonNull
    @Override
    public HorizontalUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_view_video_selected, parent, false);
        return new HorizontalUserViewHolder(v);
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to it are seen by
     * the adapter but redrawn only after another notify call.
     */
    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class HorizontalUserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView image;
        private TextView nameView;
        private RelativeLayout itemLayout;

        public HorizontalUserViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_selected_call);
            ImageView imgOption = itemView.findViewById(R.id.img_selection_option);
            nameView = itemView.findViewById(R.id.txt_selected_name);
            itemLayout = itemView.findViewById(R.id.itemView);

            // The name font comes from the App application class, so the context's application
            // must be an App.
            nameView.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
        }
    }

    public interface DeletedUser {
        void onUserClick(User user, int position);
    }
}
