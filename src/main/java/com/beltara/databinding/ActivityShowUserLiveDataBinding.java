/*
 * Provides only the ViewBinding root: getRoot returns the CoordinatorLayout held in rootView, with
 * no inflate, bind or child-view members.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityShowUserLiveDataBinding implements ViewBinding {
  @NonNull
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

}
