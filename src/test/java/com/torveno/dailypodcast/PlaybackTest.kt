/*
 * Holds PlaybackBase, the fixtures that each playback test uses, and PlaybackTest, which drives
 * playback from the app's screens. Before each test, PlaybackBase puts in a new event bus and
 * attaches two recorders: one collects bus events and one copies each playback state. After each
 * test, the services and activities started through start() and launch() are destroyed and the
 * recorders are detached. Episodes are stored in the ObjectBox store with enclosure URLs on the
 * stub server, some with a generated WAV in the download folder, so playback comes from either a
 * local file or HTTP. PlaybackTest launches the main activity, triggers the toolbar, player page,
 * play bar or bus events, takes the service intent the app asked to start, starts it through
 * Robolectric and waits on the recorded state.
 */
package com.torveno.dailypodcast

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.callback.ValueChangeListener
import app.event.AppEvent
import app.event.Event
import app.event.EventListener
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.podcast_service.PlaybackState
import com.torveno.dailypodcast.podcast_service.PodcastService
import com.torveno.dailypodcast.podcast_service.models.EpisodeParams
import com.torveno.dailypodcast.podcastparser.FileNameUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import android.app.Activity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torveno.dailypodcast.episodes.EpisodeParamsStore
import app.prefs.PrefsStore
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

/** Recorders and fixtures shared by the playback tests: bus events, playback states, stored episodes, the service. */
abstract class PlaybackBase {
    /**
     * A getter read on each access, so it returns the application Robolectric set up for the
     * current test.
     */
    protected val app get() = RuntimeEnvironment.getApplication() as PodcastApp
    /**
     * Copy-on-write lists, so the recorders can add entries while a test reads or polls them.
     */
    protected val events = CopyOnWriteArrayList<Event>()
    /**
     * Keeps only Event instances; other AppEvent types are ignored.
     */
    private val recorder = object : EventListener { override fun onEvent(event: AppEvent) { if (event is Event) events.add(event) } }
    /**
     * The last state seen: written by the observer and polled by until() and positionBecomes(). It
     * is volatile so the polling thread reads the latest write.
     */
    @Volatile protected var state = PlaybackState()
    /**
     * A state is added only when it differs from the last one recorded, so PLAYING, PLAYING,
     * PAUSED is stored as [PLAYING, PAUSED]. until() prints this list when it fails.
     */
    protected val states = CopyOnWriteArrayList<PlaybackState.PlayerState>()
    private val stateRecorder = object : ValueChangeListener<PlaybackState> {
        override fun onValueChanged(oldValue: PlaybackState, newValue: PlaybackState) {
            // Keeps a copy() of the new value rather than the instance passed in.
            state = newValue.copy(); if (states.lastOrNull() != state.state) states.add(state.state)
        }
    }
    protected val services = ArrayList<ServiceController<PodcastService>>()

    @Before fun listen() {
        // A fresh bus: screens and services of earlier tests stay registered on the static one
        PodcastApp.playerModule = com.torveno.dailypodcast.di.EventBusComponent()
        // The recorder is attached to the new bus, so only events of this test are collected.
        PodcastApp.playerModule.eventBus.addListener(recorder)
        PodcastApp.networkModule.playbackState.addObserver(stateRecorder)
    }

    @After fun stop() {
        // Each controller is wrapped in runCatching, so one that throws does not stop the others
        // from being torn down or the recorders from being detached.
        services.forEach { runCatching { it.destroy() } }
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        PodcastApp.playerModule.eventBus.removeListener(recorder)
        PodcastApp.networkModule.playbackState.removeObserver(stateRecorder)
    }

    protected fun prefs() = android.preference.PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Reads the episode again by id, so writes made since the test created it, such as finished or
     * currentPosition, are seen.
     */
    protected fun stored(e: Episode): Episode = app.boxStore.boxFor(Episode::class.java).get(e.id)
    /**
     * Returns null when no notification with id 1004 is posted, as after quit.
     */
    protected fun notification() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1004)
    /**
     * Fails with the run of states seen so far, which shows whether the target was passed over or
     * never reached.
     */
    protected fun until(what: PlaybackState.PlayerState) { val ok = AppTestSupport.waitFor { state.state == what }; assertTrue("waiting for $what, saw $states", ok) }
    /**
     * Needs an exact match, so a seek that lands even 1 ms away fails once the wait runs out.
     */
    protected fun positionBecomes(ms: Long) { val ok = AppTestSupport.waitFor { state.position == ms }; assertTrue("position ${state.position} != $ms", ok) }
    protected val activities = ArrayList<org.robolectric.android.controller.ActivityController<*>>()
    /**
     * Added to activities so that stop() destroys it after the test.
     */
    protected fun launch(): Activity = AppTestSupport.launch().also { activities.add(it) }.get()
    /**
     * Prefixes the package, e.g. action("toggle_action") gives
     * com.torveno.dailypodcast.toggle_action.
     */
    protected fun action(a: String) = "com.torveno.dailypodcast.$a"

    /** Service intents the app asked the system to start, taken once some are there. */
    protected fun startedServices(): List<Intent> {
        val found = ArrayList<Intent>()
        // Each poll drains the shadow's queue of started services until it yields null. The wait
        // ends as soon as something has been found; after 5000 ms without any, the returned list
        // is empty.
        AppTestSupport.waitFor(5000) { while (true) found.add(shadowOf(app).nextStartedService ?: break); found.isNotEmpty() }
        return found
    }

    /** What the system does with a started service intent. */
    protected fun start(intent: Intent): PodcastService =
        Robolectric.buildService(PodcastService::class.java, intent).also { services.add(it) }.create().startCommand(0, 1).get()

    /** The intent PlayerView sends, with these episodes; waits until the first one plays. */
    protected fun play(vararg e: Episode): PodcastService =
        start(Intent(app, PodcastService::class.java).setAction(action("setup_podcast_action")).putExtra(PARAMS, EpisodeParams(e.toList())))
            .also { until(PlaybackState.PlayerState.STATE_PLAYING) }

    /**
     * Stored at once so its id is set before episodes refer to it; the artwork URL points at the
     * stub server.
     */
    protected fun podcast(title: String) = Podcast(title = title, remoteImagePath = AppTestSupport.server.baseUrl() + "/art/science.png")
        .also { app.boxStore.boxFor(Podcast::class.java).put(it) }

    /** An episode served by the stub server; with [seconds] > 0 its audio also lies in the download folder. */
    protected fun episode(p: Podcast, title: String, date: String, audio: String, finished: Boolean = false, seconds: Int = 0): Episode {
        // enclosureUrl always points to the stub server's /audio/ path plus the audio name, and it
        // is what plays when no local file is set.
        val e = Episode(podcastId = p.id, title = title, pubDate = date, finished = finished, enclosureUrl = AppTestSupport.server.baseUrl() + "/audio/" + audio)
        if (seconds > 0) {
            // The file lies under PODCAST_PATH followed by the sanitized podcast title, and is
            // named by the sanitized audio name.
            val file = File(PodcastConstants.PODCAST_PATH + FileNameUtils.instance.sanitize(p.title), FileNameUtils.instance.sanitize(audio))
            wav(file, seconds)
            e.mp3LocalPath = file.absolutePath
            // mp3LocalPath and downloaded are set together to mark the episode as playable from
            // disk.
            e.downloaded = true
        }
        // Stored only after the local path is set, so the stored row carries it.
        app.boxStore.boxFor(Episode::class.java).put(e)
        return e
    }

    /** Morning Science: two downloaded unfinished episodes after a finished one. */
    protected fun downloaded(seconds: Int = 600): List<Episode> {
        val p = podcast("Morning Science")
        // Returned newest first, Tides and then Cells; with the default of 600 s, each has a
        // ten-minute file.
        val e = listOf(episode(p, "Tides and the Moon", "Tue, 15 Dec 2026 06:00:00 GMT", "science-3.wav", seconds = seconds),
            episode(p, "Cells That Count", "Mon, 14 Dec 2026 06:00:00 GMT", "science-2.wav", seconds = seconds))
        // Stored but not returned: the finished older episode, which the toolbar play leaves out
        // of the queue.
        episode(p, "Light From Old Stars", "Fri, 11 Dec 2026 06:00:00 GMT", "science-1.wav", finished = true)
        return e
    }

    private fun wav(file: File, seconds: Int) {
        // 16-bit mono at 8000 Hz takes 2 bytes per sample: 1 s gives 16 000 data bytes, and 600 s
        // gives 9 600 000, after the 44-byte header.
        val data = 8000 * 2 * seconds
        // Removes whatever is at the path first, a directory included, then creates the parent
        // folders.
        file.deleteRecursively(); file.parentFile!!.mkdirs()
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        // A RIFF/WAVE header: RIFF size 36 + data, a 16-byte fmt chunk with PCM format 1, one
        // channel, 8000 Hz, byte rate 16 000, block align 2 and 16 bits, then the data chunk's
        // size. The sample bytes stay zero, which is silence.
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        file.writeBytes(b.array())
    }

    companion object {
        /**
         * Intent extra key under which EpisodeParams travel to the service.
         */
        const val PARAMS = "com.torveno.dailypodcast.PodcastParams"
    }
}

/** Playback as a user reaches it: the toolbar's play, an episode tap, the player page and the play bar. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest : PlaybackBase() {
    @Test
    fun playLatestFromToolbarPlaysTheQueueOverHttp() {
        // None of these episodes has a local file, so each one is played from the stub server.
        val science = podcast("Morning Science")
        val tides = episode(science, "Tides and the Moon", "Tue, 15 Dec 2026 06:00:00 GMT", "science-3.wav")
        val cells = episode(science, "Cells That Count", "Mon, 14 Dec 2026 06:00:00 GMT", "science-2.wav")
        episode(science, "Light From Old Stars", "Fri, 11 Dec 2026 06:00:00 GMT", "science-1.wav", finished = true)
        val history = podcast("History Hour")
        val salt = episode(history, "The Salt Roads", "Sun, 13 Dec 2026 09:00:00 GMT", "history-2.wav")
        episode(history, "Lighthouses", "Sun, 06 Dec 2026 09:00:00 GMT", "history-1.wav")
        val activity = launch()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.play, 0)
        val intent = startedServices().first()
        assertEquals(action("setup_podcast_action"), intent.action)
        // Morning Science: the two newer than its finished one, oldest first; History Hour: its newest
        val params = intent.getParcelableExtra<EpisodeParams>(PARAMS)!!
        assertEquals(listOf("Cells That Count", "Tides and the Moon", "The Salt Roads"), params.episodes.map { it.title })

        val service = start(intent)
        assertEquals(1004, shadowOf(service).lastForegroundNotificationId)
        // Each 2 s episode plays to its end, is stored finished, and the next one plays
        assertTrue(AppTestSupport.waitFor(20000) { listOf(cells, tides, salt).all { stored(it).finished } })
        // states holds only the run of changes, so this shows just that PLAYING was reached at
        // some point.
        assertTrue(states.contains(PlaybackState.PlayerState.STATE_PLAYING))
        assertEquals(3, events.count { it.action == action("finish_action") })
        assertEquals(3, events.count { it.action == action("podcast_finished_loading_action") })
        // Shows that the service posted server_play_podcast_action during this HTTP playback.
        assertTrue(events.any { it.action == action("server_play_podcast_action") })
        // The playing flag in default preferences is still set once the queue has ended.
        assertTrue(prefs().getBoolean("com.torveno.dailypodcast.is_playing", false))

        // The player page shows the last one played, its podcast and the queue
        val page = playerPage(activity)
        // Waits until the page shows the last episode played, The Salt Roads of History Hour.
        assertTrue(AppTestSupport.waitFor { text(page, ViewIds.podcastTitle) == "History Hour" })
        assertEquals("The Salt Roads", text(page, ViewIds.episodeTitle))
        assertTrue(text(page, ViewIds.episodeDate).contains("2026"))
        // Three entries: the whole queue stays listed after every episode has finished.
        assertEquals(3, page.findViewById<RecyclerView>(ViewIds.currentEpisodes).adapter!!.itemCount)
        // Duration shown as h:mm:ss from the 2 s stream.
        assertEquals("0:00:02", text(page, ViewIds.duration))
    }

    @Test
    fun playLatestWithEverythingFinishedSaysNoNewEpisodes() {
        val p = podcast("History Hour")
        episode(p, "Lighthouses", "Sun, 06 Dec 2026 09:00:00 GMT", "history-1.wav", finished = true)
        val activity = launch()
        // Uses the playLastestPodcasts item, a menu id separate from play.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.playLastestPodcasts, 0)
        assertTrue(AppTestSupport.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.noNewEpisodes) })
        // No service intent was queued, so nothing was started.
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun tappedEpisodePlaysAlone() {
        val e = downloaded()[1]
        // The FragmentActivity's manager is needed to watch the loading dialog tagged
        // fragmentTransaction.
        val fragments = (launch() as androidx.fragment.app.FragmentActivity).supportFragmentManager
        val dialogTexts = ArrayList<String>()
        // Records the progress_text of each view created for that tag; false limits this to
        // fragments of this manager, not nested ones.
        fragments.registerFragmentLifecycleCallbacks(object : androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: androidx.fragment.app.FragmentManager, f: androidx.fragment.app.Fragment, v: View, state: android.os.Bundle?) {
                if (f.tag == "fragmentTransaction") dialogTexts.add(v.findViewById<TextView>(R.id.progress_text)?.text.toString())
            }
        }, false)
        // what a row tap on the episodes screen posts
        PodcastApp.playerModule.eventBus.postEvent(Event("com.torveno.dailypodcast.play_podcasts_event", action("play_episodes_action"), e))
        val intent = startedServices().first()
        val params = intent.getParcelableExtra<EpisodeParams>(PARAMS)!!
        // Only the tapped episode is queued, and it is also the current one.
        assertEquals(listOf(e.id), params.episodes.map { it.id })
        assertEquals(e.id, params.currentEpisode!!.id)
        start(intent)
        until(PlaybackState.PlayerState.STATE_PLAYING)
        // The loading dialog showed while the episode loaded, and is gone once it plays
        assertEquals(listOf(app.getString(R.string.loading)), dialogTexts)
        assertTrue(AppTestSupport.waitFor { fragments.findFragmentByTag("fragmentTransaction") == null })
    }

    @Test
    fun playerPageControls() {
        // Same setting as in notificationActionsDriveTheService, so the page's forward and back
        // buttons move by 30 000 and 15 000 ms.
        prefs().edit().putInt("FORWARD_BUTTON_KEY", 1).commit()
        val (activity, _) = playLatestDownloaded()
        val page = playerPage(activity)
        page.findViewById<View>(ViewIds.playButton).performClick()
        until(PlaybackState.PlayerState.STATE_PAUSED)
        // From p, ff30 gives p + 30 000, and rewind then gives p + 15 000.
        val p = state.position
        page.findViewById<View>(ViewIds.ff30Button).performClick()
        positionBecomes(p + 30000)
        page.findViewById<View>(ViewIds.rewind30Button).performClick()
        positionBecomes(p + 15000)
        val bar = page.findViewById<SeekBar>(ViewIds.progress)
        // Setting progress in code calls no tracking callbacks, so the end of the touch is called
        // by hand; progress 5000 seeks to 5000 ms.
        bar.progress = 5000
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        positionBecomes(5000)
        page.findViewById<View>(ViewIds.playButton).performClick()
        until(PlaybackState.PlayerState.STATE_PLAYING)

        // Next moves to Tides and stores Cells, the episode that was playing, as finished.
        page.findViewById<View>(ViewIds.nextEpisodeButton).performClick()
        assertTrue(AppTestSupport.waitFor { text(page, ViewIds.episodeTitle) == "Tides and the Moon" && state.isPlaying() })
        assertTrue(stored(app.boxStore.boxFor(Episode::class.java).all.first { it.title == "Cells That Count" }).finished)
    }

    /** Run before "next": next deletes the first episode's file and the 2 s stub stream it falls back to soon ends and moves on. */
    @Test
    fun tappingAQueuedEpisodeAndPreviousChangeEpisode() {
        // Cells plays first and Tides is queued second.
        val (activity, _) = playLatestDownloaded()
        val page = playerPage(activity)
        val queue = page.findViewById<RecyclerView>(ViewIds.currentEpisodes)
        // The list is measured and laid out at 1000 x 1000 px by hand, so that a view holder
        // exists for position 1.
        queue.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        queue.layout(0, 0, 1000, 1000)
        // Row 1 is Tides, the second in the queue.
        queue.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // endPosition of 600 000 ms matches the 600 s local file, which tells it apart from the 2
        // s stream.
        assertTrue(AppTestSupport.waitFor { text(page, ViewIds.episodeTitle) == "Tides and the Moon" && state.isPlaying() && state.endPosition == 600000L })
        // Previous goes back from Tides to Cells, again from its local file.
        page.findViewById<View>(ViewIds.prevEpisodeButton).performClick()
        assertTrue(AppTestSupport.waitFor { text(page, ViewIds.episodeTitle) == "Cells That Count" && state.isPlaying() && state.endPosition == 600000L })
        assertTrue(text(page, ViewIds.podcastTitle) == "Morning Science")
    }

    @Test
    fun quitFromPlayerMenuStopsServiceAndClearsQueue() {
        val (activity, service) = playLatestDownloaded()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.quit, 0)
        assertTrue(AppTestSupport.waitFor { shadowOf(service).isStoppedBySelf })
        // The saved queue is null or empty after quit.
        assertTrue(EpisodeParamsStore.instance.loadEpisodeParams(PrefsStore(app))?.episodes.isNullOrEmpty())
        assertTrue(events.any { it.eventType == action("podcastplayerservice_finished_type") })
        // PlayerView posts its own quit once the queue is cleared, and the pager goes back to the podcasts
        assertTrue(AppTestSupport.waitFor { events.any { it.tag == "com.torveno.dailypodcast.player.PlayerView" && it.action == action("quit_action") } })
        // The bottom navigation is back on the podcasts tab.
        assertEquals(R.id.podcasts, activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId)
    }

    @Test
    fun playBarShowsEpisodeAndItsButtonsWork() {
        val (activity, _) = playLatestDownloaded()
        // The play bar is read after switching the bottom navigation to podcasts and idling.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.podcasts
        AppTestSupport.idle()
        val bar = activity.findViewById<View>(R.id.player_bar)
        assertEquals("Cells That Count", bar.findViewById<TextView>(R.id.episodeName).text.toString())
        assertEquals("Morning Science", bar.findViewById<TextView>(R.id.podcastName).text.toString())
        bar.findViewById<View>(R.id.playButton).performClick()
        until(PlaybackState.PlayerState.STATE_PAUSED)
        val p = state.position
        // The bar's skip moves 15 000 ms from p.
        bar.findViewById<View>(R.id.skipButton).performClick()
        positionBecomes(p + 15000)
        bar.findViewById<View>(R.id.playButton).performClick()
        until(PlaybackState.PlayerState.STATE_PLAYING)
    }

    @Test
    fun destroyedScreensPlayBarStopsFollowingPlayback() {
        val (activity, _) = playLatestDownloaded()
        val button = activity.findViewById<View>(R.id.player_bar).findViewById<ImageView>(R.id.playButton)
        // The icon shown while playing: after the screen is destroyed and playback is toggled, the
        // button must still hold this same drawable.
        val shown = button.drawable
        // Removed from activities so that stop() does not destroy it a second time.
        activities.removeAt(0).pause().stop().destroy()
        // Posted straight on the bus, the way the screens send their toggle.
        PodcastApp.playerModule.eventBus.postEvent(Event("com.torveno.dailypodcast.play_podcasts_event", action("toggle_action")))
        until(PlaybackState.PlayerState.STATE_PAUSED)
        AppTestSupport.idle()
        assertSame(shown, button.drawable)
    }

    @Test
    fun positionIsStoredAndQueueComesBack() {
        val (activity, _) = playLatestDownloaded()
        val page = playerPage(activity)
        page.findViewById<View>(ViewIds.ff30Button).performClick()
        // With FORWARD_BUTTON_KEY unset here, the test only requires a move of at least 15 000 ms.
        assertTrue(AppTestSupport.waitFor { state.position >= 15000 })
        page.findViewById<View>(ViewIds.playButton).performClick()
        until(PlaybackState.PlayerState.STATE_PAUSED)
        val cells = app.boxStore.boxFor(Episode::class.java).all.first { it.title == "Cells That Count" }
        // The paused position is stored on the episode itself.
        assertTrue(AppTestSupport.waitFor { stored(cells).currentPosition >= 15000 })
        // The queue is saved in preferences as text under EpisodeParams, which includes the second
        // episode's title.
        assertTrue(prefs().getString("EpisodeParams", "")!!.contains("Tides and the Moon"))

        // started again with the playing flag and the queue saved, the app shows the player page after a second
        val again = launch()
        // Idles 1.5 s of main looper time, which covers the one-second delay before the player
        // page shows.
        AppTestSupport.idle(1500)
        val shown = playerPage(again)
        // The restored queue holds two episodes, with Cells current.
        assertEquals(2, shown.findViewById<RecyclerView>(ViewIds.currentEpisodes).adapter!!.itemCount)
        assertEquals("Cells That Count", text(shown, ViewIds.episodeTitle))
    }

    @Test
    fun episodeParamsSurviveAParcel() {
        val (a, b) = downloaded(1)
        val parcel = Parcel.obtain()
        // Positional arguments: the episode list, the current episode and the position 1.
        parcel.writeParcelable(EpisodeParams(listOf(a, b), b, 1), 0)
        // Rewinds the parcel so reading starts at the object just written.
        parcel.setDataPosition(0)
        // EpisodeParams' class loader is used to rebuild the object on read.
        val back = parcel.readParcelable<EpisodeParams>(EpisodeParams::class.java.classLoader)!!
        assertEquals(listOf(a.id, b.id), back.episodes.map { it.id })
        assertEquals(b.mp3LocalPath, back.currentEpisode!!.mp3LocalPath)
        assertEquals(1, back.episodePosition)
    }

    /** Toolbar play with two downloaded 10 min episodes queued; the first one plays. */
    private fun playLatestDownloaded(): Pair<Activity, PodcastService> {
        // Default 600 s files, so playback stays on the first episode while the test runs.
        downloaded()
        val activity = launch()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.play, 0)
        val service = start(startedServices().first())
        until(PlaybackState.PlayerState.STATE_PLAYING)
        val page = playerPage(activity)
        // The oldest queued episode, Cells, is the one shown first.
        assertTrue(AppTestSupport.waitFor { text(page, ViewIds.episodeTitle) == "Cells That Count" })
        return activity to service
    }

    private fun playerPage(activity: Activity): View {
        var v = activity.findViewById<View>(ViewIds.currentEpisodes)
        // Walks up from the queue list until its parent is view_pager and returns that child, the
        // page itself. The list has to sit inside view_pager.
        while ((v.parent as View).id != R.id.view_pager) v = v.parent as View
        return v
    }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()
}
