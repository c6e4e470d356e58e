/*
 * Lists poll choices with their percentage and vote totals. Under each choice it nests a vertical
 * list of the users who picked it. Choices arrive through submitList and are diffed by indexNo on
 * a background thread. When a choice row is bound, it builds a fresh PollUserAdapter and stores it
 * in the shared pollUserAdapter field. It then attaches that adapter to the nested RecyclerView
 * and submits the choice's userResponses to it. Choices with no responses have the nested list
 * hidden instead.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.IvPollUsersBinding
import com.beltara.models.PollResponseX
import com.beltara.utils.hideView
import com.beltara.utils.visibleView

class PollResultOptionsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the adapter created by the most recent bind that had responses. It stays
     * uninitialised until such a bind happens, so it must be assigned before setUpRecyclerView
     * reads it.
     */
    private lateinit var pollUserAdapter: PollUserAdapter

    private val DIFF_CALLBACK: DiffUtil.ItemCallback<PollResponseX> =
        object : DiffUtil.ItemCallback<PollResponseX>() {
            override fun areItemsTheSame(oldItem: PollResponseX, newItem: PollResponseX): Boolean {
                return oldItem.indexNo == newItem.indexNo
            }

            override fun areContentsTheSame(
                oldItem: PollResponseX,
                newItem: PollResponseX
            ): Boolean {
                return oldItem == newItem
            }
        }
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    /**
     * Declared inner so that holders can read and replace the outer pollUserAdapter field.
     */
    inner class PollResultOptionsVH(private val itemBinding: IvPollUsersBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        // Attaches whatever pollUserAdapter currently holds, so bind assigns a new one before
        // calling this.
        private fun setUpRecyclerView(usersBinding: IvPollUsersBinding) {
            val usersList = usersBinding.rvItemUsers

            with(usersList) {
                layoutManager = LinearLayoutManager(
                    usersList.context, LinearLayoutManager.VERTICAL, false
                )
                adapter = pollUserAdapter
            }
        }

        fun bind(item: PollResponseX) {
            itemBinding.tvOptionValue.text = item.choice
            itemBinding.tvOptionIndex.text = kotlin.run {
                // The percentage is followed by a spaced sign, for example "40 %".
                item.percentage.toString().plus(" %")
            }
            // The vote count is passed as the format argument of the str_votes string resource.
            itemBinding.tvOptionCount.text =
                itemView.context.getString(R.string.str_votes, item.votes)

            // A null or empty userResponses hides the nested list; otherwise it is shown again,
            // which matters when a recycled row was hidden before.
            if (item.userResponses.isNullOrEmpty())
                itemBinding.rvItemUsers.hideView()
            else {
                itemBinding.rvItemUsers.visibleView()
                // Order matters: create the adapter, attach it to the nested list, then submit
                // users; the !! relies on the null check above.
                pollUserAdapter = PollUserAdapter()
                setUpRecyclerView(itemBinding)
                pollUserAdapter.submitList(item.userResponses!!)
            }

        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PollResultOptionsVH -> {
                holder.bind(differ.currentList[position])
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            IvPollUsersBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PollResultOptionsVH(binding)
    }

    fun submitList(list: List<PollResponseX>) {
        // The differ alone dispatches the row updates once its background diff finishes.
        differ.submitList(list)
    }

}
