/*
 * Robolectric tests of the settings switches, the schedule screen, the android-job download and
 * update jobs, media-button skips and the alarm set on boot. Tests share state through the
 * PodcastApp store, the PrefsStore keys and JobManager.instance(). A typical test writes
 * preferences or stored podcasts, schedules a job, executes that job's one pending request at once
 * with run, and reads back the results. Screens are reached through start, drawer and back, each
 * followed by AppTestSupport.idle, and the current page is checked through the toolbar title.
 */
package com.torveno.dailypodcast

import android.app.AlarmManager
import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.util.JobCat
import com.google.android.material.navigation.NavigationView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.jobs.DownloadEpisodesJob
import com.torveno.dailypodcast.jobs.UploadEpisodesJob
import com.torveno.dailypodcast.mainscreen.MainActivity
import com.torveno.dailypodcast.podcast_service.OnAlarmReceiver
import app.prefs.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsScheduleJobsTest {
    /**
     * These are getters, so every use fetches the application and wraps it in a new PrefsStore;
     * nothing is cached in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PodcastApp
    private val prefs get() = PrefsStore(app)

    private fun start(): MainActivity = AppTestSupport.launch().get().also { ShadowDialog.getLatestDialog()?.dismiss() }

    private fun drawer(activity: MainActivity, item: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        AppTestSupport.idle(500)
    }

    private fun back(activity: MainActivity) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        AppTestSupport.idle(500)
    }

    private fun title(activity: MainActivity) = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()

    /** Runs the pending request with [tag] as android-job runs it when it falls due. */
    private fun run(tag: String): Job.Result {
        // single() fails when the tag has no pending request or has several, so each call also
        // checks that rescheduling replaced the old request.
        val request = JobManager.instance().getAllJobRequestsForTag(tag).single()
        // Passes no extras and returns the job's Job.Result for the test to compare.
        return JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null)
    }

    private fun storeFeedPodcast(name: String, title: String): Podcast =
        Podcast(0, title, "", AppTestSupport.server.feedUrl(name)).also { app.boxStore.boxFor(Podcast::class.java).put(it) }

    /**
     * Returns the Episode box, through also, so the caller can read the stored episode back.
     * SCHEDULE_DAILY is set so the weekend rule cannot stop the run, and the job is scheduled for
     * 6:00.
     */
    private fun storeEpisodeAndScheduleDownload() = app.boxStore.boxFor(Episode::class.java).also {
        val podcast = storeFeedPodcast("morning-science", "Morning Science")
        it.put(Episode(podcastId = podcast.id, title = "Tides", pubDate = "Tue, 15 Dec 2026 11:00:00 GMT",
            enclosureUrl = AppTestSupport.server.baseUrl() + "/audio/science-3.wav"))
        prefs.putBoolean("SCHEDULE_DAILY", true)
        DownloadEpisodesJob.scheduleJob(app, 6, 0)
    }

    private fun skipAction(keyCode: Int): String? {
        // Cleared first, so nextStartedService is the one started by this broadcast, or null if
        // none was started.
        shadowOf(app).clearStartedServices()
        app.sendOrderedBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)), null)
        AppTestSupport.idle()
        return shadowOf(app).nextStartedService?.action
    }

    @Test
    fun settingsSwitchesAreStoredShownAgainAndFollowedBySkips() {
        val activity = start()
        // With no setting stored, next skips 15 seconds.
        assertEquals("com.torveno.dailypodcast.next_15_action", skipAction(KeyEvent.KEYCODE_MEDIA_NEXT))
        drawer(activity, R.id.settings)
        assertEquals("Settings", title(activity))
        activity.findViewById<SwitchCompat>(R.id.forwardButton).performClick()
        // Only the clicked switch writes its key; the back key stays absent rather than being
        // stored as 0.
        assertEquals(1, prefs.getIntOrDefault("FORWARD_BUTTON_KEY"))
        assertFalse(prefs.contains("BACK_BUTTON_KEY"))
        back(activity)

        drawer(activity, R.id.settings)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.forwardButton).isChecked)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.backButton).isChecked)
        // The media buttons skip 30 s forward and still 15 s back
        assertEquals("com.torveno.dailypodcast.next_30_action", skipAction(KeyEvent.KEYCODE_MEDIA_NEXT))
        assertEquals("com.torveno.dailypodcast.previous_15_action", skipAction(KeyEvent.KEYCODE_MEDIA_PREVIOUS))
    }

    @Test
    fun scheduleSetThroughTheScreenStoresItAndSchedulesTheDailyJob() {
        val activity = start()
        drawer(activity, R.id.schedule)
        activity.findViewById<TimePicker>(R.id.time_picker).apply { hour = 7; minute = 30 }
        activity.findViewById<RadioButton>(R.id.download_episodes).performClick()
        activity.findViewById<RadioButton>(R.id.every_day).performClick()
        activity.findViewById<Button>(R.id.set_button).performClick()
        AppTestSupport.idle(500)

        assertEquals(listOf(7, 30), listOf(prefs.getIntOrDefault("SCHEDULE_HOUR"), prefs.getIntOrDefault("SCHEDULE_MINUTE")))
        assertTrue(prefs.getFlag("SCHEDULE_DAILY") && prefs.getFlag("SCHEDULE_DOWNLOADING"))
        // The download job's id is stored under this key and must resolve to a DOWNLOAD_EPISODES
        // request.
        val jobId = prefs.getIntOrDefault("com.torveno.dailypodcast.download_episode_job")
        assertEquals("DOWNLOAD_EPISODES", JobManager.instance().getJobRequest(jobId).tag)
        // The screen closed
        assertEquals("Podcasts", title(activity))
    }

    @Test
    fun scheduleSwitchesJobsAndCancelOrClearChangeNothing() {
        val activity = start()
        drawer(activity, R.id.schedule)
        // Every day is not clicked here, which is why the reopened screen shows mon_fri checked.
        activity.findViewById<RadioButton>(R.id.download_episodes).performClick()
        activity.findViewById<Button>(R.id.set_button).performClick()
        AppTestSupport.idle(500)
        // android-job runs the daily job once and schedules it again under a new id
        run("DOWNLOAD_EPISODES")

        // Reopened, it shows the stored choice; update Monday to Friday replaces the download job
        drawer(activity, R.id.schedule)
        assertTrue(activity.findViewById<RadioButton>(R.id.download_episodes).isChecked)
        assertTrue(activity.findViewById<RadioButton>(R.id.mon_fri).isChecked)
        activity.findViewById<TimePicker>(R.id.time_picker).apply { hour = 18; minute = 5 }
        activity.findViewById<RadioButton>(R.id.update_episodes).performClick()
        activity.findViewById<Button>(R.id.set_button).performClick()
        AppTestSupport.idle(500)
        // Only one request is left, so choosing update cancelled the download request and dropped
        // its stored id.
        assertEquals(listOf("UPLOAD_EPISODES"), JobManager.instance().allJobRequests.map { it.tag })
        assertFalse(prefs.contains("com.torveno.dailypodcast.download_episode_job"))
        val uploadId = prefs.getIntOrDefault("com.torveno.dailypodcast.upload_episodes_job")
        assertEquals("UPLOAD_EPISODES", JobManager.instance().getJobRequest(uploadId).tag)
        // Both flags are false because Monday to Friday stayed chosen and update replaced
        // download.
        assertFalse(prefs.getFlag("SCHEDULE_DAILY") || prefs.getFlag("SCHEDULE_DOWNLOADING"))

        // Cancel and Clear close the screen and store nothing
        for (button in listOf(R.id.cancel_button, R.id.clear_button)) {
            drawer(activity, R.id.schedule)
            // Changing the hour to 3 and then leaving must keep hour 18 and the same upload
            // request.
            activity.findViewById<TimePicker>(R.id.time_picker).hour = 3
            activity.findViewById<Button>(button).performClick()
            AppTestSupport.idle(500)
            assertEquals("Podcasts", title(activity))
            assertEquals(18, prefs.getIntOrDefault("SCHEDULE_HOUR"))
            assertEquals("UPLOAD_EPISODES", JobManager.instance().getJobRequest(uploadId).tag)
        }

        // After the update job has run once, download replaces it the same way
        run("UPLOAD_EPISODES")
        drawer(activity, R.id.schedule)
        activity.findViewById<RadioButton>(R.id.download_episodes).performClick()
        activity.findViewById<Button>(R.id.set_button).performClick()
        AppTestSupport.idle(500)
        assertEquals(listOf("DOWNLOAD_EPISODES"), JobManager.instance().allJobRequests.map { it.tag })
    }

    @Test
    fun downloadJobDownloadsTheCurrentEpisodeAndStoresItsRunTime() {
        start()
        val episodes = storeEpisodeAndScheduleDownload()

        val before = System.currentTimeMillis()
        assertEquals(Job.Result.SUCCESS, run("DOWNLOAD_EPISODES"))
        assertTrue(prefs.getLong("DownloadEpisodesJobTime") >= before)
        // Polled because downloaded may turn true only after run returns.
        assertTrue(AppTestSupport.waitFor { episodes.all.single().downloaded })
        val file = File(episodes.all.single().mp3LocalPath!!)
        // The path is relative to the working directory, the project root, like the server's data
        // folder.
        assertTrue(file.readBytes().contentEquals(File("stubs/data/audio/science-3.wav").readBytes()))
    }

    @Test
    fun downloadJobSkipsWithin12HoursAndOnWeekendsUnlessDaily() {
        start()
        val episodes = storeEpisodeAndScheduleDownload()
        // 11 × 3600 × 1000 = 39,600,000 ms ago lies inside the 12-hour window. The job therefore
        // returns SUCCESS but keeps the old time and downloads nothing.
        val lastRun = System.currentTimeMillis() - 11 * 3600 * 1000L
        prefs.putLong("DownloadEpisodesJobTime", lastRun)

        assertEquals(Job.Result.SUCCESS, run("DOWNLOAD_EPISODES"))
        assertEquals(lastRun, prefs.getLong("DownloadEpisodesJobTime"))
        // The wait's result is ignored; it only gives a download time to happen before asserting
        // that none did.
        AppTestSupport.waitFor(1500) { episodes.all.single().downloaded }
        assertFalse(episodes.all.single().downloaded)

        // Monday to Friday only: runs today unless it is a weekend
        prefs.putBoolean("SCHEDULE_DAILY", false)
        // Removing the time lifts the 12-hour block, so only the weekday rule decides whether the
        // time is stored again.
        prefs.remove("DownloadEpisodesJobTime")
        assertEquals(Job.Result.SUCCESS, run("DOWNLOAD_EPISODES"))
        // Uses today's real date, so the expected outcome differs between weekdays and weekends.
        val weekend = LocalDate.now().dayOfWeek.let { it == DayOfWeek.SATURDAY || it == DayOfWeek.SUNDAY }
        assertEquals(!weekend, prefs.contains("DownloadEpisodesJobTime"))
    }

    @Test
    fun updateJobRefreshesEveryPodcast() {
        start()
        val science = storeFeedPodcast("morning-science", "Morning Science")
        val history = storeFeedPodcast("history-hour", "History Hour")
        prefs.putBoolean("SCHEDULE_DAILY", true)
        UploadEpisodesJob.schedule(app, 6, 0)

        assertEquals(Job.Result.SUCCESS, run("UPLOAD_EPISODES"))
        val episodes = app.boxStore.boxFor(Episode::class.java)
        // Polled until episodes of both podcasts, and of no other, are stored.
        assertTrue(AppTestSupport.waitFor { episodes.all.map { it.podcastId }.toSet() == setOf(science.id, history.id) })
        assertTrue(episodes.all.map { it.title }.contains("Tides and the Moon"))
    }

    @Test
    fun bootSetsTheDailyAlarmAtTheScheduledTimeOnlyWhenActive() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Sends BOOT_COMPLETED and keeps only the scheduled alarms whose PendingIntent targets
        // OnAlarmReceiver.
        fun bootAlarms(): List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
            AppTestSupport.idle()
            return alarms.scheduledAlarms.filter {
                shadowOf(it.operation).savedIntent.component?.className == OnAlarmReceiver::class.java.name
            }
        }
        // One minute back: at 10:15 the schedule becomes 10:14, already past today, so the next
        // alarm must fall on the next day at 10:14.
        val passed = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) } // already passed today
        prefs.putInt("SCHEDULE_HOUR", passed[Calendar.HOUR_OF_DAY])
        prefs.putInt("SCHEDULE_MINUTE", passed[Calendar.MINUTE])
        // The active flag is not set yet, so booting sets no alarm.
        assertEquals(emptyList<Any>(), bootAlarms())

        prefs.putBoolean("active", true)
        val alarm = bootAlarms().single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(passed[Calendar.HOUR_OF_DAY], passed[Calendar.MINUTE]), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        // Being after now shows that a time already past today was moved to the next day.
        assertTrue(at.after(Calendar.getInstance())) // the next one, not one already past
    }
}
