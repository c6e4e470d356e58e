/*
 * Shows a list of customer documents in a RecyclerView, one row per item, with a name, a formatted
 * creation date and an icon picked by document type. Lists enter through submitList, which hands
 * them to an AsyncListDiffer; the differ compares old and new items with the id-based callback and
 * then drives the row updates. onBindViewHolder and getItemCount both read the differ's current
 * list. Row clicks go to the optional Interaction with the row's position and item.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.DocumentListViewBinding
import com.beltara.models.CustomerDocDetail
import com.beltara.utils.DateUtil

class CustomerDocumentAdapter(private val interaction: Interaction? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items count as the same row when their ids match. Their contents count as unchanged when
     * their hashCode values match, and then the row is not rebound.
     */
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CustomerDocDetail>() {
        override fun areItemsTheSame(oldItem: CustomerDocDetail, newItem: CustomerDocDetail): Boolean {
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: CustomerDocDetail, newItem: CustomerDocDetail): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }
    }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    inner class CustomerDocVH(itemViewBinding: DocumentListViewBinding, private val interaction: Interaction?):
            RecyclerView.ViewHolder(itemViewBinding.root) {

        private val binding: DocumentListViewBinding = itemViewBinding

        fun bind(item: CustomerDocDetail){
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not captured at bind time, so it
                // follows moves. It is RecyclerView.NO_POSITION if the row was removed before the
                // click.
                interaction?.onDocumentClick(adapterPosition, item)
            }
            // Falls back to the creator's name when fileName is null or empty; for example, a
            // fileName of "" shows createdByName.
            val documentName = if(item.fileName.isNullOrEmpty()){
                item.createdByName
            }else{
                item.fileName ?: item.createdByName
            }
            binding.leadDocument.text = documentName

            val dateString = DateUtil.convertGMTFormat(item.createdOn)

            binding.uploadOn.text = dateString

            // This is an exact, case-sensitive match, so a documentType of "PDF" gets the camera
            // icon.
            if(item.documentType == "pdf"){
                binding.documentIcon.setImageResource(R.mipmap.pdf)
            }else{
                binding.documentIcon.setImageResource(R.mipmap.camera)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val binding = DocumentListViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CustomerDocVH(binding, interaction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only CustomerDocVH is ever created by onCreateViewHolder, so this check always passes.
        if (holder is CustomerDocVH) {
            val customerDoc = differ.currentList[position]
            holder.bind(customerDoc)
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<CustomerDocDetail>) {
        differ.submitList(list)
    }

    interface Interaction {
        fun onDocumentClick(position: Int, document: CustomerDocDetail)
    }
}
