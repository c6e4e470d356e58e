/*
 * Lets the user set the question and placeholder text of a customer-selection survey field, and
 * returns them to the calling screen. onCreate restores the session, decrypts the access token and
 * company id, reads the field's position and FormModel from the intent, fills the inputs, then
 * starts fetchCustomerList. That request runs on an IO coroutine and fills customerList and
 * customerListString on the main thread. The done menu item accepts only a non-empty question and
 * a loaded customer list, then sendResult packs the values into a RESULT_OK intent and finishes.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.beltara.R
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivitySurveyCustomerBinding
import com.beltara.models.FormModel
import com.beltara.models.Message
import com.beltara.models.SurveyCustomerModel
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableTouch
import com.beltara.utils.enableTouch
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SurveyCustomerActivity: AppCompatActivity() {

    private val vbSurveyCustomerActivity: ActivitySurveyCustomerBinding by lazy {
        ActivitySurveyCustomerBinding.inflate(layoutInflater)
    }
    private lateinit var sessionManager: SessionManager
    private lateinit var apiInterface: ApiService
    private var accessToken: String = ""
    private var companyId: String = ""
    /**
     * Stays -1 unless the intent carries "position"; sendResult passes it back unchanged in the
     * result.
     */
    private var position = -1
    private lateinit var formModel: FormModel

    /**
     * Filled together with customerListString, one entry per customer in the response; the done
     * handler checks only customerListString.
     */
    private lateinit var customerList: MutableList<Message>
    private lateinit var customerListString: MutableList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vbSurveyCustomerActivity.root)

        sessionManager = SessionManager(this)
        // When the session disallows screenshots, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if (!sessionManager.screenshotEnabled) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        customerList = ArrayList()
        customerListString = ArrayList()

        apiInterface = APIClient
            .getClient(this)
            .create(ApiService::class.java)

        // If either decryption throws, the stack trace is printed and that field keeps its empty
        // default, which is then used for the request.
        try {
            val deCryptor = DeCryptor()
            accessToken = deCryptor.decryptData(
                "accessToken",
                Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT),
            )
            companyId = deCryptor.decryptData(
                "companyId",
                Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT),
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (intent.hasExtra("position")) {
            position = intent.getIntExtra("position", -1)
        }

        // Callers must supply "model", because formModel is read below and in sendResult with no
        // initialization check.
        if (intent.hasExtra("model")) {
            formModel = intent.getSerializableExtra("model") as FormModel
        }

        val arrayType = resources.getStringArray(R.array.arr_type)

        title = "Add customer selection"

        // Empty stored values leave the inputs at their layout defaults instead of clearing them.
        if (formModel.questionValue.isNotEmpty()) {
            vbSurveyCustomerActivity.edtQuestion.setText(formModel.questionValue)
        }

        if (formModel.placeHolder.isNotEmpty()) {
            vbSurveyCustomerActivity.edtPlaceHolder.setText(formModel.placeHolder)
        }


        // Runs once per onCreate. The lists are never cleared, so another call would append
        // duplicate customers.
        fetchCustomerList()
    }

    /**
     * Posts {"requestedFor":"allCustomer"} with the company id and a "Bearer <token>" header.
     * Touch stays disabled and the spinner shows until a branch below restores them on the main
     * thread.
     */
    private fun fetchCustomerList() {
        if (ConnectionUtil.isNetworkAvailable(this)) {

            visibleView(vbSurveyCustomerActivity.customerPro)
            disableTouch(this)

            // The network call runs on IO. Every view change is moved to Main with withContext,
            // because views may only be touched on the UI thread.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val postData = JSONObject()
                    postData.put("requestedFor", "allCustomer")
                    val body =
                        postData.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    val resp = apiInterface.listCustomers(
                        companyId,
                        body,
                        "Bearer $accessToken"
                    )

                    if (resp.isSuccessful) {
                        resp.body()?.let {
                            withContext(Dispatchers.Main) {
                                // Hide the loading progress bar.
                                hideView(vbSurveyCustomerActivity.customerPro)
                                enableTouch(this@SurveyCustomerActivity)

                                // Reading the body consumes it. The text is parsed into a
                                // JSONObject and serialized again for Gson, so invalid JSON throws
                                // and lands in the catch block.
                                val jsonString = it.string()
                                val jobj = JSONObject(jsonString)
                                val customerModel = Gson().fromJson(
                                    jobj.toString(),
                                    SurveyCustomerModel::class.java
                                )
                                val detail = customerModel.message
                                // Names go into customerListString in response order, matching the
                                // Message objects in customerList.
                                if (detail.isNotEmpty()) {
                                    hideView(vbSurveyCustomerActivity.errLayout)
                                    for (message in detail) {
                                        customerList.add(message)
                                        customerListString.add(message.name)
                                    }
                                } else {
                                    // An empty customer list shows the error layout, and the done
                                    // check then refuses to submit.
                                    visibleView(vbSurveyCustomerActivity.errLayout)
                                    vbSurveyCustomerActivity.errMsg.setText(
                                        resources.getString(R.string.str_not_allowed_customer)
                                    )
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            // Hide the loading progress bar
                            hideView(vbSurveyCustomerActivity.customerPro)
                            enableTouch(this@SurveyCustomerActivity)
                        }

                        // 500 and 412 show the "message" field of the error JSON. 406 and 401 pass
                        // the raw error text, or an empty string when there is none, to the
                        // privacy-policy and logout helpers. Any other code only hides the
                        // spinner.
                        when (resp.code()) {
                            500, 412 -> {
                                resp.errorBody()?.let {
                                    val jObjError = JSONObject(it.string())
                                    Util.displayMessage(
                                        jObjError.getString("message"),
                                        this@SurveyCustomerActivity
                                    )
                                }
                            }

                            406 -> { // privacy policy updated
                                Util.updatePrivacyPolicy(
                                    this@SurveyCustomerActivity,
                                    if (resp.errorBody() != null) resp.errorBody()!!.string() else ""
                                )
                            }

                            401 -> { // un-authorized
                                Util.logout(
                                    this@SurveyCustomerActivity,
                                    if (resp.errorBody() != null) resp.errorBody()!!.string() else ""
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Covers network failures and JSON parse errors. The UI is unlocked again and
                    // the list stays as it was, often empty, which blocks the done action.
                    withContext(Dispatchers.Main) {
                        // Hide the loading progress bar
                        hideView(vbSurveyCustomerActivity.customerPro)
                        enableTouch(this@SurveyCustomerActivity)
                    }

                    e.printStackTrace()
                }
            }
        } else {
            // When offline, no request is sent and customerListString stays empty, so done keeps
            // showing the not-allowed message.
            Util.displayMessage(
                getString(R.string.no_internet_connection),
                this
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.survey_icon_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.doneIcon -> {
                Util.hideKeyboard(this)
                // Only the question is required. An empty placeholder is accepted and returned as
                // an empty string.
                if (vbSurveyCustomerActivity.edtQuestion.text!!.isEmpty()) {
                    Util.displayMessage(
                        getString(R.string.enter_question),
                        this
                    )
                    // Each failed check shows a message and returns without finishing, so the user
                    // can correct the input and press done again.
                    return super.onOptionsItemSelected(item)
                }

                if (customerListString.isEmpty()) {
                    Util.displayMessage(
                        getString(R.string.str_not_allowed_customer),
                        this
                    )
                    return super.onOptionsItemSelected(item)
                }

                sendResult()
                return super.onOptionsItemSelected(item)
            }

            android.R.id.home -> {
                // Back navigation finishes without calling setResult, so the caller receives
                // RESULT_CANCELED and the field is left unchanged.
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns the edited field. isRequired is always "required", and formType is copied from the
     * incoming model, not chosen here. For example, position 3 with question "Pick a customer"
     * comes back as position=3, question="Pick a customer", placeholder text, "required" and the
     * original formType, followed by finish().
     */
    private fun sendResult() {
        val intent = Intent()
        intent.putExtra("position", position)
        intent.putExtra("question", vbSurveyCustomerActivity.edtQuestion.text.toString())
        intent.putExtra("placeHolder", vbSurveyCustomerActivity.edtPlaceHolder.text.toString())
        intent.putExtra("isRequired", "required")
        intent.putExtra("formType", formModel.formType)
        setResult(RESULT_OK, intent)
        finish()
    }

}
