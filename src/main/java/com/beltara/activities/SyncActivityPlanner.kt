/*
 * Fetches the company's attendance configuration, turns its holiday list into calendar events of
 * type "General leaves" and closes itself whatever the outcome. fetchHolidays posts the request
 * with the companyId and access token held in config. A successful body goes to
 * handleHolidaysResponse, while any network or HTTP failure shows a toast and finishes. Parsing
 * happens in the response callback, the event database work runs inside runAsync, and the final
 * toast and finish are posted back with runOnUiThread.
 */
package com.beltara.activities

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.beltara.R
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.eventsHelper
import com.ralleria.calendar.pro.extensions.isNetworkAvailable
import com.ralleria.calendar.pro.files.runAsync
import com.ralleria.calendar.pro.helpers.Formatter
import com.ralleria.calendar.pro.models.Event
import com.ralleria.calendar.pro.retrofit.RetrofitClient
import com.ralleria.calendar.pro.retrofit.apiinterface.ApiInterface
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Opened from the planner's "add holidays": pulls the company's holidays from the attendance
 * configuration, as ListHoliday does, puts them into the calendar as "General leaves" events,
 * marks the holidays as imported and closes. Uses the session values the planner stored in its
 * config.
 */
class SyncActivityPlanner : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!config.isScreenshotAllowed) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.activity_sync_planner)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The activity has no other action; every path of the fetch ends by finishing it.
        fetchHolidays()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun fetchHolidays() {
        // With no network there is nothing to import, so the activity closes at once.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // The request body is the empty JSON object, as in ListHoliday.
        val body = JSONObject().toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val apiInterface = RetrofitClient.initRetrofit(this)!!.create(ApiInterface::class.java)
        apiInterface.fetchAttendanceConfiguration(config.companyId, body, "Bearer ${config.accessToken}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val responseBody = response.body()
                    if (response.isSuccessful && responseBody != null) {
                        // string() consumes the body; an empty or malformed body surfaces as a
                        // JSONException inside handleHolidaysResponse.
                        handleHolidaysResponse(responseBody.string())
                    } else {
                        Toast.makeText(this@SyncActivityPlanner, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                        finish()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Toast.makeText(this@SyncActivityPlanner, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    finish()
                }
            })
    }

    /**
     * Every holiday needs "date" (dd-MM-yyyy) and "holidayReason"; a missing one drops the whole
     * list. The user's stored "General leaves" are replaced by the list.
     */
    private fun handleHolidaysResponse(responseString: String) {
        try {
            val jsonObject = JSONObject(responseString)
            // get throws when a key is missing, and the is checks reject a key of another type or
            // JSON null; in either case the generic error toast below follows.
            if (jsonObject.get("attendanceConfiguration") is JSONObject && jsonObject.getJSONObject("attendanceConfiguration").get("holidays") is JSONArray) {
                val holidays = jsonObject.getJSONObject("attendanceConfiguration").getJSONArray("holidays")
                val holidayDays = ArrayList<Pair<Long, String>>()
                for (i in 0 until holidays.length()) {
                    val holiday = holidays.getJSONObject(i)
                    // Every entry is parsed before any database change, so one bad entry leaves
                    // the stored holidays untouched.
                    holidayDays.add(Pair(Formatter.toTimestamp(holiday.getString("date")), holiday.getString("holidayReason")))
                }
                // Read before the async block, which captures these values.
                val userId = config.userId
                val companyId = config.companyId
                runAsync {
                    // Deleting first means a holiday removed on the server also disappears from
                    // the calendar.
                    eventsHelper.deleteEventsByType(userId, companyId, "General leaves")
                    for ((holidayTimestamp, holidayReason) in holidayDays) {
                        // Skips a date that appears twice in the list.
                        if (eventsHelper.findEventId(userId, companyId, "General leaves", holidayTimestamp) == 0L) {
                            val event = Event(
                                null, holidayTimestamp, holidayTimestamp, holidayReason, getString(R.string.holiday), "", -1, -1, -1, 0, 0, 0, 0, 0, 0L,
                                ArrayList<String>(), "", "", "", 1, 1L, 0L, 0L, "simple-calendar",
                                companyId, userId, "", "General leaves", "Other details", Formatter.currentTimestamp()
                            )
                            event.id = eventsHelper.insertEvent(event)
                        }
                    }
                    // Set only after all events have been written.
                    config.isHolidayImported = true
                    runOnUiThread {
                        Toast.makeText(this, getString(R.string.cal_holidays_added), Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
                // Returning here means the error toast below runs only for a malformed response,
                // while the async block finishes the activity itself.
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        finish()
    }
}
