/*
 * Satisfies ViewBinding by returning the ConstraintLayout in rootView from getRoot, with no
 * inflate, bind or child-view members.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivitySecuritySettingsBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
