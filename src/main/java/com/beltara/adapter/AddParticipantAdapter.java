/*
 * Lists users with a photo and a name, shows an icon on selected ones, and narrows the list by
 * name through its Filter. allUsers holds the full list and filteredUsers the shown list. Both
 * start as the same list passed in, and filtering keeps the same User objects, so a selection flag
 * changed on a shown user also holds in the full list. A row tap goes to the SelectUser listener,
 * which decides selection. deselectUser clears the flag and redraws the matching rows.
 */
package com.beltara.adapter;

import android.content.Context;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddParticipantAdapter extends RecyclerView.Adapter<AddParticipantAdapter.AddVH> implements Filterable {

    private Context context;
    /**
     * filteredUsers drives the row count and the binding; allUsers is read only by the filter.
     */
    private List<User> filteredUsers, allUsers;
    private SelectUser selectListener;
    public AddParticipantAdapter(List<User> users, Context context, SelectUser selectUser) {
        this.allUsers = users;
        this.context=context;
        this.selectListener=selectUser;
        filteredUsers=users;
    }

    @Override
    public Filter getFilter() {
        return new FilterContact();
    }
    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    /**
     * Replaces the shown list directly, outside the filter, and redraws all rows; allUsers is left
     * unchanged.
     */
    public void setFilteredUsers(List<User> filteredUsers) {
        this.filteredUsers = filteredUsers;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AddVH holder,  int position) {
        // Reads the holder's current adapter position rather than the position argument.
        User user = filteredUsers.get(holder.getAdapterPosition());

        if (user.getName() != null) {
            holder.nameView.setText(user.getName());
        }
        // With a null URL the row shows the empty photo.
        if(user.getUserProfileUrl()!=null) {
            Glide.with(context.getApplicationContext()).load(user.getUserProfileUrl())
                    .thumbnail(0.5f)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.empty_photo)
                    .into(holder.imageView);
        } else {
            // Clearing first cancels any pending Glide load on a recycled view, so an earlier
            // row's photo cannot land on this row after it is bound.
            Glide.with(context.getApplicationContext()).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.empty_photo);
        }

        // Visibility is set in both directions because a recycled holder keeps the state of the
        // last row it showed.
        if (user.isSelected()){
            holder.selectionIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectionIcon.setVisibility(View.GONE);

        }

        holder.itemLayout.setOnClickListener(v->{

            // The position is read from the holder when the tap happens, not captured at bind
            // time.
            selectListener.onUserSelected(user,holder.getAdapterPosition());
        });

    }

    @NonNull
    @Override
    public AddVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_view_contact_video,parent,false);
        return new AddVH(view);

    }

    /**
     * Matches by equals, so every equal row is cleared and redrawn, and an empty list does
     * nothing. The flag lives on the User object, so it stays cleared after the filter changes.
     */
    public void deselectUser(User user){
        if (filteredUsers.size()>0) {
            for (int i=0; i<filteredUsers.size();i++) {
                if (filteredUsers.get(i).equals(user)) {
                    filteredUsers.get(i).setSelected(false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    public interface SelectUser{
        void onUserSelected(User user, int position);
    }

    class FilterContact extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {


            // An empty query restores the full list.
            String charString = constraint.toString();
            List<User> result;

            if (charString.isEmpty()) {

                // Runs on the filter's worker thread. publishResults assigns filteredUsers
                // on the main thread.
                result = allUsers;



            } else {

                ArrayList<User> filteredList = new ArrayList<>();

                for (User user : allUsers) {

                    // The match ignores case. A user with a null name is skipped.
                    if (user.getName() != null && (user.getName().toLowerCase().contains(charString.toLowerCase()) || user.getName().contains(constraint))) {

                        // Example: the query "AN" keeps "Anna" and "Dan" but drops "Bob".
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
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The cast needs results.values to be an ArrayList. The filtered branch always builds
            // one, and the empty-query branch passes allUsers as it is.
            filteredUsers = (ArrayList<User>) results.values;
            notifyDataSetChanged();

        }
    }


    class AddVH extends RecyclerView.ViewHolder{

        private CircleImageView imageView;
        private ImageView selectionIcon;
        private TextView nameView;
        private RelativeLayout itemLayout;

        AddVH(@NonNull View itemView) {
            super(itemView);
            imageView =itemView.findViewById(R.id.img_video_contact);
            selectionIcon=itemView.findViewById(R.id.img_contact_selection);
            nameView=itemView.findViewById(R.id.name_video_contact);
            itemLayout=itemView.findViewById(R.id.itemView);

            nameView.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
        }
    }
}
