/*
 * Shows one poll question with its answer options and sends the user's chosen answer back to the
 * server. onCreate decrypts the stored access token and company id, then, once the activity is
 * started, fetches the details for the poll named by the pollId extra. The returned options both
 * fill the adapter and are kept in `options`. Taps in the list come back through onOptionSelected,
 * which records selectedPosition and reveals the submit button; the click handler then reads
 * options[selectedPosition] to build the answer. Both requests map status codes the same way: 401
 * logs out, 406 goes to the privacy policy update, 412 and 500 show the server's "message", and
 * anything else shows a generic error.
 */
package com.beltara.activities

import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.adapter.SubmitPollAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivitySubmitPollBinding
import com.beltara.models.Option
import com.beltara.models.ResponseSubmitPoll
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableTouch
import com.beltara.utils.enableTouch
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class SubmitPollActivity : AppCompatActivity(), SubmitPollAdapter.Interaction {

    private lateinit var vbSubmitPoll: ActivitySubmitPollBinding
    private lateinit var sessionManager: SessionManager
    private lateinit var apiService: ApiService
    private lateinit var submitPollAdapter: SubmitPollAdapter
    /**
     * Index into options of the chosen answer; it starts at 0 and changes only through
     * onOptionSelected.
     */
    private var selectedPosition: Int = 0
    private lateinit var mLayoutManager: LinearLayoutManager
    private var companyId = ""
    private var accessToken = ""
    private var pollId: String = ""
    /**
     * Replaced by the fetched list, so the submit handler indexes the same list the adapter
     * displays.
     */
    private var options: ArrayList<Option> = arrayListOf()

    /**
     * Runs the default back handling, then plays a slide-out-to-the-right exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vbSubmitPoll = ActivitySubmitPollBinding.inflate(layoutInflater)
        setContentView(vbSubmitPoll.root)
        sessionManager = SessionManager(this)

        // FLAG_SECURE stops screenshots and screen recording of this window while the session
        // setting is off.
        if (!sessionManager.screenshotEnabled) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // When the extra is absent, pollId keeps its initial value and is still sent in both
        // request bodies.
        if (intent.hasExtra("pollId")) {
            pollId = intent.getStringExtra("pollId")!!
        }

        apiService = APIClient.getClient(this).create(ApiService::class.java)

        // Each value is stored Base64-encoded next to its own Base64 IV and decrypted under its
        // own alias. Any exception is only printed, so a failure leaves the field at its initial
        // value for both requests.
        try {
            val deCryptor = DeCryptor()
            accessToken = deCryptor.decryptData("accessToken", Base64.decode(sessionManager.accessToken, Base64.DEFAULT), Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT))
            companyId = deCryptor.decryptData("companyId", Base64.decode(sessionManager.companyId, Base64.DEFAULT), Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The activity is the adapter's Interaction, so row selections arrive in onOptionSelected.
        submitPollAdapter = SubmitPollAdapter(this)
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        vbSubmitPoll.rvPollOptions.apply {
            layoutManager = mLayoutManager
            adapter = submitPollAdapter
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
        }

        // Connectivity is checked once; when offline, only a message is shown and the poll is not
        // loaded again in this instance.
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // launchWhenStarted suspends the block until the lifecycle reaches STARTED, so the
            // view updates below run while the screen is visible.
            lifecycleScope.launchWhenStarted {
                val jsonObject = JSONObject()
                jsonObject.put("pollId", pollId)
                val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                // Only IOException, a transport failure, is caught here; the block then ends after
                // showing the message.
                val pollDetails: Response<ResponseSubmitPoll> = try {
                    apiService.fetchPollDetails(companyId, body, "Bearer $accessToken")
                } catch (e: IOException) {
                    Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                    return@launchWhenStarted
                }
                if (pollDetails.isSuccessful) {
                    val fetchedPollDetails = pollDetails.body()
                    if (fetchedPollDetails != null) {
                        // Clears the old list object before the field is pointed at the response's
                        // list.
                        options.clear()
                        vbSubmitPoll.tvPollQuestion.text = fetchedPollDetails.response.question
                        options = fetchedPollDetails.response.options
                        visibleView(vbSubmitPoll.containerSubmitPoll)
                        hideView(vbSubmitPoll.tvAlreadySubmitted)
                        submitPollAdapter.submitList(fetchedPollDetails.response.options)
                    } else {
                        Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                    }
                } else if (pollDetails.errorBody() != null) {
                    // A failed response with an error body is dispatched by HTTP status.
                    val code = pollDetails.code()
                    when (code) {
                        401 -> {
                            Util.logout(this@SubmitPollActivity, pollDetails.errorBody()!!.string())
                        }
                        // For 412 and 500, the server's message replaces the whole poll container,
                        // so the user sees the reason instead of options.
                        412, 500 -> {
                            val errorBody = pollDetails.errorBody()
                            if (errorBody != null) {
                                val response = JSONObject(errorBody.string())
                                val message = response.getString("message")
                                hideView(vbSubmitPoll.containerSubmitPoll)
                                visibleView(vbSubmitPoll.tvAlreadySubmitted)
                                vbSubmitPoll.tvAlreadySubmitted.text = message
                            }
                        }
                        406 -> {
                            Util.updatePrivacyPolicy(this@SubmitPollActivity, pollDetails.errorBody()!!.string())
                        }
                        else -> {
                            Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                        }
                    }
                } else {
                    Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                }
            }
        } else {
            Util.displayMessage(getString(R.string.no_internet_connection), this)
        }

        // Hiding the button first stops a second tap while a request is pending; each path that
        // neither finishes nor logs out or opens the privacy update shows it again so the user can
        // retry.
        vbSubmitPoll.btnSubmitPoll.setOnClickListener { button ->
            hideView(button)
            if (ConnectionUtil.isNetworkAvailable(this)) {
                // Input stays blocked for the whole request; every response branch below calls
                // enableTouch before updating the UI.
                disableTouch(this)
                lifecycleScope.launch {
                    val details = JSONObject()
                    details.put("pollId", pollId)
                    // Example: if the user tapped the third row, selectedPosition is 2, so the
                    // body carries options[2].choice and options[2].indexNo.
                    details.put("answer", options[selectedPosition].choice)
                    details.put("indexNo", options[selectedPosition].indexNo)
                    val body = details.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val submitPoll: Response<ResponseBody> = try {
                        apiService.submitPoll(companyId, body, "Bearer $accessToken")
                    } catch (e: IOException) {
                        enableTouch(this@SubmitPollActivity)
                        visibleView(button)
                        Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                        return@launch
                    }

                    // A successful body must be JSON with a "message" field; it is shown, and the
                    // one-second delay keeps it visible before finish closes the screen.
                    if (submitPoll.isSuccessful) {
                        enableTouch(this@SubmitPollActivity)
                        val submitPollResponse = submitPoll.body()
                        if (submitPollResponse != null) {
                            val message = JSONObject(submitPollResponse.string()).getString("message")
                            Util.displayMessage(message, this@SubmitPollActivity)
                            delay(1000)
                            finish()
                        } else Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                    } else {
                        enableTouch(this@SubmitPollActivity)
                        if (submitPoll.errorBody() != null) {
                            // Same status mapping as the fetch, except that 412 and 500 show the
                            // server message through Util.displayMessage instead of replacing the
                            // poll.
                            when (submitPoll.code()) {
                                401 -> {
                                    Util.logout(this@SubmitPollActivity, submitPoll.errorBody()!!.string())
                                }
                                412, 500 -> {
                                    // The button is restored before parsing, so the user can pick
                                    // again and resubmit.
                                    visibleView(button)
                                    val errorBody = submitPoll.errorBody()
                                    if (errorBody != null) {
                                        val message = JSONObject(errorBody.string()).getString("message")
                                        Util.displayMessage(message, this@SubmitPollActivity)
                                    }
                                }
                                406 -> {
                                    Util.updatePrivacyPolicy(this@SubmitPollActivity, submitPoll.errorBody()!!.string())
                                }
                                else -> {
                                    visibleView(button)
                                    Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                                }
                            }
                        } else {
                            // Failure with no error body gets the generic message, and the button
                            // returns for another attempt.
                            visibleView(button)
                            Util.displayMessage(getString(R.string.something_went_wrong), this@SubmitPollActivity)
                            enableTouch(this@SubmitPollActivity)
                        }
                    }
                }
            } else {
                // Offline at tap time: the button comes back at once, because no request was
                // started.
                visibleView(button)
                Util.displayMessage(getString(R.string.no_internet_connection), this@SubmitPollActivity)
                enableTouch(this)
            }
        }
    }

    /**
     * Defers entirely to the default; no menu is inflated here.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed so it gets the same exit animation as
        // the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the adapter on each selection; the first selection reveals the submit button, and
     * the stored position decides which option the submit handler sends.
     */
    override fun onOptionSelected(position: Int, item: Option) {
        visibleView(vbSubmitPoll.btnSubmitPoll)
        if (selectedPosition != position) {
            selectedPosition = position
        }
    }
}
