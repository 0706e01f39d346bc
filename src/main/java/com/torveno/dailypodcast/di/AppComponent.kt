package com.torveno.dailypodcast.di

import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.dailypodcast.db.repository.PodcastRepository

/**
 * The repositories on the app's ObjectBox store, one of each. Built on first use, so a store that
 * failed to open throws only when a repository is read.
 */
class AppComponent(app: PodcastApp) {
    val episodeRepository: EpisodeRepository by lazy { EpisodeRepository(app.boxStore) }
    val podcastRepository: PodcastRepository by lazy { PodcastRepository(app.boxStore) }
}
