/*
 * Implements ViewBinding with a ConstraintLayout root, returned from getRoot as the rootView
 * field; declares no inflate, bind or constructor.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityAddVideoParticipantBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
