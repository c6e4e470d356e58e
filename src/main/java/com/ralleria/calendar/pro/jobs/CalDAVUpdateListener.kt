package com.ralleria.calendar.pro.jobs

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.provider.CalendarContract

/**
 * A job that runs when the device's calendars change. The module keeps no CalDAV calendars, so the
 * job has nothing to update and ends at once.
 */
class CalDAVUpdateListener : JobService() {
    private val CALDAV_EVENT_CONTENT_JOB = 1

    fun schedule(context: Context) {
        val componentName = ComponentName(context, CalDAVUpdateListener::class.java)
        val uri = CalendarContract.Calendars.CONTENT_URI
        val jobInfo = JobInfo.Builder(CALDAV_EVENT_CONTENT_JOB, componentName)
            .addTriggerContentUri(JobInfo.TriggerContentUri(uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)
    }

    override fun onStartJob(params: JobParameters): Boolean = false

    override fun onStopJob(params: JobParameters): Boolean = false
}
