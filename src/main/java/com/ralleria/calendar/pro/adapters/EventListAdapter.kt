/*
 * Shows listItems as rows inflated from item_event_cal, each with a title, a time text and a
 * description. getEventListItems fills that description with the location, or the description when
 * there is no location. The text colour is read from config once, when the adapter is built. Every
 * bind gives the row's click handler its current ListEvent, which goes to itemClick.
 */
package com.ralleria.calendar.pro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.activities.SimpleActivity
import com.ralleria.calendar.pro.extensions.beVisibleIf
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.interfaces.RefreshRecyclerViewListener
import com.ralleria.calendar.pro.models.ListEvent
import com.ralleria.calendar.pro.views.MyRecyclerView
import com.ralleria.calendar.pro.views.MyTextView

/**
 * Rows of events: title, time, and location or description. A tap passes the row's ListEvent to
 * itemClick.
 */
class EventListAdapter(
    val activity: SimpleActivity, val listItems: ArrayList<ListEvent>, val allowLongClick: Boolean,
    val listener: RefreshRecyclerViewListener?, val recyclerView: MyRecyclerView, val itemClick: (Any) -> Unit
) : RecyclerView.Adapter<EventListAdapter.ViewHolder>() {

    /**
     * Read once, so a changed text colour shows only in a newly built adapter.
     */
    private val textColor = activity.config.textColor

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_event_cal, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listEvent = listItems[position]
        holder.title.text = listEvent.title
        holder.time.text = getTimeText(listEvent)
        holder.description.text = listEvent.description
        // Visibility is set on every bind because holders are reused across rows with and without
        // a description.
        holder.description.beVisibleIf(listEvent.description.isNotEmpty())
        holder.title.setTextColor(textColor)
        holder.time.setTextColor(textColor)
        holder.description.setTextColor(textColor)
        // The listener is set again on each bind, so a reused holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener { itemClick(listEvent) }
    }

    override fun getItemCount() = listItems.size

    private fun getTimeText(listEvent: ListEvent): String {
        val start = Formatter.timestampToText(listEvent.startTs, "dd MMM yyyy, HH:mm")
        // A range is shown only when the end is after the start. A new event saved by
        // EventActivity has start equal to end, so it shows a single time.
        return if (listEvent.endTs > listEvent.startTs) {
            "$start - ${Formatter.timestampToText(listEvent.endTs, "dd MMM yyyy, HH:mm")}"
        } else {
            start
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: MyTextView = view.findViewById(R.id.event_item_title)
        val time: MyTextView = view.findViewById(R.id.event_item_time)
        val description: MyTextView = view.findViewById(R.id.event_item_description)
    }
}
