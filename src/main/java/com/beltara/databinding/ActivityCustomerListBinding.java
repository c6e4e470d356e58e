/*
 * Binds the activity_customer_list layout's views to typed final fields so callers need no
 * repeated lookups. inflate builds the view tree and passes it to bind. bind looks up six required
 * children by ID in a fixed order and builds the binding only when all of them are found. If any
 * lookup returns null, bind throws a NullPointerException naming the first missing ID, so a layout
 * that drops or renames one of these views fails at bind time rather than on first use.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltara.R;

/**
 * Each instance wraps one inflated or already existing view tree, and its fields point into that
 * tree.
 */
public final class ActivityCustomerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton nearByFab;

  @NonNull
  public final ImageView noDataImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView customerList;

  @NonNull
  public final SearchView customerSearch;

  @NonNull
  public final TextView noDataText;

  /**
   * Private, so instances come only from bind, which passes a found view for every field.
   */
  private ActivityCustomerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton nearByFab, @NonNull ImageView noDataImage,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView customerList,
      @NonNull SearchView customerSearch, @NonNull TextView noDataText) {
    this.rootView = rootView;
    this.nearByFab = nearByFab;
    this.noDataImage = noDataImage;
    this.progressBar = progressBar;
    this.customerList = customerList;
    this.customerSearch = customerSearch;
    this.noDataText = noDataText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so parent only supplies layout params; attaching happens
    // through addView, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_customer_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerListBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, break leaves id holding the ID that was not found; reaching the return
    // means all six lookups succeeded.
    missingId: {
      id = R.id.fabNearBy;
      FloatingActionButton nearByFab = (FloatingActionButton) rootView.findViewById(id);
      if (nearByFab == null) {
        break missingId;
      }

      id = R.id.ivNoData;
      ImageView noDataImage = (ImageView) rootView.findViewById(id);
      if (noDataImage == null) {
        break missingId;
      }

      id = R.id.progressBarCustomerList;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvCustomer;
      RecyclerView customerList = (RecyclerView) rootView.findViewById(id);
      if (customerList == null) {
        break missingId;
      }

      id = R.id.searchCustomer;
      SearchView customerSearch = (SearchView) rootView.findViewById(id);
      if (customerSearch == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      TextView noDataText = (TextView) rootView.findViewById(id);
      if (noDataText == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityCustomerListBinding((ConstraintLayout) rootView, nearByFab, noDataImage,
          progressBar, customerList, customerSearch, noDataText);
    }
    // Turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
