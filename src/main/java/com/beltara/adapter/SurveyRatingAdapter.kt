/*
 * Shows one row per rating value of a survey question, each with its label, a progress bar and the
 * percentage text. submitList points at the caller's list and redraws all rows.
 */
package com.beltara.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beltara.databinding.IvRatingSurveyBinding
import com.beltara.models.SurveyResponseData
import com.beltara.utils.decimalToTwoDigits

/**
 * One bar per rating value (_id) with the share of responses that gave it.
 */
class SurveyRatingAdapter : RecyclerView.Adapter<SurveyRatingAdapter.RatingVH>() {

    private var ratings: List<SurveyResponseData> = ArrayList()

    fun submitList(list: List<SurveyResponseData>) {
        ratings = list
        notifyDataSetChanged()
    }

    class RatingVH(private val itemBinding: IvRatingSurveyBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(item: SurveyResponseData) {
            itemBinding.starText.text = item._id
            // The bar gets only the whole-number part, because toInt truncates: 42.857 fills 42,
            // while the text formats the full value through decimalToTwoDigits.
            itemBinding.starProgressBar.progress = item.percentage.toInt()
            itemBinding.percentageText.text = "${item.percentage.decimalToTwoDigits()} %"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingVH =
        RatingVH(IvRatingSurveyBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RatingVH, position: Int) = holder.bind(ratings[position])

    override fun getItemCount(): Int = ratings.size
}
