/*
 * View binding over a layout with a DrawerLayout root; getRoot returns the stored rootView field
 * unchanged.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

public final class DashboardCustombarBinding implements ViewBinding {
  @NonNull
  private DrawerLayout rootView;

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }
}
