/*
 * Holds an observable playing flag, starting false, and a Boolean-valued StateService registry.
 */
package com.torveno.dailypodcast.di

import app.callback.ObservableState
import com.torveno.stateservice.StateService

class ServiceModule {
    val playingState: ObservableState<Boolean> = ObservableState(false)
    val stateService: StateService<Boolean> = StateService()
}
