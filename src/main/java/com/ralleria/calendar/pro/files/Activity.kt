/*
 * Sets the action bar's title or subtitle; if the activity has no action bar, nothing happens.
 */
package com.ralleria.calendar.pro.files

import androidx.appcompat.app.AppCompatActivity

fun setActionBarTitle(activity: AppCompatActivity, title: String) {
    activity.supportActionBar?.title = title
}

fun setActionBarSubtitle(activity: AppCompatActivity, subtitle: String) {
    activity.supportActionBar?.subtitle = subtitle
}
