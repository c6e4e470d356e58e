/*
 * Edits one event through a form whose start time lives in the single DateTime start, which the
 * date and time pickers change and showStart displays. onCreate either loads a stored event on a
 * background thread and fills the form on the UI thread, or seeds start from the intent. saveEvent
 * either changes the loaded Event in place or builds a new one. It then hands the event to
 * EventsHelper on a background thread and closes the screen when the write is done.
 */
package com.ralleria.calendar.pro.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.eventsDB
import com.ralleria.calendar.pro.extensions.eventsHelper
import com.ralleria.calendar.pro.extensions.toTimestamp
import com.ralleria.calendar.pro.extensions.updateColors
import com.ralleria.calendar.pro.files.runAsync
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.models.Event
import org.joda.time.DateTime

/**
 * Shows and edits one event ("event_id"), or makes a new one starting at "new_event_start_ts"
 * (Unix seconds). Saving stores it for the current user and closes the screen.
 */
class EventActivity : SimpleActivity() {
    /**
     * This is null for a new event, and also until the load finishes. saveEvent uses it to choose
     * between updating and creating.
     */
    private var event: Event? = null
    /**
     * The event start in local time. It is saved as Unix seconds through toTimestamp.
     */
    private var start = DateTime()

    private lateinit var titleView: EditText
    private lateinit var locationView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var startDateView: TextView
    private lateinit var startTimeView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_cal)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        titleView = findViewById(R.id.event_title)
        locationView = findViewById(R.id.event_location)
        descriptionView = findViewById(R.id.event_description)
        startDateView = findViewById(R.id.event_start_date)
        startTimeView = findViewById(R.id.event_start_time)

        startDateView.setOnClickListener {
            // DatePickerDialog counts months from 0 and Joda from 1, hence the -1 when opening and
            // the +1 in the callback. March, for example, is 3 in Joda, 2 in the picker and 3
            // again after the callback.
            DatePickerDialog(this, { _, year, month, day ->
                start = start.withDate(year, month + 1, day)
                showStart()
            }, start.year, start.monthOfYear - 1, start.dayOfMonth).show()
        }
        startTimeView.setOnClickListener {
            TimePickerDialog(this, { _, hour, minute ->
                start = start.withTime(hour, minute, 0, 0)
                showStart()
            }, start.hourOfDay, start.minuteOfHour, true).show()
        }
        findViewById<Button>(R.id.event_save).setOnClickListener { saveEvent() }

        // An id of 0 means no event was passed; SQLite AUTOINCREMENT ids start at 1.
        val eventId = intent.getLongExtra("event_id", 0L)
        if (eventId != 0L) {
            title = getString(R.string.cal_edit_event)
            // The read happens off the main thread because Room rejects queries on the main thread
            // by default.
            runAsync {
                val storedEvent = eventsDB.getEventById(eventId)
                runOnUiThread {
                    // An id with no stored row, for example a deleted event, simply closes the
                    // screen.
                    if (storedEvent == null) {
                        finish()
                    } else {
                        event = storedEvent
                        // startTs is in Unix seconds, and the DateTime constructor takes
                        // milliseconds.
                        start = DateTime(storedEvent.startTs * 1000L)
                        titleView.setText(storedEvent.title)
                        locationView.setText(storedEvent.location)
                        descriptionView.setText(storedEvent.description)
                        showStart()
                    }
                }
            }
        } else {
            title = getString(R.string.cal_new_event)
            // Without the extra, the new event starts at the current time.
            start = DateTime(intent.getLongExtra("new_event_start_ts", DateTime().toTimestamp()) * 1000L)
        }
        // Shows a start at once. When editing, this is the current time until the load replaces
        // it.
        showStart()
    }

    override fun onResume() {
        super.onResume()
        updateColors()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showStart() {
        startDateView.text = start.toString("EEE, dd MMM yyyy")
        startTimeView.text = start.toString("HH:mm")
    }

    private fun saveEvent() {
        // Only the title is trimmed and required; location and description are saved as typed.
        val title = titleView.text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.cal_title_empty, Toast.LENGTH_LONG).show()
            return
        }
        val startTs = start.toTimestamp()
        val toSave = event?.apply {
            this.title = title
            location = locationView.text.toString()
            description = descriptionView.text.toString()
            // The event's duration is kept. An old 1000..4600 moved to start 8200 ends at 11800.
            // This line must run before this.startTs is overwritten, because it reads the old
            // start.
            endTs = startTs + (endTs - this.startTs)
            this.startTs = startTs
        } ?: Event(
            null, startTs, startTs, title, locationView.text.toString(), descriptionView.text.toString(), -1, -1, -1, 0, 0, 0, 0, 0, 0L,
            ArrayList<String>(), "", "", "", 0, 1L, 0L, 0L, "simple-calendar",
            config.companyId, config.userId, "", "", "", Formatter.currentTimestamp()
        )
        runAsync {
            // A null id marks a new event, and insertEvent writes the generated id back into it.
            // Both branches go through EventsHelper, which also schedules the reminder and
            // refreshes the widgets.
            if (toSave.id == null) {
                toSave.id = eventsHelper.insertEvent(toSave)
            } else {
                eventsHelper.updateEvent(toSave)
            }
            // finish runs only after the write, and on the UI thread as Activity calls require.
            runOnUiThread { finish() }
        }
    }
}
