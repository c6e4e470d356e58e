/*
 * Shows customers in a RecyclerView whose list is diffed by AsyncListDiffer. submitList hands a
 * new list to the differ, which works out the changed rows off the main thread and dispatches them
 * to this adapter. Binding and counting always read differ.currentList. Each row shows a letter
 * header only when the customer's firstChar is 1, and it reports taps with its position through
 * Interaction.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.models.Customer

/**
 * Customers sorted by name. The first row of each letter (firstChar 1) shows its alphaCode as a
 * header.
 */
class CustomerAdapter(private val interaction: Interaction? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Customer>() {
        // Rows count as the same customer when their ids match; content equality then decides
        // whether a matched row is rebound.
        override fun areItemsTheSame(oldItem: Customer, newItem: Customer): Boolean {
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: Customer, newItem: Customer): Boolean {
            // Contents are compared through hashCode, so a matched row is rebound only when the
            // two hashes differ.
            return oldItem.hashCode() == newItem.hashCode()
        }
    }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    inner class CustomerVH(itemView: View, private val interaction: Interaction?) :
            RecyclerView.ViewHolder(itemView) {

        private val alphaText: TextView = itemView.findViewById(R.id.tvAlpha)
        private val nameText: TextView = itemView.findViewById(R.id.tvCustomerName)
        private val addressText: TextView = itemView.findViewById(R.id.tvCustomerAddress)

        fun bind(item: Customer) {
            itemView.setOnClickListener {
                interaction?.onCustomerClick(adapterPosition, item)
            }
            alphaText.text = item.alphaCode
            // Visibility is set on every bind because a recycled row may still carry a header
            // shown for another customer.
            alphaText.visibility = if (item.firstChar == 1) View.VISIBLE else View.GONE
            nameText.text = item.name
            addressText.text = item.address
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_customer, parent, false)
        return CustomerVH(view, interaction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only CustomerVH holders are created here, so the type check just narrows the generic
        // holder.
        if (holder is CustomerVH) {
            holder.bind(differ.currentList[position])
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<Customer>) {
        differ.submitList(list)
    }

    interface Interaction {
        fun onCustomerClick(index: Int, item: Customer)
    }
}
