/*
 * Binds the iv_text_chart layout's RecyclerView and five text views to public final fields.
 * inflate inflates the layout unattached, optionally appends it to the parent, and passes the root
 * to bind, which can also wrap an existing view. bind treats the root itself as rlChartText, then
 * looks up the six children in order; the first missing one ends binding with a
 * NullPointerException that names its resource ID.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

/**
 * A view binding class for the {@link android.widget.RelativeLayout} layout file
 * {@code iv_text_chart.xml}.
 */
public final class IvTextChartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView responseRecyclerView;

  @NonNull
  public final TextView tvAverage;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvResponses;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView viewAllResponses;

  /**
   * rlChartText is taken as a parameter but not stored in any field.
   */
  private IvTextChartBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rlChartText,
      @NonNull RecyclerView responseList, @NonNull TextView averageText,
      @NonNull TextView questionText, @NonNull TextView responsesText, @NonNull TextView totalText,
      @NonNull TextView viewAllText) {
    this.rootView = rootView;
    this.responseRecyclerView = responseList;
    this.tvAverage = averageText;
    this.tvQuestion = questionText;
    this.tvResponses = responsesText;
    this.tvTotal = totalText;
    this.viewAllResponses = viewAllText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvTextChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps root as the layout root that bind casts; addView attaches it afterwards when
    // asked.
    View root = inflater.inflate(R.layout.iv_text_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvTextChartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as rlChartText, so this cast runs before any lookup and throws
      // ClassCastException on a root that is not a RelativeLayout, ahead of any missing-ID check.
      RelativeLayout rlChartText = (RelativeLayout) rootView;

      id = R.id.responseRecyclerView;
      RecyclerView responseList = rootView.findViewById(id);
      if (responseList == null) {
        break missingId;
      }

      id = R.id.tvAverage;
      TextView averageText = rootView.findViewById(id);
      if (averageText == null) {
        break missingId;
      }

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

      id = R.id.tvTotal;
      TextView totalText = rootView.findViewById(id);
      if (totalText == null) {
        break missingId;
      }

      // viewAllResponses is the last required view; reaching the return below means all six were
      // found.
      id = R.id.viewAllResponses;
      TextView viewAllText = rootView.findViewById(id);
      if (viewAllText == null) {
        break missingId;
      }

      return new IvTextChartBinding((RelativeLayout) rootView, rlChartText, responseList,
          averageText, questionText, responsesText, totalText, viewAllText);
    }
    // id holds the ID of the failed lookup, converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
