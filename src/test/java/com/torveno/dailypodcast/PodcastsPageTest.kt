/*
 * Tests the podcasts page against the stub feed server: listing stored podcasts with artwork,
 * adding by URL, refreshing feeds, swipe to remove with undo, opening a podcast's episodes,
 * deleting the database, and exporting and importing the podcast list. Each test stores podcasts
 * straight into ObjectBox or through the UI, launches the main activity, then polls the view tree
 * and the boxes with AppTestSupport.waitFor. Views are found by walking the whole window, so rows,
 * snackbar texts and dialog fields are read as they are drawn. touch() sends synthetic
 * MotionEvents to the list to make gestures.
 */
package com.torveno.dailypodcast

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.event.Event
import com.google.android.material.navigation.NavigationView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.episodes.EpisodesController
import com.torveno.dailypodcast.podcastparser.PodcastParser
import com.torveno.dailypodcast.podcasts.adapter.PodcastListAdapter
import io.objectbox.Box
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class PodcastsPageTest {
    /**
     * The stub server provides feed URLs and artwork; the counts below show morning-science
     * serving three episodes and history-hour two.
     */
    private val server = AppTestSupport.server
    private val science = "Morning Science"
    private val history = "History Hour"

    private fun app() = RuntimeEnvironment.getApplication() as PodcastApp
    private fun podcasts(): Box<Podcast> = app().boxStore.boxFor(Podcast::class.java)
    private fun episodes(): Box<Episode> = app().boxStore.boxFor(Episode::class.java)
    /**
     * art is null unless given, and the list then shows the placeholder.
     */
    private fun store(title: String, feed: String, art: String? = null) =
        Podcast(title = title, url = server.feedUrl(feed), remoteImagePath = art).also { podcasts().put(it) }

    private fun allViews(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> views(root: View) = allViews(root).filterIsInstance<T>()

    private fun list(activity: Activity) =
        views<RecyclerView>(activity.window.decorView).first { it.adapter is PodcastListAdapter }

    /**
     * Counts only rows attached as children, not every adapter item.
     */
    private fun rows(activity: Activity) = list(activity).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun names(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.podcast_name).text.toString() }
    private fun snackbars(activity: Activity) =
        views<TextView>(activity.window.decorView).filter { it.id == MaterialR.id.snackbar_text }.map { it.text.toString() }

    private fun toolbarItem(activity: Activity, id: Int) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        // Idling lets the work started by the click run on the main looper before the test looks.
        AppTestSupport.idle()
    }

    private fun drawerItem(activity: Activity, id: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        AppTestSupport.idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Toolbar add, fills the newpodcast dialog and taps Add. */
    private fun addPodcast(activity: Activity, name: String, url: String) {
        toolbarItem(activity, R.id.add)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.podcastName).setText(name)
        dialog.findViewById<EditText>(R.id.PodcastURL).setText(url)
        // Taps Add; the tests below show that an empty field gives an error snackbar and stores
        // nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle()
    }

    private fun touch(rv: RecyclerView, row: View, vararg xs: Float) {
        // The whole gesture shares one downTime, and each event comes 10 ms after the one before.
        val down = SystemClock.uptimeMillis()
        val y = row.top + row.height / 2f
        // The first x is the down, the last is the up and any in between are moves. Two equal
        // values make a tap, and a falling series makes a leftward drag.
        xs.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(down, down + i * 10L, action, x, y, 0)
            rv.dispatchTouchEvent(event)
            event.recycle()
        }
        // A second of idling lets swipe or click animations finish.
        AppTestSupport.idle(1000)
    }

    @Test
    fun listShowsStoredPodcastsWithArtworkAndReloadsWhenOneIsAdded() {
        store(science, "morning-science", server.baseUrl() + "/art/science.png")
        store(history, "history-hour")
        val activity = AppTestSupport.launch().get()
        assertTrue(AppTestSupport.waitFor { names(activity).size == 2 })
        // Listed in the order they were stored.
        assertEquals(listOf(science, history), names(activity))
        // The artwork comes from its server through Glide; without any, the placeholder shows
        val images = rows(activity).map { it.findViewById<ImageView>(R.id.podcastImage) }
        assertTrue(AppTestSupport.waitFor { images[0].drawable is BitmapDrawable })
        // The podcast stored without art shows the placeholder resource.
        assertEquals(R.drawable.albumart_mp_unknown, shadowOf(images[1].drawable).createdFromResId)

        // Something else stores a podcast and posts podcast_added_action (as Search's subscribe does)
        val added = Podcast(title = "Added Elsewhere", url = server.feedUrl("history-hour")).also { podcasts().put(it) }
        // Only this post tells the list to reload; the podcast was stored behind the page's back.
        PodcastApp.playerModule.eventBus.postEvent(
            Event("com.torveno.dailypodcast.podcast_event", "com.torveno.dailypodcast.podcast_added_action", added))
        assertTrue(AppTestSupport.waitFor { names(activity).size == 3 })
        assertTrue(names(activity).contains("Added Elsewhere"))
    }

    @Test
    fun addByUrlChecksTheFieldsThenStoresThePodcastWithItsEpisodes() {
        val activity = AppTestSupport.launch().get()
        // Empty name with a valid URL, then a name with an empty URL.
        addPodcast(activity, "", server.feedUrl("morning-science"))
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains(activity.getString(R.string.podcastnameError)) })
        addPodcast(activity, "Science", "")
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains(activity.getString(R.string.podcastURLError)) })
        // Neither attempt stored a podcast.
        assertEquals(0, podcasts().count())

        // An address typed without a scheme gets http://
        addPodcast(activity, "Science", server.feedUrl("morning-science").removePrefix("http://"))
        // The feed's three episodes are stored together with the podcast.
        assertTrue(AppTestSupport.waitFor { names(activity) == listOf(science) && episodes().count() == 3L })
        val stored = podcasts().all.single()
        assertEquals(science, stored.title)
        assertEquals(server.feedUrl("morning-science"), stored.url)
        assertTrue(episodes().all.all { it.podcastId == stored.id })
    }

    @Test
    fun refreshFetchesEveryFeedAgainAndStoresOnlyNewEpisodes() {
        val activity = AppTestSupport.launch().get()
        addPodcast(activity, "Science", server.feedUrl("morning-science"))
        assertTrue(AppTestSupport.waitFor { episodes().count() == 3L })
        // History Hour is stored directly, so it has no episodes until the refresh.
        store(history, "history-hour")
        // One episode of the added podcast is gone from the store; the feed still has it
        val gone = episodes().all.first { it.title == "Cells That Count" }
        // The stored copy is removed while the feed still lists it, so the refresh must bring it
        // back.
        episodes().remove(gone)

        toolbarItem(activity, R.id.refreshEpisodes)
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains(activity.getString(R.string.refreshing)) })
        // 5 = 3 of Morning Science, with Cells fetched again, plus History Hour's 2.
        assertTrue(AppTestSupport.waitFor { episodes().count() == 5L })
        // Waits 500 ms more, so a late duplicate write would show in the counts that follow.
        AppTestSupport.waitFor(500) { false }
        val scienceId = podcasts().all.first { it.title == science }.id
        // Three distinct titles and still 5 in all: episodes already stored were not added a
        // second time.
        assertEquals(3, episodes().all.filter { it.podcastId == scienceId }.map { it.title }.toSet().size)
        assertEquals(5L, episodes().count())
    }

    @Test
    fun swipeLeftRemovesThePodcastAndUndoPutsItBack() {
        store(science, "morning-science")
        store(history, "history-hour")
        val activity = AppTestSupport.launch().get()
        assertTrue(AppTestSupport.waitFor { names(activity).size == 2 })
        val rv = list(activity)
        val w = rv.width.toFloat()
        // A drag on the first row from 5 px short of the right edge down to x = 1, leftwards.
        touch(rv, rv.getChildAt(0), w - 5, w - 40, w * 0.6f, w * 0.3f, 5f, 1f)

        assertTrue(AppTestSupport.waitFor { names(activity) == listOf(history) && podcasts().count() == 1L })
        // The snackbar text is the title, a space and the removed string.
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains("$science " + activity.getString(R.string.removed)) })
        // single() also requires exactly one snackbar action to be showing.
        val undo = views<TextView>(activity.window.decorView).single { it.id == MaterialR.id.snackbar_action }
        assertEquals(activity.getString(R.string.undo), undo.text.toString())
        undo.performClick()
        // Undo stores the podcast again and puts the row back in its earlier place.
        assertTrue(AppTestSupport.waitFor { names(activity) == listOf(science, history) && podcasts().count() == 2L })
        assertTrue(podcasts().all.any { it.title == science })
    }

    @Test
    fun tappingARowOpensThatPodcastsEpisodes() {
        store(science, "morning-science")
        store(history, "history-hour")
        val activity = AppTestSupport.launch().get()
        assertTrue(AppTestSupport.waitFor { names(activity).size == 2 })
        val rv = list(activity)
        val x = rv.width / 2f
        // Down and up at the same point make a tap on the second row, History Hour.
        touch(rv, rv.getChildAt(1), x, x)

        // The presenter switches its current view to the episodes screen for that podcast.
        assertTrue(AppTestSupport.waitFor { activity.presenter.currentView is EpisodesController })
        assertTrue(AppTestSupport.waitFor { activity.findViewById<TextView>(R.id.podcastTitle)?.text?.toString() == history })
    }

    @Test
    fun deleteDatabaseAfterConfirmationRemovesEveryPodcastAndEpisode() {
        val p = store(science, "morning-science")
        // Two episodes, so the delete must clear the episode box too.
        episodes().put(Episode(podcastId = p.id, title = "One"), Episode(podcastId = p.id, title = "Two"))
        val activity = AppTestSupport.launch().get()
        assertTrue(AppTestSupport.waitFor { names(activity).size == 1 })

        drawerItem(activity, R.id.deleteDatabase)
        val dialog = latestDialog()
        // Confirms the dialog's question.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle()
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains(activity.getString(R.string.podcastsDeleted)) })
        assertEquals(0L, podcasts().count())
        assertEquals(0L, episodes().count())
        assertTrue(names(activity).isEmpty())
    }

    @Test
    fun exportWritesPodcastsXmlUnderTheDatedExportFolder() {
        store(science, "morning-science", server.baseUrl() + "/art/science.png")
        store(history, "history-hour")
        val activity = AppTestSupport.launch().get()
        assertTrue(AppTestSupport.waitFor { names(activity).size == 2 })
        // A new user has no podcasts folder yet
        File(PodcastConstants.PODCAST_PATH).deleteRecursively()

        // The export has to create the folders again.
        drawerItem(activity, R.id.exportPodcasts)
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains(activity.getString(R.string.exported)) })
        // The folder is named by today's date in the MM-dd-yy pattern.
        val date = SimpleDateFormat("MM-dd-yy", Locale.US).format(Date())
        val file = File(PodcastConstants.PODCAST_PATH + "export/" + date, "podcasts.xml")
        // Read back with the app's own parser: order, URLs and the first podcast's art are kept.
        val read = PodcastParser.readPodcastList(file)!!
        assertEquals(listOf(science, history), read.map { it.title })
        assertEquals(listOf(server.feedUrl("morning-science"), server.feedUrl("history-hour")), read.map { it.url })
        assertEquals(server.baseUrl() + "/art/science.png", read[0].remoteImagePath)
    }

    private fun writeList(relative: String): File {
        // Written under external storage, where both a file URI and a storage document URI can
        // reach it.
        val file = File(Environment.getExternalStorageDirectory(), relative)
        file.parentFile!!.mkdirs()
        // Two podcast entries pointing at the stub feeds, each with an empty image path.
        file.writeText("<podcasts>" +
            "<podcast title=\"$science\" url=\"${server.feedUrl("morning-science")}\" description=\"d\" remoteImagePath=\"\"/>" +
            "<podcast title=\"$history\" url=\"${server.feedUrl("history-hour")}\" description=\"d\" remoteImagePath=\"\"/>" +
            "</podcasts>")
        return file
    }

    /** Drawer import, then the picker answers with [picked], through the activity's result path. */
    private fun import(activity: Activity, picked: Uri) {
        drawerItem(activity, R.id.importPodcasts)
        // The drawer item must have asked for an XML document through ACTION_GET_CONTENT.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("text/xml", started.intent.type)
        // Hands the picked URI back as a successful result for that same request.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        AppTestSupport.idle()
    }

    @Test
    fun importReadsAPickedFolderStoresItsPodcastsAndRefreshesThem() {
        // The folder is picked, not the file, and the podcasts in the podcasts.xml inside it get
        // stored.
        val folder = writeList("backup/podcasts.xml").parentFile!!
        // Kept's feed, none, gives it no episodes, so the 5 below all come from the imported
        // feeds.
        store("Kept", "none")
        val activity = AppTestSupport.launch().get()
        assertTrue(AppTestSupport.waitFor { names(activity) == listOf("Kept") })
        import(activity, Uri.fromFile(folder))

        // The podcasts shown before stay in the list beside the imported ones
        assertTrue(AppTestSupport.waitFor { names(activity).toSet() == setOf("Kept", science, history) })
        // Stored as well as listed, with Kept still there.
        assertEquals(setOf("Kept", science, history), podcasts().all.map { it.title }.toSet())
        // Refreshed from their feeds: 3 + 2 episodes, each linked to its podcast
        assertTrue(AppTestSupport.waitFor { episodes().count() == 5L })
        // Titles map to ids so each count checks the episodes' podcastId link.
        val ids = podcasts().all.associate { it.title to it.id }
        assertEquals(3, episodes().all.count { it.podcastId == ids[science] })
        assertEquals(2, episodes().all.count { it.podcastId == ids[history] })
    }

    @Test
    fun importResolvesStorageDocumentUrisAndReportsMissingPaths() {
        val activity = AppTestSupport.launch().get()
        // A path that doesn't exist: the import error, nothing stored
        import(activity, Uri.fromFile(File(Environment.getExternalStorageDirectory(), "nowhere/podcasts.xml")))
        // The path does not exist: the import error is shown and nothing is stored.
        assertTrue(AppTestSupport.waitFor { snackbars(activity).contains(activity.getString(R.string.podcast_import_error)) })
        assertEquals(0L, podcasts().count())

        // The system picker's answer for a file on the device's storage
        writeList("Download/my-podcasts.xml")
        import(activity, Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fmy-podcasts.xml"))
        // The document URI names Download/my-podcasts.xml on primary storage, where writeList put
        // the file, and both podcasts from it are stored and listed.
        assertTrue(AppTestSupport.waitFor { podcasts().count() == 2L && names(activity).size == 2 })
    }
}
