/*
 * Lists poll results passed in through the Options intent extra, keeping only options that got at
 * least one user response. onCreate inflates the binding and blocks screenshots unless the session
 * allows them. Only when the extra is present does it build the adapter and call
 * refreshResponseList, which switches between the list and a no-data message. Back navigation,
 * from the key or the toolbar home button, exits with a slide-out-right animation.
 */
package com.beltara.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.beltara.R
import com.beltara.adapter.PollResultOptionsAdapter
import com.beltara.databinding.ActivityPollResultsWithUserListBinding
import com.beltara.models.PollResponseX
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import com.beltara.utils.SessionManager

class PollResultsWithUserListActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPollResultsWithUserListBinding
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPollResultsWithUserListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sessionManager = SessionManager(this)
        if (!sessionManager.screenshotEnabled) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Without the extra, the adapter stays null and refreshResponseList never runs, so the
        // layout keeps its default visibility.
        if (intent != null && intent.hasExtra("Options")) {
            // The cast accepts a null list, but the !! then throws if the extra holds null.
            pollResponses = (intent.getSerializableExtra("Options") as ArrayList<PollResponseX>?)!!
            optionsAdapter = PollResultOptionsAdapter()
            refreshResponseList()
        }
    }

    private var optionsAdapter: PollResultOptionsAdapter? = null
    private var pollResponses: ArrayList<PollResponseX> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshResponseList() {
        binding.rvUserResponses.adapter = optionsAdapter
        binding.rvUserResponses.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Options whose userResponses is null or empty are dropped; for example, options with 2, 0
        // and null responses leave one row.
        val filterData = pollResponses.filter { it.userResponses?.isNotEmpty() == true }
        if (filterData.isEmpty()) {
            binding.rvUserResponses.hideView()
            binding.txtResponses.hideView()
            binding.tvNoData.visibleView()
        } else {
            binding.tvNoData.hideView()
            binding.rvUserResponses.visibleView()
            binding.txtResponses.visibleView()
            optionsAdapter?.submitList(filterData)
            optionsAdapter?.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Sends the toolbar home button through onBackPressed so both exits use the same
                // transition.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
