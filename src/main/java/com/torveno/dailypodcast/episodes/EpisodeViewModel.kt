/*
 * Supplies one podcast's episodes to an EpisodesCallback. It reads them from the local repository
 * first and refreshes from the feed only when none are stored. Construction injects PodcastUtils
 * and the repository and then starts loadEpisodes at once, so the listener can be called soon
 * after creation. Each delivery is passed through sortEpisodes and posted on the Main dispatcher.
 */
package com.torveno.dailypodcast.episodes

import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.podcastparser.PodcastUtils
import com.torveno.logging.Logger
import space.traversal.kapsule.Injects
import space.traversal.kapsule.Kapsule
import space.traversal.kapsule.inject
import space.traversal.kapsule.required
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * With a null podcast, neither load path does anything.
 */
class EpisodeViewModel(private val podcast: Podcast?,
                       val episodeListener: EpisodesCallback) : Injects<AppComponent> {

    /**
     * This holder covers UtilsComponent only. AppComponent dependencies come through the class's
     * own Injects implementation.
     */
    private val componentHolder = Kapsule<UtilsComponent>()

    private object PodcastUtilsProvider : (UtilsComponent) -> PodcastUtils {
        override fun invoke(utilsComponent: UtilsComponent): PodcastUtils {
            return utilsComponent.podcastUtils
        }
    }

    val podcastUtils: PodcastUtils by componentHolder.required(PodcastUtilsProvider)

    private object LocalRepositoryProvider: (AppComponent) -> EpisodeRepository {
        override fun invoke(appComponent: AppComponent): EpisodeRepository {
            return appComponent.episodeRepository
        }
    }

    val localEpisodeRepository: EpisodeRepository by required<AppComponent, EpisodeRepository>(LocalRepositoryProvider)

    init {
        componentHolder.inject(PodcastApp.utilsModule)
        // This injection must happen before loadEpisodes, because loading reads both delegated
        // properties.
        inject(PodcastApp.databaseModule)
        loadEpisodes()
    }

    /**
     * Called from the IO coroutine in loadEpisodes when no episodes are stored locally.
     */
    suspend fun downloadEpisodes() {
        Logger.d("downloadEpisodes. Loading Podcast ${podcast?.url}")
        podcast?.apply {
            // Because apply is inline, this return exits downloadEpisodes itself. An empty url
            // skips the refresh, and no callback is sent.
            if (url.isEmpty())
                return
            podcastUtils.refreshEpisodes(
                this
            )
            // The list given to the listener is read back from the repository after the refresh.
            val episodes =  localEpisodeRepository.getEpisodesByPodcast(id)
            podcastUtils.sortEpisodes(episodes)
            // Tell the UI the episodes have loaded
            // Must be on Main thread
            GlobalScope.launch(Dispatchers.Main) {
                episodeListener.onEpisodesLoaded(
                    episodes
                )
            }
        }
    }

    fun loadEpisodes() {
        // Load local episodes here
        podcast?.apply {
            GlobalScope.launch(Dispatchers.IO) {
                // this@apply refers to the podcast here, because inside launch `this` is the
                // CoroutineScope.
                val episodes = localEpisodeRepository.getEpisodesByPodcast(this@apply.id)
                podcastUtils.sortEpisodes(
                    episodes
                )
                Logger.d("loadEpisodes. Found ${episodes.size} episodes")
                // Must be on Main thread
                GlobalScope.launch(Dispatchers.Main) {
                    episodeListener.onEpisodesLoaded(
                        episodes as ArrayList<Episode>
                    )
                }
                // With no stored episodes, the listener first gets an empty list and then a second
                // call with the refreshed list. This check runs once the Main post has been
                // launched, not once it has finished.
                if (episodes.size == 0) {
                    downloadEpisodes()
                }
            }
        }
    }

}
