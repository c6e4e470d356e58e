/*
 * Lists the voters of one poll choice, with each user's name and designation. submitList points at
 * the caller's list and redraws all rows; the rows take no clicks.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.models.UserResponse

/**
 * The users who voted for one poll choice.
 */
class PollUserAdapter : RecyclerView.Adapter<PollUserAdapter.PollUserVH>() {

    private var users: List<UserResponse> = ArrayList()

    fun submitList(list: List<UserResponse>) {
        users = list
        notifyDataSetChanged()
    }

    /**
     * Looks up both text views once when the holder is created; bind then only sets their text,
     * which overwrites what a recycled row showed.
     */
    class PollUserVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.tvPollUserName)
        private val details: TextView = itemView.findViewById(R.id.tvPollUserDetails)

        fun bind(item: UserResponse) {
            name.text = item.userName
            details.text = item.designation
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollUserVH =
        PollUserVH(LayoutInflater.from(parent.context).inflate(R.layout.iv_poll_user, parent, false))

    override fun onBindViewHolder(holder: PollUserVH, position: Int) = holder.bind(users[position])

    override fun getItemCount(): Int = users.size
}
