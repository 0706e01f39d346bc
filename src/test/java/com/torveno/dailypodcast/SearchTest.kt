/*
 * Robolectric tests of podcast search, driven against the feeds served by AppTestSupport.server.
 * Each test launches MainActivity, dismisses any dialog shown at launch, opens the toolbar
 * SearchView, types queries and then polls with AppTestSupport.waitFor until the search list shows
 * the expected rows. The helpers work as a chain: recyclers walks the view tree, list picks the
 * attached RecyclerView whose adapter has the wanted type and lays it out, and rows reads one
 * TextView from each row.
 */
package com.torveno.dailypodcast

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.mainscreen.MainActivity
import com.torveno.dailypodcast.podcasts.adapter.PodcastListAdapter
import com.torveno.dailypodcast.search.SearchAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Walks depth-first in child order. A RecyclerView is returned alone, so lists nested inside
     * another RecyclerView's rows are not collected.
     */
    private fun recyclers(v: View): List<RecyclerView> = when (v) {
        is RecyclerView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { recyclers(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The attached list whose adapter is of type [T], laid out so its rows exist. */
    private inline fun <reified T> list(activity: MainActivity): RecyclerView? =
        recyclers(activity.window.decorView).firstOrNull { it.adapter is T && it.isAttachedToWindow }?.also {
            // A fixed, exact 1080 by 1800 size leaves room for the few rows these tests expect.
            // Without measure and layout the list can have no child views, and rows() would read
            // nothing.
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 1800)
        }

    /**
     * A missing list gives an empty list, so waiting for no names also passes once the search list
     * has gone. Each row must hold a TextView with the given id, or reading its text fails.
     */
    private fun rows(rv: RecyclerView?, id: Int): List<String> =
        rv?.let { r -> (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(id).text.toString() } } ?: emptyList()

    /**
     * The drawer's search item and the toolbar's search item share R.id.search. The cast fails if
     * the toolbar item's action view is not a SearchView.
     */
    private fun openSearchFromDrawer(activity: MainActivity): SearchView {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.search, 0)
        AppTestSupport.idle(500)
        return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView
    }

    private fun waitForNames(activity: MainActivity, names: List<String>) =
        assertTrue("rows ${rows(list<SearchAdapter>(activity), R.id.name)}",
            AppTestSupport.waitFor { rows(list<SearchAdapter>(activity), R.id.name) == names })

    @Test
    fun searchesShowsInfoAndSubscribes() {
        val server = AppTestSupport.server
        val activity = AppTestSupport.launch().get()
        ShadowDialog.getLatestDialog()?.dismiss()
        val searchView = openSearchFromDrawer(activity)

        // The field opens expanded, with the keyboard
        assertFalse(searchView.isIconified)
        val imm = activity.getSystemService(InputMethodManager::class.java)
        assertTrue(AppTestSupport.waitFor(2000) { shadowOf(imm).isSoftInputVisible })

        // One character does not search; two or more do
        searchView.setQuery("a", false)
        AppTestSupport.idle(300)
        // After a single character no attached search list exists at all, so list returns null
        // rather than a list with no rows.
        assertEquals(null, list<SearchAdapter>(activity))
        searchView.setQuery("science", false)
        waitForNames(activity, listOf("Ada Lane"))
        val row = list<SearchAdapter>(activity)!!.getChildAt(0)
        assertEquals("Morning Science", row.findViewById<TextView>(R.id.description).text.toString())

        // Info: artist and collection names with an OK button
        row.findViewById<View>(R.id.infoButton).performClick()
        AppTestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Ada Lane", shadowOf(dialog).title.toString())
        assertEquals("Morning Science", shadowOf(dialog).message.toString())
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle()

        // Subscribe: stored with the feed and artwork, the row goes
        row.findViewById<View>(R.id.subscribe).performClick()
        waitForNames(activity, emptyList())
        // single() fails unless exactly one podcast is stored, so subscribing twice or not at all
        // is caught.
        val box = (RuntimeEnvironment.getApplication() as PodcastApp).boxStore.boxFor(Podcast::class.java)
        val stored = box.all.single()
        assertEquals(server.feedUrl("morning-science"), stored.url)
        assertEquals(server.baseUrl() + "/art/science.png", stored.remoteImagePath)
        // Compared as a set, so either field may hold the artist name and the other the collection
        // name.
        assertEquals(setOf("Ada Lane", "Morning Science"), setOf(stored.title, stored.description))

        // Back on the Podcasts page, the new podcast is listed
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        AppTestSupport.idle(500)
        assertTrue(AppTestSupport.waitFor { rows(list<PodcastListAdapter>(activity), R.id.podcast_name) == listOf(stored.title) })
    }

    @Test
    fun toolbarSearchQueuesASearchStartedWhileOneRuns() {
        AppTestSupport.server
        val activity = AppTestSupport.launch().get()
        ShadowDialog.getLatestDialog()?.dismiss()
        // Toolbar search on the Podcasts page
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.search, 0)
        AppTestSupport.idle(500)
        val searchView = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView

        // The second query comes while the first runs: it is queued and its results end up shown
        searchView.setQuery("Ada", false)
        // Both queries are set with no idling in between, so the second arrives while the first is
        // still running. Expecting only Ben Ortiz means the later query's results are the ones
        // left shown.
        searchView.setQuery("Ortiz", false)
        waitForNames(activity, listOf("Ben Ortiz"))

        // Submitting searches too
        searchView.setQuery("Hour", true)
        // The term matches the collection name, which each row shows in R.id.description.
        assertTrue(AppTestSupport.waitFor { rows(list<SearchAdapter>(activity), R.id.description) == listOf("History Hour") })
    }

    @Test
    fun failedSearchIsLoggedAndLaterSearchesWork() {
        val stub = AppTestSupport.server
        // A search server that fails on one term and passes the rest to the stub server
        val flaky = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        flaky.createContext("/") { ex ->
            val bad = ex.requestURI.rawQuery.contains("term=broken")
            // requestURI holds the path and the raw query, so appending it to the base address
            // forwards the same request.
            val body = if (bad) "not json".toByteArray() else URL(stub.baseUrl() + ex.requestURI).readBytes()
            ex.sendResponseHeaders(if (bad) 500 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        flaky.start()
        // Set before the activity is launched and restored in the finally block, so later tests in
        // the same JVM use the usual server even when an assertion here fails.
        System.setProperty("dailypodcast.search.url", "http://127.0.0.1:${flaky.address.port}/")
        try {
            val activity = AppTestSupport.launch().get()
            ShadowDialog.getLatestDialog()?.dismiss()
            val searchView = openSearchFromDrawer(activity)
            searchView.setQuery("broken", false)
            assertTrue(AppTestSupport.waitFor {
                ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.contains("Problems Searching") }
            })
            searchView.setQuery("Ben", false)
            waitForNames(activity, listOf("Ben Ortiz"))
        } finally {
            System.setProperty("dailypodcast.search.url", stub.baseUrl() + "/")
            flaky.stop(0)
        }
    }
}
