package com.torveno.dailypodcast.mainscreen2

import android.app.Activity
import android.view.MenuItem
import com.torveno.dailypodcast.base.BaseController
import com.torveno.dailypodcast.callbacks.MenuHandler

/**
 * Lets controllers navigate, register for menu and result events, and reach the hosting activity.
 */
interface PodcastScreenHost : MenuHandler {
    fun showView(view: BaseController)
    fun addResultListener(listener: MenuHandler)
    val activity: Activity
    // Drawer items the main view does not handle go to the current screen's options
    fun handleNavigationItem(item: MenuItem) = onOptionsItemSelected(item)
    fun attach(listener: MenuHandler) = addResultListener(listener)
}
