/*
 * Shared base for the app's screens. It blocks screenshots when the session disables them and,
 * while the screen is started, listens for broadcasts from within the app on the
 * DASHBOARD_ACTIVITY action. The broadcast's type extra picks one of three reactions: a one-time
 * new-lead dialog, launching the incoming call screen, or a one-time role transfer dialog. The two
 * flags keep each dialog from stacking when the same broadcast arrives again.
 */
package com.beltara.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.beltara.R
import com.beltara.fragments.TransferTeamAdminRoleUserDialog
import com.beltara.utils.SessionManager

abstract class BaseActivity : AppCompatActivity() {

    private val sessionManager by lazy {
        SessionManager(this)
    }

    /**
     * Each flag is set when its dialog opens and is never cleared here, so each dialog appears at
     * most once per activity instance.
     */
    private var leadDialogEnabled = true
    private var transferDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE also hides the window content in the recent apps view.
        if (sessionManager.screenshotEnabled.not()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the calls paired; unregistering
        // a receiver that is not registered throws IllegalArgumentException. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(
            this,
            notificationReceiver,
            IntentFilter("DASHBOARD_ACTIVITY"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(notificationReceiver)
    }

    /**
     * Runs on the main thread, so the flag checks and dialog creation need no locking.
     */
    private val notificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The comparison ignores case and returns false for a missing type, so such a
            // broadcast falls through every branch and does nothing.
            if ("SYSTEM_NOTIFICATION_TYPE".equals(
                    intent.getStringExtra("type"),
                    ignoreCase = true
                )
            ) {
                if (leadDialogEnabled) {
                    leadDialogEnabled = false
                    AlertDialog.Builder(
                        this@BaseActivity, R.style.AlertDialogTheme
                    )
                        .setTitle(R.string.new_lead_assigned)
                        .setPositiveButton(getString(R.string.view)) { _: DialogInterface?, _: Int ->
                            startActivity(
                                Intent(
                                    this@BaseActivity,
                                    LeadInvitationActivity::class.java
                                )
                            )
                        }
                        .setNegativeButton(getString(R.string.Cancel)) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        }.setCancelable(false).show()
                }
            } else if ("VIDEO_CALL".equals(
                    intent.getStringExtra("type"),
                    ignoreCase = true
                )
            ) {
                val accessToken = intent.getStringExtra("accessToken")
                val roomName = intent.getStringExtra("room")
                val groupName = intent.getStringExtra("groupName")
                val groupId = intent.getStringExtra("groupId")
                // isAdmin defaults to false when the extra is absent.
                val isAdmin = intent.getBooleanExtra("isAdmin", false)
                val senderUserName = intent.getStringExtra("senderUserName")
                val callId = intent.getStringExtra("callId")
                val incomingCallIntent =
                    Intent(this@BaseActivity, IncomingCallActivity::class.java)
                // Every extra is copied as read, so a missing string extra is forwarded as null;
                // notificationId is always 0.
                incomingCallIntent.putExtra("accessToken", accessToken)
                incomingCallIntent.putExtra("room", roomName)
                incomingCallIntent.putExtra("groupName", groupName)
                incomingCallIntent.putExtra("notificationId", 0)
                incomingCallIntent.putExtra("groupId", groupId)
                incomingCallIntent.putExtra("isAdmin", isAdmin)
                incomingCallIntent.putExtra("senderUserName", senderUserName)
                incomingCallIntent.putExtra("callId", callId)
                startActivity(incomingCallIntent)
            } else if ("TRANSFER_TA_ROLE".equals(
                    intent.getStringExtra("type"),
                    ignoreCase = true
                )
            ) {
                if (!transferDialogShown) {
                    transferDialogShown = true
                    // Only STATUS is passed on to the dialog, which cannot be dismissed by back or
                    // by a touch outside it.
                    val bundle = Bundle()
                    bundle.putString(
                        "STATUS",
                        intent.getStringExtra("STATUS")
                    )
                    val dialogFragment = TransferTeamAdminRoleUserDialog()
                    dialogFragment.isCancelable = false
                    //Set Argument
                    dialogFragment.arguments = bundle
                    dialogFragment.show(supportFragmentManager, "")
                }
            }
        }
    }
}
