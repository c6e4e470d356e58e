/*
 * Shows a blocking screen when the plan has expired. Back presses are swallowed, and screenshots
 * are blocked unless the session allows them. The only action opens a company-switch dialog. The
 * message shown depends on whether the stored role_id equals Admin, ignoring case.
 */
package com.beltara.activities

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.beltara.R
import com.beltara.dialog.CompanySwitchList
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import java.util.Locale

class PlanExpireActivity : AppCompatActivity() {

    private lateinit var sessionManager: SessionManager

    /**
     * Left empty so the back key does not close this screen.
     */
    override fun onBackPressed() {
        // disabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_expire)
        sessionManager = SessionManager(this@PlanExpireActivity)
        if (!sessionManager.screenshotEnabled) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        findViewById<Button>(R.id.btnSwitchTeam).setOnClickListener {
            val switchFrag = CompanySwitchList()
            val bundle = Bundle()
            // Tags the dialog with the screen that opened it, under the key comingFrom.
            bundle.putString("comingFrom", "Plan Expired")
            switchFrag.arguments = bundle
            switchFrag.show(supportFragmentManager, "")
        }

        // Both sides are upper-cased with the default locale, so admin or ADMIN both pick the
        // admin text, and any other role picks the user text.
        val content: String? = if (PrefsUtil.fetchPrefString(this, "user_info", "role_id")
                .uppercase(Locale.getDefault()) == "Admin".uppercase(Locale.getDefault())
        ) {
            getString(R.string.your_plan_is_expired_admin)
        } else {
            getString(R.string.your_plan_is_expired_user)
        }
        val contentTextView = findViewById<TextView>(R.id.tvContent)
        contentTextView.text = content
    }
}
