package com.ralleria.calendar.pro.files

import android.os.Build

// Content-triggered jobs (CalDAVUpdateListener) need Android 7.
fun isSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

// Runs the action on a new background thread.
fun runAsync(action: () -> Unit) {
    Thread(action).start()
}
