/*
 * Wraps the iv_poll_result layout, holding a progress bar and three text views as final fields set
 * once in the private constructor. inflate builds the view tree unattached, optionally appends it
 * to the parent, then calls bind; bind also accepts a view inflated elsewhere. Lookups run in
 * field order, and the first ID that cannot be found aborts the bind with a NullPointerException
 * carrying that ID's resource name.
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
 * {@code iv_poll_result.xml}.
 */
public final class IvPollResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar optionPercent;

  @NonNull
  public final TextView tvOption;

  @NonNull
  public final TextView tvOptionCount;

  @NonNull
  public final TextView tvPercent;

  /**
   * Private, so instances come only from bind, which passes only views it has already found in the
   * view tree.
   */
  private IvPollResultBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar optionPercentBar, @NonNull TextView optionText,
      @NonNull TextView optionCountText, @NonNull TextView percentText) {
    this.rootView = rootView;
    this.optionPercent = optionPercentBar;
    this.tvOption = optionText;
    this.tvOptionCount = optionCountText;
    this.tvPercent = percentText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvPollResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iv_poll_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvPollResultBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first so the code after the block can report exactly which view was
    // missing.
    missingId: {
      id = R.id.optionPercent;
      ProgressBar optionPercentBar = rootView.findViewById(id);
      if (optionPercentBar == null) {
        break missingId;
      }

      id = R.id.tvOption;
      TextView optionText = rootView.findViewById(id);
      if (optionText == null) {
        break missingId;
      }

      id = R.id.tvOptionCount;
      TextView optionCountText = rootView.findViewById(id);
      if (optionCountText == null) {
        break missingId;
      }

      id = R.id.tvPercent;
      TextView percentText = rootView.findViewById(id);
      if (percentText == null) {
        break missingId;
      }

      return new IvPollResultBinding((RelativeLayout) rootView, optionPercentBar, optionText,
          optionCountText, percentText);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message, and
    // throws Resources.NotFoundException if the ID is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
