/*
 * Keeps a FrameLayout as the binding's root view and returns it from getRoot to satisfy the
 * ViewBinding interface.
 */
package com.beltara.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ParticipantViewPrimaryBinding implements ViewBinding {

    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
