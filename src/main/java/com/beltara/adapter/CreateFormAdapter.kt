package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.IvCreateFormBinding
import com.beltara.models.FormModel

/**
 * Rows of the form builder. The spinner picks the question type (an index of R.array.arr_type)
 * and opens its editor; tapping the text opens the editor again, the close button removes it.
 */
class CreateFormAdapter(private val interaction: Interaction) :
    RecyclerView.Adapter<CreateFormAdapter.CreateFormVH>() {

    /** Questions by formId; the activity keeps it in step with its list. */
    val formsById = HashMap<Int, FormModel>()
    private var forms: List<FormModel> = ArrayList()

    /** Questions that went through an editor and have a question text. */
    val answeredForms: ArrayList<FormModel>
        get() = ArrayList(forms.filter { it.flag && it.questionValue.isNotEmpty() })

    fun submitList(list: List<FormModel>) {
        forms = list
        notifyDataSetChanged()
    }

    inner class CreateFormVH(private val itemBinding: IvCreateFormBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: FormModel) {
            val context = itemView.context
            itemBinding.formOptionText.text =
                if (item.questionValue.isEmpty()) context.getString(R.string.str_tap_to_add_question) else item.questionValue
            itemBinding.typeSpinner.adapter = ArrayAdapter(
                context, android.R.layout.simple_spinner_dropdown_item,
                context.resources.getStringArray(R.array.arr_type)
            )
            itemBinding.typeSpinner.onItemSelectedListener = null
            itemBinding.typeSpinner.setSelection(item.formType, false)
            itemBinding.typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The selection set while binding reports the current type again: only a
                    // different type opens its editor; the text reopens the current one.
                    if (position > 0 && position != item.formType && adapterPosition != RecyclerView.NO_POSITION) {
                        item.formType = position
                        interaction.onFormSelected(adapterPosition, item)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            itemBinding.formOptionText.setOnClickListener {
                if (item.formType > 0) interaction.onFormSelected(adapterPosition, item)
                else itemBinding.typeSpinner.performClick()
            }
            itemBinding.closeButton.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) interaction.onFormClicked(adapterPosition, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateFormVH =
        CreateFormVH(IvCreateFormBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CreateFormVH, position: Int) = holder.bind(forms[position])

    override fun getItemCount(): Int = forms.size

    interface Interaction {
        fun onFormSelected(position: Int, item: FormModel)
        fun onFormClicked(position: Int, item: FormModel)
    }
}
