/*
 * Edits one multiple-option survey question received as a serialized FormModel and returns the
 * edited question to the caller as an activity result. onCreate fills the question, placeholder
 * and required switch from the model, then seeds options from its answerArray or, if that is
 * empty, with one blank option. Each option is held twice: in multiOptionList, which sets row
 * order, and in the adapter's options keyed by optionId, so every add, move and remove updates
 * both. The done menu item validates before finishing, while back and the up arrow finish without
 * validation.
 */
package com.beltara.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.adapter.SurveyMultipleOptionAdapter
import com.beltara.databinding.ActivitySurveyDropDownBinding
import com.beltara.models.FormModel
import com.beltara.models.MultipleOptionsModel
import com.beltara.utils.SessionManager
import com.beltara.utils.Util
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("unused")
class SurveyMultipleOptionActivity : AppCompatActivity(), SurveyMultipleOptionAdapter.Interaction {

    private val vbSurveyDropDown by lazy { ActivitySurveyDropDownBinding.inflate(layoutInflater) }

    private lateinit var sessionManager: SessionManager

    private val surveyDropDownAdapter by lazy { SurveyMultipleOptionAdapter(this) }

    /**
     * Backing list for the adapter; its order is the order of the rows on screen.
     */
    private lateinit var multiOptionList: ArrayList<MultipleOptionsModel>
    private lateinit var formModel: FormModel
    /**
     * Either "required" or empty, mirroring switchRequired; sent back as the isRequired extra.
     */
    private var requiredState = ""
    /**
     * Increments for every option created and is never decremented, so ids stay unique even after
     * removals; in addAnswerOptions it also serves as the answerArray index.
     */
    private var nextOptionId = 0
    /**
     * Index of the question in the caller's list, echoed back in the result; stays -1 when no
     * position extra was given.
     */
    private var position = -1
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vbSurveyDropDown.root)
        sessionManager = SessionManager(this)
        // Marks the window secure, which keeps its content out of screenshots, whenever the
        // session has screenshots turned off.
        if (!sessionManager.screenshotEnabled) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        multiOptionList = ArrayList()
        setupRecyclerView()

        if (intent.hasExtra("position")) {
            position = intent.getIntExtra("position", -1)
        }
        if (intent.hasExtra("model")) {
            formModel = intent.getSerializableExtra("model") as FormModel
        }
        // formType indexes the arr_type string array to pick the screen title.
        title = resources.getStringArray(R.array.arr_type)[formModel.formType]
        if (formModel.questionValue.isNotEmpty()) {
            vbSurveyDropDown.edtQuestion.setText(formModel.questionValue)
        }
        if (formModel.placeHolder.isNotEmpty()) {
            vbSurveyDropDown.edtPlaceHolder.setText(formModel.placeHolder)
        }
        vbSurveyDropDown.switchRequired.apply {
            // Any non-empty isRequired value counts as required, and requiredState is normalised
            // to "required".
            isChecked = formModel.isRequired.isNotEmpty()
            requiredState = if (isChecked) "required" else ""
        }
        if (formModel.answerArray.isEmpty()) {
            addEmptyOptions(1)
        } else {
            addAnswerOptions(formModel.answerArray.size, formModel)
        }

        surveyDropDownAdapter.submitList(multiOptionList)

        vbSurveyDropDown.addOptionContainer.setOnClickListener {
            addEmptyOptions(1)
            surveyDropDownAdapter.notifyItemInserted(multiOptionList.lastIndex)
            // The short delay lets the RecyclerView lay out the newly inserted row before
            // scrolling to it.
            lifecycleScope.launch(Dispatchers.Main) {
                delay(100)
                vbSurveyDropDown.optionsList.smoothScrollToPosition(multiOptionList.lastIndex)
            }
        }

        vbSurveyDropDown.switchRequired.setOnCheckedChangeListener { _, isChecked ->
            requiredState = if (isChecked) {
                "required"
            } else {
                ""
            }
        }
    }

    /**
     * Packs the edited question into the result intent; position is echoed unchanged so the caller
     * can tell which question was edited.
     */
    private fun finishWithResult(finalList: ArrayList<String>) {
        val intent = Intent()
        intent.putExtra("position", position)
        intent.putExtra("question", vbSurveyDropDown.edtQuestion.text.toString())
        intent.putExtra("itemList", finalList)
        intent.putExtra("formType", formModel.formType)
        intent.putExtra("placeHolder", vbSurveyDropDown.edtPlaceHolder.text.toString())
        intent.putExtra("isRequired", requiredState)

        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setupRecyclerView() {
        vbSurveyDropDown.optionsList.apply {
            adapter = surveyDropDownAdapter
            layoutManager = LinearLayoutManager(this@SurveyMultipleOptionActivity)

            val dividerItemDecoration = DividerItemDecoration(
                this@SurveyMultipleOptionActivity,
                DividerItemDecoration.VERTICAL
            )

            addItemDecoration(dividerItemDecoration)
        }
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(vbSurveyDropDown.optionsList)
    }

    private val itemTouchCallback =
        object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition

                // Swaps the two rows in the list, then rebuilds the adapter's options in the new
                // list order. For example, ids [0,1,2] dragged from 0 to 1 become [1,0,2], so
                // options is cleared and refilled as 1, 0, 2 under the same ids.
                Collections.swap(multiOptionList, from, to)
                val options = surveyDropDownAdapter.getOptions()
                val ordered = multiOptionList.mapNotNull { options[it.optionId] }
                options.clear()
                ordered.forEach { options[it.optionId] = it }
                surveyDropDownAdapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                TODO("Not yet implemented")
            }

        }

    /**
     * Creates blank options with fresh ids and registers each in both the adapter's options and
     * multiOptionList.
     */
    private fun addEmptyOptions(numberToAdd: Int) {
        for (item in 0 until numberToAdd) {
            val model = MultipleOptionsModel(nextOptionId, "")
            surveyDropDownAdapter.getOptions()[nextOptionId] = model
            multiOptionList.add(model)
            nextOptionId++
        }
    }

    private fun addAnswerOptions(numberToAdd: Int, formModel: FormModel) {
        for (item in 0 until numberToAdd) {
            // nextOptionId is 0 here because this runs only from onCreate before any option
            // exists, so for three answers, ids 0, 1 and 2 read answers 0, 1 and 2 in order.
            val model = MultipleOptionsModel(nextOptionId, formModel.answerArray[nextOptionId])
            surveyDropDownAdapter.getOptions()[nextOptionId] = model
            multiOptionList.add(model)
            nextOptionId++
        }
    }

    /**
     * Removes the tapped row from both the list and the adapter's options; the id is not reused
     * because nextOptionId only grows.
     */
    override fun onOptionClick(position: Int, item: MultipleOptionsModel) {
        multiOptionList.removeAt(position)
        surveyDropDownAdapter.getOptions().remove(item.optionId)
        surveyDropDownAdapter.notifyItemRemoved(position)
    }

    override fun onBackPressed() {
        // the result has to be set before the activity finishes
        finishWithResult(surveyDropDownAdapter.getFilledValues())
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.survey_icon_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.doneIcon -> {
                Util.hideKeyboard(this)
                val finalList = surveyDropDownAdapter.getFilledValues()
                // Checks run in order: an empty question first, then no filled options. Each
                // failure shows a message and keeps the screen open, and only when both checks
                // pass is the result returned.
                if (vbSurveyDropDown.edtQuestion.text!!.isEmpty()) {
                    Util.displayMessage(
                        getString(R.string.enter_question),
                        this
                    )
                } else if (finalList.isEmpty()) {
                    Util.displayMessage(
                        getString(R.string.str_err_msg_option),
                        this
                    )
                } else {
                    finishWithResult(finalList)
                }
            }

            // The toolbar up arrow takes the same path as the back button, returning the result
            // without validation.
            android.R.id.home -> {
                this.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
