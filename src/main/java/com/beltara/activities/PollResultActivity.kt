/*
 * Shows the results of one poll and lets the poll's creator change its auto-publish setting.
 * onCreate reads the poll id, creator and screen type from the launching intent, decrypts the
 * stored token and company id, then fetches the results to fill the question, vote count and
 * option list. The fetched due date sets pollExpired, which, with the creator check and the screen
 * type, decides whether the auto-publish switch is shown and enabled, and what state it starts in.
 * Flipping the switch goes through onCheckedChanged, which sends the new value to the server; the
 * listener is detached whenever code sets the switch, so only user taps send requests. Both
 * requests handle server errors the same way: 401 logs out, 406 starts the privacy policy update,
 * 412 and 500 show the server's message, and anything else shows a generic message.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.beltara.R
import com.beltara.adapter.PollResultAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityPollResultBinding
import com.beltara.models.PollResponseX
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableToggle
import com.beltara.utils.disableView
import com.beltara.utils.enableToggle
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The activity is itself the switch's listener, so the same object is detached and reattached
 * whenever the switch state is set from code.
 */
class PollResultActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var sessionManager: SessionManager
    private lateinit var apiService: ApiService
    private lateinit var pollResultAdapter: PollResultAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var pollResultBinding: ActivityPollResultBinding
    /**
     * Stays false until the results fetch succeeds; onCheckedChanged reads it to lock the switch
     * after a successful publish on an expired poll.
     */
    private var pollExpired: Boolean = false
    /**
     * Filled by the results fetch; the user-response button does nothing while it is still empty.
     */
    private var pollResponses = ArrayList<PollResponseX>()
    /**
     * Defaults are kept when the matching intent extra or decryption is missing; userId is later
     * compared with createdBy ignoring case.
     */
    private var pollId: String = ""
    private var createdBy: String = ""
    private var userId: String = ""
    private var companyId: String = ""
    private var accessToken: String = ""
    private var pollType: String = ""

    // dueDate is given in seconds
    private fun isDueDatePassed(dueDate: Long): Boolean {
        // Compares the current epoch milliseconds with the due date converted from seconds.
        val now = Calendar.getInstance()
        // Example: a dueDate of 1_700_000_000 becomes 1_700_000_000_000 ms, and the poll counts as
        // expired only once the clock is strictly past that instant.
        val timestamp = dueDate * 1000
        return now.timeInMillis > timestamp
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the closing transition uses these animations: the screen below stays
        // still while this one slides out to the right.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Launched in lifecycleScope on the main thread, so the coroutine is cancelled if the
        // activity is destroyed and it can update views directly.
        lifecycleScope.launch(Dispatchers.Main) {
            // The body is {"pollId": <id>, "autoPublish": <new switch state>}.
            val request = JSONObject()
            request.put("pollId", pollId)
            request.put("autoPublish", isChecked)
            val requestBody = request.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val publishResultResponse = try {
                apiService.publishPollResult(
                    companyId,
                    requestBody,
                    "Bearer $accessToken"
                )
            } catch (e: IOException) {
                // The request did not complete, so the switch goes back to its previous state
                // without firing the listener.
                pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(null)
                // Example: a tap that turned the switch on (isChecked true) but failed in transit
                // sets it back to off.
                pollResultBinding.switchAutoPublish.isChecked = !isChecked
                pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(this@PollResultActivity)
                Util.displayMessage(
                    getString(R.string.something_went_wrong),
                    this@PollResultActivity
                )
                return@launch
            }
            // After a successful change on an expired poll the switch is disabled, so the setting
            // cannot be changed again on this screen.
            if (publishResultResponse.isSuccessful) {
                if (pollExpired)
                    disableView(pollResultBinding.switchAutoPublish)
                // Shows the server's own response text rather than a local string.
                Util.displayMessage(publishResultResponse.body()!!.response, this@PollResultActivity)
            } else {
                if (publishResultResponse.errorBody() != null) {
                    // Error handling is chosen by HTTP status, and only when the server sent an
                    // error body.
                    when (publishResultResponse.code()) {
                        401 -> {
                            // The raw error body text is handed to logout unparsed.
                            Util.logout(this@PollResultActivity, publishResultResponse.errorBody()!!.string())
                        }

                        // The error body is parsed as JSON and its "message" field is shown, for
                        // example {"message": "..."} displays the text inside the quotes.
                        412, 500 -> {
                            if (publishResultResponse.errorBody() != null)
                                Util.displayMessage(
                                    JSONObject(publishResultResponse.errorBody()!!.string()).getString(
                                        "message"
                                    ),
                                    this@PollResultActivity
                                )
                        }

                        // The raw error body is passed on to start the privacy policy update flow.
                        406 -> {
                            Util.updatePrivacyPolicy(
                                this@PollResultActivity,
                                publishResultResponse.errorBody()!!.string()
                            )
                        }

                        else -> {
                            // Any other status with an error body falls back to the generic
                            // message.
                            Util.displayMessage(
                                getString(R.string.something_went_wrong),
                                this@PollResultActivity
                            )
                        }
                    }
                } else {
                    // An unsuccessful response without an error body also gets the generic
                    // message.
                    Util.displayMessage(
                        getString(R.string.something_went_wrong),
                        this@PollResultActivity
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pollResultBinding = ActivityPollResultBinding.inflate(layoutInflater)
        setContentView(pollResultBinding.root)
        sessionManager = SessionManager(this)
        // FLAG_SECURE stops screenshots and keeps the window content off non-secure displays, such
        // as the recent-apps thumbnail.
        if (!sessionManager.screenshotEnabled)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )

        // Each extra is read only if present, so a missing one leaves the field at its default.
        if (intent.hasExtra("pollId")) {
            pollId = intent.getStringExtra("pollId")!!
        }
        if (intent.hasExtra("createdBy")) {
            createdBy = intent.getStringExtra("createdBy")!!
        }
        if (intent.hasExtra("pollType")) {
            pollType = intent.getStringExtra("pollType")!!
        }
        // The signed-in user's id is read from the "user_info" preferences and later compared with
        // createdBy to decide whether the switch may be shown.
        userId = PrefsUtil.fetchPrefString(this, "user_info", "user_id")

        // apiService has to exist before either request runs, because both the fetch below and
        // onCheckedChanged use it.
        val retrofit = APIClient.getClient(this)
        apiService = retrofit.create(ApiService::class.java)

        // Each secret is stored as Base64 ciphertext plus a Base64 IV. Both are decoded and then
        // decrypted under the name given as the first argument. Any exception is only printed.
        // Because the steps run in order, a failure on the access token also leaves companyId
        // undecrypted.
        try {
            val decryptor = DeCryptor()
            val ivAccessToken =
                android.util.Base64.decode(sessionManager.accessTokenIV, android.util.Base64.DEFAULT)
            val encodedAccessToken =
                android.util.Base64.decode(sessionManager.accessToken, android.util.Base64.DEFAULT)
            accessToken = decryptor.decryptData("accessToken", encodedAccessToken, ivAccessToken)

            val ivCompanyId =
                android.util.Base64.decode(sessionManager.companyIdIV, android.util.Base64.DEFAULT)
            val encodedCompanyId =
                android.util.Base64.decode(sessionManager.companyId, android.util.Base64.DEFAULT)
            companyId = decryptor.decryptData("companyId", encodedCompanyId, ivCompanyId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        pollResultAdapter = PollResultAdapter()
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Vertical list with dividers; setHasFixedSize tells RecyclerView that content changes do
        // not resize the list itself.
        pollResultBinding.rvPollResult.apply {
            layoutManager = this@PollResultActivity.layoutManager
            adapter = pollResultAdapter
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                DividerItemDecoration(
                    this@PollResultActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        // Connectivity is checked only once, at creation. When offline, a message is shown,
        // nothing is fetched and the switch keeps its layout state.
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // launchWhenStarted holds the block until the activity is at least STARTED, and
            // suspends it while below that state.
            lifecycleScope.launchWhenStarted {
                val request = JSONObject()
                request.put("pollId", pollId)
                val requestBody = request.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType())

                // A transport failure shows the generic message and leaves the screen unfilled.
                val voteResponse = try {
                    apiService.fetchPollResult(
                        companyId,
                        requestBody,
                        "Bearer $accessToken"
                    )
                } catch (e: IOException) {
                    Util.displayMessage(
                        getString(R.string.something_went_wrong),
                        this@PollResultActivity
                    )
                    return@launchWhenStarted
                }
                if (voteResponse.isSuccessful) {
                    if (voteResponse.body() != null) {
                        val pollResponse = voteResponse.body()!!
                        pollResultBinding.tvPollQuestion.text =
                            pollResponse.response.question
                        // Must be set before the switch logic below, which branches on it.
                        pollExpired = isDueDatePassed(pollResponse.response.dueDate)
                        // The colon label string is followed directly by the total with no
                        // separator; a total of 12 appends "12" to the label.
                        pollResultBinding.tvCount.text = String.format(
                            Locale.getDefault(),
                            "%s%d",
                            getString(R.string.str_colon),
                            pollResponse.response.totalVotes
                        )
                        // Kept for the user-response button, which hands this list to the next
                        // screen.
                        pollResponses = pollResponse.response.pollResponse
                        val autoPublish = pollResponse.response.autoPublish
                        // The switch is handled only on the "PollDetails" screen (any case) and
                        // hidden elsewhere. On that screen, it is handled only when the signed-in
                        // user is the creator; for anyone else it stays as laid out. Expired and
                        // auto-published: disabled. Expired and not published: enabled and off.
                        // Not expired: enabled, matching autoPublish.
                        if (pollType.equals("PollDetails", true)) {
                            if (userId.equals(createdBy, true)) {
                                if (pollExpired) {
                                    if (autoPublish)
                                        disableToggle(pollResultBinding.switchAutoPublish)
                                    else {
                                        visibleView(pollResultBinding.switchAutoPublish)
                                        enableToggle(pollResultBinding.switchAutoPublish)
                                        // Detaching the listener first keeps this programmatic
                                        // state from sending a publish request through
                                        // onCheckedChanged.
                                        pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(
                                            null
                                        )
                                        pollResultBinding.switchAutoPublish.isChecked = false
                                        pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(
                                            this@PollResultActivity
                                        )
                                    }
                                } else {
                                    if (autoPublish) {
                                        visibleView(pollResultBinding.switchAutoPublish)
                                        enableToggle(pollResultBinding.switchAutoPublish)
                                        pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(
                                            null
                                        )
                                        // For an open poll the switch mirrors the server's
                                        // autoPublish value, here true; the branch below sets
                                        // false.
                                        pollResultBinding.switchAutoPublish.isChecked = true
                                        pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(
                                            this@PollResultActivity
                                        )
                                    } else {
                                        visibleView(pollResultBinding.switchAutoPublish)
                                        enableToggle(pollResultBinding.switchAutoPublish)
                                        pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(
                                            null
                                        )
                                        pollResultBinding.switchAutoPublish.isChecked = false
                                        pollResultBinding.switchAutoPublish.setOnCheckedChangeListener(
                                            this@PollResultActivity
                                        )
                                    }
                                }
                            }
                        } else
                            hideView(pollResultBinding.switchAutoPublish)

                        // With anonymous voting, the per-user response button is hidden.
                        if (pollResponse.response.anonymousVoting) {
                            hideView(pollResultBinding.btnUserResponse)
                        } else {
                            visibleView(pollResultBinding.btnUserResponse)
                        }
                        // The adapter receives the same list object stored in pollResponses.
                        pollResultAdapter.submitList(pollResponse.response.pollResponse)
                    } else {
                        Util.displayMessage(
                            getString(R.string.something_went_wrong),
                            this@PollResultActivity
                        )
                    }
                } else {
                    // Same status handling as onCheckedChanged: 401 logs out, 412 and 500 show the
                    // server message, 406 starts the privacy flow, and anything else shows the
                    // generic text.
                    if (voteResponse.errorBody() != null) {
                        when (voteResponse.code()) {
                            401 -> {
                                Util.logout(this@PollResultActivity, voteResponse.errorBody()!!.string())

                            }

                            412, 500 -> {
                                if (voteResponse.errorBody() != null)
                                    Util.displayMessage(
                                        JSONObject(voteResponse.errorBody()!!.string()).getString(
                                            "message"
                                        ),
                                        this@PollResultActivity
                                    )
                            }

                            406 -> {
                                Util.updatePrivacyPolicy(
                                    this@PollResultActivity,
                                    voteResponse.errorBody()!!.string()
                                )
                            }

                            else -> {
                                Util.displayMessage(
                                    getString(R.string.something_went_wrong),
                                    this@PollResultActivity
                                )
                            }
                        }
                    } else {
                        Util.displayMessage(
                            getString(R.string.something_went_wrong),
                            this@PollResultActivity
                        )
                    }
                }
            }
        } else {
            // No request is made offline; the question, count and list stay empty.
            Util.displayMessage(getString(R.string.no_internet_connection), this)
        }

        pollResultBinding.btnUserResponse.setOnClickListener {
            // Guards against taps made before the fetch has filled the list.
            if (pollResponses.isNotEmpty()) {
                val activityIntent =
                    Intent(this@PollResultActivity, PollResultsWithUserListActivity::class.java)
                // The option list travels to the next screen under the "Options" key.
                activityIntent.putExtra("Options", pollResponses)
                startActivity(activityIntent)
                // Finishing here means going back from the user list does not return to this
                // screen.
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow takes the same path as the back key, so it plays the same
            // slide-out animation.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
