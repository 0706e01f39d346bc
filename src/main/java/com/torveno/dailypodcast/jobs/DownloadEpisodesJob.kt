/*
 * Runs a daily episode download and schedules or cancels it through the Evernote job library.
 * onRunDailyJob downloads only when PodcastBaseJob allows today and the start time stored in prefs
 * is missing or at least 12 hours old. scheduleJob cancels any earlier request, clears that stored
 * time, schedules a daily window and saves the returned id. cancelScheduledJob checks that saved
 * id before it cancels by tag.
 */
package com.torveno.dailypodcast.jobs

import android.content.Context
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import app.prefs.PrefsStore
import com.torveno.logging.Logger
import java.util.concurrent.TimeUnit

class DownloadEpisodesJob : PodcastBaseJob() {
    override fun onRunDailyJob(params: Job.Params): DailyJob.DailyJobResult {
        if (!shouldDownloadToday()) {
            Logger.debug("Not running because it's a weekend")
        }else {
            // Skip if a download is already running or the last one started less than 12 hours ago
            val lastRun = prefs.getLong("DownloadEpisodesJobTime")
            // Example: a run that starts at 06:00 blocks further runs until 18:00, and -1L is
            // taken to mean no recorded start.
            if (!running && (lastRun == -1L || (lastRun + TimeUnit.HOURS.toMillis(12)) <= System.currentTimeMillis())) {
                running = true
                // The start time is saved before the download, so the 12-hour guard counts from
                // the start and not from the end.
                prefs.putLong("DownloadEpisodesJobTime", System.currentTimeMillis())
                podcastUtils.downloadCurrentEpisodes()
                running = false
            }
        }
        return DailyJob.DailyJobResult.SUCCESS
    }

    companion object {
        fun scheduleJob(context: Context, hour: Int, min: Int) : Int {
            // Cancelling first and clearing the stored time means the new schedule is not held
            // back by an earlier run.
            cancelScheduledJob(context)
            val prefs = PrefsStore(context)
            // Remove the last run time of the job
            prefs.remove("DownloadEpisodesJobTime")
            val durationInMs = TimeUnit.HOURS.toMillis(hour.toLong()) + TimeUnit.MINUTES.toMillis(min.toLong())

            var builder = JobRequest.Builder(PodcastJobCreator.DOWNLOAD_PODCAST_JOB)
            builder.setUpdateCurrent(true)

            // Start and end are times of day in ms after midnight. For hour 7 and min 30 the start
            // is 27,000,000 ms, so the window runs from 07:30 to 08:30.
            val jobId = DailyJob.schedule(builder, durationInMs, durationInMs + TimeUnit.HOURS.toMillis(1))
            // The id is kept so cancelScheduledJob knows a request is scheduled; it cancels by tag.
            prefs.putInt("com.torveno.dailypodcast.download_episode_job", jobId)
            return jobId
        }

        fun cancelScheduledJob(context: Context) {
            val prefs = PrefsStore(context)
            if (prefs.contains("com.torveno.dailypodcast.download_episode_job")) {
                JobManager.instance().cancelAllForTag(PodcastJobCreator.DOWNLOAD_PODCAST_JOB)
                prefs.remove("com.torveno.dailypodcast.download_episode_job")
                prefs.remove("DownloadEpisodesJobTime")
            }
        }
    }
}
