/*
 * Implements ViewBinding for one layout by returning the stored CoordinatorLayout root from
 * getRoot; it holds no child view fields.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class IndividualChatLayoutBinding implements ViewBinding {
  @NonNull
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

}
