/*
 * Builds one EventDataHolder with the module, for callers to share.
 */
package com.torveno.dailypodcast.di

import com.torveno.kotlin.utils.events.EventDataHolder

class CoreModule {
    val eventDataHolder: EventDataHolder = EventDataHolder()
}
