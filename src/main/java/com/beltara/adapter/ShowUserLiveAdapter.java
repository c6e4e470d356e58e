/*
 * Binds a list of UserLiveData to RecyclerView rows, showing each user's name and picture, with
 * the picture loaded through Glide. Tapping a name hides the soft keyboard if a view has focus,
 * then passes that user to ShowUserLiveData.returnSelectedUser. The context given to the
 * constructor must be that activity, because the click handler casts it.
 */
package com.beltara.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.activities.ShowUserLiveData;
import com.beltara.models.UserLiveData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShowUserLiveAdapter extends RecyclerView.Adapter<ShowUserLiveAdapter.ViewHolder> {

    private final Context context;
    private final List<UserLiveData> userList;

    public ShowUserLiveAdapter(@NonNull Context context, List<UserLiveData> list) {
        this.context = context;
        userList = list;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int position) {
        // A null entry clears the holder's name, picture and click handler for this position.
        if (userList != null && userList.get(position) != null) {
            UserLiveData user = userList.get(position);
            viewHolder.userName.setText(user.getUserName());
            // A half-size thumbnail shows first, then the center-cropped picture, cached on disk
            // in every form, with ic_user shown while it loads.
            RequestBuilder<Drawable> builder = Glide.with(context).load(user.getImageUrl());
            builder.thumbnail(0.5F);
            builder.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ic_user).into(viewHolder.userImage);

            viewHolder.userName.setOnClickListener(view ->
            {
                // The context is cast here, so a context that is not a ShowUserLiveData fails with
                // ClassCastException on the click.
                View v = ((ShowUserLiveData) context).getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                ((ShowUserLiveData) context).returnSelectedUser(user);
            });
        } else {
            viewHolder.userName.setText(null);
            // Cancels any load still pending for a recycled holder, so the previous user's picture
            // cannot appear on this row.
            Glide.with(context).clear(viewHolder.userImage);
            viewHolder.userName.setOnClickListener(null);
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // The view is inflated with a null parent, so the layout's root params are not applied.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.show_user_list_adapter, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list, unlike onBindViewHolder, which checks for null.
        return userList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public CircleImageView userImage;

        public ViewHolder(View convertView) {
            super(convertView);
            userName = convertView.findViewById(R.id.tv_user_name);
            userImage = convertView.findViewById(R.id.img_active_user);
        }


    }
}
