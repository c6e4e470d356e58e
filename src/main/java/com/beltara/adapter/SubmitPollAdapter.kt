/*
 * Shows poll options for voting, with one check mark at a time. checkedPosition holds the checked
 * row. A tap moves it, redraws the old and new rows so only the new one shows the icon, and
 * reports the option through Interaction. submitList clears the check, so a new option list starts
 * with nothing chosen.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.databinding.IvSubmitPollBinding
import com.beltara.models.Option

/**
 * Options of a poll to vote on; one can be checked at a time.
 */
class SubmitPollAdapter(private val interaction: Interaction) :
    RecyclerView.Adapter<SubmitPollAdapter.SubmitPollVH>() {

    private var options: List<Option> = ArrayList()
    private var checkedPosition = RecyclerView.NO_POSITION

    fun submitList(list: List<Option>) {
        options = list
        checkedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    inner class SubmitPollVH(private val itemBinding: IvSubmitPollBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: Option) {
            itemBinding.optionText.text = item.choice
            itemBinding.checkedIcon.visibility =
                if (adapterPosition == checkedPosition) View.VISIBLE else View.INVISIBLE
            itemView.setOnClickListener {
                val previous = checkedPosition
                checkedPosition = adapterPosition
                // With nothing checked yet, previous is NO_POSITION and only the tapped row is
                // redrawn.
                if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
                notifyItemChanged(checkedPosition)
                interaction.onOptionSelected(checkedPosition, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubmitPollVH =
        SubmitPollVH(IvSubmitPollBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SubmitPollVH, position: Int) = holder.bind(options[position])

    override fun getItemCount(): Int = options.size

    interface Interaction {
        fun onOptionSelected(position: Int, item: Option)
    }
}
