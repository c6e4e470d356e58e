/*
 * Lists survey responses in a ListView and groups them by day. A row shows a date header only when
 * its day differs from the row above it; otherwise it shows a divider. This relies on responses
 * being sorted so that rows from the same day are next to each other, or the header for one day
 * shows up again. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.SurveyResponseResult;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;

public class SurveyResponseListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public ArrayList<SurveyResponseResult> responses;
    /**
     * This is scratch text that getView rebuilds for each row and keeps only until it is set on
     * the label.
     */
    private String location = "";

    //CONSTRUCTOR
    public SurveyResponseListAdapter(Context context, ArrayList<SurveyResponseResult> responses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.responses = responses;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return responses == null ? 0 : responses.size();
    }

    @Override
    public Object getItem(int position) {
        return responses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Any failure while binding clears the row's labels; a failure before the row exists is rethrown.
        try {
            // A recycled view already has its typefaces, so they are set only when the view is
            // inflated.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.adapter_survey_response, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);

                holder.dateLabel.setTypeface(((App) context.getApplicationContext()).fontProximaSemibold);
                holder.responseNoLabel.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
                holder.createdByLabel.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
                holder.locationTimeLabel.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            }

            // For example, if rows 3 and 4 share a formatted day, row 4 hides its date and shows
            // the divider. Row 0 always shows a header.
            if (position > 0 && DateUtil.convertDatetoSurveyFormat(responses.get(position - 1).getCreatedOn()).equals(
                    DateUtil.convertDatetoSurveyFormat(responses.get(position).getCreatedOn()))) {
                holder.dateLabel.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.dateLabel.setVisibility(View.VISIBLE);

                // The match is a plain string comparison, so "today" and "yesterday" are shown
                // only when the DateUtil helpers produce the same format as
                // convertDatetoSurveyFormat.
                if (DateUtil.convertDatetoSurveyFormat(responses.get(position).getCreatedOn()).equals(DateUtil.getAttendanceDateDDMMYY("dd-MM-yyyy"))) {
                    holder.dateLabel.setText(R.string.today);
                } else if (DateUtil.convertDatetoSurveyFormat(responses.get(position).getCreatedOn()).equals(DateUtil.getYesterdayDateTimeFullFormat())) {
                    holder.dateLabel.setText(R.string.yesterday);
                } else {
                    holder.dateLabel.setText(DateUtil.convertDatetoSurveyFormat(responses.get(position).getCreatedOn()));
                }

            }

            holder.createdByLabel.setText("by " + responses.get(position).getCreatedByName());
            // If the location is null or empty, only the converted creation time is shown.
            if (responses.get(position).getLocation() != null && !responses.get(position).getLocation().equals("")) {
                location = DateUtil.convertToCurrentTimeZone(responses.get(position).getCreatedOn()) + ", " + responses.get(position).getLocation();
            } else {
                location = DateUtil.convertToCurrentTimeZone(responses.get(position).getCreatedOn());
            }
            holder.locationTimeLabel.setText(location);
            holder.responseNoLabel.setText("Response - " + responses.get(position).getResponseNo());
        } catch (Exception e) {
            e.printStackTrace();
            if (view == null || view.getTag() == null) {
                throw new RuntimeException(e);
            }
            ViewHolder failed = (ViewHolder) view.getTag();
            failed.dateLabel.setText("");
            failed.responseNoLabel.setText("");
            failed.createdByLabel.setText("");
            failed.locationTimeLabel.setText("");
        }
        return view;
    }


    /**
     * The holder caches the four labels and the divider so recycled rows can skip findViewById.
     */
    class ViewHolder {
        public TextView dateLabel, responseNoLabel, createdByLabel, locationTimeLabel;
        public View divider;

        public ViewHolder(View view) {
            dateLabel = view.findViewById(R.id.tv_date);
            createdByLabel = view.findViewById(R.id.tv_createdBy);
            locationTimeLabel = view.findViewById(R.id.tv_locationTime);
            responseNoLabel = view.findViewById(R.id.tv_surveyResponse);
            divider = view.findViewById(R.id.divider);

        }
    }
}
