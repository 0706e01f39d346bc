/*
 * Binds each Episode of one podcast into an episode_list_item row, showing its title, a formatted
 * publication date and its download state, and wires the download and delete buttons. PodcastUtils
 * and EpisodeRepository are resolved through Kapsule holders that init injects, so they can be
 * used by the time bind runs. A click calls PodcastUtils with a callback that updates the same
 * row's views. A delete also saves the cleared episode on an IO coroutine.
 */
package com.torveno.dailypodcast.episodes

import android.view.View
import android.widget.ProgressBar
import app.crash.datetime.DateFormats
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.podcastparser.EpisodeCallback
import com.torveno.dailypodcast.podcastparser.PodcastUtils
import com.torveno.kotlin.utils.ui.ItemHolder
import com.torveno.kotlin.utils.ui.adapters.DiffListAdapter
import com.torveno.logging.Logger
import space.traversal.kapsule.Kapsule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpisodeAdapter(
    val podcast: Podcast
) :
    DiffListAdapter<Episode>(R.layout.episode_list_item) {

    /**
     * No setup is done when a holder is created. All view wiring happens in bind, so the listeners
     * are attached again on every rebind.
     */
    override fun onViewHolderCreated(view: View, viewHolder: ItemHolder) {

    }

    companion object {
        /**
         * Dates are shown with a two-digit month, a two-digit day and a four-digit year. The US
         * locale keeps the output the same whatever the device locale is.
         */
        private val DATE_FORMAT = SimpleDateFormat("MM/dd/yyyy", Locale.US)
    }

    /**
     * podcastUtils is read from this holder, which only has a component after init injects
     * PodcastApp.utilsModule.
     */
    private val utilsComponentHolder = Kapsule<UtilsComponent>()

    private object PodcastUtilsProvider : (UtilsComponent) -> PodcastUtils {
        override fun invoke(utilsComponent: UtilsComponent): PodcastUtils {
            return utilsComponent.podcastUtils
        }
    }

    val podcastUtils: PodcastUtils by utilsComponentHolder.required(PodcastUtilsProvider)

    /**
     * This holder supplies localEpisodeRepository once init has injected
     * PodcastApp.databaseModule.
     */
    private val componentHolder = Kapsule<AppComponent>()

    private object LocalRepositoryProvider : (AppComponent) -> EpisodeRepository {
        override fun invoke(appComponent: AppComponent): EpisodeRepository {
            return appComponent.episodeRepository
        }
    }

    private val localEpisodeRepository: EpisodeRepository by componentHolder.required(LocalRepositoryProvider)

    /**
     * Both holders are filled here. The delegated properties depend on this injection and are
     * first read in bind and its click callbacks.
     */
    init {
        utilsComponentHolder.inject(PodcastApp.utilsModule)
        componentHolder.inject(PodcastApp.databaseModule)
    }


    override fun View.bind(item: Episode, holder: ItemHolder) {

        holder.setText(R.id.episode_name, item.title)
        // When pubDate is empty, the date view is not set in this call.
        if (item.pubDate.isNotEmpty()) {
            try {
                val date: Date? = DateFormats.parse(item.pubDate)
                // A null result from parsing also leaves the date view unchanged.
                if (date != null)
                    holder.setText(R.id.date, DATE_FORMAT.format(date))
            } catch (e: ParseException) {
                holder.setText(R.id.date, item.pubDate)

                Logger.e(e)
            }
        }
        val downloaded = holder.findView(R.id.downloaded)
        // The downloaded marker, the download button and the delete button each carry the holder
        // as their tag.
        downloaded?.tag = holder
        downloaded?.visibility = if (item.downloaded) View.VISIBLE else View.INVISIBLE
        val download = holder.findView(R.id.download)
        download?.tag = holder
        download?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val downloadProgress = holder.findView(R.id.download_progress) as ProgressBar
                // The progress bar stays visible until PodcastUtils reports back through
                // onEpisode.
                downloadProgress.visibility = View.VISIBLE
                podcastUtils.downloadEpisode(podcast, item,
                    object : EpisodeCallback {
                        override fun onEpisode(episode: Episode) {
                            downloadProgress.visibility = View.GONE
                            // The final state comes from the episode passed to the callback, not
                            // from the bound item. If it is downloaded, the download button is
                            // hidden and the marker and delete are shown; otherwise the row goes
                            // back to its not-downloaded look.
                            download.visibility = if (episode.downloaded) View.GONE else View.VISIBLE
                            downloaded?.visibility = if (episode.downloaded) View.VISIBLE else View.INVISIBLE
                            holder.findView(R.id.delete)?.visibility = if (episode.downloaded) View.VISIBLE else View.GONE

                        }
                    })
            }
        })
        val delete = holder.findView(R.id.delete)
        delete?.tag = holder
        // The starting state comes from item.downloaded. A hidden download button is INVISIBLE
        // rather than GONE, so it keeps its layout space.
        if (item.downloaded) {
            delete?.visibility = View.VISIBLE
            download?.visibility = View.INVISIBLE
        } else {
            delete?.visibility = View.GONE
            download?.visibility = View.VISIBLE
        }
        delete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                podcastUtils.deleteEpisodeFile(podcast, item,
                    object : EpisodeCallback {
                        override fun onEpisode(episode: Episode) {
                            // Once the file is removed, the row switches to not-downloaded. The
                            // episode loses its downloaded flag and its local mp3 path before it
                            // is saved.
                            downloaded?.visibility = View.INVISIBLE
                            delete.visibility = View.GONE
                            download?.visibility = View.VISIBLE
                            episode.downloaded = false
                            episode.mp3LocalPath = null

                            // Launched in GlobalScope so the update is not tied to the
                            // view model containing the adapter.
                            GlobalScope.launch(Dispatchers.IO) {
                                // The repository write runs on the IO dispatcher.
                                localEpisodeRepository.updateItem(episode)
                            }
                        }
                    })
            }

        })
    }
}
