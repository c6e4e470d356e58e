/*
 * Lists groups in a RecyclerView and lets the user pick several of them by tapping rows. Picked
 * rows are kept as layout positions in selectedPositions and shown with the select colour as
 * background. The activity's repostFab is shown while at least one row is picked and hidden when
 * none are.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.RepostActivity;
import com.beltara.application.App;
import com.beltara.models.GroupData;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class RepostAdapter extends RecyclerView.Adapter<RepostAdapter.ViewHolder> {

    /**
     * Public and held by reference; the selection refers to positions in this list, so reordering
     * the list changes which groups count as picked.
     */
    public ArrayList<GroupData> groups;
    private RepostActivity activity;
    /**
     * The TreeSet keeps picked positions sorted in ascending order with no duplicates, so they
     * read back in list order.
     */
    public Set<Integer> selectedPositions;

    public RepostAdapter(RepostActivity activity, ArrayList<GroupData> groups) {
        this.activity = activity;
        this.groups = groups;
        selectedPositions = new TreeSet<>();
    }

    /**
     * Non-static so the constructor can reach the activity for typefaces, which are set once per
     * holder rather than on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView memberCountView;
        private TextView groupNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            memberCountView = itemView.findViewById(R.id.groupMemberNo);
            groupNameView = itemView.findViewById(R.id.groupName);
            groupNameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            memberCountView.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
        }
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, final int position) {
        try {
            holder.groupNameView.setText(groups.get(position).getName());
            // Example: 3 active of 10 total members gives "3/10 ", then the members_by string and
            // the owner's name.
            holder.memberCountView.setText(groups.get(position).getActiveMemberCount() + "/" + groups.get(position).getTotalMemberCount() + " " + activity.getString(R.string.members_by) + " " + groups.get(position).getGroupOwnerName());

            // The background is set in both branches because holders are reused; without the
            // reset, a recycled row would keep another row's highlight.
            if (selectedPositions.contains(holder.getLayoutPosition())) {
                holder.itemView.setBackgroundResource(R.color.select);
            } else {
                holder.itemView.setBackgroundResource(0);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the current layout position's membership and its highlight
                    // together, and then the button follows whether any row is still picked.
                    if (selectedPositions.contains(holder.getLayoutPosition())) {
                        holder.itemView.setBackgroundResource(0);
                        selectedPositions.remove(holder.getLayoutPosition());
                    } else {
                        selectedPositions.add(holder.getLayoutPosition());
                        holder.itemView.setBackgroundResource(R.color.select);
                    }
                    if (selectedPositions.size() > 0) {
                        activity.repostFab.show();
                    } else {
                        activity.repostFab.hide();
                    }
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the row's layout parameters apply.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.repost_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of failing.
        return ((groups == null) ? 0 : groups.size());
    }
}
