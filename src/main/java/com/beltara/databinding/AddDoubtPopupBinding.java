/*
 * Implements ViewBinding whose root is typed as ScrollView; getRoot returns the rootView field the
 * class keeps.
 */
package com.beltara.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AddDoubtPopupBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
