/*
 * Lists the flags raised against an attendance record, showing who raised each one and why. A
 * delete icon appears only on flags whose getFlaggedBy matches the user_id stored in the
 * "user_info" preferences. All rows share one FlaggedUserDelete dialog: tapping a delete icon
 * writes that flag's id into the dialog and shows it. setDeleteCallback passes a callback on to
 * that same dialog, and setFlags replaces the list and redraws.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.AttendanceDetails;
import com.beltara.application.App;
import com.beltara.dialog.FlaggedUserDelete;
import com.beltara.models.FlagDetailsData;
import com.beltara.utils.PrefsUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FlaggedByAdapter extends RecyclerView.Adapter<FlaggedByAdapter.FlaggedViewHolder> {
    private AttendanceDetails activity;
    private LayoutInflater inflater;
    public List<FlagDetailsData> flags;
    private FlaggedUserDelete deleteDialog;

    public FlaggedByAdapter(AttendanceDetails activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Starts empty so the count is 0 before setFlags; getItemCount calls size() directly, so
        // setFlags must not pass null.
        flags = Collections.emptyList();
        deleteDialog = new FlaggedUserDelete();
    }

    @NotNull
    @Override
    public FlaggedViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.flagged_by_adapter, parent, false);
        return new FlaggedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull FlaggedViewHolder holder, int position) {
        if (flags != null && flags.get(position) != null) {
            // A null name or reason leaves the view's current text as it is.
            if (flags.get(position).getFlaggedByAdminName() != null) {
                holder.flaggedByNameView.setText(flags.get(position).getFlaggedByAdminName());
            }
            if (flags.get(position).getFlagReason() != null) {
                holder.reasonView.setText(flags.get(position).getFlagReason());
            }
            // Only the user who raised the flag may delete it
            if (PrefsUtil.fetchPrefString(activity, "user_info", "user_id").equals(flags.get(position).getFlaggedBy())) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            // The shared dialog gets the tapped row's flag id just before it is shown, so it acts
            // on the last flag tapped.
            holder.deleteIcon.setOnClickListener(v -> {
                deleteDialog.flagId = flags.get(position).getFlagId();
                // Shown through the platform FragmentManager with an empty tag.
                deleteDialog.show(activity.getFragmentManager(), "");

            });
        }
    }

    class FlaggedViewHolder extends RecyclerView.ViewHolder {
        public TextView flaggedByNameView;
        public TextView reasonView;
        public ImageView deleteIcon;

        public FlaggedViewHolder(View view) {
            super(view);
            flaggedByNameView = view.findViewById(R.id.flagBy_name);
            reasonView = view.findViewById(R.id.flagBy_reason);
            deleteIcon = view.findViewById(R.id.delete_flag);

            // Fonts come from the App instance, so the activity's application must be App.
            flaggedByNameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            reasonView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);

        }
    }

    public void setFlags(List<FlagDetailsData> flags) {
        this.flags = flags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return flags.size();
    }

    /**
     * Works whether called before or after rows bind, because the dialog is created in the
     * constructor.
     */
    public void setDeleteCallback(FlaggedUserDelete.DeleteFlagUserCallback callback) {
        deleteDialog.setCallback(callback);
    }
}
