/*
 * Shows one row per PercentageDetails entry with a name, a score and a creation date. Rows that
 * have neither a percentage nor a date are styled as coloured labels instead. Each call inflates a
 * new row rather than reusing convertView, and getItem and getItemId return null and 0.
 */
package com.beltara.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.PercentageDetails;

import java.util.ArrayList;

public class InfoMsgStatusAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PercentageDetails> percentages;

    public InfoMsgStatusAdapter(Context context, ArrayList<PercentageDetails> percentages) {
        this.context = context;
        this.percentages = percentages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return percentages == null ? 0 : percentages.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because every call inflates a fresh row, styling applied to an earlier label row
        // (colour, size, hidden views) cannot carry over to a normal row.
        convertView = inflater.inflate(R.layout.score_adapter_layout, parent, false);
        TextView candidateName = convertView.findViewById(R.id.candidateName);
        TextView candidateScore = convertView.findViewById(R.id.candidateScore);
        TextView createdOn = convertView.findViewById(R.id.createdOn);
        if(percentages != null && percentages.get(position) != null) {
            // When both fields are empty the row is a label. Its text is compared with the read_by
            // string to pick the read or the delivered colour, it is drawn at 15sp, and the score
            // and date views are hidden.
            if(this.percentages.get(position).getPercentage().equals("") && this.percentages.get(position).getCreatedOn().equals("")) {
                if(this.percentages.get(position).getUserName().equals(context.getString(R.string.read_by))) {
                    candidateName.setTextColor(ContextCompat.getColor(context, R.color.colorRead));
                } else {
                    candidateName.setTextColor(ContextCompat.getColor(context, R.color.colorDelivered));
                }
                candidateName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                candidateName.setTypeface(((App) context.getApplicationContext()).fontGothamMedium);
                candidateScore.setVisibility(View.GONE);
                createdOn.setVisibility(View.GONE);
            } else {
                // Normal rows get the bold font from the App singleton rather than through the
                // context.
                candidateName.setTypeface(App.getInstance().fontGothamBold);
            }
            candidateScore.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            createdOn.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            candidateName.setText(this.percentages.get(position).getUserName());

            // An empty percentage leaves the score view with its inflated text.
            if (!this.percentages.get(position).getPercentage().isEmpty())
                candidateScore.setText(this.percentages.get(position).getPercentage());
            createdOn.setText(this.percentages.get(position).getCreatedOn());
        }
        return convertView;
    }
}
