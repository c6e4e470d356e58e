/*
 * Lists the written answers to one text question of a survey analysis, one answer per row.
 * submitList keeps the caller's list itself and redraws every row; the rows take no clicks.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.databinding.IvTextListBinding
import com.beltara.models.SurveyResponseData

/**
 * The individual answers of a text question in the analysis; each answer text is in _id.
 */
class SurveyTextResponseAdapter : RecyclerView.Adapter<SurveyTextResponseAdapter.TextResponseVH>() {

    private var answers: List<SurveyResponseData> = ArrayList()

    fun submitList(list: List<SurveyResponseData>) {
        answers = list
        notifyDataSetChanged()
    }

    class TextResponseVH(private val itemBinding: IvTextListBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(item: SurveyResponseData) {
            // Each bind sets the answer text, so a recycled row shows nothing of its previous
            // answer.
            itemBinding.answersText.text = item._id
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextResponseVH =
        TextResponseVH(IvTextListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TextResponseVH, position: Int) = holder.bind(answers[position])

    override fun getItemCount(): Int = answers.size
}
