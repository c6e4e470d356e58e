/*
 * Keeps an AndroidX CoordinatorLayout as the binding's root view and returns it from getRoot to
 * satisfy the ViewBinding interface.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class NotificationActivityBinding implements ViewBinding {

    @NonNull
    private CoordinatorLayout rootView;

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

}
