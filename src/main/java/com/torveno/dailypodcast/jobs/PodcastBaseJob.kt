package com.torveno.dailypodcast.jobs

import com.evernote.android.job.DailyJob
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.di.AppComponent2
import com.torveno.dailypodcast.podcastparser.PodcastUtils
import app.prefs.PrefsStore
import f.b.a.c_2
import f.b.a.f_2
import h.a.lazy.d_2

abstract class PodcastBaseJob : DailyJob() {
    var running = false
    private val componentsHolder = d_2<AppComponent2>()
    val podcastUtils: PodcastUtils by componentsHolder.a { podcastUtils() }
    /**
     * Lazy, so context is read on first use rather than during construction.
     */
    val prefs by lazy {
        PrefsStore(context)
    }

    init {
        // Must run before podcastUtils is first read.
        componentsHolder.a(PodcastApp.getUtilsComponent())
    }

    fun isWeekend() : Boolean {
        val today: f_2 = f_2.t()
        val day = today.j()
        return day == c_2.SATURDAY || day == c_2.SUNDAY
    }

    /**
     * && binds tighter than ||, so this is true on weekdays. On Saturday or Sunday it is true only
     * when SCHEDULE_DAILY exists and is set.
     */
    fun shouldDownloadToday() : Boolean {
        return prefs.contains("SCHEDULE_DAILY") && prefs.getFlag("SCHEDULE_DAILY") || !isWeekend()
    }
}
