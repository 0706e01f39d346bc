package com.torveno.dailypodcast.callbacks

import android.content.Intent
import android.view.Menu
import android.view.MenuItem

/**
 * Handles menu callbacks of an activity.
 */
interface MenuHandler {
    // For handling results
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    // Whether the back press was handled
    fun onBackPressed() : Boolean = false

    fun onCreateOptionsMenu(menu: Menu) {

    }

    /**
     * Each default returns false, meaning the item was not handled. Implementers override only the
     * callbacks they need.
     */
    fun onOptionsItemSelected(menuItem: MenuItem) : Boolean = false

    fun onContextItemSelected(menuItem: MenuItem) : Boolean  = false

    fun onMenuItemClick(item: MenuItem) : Boolean = false
}
