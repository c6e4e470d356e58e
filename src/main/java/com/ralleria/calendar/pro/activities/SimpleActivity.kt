package com.ralleria.calendar.pro.activities

import android.graphics.Color
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the module's screens.
 */
open class SimpleActivity : AppCompatActivity() {

    // Tints the menu icons white for the coloured action bar.
    fun updateMenuItemColors(menu: Menu?) {
        if (menu == null) {
            return
        }
        for (i in 0 until menu.size()) {
            menu.getItem(i).icon?.setTint(Color.WHITE)
        }
    }
}
