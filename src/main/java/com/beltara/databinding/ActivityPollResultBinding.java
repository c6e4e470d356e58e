/*
 * Gives typed access to the poll result layout's widgets. inflate builds
 * R.layout.activity_poll_result and passes the root to bind. bind looks up each child id in order
 * and throws naming the first one absent; only a complete lookup reaches the private constructor.
 * The resulting fields are final and non-null, and getRoot returns the ConstraintLayout root.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivityPollResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUserResponse;

  @NonNull
  public final RecyclerView rvPollResult;

  @NonNull
  public final SwitchCompat switchAutoPublish;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvPollQuestion;

  /**
   * Private, with bind as the only caller, passing its checked views positionally; the TextView
   * arguments share a type, so their order at the call site must match this list.
   */
  private ActivityPollResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnUserResponse, @NonNull RecyclerView rvPollResult,
      @NonNull SwitchCompat switchAutoPublish, @NonNull TextView tvCount,
      @NonNull TextView tvPollQuestion, @NonNull TextView tvResponses) {
    this.rootView = rootView;
    this.btnUserResponse = btnUserResponse;
    this.rvPollResult = rvPollResult;
    this.switchAutoPublish = switchAutoPublish;
    this.tvCount = tvCount;
    this.tvPollQuestion = tvPollQuestion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPollResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: there is no parent, so no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPollResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.activity_poll_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPollResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A null lookup exits the block to the throw with id still set to it, and later lookups are
    // skipped.
    missingId: {
      id = R.id.btnUserResponse;
      Button btnUserResponse = rootView.findViewById(id);
      if (btnUserResponse == null) {
        break missingId;
      }

      id = R.id.rvPollResult;
      RecyclerView rvPollResult = rootView.findViewById(id);
      if (rvPollResult == null) {
        break missingId;
      }

      // findViewById infers its return type from the assignment, so an id that resolves to a view
      // other than a SwitchCompat throws ClassCastException here instead of yielding null.
      id = R.id.switchAutoPublish;
      SwitchCompat switchAutoPublish = rootView.findViewById(id);
      if (switchAutoPublish == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = rootView.findViewById(id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvPollQuestion;
      TextView tvPollQuestion = rootView.findViewById(id);
      if (tvPollQuestion == null) {
        break missingId;
      }

      id = R.id.tvResponses;
      TextView tvResponses = rootView.findViewById(id);
      if (tvResponses == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout.
      return new ActivityPollResultBinding((ConstraintLayout) rootView, btnUserResponse,
          rvPollResult, switchAutoPublish, tvCount, tvPollQuestion, tvResponses);
    }
    // Example: if every view but tvResponses is found, id ends as R.id.tvResponses and the message
    // names package:id/tvResponses.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
