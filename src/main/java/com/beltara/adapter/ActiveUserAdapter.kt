package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.databinding.IvActiveUserBinding
import com.beltara.models.ContactDetailsParcelable
import com.beltara.utils.loadImage

/**
 * Active users of the team for the team-admin role transfer; a tap hands the user to the
 * activity. The list is the caller's own; submitList only points at it.
 */
class ActiveUserAdapter(private val interaction: Interaction? = null) :
    RecyclerView.Adapter<ActiveUserAdapter.UserViewHolder>() {

    private var users: List<ContactDetailsParcelable> = emptyList()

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
            interaction?.onItemClick(bindingAdapterPosition, item)
        }
    }

    interface Interaction {
        fun onItemClick(position: Int, item: ContactDetailsParcelable)
    }
}

/**
 * Fills an iv_active_user row: the letter heading on the first user of each initial, the photo,
 * the name and the designation, or the phone number when there is none.
 */
fun bindUserRow(binding: IvActiveUserBinding, item: ContactDetailsParcelable, onClick: () -> Unit) {
    binding.firstAlphabet.visibility = if (item.firstChar == 1) View.VISIBLE else View.GONE
    binding.firstAlphabet.text = item.name.take(1).uppercase()
    binding.imgActiveUser.loadImage(item.userProfileUrlThumbnail ?: "")
    binding.tvUserName.text = item.name
    binding.tvUserDesignation.text =
        if (item.designation.isNullOrEmpty()) "${item.mobileCountryCode} ${item.mobile}" else item.designation
    binding.root.setOnClickListener { onClick() }
}
