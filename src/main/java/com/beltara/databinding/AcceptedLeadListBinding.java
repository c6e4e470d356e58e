/*
 * Exposes a RelativeLayout as this view binding's root, returning whatever the private root field
 * holds.
 */
package com.beltara.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AcceptedLeadListBinding implements ViewBinding {
    @NonNull
    private RelativeLayout root;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }
}
