/*
 * Lists the survey responses for a lead. Every row shows the same survey title, plus that
 * response's creation time. Tapping a row opens SurveyResponsePreviewActivity for that response's
 * id and the shared survey id. setFeedbackData sets the list, survey id and title together and
 * then redraws once.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.SurveyResponsePreviewActivity;
import com.beltara.application.App;
import com.beltara.models.ResponseModel;
import com.beltara.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackVH> {


    private Context context;
    private List<ResponseModel> responses;
    /**
     * Both stay empty until setFeedbackData runs, so a tap before then sends an empty survey id.
     */
    private String surveyId = "";
    private String title = "";

    public FeedbackAdapter(Context context) {
        this.context = context;
        // An empty list makes getItemCount return 0 before any data is set.
        this.responses = new ArrayList();
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackVH holder, int position) {
        // Text comes from bind; the click handler below is attached only for non-null entries.
        holder.bind(responses.get(position));


        if (responses != null && responses.get(position) != null) {
            holder.itemContainer.setOnClickListener(v -> {
                Intent intent = new Intent(context, SurveyResponsePreviewActivity.class);
                // The response id comes from this row, and comingFrom tells the preview which
                // screen opened it.
                intent.putExtra("responseId", responses.get(position).getResponseId());
                intent.putExtra("surveyId", surveyId);
                intent.putExtra("comingFrom", "FeedbackAdapter");
                context.startActivity(intent);
            });
        }
    }

    @Override
    @NonNull
    public FeedbackVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_view_lead_feedback, parent, false);
        return new FeedbackVH(view);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size() is called without a check.
        return responses.size();
    }

    class FeedbackVH extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        RelativeLayout itemContainer;

        FeedbackVH(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.leadFeedbackTitle);
            subtitleView = itemView.findViewById(R.id.leadFeedbackSubTitle);
            itemContainer = itemView.findViewById(R.id.itemView);

            titleView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
            subtitleView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
        }

        public void bind(ResponseModel responseModel) {
            // Each row shows the single title passed to setFeedbackData, not a value from the
            // response.
            titleView.setText(title);
            subtitleView.setText(DateUtil.convertGMTFormat(responseModel.getCreatedOn()));
        }
    }

    /**
     * All three fields are assigned before the one redraw, so rebound rows see a consistent set.
     */
    public void setFeedbackData(String surveyId, List<ResponseModel> responses, String title) {
        this.responses = responses;
        this.surveyId = surveyId;
        this.title = title;
        notifyDataSetChanged();
    }
}
