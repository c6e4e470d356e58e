/*
 * Edits one question of a survey form and sends the edited settings back to the screen that
 * started it. onCreate reads a FormModel and a list position from the launching Intent, fills the
 * three spinners from string arrays, and preselects the input type from the model. The type
 * spinner's listener then shows or hides the date, number and placeholder controls and resets
 * values that do not fit the new type. requiredValue follows the Required switch. The Done menu
 * item (after its checks) and Back both go through returnResult, which packs the current field
 * values into a RESULT_OK Intent and finishes the screen.
 */
package com.beltara.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.ralleria.calendar.pro.extensions.toInt
import com.beltara.R
import com.beltara.databinding.ActivitySurveyTextBoxBinding
import com.beltara.models.FormModel
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import com.beltara.utils.hideView
import com.beltara.utils.invisibleView
import com.beltara.utils.visibleView

class SurveyTextBoxActivity : AppCompatActivity() {
    /**
     * Built once, on the first read through the binding getter.
     */
    private val bindingLazy: ActivitySurveyTextBoxBinding by lazy {
        ActivitySurveyTextBoxBinding.inflate(layoutInflater)
    }
    /**
     * Comes from the launching Intent under "model". It is lateinit and onCreate reads it right
     * after, so that extra is required. The type listener also writes numSpn on it.
     */
    private lateinit var formModel: FormModel
    private lateinit var spinnerAdapter: ArrayAdapter<String>
    private lateinit var dateSpnAdapter: ArrayAdapter<String>
    private lateinit var numSpnAdapter: ArrayAdapter<String>

    /**
     * List position of the edited question, sent back unchanged in the result. It stays -1 when
     * the Intent carries none.
     */
    private var selectedPosition = -1
    private lateinit var sessionManager: SessionManager

    /**
     * Either "required" or empty. It is kept in step with switchRequired and sent back as
     * isRequired.
     */
    private var requiredValue = ""


    /**
     * Reads every field straight from the views, so hidden controls still add their current
     * values. The type listener first resets those for other types to position 0 or empty text.
     * decapitalize lowers only the first character of the chosen type entry. So the returned
     * typeSpn matches the lower-case keys that onCreate tests only when an entry differs from them
     * by that first letter alone.
     */
    private fun returnResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("position", selectedPosition)
        resultIntent.putExtra("question", binding.edtQuestion.text.toString())
        resultIntent.putExtra("typeSpn", binding.spnType.selectedItem.toString().decapitalize())
        resultIntent.putExtra("dateSpn", binding.spnDate.selectedItem.toInt())
        resultIntent.putExtra("numSpn", binding.spnNumber.selectedItem.toString())
        resultIntent.putExtra("restrictedNum", binding.restrictedNumber.text.toString())
        resultIntent.putExtra("placeHolder", binding.edtPlaceHolder.text.toString())
        resultIntent.putExtra("isRequired", requiredValue)
        resultIntent.putExtra("formType", formModel.formType)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Back always delivers RESULT_OK with the current values and skips the Done checks, so an
     * empty question can also come back this way.
     */
    override fun onBackPressed() {
        returnResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        sessionManager = SessionManager(this)
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays unless the
        // session allows screenshots.
        if (!sessionManager.screenshotEnabled)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        // Seeds requiredValue from the switch's state in the layout, before the change listener at
        // the end of onCreate is attached.
        if (binding.switchRequired.isChecked)
            requiredValue = "required"

        val txtArray: Array<String> = resources.getStringArray(R.array.arr_textbox)
        val dateArray: Array<String> = resources.getStringArray(R.array.arr_spnDate)
        val numArray: Array<String> = resources.getStringArray(R.array.arr_spnNumber)
        spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, txtArray)
        dateSpnAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, dateArray)
        numSpnAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, numArray)
        binding.spnType.adapter = spinnerAdapter
        binding.spnDate.adapter = dateSpnAdapter
        binding.spnNumber.adapter = numSpnAdapter
        // Both reads are guarded by hasExtra, but formModel must be set here because the next
        // lines read formType.
        if (intent.hasExtra("position"))
            selectedPosition = intent.getIntExtra("position", -1)
        if (intent.hasExtra("model"))
            formModel = intent.getSerializableExtra("model") as FormModel
        // formType is an index into arr_type. An Address entry gets its own title, default
        // question and placeholder text, but non-empty values stored in the model still take
        // precedence.
        val typeArray: Array<String> = resources.getStringArray(R.array.arr_type)
        title = if ("Address" == typeArray[formModel.formType])
            "Add Location"
        else
            typeArray[formModel.formType]

        if (formModel.questionValue.isNotEmpty()) {
            binding.edtQuestion.setText(formModel.questionValue)
        } else {
            if ("Address" == typeArray[formModel.formType]) {
                binding.edtQuestion.setText("Enter address/location")
            }
        }
        if (formModel.placeHolder.isNotEmpty()) {
            binding.edtPlaceHolder.setText(formModel.placeHolder)
        } else {
            if ("Address" == typeArray[formModel.formType]) {
                binding.edtPlaceHolder.setText("Location")
            }
        }

        // Textarea is detected through title, which equals the arr_type entry for every type
        // except Address. These types offer no input-type choice, so the type, date and number
        // controls are hidden and only the placeholder is shown.
        if ("Textarea" == title || "Address" == typeArray[formModel.formType]) {

            hideView(binding.spnDate)
            hideView(binding.spnType)
            hideView(binding.inputTypeLabel)
            hideView(binding.numberContainer)

            visibleView(binding.placeHolderLabel)
            visibleView(binding.edtPlaceHolder)

        } else when (formModel.typeSpn) {
            "number" -> {
                // Maps the stored type key to its place in arr_textbox, in the same order as the
                // type listener's cases: text 0, date 1, time 2, email 3, number 4. An unknown key
                // leaves the spinner at its default. The listener attached below, not these calls,
                // sets up the matching controls.
                binding.spnType.setSelection(4)
            }
            "date" -> {
                binding.spnType.setSelection(1)
            }
            "text" -> {
                binding.spnType.setSelection(0)
            }
            "time" -> {
                binding.spnType.setSelection(2)
            }
            "email" -> {
                binding.spnType.setSelection(3)
            }
        }
        // Reconfigures the form whenever the input type changes. Every listed branch reapplies the
        // stored required flag to the switch, and the switch listener then updates requiredValue.
        binding.spnType.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int, id: Long,
                ) {
                    when (position) {
                        // Clears the date and number settings, including formModel.numSpn, and
                        // restores the stored placeholder when there is one.
                        0 -> {// Text , TextBox
                            binding.spnDate.setSelection(0)
                            binding.restrictedNumber.setText("")
                            binding.spnNumber.setSelection(0)
                            formModel.numSpn = ""
                            hideView(binding.spnDate)
                            hideView(binding.dateRangeLabel)
                            hideView(binding.numberContainer)
                            hideView(binding.restrictedNumber)
                            visibleView(binding.edtPlaceHolder)
                            if (formModel.placeHolder.isNotEmpty())
                                binding.edtPlaceHolder.setText(formModel.placeHolder)
                            binding.switchRequired.isChecked = formModel.isRequired.isNotEmpty()
                        }
                        // Resets the number values, shows the date-range controls and selects the
                        // stored dateSpn entry by its text. For example, a dateSpn of 30 selects
                        // whichever arr_spnDate entry reads "30".
                        1 -> {// Date
                            binding.restrictedNumber.setText("")
                            binding.spnNumber.setSelection(0)
                            formModel.numSpn = ""
                            visibleView(binding.spnDate)
                            visibleView(binding.dateRangeLabel)
                            invisibleView(binding.numberContainer)
                            hideView(binding.restrictedNumber)
                            // dateSpn holds the chosen entry of arr_spnDate (days), not its position.
                            binding.spnDate.setSelection(dateSpnAdapter.getPosition(formModel.dateSpn.toString()), true)
                            binding.switchRequired.isChecked = formModel.isRequired.isNotEmpty()
                        }
                        // Time and Email both reset the date and number choices and hide those
                        // controls. Neither touches the placeholder.
                        2 -> {// Time
                            binding.restrictedNumber.setText("")
                            binding.spnDate.setSelection(0)
                            binding.spnNumber.setSelection(0)
                            formModel.numSpn = ""
                            hideView(binding.spnDate)
                            hideView(binding.dateRangeLabel)
                            hideView(binding.numberContainer)
                            hideView(binding.restrictedNumber)
                            binding.switchRequired.isChecked = formModel.isRequired.isNotEmpty()
                        }
                        3 -> {// Email
                            binding.restrictedNumber.setText("")
                            binding.spnDate.setSelection(0)
                            binding.spnNumber.setSelection(0)
                            formModel.numSpn = ""
                            hideView(binding.spnDate)
                            hideView(binding.dateRangeLabel)
                            hideView(binding.numberContainer)
                            hideView(binding.restrictedNumber)
                            binding.switchRequired.isChecked = formModel.isRequired.isNotEmpty()
                        }
                        // Limits restrictedNumber to the digits 0 to 9 and shows the comparison
                        // controls. The stored restrictedNum is always restored, but numSpn only
                        // while it still holds a comparison. Because the other branches clear
                        // formModel.numSpn, choosing Text and then Number again brings back the
                        // number while the comparison spinner stays at 0.
                        4 -> { // Number
                            binding.restrictedNumber.keyListener =
                                DigitsKeyListener.getInstance(
                                    "0123456789"
                                )
                            binding.restrictedNumber.inputType = InputType.TYPE_CLASS_NUMBER
                            binding.spnDate.setSelection(0)
                            hideView(binding.spnDate)
                            hideView(binding.dateRangeLabel)
                            visibleView(binding.numberContainer)
                            visibleView(binding.restrictedNumber)
                            binding.switchRequired.isChecked = formModel.isRequired.isNotEmpty()
                            if (formModel.restrictedNum.isNotEmpty())
                                binding.restrictedNumber.setText(formModel.restrictedNum)
                            // Maps the stored comparison label to its arr_spnNumber position:
                            // Greater than 1, Greater than or equal to 2, Less than 3, Less than
                            // or equal to 4, Equal to 5, Not equal to 6. Any other value keeps the
                            // current selection.
                            when (formModel.numSpn) {
                                "Less than" -> {
                                    binding.spnNumber.setSelection(3, true)
                                }
                                "Less than or equal to" -> {
                                    binding.spnNumber.setSelection(4, true)
                                }
                                "Greater than" -> {
                                    binding.spnNumber.setSelection(1, true)
                                }
                                "Equal to" -> {
                                    binding.spnNumber.setSelection(5, true)
                                }
                                "Not equal to" -> {
                                    binding.spnNumber.setSelection(6, true)
                                }
                                "Greater than or equal to" -> {
                                    binding.spnNumber.setSelection(2, true)

                                }
                                else -> {}
                            }
                        }
                        else -> {}
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // The date and number spinners need no reaction here. Their choices are read only in
        // returnResult.
        binding.spnDate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long,
            ) {

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        binding.spnNumber.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int, id: Long,
                ) {

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // Keeps requiredValue in step with every later change of the switch, whether the user
        // makes it or the type listener does.
        binding.switchRequired.setOnCheckedChangeListener { _, isChecked ->
            this.requiredValue = if (isChecked) "required" else ""
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.survey_icon_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Done checks before returning. The question must not be empty, and when the number field
        // is visible (the Number type) it must hold a value. If a check fails, a message is shown
        // and the screen stays open.
        if (item.itemId == R.id.doneIcon) {
            Util.hideKeyboard(this@SurveyTextBoxActivity)
            if (binding.edtQuestion.text!!.isEmpty()) {
                Util.displayMessage(getString(R.string.enter_question), this)
            } else {
                if (binding.restrictedNumber.visibility == View.VISIBLE) {
                    if (binding.restrictedNumber.text!!.isEmpty()) {
                        Util.displayMessage(getString(R.string.str_mandatory_field), this)
                    } else returnResult()
                } else returnResult()
            }
        } else if (item.itemId == android.R.id.home) {
            // Home goes through onBackPressed, so it returns the result without the Done checks.
            onBackPressed();
            return true
        }

        return super.onOptionsItemSelected(item)

    }


    /**
     * All view access goes through this getter. The first read, in onCreate's setContentView,
     * triggers the inflation.
     */
    private val binding: ActivitySurveyTextBoxBinding
        get() = bindingLazy

    companion object
}
