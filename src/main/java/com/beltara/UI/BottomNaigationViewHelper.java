/*
 * Sets a bottom navigation view's inner menu view to always label its items, then rebuilds the
 * menu so the existing item views pick up the change.
 */
package com.beltara.UI;

import android.annotation.SuppressLint;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * this is the helper class for disabling BottomNavigationView ShiftingMode
 */
public class BottomNaigationViewHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // This assumes the first child is the menu view; if it is not, the cast fails.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        // 1: always show labels
        menuView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        menuView.buildMenuView();
    }
}
