/*
 * Edits an image-question form field. It shows the FormModel passed in the "model" extra and lets
 * the user change the question text, placeholder, required flag and image source (gallery, live or
 * both). The done menu item, when the question is not empty, and back navigation both call
 * sendResult. sendResult returns the values with RESULT_OK and finishes the activity. The
 * "position" extra is echoed back unchanged, so the caller can match the result to the field it
 * came from.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.beltara.R
import com.beltara.databinding.ActivitySurveyImageBinding
import com.beltara.models.FormModel
import com.beltara.utils.SessionManager
import com.beltara.utils.Util

class SurveyImageActivity : AppCompatActivity() {
    private val binding by lazy { ActivitySurveyImageBinding.inflate(layoutInflater) }
    /**
     * Stays -1 when no "position" extra is given, and is returned as is.
     */
    private var position = -1
    /**
     * Starts as the model's stored value; after a radio change it holds the chosen button's
     * displayed text, trimmed in sendResult.
     */
    private var typeSpn = ""
    private lateinit var formModel: FormModel
    private lateinit var sessionManager: SessionManager
    /**
     * Either "required" or the empty string.
     */
    private var isRequired = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        sessionManager = SessionManager(this)
        // FLAG_SECURE blocks screenshots and screen recording unless the session allows them.
        if (!sessionManager.screenshotEnabled) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        if (intent.hasExtra("position")) position = intent.getIntExtra("position", -1)

        // Read unconditionally below, so the caller must supply this extra.
        if (intent.hasExtra("model")) formModel = intent.getSerializableExtra("model") as FormModel

        val typesList = resources.getStringArray(R.array.arr_type)
        // formType serves as an index into arr_type to pick the screen title.
        title = typesList[formModel.formType]
        if (formModel.questionValue.isNotEmpty()) binding.edtQuestion.setText(formModel.questionValue)
        if (formModel.placeHolder.isNotEmpty())
            binding.edtPlaceHolder.setText(formModel.placeHolder)

        if (formModel.typeSpn.isNotEmpty()) {
            // Any other non-empty stored value selects the "both" button.
            when (formModel.typeSpn) {
                "Gallery" -> binding.chooseType.check(R.id.gallery)
                "live" -> binding.chooseType.check(R.id.live)
                else -> binding.chooseType.check(R.id.both)
            }
            typeSpn = formModel.typeSpn
        }

        // Takes the switch's initial layout state before the listener starts tracking changes.
        if (binding.switchRequired.isChecked) isRequired = "required"

        binding.switchRequired.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) isRequired = "required" else isRequired = ""
        }

        binding.chooseType.setOnCheckedChangeListener { group, _ ->
            typeSpn = when(group.checkedRadioButtonId){
                R.id.gallery -> binding.gallery.text.toString()
                R.id.live -> binding.live.text.toString()
                else -> binding.both.text.toString()
            }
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
                // An empty question shows a message and keeps the screen open.
                if (binding.edtQuestion.text!!.isEmpty())
                    Util.displayMessage(getString(R.string.enter_question), this)
                else sendResult()
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back also delivers a result, so edits are returned even without pressing done.
     */
    override fun onBackPressed() {
        sendResult()
        super.onBackPressed()
    }

    private fun sendResult() {
        val intent = Intent()
        intent.putExtra("position", position)
        intent.putExtra("question", binding.edtQuestion.text.toString())
        intent.putExtra("isRequired", this.isRequired)
        intent.putExtra("typeSpn", typeSpn.trim())
        intent.putExtra("formType", formModel.formType)
        intent.putExtra("placeHolder", binding.edtPlaceHolder.text.toString())
        setResult(RESULT_OK, intent)
        finish()
    }
}
