/*
 * A singleton dialog click handler that dismisses the clicked dialog, whichever button was
 * pressed.
 */
package com.beltara.activities

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
