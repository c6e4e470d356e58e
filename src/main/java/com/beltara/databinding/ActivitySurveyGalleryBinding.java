/*
 * Implements ViewBinding through getRoot, which returns the CoordinatorLayout stored in rootView;
 * there is no inflate, bind or child-view field.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivitySurveyGalleryBinding implements ViewBinding {
  @NonNull
  private CoordinatorLayout rootView;

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
