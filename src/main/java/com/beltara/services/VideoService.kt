/*
 * Runs as a lifecycle-aware service driven by the "videoActivity" extra: "onConnected" moves it to
 * the foreground with a RoomNotification notification, "onDisconnected" stops it.
 */
package com.beltara.services

import android.content.Intent
import androidx.lifecycle.LifecycleService
import com.beltara.utils.RoomNotification

class VideoService : LifecycleService() {

    /**
     * A null intent keeps the previous value; a missing extra resets it to empty, which matches
     * neither branch.
     */
    private var intentString: String? = ""

    private fun bindRoomEvents() {

        // Tested first, so a value holding both words takes the foreground path.
        if (intentString!!.contains("onConnected")) {
            val roomNotificationHelper = RoomNotification(this)
            startForeground(
                1,
                roomNotificationHelper.buildNotification("")
            )
        } else if (intentString!!.contains("onDisconnected")) {
            stopSelf()
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        intent?.let {
            intentString = it.getStringExtra("videoActivity") ?: ""
        }
        bindRoomEvents()
        return START_NOT_STICKY
    }

}
