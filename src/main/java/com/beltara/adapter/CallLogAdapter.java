/*
 * Lists group call log entries in a RecyclerView, grouping them under date headers and opening a
 * GroupCallInfo screen for a tapped entry. onBindViewHolder compares each entry's start date with
 * the previous entry's to decide whether to show a header, and shows a today string for the
 * current date. It colors the group name red for missed, unanswered or declined calls. A duration
 * built by formatDuration from the start and end times is shown only for other statuses, and only
 * when an end time exists. The list given at construction is held by reference and may be null, in
 * which case no rows are shown.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.GroupCallInfo;
import com.beltara.application.App;
import com.beltara.models.CallLogModel;
import com.beltara.utils.DateUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogVH> {

    private Context context;
    private List<CallLogModel> callLogs;

    public CallLogAdapter(Context context, List<CallLogModel> callLogs) {
        this.context = context;
        // Held by reference and never copied or replaced, so changes the caller makes appear only
        // after the caller notifies the adapter.
        this.callLogs = callLogs;
    }

    @NotNull
    private String formatDuration(long millis) {
        long hours = millis / (1000 * 60 * 60);
        long minutes = (millis / (1000 * 60)) % 60;
        long seconds = (millis / 1000) % 60;

        String format;
        if (hours != 0) {
            format = hours + "hr " + minutes + "min " + seconds + "sec";
        } else if (minutes != 0) {
            format = minutes + "min " + seconds + "sec";
        } else {
            format = seconds + "sec";
        }
        return format;
    }

    @Override
    public void onBindViewHolder(@NonNull CallLogVH holder, int position) {
        if (callLogs != null) {
            // A header appears only when this entry's date differs from the previous one's, so for
            // one header per day the caller must keep same-day entries next to each other.
            if (position > 0) {
                String prevDate = DateUtil.epochToDate(callLogs.get(position - 1).getCallStartTime(), "dd MMM yyyy");
                String currDate = DateUtil.epochToDate(callLogs.get(position).getCallStartTime(), "dd MMM yyyy");

                if (prevDate.equals(currDate)) {
                    holder.dateHeaderText.setVisibility(View.GONE);
                } else {
                    holder.dateHeaderText.setVisibility(View.VISIBLE);
                    // Today's date is formatted the same way so the header can show the today
                    // string in place of the date.
                    if (DateUtil.epochToDate(callLogs.get(position).getCallStartTime(), "dd MMM yyyy").equalsIgnoreCase(DateUtil.getAttendanceDateDDMMYY("dd MMM yyyy"))) {
                        holder.dateHeaderText.setText(R.string.today);
                    } else {
                        holder.dateHeaderText.setText(DateUtil.epochToDate(callLogs.get(position).getCallStartTime(), "dd MMM yyyy"));
                    }
                }
            } else {
                // The first position always gets a header.
                holder.dateHeaderText.setVisibility(View.VISIBLE);
                if (DateUtil.epochToDate(callLogs.get(position).getCallStartTime(), "dd MMM yyyy").equalsIgnoreCase(DateUtil.getAttendanceDateDDMMYY("dd MMM yyyy"))) {
                    holder.dateHeaderText.setText(R.string.today);
                } else {
                    holder.dateHeaderText.setText(DateUtil.epochToDate(callLogs.get(position).getCallStartTime(), "dd MMM yyyy"));
                }
            }

            // Start and end are epoch seconds, scaled to milliseconds before formatting; start
            // 1000 and end 1065 give 65,000 ms, shown as 1min 5sec. When the end time is 0 the
            // result is negative, but the checks below never display it.
            String callDuration = formatDuration(callLogs.get(position).getCallEndTime() * 1000L - callLogs.get(position).getCallStartTime() * 1000L);

            // These three statuses, matched without regard to case, mark a call that did not
            // connect: the group name turns red and the duration is hidden.
            if (callLogs.get(position).getCallStatus().equalsIgnoreCase("Missed Call") ||
                    callLogs.get(position).getCallStatus().equalsIgnoreCase("Not Answered") ||
                    callLogs.get(position).getCallStatus().equalsIgnoreCase("Declined")) {
                holder.groupNameText.setTextColor(context.getResources().getColor(R.color.red));
                holder.durationText.setVisibility(View.GONE);
                // The group name shows only when it is non-null and non-empty; the same rule
                // repeats in the other branch with black text.
                if (callLogs.get(position).getGroupName() != null) {
                    if (!callLogs.get(position).getGroupName().isEmpty()) {
                        holder.groupNameText.setVisibility(View.VISIBLE);
                        holder.groupNameText.setText(callLogs.get(position).getGroupName());
                    } else {
                        holder.groupNameText.setVisibility(View.GONE);
                    }
                } else {
                    holder.groupNameText.setVisibility(View.GONE);
                }
            } else {
                holder.groupNameText.setTextColor(context.getResources().getColor(R.color.black));
                if (callLogs.get(position).getGroupName() != null) {
                    if (!callLogs.get(position).getGroupName().isEmpty()) {
                        holder.groupNameText.setVisibility(View.VISIBLE);
                        holder.groupNameText.setText(callLogs.get(position).getGroupName());
                    } else {
                        holder.groupNameText.setVisibility(View.GONE);
                    }
                } else {
                    holder.groupNameText.setVisibility(View.GONE);
                }

                // An end time of 0 means no end was recorded, so the duration stays hidden.
                if (callLogs.get(position).getCallEndTime() == 0) {
                    holder.durationText.setVisibility(View.GONE);
                } else {
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(callDuration);
                }
            }

            holder.userNameText.setText(callLogs.get(position).getUserList());

            // The line reads the call status followed by the full start date and time with
            // seconds.
            holder.dateTimeText.setText(String.format("%s %s",callLogs.get(position).getCallStatus() ,DateUtil.epochToDate(callLogs.get(position).getCallStartTime(), "dd MMM yyyy hh:mm:ss a")));

            // The tapped entry's room id and start time go to GroupCallInfo as extras under the
            // keys roomId and startTime.
            holder.callCard.setOnClickListener(view -> {
                Intent intent = new Intent(context, GroupCallInfo.class);
                intent.putExtra("roomId", callLogs.get(position).getRoomId());
                intent.putExtra("startTime", callLogs.get(position).getCallStartTime());
                context.startActivity(intent);
            });
        }
    }

    @NonNull
    @Override
    public CallLogVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_log_list_view, parent, false);
        return new CallLogVH(view);
    }

    @Override
    public int getItemCount() {
        return callLogs == null ? 0 : callLogs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type; onCreateViewHolder ignores the type anyway, so every row uses
        // call_log_list_view.
        return super.getItemViewType(position);
    }

    /**
     * Finds the row's views and sets their typefaces from App, with the date header in bold.
     */
    public class CallLogVH extends RecyclerView.ViewHolder {

        private TextView userNameText, groupNameText, dateTimeText, durationText, dateHeaderText;
        private CardView callCard;

        public CallLogVH(@NonNull View itemView) {
            super(itemView);

            userNameText = itemView.findViewById(R.id.userName);
            groupNameText = itemView.findViewById(R.id.callGroupName);
            dateTimeText = itemView.findViewById(R.id.callDateTime);
            callCard = itemView.findViewById(R.id.callCardView);
            durationText = itemView.findViewById(R.id.callDuration);
            dateHeaderText = itemView.findViewById(R.id.tv_date);

            userNameText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            groupNameText.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            dateTimeText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            durationText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            dateHeaderText.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
        }
    }
}
