// Stand-in for the views that kotlinx.android.synthetic made for layout activity_company_invitation
// (its compiler plugin is gone): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_company_invitation

import android.app.Activity
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R

val Activity.tlCompanyInvitation: Toolbar get() = findViewById<Toolbar>(R.id.tlCompanyInvitation)!!
val Activity.rv_invite_list: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_invite_list)!!
val Activity.iv_no_data: ImageView get() = findViewById<ImageView>(R.id.iv_no_data)!!
