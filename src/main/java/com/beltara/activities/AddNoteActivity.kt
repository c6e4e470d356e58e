/*
 * Lets the user write a note for a customer and posts it to the server, closing the screen on
 * success. onCreate decrypts the stored access token and company id into fields and reads the
 * customer id from the launching intent. The save button runs submitNote, which rejects an empty
 * note, and addNoteRequest then sends the JSON body in a lifecycle-bound coroutine. The response
 * code decides the outcome: a server message and finish, logout, a privacy policy update, or an
 * error message.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityAddNoteBinding
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class AddNoteActivity : BaseActivity(), View.OnClickListener {

    private val activityAddNoteBinding by lazy {
        ActivityAddNoteBinding.inflate(layoutInflater)
    }
    private val sessionManager by lazy { SessionManager(this) }
    private val apiInterface by lazy {
        APIClient.createServerRetrofit(this).create(ApiService::class.java)
    }
    /**
     * Set in onCreate and read by addNoteRequest; each keeps its initial value if its source is
     * absent or decryption throws.
     */
    private var customerId = ""
    private var companyId = ""
    private var accessToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityAddNoteBinding.root)
        try {
            val deCryptor = DeCryptor()
            // Each value is stored Base64-encoded next to a Base64 IV under its own key name, and
            // both are decoded before decryptData. One exception skips the rest, so a failure on
            // the token also leaves companyId unset.
            accessToken =
                deCryptor.decryptData(
                    "accessToken",
                    Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                    Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
                )
            companyId =
                deCryptor.decryptData(
                    "companyId",
                    Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                    Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = getIntent()
        if (intent != null) {
            // The extra is read only when present; otherwise customerId keeps its initial value
            // and is sent as is.
            if (intent.hasExtra("customer_id")) {
                customerId = intent.getStringExtra("customer_id")!!
            }
        }
        activityAddNoteBinding.btnSave.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home triggers the back action, but the method still falls through to the superclass
        // result.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v === activityAddNoteBinding.btnSave) {
            submitNote()
        }
    }

    private fun submitNote() {
        val note = activityAddNoteBinding.edtNoteDesc.text.toString()
        // Only a zero length is rejected, so a note made only of spaces passes and is sent.
        if (note.length == 0) {
            Util.displayMessage(getString(R.string.error_note_empty), this)
            return
        }
        addNoteRequest(note)
    }

    private fun addNoteRequest(note: String) {
        // Without a network the call returns silently and shows no message.
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // lifecycleScope cancels this coroutine when the activity is destroyed, which is why
            // CancellationException is rethrown below.
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val msgBody = JSONObject()
                    msgBody.put("customerId", customerId)
                    msgBody.put("notes", note)
                    val body =
                        msgBody.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val response = apiInterface.addCustomerNote(companyId, body, "Bearer $accessToken")
                    if (response.isSuccessful) {
                        // A successful response with no body shows nothing and leaves the screen
                        // open.
                        response.body()?.let {
                            val responseObj = JSONObject(it.string())
                            Util.displayMessage(
                                responseObj.getString("message"),
                                this@AddNoteActivity
                            )
                            // The activity finishes 300 ms after the server message is shown; if
                            // it is destroyed meanwhile, the delay throws CancellationException.
                            delay(300)
                            finish()
                        }
                    } else {
                        // Codes 401 and 406 pass the raw error body, or an empty string when it is
                        // absent, to Util; any code other than 412 or 500 ends here without a
                        // message.
                        if (response.code() == 401) {
                            Util.logout(this@AddNoteActivity, response.errorBody()?.string() ?: "")
                        } else if (response.code() == 406) {
                            Util.updatePrivacyPolicy(
                                this@AddNoteActivity,
                                response.errorBody()?.string() ?: ""
                            )
                        } else {
                            response.errorBody()?.let { errorBody ->
                                if (response.code() == 412 || response.code() == 500) {
                                    // The error body must be JSON with a "message" field; anything
                                    // else throws and ends in the generic message below.
                                    Util.displayMessage(
                                        JSONObject(errorBody.string()).getString("message"),
                                        this@AddNoteActivity
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Rethrowing lets cancellation end the coroutine instead of being reported as
                    // a failure; every other exception, JSON parse errors included, shows the
                    // generic message.
                    if (e is CancellationException) throw e
                    e.printStackTrace()
                    Util.displayMessage(getString(R.string.something_went_wrong), this@AddNoteActivity)
                }
            }
        }
    }
}
