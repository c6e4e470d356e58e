/*
 * Wraps the iv_bar_chart layout as a ViewBinding exposing its question and responses text views.
 * inflate builds the tree unattached and calls bind, which finds both children by id and throws
 * naming the first missing one.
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

import com.beltara.R;

public final class IvBarChartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvResponses;

  private IvBarChartBinding(@NonNull RelativeLayout rootView, @NonNull TextView questionText,
      @NonNull TextView responsesText) {
    this.rootView = rootView;
    this.tvQuestion = questionText;
    this.tvResponses = responsesText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvBarChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so bind receives the item root; when attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.iv_bar_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvBarChartBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Two lookups guard construction; if tvQuestion is absent, tvResponses is never searched and
    // the message names tvQuestion.
    missingId: {
      id = R.id.tvQuestion;
      TextView questionText = rootView.findViewById(id);
      if (questionText == null) {
        break missingId;
      }

      id = R.id.tvResponses;
      TextView responsesText = rootView.findViewById(id);
      if (responsesText == null) {
        break missingId;
      }

      // Casts the root itself; a root that is not a RelativeLayout throws ClassCastException here.
      return new IvBarChartBinding((RelativeLayout) rootView, questionText, responsesText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
