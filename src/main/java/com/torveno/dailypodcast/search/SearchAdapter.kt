/*
 * RecyclerView adapter for search results, where each row shows the artist and collection names
 * with a subscribe action and an info dialog. Subscribing builds a Podcast from the result and
 * saves it through the injected repository on the IO dispatcher. It then switches to Main to
 * remove the row and post a podcast-added event that carries the saved Podcast. updateItems
 * replaces the whole list.
 */
package com.torveno.dailypodcast.search

import android.view.View
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.AppleSearchItem
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.EventBusComponent
import app.crash.Dialogs
import app.event.Event
import com.torveno.kotlin.utils.ui.ItemHolder
import com.torveno.kotlin.utils.ui.adapters.DiffListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import space.traversal.kapsule.Kapsule

class SearchAdapter(items: ArrayList<AppleSearchItem>) : DiffListAdapter<AppleSearchItem>(R.layout.search_item) {
    private val repositoryKapsule = Kapsule<AppComponent>()
    private val localPodcastRepository by repositoryKapsule.required { podcastRepository }
    private val eventBusKapsule = Kapsule<EventBusComponent>()
    val eventBus by eventBusKapsule.required { eventBus }

    /**
     * Both components are injected at construction, before any row can be bound or clicked.
     */
    init {
        setItems(items)
        repositoryKapsule.inject(PodcastApp.databaseModule)
        eventBusKapsule.inject(PodcastApp.playerModule)
    }

    override fun View.bind(item: AppleSearchItem, holder: ItemHolder) {
        holder.setText(R.id.name, item.artistName)
        holder.setText(R.id.description, item.collectionName)
        holder.setOnClick(R.id.subscribe) {
            // The repository insert runs off the main thread. The id it returns is assigned back,
            // so the posted event carries the stored id.
            GlobalScope.launch(Dispatchers.IO) {
                val podcast = Podcast(0, item.artistName, item.collectionName, item.feedUrl, remoteImagePath = item.artworkUrl100)
                podcast.id = localPodcastRepository.addItem(podcast)
                // Row removal and the event post touch the UI, so they run on Main only after the
                // insert has finished.
                GlobalScope.launch(Dispatchers.Main) {
                    // adapterPosition is read when this coroutine runs, not at click time, so it
                    // reflects any row moves that happened while the insert was in progress.
                    removeItem(holder.adapterPosition)
                    eventBus.postEvent(Event("com.torveno.dailypodcast.podcast_event",
                            "com.torveno.dailypodcast.podcast_added_action", podcast))
                }
            }
        }
        holder.setOnClick(R.id.infoButton) {
            Dialogs.INSTANCE.show(holder.itemView.context, item.artistName, item.collectionName, holder.itemView.context.getString(R.string.ok))
        }
    }

    fun updateItems(itemList: ArrayList<AppleSearchItem>) {
        setItems(itemList)
        // After setItems, notifyDataSetChanged makes every visible row rebind.
        notifyDataSetChanged()
    }
}
