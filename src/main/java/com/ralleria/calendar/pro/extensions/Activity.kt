package com.ralleria.calendar.pro.extensions

import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AppCompatActivity

// The action bar in the primary colour, the window in the background colour.
fun AppCompatActivity.updateColors() {
    supportActionBar?.setBackgroundDrawable(ColorDrawable(config.primaryColor))
    window.decorView.setBackgroundColor(config.backgroundColor)
}
