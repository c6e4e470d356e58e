/*
 * Binds a progress bar and two text views of the iv_rating_survey layout to final fields. inflate
 * inflates the layout unattached, optionally adds it to the parent, then calls bind, which can
 * equally wrap an existing view. bind looks up the children in order and throws a
 * NullPointerException naming the first ID it cannot find.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

/**
 * A view binding class for the {@link android.widget.RelativeLayout} layout file
 * {@code iv_rating_survey.xml}.
 */
public final class IvRatingSurveyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar starProgressBar;

  @NonNull
  public final TextView percentageText;

  @NonNull
  public final TextView starText;

  private IvRatingSurveyBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar starProgressBar, @NonNull TextView percentageText,
      @NonNull TextView starText) {
    this.rootView = rootView;
    this.starProgressBar = starProgressBar;
    this.percentageText = percentageText;
    this.starText = starText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvRatingSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attachment so root is the layout root itself; addView attaches it afterwards
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.iv_rating_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvRatingSurveyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The looked-up IDs all end in 5 while the field names drop that suffix.
      id = R.id.starProgressbar5;
      ProgressBar starProgressBar = rootView.findViewById(id);
      if (starProgressBar == null) {
        break missingId;
      }

      id = R.id.tvPercentage5;
      TextView percentageText = rootView.findViewById(id);
      if (percentageText == null) {
        break missingId;
      }

      id = R.id.tvStar5;
      TextView starText = rootView.findViewById(id);
      if (starText == null) {
        break missingId;
      }

      return new IvRatingSurveyBinding((RelativeLayout) rootView, starProgressBar, percentageText,
          starText);
    }
    // Reached only via break, with id set to the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
