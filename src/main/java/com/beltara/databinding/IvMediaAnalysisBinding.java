/*
 * Binds three text views of the iv_media_analysis layout to typed fields. inflate inflates without
 * attaching, adds the root to the parent when asked, and delegates to bind, which can also wrap an
 * existing view. bind resolves the three children by ID in order and stops at the first missing
 * one, throwing a NullPointerException that names it.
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

/**
 * A view binding class for the {@link android.widget.RelativeLayout} layout file
 * {@code iv_media_analysis.xml}.
 */
public final class IvMediaAnalysisBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvResponses;

  @NonNull
  public final AppCompatTextView viewOnGalleryText;

  private IvMediaAnalysisBinding(@NonNull RelativeLayout rootView, @NonNull TextView questionText,
      @NonNull TextView responsesText, @NonNull AppCompatTextView viewOnGalleryText) {
    this.rootView = rootView;
    this.tvQuestion = questionText;
    this.tvResponses = responsesText;
    this.viewOnGalleryText = viewOnGalleryText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvMediaAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps root equal to the inflated layout
    // root, which bind later casts to RelativeLayout.
    View root = inflater.inflate(R.layout.iv_media_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvMediaAnalysisBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the shared error path; reaching the return
    // means all three views were found.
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

      id = R.id.viewOnGallery;
      AppCompatTextView viewOnGalleryText = rootView.findViewById(id);
      if (viewOnGalleryText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout.
      return new IvMediaAnalysisBinding((RelativeLayout) rootView, questionText, responsesText,
          viewOnGalleryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
