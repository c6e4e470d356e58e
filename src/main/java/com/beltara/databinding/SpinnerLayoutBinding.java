/*
 * Holds a single TextView as the binding's root and hands it back through getRoot, as ViewBinding
 * requires.
 */
package com.beltara.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SpinnerLayoutBinding implements ViewBinding {

    @NonNull
    private TextView rootView;

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

}
