// Stand-in for the views that kotlinx.android.synthetic made for layout activity_main_cal (its
// compiler plugin is gone): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_main_cal

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralleria.calendar.pro.R

val Activity.calendar_fab: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.calendar_fab)!!
val Activity.search_holder: View get() = findViewById<View>(R.id.search_holder)!!
val Activity.search_placeholder: TextView get() = findViewById<TextView>(R.id.search_placeholder)!!
val Activity.search_placeholder_2: TextView get() = findViewById<TextView>(R.id.search_placeholder_2)!!
val Activity.swipe_refresh_layout: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
