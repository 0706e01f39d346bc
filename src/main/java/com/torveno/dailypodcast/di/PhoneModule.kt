/*
 * Builds a PhoneStateMonitor from the context when the module is made.
 */
package com.torveno.dailypodcast.di

import android.content.Context
import app.lifecycle.PhoneStateMonitor

class PhoneModule(context: Context) {
    val phoneHandler: PhoneStateMonitor = PhoneStateMonitor(context)
}
