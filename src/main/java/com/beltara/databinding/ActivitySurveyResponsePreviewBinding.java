/*
 * Implements ViewBinding with a LinearLayout root; getRoot hands back the rootView field as it is
 * stored.
 */
package com.beltara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySurveyResponsePreviewBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
