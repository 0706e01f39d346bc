/*
 * Hosts the main screen's controllers in a Conductor router inside the controller_container view.
 * The content controller becomes the root. A change listener starts each incoming BaseController,
 * refreshes the main view and records it as currentView. Menu clicks, option and context items,
 * and onDestroy go to whichever controller currentView holds, while back presses go to the main
 * view.
 */
package com.torveno.dailypodcast.mainscreen2

import android.app.Activity
import android.view.MenuItem
import android.view.ViewGroup
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.callbacks.RepositoryCallback
import com.torveno.dailypodcast.callbacks.MenuHandler
import com.torveno.dailypodcast.mainscreen.navigation.MainView
import app.ui.lifecycle.ActivityStateKt.isAlive

class MainScreenController(currentActivity: Activity, private val activityResultPublisher: RepositoryCallback, main_layout: ViewGroup) : PodcastScreenHost {

    override val activity: Activity = currentActivity
    /**
     * With null saved state, the router starts without a restored back stack.
     */
    private val router = Conductor.attachRouter(activity, main_layout.findViewById(R.id.controller_container), null)
    val mainScreen = MainView(main_layout, router, this)
    lateinit var currentView: BaseController

    init {
        currentView = mainScreen.contentController
        router.setRoot(RouterTransaction.with(currentView))

        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
            }

            // The first parameter is the controller being shown: when it is a BaseController, it
            // is started again, the screen refreshed, and it becomes currentView.
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                if (to != null && to is BaseController) {
                    to.onStart()
                    mainScreen.refresh()
                    currentView = to
                }
            }
        })
        // Registers this host with the publisher, as addResultListener does for other handlers.
        activityResultPublisher.handle(this)
    }

    override fun addResultListener(listener: MenuHandler) {
        activityResultPublisher.handle(listener)
    }

    override fun showView(view: BaseController) {
        // When the activity is no longer alive, the push is skipped and currentView stays
        // unchanged.
        if (isAlive(activity)) {
            // Set here before the push, and the change listener sets it again when the transition
            // starts.
            currentView = view
            router.pushController(RouterTransaction.with(view))
            mainScreen.updateNavigationIcon()
        }
    }

    /**
     * Back is handled when mainScreen.handleBack says so.
     */
    override fun onBackPressed(): Boolean {
        return mainScreen.handleBack()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The result comes from the controller that was pushed or started last.
        return currentView.onOptionsItemSelected(menuItem)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        return currentView.onContextItemSelected(item)
    }

    /**
     * Only the controller held in currentView receives onDestroy here.
     */
    fun onDestroy() {
        currentView.onDestroy()
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return currentView.onMenuItemClick(menuItem)
    }
}
