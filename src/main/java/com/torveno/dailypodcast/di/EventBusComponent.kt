/*
 * Creates and holds one EventBus, built along with the component.
 */
package com.torveno.dailypodcast.di

import app.event.EventBus

class EventBusComponent {
    val eventBus: EventBus = EventBus()
}
