/*
 * Returns the RelativeLayout kept in rootView from getRoot, the only ViewBinding member here;
 * there is no inflate or bind method.
 */
package com.beltara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySurveyDetailsBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
