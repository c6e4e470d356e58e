/*
 * Binds the check icon and option text of the iv_submit_poll layout, whose root is a FrameLayout.
 * inflate inflates unattached, optionally adds the root to the parent, and calls bind; bind looks
 * up the two children by ID in order and throws a NullPointerException naming the first one
 * missing.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

/**
 * A view binding class for the {@link android.widget.FrameLayout} layout file
 * {@code iv_submit_poll.xml}.
 */
public final class IvSubmitPollBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView checkedIcon;

  @NonNull
  public final TextView optionText;

  private IvSubmitPollBinding(@NonNull FrameLayout rootView, @NonNull ImageView checkedIcon,
      @NonNull TextView optionText) {
    this.rootView = rootView;
    this.checkedIcon = checkedIcon;
    this.optionText = optionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvSubmitPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps root as the FrameLayout root itself, which bind casts; attaching
    // happens only via addView.
    View root = inflater.inflate(R.layout.iv_submit_poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvSubmitPollBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the ID that was searched.
    missingId: {
      id = R.id.ivChecked;
      ImageView checkedIcon = rootView.findViewById(id);
      if (checkedIcon == null) {
        break missingId;
      }

      id = R.id.tvOptionPoll;
      TextView optionText = rootView.findViewById(id);
      if (optionText == null) {
        break missingId;
      }

      // Both views were found; the cast throws ClassCastException if the root is not a
      // FrameLayout.
      return new IvSubmitPollBinding((FrameLayout) rootView, checkedIcon, optionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
