/*
 * Dialog-style controller where the user picks a daily time and a mode, and which then schedules
 * one of two background jobs. onViewCreated fills the TimePicker and radio buttons from
 * PrefsStore. When nothing is stored it falls back to the start of the current hour,
 * update_episodes and mon_fri. The set button runs saveSchedule, which writes the same keys back
 * and swaps the jobs, so the next opening shows what was saved.
 */
package com.torveno.dailypodcast.jobs

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TimePicker
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.di.PrefsComponent
import app.prefs.PrefsStore
import com.torveno.logging.Logger
import space.traversal.kapsule.Kapsule
import java.util.Calendar

class ScheduleFragment : BaseController() {
    private val prefsKapsule = Kapsule<PrefsComponent>()
    val prefs: PrefsStore by prefsKapsule.required { prefs }

    init {
        // Injection runs at construction, so prefs can be read by any later view callback.
        prefsKapsule.inject(PodcastApp.prefsModule)
    }

    /**
     * Each lookup is lazy and uses view!!, so reading it before the view exists throws. Once read,
     * the reference is cached for the controller's lifetime.
     */
    val download_episodes: RadioButton by lazy {
        view!!.findViewById<RadioButton>(R.id.download_episodes)
    }
    val update_episodes: RadioButton by lazy {
        view!!.findViewById<RadioButton>(R.id.update_episodes)
    }
    val every_day: RadioButton by lazy {
        view!!.findViewById<RadioButton>(R.id.every_day)
    }
    val mon_fri: RadioButton by lazy {
        view!!.findViewById<RadioButton>(R.id.mon_fri)
    }
    val timePicker: TimePicker by lazy {
        view!!.findViewById<TimePicker>(R.id.time_picker)
    }

    private fun saveSchedule() {
        val hour = timePicker.currentHour
        val minute = timePicker.currentMinute

        // Hour and minute are stored as separate keys, but onViewCreated only checks SCHEDULE_HOUR
        // before restoring both.
        prefs.putInt("SCHEDULE_HOUR", hour)
        prefs.putInt("SCHEDULE_MINUTE", minute)
        Logger.log("Hour is $hour and minute is $minute")
        // Any state other than every_day checked, including mon_fri, stores false.
        if (every_day.isChecked) {
            prefs.putBoolean("SCHEDULE_DAILY", true)
        } else {
            prefs.putBoolean("SCHEDULE_DAILY", false)
        }

        // The two jobs exclude each other: the other one is cancelled before this one is
        // scheduled. SCHEDULE_DOWNLOADING records the choice so the radio buttons can be restored.
        if (download_episodes.isChecked) {
            UploadEpisodesJob.cancelScheduled(activity!!)
            DownloadEpisodesJob.scheduleJob(activity!!, hour, minute)
            prefs.putBoolean("SCHEDULE_DOWNLOADING", true)
        } else {
            DownloadEpisodesJob.cancelScheduledJob(activity!!)
            UploadEpisodesJob.schedule(activity!!, hour, minute)
            prefs.putBoolean("SCHEDULE_DOWNLOADING", false)
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val cancelButton = view.findViewById<Button>(R.id.cancel_button)
        cancelButton.setOnClickListener {
            dismiss()
        }
        val setButton = view.findViewById<Button>(R.id.set_button)
        setButton.setOnClickListener {
            saveSchedule()
            dismiss()
        }
        // Like cancel, this only closes the view and leaves stored prefs and scheduled jobs as
        // they were.
        view.findViewById<Button>(R.id.clear_button).setOnClickListener {
            dismiss()
        }
        // Default to the start of the current hour.
        val calendar = Calendar.getInstance()
        // Example: opened at 14:45 with nothing saved, the picker shows 14:00.
        timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = 0
        if (prefs.contains("SCHEDULE_HOUR")) {
            timePicker.currentHour = prefs.getIntOrDefault("SCHEDULE_HOUR")
            timePicker.currentMinute = prefs.getIntOrDefault("SCHEDULE_MINUTE")
        }
        // A missing key selects update_episodes, and the daily check below falls back to mon_fri
        // the same way.
        if (prefs.contains("SCHEDULE_DOWNLOADING") && prefs.getFlag("SCHEDULE_DOWNLOADING")) {
            download_episodes.isChecked = true
        } else {
            update_episodes.isChecked = true
        }
        if (prefs.contains("SCHEDULE_DAILY") && prefs.getFlag("SCHEDULE_DAILY")) {
            every_day.isChecked = true
        } else {
            mon_fri.isChecked = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.schedule_view
    }

}
