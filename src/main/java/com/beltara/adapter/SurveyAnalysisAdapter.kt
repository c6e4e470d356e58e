/*
 * Shows survey analysis results as a list of cards, one per SurveyAnalysisField, each drawn in a
 * layout chosen by the field's type string. Submitted lists go into an AsyncListDiffer, and every
 * count, view-type and bind call reads its currentList. getItemViewType maps the type string to a
 * view-type constant, onCreateViewHolder inflates the matching binding, and onBindViewHolder hands
 * the item to that holder's bind method. Text and rating cards each build a nested adapter for
 * their responses and store it in fields on this adapter, so every bind of those cards overwrites
 * that shared state.
 */
package com.beltara.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.beltara.R
import com.beltara.activities.SurveyAnalysisMapActivity
import com.beltara.activities.SurveyGalleryActivity
import com.beltara.databinding.IvAddressAnalysisBinding
import com.beltara.databinding.IvBarChartBinding
import com.beltara.databinding.IvMediaAnalysisBinding
import com.beltara.databinding.IvRatingViewBinding
import com.beltara.databinding.IvTextChartBinding
import com.beltara.databinding.SurveyAnalysisListBinding
import com.beltara.models.SurveyAnalysisField
import com.beltara.models.SurveyOptionsModel
import com.beltara.models.SurveyResponseData
import com.beltara.utils.decimalToTwoDigits
import com.beltara.utils.hideView
import com.beltara.utils.visibleView

class SurveyAnalysisAdapter(
    private val interaction: Interaction? = null
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both checks compare with ==, so an item counts as unchanged only when it equals the old one.
     * A field whose data differs is reported as removed and inserted, not as changed in place.
     */
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SurveyAnalysisField>() {

        override fun areItemsTheSame(oldItem: SurveyAnalysisField, newItem: SurveyAnalysisField): Boolean =
            oldItem == newItem

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: SurveyAnalysisField, newItem: SurveyAnalysisField): Boolean =
            oldItem == newItem
    }

    /**
     * The differ owns the current list and notifies this adapter once a new list has been diffed,
     * so positions must be read from differ.currentList and not from any copy.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    /**
     * These four fields are shared by every holder and are reassigned on each text or rating bind.
     * They hold whatever the last bind left, not one state per row.
     */
    private lateinit var surveyRatingResponseList: ArrayList<SurveyResponseData>
    private lateinit var tempRatingResponseList: ArrayList<SurveyResponseData>
    private lateinit var surveyTextResponseAdapter: SurveyTextResponseAdapter
    private lateinit var surveyRatingAdapter: SurveyRatingAdapter

    /**
     * Builds a new response adapter on every bind, because the nested RecyclerView belongs to a
     * recycled holder and may still show another question's answers.
     */
    private fun setUpTextRecyclerView(
        binding: IvTextChartBinding,
        item: SurveyAnalysisField,
    ) {
        surveyTextResponseAdapter = SurveyTextResponseAdapter()
        val linearLayoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.VERTICAL, false)
        binding.responseRecyclerView.apply {
            layoutManager = linearLayoutManager
            adapter = surveyTextResponseAdapter
            itemAnimator = DefaultItemAnimator()
            // The divider is added only when none is present. Otherwise each rebind of a recycled
            // holder would stack one more divider on the same list.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(binding.root.context, DividerItemDecoration.VERTICAL))
        }

        surveyTextResponseAdapter.submitList(item.response.data)

    }

    /**
     * sortedBy returns a new list, so the caller's list is left as it is. The sort compares _id as
     * a String, so ids "10" and "2" come out as "10", "2".
     */
    private fun setUpStarRecyclerView(
        binding: IvRatingViewBinding,
        list: List<SurveyResponseData>,
    ) {
        surveyRatingAdapter = SurveyRatingAdapter()
        val linearLayoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.VERTICAL, false)
        binding.starList.apply {
            layoutManager = linearLayoutManager
            adapter = surveyRatingAdapter
        }

        surveyRatingAdapter.submitList(list.sortedBy { it._id })

    }


    /**
     * Several type strings share one layout, for example dropdown, checkbox, typeSuggest and
     * rating all use the rating card. Any unlisted type gives ITEM_TYPE_RANDOM, which
     * onCreateViewHolder sends to its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (differ.currentList[position].type) {
            "products" -> ITEM_TYPE_BAR
            "customers" -> ITEM_TYPE_BAR
            "textbox" -> ITEM_TYPE_TEXT
            "dropdown" -> ITEM_TYPE_RATING
            "contactus" -> ITEM_TYPE_TEXT
            "mediaUpload" -> ITEM_TYPE_MEDIA
            "checkbox" -> ITEM_TYPE_RATING
            "radio" -> ITEM_TYPE_PIE
            "address" -> ITEM_TYPE_ADDRESS
            "textArea" -> ITEM_TYPE_TEXT
            "typeSuggest" -> ITEM_TYPE_RATING
            "rating" -> ITEM_TYPE_RATING
            else -> ITEM_TYPE_RANDOM
        }
    }

    /**
     * The holder class was fixed by onCreateViewHolder from getItemViewType at this same position,
     * so each branch receives an item of the type it was built for.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SurveyPieVH -> {
                holder.bindPieChart(differ.currentList[position])
            }
            is SurveyTextVH -> {
                holder.bindText(differ.currentList[position])
            }

            is SurveyMobileVH -> {
                holder.bindBarChart(differ.currentList[position])
            }

            is SurveyRatingVH -> {
                holder.bindRating(differ.currentList[position])
            }

            is SurveyAddressVH -> {
                holder.bindAddress(differ.currentList[position])
            }

            is SurveyMediaVH -> {
                holder.bindMedia(differ.currentList[position])
            }

        }

    }

    /**
     * ITEM_TYPE_MEDIA and ITEM_TYPE_RANDOM both reach the else branch, so unknown field types are
     * drawn as media cards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            ITEM_TYPE_PIE -> {
                SurveyPieVH(
                    SurveyAnalysisListBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    interaction
                )
            }


            ITEM_TYPE_BAR -> {
                SurveyMobileVH(
                    IvBarChartBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    interaction
                )
            }


            ITEM_TYPE_TEXT -> {
                SurveyTextVH(
                    IvTextChartBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    interaction
                )
            }

            ITEM_TYPE_RATING -> {
                SurveyRatingVH(
                    IvRatingViewBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    interaction
                )
            }

            ITEM_TYPE_ADDRESS -> {
                SurveyAddressVH(
                    IvAddressAnalysisBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    interaction
                )
            }

            else -> {
                SurveyMediaVH(
                    IvMediaAnalysisBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    interaction
                )
            }
        }
    }

    override fun getItemCount() = differ.currentList.size

    /**
     * Draws a single-choice question as a pie chart with one slice per response entry, rebuilt
     * from scratch on every bind.
     */
    inner class SurveyPieVH(
        private val surveyAnalysisListBinding: SurveyAnalysisListBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(surveyAnalysisListBinding.root) {

        @SuppressLint("SetTextI18n")
        fun bindPieChart(item: SurveyAnalysisField) {
            surveyAnalysisListBinding.apply {
                tvPieChartQuestion.text = item.question
                tvPieChartResponse.text = "${item.response.count} responses"

                // With percent values on, the chart shows each slice as its share of the sum of
                // all slice values. Values 30 and 10 are shown as 75% and 25%, whatever the
                // percentage field held.
                pieChartView.setUsePercentValues(true)
                pieChartView.description.isEnabled = false
                pieChartView.setExtraOffsets(5f, 10f, 5f, 5f)
                pieChartView.setDragDecelerationFrictionCoef(0.95f)
                pieChartView.setDrawHoleEnabled(false)
                pieChartView.setHoleColor(Color.WHITE)
                pieChartView.setTransparentCircleColor(Color.WHITE)
                pieChartView.setTransparentCircleAlpha(110)
                pieChartView.setHoleRadius(0f)
                pieChartView.setTransparentCircleRadius(0f)
                pieChartView.setDrawCenterText(true)
                pieChartView.setRotationAngle(0f)
                pieChartView.setRotationEnabled(true)
                pieChartView.setHighlightPerTapEnabled(true)
                // The animation runs on every bind, so it replays each time the row scrolls back
                // into view.
                pieChartView.animateY(1400, Easing.EaseInOutQuad)

                val legend = pieChartView.legend
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)
                legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
                legend.setDrawInside(false)
                legend.setXEntrySpace(7f)
                legend.setYEntrySpace(0f)
                legend.setYOffset(0f)

                pieChartView.setEntryLabelColor(Color.BLACK)
                pieChartView.setEntryLabelTypeface(
                    Typeface.createFromAsset(
                        root.context.assets,
                        "fonts/ProximaNova_Regular.otf"
                    )
                )
                pieChartView.setEntryLabelTextSize(12f)

                // Each entry uses the response's percentage as the slice size and its _id as the
                // slice label.
                val pieEntries: ArrayList<PieEntry> = ArrayList()
                for (i in item.response.data.indices) {
                    pieEntries.add(PieEntry(item.response.data[i].percentage, item.response.data[i]._id))
                }

                val dataSet = PieDataSet(pieEntries, "Survey Response")

                dataSet.setDrawIcons(false)
                dataSet.setSliceSpace(3f)
                dataSet.setIconsOffset(MPPointF(0f, 40f))
                dataSet.setSelectionShift(5f)

                // Several palettes are joined into one list. The data set cycles through its
                // colors by index, so slice colors repeat only after the whole list is used up.
                val colors = ArrayList<Int>()
                for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
                for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
                for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
                for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
                for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
                colors.add(ColorTemplate.getHoloBlue())
                dataSet.setColors(colors)

                val data = PieData(dataSet)
                data.setValueFormatter(PercentFormatter())
                data.setValueTextSize(11f)
                data.setValueTextColor(Color.BLACK)
                data.setValueTypeface(
                    Typeface.createFromAsset(root.context.assets, "fonts/ProximaNova_Regular.otf")
                )

                // setData replaces the data left from the holder's previous item.
                pieChartView.setData(data)

                // undo all highlights
                pieChartView.highlightValues(null)
                pieChartView.invalidate()
            }
        }
    }

    /**
     * Shows only the question and response count for product and customer fields.
     */
    inner class SurveyMobileVH(
        private val ivBarChartBinding: IvBarChartBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(ivBarChartBinding.root) {

        @SuppressLint("SetTextI18n")
        fun bindBarChart(item: SurveyAnalysisField) {
            ivBarChartBinding.apply {
                tvQuestion.text = item.question
                tvResponses.text = "${item.response.count} responses"


            }
        }
    }

    /**
     * Shows text answers in one of two modes, chosen by inputType: a numeric summary, or a list
     * that can be expanded.
     */
    inner class SurveyTextVH(
        private val ivTextChartBinding: IvTextChartBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(ivTextChartBinding.root) {

        @SuppressLint("SetTextI18n")
        fun bindText(item: SurveyAnalysisField) {
            ivTextChartBinding.apply {
                tvQuestion.text = item.question
                tvResponses.text = "${item.response.count} responses"

                // A new listener is set on each bind, so its flag starts as true while the list is
                // hidden. The first tap sets it to false and shows the list, and the next tap
                // hides it again.
                viewAllResponses.setOnClickListener(object  : View.OnClickListener{

                    var expanded = true

                    override fun onClick(view: View) {
                        if (expanded) {
                            expanded = false
                            viewAllResponses.text = root.context.getString(R.string.str_show_less)
                            responseRecyclerView.visibleView()
                        } else {
                            expanded = true
                            responseRecyclerView.hideView()
                            viewAllResponses.text = root.context.getString(R.string.str_view)
                        }
                    }

                })


                // Numeric answers show only the average and total. Both the response list and its
                // toggle are hidden, so no nested adapter is built.
                if ("number" == item.inputType) {
                    // The average is shown in the form decimalToTwoDigits returns.
                    val average = item.response.average.decimalToTwoDigits()
                    responseRecyclerView.hideView()
                    viewAllResponses.hideView()
                    tvAverage.visibleView()
                    tvTotal.visibleView()
                    tvAverage.text = "Total Average $average"
                    tvTotal.text = "Total count ${item.response.total}"
                }
                else {
                    // The toggle text and the hidden list are reset here because a recycled holder
                    // may have been left expanded by another item.
                    viewAllResponses.visibleView()
                    viewAllResponses.text = root.context.getString(R.string.str_view)
                    responseRecyclerView.hideView()
                    tvAverage.hideView()
                    tvTotal.hideView()
                    setUpTextRecyclerView(this, item)
                 }

                }
            }
        }

    /**
     * Shows per-option response counts for choice and rating questions, plus a star bar for star
     * questions.
     */
    inner class SurveyRatingVH(
        private val ivRatingViewBinding: IvRatingViewBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(ivRatingViewBinding.root) {

        @SuppressLint("SetTextI18n")
        fun bindRating(item: SurveyAnalysisField) {
            // The shared lists are replaced rather than cleared, so the list passed to an earlier
            // nested adapter is not changed afterwards.
            surveyRatingResponseList = ArrayList()
            tempRatingResponseList = ArrayList()
            var totalValue = 0f

                ivRatingViewBinding.apply {

                    tvQuestion.text = item.question
                    tvResponses.text = "${item.response.count} responses"

                    // options that no response matches are added as empty entries
                    item.options.forEach { model: SurveyOptionsModel ->
                        for ((i, data) in item.response.data.withIndex()) {

                            // Writes barRating onto the response object itself. A response with
                            // _id "4" and count 3 gets 12, and a non-numeric _id gives 0. It runs
                            // only for entries the inner loop reaches before it breaks.
                            if ("star" == item.inputType) data.barRating = (data._id.toFloatOrNull() ?: 0f) * data.count

                            // A matching response ends the scan for this option. An option is
                            // added with zero values only when the scan reaches the last index
                            // without a match, so each unmatched option is added once. If
                            // response.data is empty the loop never runs and no zero entries are
                            // added.
                            if (model.value == data._id) {
                                break
                            }
                            else {
                                // The placeholder uses the option's value as its id and fills the
                                // remaining constructor arguments with zeros and an empty list.
                                if (i == item.response.data.size - 1) tempRatingResponseList.add(
                                    SurveyResponseData(
                                        model.value,
                                        0,
                                        0f,
                                        ArrayList<Double>(),
                                        0f
                                    )
                                )
                            }
                        }
                    }

                    // Sums barRating across all responses. For non-star questions this is whatever
                    // the entries already held, and the result is then unused.
                    item.response.data.forEachIndexed { index, responseData ->
                        totalValue += responseData.barRating
                    }

                    if ("star" == item.inputType) {
                        // This is integer division, so the fraction is dropped: barRatings 10 and
                        // 3 over a count of 3 give 13 / 3 = 4. A response.count of zero gives
                        // a rating of 0.
                        val rating = if (item.response.count == 0) 0 else totalValue.toInt() / item.response.count

                        // The bar has one star per option. For rating 4 and five options, the text
                        // reads "4 out of 5".
                        ratingBar.visibleView()
                        outOf.visibleView()

                        ratingBar.setStepSize(1.0f)
                        ratingBar.setRating(rating.toFloat())
                        ratingBar.setNumStars(item.options.size)
                        outOf.text = "$rating out of ${item.options.size}"
                    }
                    else {
                        // Non-star questions hide the star summary, which a recycled holder may
                        // still show from a star item.
                        ratingBar.hideView()
                        outOf.hideView()
                    }

                    // Real responses come first, then the zero placeholders. The sort in
                    // setUpStarRecyclerView then mixes them by _id.
                    surveyRatingResponseList.addAll(item.response.data)
                    surveyRatingResponseList.addAll(tempRatingResponseList)

                    setUpStarRecyclerView(this, surveyRatingResponseList)

                }
        }
    }

    /**
     * Shows an address question's header and opens a map screen with its responses.
     */
    inner class SurveyAddressVH(
        private val ivAddressAnalysisBinding: IvAddressAnalysisBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(ivAddressAnalysisBinding.root) {

        @SuppressLint("SetTextI18n")
        fun bindAddress(item: SurveyAnalysisField) {
            ivAddressAnalysisBinding.apply {
                tvQuestion.text = item.question
                tvResponses.text = "${item.response.count} responses"

                // The listener is replaced on each bind, so a tap always uses the item bound last.
                mapView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        val intent = Intent(root.context, SurveyAnalysisMapActivity::class.java)
                        // The whole response object is passed under the key "latLng", and the
                        // receiving screen must read it under that key.
                        intent.putExtra("latLng", item.response)
                        root.context.startActivity(intent)
                    }

                })


            }
        }
    }


    /**
     * Shows a media question's header and a link to the gallery.
     */
    inner class SurveyMediaVH(
        private val ivMediaAnalysisBinding: IvMediaAnalysisBinding,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(ivMediaAnalysisBinding.root) {

        @SuppressLint("SetTextI18n")
        fun bindMedia(item: SurveyAnalysisField) {
            ivMediaAnalysisBinding.apply {
                tvQuestion.text = item.question
                tvResponses.text = "${item.response.count} responses"

                viewOnGalleryText.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        // The intent carries no extras, so the gallery screen gets no information
                        // about which question was tapped.
                        val intent = Intent(root.context, SurveyGalleryActivity::class.java )
                        intent.let { root.context.startActivity(it) }
                    }

                })


            }
        }
    }


    interface Interaction {

    }

    /**
     * The differ computes the diff off the main thread and then updates this adapter. Until then
     * getItemCount and binds still use the previous list, and submitting the same list instance
     * again changes nothing.
     */
    fun submitList(list: List<SurveyAnalysisField>) {
        differ.submitList(list)
    }

    /**
     * View-type ids returned by getItemViewType. Only the values matched in onCreateViewHolder
     * choose a layout, and all others fall back to the media card.
     */
    companion object {
        const val ITEM_TYPE_RANDOM = 0
        const val ITEM_TYPE_TEXT = 1
        const val ITEM_TYPE_ADDRESS = 2
        const val ITEM_TYPE_PIE = 3
        const val ITEM_TYPE_MEDIA = 4
        const val ITEM_TYPE_BAR = 5
        const val ITEM_TYPE_RATING = 6

    }

}
