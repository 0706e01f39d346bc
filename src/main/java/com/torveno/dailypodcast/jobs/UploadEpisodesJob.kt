/*
 * Daily background job that, on days when shouldDownloadToday allows it, refreshes all episodes
 * through podcastUtils. Its companion functions register and cancel the job with android-job.
 * schedule first cancels, then books a one-hour daily window starting at the chosen time and
 * records the returned id in PrefsStore. cancelScheduled acts only when that key is present.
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

class UploadEpisodesJob : PodcastBaseJob() {
    override fun onRunDailyJob(params: Job.Params): DailyJob.DailyJobResult {
        // A skipped day still returns SUCCESS, which keeps the daily job scheduled for the next
        // day.
        if (!shouldDownloadToday()) {
            Logger.log("Not running because it's a weekend")
            return DailyJob.DailyJobResult.SUCCESS
        }
        podcastUtils.refreshAllEpisodes()

        return DailyJob.DailyJobResult.SUCCESS
    }

    companion object Scheduler {
        /**
         * Replaces any earlier schedule and stores the new id so cancelScheduled knows one is scheduled.
         */
        fun schedule(context: Context, hours: Int, minutes: Int): Int {
            cancelScheduled(context)
            val prefs = PrefsStore(context)
            // The offset is measured from midnight. For example, 7:30 gives 25,200,000 + 1,800,000
            // = 27,000,000 ms, and the window ends one hour later at 30,600,000 ms.
            val startTime = TimeUnit.HOURS.toMillis(hours.toLong()) + TimeUnit.MINUTES.toMillis(minutes.toLong())
            val builder = JobRequest.Builder(PodcastJobCreator.UPLOAD_PODCAST_JOB)
                    .also { it.setUpdateCurrent(true) }
            val id = DailyJob.schedule(builder, startTime, startTime + TimeUnit.HOURS.toMillis(1))
            prefs.putInt("com.torveno.dailypodcast.upload_episodes_job", id)
            return id
        }

        fun cancelScheduled(context: Context) {
            val prefs = PrefsStore(context)
            if (prefs.contains("com.torveno.dailypodcast.upload_episodes_job")) {
                // This cancels every request carrying the upload tag, not only the stored id.
                JobManager.instance().cancelAllForTag(PodcastJobCreator.UPLOAD_PODCAST_JOB)
                prefs.remove("com.torveno.dailypodcast.upload_episodes_job")
            }

        }
    }
}
