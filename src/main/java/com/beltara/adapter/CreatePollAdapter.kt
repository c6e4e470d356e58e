/*
 * Edits the options of a poll being created. Each row's text watcher writes what is typed both
 * into answers, keyed by row position, and into the Option's choice, and bind prefers the stored
 * answer over the option's own choice. The close button shifts the later answers up one key and
 * then asks Interaction to remove the row. getNonEmptyAnswers reads the answers back in row order.
 */
package com.beltara.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.IvCreatePollBinding
import com.beltara.models.Option
import com.beltara.utils.hideView
import com.beltara.utils.visibleView

/**
 * Editable option rows of a new poll. Typed answers are kept by row position.
 */
class CreatePollAdapter(private val interaction: Interaction) :
    RecyclerView.Adapter<CreatePollAdapter.CreatePollVH>() {

    private var options: List<Option> = ArrayList()
    /**
     * Keys are adapter positions, not option ids; the close button renumbers them when a row goes.
     */
    private val answers = HashMap<Int, String>()

    fun submitList(list: List<Option>) {
        options = list
    }

    fun getAnswers(): HashMap<Int, String> = answers

    /** The typed answers in row order, blanks left out. */
    fun getNonEmptyAnswers(): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in options.indices) {
            // Only positions that exist in options are read, so a key beyond the list end is
            // ignored; trimming turns a spaces-only answer into a blank that is dropped.
            val answer = answers[i]?.trim() ?: ""
            if (answer.isNotEmpty()) list.add(answer)
        }
        return list
    }

    inner class CreatePollVH(private val itemBinding: IvCreatePollBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        init {
            // iv_create_poll is shared with SurveyMultipleOptionAdapter, whose tv_option it shows.
            itemBinding.root.findViewById<View>(R.id.tv_option).hideView()
            itemBinding.editText.visibleView()
            itemBinding.closeButton.visibleView()
        }

        private val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    answers[adapterPosition] = s.toString()
                    options[adapterPosition].choice = s.toString()
                }
            }
        }

        fun bind(item: Option) {
            // The watcher is detached while the text is set so that binding does not write back
            // into answers or the option.
            itemBinding.editText.removeTextChangedListener(watcher)
            itemBinding.editText.setText(answers[adapterPosition] ?: item.choice)
            itemBinding.editText.addTextChangedListener(watcher)
            itemBinding.closeButton.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // Answers after the removed row move up one place.
                    for (i in position until options.size) {
                        val next = answers[i + 1]
                        if (next != null) answers[i] = next else answers.remove(i)
                    }
                    interaction.onOptionAction(position, "REMOVE")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreatePollVH =
        CreatePollVH(IvCreatePollBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CreatePollVH, position: Int) = holder.bind(options[position])

    override fun getItemCount(): Int = options.size

    interface Interaction {
        fun onOptionAction(position: Int, action: String)
    }
}
