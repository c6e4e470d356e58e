/*
 * Lists a customer's leads in a RecyclerView, showing each lead's status and a localized line
 * naming who accepted it. Callers pass whole lists to submitList. The AsyncListDiffer compares
 * them with the current list by id and hashCode and then updates the rows. Binding always reads
 * the differ's current list. Clicking a row calls the optional LeadInteraction with the row
 * position and the lead.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.ItemviewNoteBinding
import com.beltara.models.CustomerLeadDetail

class CustomerLeadsAdapter(private val interaction: LeadInteraction? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CustomerLeadDetail>() {
        override fun areItemsTheSame(oldItem: CustomerLeadDetail, newItem: CustomerLeadDetail): Boolean {
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: CustomerLeadDetail, newItem: CustomerLeadDetail): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }
    }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    inner class CustomerLeadsVH(itemViewBinding: ItemviewNoteBinding,
                                private val interaction: LeadInteraction?):
            RecyclerView.ViewHolder(itemViewBinding.root) {

        private val binding: ItemviewNoteBinding = itemViewBinding

        fun bind(item: CustomerLeadDetail){
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects the row's current place.
                // It is RecyclerView.NO_POSITION if the row was removed before the click.
                interaction?.onLeadClick(adapterPosition, item)
            }
            binding.noteText.text = item.status
            // The accepted-by name fills the format argument of the lead_created_by string.
            val createdBy = itemView.context.getString(R.string.lead_created_by, item.leadAcceptedByName)
            binding.dateText.text = createdBy
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val binding = ItemviewNoteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CustomerLeadsVH(binding, interaction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only CustomerLeadsVH is created here, so this check always passes.
        if (holder is CustomerLeadsVH) {
            val customerLead = differ.currentList[position]
            holder.bind(customerLead)
        }
    }

    /**
     * Returns 0 until a list has been submitted to the differ.
     */
    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<CustomerLeadDetail>) {
        differ.submitList(list)
    }

    interface LeadInteraction {
        fun onLeadClick(
            position: Int,
            lead: CustomerLeadDetail
        )
    }
}
