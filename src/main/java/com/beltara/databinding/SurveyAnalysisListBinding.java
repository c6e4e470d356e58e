/*
 * Connects the survey_analysis_list layout's pie chart and its two text views to typed fields.
 * Callers either inflate the layout, which optionally adds it to a parent and then binds it, or
 * bind an already inflated view; both paths end in the private constructor, and getRoot returns
 * the RelativeLayout root.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.PieChart;
import com.beltara.R;

public final class SurveyAnalysisListBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final PieChart pieChartView;

    @NonNull
    public final TextView tvPieChartQuestion;

    @NonNull
    public final TextView tvPieChartResponse;

    private SurveyAnalysisListBinding(@NonNull RelativeLayout rootView, @NonNull PieChart pieChart,
            @NonNull TextView questionText, @NonNull TextView responseText) {
        this.rootView = rootView;
        this.pieChartView = pieChart;
        this.tvPieChartQuestion = questionText;
        this.tvPieChartResponse = responseText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SurveyAnalysisListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root rather than the
        // parent, so bind receives the view whose children it searches; attaching is then done
        // separately by addView.
        View root = inflater.inflate(R.layout.survey_analysis_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SurveyAnalysisListBinding bind(@NonNull View rootView) {
        // id always holds the ID currently being looked up, so when a lookup fails and the labeled
        // block is left, the message names that exact view; views are checked in the order pie
        // chart, question, response, and only the first missing one is reported.
        int id;
        missingId: {
            id = R.id.pieChartView;
            PieChart pieChart = rootView.findViewById(id);
            if (pieChart == null) {
                break missingId;
            }
            id = R.id.tvPieChartQuestion;
            TextView questionText = rootView.findViewById(id);
            if (questionText == null) {
                break missingId;
            }
            id = R.id.tvPieChartResponse;
            TextView responseText = rootView.findViewById(id);
            if (responseText == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so binding a view of another type throws
            // ClassCastException.
            return new SurveyAnalysisListBinding((RelativeLayout) rootView, pieChart, questionText,
                    responseText);
        }
        // Turns the numeric ID into its resource name so the exception says which view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
