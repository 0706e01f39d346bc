/*
 * Base class for the daily podcast jobs. It injects PodcastUtils from PodcastApp.utilsModule when
 * constructed, opens prefs on first use from the job's context, and decides whether today
 * qualifies for a download.
 */
package com.torveno.dailypodcast.jobs

import com.evernote.android.job.DailyJob
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.podcastparser.PodcastUtils
import app.prefs.PrefsStore
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import space.traversal.kapsule.Kapsule

abstract class PodcastBaseJob : DailyJob() {
    var running = false
    private val componentsHolder = Kapsule<UtilsComponent>()
    val podcastUtils: PodcastUtils by componentsHolder.required { podcastUtils }
    val prefs by lazy {
        PrefsStore(context)
    }

    init {
        componentsHolder.inject(PodcastApp.utilsModule)
    }

    fun isWeekend() : Boolean {
        val today: LocalDate = LocalDate.now()
        val day = today.getDayOfWeek()
        return day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY
    }

    fun shouldDownloadToday() : Boolean {
        // The && binds first. A set SCHEDULE_DAILY flag allows every day, and without it only
        // Monday to Friday pass.
        return prefs.contains("SCHEDULE_DAILY") && prefs.getFlag("SCHEDULE_DAILY") || !isWeekend()
    }
}
