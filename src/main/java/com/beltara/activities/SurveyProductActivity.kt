/*
 * Edits a product-selection survey question. It loads the question from the launching intent,
 * checks whether the company has any products, and hands the edited values back to the caller as
 * an activity result. onCreate decrypts the session token and company id, fills the fields from
 * the FormModel and then calls fetchAllProducts. That method posts an empty filter on an IO
 * coroutine and sets hasProducts on the main thread. Both the done menu item and back navigation
 * read hasProducts: saving works only once the fetch has found products, and otherwise back
 * returns blank values. The position from the intent goes into every result so the caller knows
 * which question changed.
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
import com.beltara.databinding.ActivitySurveyProductBinding
import com.beltara.models.FormModel
import com.beltara.models.SurveyProductModel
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

class SurveyProductActivity: AppCompatActivity() {

    /**
     * Index of the question in the caller's list. It is -1 when the intent has no "position"
     * extra, and it is passed back unchanged in every result.
     */
    private var position = -1
    /**
     * Mirrors the allowMultiple switch. The switch's listener keeps it current, and it is sent
     * back in the result.
     */
    private var allowMultiple = false

    private lateinit var apiInterface: ApiService
    private lateinit var sessionManager: SessionManager
    /**
     * This and companyId stay empty unless decryption in onCreate succeeds; if it fails, the
     * product fetch still runs with the empty values.
     */
    private var accessToken = ""
    private var companyId = ""
    /**
     * Set only from the "model" extra, and onCreate reads it right afterwards, so the activity
     * expects the launching intent to carry that extra.
     */
    private lateinit var formModel: FormModel
    /**
     * Becomes true only when a successful fetch returns a non-empty product list. It stays false
     * after a network error, an error code, an exception or an empty list, which blocks saving and
     * makes back return blank values.
     */
    private var hasProducts: Boolean = false

    private val binding: ActivitySurveyProductBinding by lazy {
        ActivitySurveyProductBinding.inflate(layoutInflater)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        sessionManager = SessionManager(this)
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the session
        // allows them.
        if (!sessionManager.screenshotEnabled) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        apiInterface = APIClient.getClient(this).create(ApiService::class.java)

        // The stored token and company id are kept encrypted in the session
        try {
            val deCryptor = DeCryptor()
            // Each value is stored as Base64 text alongside its own Base64 IV. Both are decoded to
            // bytes before decryptData is called with the matching key name.
            val iv1 = Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
            val encodedString1 = Base64.decode(sessionManager.accessToken, Base64.DEFAULT)
            accessToken = deCryptor.decryptData("accessToken", encodedString1, iv1)
            val iv2 = Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
            val encodedString2 = Base64.decode(sessionManager.companyId, Base64.DEFAULT)
            companyId = deCryptor.decryptData("companyId", encodedString2, iv2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if(intent.hasExtra("position"))
        {
            position = intent.getIntExtra("position",-1)
        }
        if(intent.hasExtra("model"))
        {
            formModel = intent.getSerializableExtra("model") as FormModel
        }
        if(binding.allowMultiple.isChecked)
        {
            allowMultiple = true
        }
        var arr = resources.getStringArray(R.array.arr_type)
        title = "Add product selection"
        if(formModel.questionValue.isNotEmpty())
        {
            binding.edtQuestion.setText(formModel.questionValue)
        }
        if(formModel.placeHolder.isNotEmpty())
        {
            binding.edtPlaceHolder.setText(formModel.placeHolder)
        }
        if(formModel.quantity.isNotEmpty())
        {
            binding.edtPlaceHolder.setText(formModel.quantity)
        }
        binding.allowMultiple.setOnCheckedChangeListener { compoundButton, isChecked ->
            allowMultiple = isChecked
            if (isChecked)
            {
                // The image is visible only while multiple selection is switched on.
                binding.image.visibleView()
            }
            else
            {
                binding.image.hideView()
            }
        }
        // A question reopened for editing shows its saved choice (through the listener above).
        binding.allowMultiple.isChecked = formModel.allowMultiple


        fetchAllProducts()
    }

    /**
     * Shows the progress bar and disables touch before launching the IO coroutine. The request
     * runs on Dispatchers.IO, and each view change switches to Main. The success-with-body,
     * error-code and exception paths hide the bar and re-enable touch.
     */
    private fun fetchAllProducts()
    {
        if (ConnectionUtil.isNetworkAvailable(this))
        {
            binding.productPro.visibleView()
            disableTouch(this)
            lifecycleScope.launch(Dispatchers.IO)
            {
                try
                {
                    val json = JSONObject()
                    // The request body is {"filter":""}, sent as UTF-8 JSON together with the
                    // company id and a bearer token header.
                    json.put("filter","")
                    val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                    val body = json.toString().toRequestBody(mediaType)
                    val response = apiInterface.fetchAllProducts(companyId, body, "Bearer $accessToken")
                    if (response.isSuccessful)
                    {
                        if (response.body() != null)
                        {
                            withContext(Dispatchers.Main) {
                                binding.productPro.hideView()
                                enableTouch(this@SurveyProductActivity)

                                // The body stream is read once here. The parsed SurveyProductModel
                                // is checked only for a non-empty product list and is not kept.
                                val detailResponse = response.body()!!.string()
                                val jsonResponse = JSONObject(detailResponse)

                                val productData = Gson().fromJson(jsonResponse.toString(),SurveyProductModel::class.java)
                                if(productData.data.products.isNotEmpty())
                                {
                                    hasProducts = true
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            binding.productPro.hideView()
                            enableTouch(this@SurveyProductActivity)
                        }
                        val errorResponse = response.errorBody()
                        val code = response.code()
                        // A 401 passes the error text to Util.logout and a 406 to
                        // Util.updatePrivacyPolicy. A 412 or 500 shows the "message" field of the
                        // JSON error body, and any other code shows nothing.
                        if (code == 401) {
                            Util.logout(this@SurveyProductActivity, errorResponse?.string() ?: "")
                        } else if (code == 406) {
                            Util.updatePrivacyPolicy(this@SurveyProductActivity, errorResponse?.string() ?: "")
                        } else if (code == 412 || code == 500) {
                            if (errorResponse != null) {

                                val responseObj = JSONObject(errorResponse.string())
                                val message = responseObj.getString("message")
                                Util.displayMessage(message, this@SurveyProductActivity)
                            }
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        binding.productPro.hideView()
                        enableTouch(this@SurveyProductActivity)
                    }
                    e.printStackTrace()
                }
            }
        } else {
            // Without a network no request is made, so hasProducts stays false and saving stays
            // blocked.
            Util.displayMessage(getString(R.string.no_internet_connection), this)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.survey_icon_menu, menu)
         return super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Done saves only when products exist and the question is non-empty; otherwise it shows a
        // message and the activity stays open.
        if (item.itemId == R.id.doneIcon) {
            Util.hideKeyboard(this)
            // Saving is only allowed once the company has at least one product
            if(hasProducts) {
                if (binding.edtQuestion.text!!.isEmpty()) {
                    Util.displayMessage(getString(R.string.enter_question), this)
                } else {
                    returnResult()
                }
            }
            else
            {
                Util.displayMessage(getString(R.string.str_not_allowed), this)
            }
        }
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns the edited question with RESULT_OK. isRequired is always the fixed string
     * "required", and formType is copied unchanged from the loaded model.
     */
    private fun returnResult()
    {

        val returnIntent = Intent()
        returnIntent.putExtra("position",position)
        returnIntent.putExtra("question",binding.edtQuestion.text.toString())
        returnIntent.putExtra("placeHolder",binding.edtPlaceHolder.text.toString())
        returnIntent.putExtra("allowMultiple",allowMultiple)
        returnIntent.putExtra("isRequired","required")
        returnIntent.putExtra("formType",formModel.formType)

        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onBackPressed() {
        // Without products, back still returns RESULT_OK, but with an empty question and
        // placeholder, allowMultiple false and formType 0. The caller therefore receives a cleared
        // entry at the same position.
        if(hasProducts)
        {
            returnResult()
        }

        else
        {
            val returnIntent = Intent()
            returnIntent.putExtra("position", position)
            returnIntent.putExtra("question", "")
            returnIntent.putExtra("placeHolder", "")
            returnIntent.putExtra("allowMultiple", false)
            returnIntent.putExtra("isRequired", "required")
            returnIntent.putExtra("formType", 0)

            setResult(RESULT_OK, returnIntent)
            finish()
        }
        // The result has to be set before the activity is finished
        super.onBackPressed()
    }

}
