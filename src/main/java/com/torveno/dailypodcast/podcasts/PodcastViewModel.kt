/*
 * Loads the stored podcasts as soon as it is constructed and hands them to the callback. The
 * repository is read on the Default dispatcher, and the callback runs on the Main dispatcher.
 */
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

class PodcastViewModel(val podcastListener: PodcastsCallback) : Injects<AppComponent> {
    val localPodcastRepository: PodcastRepository by required { podcastRepository }

    init {
        // Supplies the component before loadPodcasts runs, because loadPodcasts reads
        // localPodcastRepository.
        inject(PodcastApp.databaseModule)
        loadPodcasts()
    }

    fun loadPodcasts() {
        GlobalScope.launch(Dispatchers.Default) {
            val podcasts = localPodcastRepository.getItems()
            Logger.debug("PodcastViewModel found ${podcasts.size} elements")
            GlobalScope.launch(Dispatchers.Main) {
                // Only an ArrayList result reaches the listener, and any other list type produces
                // no callback.
                if (podcasts is ArrayList<*>) {
                    podcastListener.onPodcastsLoaded(podcasts as ArrayList<Podcast>)
                }
            }
        }
    }
}
