/*
 * Shows the analysis of one survey as a vertical list, using the survey id and name from the
 * launching Intent. onCreate must run in order: it reads the extras, restores the access token and
 * company id from SessionManager, builds the adapter, then starts the request. The request runs on
 * the IO dispatcher. Each UI change switches back to Main. On success, the fields of the first
 * component in the response are added to surveyFields and handed to the adapter.
 */
package com.beltara.activities

import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.beltara.R
import com.beltara.adapter.SurveyAnalysisAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivitySurveyAnalysisBinding
import com.beltara.models.SurveyAnalysisField
import com.beltara.models.SurveyAnalysisModel
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableTouch
import com.beltara.utils.enableTouch
import com.beltara.utils.hideView
import com.beltara.utils.showSnackBar
import com.beltara.utils.visibleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SurveyAnalysisActivity : AppCompatActivity(), SurveyAnalysisAdapter.Interaction {
    private lateinit var sessionManager: SessionManager
    private lateinit var apiService: ApiService
    private lateinit var adapter: SurveyAnalysisAdapter
    /**
     * Holds the fields taken from the response. The same list instance is passed to
     * adapter.submitList.
     */
    private lateinit var surveyFields: ArrayList<SurveyAnalysisField>

    /**
     * These are nullable because getStringExtra can return null even when the extra key is
     * present.
     */
    private var surveyId: String? = ""
    private var surveyName: String? = ""
    private var companyId = ""
    private var accessToken = ""

    private val binding by lazy{
        ActivitySurveyAnalysisBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        sessionManager = SessionManager(this)

        surveyFields = ArrayList()

        // FLAG_SECURE blocks screenshots and screen recording of this window whenever the session
        // setting is off.
        if (!sessionManager.screenshotEnabled){
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        if (intent.hasExtra("surveyId"))
            surveyId = intent.getStringExtra("surveyId")

        if (intent.hasExtra("surveyName"))
            surveyName = intent.getStringExtra("surveyName")

        title = "Analytics - $surveyName"

        apiService = APIClient.getClient(this).create(ApiService::class.java)

        // If Base64 decoding or decryption throws, the stack trace is printed and the request
        // still goes ahead. Any value not yet assigned keeps its empty default. For example, if
        // companyId fails after accessToken succeeds, only the token is filled.
        try {
            // On API 23+ the stored credentials are Base64-encoded ciphertext with a separate IV
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                val cryptoObj = DeCryptor()

                accessToken = cryptoObj.decryptData(
                    "accessToken",
                    Base64.decode(sessionManager.accessToken, Base64.DEFAULT),
                    Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
                )

                companyId = cryptoObj.decryptData(
                    "companyId",
                    Base64.decode(sessionManager.companyId, Base64.DEFAULT),
                    Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
                )

            } else {
                // On API 22 and below, the stored values are used directly as plain text.
                accessToken = sessionManager.accessToken
                companyId = sessionManager.companyId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This must come before loadSurveyAnalysis. The success path calls adapter.submitList, and
        // reaching a lateinit adapter that was never set would throw.
        setupRecyclerView()

        loadSurveyAnalysis()
    }

    private fun setupRecyclerView() {
        adapter = SurveyAnalysisAdapter(this)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.surveyList.apply {
            layoutManager = manager
            this.adapter = this@SurveyAnalysisActivity.adapter
            itemAnimator = DefaultItemAnimator()
        }
    }

    private fun loadSurveyAnalysis() {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            visibleView(binding.proAnalysis)
            disableTouch(this)
            // The progress view is shown and touch is disabled first. Every result path below
            // re-enables touch.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // For surveyId "42" the body is {"surveyId":"42"}. With a null surveyId,
                    // org.json's put removes the key, so the body becomes {}.
                    val jsonObject1 = JSONObject()
                    jsonObject1.put("surveyId", surveyId)
                    val body = jsonObject1.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())

                    // The token is sent as "Bearer " plus the decrypted value, next to the company
                    // id and the JSON body.
                    val response = apiService
                        .analyzeSurvey(companyId, body, "Bearer " + accessToken)
                    if (response.isSuccessful){
                        withContext(Dispatchers.Main) {
                            // The UI is unlocked before parsing. If parsing then throws, the catch
                            // below restores the same state again, and that is harmless.
                            hideView(binding.proAnalysis)
                            enableTouch(this@SurveyAnalysisActivity)

                            val gson = Gson()
                            val data = gson.fromJson(response.body()!!.string(), SurveyAnalysisModel::class.java)

                            // Only components[0] is read. An empty components list throws here,
                            // and the outer catch handles it.
                            data.data.survey.config.components[0].let {
                                surveyFields.addAll(it.fields)
                            }

                            adapter.submitList(surveyFields)
                        }
                    }else{
                        withContext(Dispatchers.Main) {
                            hideView(binding.proAnalysis)
                            enableTouch(this@SurveyAnalysisActivity)
                        }
                        // 412 and 500 show the "message" field of the error JSON. 401 logs out
                        // with the raw error body, and 406 opens the privacy-policy flow with it.
                        // Any other code only unlocks the UI.
                        when(response.code()) {
                            412, 500 -> {
                                response.errorBody()?.let {
                                    val jsonObject = JSONObject(it.string())
                                    Util.displayMessage(jsonObject.getString("message"), this@SurveyAnalysisActivity)
                                }
                            }
                            401 -> Util.logout(this@SurveyAnalysisActivity, response.errorBody()?.string() ?: "")
                            406 -> Util.updatePrivacyPolicy(this@SurveyAnalysisActivity,response.errorBody()?.string() ?: "")
                        }
                    }
                } catch (e: Exception) {
                    // This covers network, HTTP-body and JSON failures, so the screen is never
                    // left locked behind the progress view.
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        hideView(binding.proAnalysis)
                        enableTouch(this@SurveyAnalysisActivity)
                    }
                }
            }
        } else {
            // When offline, no request is made and no progress is shown. Only the snackbar
            // appears, and the list stays empty.
            showSnackBar(
                binding.root,
                resources.getString(R.string.no_internet_connection)
            )
        }
    }

}
