/*
 * Checks the main activity's shell under Robolectric: bottom tabs, drawer, toolbar menus, back
 * handling, bus events, launch intents and the crash handler. Extension helpers on MainActivity
 * read the toolbar, the current pager page and the navigation views. Each tap helper ends with an
 * idle, so a test can act and check straight away. Events are posted on PodcastApp.playerModule's
 * bus with their type and action strings. crash runs a CrashHandler under a temporary
 * SecurityManager that turns a process exit into an exception, so a test can tell an exit apart
 * from a crash handed on.
 */
package com.torveno.dailypodcast

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import app.crash.CrashHandler
import app.event.Event
import app.prefs.PrefsStore
import app.ui.lifecycle.ActivityTracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.podcast_service.models.EpisodeParams
import com.torveno.dailypodcast.episodes.EpisodeParamsStore
import com.torveno.dailypodcast.mainscreen.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar)
    private fun MainActivity.title() = toolbar().title.toString()
    /**
     * The tests use page 0 for Podcasts, 1 for Current episodes and 2 for the player.
     */
    private fun MainActivity.page() = presenter.mainScreen.contentController.currentPage
    private fun MainActivity.bottomNav() = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)
    private fun MainActivity.drawerMenu() = findViewById<NavigationView>(R.id.nav_view).menu
    /**
     * Returns the toolbar menu ids in menu order, or an empty list when the page adds no items.
     */
    private fun MainActivity.menuIds() = toolbar().menu.let { m -> (0 until m.size()).map { m.getItem(it).itemId } }
    private fun MainActivity.tapTab(id: Int) { bottomNav().findViewById<View>(id).performClick(); AppTestSupport.idle() }
    private fun MainActivity.tapDrawerItem(id: Int) { drawerMenu().performIdentifierAction(id, 0); AppTestSupport.idle() }
    /**
     * The toolbar's first ImageButton child is taken as the navigation icon; first throws if there
     * is none.
     */
    private fun MainActivity.tapNavIcon() {
        val tb = toolbar()
        (0 until tb.childCount).map { tb.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer slides on drawn frames (computeScroll); the host draws none, so draw them here
        val decor = window.decorView
        // maxOf(…, 1) keeps createBitmap from getting a zero size before the decor view is laid
        // out. The 60 frames of 16 ms give the drawer about a second to finish sliding.
        val canvas = Canvas(Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888))
        repeat(60) { AppTestSupport.idle(16); decor.draw(canvas) }
        AppTestSupport.idle()
    }
    private fun MainActivity.playerTabEnabled() = bottomNav().menu.findItem(R.id.player).isEnabled

    private fun snackbarTexts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            // Same walk as in the episodes tests, with the cast guarded by is TextView.
            if (v.id == com.google.android.material.R.id.snackbar_text && v is TextView) found += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /**
     * Builds the two-argument Event when data is null and the three-argument one otherwise.
     */
    private fun post(type: String, action: String, data: Any? = null) =
        PodcastApp.playerModule.eventBus.postEvent(if (data == null) Event(type, action) else Event(type, action, data))

    /**
     * The episode only travels in posted events and saved params.
     */
    private fun episode() = Episode(title = "Stub episode", enclosureUrl = AppTestSupport.server.baseUrl() + "/audio/none.wav")

    @Test
    fun bottomNavigationSwitchesPageTitleAndToolbarMenu() {
        val activity = AppTestSupport.launch().get()
        assertEquals(0, activity.page())
        // Nothing to play yet: the Player tab is disabled
        assertFalse(activity.playerTabEnabled())
        assertFalse(activity.bottomNav().findViewById<View>(R.id.player).isEnabled)

        activity.tapTab(R.id.current_episodes)
        assertEquals(1, activity.page())
        assertEquals("Current episodes", activity.title())
        // The Current episodes page puts no items in the toolbar.
        assertEquals(emptyList<Int>(), activity.menuIds())

        activity.tapTab(R.id.podcasts)
        assertEquals(0, activity.page())
        assertEquals("Podcasts", activity.title())
        // containsAll lets the Podcasts page carry more items than these three.
        assertTrue(activity.menuIds().containsAll(listOf(R.id.search, R.id.add, R.id.refreshEpisodes)))
        assertFalse(activity.playerTabEnabled())
    }

    @Test
    fun navigationIconTogglesDrawerAtRootAndGoesBackOnPushedScreen() {
        val activity = AppTestSupport.launch().get()
        activity.tapNavIcon()
        assertTrue(activity.drawer().isDrawerOpen(Gravity.LEFT))
        activity.tapNavIcon()
        assertFalse(activity.drawer().isDrawerOpen(Gravity.LEFT))

        activity.tapDrawerItem(R.id.settings)
        // On a pushed screen the drawer is locked closed, so the nav icon acts as back.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer().getDrawerLockMode(Gravity.LEFT))
        activity.tapNavIcon()
        assertEquals(View.VISIBLE, activity.bottomNav().visibility)
        assertEquals("Podcasts", activity.title())
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer().getDrawerLockMode(Gravity.LEFT))
        assertFalse(activity.drawer().isDrawerOpen(Gravity.LEFT))
    }

    @Test
    fun backButtonPopsPushedScreenThenLeavesAppAtRoot() {
        val activity = AppTestSupport.launch().get()
        activity.tapDrawerItem(R.id.search)
        assertEquals(View.GONE, activity.bottomNav().visibility)
        // The first back only pops the search screen. The second, at the root, finishes the
        // activity.
        activity.onBackPressed()
        AppTestSupport.idle()
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.bottomNav().visibility)
        assertEquals("Podcasts", activity.title())
        assertTrue(activity.menuIds().contains(R.id.add))

        activity.onBackPressed()
        AppTestSupport.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun drawerScheduleSearchSettingsPushScreensWithBottomNavHidden() {
        val activity = AppTestSupport.launch().get()
        // Search has no expected title, so for it only a non-empty toolbar menu is checked.
        for ((item, title) in listOf(R.id.schedule to "Schedule", R.id.search to null, R.id.settings to "Settings")) {
            activity.tapDrawerItem(item)
            assertEquals(View.GONE, activity.bottomNav().visibility)
            assertFalse(activity.drawer().isDrawerOpen(Gravity.LEFT))
            if (title != null) assertEquals(title, activity.title())
            if (item == R.id.search) assertTrue(activity.menuIds().isNotEmpty())
            activity.onBackPressed()
            AppTestSupport.idle()
            assertEquals(View.VISIBLE, activity.bottomNav().visibility)
        }
    }

    @Test
    fun drawerDataItemsReachPodcastsPageAndImportExportShowOnlyThere() {
        val activity = AppTestSupport.launch().get()
        activity.tapDrawerItem(R.id.deleteDatabase)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Delete all podcasts and episodes?", shadowOf(dialog).title.toString())
        // The dialog is dismissed without confirming.
        dialog.dismiss()

        activity.tapDrawerItem(R.id.importPodcasts)
        // The picker request is taken from the activity's started-for-result queue; only its
        // action is checked.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)

        // On another page the drawer hides import and export; back on Podcasts they show again
        activity.tapTab(R.id.current_episodes)
        // The drawer is opened to read item visibility, then closed again by the next tap.
        activity.tapNavIcon()
        assertFalse(activity.drawerMenu().findItem(R.id.importPodcasts).isVisible)
        assertFalse(activity.drawerMenu().findItem(R.id.exportPodcasts).isVisible)
        activity.tapNavIcon()
        activity.tapTab(R.id.podcasts)
        activity.tapNavIcon()
        assertTrue(activity.drawerMenu().findItem(R.id.importPodcasts).isVisible)
        assertTrue(activity.drawerMenu().findItem(R.id.exportPodcasts).isVisible)
    }

    @Test
    fun toolbarMenuOptionsAndActivityResultsReachCurrentPage() {
        val activity = AppTestSupport.launch().get()
        // Toolbar item on the Podcasts page: the add-podcast dialog
        activity.toolbar().menu.performIdentifierAction(R.id.add, 0)
        AppTestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Add podcast", shadowOf(dialog).title.toString())
        dialog.dismiss()

        // Activity options item reaches the page, and the picker's result reaches it back
        activity.onOptionsItemSelected(activity.drawerMenu().findItem(R.id.importPodcasts))
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The file is never created, so the import gets an unreadable URI and reports failure with
        // a snackbar.
        val missing = File(RuntimeEnvironment.getApplication().cacheDir, "missing.xml")
        // The result is sent for the picker's own intent, so it reaches the request the page made.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(missing)))
        AppTestSupport.idle()
        assertTrue(snackbarTexts(activity).contains("Could not import the podcasts"))
    }

    @Test
    fun playAndQuitEventsSwitchPagerAndEnablePlayerTab() {
        val activity = AppTestSupport.launch().get()
        // Settings is pushed first, so the play event must pop it before the player page shows.
        activity.tapDrawerItem(R.id.settings)
        // As the episodes list posts it: the pushed screen is popped and the player page shows
        post("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.play_episodes_action", episode())
        assertTrue(AppTestSupport.waitFor { activity.page() == 2 })
        AppTestSupport.idle(500)
        assertEquals(View.VISIBLE, activity.bottomNav().visibility)
        assertEquals(listOf(R.id.quit), activity.menuIds())

        activity.tapTab(R.id.podcasts)
        assertEquals(0, activity.page())
        // After a play event the Player tab stays enabled, even on another page.
        assertTrue(activity.playerTabEnabled())
        activity.tapTab(R.id.player)
        assertEquals(2, activity.page())
        // Back from a screen pushed over the player page brings the player menu back
        activity.tapDrawerItem(R.id.settings)
        activity.onBackPressed()
        AppTestSupport.idle()
        assertEquals(listOf(R.id.quit), activity.menuIds())

        // Quit in the player menu posts the quit event; the pager returns to the podcasts page
        activity.toolbar().menu.performIdentifierAction(R.id.quit, 0)
        assertTrue(AppTestSupport.waitFor { activity.page() == 0 })
    }

    @Test
    fun errorEventShowsItsStringAsSnackbar() {
        val activity = AppTestSupport.launch().get()
        val error = Event("com.torveno.dailypodcast.error_event", "com.torveno.dailypodcast.show_error_action")
        // The error event carries a string resource id under ERROR_RESOURCE_ID; the snackbar shows
        // that string's text.
        error.putInt("ERROR_RESOURCE_ID", R.string.error_audio)
        PodcastApp.playerModule.eventBus.postEvent(error)
        AppTestSupport.idle(500)
        assertTrue(snackbarTexts(activity).contains("Could not play this episode"))
    }

    @Test
    fun playerIntentAndSavedPlayingStateShowPlayerPageAfterASecond() {
        val fromNotification = AppTestSupport.launch(Intent("com.torveno.dailypodcast.Podcast_Player_Activity")).get()
        // Both launches start on page 0 and move to the player page only after a second of idle.
        assertEquals(0, fromNotification.page())
        AppTestSupport.idle(1000)
        assertEquals(2, fromNotification.page())

        val prefs = PrefsStore(RuntimeEnvironment.getApplication())
        val ep = episode()
        // Saved params plus the playing flag, stored before launch, are what bring the player page
        // back.
        EpisodeParamsStore.instance.saveEpisodeParams(EpisodeParams(arrayListOf(ep), ep), prefs)
        prefs.putBoolean("com.torveno.dailypodcast.is_playing", true)
        val restored = AppTestSupport.launch().get()
        assertEquals(0, restored.page())
        AppTestSupport.idle(1000)
        assertEquals(2, restored.page())
        assertTrue(restored.playerTabEnabled())
    }

    /** Runs [handler]; true when it ended the process (stopped here by a SecurityManager). */
    @Suppress("DEPRECATION", "removal")
    private fun crash(handler: Thread.UncaughtExceptionHandler): Boolean {
        // The previous manager is restored in finally, so later tests run without the exit trap.
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // An empty checkPermission allows every other check, including the setSecurityManager
            // call in finally.
            override fun checkPermission(perm: Permission) {}
            // A System.exit from the handler becomes this SecurityException, which is caught below
            // and returns true. A handler that returns normally gives false.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            return false
        } catch (e: SecurityException) {
            return true
        } finally {
            System.setSecurityManager(previous)
        }
    }

    @Test
    fun crashHandlerRelaunchesActivityAtMostTwiceThenHandsOn() {
        val activity = AppTestSupport.launch().get()
        val handedOn = ArrayList<Throwable>()
        // Built as PodcastApp builds it, a recorder in the platform handler's place; a new one each crash, as each
        // relaunch starts a new process
        fun handler(tracker: ActivityTracker = ActivityTracker().apply { setActivity(activity) }) =
            CrashHandler(tracker) { _, e -> handedOn.add(e) }
        // The first two crashes each start MainActivity again in a new task and finish the old
        // activity. Each crash gets a new CrashHandler and tracker, so the limit this test expects
        // holds across handler instances.
        repeat(2) {
            assertTrue(crash(handler()))
            val relaunch = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
            assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            assertTrue(activity.isFinishing)
        }
        assertTrue(handedOn.isEmpty())
        // Third crash of the same activity class: no relaunch, handed on to the previous handler, which ends the process
        assertFalse(crash(handler()))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, handedOn.size)
        // No current activity: handed on at once
        assertFalse(crash(handler(ActivityTracker())))
        assertEquals(2, handedOn.size)
    }
}
