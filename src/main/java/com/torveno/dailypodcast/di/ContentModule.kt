/*
 * Holds one observable episode-parameters state, starting from a freshly built EpisodeParams.
 */
package com.torveno.dailypodcast.di

import app.callback.ObservableState
import com.torveno.dailypodcast.podcast_service.models.EpisodeParams

class ContentModule {
    val episodeParams: ObservableState<EpisodeParams> = ObservableState(EpisodeParams())
}
