/*
 * Toggles view visibility; hiding uses GONE, so hidden views take no layout space.
 */
package com.ralleria.calendar.pro.extensions

import android.view.View

fun View.beGone() {
    visibility = View.GONE
}

fun View.beVisible() {
    visibility = View.VISIBLE
}

fun View.beVisibleIf(beVisible: Boolean) = if (beVisible) beVisible() else beGone()

fun View.setVisibleIf(beVisible: Boolean) = beVisibleIf(beVisible)
