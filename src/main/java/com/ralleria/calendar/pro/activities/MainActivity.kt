/*
 * Hosts the calendar's period views as a stack of fragment holders, copies session values from the
 * launch intent into config, and syncs leave and holiday data from a server into the local events
 * store. showFragment replaces the whole stack with one holder chosen by config.viewType.
 * openDayFragment and openMonthFragment push onto the stack, and back press pops it. The FAB,
 * go-to-today, go-to-date and refresh all act on the last holder, so the stack must not be empty
 * when they run. onResume starts two enqueued Retrofit requests from a background job; their
 * callbacks clear and rewrite the stored leave and holiday events, then redraw the top holder on
 * the UI thread. loadSettings takes a snapshot of settings so the next onResume can tell whether
 * the view must be rebuilt.
 */
package com.ralleria.calendar.pro.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralleria.calendar.pro.R
import com.ralleria.calendar.pro.adapters.EventListAdapter
import com.ralleria.calendar.pro.databases.EventsDatabase
import com.ralleria.calendar.pro.dialogs.RadioGroupDialog
import com.ralleria.calendar.pro.extensions.beGone
import com.ralleria.calendar.pro.extensions.beVisibleIf
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.eventsHelper
import com.ralleria.calendar.pro.extensions.getEventListItems
import com.ralleria.calendar.pro.extensions.isNetworkAvailable
import com.ralleria.calendar.pro.extensions.openNewEvent
import com.ralleria.calendar.pro.extensions.setVisibleIf
import com.ralleria.calendar.pro.extensions.toTimestamp
import com.ralleria.calendar.pro.extensions.updateColors
import com.ralleria.calendar.pro.files.isSupported
import com.ralleria.calendar.pro.files.runAsync
import com.ralleria.calendar.pro.files.setActionBarSubtitle
import com.ralleria.calendar.pro.files.setActionBarTitle
import com.ralleria.calendar.pro.fragments.DayFragmentsHolder
import com.ralleria.calendar.pro.fragments.EventListFragment
import com.ralleria.calendar.pro.fragments.MonthFragmentsHolder
import com.ralleria.calendar.pro.fragments.MyFragmentHolder
import com.ralleria.calendar.pro.fragments.WeekFragmentsHolder
import com.ralleria.calendar.pro.fragments.YearFragmentsHolder
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.interfaces.RefreshRecyclerViewListener
import com.ralleria.calendar.pro.jobs.CalDAVUpdateListener
import com.ralleria.calendar.pro.models.AppliedLeave
import com.ralleria.calendar.pro.models.Event
import com.ralleria.calendar.pro.models.HolidaysPojo
import com.ralleria.calendar.pro.models.ListEvent
import com.ralleria.calendar.pro.models.RadioItem
import com.ralleria.calendar.pro.retrofit.RetrofitClient
import com.ralleria.calendar.pro.retrofit.apiinterface.ApiInterface
import com.ralleria.calendar.pro.views.MyRecyclerView
import com.ralleria.calendar.pro.views.MyTextView
import kotlinx.android.synthetic.main.activity_main_cal.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

/**
 * refreshSearchAndFragments is the RefreshRecyclerViewListener callback: it reruns the current
 * search and redraws the top holder.
 */
class MainActivity : SimpleActivity(), RefreshRecyclerViewListener {

    /**
     * Holds the latest query text. Search callbacks compare against it to drop stale results, and
     * refreshSearchAndFragments reruns it.
     */
    private var searchQuery = ""

    /**
     * Snapshot fields filled by loadSettings. onResume compares them with config to decide whether
     * to rebuild the shown view.
     */
    private var primaryColor = 0
    private var backgroundColor = 0
    private var textColor = 0

    private var weekStartsOnSunday = false
    private var weekViewOption = false
    private var showMonthDays = true
    private var storedDayCode = ""
    private var hasEventTypes = false

    /**
     * goToTodayVisible is the wanted state. goToTodayItem is the item from the last menu inflation
     * and is null until the menu has been built.
     */
    private var goToTodayVisible = false
    private var goToTodayItem: MenuItem? = null

    /**
     * Stack of shown holders. The last entry is the one on screen, and index 0 is the base placed
     * by showFragment.
     */
    private val fragmentHolders = ArrayList<MyFragmentHolder>()

    /**
     * Reset on every successful leave response and filled by parseLeaves, which appends to this
     * same list.
     */
    private var appliedLeaves: ArrayList<AppliedLeave>? = arrayListOf()
    /**
     * Filled in the background in onResume with the stored "General leaves" events for the current
     * user.
     */
    private var generalLeaveEvents: List<Event>? = null
    /**
     * Assigned in onCreate before onResume can start any request that uses it.
     */
    lateinit var apiInterface: ApiInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_cal)
        // Each extra overrides the stored config value only when present; otherwise the previous
        // value is kept. The !! throws if the key is present but getStringExtra yields null.
        if(intent.hasExtra("userId")){
            config.userId = intent.getStringExtra("userId")!!
        }
        if(intent.hasExtra("companyId")){
            config.companyId = intent.getStringExtra("companyId")!!
        }
        if(intent.hasExtra("accessToken")){
            config.accessToken = intent.getStringExtra("accessToken")!!
        }
        if(intent.hasExtra("clientId")){
            config.clientId = intent.getStringExtra("clientId")!!
        }
        if(intent.hasExtra("deviceId")){
            config.deviceId = intent.getStringExtra("deviceId")!!
        }
        if(intent.hasExtra("serverURL")){
            config.serverUrl = intent.getStringExtra("serverURL")!!
        }
        if (intent.hasExtra("refreshData")){
            config.refreshData = intent.getBooleanExtra("refreshData", false)
        }
        if (intent.hasExtra("screenshotEnabled")){
            config.screenshotEnabled = intent.getBooleanExtra("screenshotEnabled", false)
        }
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        if(!config.isScreenshotAllowed){
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        calendar_fab.setOnClickListener {
            // The new event is prefilled with the date of the holder currently on top.
            openNewEvent(this, fragmentHolders.last().getCurrentDate())
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
        }

        // Throws if initRetrofit returns null, so the activity cannot start without a Retrofit
        // instance.
        val retrofit = RetrofitClient.initRetrofit(this)!!
        apiInterface = retrofit.create(ApiInterface::class.java)

        // Snapshot taken before the first fragment is shown, so the first onResume compares
        // against current settings.
        loadSettings()

        // handleIntent returns true only when it has already shown a fragment for a passed day
        // code; otherwise today is shown in the configured view type.
        if (!handleIntent()) {
            showFragment(Formatter.todayCode())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        goToTodayItem = menu.findItem(R.id.go_to_today)
        (menu.findItem(R.id.search).actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                setSearchQuery(newText)
                return true
            }
        })

        // Importing holidays is offered only until config records that they were imported.
        menu.findItem(R.id.add_holidays).isVisible = !config.isHolidayImported

        // View type 3, which createFragmentForView maps to EventListFragment, hides both date
        // navigation items.
        menu.findItem(R.id.go_to_today).isVisible = goToTodayVisible && config.viewType != 3
        menu.findItem(R.id.go_to_date).isVisible = config.viewType != 3
        updateMenuItemColors(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.change_view -> showViewDialog()
            R.id.go_to_today -> goToToday()
            R.id.go_to_date -> goToDate()
            R.id.add_holidays -> openSyncActivity()
            // The toolbar home button follows the same path as the back key.
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        // Back resets the view type to 5, the daily view in the dialog, stops any refresh spinner,
        // and pops a pushed holder if one exists; otherwise it leaves the activity with a slide
        // animation.
        config.viewType = 5
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        updateSwipeRefreshLayout()
        config.viewType = 5
        if (fragmentHolders.size > 1){
            popFragment()
        } else {

            super.onBackPressed()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A rotation or other configuration change keeps the database instance. Only a real finish
        // closes it and schedules the CalDAV update.
        if (!isChangingConfigurations) {
            EventsDatabase.destroyInstance()
            startCalDavUpdate()
        }
    }

    override fun onPause() {
        super.onPause()
        // Captures settings as they are when leaving, so onResume can detect changes made on other
        // screens.
        loadSettings()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // The leave lookup runs off the UI thread. fetchRemoteData only enqueues the requests, so
        // their callbacks run later.
        runAsync {
            generalLeaveEvents = eventsHelper.getLeaveEvents(config.userId, "General leaves")
            fetchRemoteData()
        }

        // The fields were captured by loadSettings in onPause. The view is rebuilt only when
        // colours, the day or month-day display changed while the screen was away.
        if (textColor != config.textColor || backgroundColor != config.backgroundColor ||
            primaryColor != config.primaryColor || storedDayCode != Formatter.todayCode() || showMonthDays != config.showMonthDays) {
            showFragment(Formatter.todayCode())
        }

        // For example, one returned type with a non-empty config.eventTypes gives false; two
        // types, or an empty config list, gives true.
        eventsHelper.fetchEventTypes(this, false) {
            val newHasEventTypes = it.size > 1 || config.eventTypes.isEmpty()
            if (newHasEventTypes != hasEventTypes) {
                hasEventTypes = newHasEventTypes
            }
        }

        // View type 4 is rebuilt from today when the week start day or week option changed.
        if (config.viewType == 4 && (weekStartsOnSunday != config.weekStartsOnSunday || weekViewOption != config.weekViewOption )) {
            showFragment(Formatter.todayCode())
        }
        // Refreshes the snapshot after the comparisons above, so the next resume compares against
        // what is shown now.
        loadSettings()
        updateColors()

        search_placeholder.setTextColor(config.textColor)
        search_placeholder_2.setTextColor(config.textColor)
        search_holder.background = ColorDrawable(config.backgroundColor)
        updateSwipeRefreshLayout()
        // Rebuilds the menu so the holiday-import and date navigation items match the current
        // config.
        invalidateOptionsMenu()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handleIntent reads the new extras instead of the launch
        // ones.
        setIntent(intent)
        handleIntent()
    }

    private fun loadSettings() {
        with(config) {
            this@MainActivity.weekStartsOnSunday = weekStartsOnSunday
            this@MainActivity.primaryColor = resources.getColor(R.color.colorPrimary)
            this@MainActivity.backgroundColor = backgroundColor
            this@MainActivity.textColor = textColor
            this@MainActivity.weekViewOption = weekViewOption
            this@MainActivity.showMonthDays = showMonthDays
            // Storing today's code makes onResume rebuild the view when it resumes on a later day,
            // for example after midnight.
            this@MainActivity.storedDayCode = Formatter.todayCode()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        config.viewType = 5
        // Opens the dashboard by class name. Class.forName throws ClassNotFoundException if that
        // class is not in the app.
        intent = Intent(this, Class.forName("com.beltara.activities.DashBoardActivity"))
        intent.apply {
            if (getIntent() != null) {
                startActivity(this)
            }
        }
        return true
    }

    fun openDayFragment(dateTime: DateTime) {
        // Opening a day view is ignored when one is already on top. If the commit throws, the
        // holder is taken off the stack so the stack and the fragment manager stay in step.
        if (fragmentHolders.last() is DayFragmentsHolder) {
            return
        }
        val fragment = DayFragmentsHolder()
        fragmentHolders.add(fragment)

        val bundle = Bundle()
        bundle.putString("day_code", Formatter.toDayCode(dateTime))
        fragment.arguments = bundle
        try {
            supportFragmentManager.beginTransaction().add(R.id.fragments_holder, fragment).commitNow()
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (ignored: Exception) {
            fragmentHolders.remove(fragment)
        }
    }

    /**
     * Same push as openDayFragment, but it also resets the title and hides the FAB, which
     * popFragment shows again only at the base level.
     */
    fun openMonthFragment(dateTime: DateTime) {
        if (fragmentHolders.last() is MonthFragmentsHolder) {
            return
        }
        val fragment = MonthFragmentsHolder()
        fragmentHolders.add(fragment)

        val bundle = Bundle()
        bundle.putString("day_code", Formatter.toDayCode(dateTime))
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fragments_holder, fragment).commitNow()
        updateTitle()
        calendar_fab.beGone()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun goToToday() {
        fragmentHolders.last().scrollToToday()
    }

    fun goToDate() {
        fragmentHolders.last().goToDate()
    }

    /**
     * The menu is rebuilt only when it does not exist yet or the item's visibility differs, which
     * avoids needless rebuilds.
     */
    fun updateGoToTodayMenu(wantedVisibleValue: Boolean) {
        goToTodayVisible = wantedVisibleValue
        if (goToTodayItem == null || goToTodayItem!!.isVisible != wantedVisibleValue) {
            invalidateOptionsMenu()
        }
    }

    /**
     * Stores the choice first, because both updateSwipeRefreshLayout and showFragment read
     * config.viewType.
     */
    private fun applyViewType(viewType: Int) {
        config.viewType = viewType

        updateSwipeRefreshLayout()

        showFragment(Formatter.todayCode())
        if (goToTodayItem != null && goToTodayItem!!.isVisible) {
            goToTodayVisible = false
            invalidateOptionsMenu()
        }
    }

    private fun showViewDialog() {
        // Each RadioItem id is the view type code stored in config.viewType and matched in
        // createFragmentForView.
        val items = arrayListOf(
            RadioItem(5, getString(R.string.daily_view)),
            RadioItem(4, getString(R.string.weekly_view)),
            RadioItem(1, getString(R.string.monthly_view)),
            RadioItem(2, getString(R.string.yearly_view)),
            RadioItem(3, getString(R.string.simple_event_list))
        )

        RadioGroupDialog(this@MainActivity, items, config.viewType) {
            // The FAB is hidden only for view type 2, the yearly view. Go-to-today is reset
            // because the rebuilt view starts at today.
            calendar_fab.setVisibleIf((it as Int) != 2)
            updateTitle()
            applyViewType(it)
            goToTodayVisible = false
            invalidateOptionsMenu()
        }

    }

    private fun startCalDavUpdate() {
        // Scheduling happens only when the device is supported and CalDAV sync is on.
        if (isSupported() && config.isCalDavEnabled) {
            CalDAVUpdateListener().schedule(applicationContext)
        }
    }

    /**
     * Every existing holder is removed synchronously before the new one is added, leaving exactly
     * one holder. Day and month views get day_code, week gets week_start_date_time, and year and
     * list get an empty bundle.
     */
    private fun showFragment(dateString: String) {
        val fragment = createFragmentForView()
        fragmentHolders.forEach { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        fragmentHolders.clear()
        fragmentHolders.add(fragment)

        val bundle = Bundle()
        when (config.viewType) {
            5 -> bundle.putString("day_code", dateString)
            1 -> bundle.putString("day_code", dateString)
            4 -> bundle.putString("week_start_date_time", getWeekStartString())
        }
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction().add(R.id.fragments_holder, fragment).commitNow()
    }

    private fun popFragment() {
        // The caller must ensure at least two holders. The removal commit is asynchronous, but the
        // list is updated at once, so the new last holder is refreshed and shown immediately.
        supportFragmentManager.beginTransaction().remove(fragmentHolders.last()).commit()
        fragmentHolders.removeAt(fragmentHolders.size - 1)
        updateGoToTodayMenu(fragmentHolders.last().isGoToTodayVisible())
        fragmentHolders.last().also {
            it.refreshView()
            it.onShow()
        }

        // The FAB returns only when the base holder is on top again.
        calendar_fab.beVisibleIf(fragmentHolders.size == 1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun getWeekStartString(): String {
        // Takes Monday of the current week at midnight, minus one day when weeks start on Sunday.
        // For example, on Sunday at 10:00 with Sunday start, this gives last Sunday at 00:00. The
        // target, last Sunday at 10:00, is later, so seven days are added and today at 00:00 is
        // used. With Monday start, the target is always earlier than this week's Monday.
        val startOfWeek = DateTime().withDayOfWeek(1).withTimeAtStartOfDay().minusDays(if (config.weekStartsOnSunday) 1 else 0)
        val target = DateTime().minusDays(7).toTimestamp()
        val startOfTargetWeek = if (target > startOfWeek.toTimestamp()) {
            startOfWeek.plusDays(7)
        } else {
            startOfWeek
        }
        // DateTime.toString gives an ISO 8601 string.
        return startOfTargetWeek.toString()
    }

    private fun createFragmentForView(): MyFragmentHolder  {
        // View type 4 and any unmatched value fall through to the week holder.
        return when (config.viewType) {
            3 -> EventListFragment()
            5 -> DayFragmentsHolder()
            1 -> MonthFragmentsHolder()
            2 -> YearFragmentsHolder()
            else -> WeekFragmentsHolder()
        }
    }

    private fun refreshTopFragment() {
        // Callers include background runAsync jobs. The isDestroyed check avoids touching
        // fragments after the activity is gone.
        runOnUiThread {
            if (!isDestroyed) {
                fragmentHolders.last().refreshView()
            }
        }
    }

    override fun refreshSearchAndFragments() {
        setSearchQuery(searchQuery)
        refreshTopFragment()
    }

    private fun openSyncActivity(){
       intent = Intent(this, Class.forName("com.beltara.activities.SyncActivityPlanner"))
       intent.apply {
           if (getIntent() != null) {
               startActivity(intent)
               overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still)
           }
       }
    }

    private fun updateSwipeRefreshLayout() {
        // Pull-to-refresh is enabled only with CalDAV on, swipe refresh allowed, and a view other
        // than week view 4. Disabling it also clears a running spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = config.isCalDavEnabled &&
                config.isSwipeRefreshAllowed && config.viewType != 4
        if (!swipe_refresh_layout.isEnabled) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    private fun fetchRemoteData() {
        // The two requests are independent, and their callbacks may finish in either order.
        requestAppliedLeaveList()
        requestHolidayList()
    }

    private fun handleIntent(): Boolean {
        // Extras are removed after reading so a later call does not open the same day or event
        // again.
        val dayCodeToOpen = intent.getStringExtra("day_code") ?: ""
        val viewToOpen = intent.getIntExtra("view_to_open", 5)
        intent.removeExtra("view_to_open")
        intent.removeExtra("day_code")
        if (dayCodeToOpen.isNotEmpty()) {
            calendar_fab.beGone()
            // A view_to_open of 6 keeps the current view type, and the default of 5 selects the
            // daily view.
            if (viewToOpen != 6) {
                config.viewType = viewToOpen

            }
            showFragment(dayCodeToOpen)
            return true
        } else {
            // Both the id and the occurrence timestamp must be non-zero. This branch still returns
            // false, so onCreate also shows today behind the event screen.
            val eventIdToOpen = intent.getLongExtra("event_id", 0L)
            val eventOccurrenceTS = intent.getLongExtra("event_occurrence_ts", 0L)
            intent.removeExtra("event_id")
            intent.removeExtra("event_occurrence_ts")
            // open the event details when the intent carries an event occurrence
            if (eventIdToOpen != 0L && eventOccurrenceTS != 0L) {
                Intent(this, EventActivity::class.java).apply {
                    putExtra("event_id", eventIdToOpen)
                    putExtra("event_occurrence_ts", eventOccurrenceTS)
                    startActivity(this)
                }
            }
        }
        return false
    }

    private fun updateTitle() {
        setActionBarTitle(this, getString(R.string.app_launcher_name))
        setActionBarSubtitle(this, "")
    }

    /**
     * Search starts at two characters; shorter queries hide the empty-results placeholder and the
     * list. The results take the place of the period views.
     */
    private fun setSearchQuery(query: String) {
        searchQuery = query
        // For example, "a" keeps the period views; "ab" hides them and runs the search.
        search_holder.beVisibleIf(query.length >= 2)
        findViewById<View>(R.id.fragments_holder).beVisibleIf(query.length < 2)
        findViewById<MyTextView>(R.id.search_placeholder_2).beVisibleIf(query.length >= 2)
        if (query.length >= 2) {
            // Results are applied only if the query is unchanged, so a late answer for "ab" cannot
            // replace the results for "abc".
            eventsHelper.searchEvents(query, this) { queriedText, events ->
                if (queriedText == searchQuery) {
                    findViewById<MyRecyclerView>(R.id.search_results_list).setVisibleIf(events.isNotEmpty())
                    findViewById<MyTextView>(R.id.search_placeholder).setVisibleIf(events.isEmpty())
                    val listItems = getEventListItems(events)
                    // A new adapter is set for each result. A tapped ListEvent opens EventActivity
                    // with only its id and no occurrence timestamp.
                    findViewById<MyRecyclerView>(R.id.search_results_list).adapter = EventListAdapter(this@MainActivity, listItems, true, this@MainActivity, findViewById(R.id.search_results_list)) {
                        if (it is ListEvent) {
                            Intent(applicationContext, EventActivity::class.java).apply {
                                putExtra("event_id", it.id)
                                startActivity(this)
                            }
                        }
                    }
                }
            }
        } else {
            findViewById<MyTextView>(R.id.search_placeholder).beGone()
            findViewById<MyRecyclerView>(R.id.search_results_list).beGone()
        }
    }

    private fun requestAppliedLeaveList() {
        // Called from a background job, so the offline toast is posted to the UI thread. When
        // offline, both requests show this toast.
        if (isNetworkAvailable()) {
            try {
                val leaveInfoRequest = JSONObject()
                // The body asks for leaves from the current date for the configured user. The
                // company id and bearer token go as separate call arguments.
                leaveInfoRequest.put("fromDate", Formatter.currentDate())
                leaveInfoRequest.put("userId", config.userId)
                val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
                val body = leaveInfoRequest.toString().toRequestBody(MEDIA_TYPE)

                apiInterface.fetchAppliedLeaves(config.companyId, body, "Bearer ${config.accessToken}")
                    .enqueue(
                        object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                // Only HTTP 200 is handled. Any other code, and onFailure, leave
                                // the stored leave events unchanged.
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    try {
                                        if (response.body() == null) {
                                            return
                                        }
                                        // The body stream can be read only once, so it is read
                                        // into a string here.
                                        val responseBody = response.body()?.string()
                                        val jsonObject = JSONObject(responseBody!!)
                                        val leaveObject = jsonObject.getJSONObject("leaveList")
                                        // All three groups arriving as strings means the response
                                        // holds no leaves: the list stays empty and the stored
                                        // "Paid leaves" events are cleared below.
                                        appliedLeaves = arrayListOf()
                                        // Each group is parsed only if it is an array. parseLeaves
                                        // appends to the same list and returns it, so the result
                                        // holds in-progress, upcoming, then completed leaves with
                                        // statuses 0, 1 and 2.
                                        if (leaveObject.get("inProgressLeaves") is JSONArray) {
                                            val inProgressArray = leaveObject.getJSONArray("inProgressLeaves")
                                            appliedLeaves = parseLeaves(inProgressArray, 0)
                                        }
                                        if (leaveObject.get("upcomingLeaves") is JSONArray) {
                                            val upcomingArray = leaveObject.getJSONArray("upcomingLeaves")
                                            appliedLeaves = parseLeaves(upcomingArray,1)
                                        }
                                        if (leaveObject.get("completedLeaves") is JSONArray) {
                                            val completedArray = leaveObject.getJSONArray("completedLeaves")
                                            appliedLeaves = parseLeaves(completedArray,2)
                                        }
                                        // A local copy is taken so the background job saves this
                                        // response's list even if a later response reassigns the
                                        // field.
                                        val leavesToSave = appliedLeaves
                                        runAsync {
                                            // Clearing runs before saving, so the duplicate check
                                            // in saveLeaveEvents looks at the store after the
                                            // clear.
                                            eventsHelper.clearLeaveEvents(config.userId, config.companyId, "Paid leaves")
                                            saveLeaveEvents(leavesToSave)
                                            refreshTopFragment()
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
                        }
                    )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            runOnUiThread {
                Toast.makeText(this@MainActivity, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun requestHolidayList() {
        if (isNetworkAvailable()) {
            try {
                // The holiday request sends an empty JSON object; the company id and token are
                // passed as call arguments.
                val holidayListRequest = JSONObject()
                val MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
                val body = holidayListRequest.toString().toRequestBody(MEDIA_TYPE)

                apiInterface.fetchAttendanceConfiguration(config.companyId, body, "Bearer ${config.accessToken}")
                    .enqueue(
                        object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                // Any 2xx status is accepted here, unlike the leave request, which
                                // checks for 200 only.
                                if (response.isSuccessful) {
                                    if (response.body() != null) {
                                        try {
                                            val responseBody = response.body()?.string()
                                            val jsonObject = JSONObject(responseBody.toString())
                                            // If either key is missing, get throws a JSONException
                                            // that is caught below, and stored holidays are left
                                            // unchanged.
                                            if (jsonObject.get("attendanceConfiguration") is JSONObject && jsonObject.getJSONObject("attendanceConfiguration").get("holidays") is JSONArray) {
                                                val holidays = jsonObject.getJSONObject("attendanceConfiguration").getJSONArray("holidays")
                                                val holidaysPojoArrayList = ArrayList<HolidaysPojo>()
                                                // A holiday missing any of these fields throws out
                                                // of the loop, so the whole response is dropped and
                                                // nothing is cleared.
                                                for (i in 0 until holidays.length()) {
                                                    val holidaysPojo = HolidaysPojo()
                                                    holidaysPojo.timestamp = Formatter.toTimestamp(holidays.getJSONObject(i).getString("date"))
                                                    holidaysPojo.isoDate = Formatter.toIsoDate(holidays.getJSONObject(i).getString("date"))
                                                    holidaysPojo.holidayReason = holidays.getJSONObject(i).getString("holidayReason")
                                                    holidaysPojo.optional = holidays.getJSONObject(i).getBoolean("optional")
                                                    holidaysPojo.remark = holidays.getJSONObject(i).getString("remark")
                                                    holidaysPojo.displayDate = Formatter.toDisplayDate(holidays.getJSONObject(i).getString("date"))
                                                    holidaysPojo.date = holidays.getJSONObject(i).getString("date")
                                                    holidaysPojoArrayList.add(holidaysPojo)
                                                }
                                                // Stored "General leaves" events are replaced
                                                // wholesale: all of them are cleared, then every
                                                // parsed holiday is inserted again.
                                                runAsync {
                                                    eventsHelper.clearLeaveEvents(config.userId, config.companyId, "General leaves")
                                                    insertHolidayEvents(holidaysPojoArrayList)
                                                    refreshTopFragment()
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
                        }
                    )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            runOnUiThread {
                Toast.makeText(this@MainActivity, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Each item has its own try, so a malformed leave is skipped while the rest are still added to
     * appliedLeaves, which is also the return value.
     */
    private fun parseLeaves(leaveArray: JSONArray, status: Int): ArrayList<AppliedLeave> {
        for (i in 0 until leaveArray.length()) {
            try {
                val leaveJson = leaveArray.getJSONObject(i)

                val appliedLeave = AppliedLeave().apply {
                    reason = leaveJson.getString("reason")
                    leaveDaysCount = leaveJson.getInt("leaveDaysCount")
                    fromDateTimestamp = Formatter.toTimestamp(leaveJson.getString("fromDate"))
                    fromDateIso = Formatter.toIsoDate(leaveJson.getString("fromDate"))
                    fromDateDisplay = Formatter.toDisplayDate(leaveJson.getString("fromDate"))
                    toDateTimestamp = Formatter.toTimestamp(leaveJson.getString("toDate"))
                    toDateIso = Formatter.toIsoDate(leaveJson.getString("toDate"))
                    toDateDisplay = Formatter.toDisplayDate(leaveJson.getString("toDate"))
                    leaveId = leaveJson.getString("leaveId")
                    leaveStatus = status
                    fromDate = leaveJson.getString("fromDate")
                    toDate = leaveJson.getString("toDate")
                }
                appliedLeaves?.add(appliedLeave)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return appliedLeaves!!
    }

    /**
     * Dates are parsed from the dd-MM-yyyy display form. The same leaveId is used for the
     * duplicate lookup and is stored in the Event, under the "Paid leaves" label that
     * clearLeaveEvents targets.
     */
    private fun saveLeaveEvents(leaveList: List<AppliedLeave>?) {
        if (leaveList == null) return
        for (i in leaveList.indices) {
            val startDate = Formatter.parseDate(leaveList[i].fromDateDisplay, "dd-MM-yyyy")
            val endDate = Formatter.parseDate(leaveList[i].toDateDisplay, "dd-MM-yyyy")
            val leaveId = leaveList[i].leaveId!!
            val leaveReason = leaveList[i].reason!!
            val leaveEvent = eventsHelper.findLeaveEventId(config.userId, config.companyId, leaveId)
            // only leaves that are not stored yet become events
            if (leaveEvent == 0L) {
                val event = Event(
                    null, startDate, endDate, "On Leave", leaveReason, "", -1, -1, -1, 0, 0, 0, 0, 0, 0L,
                    ArrayList<String>(), "", "", "", 1, 1L, 0L, 0L, "simple-calendar",
                    config.companyId, config.userId, leaveId, "Paid leaves", "Other details",
                    Formatter.currentTimestamp()
                )
                // insertEvent returns the stored id, which is written back to the event.
                event.id = eventsHelper.insertEvent(event)
            }
        }
    }

    /**
     * Each holiday becomes a one-day event with the same start and end. Holidays without a reason
     * are skipped, and events carry an empty leave id under the "General leaves" label.
     */
    private fun insertHolidayEvents(holidaysPojoArrayList: ArrayList<HolidaysPojo>) {
        for (i in holidaysPojoArrayList.indices) {
            val startDate = Formatter.parseDate(holidaysPojoArrayList[i].displayDate, "dd-MM-yyyy")
            val holidayEvent: Event? = holidaysPojoArrayList[i].holidayReason?.let {
                Event(
                    null, startDate, startDate, "Holiday", it, "", -1, -1, -1, 0, 0, 0, 0, 0, 0L,
                    ArrayList<String>(), "", "", "", 1, 1L, 0L, 0L, "simple-calendar",
                    config.companyId, config.userId, "", "General leaves", "Other details",
                    Formatter.currentTimestamp()
                )
            }
            if (holidayEvent != null) {
                holidayEvent.id = eventsHelper.insertEvent(holidayEvent)
            }
        }
    }
}
