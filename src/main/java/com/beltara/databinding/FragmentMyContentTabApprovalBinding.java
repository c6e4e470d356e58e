/*
 * View binding over a layout with a FrameLayout root; getRoot returns the stored rootView field
 * unchanged.
 */
package com.beltara.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentMyContentTabApprovalBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
