/*
 * Hosts the main screen. On create it inflates the layout and builds a MainScreenController over
 * the drawer layout. If write-storage permission is missing, it shows a dialog before asking for
 * it. It then passes the launching intent to onNewIntent. As a RepositoryCallback it keeps
 * MenuHandler objects registered through handle, and passes activity results, back presses, option
 * selections and menu preparation on to them. On destroy it notifies the presenter, then stores
 * false under the playing key.
 */
package com.torveno.dailypodcast.mainscreen

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.callbacks.MenuHandler
import com.torveno.dailypodcast.callbacks.RepositoryCallback
import com.torveno.dailypodcast.mainscreen.navigation.PagerScreen
import com.torveno.dailypodcast.mainscreen2.MainScreenController
import app.crash.Dialogs
import app.permission.PermissionHelper
import app.prefs.PrefsStore
import com.torveno.logging.Logger

class MainActivity : AppCompatActivity(), RepositoryCallback  {
    /**
     * Handlers in registration order; handle skips one already present, so each receives any
     * callback at most once.
     */
    private val listeners = mutableListOf<MenuHandler>()
    lateinit var presenter: MainScreenController
    companion object {
        /**
         * Request code sent with the storage permission request made from the onCreate dialog.
         */
        val REQUEST_CODE = 100
    }

    override fun handle(listener: MenuHandler) {
        if(!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every handler receives each result whatever its request code; filtering is left to the
        // handlers.
        listeners.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back is swallowed when any handler reports it handled; the default back action
        // runs only when none does.
        if(!listeners.any { it.onBackPressed() }) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val viewGroup:  ViewGroup = findViewById(R.id.drawer_layout)
        // Must be assigned before onNewIntent below, because the delayed task there reads
        // presenter.mainScreen.
        presenter = MainScreenController(this, this, viewGroup)

        if(!PermissionHelper.instance.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The dialog only explains; the permission request is made when its button is pressed.
            Dialogs.INSTANCE.showWithListener(this,
                getString(R.string.permissionTitle),
                getString(R.string.storagePermissionMsg), getString(R.string.ok),
                { _, _ ->
                    PermissionHelper.instance.requestPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MainActivity.REQUEST_CODE)
                })
        }
        // Routing the launching intent here makes a fresh start handle the player action the same
        // way as an intent delivered to a running activity.
        onNewIntent(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger.log("onDestroy")
        // The presenter is told about the destroy before the playing flag below is reset to false.
        presenter.onDestroy()
        PrefsStore(this).putBoolean("com.torveno.dailypodcast.is_playing", false)
    }

    override fun onNewIntent(intent: Intent?) {
        if(intent == null) {
            return
        }
        when {
            intent.action == "com.torveno.dailypodcast.Podcast_Player_Activity" -> {
                Logger.log("onNewIntent. Got Podcast Player Activity")
                // Handler() uses the calling thread's Looper, here the main one, so the switch to
                // the player page runs on the UI thread 1000 ms later.
                Handler().postDelayed({
                    presenter.mainScreen.showView(PagerScreen.Page.PLAYER_VIEW)
                }, 1000)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        listeners.forEach {
            // The first handler returning true ends the call with true; handlers after it are not
            // asked.
            if(it.onOptionsItemSelected(item)) {
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        listeners.forEach {
            // Runs before each display of the menu, giving every handler a chance to add or change
            // items.
            it.onCreateOptionsMenu(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
