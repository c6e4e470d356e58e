/*
 * Lists pending team invitations, each with the company name, an inviter line and one join button.
 * onBindViewHolder compares each invitation's company id with the invitedCompanyId given at
 * construction to pick the button label and the action string. The button then passes position,
 * invitation and action to CompanyItemCallBack, which does the actual joining.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.models.CompanyInvitePayloadModel

/**
 * Pending team invitations. The invitation the user came in for (invitedCompanyId) is joined and
 * switched to at once (SWITCH_TEAM); any other is only joined (JOIN). The list is the activity's
 * own; submitList only points at it.
 */
class CompanyInviteAdapter(private val callBack: CompanyItemCallBack, private val invitedCompanyId: String) :
    RecyclerView.Adapter<CompanyInviteAdapter.InviteViewHolder>() {

    private var invites: List<CompanyInvitePayloadModel> = emptyList()

    fun submitList(list: List<CompanyInvitePayloadModel>) {
        invites = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = InviteViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.company_invite_adapter, parent, false)
    )

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        val item = invites[position]
        // Example: with invitedCompanyId "c1", an invite for "c1" shows join_and_switch and sends
        // SWITCH_TEAM, while one for "c2" shows join and sends JOIN.
        val switchTeam = item.invitedForCompanyId == invitedCompanyId
        holder.companyName.text = item.invitedForCompanyName
        holder.invitedBy.text = holder.itemView.context.getString(R.string.invited_by, item.invitedByUserName)
        holder.join.setText(if (switchTeam) R.string.join_and_switch else R.string.join)
        // The listener is replaced on each bind, so a recycled row never sends an earlier
        // invitation; the position is read at click time.
        holder.join.setOnClickListener {
            callBack.onCompanyAction(holder.bindingAdapterPosition, item, if (switchTeam) "SWITCH_TEAM" else "JOIN")
        }
    }

    override fun getItemCount() = invites.size

    class InviteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val companyName: TextView = view.findViewById(R.id.tv_company_name)
        val invitedBy: TextView = view.findViewById(R.id.tv_invited_by)
        val join: Button = view.findViewById(R.id.btn_join)
    }

    interface CompanyItemCallBack {
        fun onCompanyAction(position: Int, item: CompanyInvitePayloadModel, action: String)
    }
}
