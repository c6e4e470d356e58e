/*
 * Implements ViewBinding for one layout by returning the held LinearLayout root from getRoot, with
 * no other view references.
 */
package com.beltara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GroupinfoLongpressBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
