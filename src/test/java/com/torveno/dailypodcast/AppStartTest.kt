/*
 * Starts the app under Robolectric as the launcher would and checks three things in turn: that
 * application startup did all its work (logging, crash handler, open ObjectBox store,
 * repositories, job manager, time-zone rules, media playback notification channel), that the main
 * screen shows its toolbar, its three bottom navigation items and the podcasts list, and that
 * pressing OK on the storage permission dialog requests WRITE_EXTERNAL_STORAGE.
 */
package com.torveno.dailypodcast

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.evernote.android.job.JobManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torveno.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsAppAndShowsPodcastsPageWithPermissionPrompt() {
        // launch runs the activity through setup and then idles the main looper, so work posted
        // during startup has run before anything is checked.
        val activity = AppTestSupport.launch().get()
        val app = RuntimeEnvironment.getApplication() as PodcastApp

        // PodcastApp.onCreate ran in full
        assertTrue(Logger.enabled)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is app.crash.CrashHandler)
        assertTrue(!app.boxStore.isClosed)
        assertNotNull(PodcastApp.databaseModule.podcastRepository)
        assertNotNull(PodcastApp.utilsModule.podcastUtils)
        assertNotNull(JobManager.instance())
        // Resolving a region zone such as Europe/Paris only succeeds once ThreeTen has been given
        // its time-zone rules.
        assertNotNull(ZoneId.of("Europe/Paris").rules)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(nm.getNotificationChannel("com.torveno.dailypodcast.media_playback_channel"))

        // Main screen: toolbar, bottom navigation with its three items, the podcasts page
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(View.VISIBLE, toolbar.visibility)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Compares titles in menu order, so reordering the navigation items fails this check as
        // well as renaming them.
        assertEquals(listOf("Podcasts", "Current episodes", "Player"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertEquals(R.id.podcasts, nav.selectedItemId)
        assertNotNull(activity.findViewById<View>(R.id.recyclerView))

        // Storage permission missing: the dialog shows, and OK asks for it
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Clicking the positive button runs the dialog's handler, which is expected to start the
        // permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so work posted by the click runs before the shadow activity's last permission
        // request is read.
        AppTestSupport.idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }
}
