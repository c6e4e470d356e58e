/*
 * Builds a survey form as an editable list of questions, then sends it to a server as a JSON
 * definition and can also publish it. The list is held twice: formList gives the row order, and
 * the adapter's formsById map holds the same models keyed by formId. Adding, deleting, dragging
 * and the results from the per-type editor activities each update both before notifying the
 * adapter. When the menu action is confirmed, the adapter's answered questions go to submitSurvey,
 * which builds the config on an IO coroutine and posts it with the decrypted token and company id.
 * A publish then chains into publishSurvey with the returned survey id; progress and touch
 * blocking are cleared by hideProgress on the success, error and exception paths.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.adapter.CreateFormAdapter
import com.beltara.apiutil.APIClient
import com.beltara.apiutil.ApiService
import com.beltara.databinding.ActivityCreateFormBinding
import com.beltara.models.FormModel
import com.beltara.utils.ConnectionUtil
import com.beltara.utils.DeCryptor
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.disableTouch
import com.beltara.utils.enableTouch
import com.beltara.utils.hideView
import com.beltara.utils.visibleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class CreateFormActivity : AppCompatActivity(), CreateFormAdapter.Interaction {

    /**
     * Inflated on first access, which is setContentView in onCreate, so the views exist before
     * anything else uses them.
     */
    private val binding by lazy { ActivityCreateFormBinding.inflate(layoutInflater) }

    /**
     * Set inside submitSurvey from compactView just before it is written as formLayout; being
     * lateinit, it must not be read before a submit.
     */
    private lateinit var viewType: String
    /**
     * Both switch values are only recorded by listeners in onCreate and read when the survey is
     * built.
     */
    private var compactView: Boolean = false
    private var allowGeoLocation: Boolean = false
    /**
     * Created with this activity as its Interaction, so row taps come back through onFormSelected
     * and onFormClicked.
     */
    private val formAdapter by lazy { CreateFormAdapter(this) }
    /**
     * Handed to the adapter by submitList in onCreate and then changed in place, each change
     * followed by a notify call, so its order is the on-screen order.
     */
    private val formList = ArrayList<FormModel>()
    /**
     * Next candidate id for a new question; addNewForms moves past any id already present in
     * formsById.
     */
    private var formCount: Int = 0
    /**
     * Snapshot of formAdapter.answeredForms taken when the publish menu item is pressed, then
     * passed by the dialog buttons to submitSurvey.
     */
    private var submittedForms = arrayListOf<FormModel>()

    /**
     * Reused on every loop pass in submitSurvey to hold the server type name of the current
     * question.
     */
    private lateinit var formType: String
    private lateinit var sessionManager: SessionManager
    /**
     * Both values stay empty if decryption in onCreate throws, and are then sent as they are.
     */
    private var companyId: String = ""
    private var accessToken: String = ""

    private lateinit var apiInterface: ApiService

    /**
     * Appends count blank questions, two by default for the initial screen. Each one's id is taken
     * from formCount before the increment, skipping any id still held by a question in the list.
     */
    private fun addNewForms(count: Int = 2) {
        // Example: with formCount 2 and ids 2 and 3 both held, the loop stops at 4, the question
        // gets id 4 and formCount ends at 5.
        repeat(count) {
            // Add new forms at the end of the list
            while (formAdapter.formsById.containsKey(formCount)) formCount++
            val pos = formCount
            val formModel = FormModel(formCount++, 0, "", "", "", 0, "", "required", "", false, true, arrayListOf(),"",false, "", "")
            // Keyed by the same id the model carries, which onFormClicked and onActivityResult
            // rely on when they write the map by formId.
            formAdapter.formsById[pos] = formModel
            formList.add(formModel)
        }
    }

    /**
     * Sends only the survey id to mark an inserted survey as published. It is called from inside
     * submitSurvey's coroutine while the progress bar is still shown, and starts its own IO
     * coroutine.
     */
    private fun publishSurvey(surveyId: String) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("surveyId", surveyId)
                    val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val response = apiInterface.publishSurvey(companyId,requestBody,"Bearer " + accessToken)
                    if (response.isSuccessful) {
                        withContext(Dispatchers.Main) {
                            hideProgress()
                        }
                        // A missing body ends the coroutine after progress is hidden, with no
                        // message and without closing the screen.
                        val responseBody = response.body() ?: return@launch
                        val json = JSONObject(responseBody.string())
                        // Shows the server's "response" text, waits a second so it can be read,
                        // then closes the activity.
                        Util.displayMessage(json.getString("response"), this@CreateFormActivity)
                        delay(1000)
                        finish()
                    } else {
                        withContext(Dispatchers.Main) {
                            hideProgress()
                        }
                        val responseCode = response.code()
                        val errorBody = response.errorBody()
                        // 401 hands the raw error text to Util.logout and 406 to
                        // Util.updatePrivacyPolicy; 500 and 412 show the "message" field of the
                        // error JSON; any other code only hides progress.
                        when (responseCode) {
                            401 -> {
                                Util.logout(this@CreateFormActivity, errorBody?.string() ?: "")
                            }
                            406 -> {
                                Util.updatePrivacyPolicy(this@CreateFormActivity, errorBody?.string() ?: "")
                            }
                            500 -> {
                                if (errorBody != null) {
                                    Util.displayMessage(JSONObject(errorBody.string()).getString("message"), this@CreateFormActivity)
                                }
                            }
                            412 -> {
                                if (errorBody != null) {
                                    Util.displayMessage(JSONObject(errorBody.string()).getString("message"), this@CreateFormActivity)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Network failures and JSON parsing errors end here: progress is hidden, the
                    // trace is printed and the activity stays open.
                    withContext(Dispatchers.Main) {
                        hideProgress()
                    }
                    e.printStackTrace()
                }
            }
        } else {
            // This runs from submitSurvey's background coroutine with progress shown, so the
            // message and hideProgress are posted to the main thread.
            runOnUiThread {
                Util.displayMessage(getString(R.string.no_internet_connection), this)
                hideProgress()
            }
        }
    }

    /**
     * Undoes the visibleView and disableTouch done at the start of submitSurvey; it touches views,
     * so background callers switch to Main first.
     */
    private fun hideProgress() {
        binding.proCreateForm.hideView()
        enableTouch()
    }

    private fun setupRecyclerView() {
        binding.optionsList.apply {
            adapter = formAdapter
            // A vertical list with dividers; dragging rows is handled by itemTouchCallBack.
            layoutManager = LinearLayoutManager(this@CreateFormActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    this@CreateFormActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
            // ItemTouchHelper enables long-press drag by default, which is how rows get reordered.
            ItemTouchHelper(itemTouchCallBack).attachToRecyclerView(this)
        }
    }

    /**
     * Turns the given questions into the survey JSON and inserts it. A saveType of "save" stops
     * after the insert; any other value, such as "publish", goes on to publishSurvey with the new
     * id.
     */
    private fun submitSurvey(formList: ArrayList<FormModel>, saveType: String) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            // Progress and touch blocking start before the coroutine, so the form cannot be
            // submitted twice while the request is running.
            binding.proCreateForm.visibleView()
            disableTouch()
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    var surveyId = ""
                    viewType = if (compactView) "SinglePageCompactView" else "SinglePageSingleQuestionView"
                    val parent = JSONObject()
                    parent.put("offlineAccess", false)
                    val config = JSONObject()
                    config.put("surveyName", binding.edtFromQuestion.text)
                    config.put("description", "")
                    config.put("status", "PENDING")
                    config.put("formLayout", viewType)
                    val locationInfo = JSONObject()
                    // These location flags are always true; the geo-location switch only sets
                    // allowGeoLocation on the submit field further down.
                    locationInfo.put("latitude", true)
                    locationInfo.put("longitude", true)
                    locationInfo.put("autoLocationString", true)
                    config.put("userLocationInfo", locationInfo)
                    config.put("deviceTime", true)

                    // One component with tab index 0 holds every question field, followed by the
                    // closing submit field.
                    val componentsArray = JSONArray()
                    val component = JSONObject()
                    val fieldArray = JSONArray()
                    component.put("tabIndex", 0.0)
                    component.put("tabLabel", "")
                    component.put("showTabLabel", true)

                    for (form in formList) {
                        // Maps the model's type number to the server's type name. Example: 6 gives
                        // "dropdown", which later receives options; any number outside 1 to 8,
                        // such as 9 or 0, gives "customers".
                        formType = when (form.formType) {
                            1 -> "textbox"
                            2 -> "textArea"
                            3 -> "address"
                            4 -> "checkbox"
                            5 -> "radio"
                            6 -> "dropdown"
                            7 -> "imageUpload"
                            8 -> "products"
                            else -> "customers"
                        }

                        val field = JSONObject()
                        val validationArray = JSONArray()
                        val validation = JSONObject()

                        // The rule is filled only when isRequired equals "required"; otherwise an
                        // empty object is still added, so "validation" always holds exactly one
                        // element.
                        if ("required" == form.isRequired) {
                            validation.put("validationType", form.isRequired)
                            validation.put("value", "1")
                            validation.put("errMessage", "This field is required")
                        }
                        validationArray.put(validation)
                        field.put("validation", validationArray)
                        field.put("type", formType)
                        field.put("value", "")
                        field.put("placeHolder", form.placeHolder)
                        field.put("number", form.restrictedNum)
                        field.put("numberValidation", form.numSpn)
                        field.put("question", form.questionValue)
                        // A fresh UUID is generated on every submit, so question ids do not carry
                        // over between submits.
                        field.put("questionId", UUID.randomUUID())
                        field.put("inputType", form.typeSpn)
                        // slNo is the question's formId, not its list position; after rows are
                        // dragged, slNo values can appear out of order in the array.
                        field.put("slNo", form.formId.toString())
                        field.put("dateRange", form.dateSpn)
                        field.put("quantity", form.quantity)
                        field.put("allowMultiple", form.allowMultiple)
                        field.put("unit", form.unit)
                        field.put("customerOption",form.customerOption)

                        // Only choice types get the "other" option settings, an empty masterData
                        // and an options list.
                        if (formType == "dropdown" || formType == "checkbox" || formType == "radio") {
                            val otherOptionSetting = JSONObject()
                            val settingValidationArray = JSONArray()
                            val settingObject = JSONObject()
                            otherOptionSetting.put("appendOthers", "true")
                            otherOptionSetting.put("showOtherValueField", "true")
                            otherOptionSetting.put("placeHolder", "")
                            otherOptionSetting.put("optionId", UUID.randomUUID())
                            settingObject.put("validationType", "required")
                            settingObject.put("value", "1")
                            settingObject.put("errMessage", "This field is required")
                            settingValidationArray.put(settingObject)
                            otherOptionSetting.put("validation", settingValidationArray)
                            field.put("otherOptionSetting", otherOptionSetting)
                            field.put("masterData", "")

                            val optionsArray = JSONArray()
                            // Each answer string becomes both the text and the value of an
                            // unchecked option with its own random optionId; an empty answer list
                            // yields an empty options array.
                            for (item in form.answerArray) {
                                val optionObject = JSONObject()
                                optionObject.put("text", item)
                                optionObject.put("value", item)
                                optionObject.put("checked", false)
                                optionObject.put("optionId", UUID.randomUUID())
                                optionsArray.put(optionObject)
                            }
                            field.put("options", optionsArray)
                        }

                        fieldArray.put(field)
                    }

                    val submitField = JSONObject()
                    // The submit field always comes last and takes the count as its slNo; with
                    // three questions it is "3".
                    submitField.put("slNo",formList.size.toString())
                    submitField.put("questionId", UUID.randomUUID())
                    submitField.put("question", "SUBMIT")
                    submitField.put("inputType", "text")
                    submitField.put("type", "submit")
                    submitField.put("value", "SUBMIT")
                    submitField.put("placeHolder", "")
                    submitField.put("msgOnlineSubmission", "Submitted Successfully.")
                    submitField.put("msgOfflineSubmission", "Limited internet connectivity. Data will be submitted automatically, once internet connection is restored.")
                    submitField.put("dueDate", "")
                    // The geo-location switch takes effect only through this value.
                    submitField.put("allowGeoLocation", allowGeoLocation)
                    submitField.put("target", "")

                    fieldArray.put(submitField)
                    component.put("fields", fieldArray)
                    componentsArray.put(component)
                    config.put("components", componentsArray)
                    parent.put("config", config)

                    val requestBody = parent.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                    val response = apiInterface.insertSurvey(companyId,requestBody, "Bearer " + accessToken)
                    if (response.isSuccessful) {
                        // A null body throws here, and the catch block below hides progress.
                        val responseBody = response.body()!!
                        val jsonObject = JSONObject(responseBody.string())
                        // Save path: hide progress, show the server's message, wait a second and
                        // close the activity.
                        if (saveType == "save") {
                            withContext(Dispatchers.Main) {
                                hideProgress()
                            }
                            if (response.body() != null) {
                                Util.displayMessage(jsonObject.getString("response"), this@CreateFormActivity)
                                delay(1000)
                                finish()
                            }
                        } else {
                            // Publish path: the id comes from data.surveyId. If "data" is absent,
                            // surveyId stays empty and publishSurvey is still called. Progress
                            // stays visible until publishSurvey clears it.
                            if (jsonObject.has("data") && jsonObject.getJSONObject("data") is JSONObject) {
                                surveyId = jsonObject.getJSONObject("data").getString("surveyId")
                            }
                            publishSurvey(surveyId)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            hideProgress()
                        }
                        val responseCode = response.code()
                        val errorBody = response.errorBody()
                        // Error codes are handled the same way as in publishSurvey.
                        when (responseCode) {
                            401 -> {
                                Util.logout(this@CreateFormActivity, errorBody?.string() ?: "")
                            }
                            406 -> {
                                Util.updatePrivacyPolicy(this@CreateFormActivity, errorBody?.string() ?: "")
                            }
                            500 -> {
                                if (errorBody != null) {
                                    Util.displayMessage(JSONObject(errorBody.string()).getString("message"), this@CreateFormActivity)
                                }
                            }
                            412 -> {
                                if (errorBody != null) {
                                    Util.displayMessage(JSONObject(errorBody.string()).getString("message"), this@CreateFormActivity)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        hideProgress()
                    }
                    e.printStackTrace()
                }
            }
        } else {
            // Nothing was shown yet on this path, so only touch is re-enabled alongside the
            // message.
            Util.displayMessage(getString(R.string.no_internet_connection), this)
            this.enableTouch()
        }
    }

    /**
     * Chooses the editor activity and request code from the question type; the code tells
     * onActivityResult which extras to read. Example: type 2 opens SurveyTextBoxActivity with code
     * 2. Any unlisted type, including 0, opens the multiple-option editor with code 1.
     */
    override fun onFormSelected(position: Int, item: FormModel) {
        val activity = when (item.formType) {
            1, 2, 3 -> SurveyTextBoxActivity::class.java
            4, 5, 6 -> SurveyMultipleOptionActivity::class.java
            7 -> SurveyImageActivity::class.java
            8 -> SurveyProductActivity::class.java
            9 -> SurveyCustomerActivity::class.java
            else -> SurveyMultipleOptionActivity::class.java
        }

        val code = when (item.formType) {
            1, 2, 3 -> 2
            4, 5, 6 -> 1
            7 -> 3
            8 -> 5
            9 -> 4
            else -> 1 // Default fallback
        }

        // The position goes out with the model so that the editor can return it, and the result
        // can be applied to the same row.
        Intent(this, activity).apply {
            putExtra("position", position)
            putExtra("model", item)
            startActivityForResult(this, code)
        }
    }

    /**
     * Removes the row from both the list and the map by formId. Lowering formCount is balanced by
     * the skip loop in addNewForms. Example: with ids 0 and 1 and formCount 2, deleting id 0
     * leaves formCount at 1, and the next add skips the held id 1 and uses 2.
     */
    override fun onFormClicked(position: Int, item: FormModel) {
        formList.removeAt(position)
        formAdapter.formsById.remove(item.formId)
        formAdapter.notifyItemRemoved(position)
        formCount--
    }

    /**
     * Rows can be dragged up or down; the swipe directions are 0.
     */
    private val itemTouchCallBack = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            targetReq: RecyclerView.ViewHolder
        ): Boolean {
            // Adapter positions index formList directly, since the adapter was given that same
            // list.
            val formPosition = viewHolder.adapterPosition
            val targetPosition = targetReq.adapterPosition
            val firstItem = formList[formPosition]
            val secondItem = formList[targetPosition]
            // The map stays keyed by each question's formId, so only the list order changes in
            // the move.
            formAdapter.formsById.put(secondItem.formId, secondItem)
            formAdapter.formsById.put(firstItem.formId, firstItem)
            // ItemTouchHelper calls onMove once per row crossed, so a long drag becomes a chain of
            // adjacent swaps; returning true accepts each step.
            java.util.Collections.swap(formList, formPosition, targetPosition)
            formAdapter.notifyItemMoved(formPosition, targetPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            TODO("Not yet implemented")
        }

    }

    /**
     * Applies an editor's result to the question at the returned position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
        // Results without data, or with a code outside the five used by onFormSelected, are
        // ignored.
        if (requestCode !in 1..5) return
        val position = data.getIntExtra("position", -1)
        val item = formList[position]
        // Each code reads its own set of extras. Code 1 carries the option list, 2 the text input
        // settings and 5 allowMultiple. Every string extra a branch reads must be present, because
        // a missing one throws at the cast.
        when (requestCode) {
            1 -> {
                item.answerArray = data.getStringArrayListExtra("itemList") as ArrayList<String>
                item.questionValue = data.getStringExtra("question") as String
                item.isRequired = data.getStringExtra("isRequired") as String
                item.placeHolder = data.getStringExtra("placeHolder") as String
            }
            2 -> {
                item.placeHolder = data.getStringExtra("placeHolder") as String
                item.isRequired = data.getStringExtra("isRequired") as String
                item.restrictedNum = data.getStringExtra("restrictedNum") as String
                item.typeSpn = data.getStringExtra("typeSpn") as String
                item.dateSpn = data.getIntExtra("dateSpn", 0)
                item.numSpn = data.getStringExtra("numSpn") as String
                item.questionValue = data.getStringExtra("question") as String
            }
            3 -> {
                item.questionValue = data.getStringExtra("question") as String
                item.placeHolder = data.getStringExtra("placeHolder") as String
                item.isRequired = data.getStringExtra("isRequired") as String
                item.typeSpn = data.getStringExtra("typeSpn") as String
            }
            5 -> {
                item.questionValue = data.getStringExtra("question") as String
                item.placeHolder = data.getStringExtra("placeHolder") as String
                item.isRequired = data.getStringExtra("isRequired") as String
                item.allowMultiple = data.getBooleanExtra("allowMultiple", false)
            }
            4 -> {
                item.questionValue = data.getStringExtra("question") as String
                item.placeHolder = data.getStringExtra("placeHolder") as String
                item.isRequired = data.getStringExtra("isRequired") as String
            }
        }
        // The type is overwritten from the result for every code, or set to -1 if the extra is
        // absent; flag becomes true for each edited question.
        item.formType = data.getIntExtra("formType", -1)
        item.flag = true
        // Written back under the same formId; notifyItemChanged redraws only that row.
        formAdapter.formsById[item.formId] = item
        formAdapter.notifyItemChanged(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        sessionManager = SessionManager(this)

        // When the session disallows screenshots, FLAG_SECURE blocks screenshots and screen
        // recording of this window.
        if (!sessionManager.screenshotEnabled)
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Add two initial forms
        addNewForms()
        // The two starting questions are added before submitList, so the adapter starts with them.
        formAdapter.submitList(formList)
        setupRecyclerView()

        // Initialize Retrofit API Service
        apiInterface = APIClient.getClient(this).create(ApiService::class.java)
        try {
            // On API 23 and above the stored token and company id are Base64 data decoded with
            // their IVs and passed to decryptData; on older versions the stored strings are used
            // directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val decryptor = DeCryptor()
                val accessIvBytes = Base64.decode(sessionManager.accessTokenIV, Base64.DEFAULT)
                val accessTokenBytes = Base64.decode(sessionManager.accessToken, Base64.DEFAULT)
                this.accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessIvBytes)

                val companyIdIvBytes = Base64.decode(sessionManager.companyIdIV, Base64.DEFAULT)
                val companyIdBytes = Base64.decode(sessionManager.companyId, Base64.DEFAULT)
                this.companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes)
            } else {
                this.accessToken = sessionManager.accessToken
                this.companyId = sessionManager.companyId
            }
        } catch (exception: java.lang.Exception) {
            // A failure leaves accessToken and companyId as empty strings.
            exception.printStackTrace()
        }

        // Adds one question at the end, then waits 100 ms before scrolling so the list has time to
        // lay out the new row.
        binding.optionContainer.setOnClickListener {
            addNewForms(1)
            formAdapter.notifyItemChanged(formList.size - 1)
            lifecycleScope.launch(Dispatchers.Main) {
                delay(100)
                binding.optionsList.smoothScrollToPosition(formList.size - 1)
            }
        }

        binding.compactViewSwitch.setOnCheckedChangeListener { _, isChecked ->
            compactView = isChecked
        }
        binding.geoLocationSwitch.setOnCheckedChangeListener { _, isChecked ->
            allowGeoLocation = isChecked
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates menu_poll, which supplies the item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_poll, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Checks that the title is filled and that at least one question was answered, then
            // offers three choices: publish (insert then publish), save (insert only) or cancel.
            R.id.menu_create_poll -> {
                Util.hideKeyboard(this)
                submittedForms = formAdapter.answeredForms
                if (binding.edtFromQuestion.text!!.isEmpty()) {
                    Util.displayMessage(getString(R.string.enter_question), this)
                } else if (submittedForms.isEmpty()) {
                    Util.displayMessage(getString(R.string.str_err_msg), this)
                } else {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle("Publish Form?")
                    alertDialog.setMessage("To enable user to fill the form, it needs to be published.")
                    alertDialog.setPositiveButton(R.string.str_publish) { _, _ ->
                        submitSurvey(submittedForms, "publish")
                    }
                    alertDialog.setNegativeButton(R.string.str_save_action) { _, _ ->
                        submitSurvey(submittedForms,"save")
                    }
                    alertDialog.setNeutralButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                    val moreDialog = alertDialog.create()
                    moreDialog.show()
                }
            }
            // The toolbar's home arrow acts like the back button.
            android.R.id.home ->  {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
