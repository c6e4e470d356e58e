/*
 * Binds the views of the activity_submit_poll layout to typed fields. Either inflate overload
 * inflates the layout and hands the root to bind. bind looks up seven ids in a fixed order and
 * builds the binding only if it finds all of them; otherwise it throws NullPointerException naming
 * the first absent id. The private constructor sets the public final fields once, so a binding
 * never changes after bind returns.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivitySubmitPollBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts it to ConstraintLayout, so a layout whose top-level
   * view has another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSubmitPoll;

  @NonNull
  public final ScrollView containerSubmitPoll;

  @NonNull
  public final RecyclerView rvPollOptions;

  @NonNull
  public final TextView tvAlreadySubmitted;

  @NonNull
  public final TextView tvPollQuestion;

  private ActivitySubmitPollBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSubmitPoll,
      @NonNull ScrollView containerSubmitPoll, @NonNull RecyclerView rvPollOptions,
      @NonNull TextView tvAlreadySubmitted, @NonNull TextView tvCreatedBy,
      @NonNull TextView tvOptions, @NonNull TextView tvPollQuestion) {
    this.rootView = rootView;
    this.btnSubmitPoll = btnSubmitPoll;
    this.containerSubmitPoll = containerSubmitPoll;
    this.rvPollOptions = rvPollOptions;
    this.tvAlreadySubmitted = tvAlreadySubmitted;
    this.tvPollQuestion = tvPollQuestion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubmitPollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubmitPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the root gets LayoutParams built by the
    // parent but is not attached. The root is attached only when attachToParent is true, and then
    // a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_submit_poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubmitPollBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below with its id.
    int id;
    // Labeled block: each lookup sets id before searching, so a break leaves id on the absent
    // view. The order is fixed, so if both tvCreatedBy and tvPollQuestion were absent, only
    // tvCreatedBy would be reported.
    missingId: {
      id = R.id.btnSubmitPoll;
      Button btnSubmitPoll = (Button) rootView.findViewById(id);
      if (btnSubmitPoll == null) {
        break missingId;
      }

      id = R.id.containerSubmitPoll;
      ScrollView containerSubmitPoll = (ScrollView) rootView.findViewById(id);
      if (containerSubmitPoll == null) {
        break missingId;
      }

      id = R.id.rvPollOptions;
      RecyclerView rvPollOptions = (RecyclerView) rootView.findViewById(id);
      if (rvPollOptions == null) {
        break missingId;
      }

      id = R.id.tvAlreadySubmitted;
      TextView tvAlreadySubmitted = (TextView) rootView.findViewById(id);
      if (tvAlreadySubmitted == null) {
        break missingId;
      }

      id = R.id.tvCreatedBy;
      TextView tvCreatedBy = (TextView) rootView.findViewById(id);
      if (tvCreatedBy == null) {
        break missingId;
      }

      id = R.id.tvOptions;
      TextView tvOptions = (TextView) rootView.findViewById(id);
      if (tvOptions == null) {
        break missingId;
      }

      id = R.id.tvPollQuestion;
      TextView tvPollQuestion = (TextView) rootView.findViewById(id);
      if (tvPollQuestion == null) {
        break missingId;
      }

      return new ActivitySubmitPollBinding((ConstraintLayout) rootView, btnSubmitPoll,
          containerSubmitPoll, rvPollOptions, tvAlreadySubmitted, tvCreatedBy, tvOptions,
          tvPollQuestion);
    }
    // This line is reached only through a break. getResourceName turns the int id into its
    // package:id/name form, such as one ending in id/btnSubmitPoll, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
