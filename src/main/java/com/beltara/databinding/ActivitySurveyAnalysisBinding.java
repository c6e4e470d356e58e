/*
 * Binds the activity_survey_analysis layout, which must hold a ProgressBar with id proAnalysis and
 * a RecyclerView with id surveyAnalysisRV under a ConstraintLayout root. inflate inflates the
 * layout and calls bind. bind returns the binding or throws NullPointerException naming the first
 * id it cannot find.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivitySurveyAnalysisBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar proAnalysis;

  @NonNull
  public final RecyclerView surveyList;

  private ActivitySurveyAnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView surveyList) {
    this.rootView = rootView;
    // The constructor's progressBar argument is stored under the field name proAnalysis, which
    // matches its id.
    this.proAnalysis = progressBar;
    this.surveyList = surveyList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySurveyAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply LayoutParams. Attaching happens below, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_survey_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySurveyAnalysisBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below with its id.
    int id;
    missingId: {
      // Field names differ from ids: surveyList comes from surveyAnalysisRV.
      id = R.id.proAnalysis;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.surveyAnalysisRV;
      RecyclerView surveyList = (RecyclerView) rootView.findViewById(id);
      if (surveyList == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivitySurveyAnalysisBinding((ConstraintLayout) rootView, progressBar,
          surveyList);
    }
    // The id left by the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
