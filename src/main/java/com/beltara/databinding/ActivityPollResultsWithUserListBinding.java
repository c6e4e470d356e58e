/*
 * Binds the poll responses list layout, with its RecyclerView and two TextViews, to typed fields.
 * inflate builds R.layout.activity_poll_results_with_user_list and passes the root to bind. bind
 * checks each child id in order and throws with the first absent id's resource name; otherwise it
 * builds the instance through the private constructor.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivityPollResultsWithUserListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvUserResponses;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final TextView txtResponses;

  /**
   * Only bind calls this; tvNoData and txtResponses share a type, so their argument order at the
   * call site must match.
   */
  private ActivityPollResultsWithUserListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvUserResponses, @NonNull TextView tvNoData,
      @NonNull TextView txtResponses) {
    this.rootView = rootView;
    this.rvUserResponses = rvUserResponses;
    this.tvNoData = tvNoData;
    this.txtResponses = txtResponses;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPollResultsWithUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPollResultsWithUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attachToParent true requires a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.activity_poll_results_with_user_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPollResultsWithUserListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A missing view breaks to the throw with id still naming it, and later lookups are skipped.
    missingId: {
      id = R.id.rvUserResponses;
      RecyclerView rvUserResponses = rootView.findViewById(id);
      if (rvUserResponses == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      TextView tvNoData = rootView.findViewById(id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.txtResponses;
      TextView txtResponses = rootView.findViewById(id);
      if (txtResponses == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityPollResultsWithUserListBinding((ConstraintLayout) rootView,
          rvUserResponses, tvNoData, txtResponses);
    }
    // Example: an absent rvUserResponses stops at the first lookup, and the message ends with
    // package:id/rvUserResponses.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
