/*
 * Displays notes in a RecyclerView. Each row shows the note text above a localized line with its
 * author and a formatted creation date. Lists pass through submitList to an AsyncListDiffer, which
 * matches notes by noteId, treats equal hashCode values as unchanged contents, and then updates
 * the rows. onBindViewHolder reads the differ's current list. These rows have no click handling.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.beltara.R
import com.beltara.databinding.ItemviewNoteBinding
import com.beltara.models.Note
import com.beltara.utils.DateUtil

class NoteAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Note>() {
        override fun areItemsTheSame(oldItem: Note, newItem: Note): Boolean {
            return oldItem.noteId == newItem.noteId
        }
        override fun areContentsTheSame(oldItem: Note, newItem: Note): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }
    }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    inner class NoteVH(itemViewBind: ItemviewNoteBinding):
            RecyclerView.ViewHolder(itemViewBind.root) {

        private val binding: ItemviewNoteBinding = itemViewBind

        fun bind(item: Note){

            // The formatted date and createdByName fill the two format arguments of
            // str_added_note_on, with the author first and the date second.
            val date = DateUtil.convertDatetoSurveyFormat(item.createdOn)
            binding.dateText.text = itemView.context.getString(
                R.string.str_added_note_on, item.createdByName, date)

            val descriptionText = item.noteDescription
            binding.noteText.text = descriptionText

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val binding = ItemviewNoteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NoteVH(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // NoteVH is the only holder type created, so every bound holder passes this check.
        if (holder is NoteVH) {
            val customerNote = differ.currentList[position]
            holder.bind(customerNote)
        }
    }

    /**
     * Returns 0 until a list has been submitted to the differ.
     */
    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<Note>) {
        differ.submitList(list)
    }

}
