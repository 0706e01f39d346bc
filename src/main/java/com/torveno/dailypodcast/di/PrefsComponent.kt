/*
 * Builds a PrefsStore from the given context when the component is made.
 */
package com.torveno.dailypodcast.di

import android.content.Context
import app.prefs.PrefsStore

class PrefsComponent(context: Context) {
    val prefs: PrefsStore = PrefsStore(context)
}
