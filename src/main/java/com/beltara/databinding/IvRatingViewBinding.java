/*
 * Binds the iv_rating_view layout's RatingBar, RecyclerView and three text views to public final
 * fields. inflate inflates the layout without attaching, attaches it through addView when
 * requested, and then calls bind; bind also works on a view inflated elsewhere. bind searches for
 * the five children by ID in a fixed order, and the first missing one ends the search with a
 * NullPointerException naming its resource. The root must be a RelativeLayout for the final cast
 * to succeed.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

/**
 * A view binding class for the {@link android.widget.RelativeLayout} layout file
 * {@code iv_rating_view.xml}.
 */
public final class IvRatingViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView outOf;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final RecyclerView starList;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvResponses;

  /**
   * Private, so the only way in is bind, which passes views it has already checked to be non-null.
   */
  private IvRatingViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView outOfText,
      @NonNull RatingBar ratingBar, @NonNull RecyclerView starList,
      @NonNull TextView questionText, @NonNull TextView responsesText) {
    this.rootView = rootView;
    this.outOf = outOfText;
    this.ratingBar = ratingBar;
    this.starList = starList;
    this.tvQuestion = questionText;
    this.tvResponses = responsesText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvRatingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iv_rating_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvRatingViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the ID before searching so that a break leaves id pointing at the missing
    // view.
    missingId: {
      id = R.id.outOf;
      TextView outOfText = rootView.findViewById(id);
      if (outOfText == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      // The RecyclerView's ID is starRecyclerView while its field is named starList.
      id = R.id.starRecyclerView;
      RecyclerView starList = rootView.findViewById(id);
      if (starList == null) {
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

      return new IvRatingViewBinding((RelativeLayout) rootView, outOfText, ratingBar, starList,
          questionText, responsesText);
    }
    // getResourceName produces the package:type/name string used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
