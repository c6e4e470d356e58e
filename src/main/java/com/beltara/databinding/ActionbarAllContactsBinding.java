/*
 * Exposes a CoordinatorLayout as this view binding's root, returning whatever the private root
 * field holds from getRoot.
 */
package com.beltara.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActionbarAllContactsBinding implements ViewBinding {
    @NonNull
    private CoordinatorLayout root;

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }
}
