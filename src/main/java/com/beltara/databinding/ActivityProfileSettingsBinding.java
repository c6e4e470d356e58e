/*
 * Implements ViewBinding through getRoot alone, which returns the ConstraintLayout held in
 * rootView; no inflate, bind or child-view field is offered.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityProfileSettingsBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
