/*
 * Wraps the iv_address_analysis layout as a ViewBinding holding an AppCompatTextView under the id
 * mapView plus question and responses text views. inflate creates the view detached and defers to
 * bind, which finds the three children by id and throws on the first one missing.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class IvAddressAnalysisBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind casts the findViewById result to AppCompatTextView on assignment, so a different view
   * type under the mapView id throws ClassCastException in bind.
   */
  @NonNull
  public final AppCompatTextView mapView;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvResponses;

  private IvAddressAnalysisBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView mapView, @NonNull TextView questionText,
      @NonNull TextView responsesText) {
    this.rootView = rootView;
    this.mapView = mapView;
    this.tvQuestion = questionText;
    this.tvResponses = responsesText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvAddressAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so bind sees the item root; the parent is added to only when
    // attachToParent is true and must then be non-null.
    View root = inflater.inflate(R.layout.iv_address_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvAddressAnalysisBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mapView;
      AppCompatTextView mapView = rootView.findViewById(id);
      if (mapView == null) {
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

      return new IvAddressAnalysisBinding((RelativeLayout) rootView, mapView, questionText,
          responsesText);
    }
    // Reached only through a break, when id holds the id whose lookup returned null, e.g.
    // tvResponses if mapView and tvQuestion were both found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
