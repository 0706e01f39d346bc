/*
 * Shows one row per episode with the podcast title, episode title, formatted publish date and a
 * finished checkbox. Tapping the checkbox updates the in-memory item and saves the episode through
 * the injected repository on a background coroutine. The repository comes from
 * PodcastApp.databaseModule, which init injects.
 */
package com.torveno.dailypodcast.showepisodes

import android.view.View
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.PodcastEpisode
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.kotlin.utils.ui.ItemHolder
import com.torveno.kotlin.utils.ui.adapters.DiffListAdapter
import app.crash.datetime.DateFormats
import app.crash.ViewUtilsKt.ifNotNullElse
import com.torveno.logging.Logger
import space.traversal.kapsule.Injects
import space.traversal.kapsule.inject
import space.traversal.kapsule.required
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class ShowEpisodesAdapter(episodes: ArrayList<PodcastEpisode>) : DiffListAdapter<PodcastEpisode>(R.layout.episode_item), Injects<AppComponent> {

    /**
     * Resolved through the injector, so it can only be used after inject has run in init.
     */
    val localEpisodeRepository: EpisodeRepository by required { episodeRepository }

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, and this single instance is shared by every
         * adapter.
         */
        protected val DATE_FORMAT = SimpleDateFormat("MM/dd/yyyy", Locale.US)
    }

    init {
        items = episodes
        inject(PodcastApp.databaseModule)
    }

    override fun View.bindItem(podcastEpisode: PodcastEpisode, holder: ItemHolder) {
        val episode = podcastEpisode.episode
        holder.setText(R.id.podcast, podcastEpisode.podcast.title)
        holder.setText(R.id.episode, episode.title)
        if (episode.pubDate.isNotEmpty()) {
            // The date text is set only when pubDate is non-empty and parses to a non-null date.
            val date = DateFormats.parse(episode.pubDate)
            ifNotNullElse(date, { holder.setText(R.id.episode_date, DATE_FORMAT.format(date)) }, null)
        }
        holder.setChecked(R.id.finished, podcastEpisode.finished)
    }

    override fun onViewHolderCreated(view: View, viewHolder: ItemHolder) {
        viewHolder.setOnClick(R.id.finished) {
            // The position is read at click time, not bind time, so the item matches the row even
            // after the list has changed.
            val podcastEpisode = items[viewHolder.layoutPosition]
            val finished = viewHolder.isChecked(R.id.finished)
            // Both the episode and its wrapper are updated: the saved episode carries the new
            // state, and the next bind shows it.
            podcastEpisode.episode.finished = finished
            podcastEpisode.finished = finished
            Logger.debug("onViewCreated. Setting Episode " + podcastEpisode.episode.finished)
            // Persist the new finished state off the caller's thread
            GlobalScope.launch(Dispatchers.Default) {
                // GlobalScope is not tied to the adapter, so the write can finish after the view
                // is gone.
                localEpisodeRepository.updateItem(podcastEpisode.episode)
            }
        }
    }
}
