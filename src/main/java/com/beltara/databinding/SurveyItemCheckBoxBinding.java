/*
 * Holds a RelativeLayout in rootView and hands it back unchanged from getRoot, satisfying the
 * ViewBinding contract.
 */
package com.beltara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SurveyItemCheckBoxBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
