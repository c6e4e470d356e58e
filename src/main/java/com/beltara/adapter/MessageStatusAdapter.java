/*
 * Shows who has read a message and who has only received it, as one ListView of MessageStatus rows
 * with section labels. Callers set the public readCount to the number of read entries, and the
 * label logic assumes these come first in statuses. getView puts a "read by" label on the first
 * row and a "delivered to" label on the row at index readCount, and hides the label on all other
 * rows. Rows are recycled through a ViewHolder kept as the view tag, which sets the fonts once.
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
import com.beltara.models.MessageStatus;

import java.util.ArrayList;

public class MessageStatusAdapter extends BaseAdapter {

    public ArrayList<MessageStatus> statuses;
    /**
     * Number of leading entries in statuses that count as read; with 0, the first branch below is
     * skipped and row 0 gets the "delivered to" label.
     */
    public int readCount = 0;
    private LayoutInflater inflater;
    private Context context;

    public MessageStatusAdapter(Context mContext, ArrayList<MessageStatus> statuses) {
        this.context = mContext;
        this.statuses = statuses;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return statuses == null ? 0 : statuses.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_status_adapter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example with readCount 2: row 0 gets "read by", row 1 gets no label, and row 2 gets
        // "delivered to". Visibility is set in every branch because a recycled row may still show
        // a label from its previous position.
        if (position == 0 && readCount > 0) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(context.getString(R.string.read_by));
        } else if (position == readCount) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(context.getString(R.string.delivered_to));
        } else {
            holder.label.setVisibility(View.GONE);
        }
        if (statuses != null) {
            if (statuses.get(position) != null) {
                // Set the results into TextViews
                holder.senderName.setText(statuses.get(position).getSenderName());
                holder.dateTime.setText(statuses.get(position).getDateTime());
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView senderName, dateTime, label;

        public ViewHolder(View view) {
            senderName = view.findViewById(R.id.name);
            dateTime = view.findViewById(R.id.dateTime);
            label = view.findViewById(R.id.label);
            senderName.setTypeface(((App) context.getApplicationContext()).fontGothamRoundedBold);
            dateTime.setTypeface(((App) context.getApplicationContext()).fontGothamRoundedLight);
            label.setTypeface(((App) context.getApplicationContext()).fontGothamRoundedMedium);
        }
    }
}
