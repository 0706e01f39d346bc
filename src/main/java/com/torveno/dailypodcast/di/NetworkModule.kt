/*
 * Holds an observable playback state, starting from a freshly built PlaybackState.
 */
package com.torveno.dailypodcast.di

import app.callback.ObservableState
import com.torveno.dailypodcast.podcast_service.PlaybackState

class NetworkModule {
    val playbackState: ObservableState<PlaybackState> = ObservableState(PlaybackState())
}
