/*
 * Implements ViewBinding with getRoot alone, which returns the RelativeLayout held in rootView;
 * there is no inflate or bind method.
 */
package com.beltara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityStopOperationBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
