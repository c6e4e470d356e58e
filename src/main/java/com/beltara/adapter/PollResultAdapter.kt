/*
 * Shows one poll's results as a list with one row per choice: a progress bar filled to that
 * choice's percentage, the choice text, the vote count and the percentage text. Callers hand a new
 * list to submitList. An AsyncListDiffer diffs that list against the previous one off the main
 * thread, matching rows by indexNo. The adapter then redraws every row straight away. Each row
 * reads its data from the differ's current list.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beltara.databinding.IvPollResultBinding
import com.beltara.models.PollResponseX
import java.util.Locale

class PollResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val DIFF_CALLBACK: DiffUtil.ItemCallback<PollResponseX> =
        object : DiffUtil.ItemCallback<PollResponseX>() {
            override fun areItemsTheSame(oldItem: PollResponseX, newItem: PollResponseX): Boolean {
                // Rows are matched by indexNo, so two choices that share an index are treated as
                // the same row.
                return oldItem.indexNo == newItem.indexNo
            }

            override fun areContentsTheSame(
                oldItem: PollResponseX,
                newItem: PollResponseX
            ): Boolean {
                return oldItem == newItem
            }
        }
    /**
     * The differ owns the list being shown; getItemCount and onBindViewHolder both read its
     * currentList.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    class PollResultVH(private val ivPollResultBinding: IvPollResultBinding) :
        RecyclerView.ViewHolder(ivPollResultBinding.root) {
        fun bind(currentResponse: PollResponseX) {
            val optionPercent = ivPollResultBinding.optionPercent
            with(optionPercent) {
                // The percentage is converted through Double to Int, which drops the fractional
                // part, so 66.7 fills the bar to 66.
                currentResponse.run { progress = percentage.toDouble().toInt() }
            }

            ivPollResultBinding.tvOption.text = currentResponse.choice

            // Prefixes the count with a dash and formats it in the device locale, so 12 votes
            // shows as " - 12".
            ivPollResultBinding.tvOptionCount.text = kotlin.run {
                " - ".plus(String.format(Locale.getDefault(), "%d", currentResponse.votes))
            }

            ivPollResultBinding.tvPercent.text = kotlin.run {
                // The percentage keeps its fractional part here, for example "66.7%", even though
                // the bar above is truncated.
                currentResponse.percentage.toString().plus("%")
            }

        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only PollResultVH holders are bound; any other holder type is left untouched.
        when (holder) {
            is PollResultVH -> {
                holder.bind(differ.currentList[position])
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            IvPollResultBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PollResultVH(binding)
    }

    fun submitList(list: List<PollResponseX>) {
        differ.submitList(list)
        // Redraws every row immediately, in addition to the updates the differ dispatches once its
        // background diff finishes.
        notifyDataSetChanged()
    }
}
