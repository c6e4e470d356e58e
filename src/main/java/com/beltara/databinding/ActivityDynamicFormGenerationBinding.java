/*
 * Implements ViewBinding for a layout with a LinearLayout root; getRoot returns the stored
 * rootView field as is.
 */
package com.beltara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityDynamicFormGenerationBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
