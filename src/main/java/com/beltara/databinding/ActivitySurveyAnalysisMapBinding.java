/*
 * Binds the activity_survey_analysis_map layout by checking that it contains a FrameLayout with id
 * containerSurveyAnalysis. inflate inflates the layout and calls bind, which throws
 * NullPointerException naming that id if the FrameLayout is absent. Only the ConstraintLayout root
 * is exposed, through getRoot.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivitySurveyAnalysisMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivitySurveyAnalysisMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerSurveyAnalysis) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyAnalysisMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySurveyAnalysisMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent for its LayoutParams but not attached. addView runs
    // only when attachToParent is true, and then it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_survey_analysis_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySurveyAnalysisMapBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below with its id.
    int id;
    // With a single lookup, the id at the break is always containerSurveyAnalysis.
    missingId: {
      id = R.id.containerSurveyAnalysis;
      FrameLayout containerSurveyAnalysis = (FrameLayout) rootView.findViewById(id);
      if (containerSurveyAnalysis == null) {
        break missingId;
      }

      return new ActivitySurveyAnalysisMapBinding((ConstraintLayout) rootView,
          containerSurveyAnalysis);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
