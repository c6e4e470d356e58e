package com.ralleria.calendar.pro.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ralleria.calendar.pro.models.RadioItem

/**
 * A single-choice dialog, shown at once; picking an item closes it and passes the item's value to
 * the callback.
 */
class RadioGroupDialog(val activity: Activity, val items: ArrayList<RadioItem>, val checkedItemId: Int = -1, val callback: (newValue: Any) -> Unit) {
    private val dialog: AlertDialog

    init {
        val titles = items.map { it.title }.toTypedArray()
        dialog = AlertDialog.Builder(activity)
            .setSingleChoiceItems(titles, items.indexOfFirst { it.id == checkedItemId }) { dialog, which ->
                dialog.dismiss()
                callback(items[which].value)
            }
            .create()
        dialog.show()
    }
}
