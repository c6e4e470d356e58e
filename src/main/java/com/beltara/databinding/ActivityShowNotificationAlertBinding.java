/*
 * Provides only the ViewBinding root: getRoot returns the ConstraintLayout held in rootView, and
 * there is no inflate, bind or child-view member.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityShowNotificationAlertBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
