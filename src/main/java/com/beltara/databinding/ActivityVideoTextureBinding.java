/*
 * Implements ViewBinding with a FrameLayout root, returned unchanged by getRoot from the private
 * rootView field it keeps.
 */
package com.beltara.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityVideoTextureBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
