/*
 * Implements ViewBinding with a WebView root; getRoot returns the stored rootView field unchanged.
 */
package com.beltara.databinding;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySurveyPreviewWebViewBinding implements ViewBinding {
  @NonNull
  private WebView rootView;

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }
}
