/*
 * Subclasses define the period through getPeriodStart, getPeriodEnd and getPeriodTitle, and the
 * rest works off the mutable periodStart. onCreate picks the first period. onResume and showPeriod
 * redraw by calling refreshView, then onShow. refreshView hands a read to loadEvents, which runs
 * it on a background thread and posts the rows to showEvents on the UI thread. EventListFragment
 * overrides refreshView and the navigation hooks to drop the period.
 */
package com.ralleria.calendar.pro.fragments

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.activities.EventActivity
import com.ralleria.calendar.pro.activities.MainActivity
import com.ralleria.calendar.pro.activities.SimpleActivity
import com.ralleria.calendar.pro.adapters.EventListAdapter
import com.ralleria.calendar.pro.extensions.beGone
import com.ralleria.calendar.pro.extensions.beVisibleIf
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.eventsHelper
import com.ralleria.calendar.pro.extensions.getEventListItems
import com.ralleria.calendar.pro.extensions.toTimestamp
import com.ralleria.calendar.pro.files.runAsync
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.interfaces.RefreshRecyclerViewListener
import com.ralleria.calendar.pro.models.Event
import com.ralleria.calendar.pro.models.ListEvent
import com.ralleria.calendar.pro.views.MyRecyclerView
import com.ralleria.calendar.pro.views.MyTextView
import org.joda.time.DateTime

/**
 * A view of one period (day, week, month, year) of the current user's events: a header with the
 * period and arrows to the previous and next one, and the period's events as a list. It opens on
 * the "day_code" or "week_start_date_time" argument, else on today. A tapped event opens
 * EventActivity.
 */
abstract class MyFragmentHolder : Fragment() {
    /**
     * Set in onCreate and by showPeriod; every call shown here passes a period start, and the
     * title and range in refreshView rely on that.
     */
    protected var periodStart: DateTime = DateTime().withTimeAtStartOfDay()

    // The period that holds the date: its first moment, and the first moment after it.
    protected abstract fun getPeriodStart(date: DateTime): DateTime
    protected abstract fun getPeriodEnd(start: DateTime): DateTime
    protected abstract fun getPeriodTitle(start: DateTime): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dayCode = arguments?.getString("day_code")
        val weekStart = arguments?.getString("week_start_date_time")
        // day_code wins over week_start_date_time, and empty strings count as missing; the
        // resulting date is snapped to its period's start.
        periodStart = getPeriodStart(
            when {
                !dayCode.isNullOrEmpty() -> Formatter.dayCodeToDateTime(dayCode)
                !weekStart.isNullOrEmpty() -> DateTime.parse(weekStart)
                else -> DateTime()
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_period_cal, container, false)
        view.setBackgroundColor(requireContext().config.backgroundColor)
        // One millisecond before the start falls in the previous period, so snapping it gives that
        // period's start; for example, a month starting on the 1st steps back to the 1st of the
        // month before.
        view.findViewById<View>(R.id.period_previous).setOnClickListener { showPeriod(getPeriodStart(periodStart.minusMillis(1))) }
        view.findViewById<View>(R.id.period_next).setOnClickListener { showPeriod(getPeriodEnd(periodStart)) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, for example on return from EventActivity, then updates the
        // menu.
        refreshView()
        onShow()
    }

    // The day a new event gets: today when the period holds it, else the period's first day.
    open fun getCurrentDate(): DateTime = if (isGoToTodayVisible()) periodStart else DateTime()

    open fun scrollToToday() {
        showPeriod(getPeriodStart(DateTime()))
    }

    open fun goToDate() {
        // DatePickerDialog counts months from 0 and Joda from 1, hence the -1 here and the +1 in
        // the listener; March is 3 in Joda and 2 in the picker.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            showPeriod(getPeriodStart(DateTime(year, month + 1, day, 0, 0)))
        }, periodStart.year, periodStart.monthOfYear - 1, periodStart.dayOfMonth).show()
    }

    open fun isGoToTodayVisible(): Boolean {
        val now = DateTime()
        // The end is exclusive, so this is true when now lies outside the period, for example
        // while a past month is shown.
        return now.isBefore(periodStart) || !now.isBefore(getPeriodEnd(periodStart))
    }

    // Reloads the period's events.
    open fun refreshView() {
        val view = view ?: return
        view.findViewById<MyTextView>(R.id.period_title).text = getPeriodTitle(periodStart)
        val fromTs = periodStart.toTimestamp()
        // Subtracting one second keeps the range inside the period, because the next period's
        // first second belongs to that period.
        val toTs = getPeriodEnd(periodStart).toTimestamp() - 1
        loadEvents { it.eventsHelper.getEventsInRange(fromTs, toTs) }
    }

    open fun onShow() {
        (activity as? MainActivity)?.updateGoToTodayMenu(isGoToTodayVisible())
    }

    protected fun showPeriod(start: DateTime) {
        // periodStart must change first, because refreshView and onShow both read it.
        periodStart = start
        refreshView()
        onShow()
    }

    protected fun hideHeader() {
        view?.findViewById<View>(R.id.period_header)?.beGone()
    }

    // Reads the events in the background and shows them.
    protected fun loadEvents(read: (SimpleActivity) -> List<Event>) {
        // Kept in a local so the thread and the UI post use the same activity; without a
        // SimpleActivity nothing loads.
        val activity = activity as? SimpleActivity ?: return
        runAsync {
            val listItems = activity.getEventListItems(read(activity))
            activity.runOnUiThread {
                // The fragment may have been removed or lost its view during the read; in that
                // case the rows are dropped.
                if (isAdded && view != null) {
                    showEvents(activity, listItems)
                }
            }
        }
    }

    private fun showEvents(activity: SimpleActivity, listItems: ArrayList<ListEvent>) {
        val view = view ?: return
        val list = view.findViewById<MyRecyclerView>(R.id.period_events_list)
        // A new adapter is made on each load; the host serves as refresh listener only when it
        // implements RefreshRecyclerViewListener.
        list.adapter = EventListAdapter(activity, listItems, false, activity as? RefreshRecyclerViewListener, list) {
            if (it is ListEvent) {
                Intent(activity, EventActivity::class.java).apply {
                    putExtra("event_id", it.id)
                    startActivity(this)
                }
            }
        }
        view.findViewById<MyTextView>(R.id.period_placeholder).beVisibleIf(listItems.isEmpty())
    }
}
