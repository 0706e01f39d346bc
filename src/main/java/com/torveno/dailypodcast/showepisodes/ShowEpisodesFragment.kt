/*
 * Builds a list of podcast and episode pairs from the local database and shows it in a
 * RecyclerView. The repositories and PodcastUtils are injected from two modules in init.
 * onViewCreated sets up the RecyclerView, and activate calls refresh, which must come after it
 * because recyclerView is lateinit. refresh reads the data on Dispatchers.Default, picks the
 * episodes for each podcast, then switches to Dispatchers.Main to hand the list to the adapter.
 */
package com.torveno.dailypodcast.showepisodes

import android.view.View
import android.view.animation.AnimationUtils
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.base.BaseView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.PodcastEpisode
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.dailypodcast.db.repository.PodcastRepository
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.podcastparser.PodcastUtils
import shared.lib.android.utils.MessageUtils
import com.torveno.kotlin.utils.ui.ViewUtils
import com.torveno.logging.Logger
import space.traversal.kapsule.Injects
import space.traversal.kapsule.Kapsule
import space.traversal.kapsule.inject
import space.traversal.kapsule.required
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShowEpisodesFragment : BaseView(), Injects<AppComponent> {
    private val localEpisodeRepositoryLazy = required<AppComponent, EpisodeRepository> { episodeRepository }
    private val localPodcastRepositoryLazy = required<AppComponent, PodcastRepository> { podcastRepository }
    /**
     * A separate holder is needed because podcastUtils comes from UtilsComponent, while the
     * repositories above resolve through this class's Injects<AppComponent>.
     */
    private val componentHolder = Kapsule<UtilsComponent>()
    private val podcastUtilsLazy = componentHolder.required { podcastUtils }
    val localEpisodeRepository: EpisodeRepository by localEpisodeRepositoryLazy
    val localPodcastRepository: PodcastRepository by localPodcastRepositoryLazy
    val podcastUtils: PodcastUtils by podcastUtilsLazy;

    lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first refresh reaches the main thread; later refreshes reuse it.
     */
    var adapter: ShowEpisodesAdapter? = null

    init {
        inject(PodcastApp.databaseModule)
        componentHolder.inject(PodcastApp.utilsModule)
    }

    override fun getLayoutId(): Int {
        return R.layout.recycler_view
    }

    override fun onViewCreated(createdView: View) {
        super.onViewCreated(createdView)
        recyclerView = createdView.findViewById<View>(R.id.recyclerView) as RecyclerView

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        val controller = AnimationUtils.loadLayoutAnimation(recyclerView.context, R.anim.layout_animation_from_bottom)
        recyclerView.layoutAnimation = controller
    }


    override fun activate() {
        refresh()

    }

    fun refresh() {
        // The snackbar goes on the nearest CoordinatorLayout above the fragment view, or on the
        // view itself when none is found; both paths need the view to exist.
        val coordinatorLayout = ViewUtils.findViewOfTypeUpward(view!!, CoordinatorLayout::class.java)
        if (coordinatorLayout != null) {
            MessageUtils.showSnackbar(coordinatorLayout, activity.getString(R.string.refreshing))
        } else {
            MessageUtils.showSnackbar(view!!, activity.getString(R.string.refreshing))
        }

        // A fresh list is built on each refresh. It is filled only on the background coroutine and
        // read on Main only after that loop has finished.
        val podcastsWithEpisodeList = ArrayList<PodcastEpisode>()
        GlobalScope.launch(Dispatchers.Default) {
            val items = localPodcastRepository.getItems()
            Logger.log("loadEpisodes: Found ${items.size} podcasts from the database")
            val episodes = ArrayList<Episode>()
            for(podcast in items) {
                val episodesItems = localEpisodeRepository.getEpisodesByPodcast(podcast.id)
                Logger.log("loadEpisodes: Found ${episodesItems.size} episodes from the database")
                if (episodesItems.isNotEmpty()) {
                    // The loops below walk episodesItems in the order it has after this call.
                    podcastUtils.sortEpisodes(episodesItems)

                    // Collect the leading episodes that are neither finished nor downloaded
                    if (episodesItems.isNotEmpty()) {
                        // Stops at the first finished or downloaded episode, so only the unbroken
                        // leading run qualifies. For example, with states new, new, finished, new,
                        // only the first two are collected.
                        for(episode in episodesItems) {
                            if (episode.finished || episode.previouslyDownloaded) {
                                break
                            }
                            episodes.add(episode)
                        }
                    }
                    var count = 0
                    // Unless all or none of the episodes were collected, add up to six of them; otherwise only the first
                    if ((episodesItems.size <= 0 || episodes.size != episodesItems.size) && episodes.size != 0) {
                        for (episode in episodes) {
                            if (count > 5) break
                            Logger.log("loadEpisodes Adding all. Episode ${episode.title} ")
                            podcastsWithEpisodeList.add(PodcastEpisode(podcast, episode, episode.finished))
                            count++
                        }
                    } else {
                        // This first episode is added even when it is finished or downloaded.
                        val episode = episodesItems[0]
                        podcastsWithEpisodeList.add(PodcastEpisode(podcast, episode, episode.finished))
                        Logger.log("loadEpisodes Adding first ${episode.title} ")
                    }
                    // episodes is shared across podcasts, so without clearing it the next
                    // podcast's size comparison and additions would include this podcast's
                    // episodes.
                    episodes.clear()
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                Logger.log("LoadEpisodes: Found ${podcastsWithEpisodeList.size} episodes")
                if (adapter == null)  {
                    adapter = ShowEpisodesAdapter(podcastsWithEpisodeList)
                    recyclerView.adapter = adapter
                } else {
                    adapter?.submitList(podcastsWithEpisodeList)
                }
            }
        }
    }
}
