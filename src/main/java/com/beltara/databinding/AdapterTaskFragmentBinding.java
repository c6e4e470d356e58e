/*
 * Implements ViewBinding with a CardView root; getRoot returns the stored rootView field and
 * performs no inflation or lookups.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class AdapterTaskFragmentBinding implements ViewBinding {
  @NonNull
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
