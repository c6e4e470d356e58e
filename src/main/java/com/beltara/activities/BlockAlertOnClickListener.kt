/*
 * Dialog click handler that dismisses the dialog whichever button index is pressed.
 */
package com.beltara.activities

import android.content.DialogInterface

object BlockAlertOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
