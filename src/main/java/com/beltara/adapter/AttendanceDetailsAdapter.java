/*
 * Shows attendance entries in a list, inflating a fresh row for each position and filling it from
 * the public items list that the owning activity fills directly. getView takes the heading from
 * the entry's type or action, the first sub-heading from its submit time and location, an optional
 * reason line, and an optional second block from the end time and end location. Fonts come from
 * the App instance reached through the activity's application context, so the activity must run
 * under that Application subclass.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.AttendanceDetails;
import com.beltara.application.App;
import com.beltara.models.AttendanceListData;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;

public class AttendanceDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AttendanceDetails activity;
    /**
     * Public and filled by the caller; getCount reports zero when it is null. Nothing here calls
     * notifyDataSetChanged, so a caller that changes the list must notify the adapter itself.
     */
    public ArrayList<AttendanceListData> items;

    public AttendanceDetailsAdapter(AttendanceDetails activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view passed in is not reused, so no
        // visibility set for an earlier position carries over to this one.
        row = inflater.inflate(R.layout.attendance_adapter, parent, false);
        ViewHolder holder = new ViewHolder(row);
        if (items != null && items.get(position) != null) {
            // The action check below runs after this one and replaces the heading: an entry with
            // action CHECKED_IN shows the checked-in string even when a type is set.
            if (items.get(position).getType() != null) {
                holder.headingText.setText(items.get(position).getType());
            }

            if ("CHECKED_IN".equals(items.get(position).getAction())) {
                holder.headingText.setText(activity.getString(R.string.checked_in1));
            } else if ("CHECKED_OUT".equals(items.get(position).getAction())) {
                holder.headingText.setText(activity.getString(R.string.checked_out));
            }

            if (items.get(position).getSubmittedOn() != null) {
                // The text is the formatted submit time, a comma and a space, then the location;
                // when submittedOn is null the sub-heading keeps the layout's own text.
                holder.subHeadingText.setText(DateUtil.getDateTimeAttendance(items.get(position).getSubmittedOn()) + ", " + items.get(position).getLocation());
            }

            // A null or zero-length reason hides the view with GONE, so it takes no space in the
            // row.
            if (items.get(position).getReason() != null && items.get(position).getReason().length() > 0) {
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonText.setText(items.get(position).getReason());
            } else {
                holder.reasonText.setVisibility(View.GONE);
            }

            // This step only shows the second block; when endedOn is null the block keeps whatever
            // visibility the freshly inflated layout gives it.
            if (items.get(position).getEndedOn() != null) {
                holder.secondHeadingText.setVisibility(View.VISIBLE);
                holder.secondSubHeadingText.setVisibility(View.VISIBLE);
                holder.secondSubHeadingText.setText(DateUtil.getDateTimeAttendance(items.get(position).getEndedOn()) + ", " + items.get(position).getSessionEndLocation());
            }

            // An empty end time passes the check above, so the second heading and its sub-heading
            // are hidden again.
            if(items.get(position).getEndedOn() != null && "".equals(items.get(position).getEndedOn())){
                holder.secondHeadingText.setVisibility(View.GONE);
                holder.secondSubHeadingText.setVisibility(View.GONE);
            }
        }

        // The holder is stored as the tag even though getView inflates a new row on every call.
        row.setTag(holder);
        return row;
    }

    /**
     * Finds the five text views of one inflated row and applies the app's regular or light
     * typeface; as an inner class it reads the adapter's activity to reach App.
     */
    class ViewHolder {
        public TextView headingText;
        public TextView secondHeadingText;
        public TextView subHeadingText;
        public TextView secondSubHeadingText;
        public TextView reasonText;

        public ViewHolder(View v) {
            headingText = v.findViewById(R.id.activity_heading);
            secondHeadingText = v.findViewById(R.id.activity_heading1);
            subHeadingText = v.findViewById(R.id.activity_subHeading);
            secondSubHeadingText = v.findViewById(R.id.activity_subHeading1);
            reasonText = v.findViewById(R.id.activity_reason);

            headingText.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            subHeadingText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            secondHeadingText.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            secondSubHeadingText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            reasonText.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
        }
    }
}
