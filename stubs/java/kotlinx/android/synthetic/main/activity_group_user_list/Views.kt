// Stand-in for the views that kotlinx.android.synthetic made for layout activity_group_user_list
// (its compiler plugin is gone): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_group_user_list

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R

val Activity.groupListRecyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.groupListRecyclerView)!!
