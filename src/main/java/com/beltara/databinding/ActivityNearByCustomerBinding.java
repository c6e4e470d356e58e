/*
 * Binds the activity_near_by_customer layout, whose root must be a ConstraintLayout holding a
 * FrameLayout with ID containerCustomers. bind checks that this container exists, throws a
 * NullPointerException naming its ID if it does not, and otherwise wraps the root. inflate builds
 * the tree with attachToParent false and adds it to parent afterwards only when asked.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivityNearByCustomerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  // The container only has to exist; it is not kept.
  private ActivityNearByCustomerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout customersContainer) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNearByCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNearByCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_near_by_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNearByCustomerBinding bind(@NonNull View rootView) {
    FrameLayout customersContainer = (FrameLayout) rootView.findViewById(R.id.containerCustomers);
    if (customersContainer == null) {
      String missingId = rootView.getResources().getResourceName(R.id.containerCustomers);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the layout's root is not a ConstraintLayout.
    return new ActivityNearByCustomerBinding((ConstraintLayout) rootView, customersContainer);
  }
}
