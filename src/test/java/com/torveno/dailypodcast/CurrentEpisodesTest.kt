/*
 * Seeds the ObjectBox store with podcasts and episodes after the app starts, opens the current
 * episodes page and reads its rows as "podcast|episode|date|checked" strings, polling until they
 * equal the expected list. The expected lists encode the selection: per podcast, the newest
 * unfinished episodes newest first, at most six, or just the newest one when it is finished, with
 * undated episodes shown with an empty date and podcasts without episodes left out. One test also
 * ticks a row and checks that the finished flag reaches the store and changes the list when the
 * page is shown again.
 */
package com.torveno.dailypodcast

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.mainscreen.MainActivity
import com.torveno.dailypodcast.showepisodes.ShowEpisodesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CurrentEpisodesTest {
    /**
     * A getter, so each use reads the box store of the application Robolectric created for the
     * running test.
     */
    private val store get() = (RuntimeEnvironment.getApplication() as PodcastApp).boxStore

    /** Stores a podcast with episodes given as (title, day of December 2026, finished, previously downloaded). */
    private fun podcast(title: String, vararg episodes: Triple<String, Int, Pair<Boolean, Boolean>>): Podcast {
        // Id 0 makes ObjectBox assign a new id on put, which the episodes below then use as their
        // podcastId.
        val podcast = Podcast(0, title, "", "http://127.0.0.1/$title.xml")
        store.boxFor(Podcast::class.java).put(podcast)
        for ((name, day, flags) in episodes) {
            // Day 5 gives the pubDate "Tue, 05 Dec 2026 11:00:00 GMT"; every episode is published
            // at 11:00 GMT.
            store.boxFor(Episode::class.java).put(Episode(podcastId = podcast.id, title = name,
                pubDate = "Tue, %02d Dec 2026 11:00:00 GMT".format(day), finished = flags.first, previouslyDownloaded = flags.second))
        }
        return podcast
    }

    private fun ep(title: String, day: Int, finished: Boolean = false, downloaded: Boolean = false) = Triple(title, day, finished to downloaded)

    private fun recyclers(v: View): List<RecyclerView> = when (v) {
        is RecyclerView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { recyclers(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Finds the page's list by its adapter type, then measures and lays it out at 1080×2400 so its
     * row views exist and can be read.
     */
    private fun page(activity: MainActivity): RecyclerView? =
        recyclers(activity.window.decorView).firstOrNull { it.adapter is ShowEpisodesAdapter }?.also {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 2400)
        }

    /** Each row as "podcast|episode|date|checked". */
    private fun rows(activity: MainActivity): List<String> = page(activity)?.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.map { row ->
            listOf(R.id.podcast, R.id.episode, R.id.episode_date).joinToString("|") { row.findViewById<TextView>(it).text } +
                "|" + row.findViewById<CheckBox>(R.id.finished).isChecked
        }
    } ?: emptyList()

    /**
     * Selecting the navigation item switches pages; idling 300 ms lets the switch and its posted
     * work run.
     */
    private fun showPage(activity: MainActivity, item: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = item
        AppTestSupport.idle(300)
    }

    /**
     * Walks the whole view tree, since the Snackbar's text view sits inside the window's decor
     * view rather than the page.
     */
    private fun snackbarTexts(view: View): List<String> = when {
        view.id == com.google.android.material.R.id.snackbar_text -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { snackbarTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Launches first, closes the storage permission dialog left open at startup, then stores the
     * podcasts, so the data is in place before the page is opened.
     */
    private fun startWith(vararg podcasts: () -> Podcast): MainActivity {
        val activity = AppTestSupport.launch().get()
        ShadowDialog.getLatestDialog()?.dismiss()
        podcasts.forEach { it() }
        return activity
    }

    @Test
    fun showsLatestUnfinishedEpisodesAndStoresATickedOneAsFinished() {
        val activity = startWith(
            { podcast("Morning Science", ep("Cells", 14), ep("Tides", 15), ep("Stars", 13, downloaded = true)) },
            { podcast("History Hour", ep("Rome", 12), ep("Silk Road", 15)) })
        showPage(activity, R.id.current_episodes)
        // The refresh message must already be visible right after the page opens, before the rows
        // settle.
        assertTrue(snackbarTexts(activity.window.decorView).contains("Refreshing episodes…"))
        // pubDate day 15 of December 2026 is expected to show as 12/15/2026, month first.
        val tides = "Morning Science|Tides|12/15/2026|false"
        val silk = "History Hour|Silk Road|12/15/2026|false"
        // Expected: Morning Science's Tides (15) then Cells (14), newest first, then History
        // Hour's Silk Road; Stars and Rome are not listed.
        val expected = listOf(tides, "Morning Science|Cells|12/14/2026|false", silk)
        assertTrue(rows(activity).toString(), AppTestSupport.waitFor { rows(activity) == expected })
        // The list is expected to carry a layout animation for its rows.
        assertNotNull(page(activity)!!.layoutAnimation)

        // Tick "Cells" finished: stored as finished
        page(activity)!!.getChildAt(1).findViewById<CheckBox>(R.id.finished).performClick()
        val episodes = store.boxFor(Episode::class.java)
        // Polled, because the finished flag reaches the store only after background work
        // completes.
        assertTrue(AppTestSupport.waitFor { episodes.all.single { it.title == "Cells" }.finished })
        // Only Cells is finished, so the tick changed no other episode.
        assertEquals(listOf("Cells"), episodes.all.filter { it.finished }.map { it.title })

        // Shown again: Morning Science's unfinished run now ends before "Cells"
        showPage(activity, R.id.podcasts)
        showPage(activity, R.id.current_episodes)
        // Tides (15) is newer than the now-finished Cells (14), so it alone remains for Morning
        // Science; Stars (13) is older than Cells.
        val after = listOf(tides, silk)
        assertTrue(rows(activity).toString(), AppTestSupport.waitFor { rows(activity) == after })
    }

    @Test
    fun listsAtMostSixAndOtherwiseTheNewestEpisode() {
        val activity = startWith(
            // Eight unfinished before a finished one: six are listed
            { podcast("Long", *(1..8).map { ep("L$it", 10 + it) }.toTypedArray(), ep("Old", 2, finished = true)) },
            // The newest is finished: only it is listed, ticked
            { podcast("Done", ep("D1", 20, finished = true), ep("D0", 19)) },
            // No date, and a podcast with no episodes at all
            { podcast("Undated", ep("U", 1)) },
            { podcast("Empty") })
        // The undated episode keeps an empty pubDate
        store.boxFor(Episode::class.java).all.single { it.title == "U" }.let {
            // podcast() always writes a formatted date, so the empty pubDate is set after storing.
            it.pubDate = ""; store.boxFor(Episode::class.java).put(it)
        }
        showPage(activity, R.id.current_episodes)
        // 18 downTo 13 gives L8 down to L3, six rows; L2 and L1 fall past the limit. Done shows
        // only D1, ticked; Undated shows an empty date; Empty adds no row.
        val expected = (18 downTo 13).map { "Long|L${it - 10}|12/$it/2026|false" } +
            listOf("Done|D1|12/20/2026|true", "Undated|U||false")
        assertTrue(rows(activity).toString(), AppTestSupport.waitFor { rows(activity) == expected })
    }
}
