/*
 * Fills a ListView with a list of leaves, one row per leave, showing its reason, from and to date
 * parts, day count and status. getView builds each row, colours the status by its code and decides
 * whether the delete icon shows. It decides first by status, then by whether the user id stored in
 * preferences equals the hosting LeaveActivity's userId. Tapping the icon opens a confirmation
 * dialog, and only its Yes button passes the leave id and row position to
 * LeaveActivity.deleteLeave. The hosting activity must be a LeaveActivity, since both the owner
 * check and the delete call cast to it.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.activities.LeaveActivity;
import com.beltara.application.App;
import com.beltara.models.AppliedLeave;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;

public class AppliedLeaveAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AppliedLeave> leaves;
    private final LayoutInflater inflater;
    /**
     * Read once at construction from the "user_info" preferences under "user_id", then compared in
     * getView with the activity's userId.
     */
    private final String userId;

    public AppliedLeaveAdapter(Activity activity, ArrayList<AppliedLeave> leaves) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.leaves = leaves;
        this.userId = PrefsUtil.fetchPrefString(activity, "user_info", "user_id");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        if(leaves == null){
            return 0;
        } else {
            return leaves.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows read the leave list directly, so no item object is returned for any position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Looks up the row's ten views and sets the text views' typefaces once, taking the fonts from
     * the App instance.
     */
    class ViewHolder {
        public TextView reason;
        public TextView fromDate;
        public TextView fromMonth;
        public TextView fromYear;
        public TextView toDate;
        public TextView toMonth;
        public TextView toYear;
        public TextView status;
        public TextView leaveDays;
        private final ImageView deleteIcon;

        public ViewHolder(View v) {
            reason = v.findViewById(R.id.tv_reason);
            fromDate = v.findViewById(R.id.tv_fromDate);
            fromMonth = v.findViewById(R.id.tv_fromMonth);
            fromYear = v.findViewById(R.id.tv_fromYear);
            toDate = v.findViewById(R.id.tv_toDate);
            toMonth = v.findViewById(R.id.tv_toMonth);
            toYear = v.findViewById(R.id.tv_toYear);
            status = v.findViewById(R.id.tv_status);
            leaveDays = v.findViewById(R.id.tv_noDay);
            deleteIcon = v.findViewById(R.id.iv_delete);


            reason.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            fromDate.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            fromMonth.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            fromYear.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            status.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            toDate.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            toMonth.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            toYear.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            leaveDays.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in convertView is ignored, so each
        // call also builds a new ViewHolder.
        convertView = inflater.inflate(R.layout.adapter_applied_leave, parent, false);
        final ViewHolder holder = new ViewHolder(convertView);
        holder.reason.setText(leaves.get(position).getReason());
        holder.fromDate.setText(leaves.get(position).getFromDate());
        holder.fromMonth.setText(leaves.get(position).getFromMonth());
        holder.fromYear.setText(leaves.get(position).getFromYear());
        holder.toDate.setText(leaves.get(position).getToDate());
        holder.toMonth.setText(leaves.get(position).getToMonth());
        holder.toYear.setText(leaves.get(position).getToYear());
        // Counts of 0 or 1 take the singular: 1 gives "1 Day" and 3 gives "3 Days".
        if (leaves.get(position).getLeaveDaysCount() == 0 || leaves.get(position).getLeaveDaysCount() == 1) {
            holder.leaveDays.setText(leaves.get(position).getLeaveDaysCount() + " Day");
        } else holder.leaveDays.setText(leaves.get(position).getLeaveDaysCount() + " Days");

        // Status 0 is in progress, 1 is upcoming and 2 is completed. Only upcoming leaves show the
        // delete icon, and any other code leaves the status text, colour and icon as the layout
        // defines them.
        if (leaves.get(position).getStatus() == 0) {
            holder.status.setTextColor(activity.getResources().getColor(R.color.inprogress));
            holder.status.setText(activity.getString(R.string.inprogress));
            holder.deleteIcon.setVisibility(View.GONE);
        } else if (leaves.get(position).getStatus() == 1) {
            holder.status.setTextColor(activity.getResources().getColor(R.color.upcoming));
            holder.status.setText(activity.getString(R.string.upcoming));
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else if (leaves.get(position).getStatus() == 2) {
            holder.status.setTextColor(activity.getResources().getColor(R.color.completed));
            holder.status.setText(activity.getString(R.string.completed));
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // only the owner of the leave may cancel it
        if(!((LeaveActivity) activity).userId.equals(userId)){
            // This runs after the status check, so a non-owner's icon stays hidden even for an
            // upcoming leave.
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // The listener is set even when the icon is hidden; the position captured here is the row
        // the dialog acts on.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog(position);
            }
        });

        convertView.setTag(holder);
        return convertView;
    }
    /**
     * Asks before cancelling. The dialog cannot be dismissed by tapping outside it, so it closes
     * only through Yes or No, and only Yes calls deleteLeave with this row's leave id and
     * position.
     */
    private void showCancelDialog(final int position){
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(activity.getString(R.string.cancel_leave_msg))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((LeaveActivity) activity).deleteLeave(leaves.get(position).getLeaveId(), position);
                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }
}
