/*
 * Shows the soft keyboard for the given view when run; ViewUtils.showKeyboard requests focus first
 * and runs it on the UI thread.
 */
package com.torveno.kotlin.utils.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal class ShowKeyboardRunnable(private val activity: Activity, private val view: View?): Runnable {
    override fun run() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
