/*
 * Provides the editable option rows of a poll or survey form, one text field per
 * MultipleOptionsModel. Whatever the user types is kept in the options map, keyed by optionId,
 * through a TextWatcher that each row attaches when bound. Binding reads the same map back to
 * restore text into recycled rows. Each bind first detaches the row's previous watcher, so edits
 * never land under a stale option. getFilledValues and getOptions expose the collected text, and
 * row clicks are forwarded to the optional Interaction.
 */
package com.beltara.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.beltara.R
import com.beltara.databinding.IvCreatePollBinding
import com.beltara.models.MultipleOptionsModel
import com.beltara.utils.hideView

class SurveyMultipleOptionAdapter(
    private val interaction: Interaction? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed text for each option, keyed by optionId; it is filled only by updateOption and read by
     * bind and the two getters.
     */
    private var options: MutableMap<Int, MultipleOptionsModel> = mutableMapOf()


    /**
     * Collects non-empty texts in the map's iteration order, which for mutableMapOf is insertion
     * order. For example, {0:"Yes", 1:"", 2:"No"} yields ["Yes", "No"], and an empty map yields an
     * empty list.
     */
    fun getFilledValues(): ArrayList<String> {
        val values: ArrayList<String> = arrayListOf()

        options.forEach { (_, model) ->
            model.questionValue.let {
                if (it.isNotEmpty()) {
                    values.add(it)
                }
            }
        }
        return values
    }

    /**
     * Returns the adapter's own map, so callers see later edits and any change they make affects
     * what bind restores.
     */
    fun getOptions(): MutableMap<Int, MultipleOptionsModel> = options


    private val DIFF_CALLBACK: DiffUtil.ItemCallback<MultipleOptionsModel> =
        object : DiffUtil.ItemCallback<MultipleOptionsModel>() {
            override fun areItemsTheSame(
                oldItem: MultipleOptionsModel,
                newItem: MultipleOptionsModel
            ): Boolean {
                // Rows are matched by optionId, the same key used in the options map.
                return oldItem.optionId == newItem.optionId
            }

            override fun areContentsTheSame(
                oldItem: MultipleOptionsModel,
                newItem: MultipleOptionsModel
            ): Boolean {
                return oldItem == newItem
            }
        }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    /**
     * Declared inner so the holder can read and write the outer options map.
     */
    inner class SurveyDropDownVH(
        itemView: IvCreatePollBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(itemView.root) {
        // Remembers the watcher attached during the last bind so the next bind can detach it.
        private var textWatcher: TextWatcher? = null

        fun bind(item: MultipleOptionsModel) {
            itemView.findViewById<ImageView>(R.id.iv_options).hideView()
            // The old watcher is removed before setText, so restoring text does not write it under
            // the previously bound item's id.
            textWatcher?.let { itemView.findViewById<TextInputEditText>(R.id.tv_option).removeTextChangedListener(it) }

            itemView.setOnClickListener {
                // The adapter position is read when the click happens, not when the row is bound.
                interaction?.onOptionClick(adapterPosition, item)
            }

            // Restore the text already entered for this option
            if (options.containsKey(item.optionId)) {
                // Stored text is restored only when the optionId equals the current adapter
                // position; otherwise the field keeps the text it already had.
                if (item.optionId == adapterPosition) {
                    options[item.optionId]?.let {
                        itemView.findViewById<TextInputEditText>(R.id.tv_option).setText(it.questionValue)
                    }
                }
            } else {
                // An option with no stored entry gets an empty field, so a recycled row does not
                // show another option's text.
                itemView.findViewById<TextInputEditText>(R.id.tv_option).setText("")
            }

            val watcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Each change stores the field's full current text, not just the changed
                        // part.
                        updateOption(item, s.toString())
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }

                }
            textWatcher = watcher
            // The watcher is attached after the text is set, so restoring text does not trigger an
            // update.
            itemView.findViewById<TextInputEditText>(R.id.tv_option).addTextChangedListener(watcher)

        }

        // Writes the text onto the item itself and stores a new model under its id. Typing "Yes"
        // into option 2 sets options[2] to MultipleOptionsModel(2, "Yes").
        fun updateOption(item: MultipleOptionsModel, optionValue: String) {
            item.questionValue = optionValue
            val optionModel =
                MultipleOptionsModel(item.optionId, item.questionValue)

            options[item.optionId] = optionModel
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each holder receives the adapter's Interaction, which may be null, in which case clicks
        // do nothing.
        return SurveyDropDownVH(
            IvCreatePollBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            ), interaction
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SurveyDropDownVH -> {
                holder.bind(differ.currentList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<MultipleOptionsModel>) {
        differ.submitList(list)
    }

    /**
     * Receives the clicked row's adapter position and its model.
     */
    interface Interaction {
        fun onOptionClick(position: Int, model: MultipleOptionsModel)
    }
}
