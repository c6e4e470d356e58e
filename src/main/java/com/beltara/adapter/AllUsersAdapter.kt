/*
 * Binds the team's user directory into a RecyclerView. submitList swaps the whole list and redraws
 * every row, each holder fills its iv_active_user row through bindUserRow, and a tap reports the
 * row's current position and user through Interaction.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.databinding.IvActiveUserBinding
import com.beltara.models.ContactDetailsParcelable

/**
 * The team's user directory; a tap hands the user to the activity, which opens the 1:1 chat.
 */
class AllUsersAdapter(private val interaction: Interaction? = null) :
    RecyclerView.Adapter<AllUsersAdapter.UserViewHolder>() {

    private var users: List<ContactDetailsParcelable> = emptyList()

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show only after
     * another submitList or notify call.
     */
    fun submitList(list: List<ContactDetailsParcelable>) {
        users = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UserViewHolder(IvActiveUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) = holder.bind(users[position])

    override fun getItemCount() = users.size

    inner class UserViewHolder(private val binding: IvActiveUserBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ContactDetailsParcelable) = bindUserRow(binding, item) {
            // bindingAdapterPosition is read at tap time, so the reported position follows moves
            // made after binding.
            interaction?.onItemClick(bindingAdapterPosition, item)
        }
    }

    interface Interaction {
        fun onItemClick(position: Int, item: ContactDetailsParcelable)
    }
}
