/*
 * Keeps a ScrollView as the binding's root view and returns it from getRoot to satisfy the
 * ViewBinding interface.
 */
package com.beltara.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreferenceDialogNumberEdittextBinding implements ViewBinding {

    @NonNull
    private ScrollView rootView;

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

}
