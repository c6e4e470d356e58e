/*
 * Binds the iv_poll_users layout: a RecyclerView and three text views become public fields, while
 * containerDetails is looked up but not stored. inflate inflates the layout unattached, adds it to
 * the parent on request, and forwards the root to bind. bind checks each required child in turn
 * and throws a NullPointerException naming the first missing ID; only a root that is a
 * RelativeLayout can be bound.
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
 * {@code iv_poll_users.xml}.
 */
public final class IvPollUsersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvItemUsers;

  @NonNull
  public final TextView tvOptionCount;

  @NonNull
  public final TextView tvOptionIndex;

  @NonNull
  public final TextView tvOptionValue;

  /**
   * containerDetails and containerWrapper are accepted from bind's lookups but not assigned to any
   * field.
   */
  private IvPollUsersBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerDetails, @NonNull RelativeLayout containerWrapper,
      @NonNull RecyclerView usersList, @NonNull TextView optionCountText,
      @NonNull TextView optionIndexText, @NonNull TextView optionValueText) {
    this.rootView = rootView;
    this.rvItemUsers = usersList;
    this.tvOptionCount = optionCountText;
    this.tvOptionIndex = optionIndexText;
    this.tvOptionValue = optionValueText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvPollUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so root is the layout root that bind expects; addView then
    // attaches it when requested.
    View root = inflater.inflate(R.layout.iv_poll_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvPollUsersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.containerDetails;
      RelativeLayout containerDetails = rootView.findViewById(id);
      if (containerDetails == null) {
        break missingId;
      }

      // The root itself serves as containerWrapper, so no lookup is made and the cast fails with
      // ClassCastException on a root that is not a RelativeLayout.
      RelativeLayout containerWrapper = (RelativeLayout) rootView;

      id = R.id.rv_item_users;
      RecyclerView usersList = rootView.findViewById(id);
      if (usersList == null) {
        break missingId;
      }

      id = R.id.tv_option_count;
      TextView optionCountText = rootView.findViewById(id);
      if (optionCountText == null) {
        break missingId;
      }

      id = R.id.tv_option_index;
      TextView optionIndexText = rootView.findViewById(id);
      if (optionIndexText == null) {
        break missingId;
      }

      id = R.id.tv_option_value;
      TextView optionValueText = rootView.findViewById(id);
      if (optionValueText == null) {
        break missingId;
      }

      return new IvPollUsersBinding((RelativeLayout) rootView, containerDetails, containerWrapper,
          usersList, optionCountText, optionIndexText, optionValueText);
    }
    // id still holds the ID of the lookup that failed, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
