/*
 * Builds list rows that show each participant's name, a percentage score and a creation date from
 * a list of PercentageDetails. Each call inflates a fresh row and formats the values into it.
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
import com.beltara.models.PercentageDetails;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;

public class PercentageDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PercentageDetails> details;

    public PercentageDetailAdapter(Context applicationContext, ArrayList<PercentageDetails> percentageDetails) {
        this.context = applicationContext;
        details = percentageDetails;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return details == null ? 0 : details.size();
    }

    /**
     * No item object or stable id is offered; rows are read straight from the list by index.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view passed in.
        view = inflater.inflate(R.layout.score_adapter_layout, viewGroup, false);
        TextView participantName = view.findViewById(R.id.candidateName);
        TextView candidateScore = view.findViewById(R.id.candidateScore);
        TextView textView = view.findViewById(R.id.createdOn);
        if (details != null && details.get(i) != null) {
            // Rows whose name equals the read_by or delivered_to label use the medium font, and
            // any other name uses the bold one.
            if (!details.get(i).getUserName().equals(context.getResources().getString(R.string.read_by)) && !details.get(i).getUserName().equals(context.getResources().getString(R.string.delivered_to))) {
                participantName.setTypeface(((App) context.getApplicationContext()).fontGothamBold);
            } else {
                participantName.setTypeface(((App) context.getApplicationContext()).fontGothamMedium);
            }
            candidateScore.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            textView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            participantName.setText(details.get(i).getUserName());
            if (details.get(i).getPercentage() != null && !details.get(i).getPercentage().equals("-") &&
                    details.get(i).getPercentage().length() > 0) {
                // Values longer than six characters are shown as given, and shorter ones get a
                // percent sign, e.g. "85.5" shows as "85.5 %".
                if (details.get(i).getPercentage().length() > 6) {
                    candidateScore.setText(details.get(i).getPercentage());
                } else {
                    candidateScore.setText(details.get(i).getPercentage() + " " + "%");
                }
            } else {
                // A "-" value leaves the score blank, while a null or empty value shows "-".
                if (details.get(i).getPercentage() != null && details.get(i).getPercentage().equals("-")) {
                    candidateScore.setText("");
                } else {
                    candidateScore.setText("-");
                }
            }

            // The date is set only when present; otherwise the text from the layout stays.
            if (details.get(i).getCreatedOn() != null && details.get(i).getCreatedOn().length() > 0) {
                textView.setText(DateUtil.getDateFormat1(details.get(i).getCreatedOn()));
            }
        }
        return view;
    }
}
