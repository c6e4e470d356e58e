/*
 * Implements ViewBinding for a LinearLayout root; getRoot returns the rootView field and no child
 * views are looked up.
 */
package com.beltara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ListDropboxFilesBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
