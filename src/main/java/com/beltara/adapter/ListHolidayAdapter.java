/*
 * Shows a list of holidays in a RecyclerView, one row per HolidaysPojo. onCreateViewHolder
 * inflates the row layout, and the holder looks up its five text views and sets their fonts once,
 * taking them from the App instance reached through the activity. onBindViewHolder then only
 * copies the reason, date, month-year, day and remark text into those views. The list is held by
 * reference, so the row count follows whatever the list holds when the RecyclerView asks.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.HolidaysPojo;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;

public class ListHolidayAdapter extends RecyclerView.Adapter<ListHolidayAdapter.ListHolidayHolder> {
    private ArrayList<HolidaysPojo> holidays = null;
    private LayoutInflater inflater = null;
    /**
     * Kept for the holder, which reaches the application fonts through it; the application context
     * must be an App, or the casts there throw.
     */
    private Activity activity;

    public ListHolidayAdapter(Activity activity, ArrayList<HolidaysPojo> list) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.holidays = list;
        PrefsUtil.fetchPrefString(activity, "user_info", "user_id");
    }

    @Override
    public void onBindViewHolder(@NonNull ListHolidayHolder holder, int position) {

        // When the list or the entry is null, nothing is cleared, so a recycled row keeps showing
        // the text it was last bound with.
        if (holidays != null && holidays.get(position) != null) {
            HolidaysPojo holidaysPojo = this.holidays.get(position);
            holder.holidayReason.setText(holidaysPojo.getHolidayReason());
            holder.date.setText(holidaysPojo.getDate());
            holder.monthYear.setText(holidaysPojo.getMonthYear());
            holder.day.setText(holidaysPojo.getDay());
            holder.remark.setText(holidaysPojo.getRemark());
        }
    }

    @NonNull
    @Override
    public ListHolidayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_list_holiday, parent, false);
        return new ListHolidayHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return holidays == null ? 0 : holidays.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Not static, so each holder can read the enclosing adapter's activity; fonts are set here
     * once per inflated row rather than on every bind.
     */
    class ListHolidayHolder extends RecyclerView.ViewHolder {
        public TextView holidayReason, date, monthYear, day, remark;

        public ListHolidayHolder(View itemView) {
            super(itemView);
            holidayReason = itemView.findViewById(R.id.tv_holidayReason);
            date = itemView.findViewById(R.id.tv_Date);
            monthYear = itemView.findViewById(R.id.tv_MonthYear);
            day = itemView.findViewById(R.id.tv_Day);
            remark = itemView.findViewById(R.id.tv_remarks);
            holidayReason.setTypeface(((App) (activity.getApplicationContext())).fontProximaSemibold);
            date.setTypeface(((App) (activity.getApplicationContext())).fontProximaBold);
            monthYear.setTypeface(((App) (activity.getApplicationContext())).fontProximaRegular);
            day.setTypeface(((App) (activity.getApplicationContext())).fontProximaRegular);
            remark.setTypeface(((App) (activity.getApplicationContext())).fontProximaLight);

        }
    }
}
