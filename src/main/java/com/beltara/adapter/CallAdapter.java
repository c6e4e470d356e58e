/*
 * Binds lead engagement entries into a RecyclerView and forwards taps to a CallBack supplied by
 * the host. onBindViewHolder sets the call type and start time, then decides whether to show the
 * play icon, duration, mode text, join button and resend icon. It bases this on the recording
 * URLs, the call type, mode and status, the start time and whether the session marks the user as a
 * reporting manager. Taps on the card, play icon, join button or resend icon call the matching
 * CallBack method with the entry's fields. The list is replaced only through setItems.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.LeadEngagementModel;
import com.beltara.utils.DateUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CallAdapter extends RecyclerView.Adapter<CallAdapter.CallViewHolder> {

    private Context context;
    /**
     * Starts as an immutable empty list so getItemCount works before setItems runs; setItems then
     * stores the caller's list by reference.
     */
    private List<LeadEngagementModel> items;
    private CallBack callBack;
    private SessionManager sessionManager;

    public CallAdapter(Context context, CallBack callBack) {
        this.context = context;
        this.items = Collections.emptyList();
        this.callBack = callBack;
        // Read on each bind to check whether the current user is a reporting manager; for such
        // users the mode text and meeting controls are hidden.
        this.sessionManager = new SessionManager(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CallViewHolder holder, int position) {
        holder.userNameText.setText(items.get(position).getCallType());
        // The join-window check below treats the start time as epoch seconds.
        holder.dateTimeText.setText(DateUtil.epochToDate(items.get(position).getCallStartTime(), "dd MMM yyyy hh:mm a"));
        // The listener keeps the position from bind time. The card asks for details only when the
        // entry's recording URL is empty, and any exception thrown while reading the fields is
        // printed and dropped.
        holder.callCard.setOnClickListener(view -> {
            try {
                if (items.get(position).getRecordingUrl().isEmpty()) {
                    callBack.onCallDetailsRequested(
                            position,
                            items.get(position).getCallType(),
                            items.get(position).getId(),
                            items.get(position).getFinalOutcome(),
                            items.get(position).getCallPurpose(),
                            items.get(position).getCallResult(),
                            items.get(position).getCallStartTime(),
                            items.get(position).getDescription(),
                            items.get(position).getModeType()
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Audio comes first: a non-empty recording URL is played as AUDIO. Otherwise a non-null
        // video URL, even an empty one, is passed as VIDEO, and when the video URL is null nothing
        // happens.
        holder.playAudioIcon.setOnClickListener(view -> {
            if (!items.get(position).getRecordingUrl().isEmpty()) {
                callBack.onPlayRecording(
                        position,
                        items.get(position).getRecordingUrl(),
                        "AUDIO"
                );
            } else {
                if (items.get(position).getVideoRecordingUrl() != null) {
                    callBack.onPlayRecording(
                            position,
                            items.get(position).getVideoRecordingUrl(),
                            "VIDEO"
                    );
                }
            }
        });

        if (items.get(position).getRecordingUrl().isEmpty()) {
            holder.playAudioIcon.setVisibility(View.INVISIBLE);
            holder.durationText.setVisibility(View.INVISIBLE);
        } else {
            holder.playAudioIcon.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);
            // The stored duration is whole seconds as a string; multiplying by 1000L gives
            // milliseconds for Util.time, so "95" becomes 95000. A non-numeric value makes
            // parseLong throw NumberFormatException.
            holder.durationText.setText(Util.time(Long.parseLong(items.get(position).getCallDuration()) * 1000L));
        }

        // For appointments and follow-ups this replaces the audio decision above with one based on
        // the video URL: the play icon shows only when a video URL is present, and the duration
        // stays hidden either way.
        if(items.get(position).getCallType().equalsIgnoreCase("Schedule an appointment") ||
                items.get(position).getCallType().equalsIgnoreCase("Follow up")) {
            if (items.get(position).getVideoRecordingUrl().isEmpty()) {
                holder.playAudioIcon.setVisibility(View.INVISIBLE);
                holder.durationText.setVisibility(View.INVISIBLE);
            } else {
                holder.playAudioIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.INVISIBLE);
            }
        }

        // The mode text and meeting controls appear only for appointment or follow-up entries and
        // only when the session user is not a reporting manager; every other case hides the join
        // button and resend icon.
        if ((items.get(position).getCallType().equalsIgnoreCase("Schedule an appointment") ||
                items.get(position).getCallType().equalsIgnoreCase("Follow up")) &&
                !sessionManager.getIsUserReportingManager()) {
            holder.modeTypeText.setVisibility(View.VISIBLE);
            holder.modeTypeText.setText(items.get(position).getModeType());
            // Only a video call whose status is not Finished gets a join button; other modes and
            // finished calls hide both meeting controls.
            if (items.get(position).getModeType().equalsIgnoreCase("Video Call") &&
                    !items.get(position).getStatus().equalsIgnoreCase("Finished")) {

                // The start time in seconds is compared with the current time converted to
                // seconds; a start still in the future leaves the join button visible but disabled
                // and grey.
                if(items.get(position).getCallStartTime() <= (Calendar.getInstance().getTimeInMillis() / 1000L)) {
                    // elapsedMillis is the time since the start in milliseconds, e.g. 1,200,000
                    // for a start 20 minutes ago; joining is enabled only while
                    // Util.differenceBetweenTwoTime of it returns less than 1.
                    long elapsedMillis = Calendar.getInstance().getTimeInMillis() - items.get(position).getCallStartTime() * 1000L;
                    long diff = Util.differenceBetweenTwoTime(elapsedMillis);
                    if(diff < 1L) {
                        holder.joinNowButton.setVisibility(View.VISIBLE);
                        holder.joinNowButton.setEnabled(true);
                        holder.resendUrlIcon.setVisibility(View.VISIBLE);
                        holder.joinNowButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                        holder.joinNowButton.setBackgroundResource(R.drawable.join_now_bg_enable);
                    } else {
                        holder.joinNowButton.setVisibility(View.VISIBLE);
                        holder.joinNowButton.setEnabled(false);
                        holder.resendUrlIcon.setVisibility(View.INVISIBLE);
                        holder.joinNowButton.setTextColor(ContextCompat.getColor(context, R.color.lightGray_ccc));
                        holder.joinNowButton.setBackgroundResource(R.drawable.join_now_bg_disable);
                    }
                } else {
                    holder.joinNowButton.setVisibility(View.VISIBLE);
                    holder.joinNowButton.setEnabled(false);
                    holder.resendUrlIcon.setVisibility(View.INVISIBLE);
                    holder.joinNowButton.setTextColor(ContextCompat.getColor(context, R.color.lightGray_ccc));
                    holder.joinNowButton.setBackgroundResource(R.drawable.join_now_bg_disable);
                }
            } else {
                holder.joinNowButton.setVisibility(View.INVISIBLE);
                holder.resendUrlIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.modeTypeText.setVisibility(View.GONE);
            holder.joinNowButton.setVisibility(View.INVISIBLE);
            holder.resendUrlIcon.setVisibility(View.INVISIBLE);
        }

        // Both listeners are set on every bind, so a recycled holder always acts on the id of the
        // position it now shows.
        holder.joinNowButton.setOnClickListener(view -> callBack.onCallAction(items.get(position).getId(), "Join Now"));
        holder.resendUrlIcon.setOnClickListener(view -> callBack.onCallAction(items.get(position).getId(), "Resend Url"));
    }

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_list_view, parent, false);
        return new CallViewHolder(view);
    }

    public void setItems(List<LeadEngagementModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host screen. In the bind call, the entry's call result is passed as
     * modeOfCall and its start time as callDate, so the argument order is what maps each field to
     * its parameter.
     */
    public interface CallBack {
        void onCallDetailsRequested(int position, String type, String id, String finalOutcome, String callPurpose, String modeOfCall, long callDate, String description, String modeType);
        void onPlayRecording(int position, String recordingUrl, String type);
        void onCallAction(String callId, String action);
    }

    /**
     * Finds the row's views and sets their typefaces from App; the context's application must
     * therefore be the App subclass.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder {

        private TextView userNameText, durationText, joinNowButton, modeTypeText;
        private TextView dateTimeText;
        private CardView callCard;
        private ImageView playAudioIcon, resendUrlIcon;

        public CallViewHolder(@NonNull View itemView) {
            super(itemView);

            userNameText = itemView.findViewById(R.id.leadContact);
            dateTimeText = itemView.findViewById(R.id.callDateTime);
            callCard = itemView.findViewById(R.id.callCardView);
            playAudioIcon = itemView.findViewById(R.id.playAudio);
            durationText = itemView.findViewById(R.id.totalCallDuration);
            joinNowButton = itemView.findViewById(R.id.joinNow);
            modeTypeText = itemView.findViewById(R.id.modeType);
            resendUrlIcon = itemView.findViewById(R.id.resendUrl);

            userNameText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            dateTimeText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            durationText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            modeTypeText.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            joinNowButton.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
        }
    }
}
