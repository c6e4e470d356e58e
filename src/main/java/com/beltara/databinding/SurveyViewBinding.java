/*
 * Holds a LinearLayout in rootView and hands it back unchanged from getRoot, as ViewBinding
 * requires.
 */
package com.beltara.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SurveyViewBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
