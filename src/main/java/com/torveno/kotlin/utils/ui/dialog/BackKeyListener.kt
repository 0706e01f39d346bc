/*
 * ProgressDialogFragment attaches this stateless listener; back presses stop here for every key
 * action, and other keys return false for default handling.
 */
package com.torveno.kotlin.utils.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent

object BackKeyListener: DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event?.action
            // The back key is always consumed
            return true
        }
        return false
    }
}
