/*
 * Shows group members in a RecyclerView, with a name, a subtitle and a profile image on each row.
 * Unlike the diff-based adapters, it keeps a plain list field, set through setUserList, and reads
 * that list by position while binding. Clicks go to the required SendRequest callback.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.IvActiveUserBinding
import com.beltara.models.GroupDetailData
import com.beltara.utils.loadImage

class GroupUserListAdapter(private val sendRequest: SendRequest) :
    RecyclerView.Adapter<GroupUserListAdapter.GroupListVH>() {

    private var userList: List<GroupDetailData> = mutableListOf()

    class GroupListVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: IvActiveUserBinding = IvActiveUserBinding.bind(itemView)
    }

    override fun onBindViewHolder(holder: GroupListVH, position: Int) {

        if(userList[position].userName != null){
            holder.binding.tvUserName.text = userList[position].userName
        }

        // A null or empty designation is replaced by the country code and mobile number joined by
        // a space. For example, "+1" and "5550100" show as "+1 5550100". A null part prints as
        // "null" through the string template.
        if(userList[position].designation != null && userList[position].designation != ""){
            holder.binding.tvUserDesignation.text = userList[position].designation
        }else{
            holder.binding.tvUserDesignation.text =
                "${userList[position].mobileCountryCode} ${userList[position].mobile}"
        }

        holder.binding.imgActiveUser.loadImage(userList[position].userProfileUrl)

        holder.binding.root.setOnClickListener {
            sendRequest.onUserClick(holder.adapterPosition, userList[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupListVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.iv_active_user, parent, false)
        return GroupListVH(view)
    }

    /**
     * Assigns the caller's list as is, with no copy and no change notification here. Rows show
     * whatever that list holds when they are bound.
     */
    fun setUserList(groupUserList: List<GroupDetailData>) {
        userList = groupUserList
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    interface SendRequest{
        fun onUserClick(position:Int, user: GroupDetailData)
    }

}
