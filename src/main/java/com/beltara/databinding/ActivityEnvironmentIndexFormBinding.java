/*
 * Implements ViewBinding for a layout with a ScrollView root; getRoot returns the stored rootView
 * field as is.
 */
package com.beltara.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityEnvironmentIndexFormBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
