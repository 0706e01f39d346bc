package com.torveno.dailypodcast.podcasts

import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.db.repository.PodcastRepository
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.logging.Logger
import space.traversal.kapsule.Injects
import space.traversal.kapsule.inject
import space.traversal.kapsule.required
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Loads the stored podcasts as soon as it is constructed and hands them to podcastListener on the
 * main thread.
 */
class PodcastViewModel(val podcastListener: PodcastsCallback) : Injects<AppComponent> {
    val localPodcastRepository: PodcastRepository by required { podcastRepository }

    init {
        // Supplies the component before loadEpisodes runs, because loadEpisodes reads
        // localPodcastRepository.
        inject(PodcastApp.databaseModule)
        loadEpisodes()
    }

    fun loadEpisodes() {
        // The repository is read off the main thread. The listener is called back on Main.
        GlobalScope.launch(Dispatchers.Default) {
            val episodes = localPodcastRepository.getItems()
            Logger.debug("PodcastViewModel found ${episodes.size} elements")
            GlobalScope.launch(Dispatchers.Main) {
                // Only an ArrayList result is delivered. Any other list type means the listener is
                // never called.
                if (episodes is ArrayList<*>) {
                    podcastListener.onPodcastsLoaded(episodes as ArrayList<Podcast>)
                }
            }
        }
    }
}
