/*
 * A singleton dialog click handler whose onClick ignores both the dialog and the chosen item.
 */
package com.beltara.activities

import android.content.DialogInterface

object UploadOptionsClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // No action on click
    }
}
