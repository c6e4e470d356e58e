/*
 * Fills a ListView for TakeAttendance with attendance entries, one row per entry. Each row shows a
 * heading from the entry's type or action, the submission time and location, and an optional
 * reason. When an end time is present, it also shows a second heading and the end time with its
 * location. items starts empty and is filled by the caller, and getView reads it directly for each
 * position.
 */
package com.beltara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.TakeAttendance;
import com.beltara.application.App;
import com.beltara.models.AttendanceListData;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter{
    /**
     * Public so that the activity can fill it; a null value counts as empty.
     */
    public ArrayList<AttendanceListData> items;
    private TakeAttendance activity;
    private LayoutInflater inflater;

    public AttendanceAdapter(TakeAttendance a) {
        this.activity = a;
        inflater = LayoutInflater.from(a);
        items = new ArrayList<>();
    }


    @Override
    public int getCount() {
        if(items== null)
        {
            return 0;
        }	else
        {
            return items.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows read items directly, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    class ViewHolder
    {
        public TextView heading;
        public TextView heading2;
        public TextView subHeading;
        public TextView subHeading2;
        public TextView reason;

        public ViewHolder(View v)
        {
            heading= v.findViewById(R.id.activity_heading);
            heading2= v.findViewById(R.id.activity_heading1);
            subHeading = v.findViewById(R.id.activity_subHeading);
            subHeading2 = v.findViewById(R.id.activity_subHeading1);
            reason = v.findViewById(R.id.activity_reason);

            heading.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            subHeading.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            reason.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            heading2.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            subHeading2.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);

        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and ignores the passed-in view.
        view= inflater.inflate(R.layout.attendance_adapter, viewGroup, false);
        ViewHolder holder=new ViewHolder(view);
        if(items!=null && items.get(i)!=null)
        {
            if(items.get(i).getType()!=null)
            {
                holder.heading.setText(items.get(i).getType());
            }
            // The action overrides the type: "CHECKED_IN" shows "Checked In" and "CHECKED_OUT"
            // shows "Checked Out". Any other action keeps the type, or the layout text if the type
            // is null.
            if("CHECKED_IN".equals(items.get(i).getAction())){
                holder.heading.setText("Checked In");
            } else if("CHECKED_OUT".equals(items.get(i).getAction())){
                holder.heading.setText("Checked Out");
            }
            if(items.get(i).getSubmittedOn()!=null)
            {
                // The time is formatted by DateUtil and joined to the location with a comma and a
                // space.
                holder.subHeading.setText(DateUtil.getDateTimeAttendance(items.get(i).getSubmittedOn()) + ", " + items.get(i).getLocation());
            }
            // The reason line is hidden when the reason is null or empty, so rows without a reason
            // take no space for it.
            if(items.get(i).getReason()!=null && items.get(i).getReason().length()>0){
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText(items.get(i).getReason());
            } else {
                holder.reason.setVisibility(View.GONE);
            }
            // The end heading and subheading appear only when endedOn is non-null and non-empty.
            // Otherwise they stay as the layout defines them.
            if(items.get(i).getEndedOn()!=null && !"".equals(items.get(i).getEndedOn())){
                holder.heading2.setVisibility(View.VISIBLE);
                holder.subHeading2.setVisibility(View.VISIBLE);
                holder.subHeading2.setText(DateUtil.getDateTimeAttendance(items.get(i).getEndedOn()) + ", " + items.get(i).getSessionEndLocation());
            }
            // This must follow the block above: an empty endedOn hides heading2 and subHeading2.
            if(items.get(i).getEndedOn()!=null && "".equals(items.get(i).getEndedOn())){
                holder.heading2.setVisibility(View.GONE);
                holder.subHeading2.setVisibility(View.GONE);
            }
        }
        view.setTag(holder);
        return view;
    }
}
