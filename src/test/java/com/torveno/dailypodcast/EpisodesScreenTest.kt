/*
 * Drives a podcast's episodes screen through the running app under Robolectric. Each test stores
 * one podcast, and sometimes episodes, in the box store, launches the main activity, taps the
 * podcast's row and then works the pushed EpisodesController through its rows, toolbar menu and
 * the event bus. Checks look at both what is shown (rows, download marks, snackbar texts) and what
 * is stored (Episode fields in the box, audio files in the podcast's folder). The Before method
 * must run first, so each test gets a new EventBusComponent and an empty folder. open then waits
 * until the list shows the expected row count before a test acts.
 */
package com.torveno.dailypodcast

import android.Manifest
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.event.AppEvent
import app.event.Event
import app.event.EventListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.episodes.EpisodeAdapter
import com.torveno.dailypodcast.episodes.EpisodesController
import com.torveno.dailypodcast.mainscreen.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A podcast's episodes screen, opened as a user opens it: a tap on the podcast's row on the Podcasts page. */
@RunWith(RobolectricTestRunner::class)
class EpisodesScreenTest {
    /**
     * These are getters, not cached values, so each read reaches the application and box store of
     * the current test; Robolectric builds a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PodcastApp
    private val podcasts get() = app.boxStore.boxFor(Podcast::class.java)
    private val episodes get() = app.boxStore.boxFor(Episode::class.java)
    /**
     * The stored podcast's url. When no episodes are stored, the screen fetches from it: the first
     * test sees three titles come from this feed.
     */
    private val feedUrl get() = AppTestSupport.server.feedUrl("morning-science")
    private val base get() = AppTestSupport.server.baseUrl()
    /**
     * Downloads are expected in PODCAST_PATH plus the podcast title with its space turned into a
     * hyphen. The download tests assert paths inside this folder, so a change to the app's naming
     * must be matched here.
     */
    private val folder get() = File(PodcastConstants.PODCAST_PATH + "Morning-Science")

    /**
     * The bus and PODCAST_PATH are static: a fresh bus per test, so screens of earlier tests' activities don't answer
     * this test's events, and an empty download folder.
     */
    @Before
    fun freshBusAndFolder() {
        // Replacing the static component also gives the listener test a fresh eventBus to read
        // from PodcastApp.playerModule.
        PodcastApp.playerModule = EventBusComponent()
        // deleteRecursively works even when the folder doesn't exist yet. Tests that need the
        // folder, such as the check-downloads test, must recreate it.
        folder.deleteRecursively()
    }

    private fun storePodcast(vararg stored: Episode): Podcast {
        val podcast = Podcast(title = "Morning Science", description = "Short daily notes on new findings in science.", url = feedUrl)
        // The podcast is put before its episodes, because its id is read after put and copied into
        // each episode's podcastId.
        podcasts.put(podcast)
        stored.forEach { it.podcastId = podcast.id; episodes.put(it) }
        return podcast
    }

    /**
     * The enclosure points at the stub server's /audio/ path. The default audio name and
     * downloaded false give a plain, not-downloaded episode.
     */
    private fun episode(title: String, pubDate: String, audio: String = "science-1.wav", downloaded: Boolean = false) =
        Episode(title = title, pubDate = pubDate, enclosureUrl = "$base/audio/$audio", downloaded = downloaded)

    /**
     * Reads the whole Episode box on every call, so a poll inside waitFor sees writes the app made
     * since the last check.
     */
    private fun stored(podcast: Podcast) = episodes.all.filter { it.podcastId == podcast.id }

    /**
     * Sends a real down/up touch pair to the RecyclerView, not performClick on the item, so the
     * tap goes through the list's own touch handling. The touch lands two pixels inside the row's
     * left edge, halfway down: a row spanning top 100 to bottom 200 gets y = 150. The up event
     * comes 40 ms after the down. The !! throws if no row is bound at that position.
     */
    private fun tapRow(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + 2f
        val y = (row.top + row.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
        // Idling after the tap lets the posted work (a pushed screen or a posted event) run before
        // the caller checks.
        AppTestSupport.idle()
    }

    /**
     * Each member re-queries on every read, because the controller's view can be destroyed and
     * bound again, and a kept reference would point at the old list. rows is the EpisodeAdapter's
     * items, which is the order shown, not the stored order.
     */
    private class Screen(val activity: MainActivity, val controller: EpisodesController) {
        val list: RecyclerView get() = controller.view!!.findViewById(R.id.recyclerView)
        val rows: List<Episode> get() = (list.adapter as EpisodeAdapter).items
        val toolbar: Toolbar get() = activity.findViewById(R.id.toolbar)
        fun row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView
        /**
         * Runs the toolbar item as a tap on it would, then idles so the snackbar and background
         * work can start.
         */
        fun menu(id: Int) { toolbar.menu.performIdentifierAction(id, 0); AppTestSupport.idle() }
    }

    /** Starts the app, waits for the podcast row and taps it; returns the pushed episodes screen once its list shows [count] rows. */
    private fun open(count: Int): Screen {
        // Write permission is granted before the activity starts, because the download tests write
        // audio files under PODCAST_PATH.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = AppTestSupport.launch().get()
        val podcastList = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Only one podcast is stored, so position 0 is its row once the Podcasts page binds it.
        assertTrue(AppTestSupport.waitFor { podcastList.findViewHolderForAdapterPosition(0) != null })
        tapRow(podcastList, 0)
        // The cast fails with ClassCastException if the tap pushed any other screen.
        val controller = activity.presenter.currentView as EpisodesController
        val screen = Screen(activity, controller)
        // A row count equal to count can be true before layout. childCount > 0 also makes sure
        // rows are bound, so row(0) doesn't hit the !! in Screen.
        assertTrue(AppTestSupport.waitFor { screen.list.adapter != null && screen.rows.size == count && screen.list.childCount > 0 })
        return screen
    }

    /**
     * Walks the whole decor view tree and collects the text of every view with Material's
     * snackbar_text id. A snackbar that has already gone is not found, so callers poll with
     * waitFor.
     */
    private fun snackbarTexts(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found.add((v as TextView).text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /**
     * Every dot is replaced, so "science-2.wav" maps to "science-2-wav" inside folder; the
     * download test asserts the stored mp3LocalPath equals this path.
     */
    private fun audioFile(name: String) = File(folder, name.replace('.', '-'))

    @Test
    fun podcastRowOpensScreenWithHeaderMenuAndEpisodesFetchedFromFeed() {
        // No episodes are stored, so the screen must take the fetch-from-feed path.
        val podcast = storePodcast()
        val screen = open(3)
        val view = screen.controller.view!!

        // BaseController's onViewBound, toolbar() and menu set-up as MainView pushes the screen
        assertEquals("Morning Science", view.findViewById<TextView>(R.id.podcastTitle).text.toString())
        assertEquals("Short daily notes on new findings in science.", view.findViewById<TextView>(R.id.podcastDescription).text.toString())
        assertEquals("Episodes", screen.toolbar.title.toString())
        // The items are compared as an ordered list, so reordering the menu fails this check.
        assertEquals(listOf(R.id.downloadAll, R.id.deleteDownloads, R.id.refresh, R.id.checkDownload),
            (0 until screen.toolbar.menu.size()).map { screen.toolbar.menu.getItem(it).itemId })
        assertEquals(View.GONE, screen.activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).visibility)

        // No stored episodes: fetched from the feed, stored under the podcast, shown newest first
        assertEquals(setOf("Tides and the Moon", "Cells That Count", "Light From Old Stars"), stored(podcast).map { it.title }.toSet())
        assertEquals(listOf("Tides and the Moon", "Cells That Count", "Light From Old Stars"), screen.rows.map { it.title })
        val first = screen.row(0)
        assertEquals("Tides and the Moon", first.findViewById<TextView>(R.id.episode_name).text.toString())
        // The date is shown as month/day/year.
        assertEquals("12/15/2026", first.findViewById<TextView>(R.id.date).text.toString())
        // A new row has its downloaded mark INVISIBLE and its download button VISIBLE; the delete
        // and failure tests check the same pair later.
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.downloaded).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.download).visibility)

        // Back returns to the Podcasts page (onViewDestroyed runs without harm)
        screen.activity.onBackPressed()
        AppTestSupport.idle()
        // After back, the current view can be anything except the episodes screen; the toolbar
        // title and bottom nav show that the Podcasts page is back.
        assertTrue(screen.activity.presenter.currentView !is EpisodesController)
        assertEquals(View.VISIBLE, screen.activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).visibility)
        assertEquals("Podcasts", screen.toolbar.title.toString())
    }

    @Test
    fun rowDownloadSavesAudioAndDeleteRemovesIt() {
        val podcast = storePodcast(episode("Cells That Count", "Mon, 14 Dec 2026 06:00:00 GMT", "science-2.wav"))
        val screen = open(1)
        val row = screen.row(0)
        val file = audioFile("science-2.wav")

        // Progress is checked right after the click, before any idle or wait. Its return to GONE
        // marks the end of the download.
        row.findViewById<View>(R.id.download).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.download_progress).visibility)
        assertTrue(AppTestSupport.waitFor { row.findViewById<View>(R.id.download_progress).visibility == View.GONE })
        // The exact length is compared, so a partial or empty write fails.
        assertEquals(32044L, file.length())
        val saved = stored(podcast).single()
        assertTrue(saved.downloaded)
        assertEquals(file.path, saved.mp3LocalPath)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.downloaded).visibility)

        // The row bound again shows the delete button; it removes the file and clears the mark
        screen.list.adapter!!.notifyDataSetChanged()
        AppTestSupport.idle()
        val delete = screen.row(0).findViewById<View>(R.id.delete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // The wait is on the stored mark; the file and path checks follow once it clears.
        assertTrue(AppTestSupport.waitFor { !stored(podcast).single().downloaded })
        assertFalse(file.exists())
        assertNull(stored(podcast).single().mp3LocalPath)
        assertEquals(View.INVISIBLE, screen.row(0).findViewById<View>(R.id.downloaded).visibility)
    }

    @Test
    fun failedRowDownloadStoresNoMarkAndNoFile() {
        // The enclosure points at missing.wav, which this test treats as a download that fails.
        val podcast = storePodcast(episode("Missing", "Mon, 14 Dec 2026 06:00:00 GMT", "missing.wav"))
        val screen = open(1)
        val progress = screen.row(0).findViewById<View>(R.id.download_progress)

        screen.row(0).findViewById<View>(R.id.download).performClick()
        // Progress going back to GONE is the only sign that the attempt has ended.
        assertTrue(AppTestSupport.waitFor { progress.visibility == View.GONE })
        assertFalse(stored(podcast).single().downloaded)
        assertNull(stored(podcast).single().mp3LocalPath)
        assertFalse(audioFile("missing.wav").exists())
        // The row stays not downloaded, with its download button, so the user can try again
        assertEquals(View.INVISIBLE, screen.row(0).findViewById<View>(R.id.downloaded).visibility)
        assertEquals(View.VISIBLE, screen.row(0).findViewById<View>(R.id.download).visibility)
    }

    @Test
    fun menuDownloadAllThenDeleteDownloads() {
        val podcast = storePodcast()
        val screen = open(3)

        screen.menu(R.id.downloadAll)
        assertTrue(AppTestSupport.waitFor { snackbarTexts(screen.activity).contains("Downloading episodes…") })
        // All three feed episodes must be marked. The per-file check after it passes each name as
        // the assertion message, so a failure names the missing file.
        assertTrue(AppTestSupport.waitFor { stored(podcast).all { it.downloaded } })
        listOf("science-1.wav", "science-2.wav", "science-3.wav").forEach { assertTrue(it, audioFile(it).isFile) }

        screen.menu(R.id.deleteDownloads)
        assertTrue(AppTestSupport.waitFor { snackbarTexts(screen.activity).contains("Deleting downloads…") })
        // The wait is for the marks and the paths both to clear. listFiles()!! then needs the
        // folder itself to still exist, empty.
        assertTrue(AppTestSupport.waitFor { stored(podcast).none { it.downloaded || it.mp3LocalPath != null } })
        assertEquals(0, folder.listFiles()!!.size)
    }

    @Test
    fun menuRefreshStoresOnlyNewEpisodes() {
        // The stored episode matches one feed item. After refresh there should be three stored
        // rows, not four.
        val podcast = storePodcast(episode("Tides and the Moon", "Tue, 15 Dec 2026 06:00:00 GMT", "science-3.wav"))
        val screen = open(1)
        assertEquals(1, stored(podcast).size)

        screen.menu(R.id.refresh)
        assertTrue(AppTestSupport.waitFor { snackbarTexts(screen.activity).contains("Refreshing episodes…") })
        assertTrue(AppTestSupport.waitFor { stored(podcast).size == 3 })
        // The extra idle gives a late duplicate insert time to land before the titles are
        // compared: a duplicate "Tides and the Moon" would add a fourth title and fail the check.
        AppTestSupport.idle(500)
        assertEquals(listOf("Cells That Count", "Light From Old Stars", "Tides and the Moon"), stored(podcast).map { it.title }.sorted())
    }

    @Test
    fun menuRefreshStillRunsAfterTheViewIsDestroyedAndBoundAgain() {
        val podcast = storePodcast(episode("Tides and the Moon", "Tue, 15 Dec 2026 06:00:00 GMT", "science-3.wav"))
        val screen = open(1)
        // A screen pushed over this one destroys its view; back binds it again
        screen.activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.settings, 0)
        AppTestSupport.idle()
        screen.activity.onBackPressed()
        AppTestSupport.idle()
        // The rebound list shows its one row again. showEpisodeMenu is called next, so the toolbar
        // holds the episode items before refresh is tapped.
        assertEquals(1, screen.list.childCount)
        screen.activity.presenter.mainScreen.showEpisodeMenu()
        screen.menu(R.id.refresh)
        assertTrue(AppTestSupport.waitFor { stored(podcast).size == 3 })
    }

    @Test
    fun aReadOnlyEpisodeListEmptiesTheList() {
        storePodcast(episode("Cells That Count", "Mon, 14 Dec 2026 06:00:00 GMT"))
        val screen = open(1)
        // Called straight on the controller with Kotlin's read-only empty list, not through a
        // fetch.
        screen.controller.onEpisodesLoaded(emptyList())
        AppTestSupport.idle()
        assertEquals(0, screen.list.childCount)
    }

    @Test
    fun menuCheckDownloadsMatchesMarksToFilesOnDiskAndReloadsList() {
        // Marked with its file present, marked with its file gone, unmarked with a file present
        val podcast = storePodcast(
            episode("Tides and the Moon", "Tue, 15 Dec 2026 06:00:00 GMT", "science-3.wav", downloaded = true),
            episode("Cells That Count", "Mon, 14 Dec 2026 06:00:00 GMT", "science-2.wav", downloaded = true),
            episode("Light From Old Stars", "Fri, 11 Dec 2026 06:00:00 GMT", "science-1.wav"))
        // The Before method emptied the folder, so it is recreated here. The file contents don't
        // matter, only whether each file exists.
        folder.mkdirs()
        audioFile("science-3.wav").writeText("x")
        audioFile("science-1.wav").writeText("x")
        val screen = open(3)

        screen.menu(R.id.checkDownload)
        assertTrue(AppTestSupport.waitFor { snackbarTexts(screen.activity).contains("Checking downloads…") })
        // Marked with its file present stays true, marked with its file gone turns false, and
        // unmarked with its file present turns true and gets its path stored.
        val expected = mapOf("Tides and the Moon" to true, "Cells That Count" to false, "Light From Old Stars" to true)
        assertTrue(AppTestSupport.waitFor { stored(podcast).associate { it.title to it.downloaded } == expected })
        assertEquals(audioFile("science-1.wav").path, stored(podcast).single { it.title == "Light From Old Stars" }.mp3LocalPath)

        // The refresh event it posts reloads the list with the new marks
        assertTrue(AppTestSupport.waitFor {
            (0..2).map { screen.row(it).findViewById<View>(R.id.downloaded).visibility == View.VISIBLE } == listOf(true, false, true)
        })
    }

    @Test
    fun tappingEpisodeRowPostsPlayEventWithThatEpisode() {
        storePodcast()
        val screen = open(3)
        val posted = ArrayList<Event>()
        // Only play events with the play-episodes action are kept; any other event on the bus is
        // ignored.
        val listener = object : EventListener {
            override fun onEvent(event: AppEvent) {
                if (event is Event && event.eventType == "com.torveno.dailypodcast.play_podcasts_event" &&
                    event.action == "com.torveno.dailypodcast.play_episodes_action") posted.add(event)
            }
        }
        val bus = PodcastApp.playerModule.eventBus
        bus.addListener(listener)
        try {
            // Position 1 is the second newest of the three fetched episodes, "Cells That Count".
            // The listener is removed in finally, so a failing check doesn't leave it on the bus.
            tapRow(screen.list, 1)
            assertEquals(listOf("Cells That Count"), posted.map { (it.payload as Episode).title })
        } finally {
            bus.removeListener(listener)
        }
    }

    @Test
    fun undatedEpisodesSortLastInALongList() {
        // 45 episodes, every third undated or with an unreadable date: TimSort's contract check sees the comparator
        val items = (1..45).map { i ->
            when {
                // Multiples of 3 get an empty date (15 items). Multiples of 5 that are not
                // multiples of 3 get "someday" (5, 10, 20, 25, 35 and 40: 6 items). The other 24
                // get day i % 28 + 1: i = 1 and i = 28 both give day 01, so dates repeat.
                i % 3 == 0 -> episode("Undated $i", "")
                i % 5 == 0 -> episode("Unreadable $i", "someday")
                else -> episode("Dated $i", "Tue, %02d Dec 2026 06:00:00 GMT".format(i % 28 + 1))
            }
        }.toTypedArray()
        storePodcast(*items)
        val screen = open(45)

        val rows = screen.rows
        val dated = rows.takeWhile { it.getDate() != null }
        // The count comes from getDate, not from the three groups, so the checks hold whichever
        // strings parse. Dated rows must all come first, the rest must all be undated, and the
        // dated ones must run newest first.
        assertEquals(items.count { it.getDate() != null }, dated.size)
        assertTrue(rows.drop(dated.size).all { it.getDate() == null })
        assertEquals(dated.sortedByDescending { it.getDate() }.map { it.getDate() }, dated.map { it.getDate() })
    }

    @Test
    fun episodesSortByTimeOfDayWhateverTheDateForm() {
        // The tests run on New York time (surefire's user.timezone), as a device outside UTC does
        storePodcast(
            episode("Morning", "Tue, 15 Dec 2026 09:00:00 GMT"),
            episode("Noon", "Tue, 15 Dec 2026 12:30:00 GMT"),
            episode("Iso", "2026-12-15T10:00:00.000Z"),
            episode("Next day", "Dec 16, 2026"))
        // The expected order follows the instants: 12:30Z comes after 10:00Z, which comes after
        // 09:00Z, and any reading of 16 Dec 2026 falls after all three times on 15 December.
        assertEquals(listOf("Next day", "Noon", "Iso", "Morning"), open(4).rows.map { it.title })
    }
}
