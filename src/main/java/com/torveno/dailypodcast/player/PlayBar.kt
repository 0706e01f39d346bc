/*
 * Drives a small player bar inside a given container: it shows the podcast image and name and the
 * episode title, and passes play and skip taps to the PlayerView. Playback state arrives two ways.
 * An observable from the network module replaces the cached state and redraws the play button, and
 * a toggle event from the event bus triggers a redraw on the main thread. The constructor
 * registers with both sources, so unregister must be called when the bar is thrown away, or both
 * keep a reference to it.
 */
package com.torveno.dailypodcast.player

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.torveno.logging.Logger

import app.event.AppEvent
import app.event.Event
import app.event.EventBus
import app.event.EventListener
import app.callback.ObservableState
import app.callback.ValueChangeListener
import app.prefs.PrefsStore

import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.bumptech.glide.Glide
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.NetworkModule
import com.torveno.dailypodcast.podcast_service.PlaybackState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import space.traversal.kapsule.Kapsule

class PlayBar(val playerContainer: ViewGroup, val playerView: PlayerView) : EventListener {
    private val networkKap = Kapsule<NetworkModule>()
    /**
     * Comes from the injected network module, so it is read only after networkKap.inject has run
     * in init.
     */
    val musicListener: ObservableState<PlaybackState> by networkKap.required { playbackState }
    private val eventBusKap = Kapsule<EventBusComponent>()
    val eventBus: EventBus by eventBusKap.required { eventBus }
    /**
     * Cached copy of the latest state from the observable; it stays a fresh PlaybackState until
     * the first change arrives, and every button redraw reads from it.
     */
    private var playbackState = PlaybackState()

    private val playbackStateListener = object : ValueChangeListener<PlaybackState> {
        override fun onValueChanged(oldValue: PlaybackState, newValue: PlaybackState) {
            playbackState = newValue
            refresh()
        }
    }

    val podcastImage: ImageView by lazy { playerContainer.findViewById<ImageView>(R.id.podcastImage) }
    val episodeName: TextView by lazy { playerContainer.findViewById<TextView>(R.id.episodeName) }
    val podcastName: TextView by lazy { playerContainer.findViewById<TextView>(R.id.podcastName) }
    val playButton: ImageView by lazy { playerContainer.findViewById<ImageView>(R.id.playButton) }
    val skipButton: ImageView by lazy { playerContainer.findViewById<ImageView>(R.id.skipButton) }

    init {
        // refresh draws from the cached state, so the icon only shows the new state once the
        // observer has delivered it or a toggle event triggers another redraw.
        playButton.setOnClickListener {
            playerView.togglePlayback()
            refresh()
        }
        // Stored values up to 1 select the 15 second skip, anything higher the 30 second one
        val forwardSetting = getForwardButtonSetting()
        if (forwardSetting <= 1) {
            skipButton.setImageResource(R.drawable.ic_forward_15)
        } else {
            skipButton.setImageResource(R.drawable.ic_forward_30)
        }
        // forwardSetting is read once here, so a later change to the stored setting only takes
        // effect on a newly built PlayBar.
        skipButton.setOnClickListener {
            if (forwardSetting <= 1) {
                playerView.sendNext15Event()
            } else {
                playerView.sendNext30Event()
            }
        }

        // Each injection must come before the line that reads the property it supplies; the view
        // lookups above do not need it.
        eventBusKap.inject(PodcastApp.playerModule)
        eventBus.addListener(this)
        networkKap.inject(PodcastApp.networkModule)
        musicListener.addObserver(playbackStateListener)
    }

    private fun refresh() {
        updatePlayButton()
    }

    private fun updatePlayButton() {
        when (playbackState.state) {
            PlaybackState.PlayerState.STATE_PLAYING -> playButton.setImageResource(R.drawable.ic_pause)
            else -> playButton.setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * Only an Event with the play-podcasts type and the toggle action leads to a redraw; any other
     * event is ignored.
     */
    override fun onEvent(event: AppEvent) {
        when (event) {
            is Event -> {
                // Views may only be touched on the main thread
                GlobalScope.launch(Dispatchers.Main) {
                    when (event.getEventType()) {
                        "com.torveno.dailypodcast.play_podcasts_event" -> {
                            when (event.getAction()) {
                                "com.torveno.dailypodcast.toggle_action" -> refresh()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With a null podcast the image and podcast name keep whatever they showed before, and only
     * the episode title and play button change. Image load errors are caught and logged, so the
     * text is still set.
     */
    fun showEpisode(podcast: Podcast?, episode: Episode) {
        if (podcast != null) {
            try {
                podcast.apply {
                    Glide.with(playerContainer.context).load(remoteImagePath).into(podcastImage)
                }
            } catch (e: Exception) {
                Logger.error("PlayBar:Problems loading Bitmap ${e.message}")
            }
            podcastName.text = podcast.title
        }

        episodeName.text = episode.title
        updatePlayButton()
    }

    fun setVisible(visible: Boolean) {
        if (visible) {
            playerContainer.visibility = View.VISIBLE
        } else if (!visible) {
            playerContainer.visibility = View.GONE
        }
    }

    /**
     * Removes both listeners added in init; the views and the click handlers stay in place.
     */
    fun unregister() {
        eventBus.removeListener(this)
        musicListener.removeObserver(playbackStateListener)
    }

    /**
     * Builds a new PrefsStore on each call; the only caller here is init.
     */
    fun getForwardButtonSetting():Int  {
        return PrefsStore(playerContainer.context).getIntOrDefault("FORWARD_BUTTON_KEY")
    }

}
