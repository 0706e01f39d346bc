/*
 * Runs podcast playback as an Android service that takes commands from two sources, start intents
 * and events from a shared event bus, and turns them into calls on a PodcastPlayer and changes to
 * the current episode list. Bus events that carry neither this service's tag nor PodcastPlayer's
 * tag go onto an EventQueue. The inner EventQueueProcessor handles the ones of the
 * play_podcasts_event type, choosing what to do by their action. The episode list, with its
 * position and current episode, and the playback state live in observable states taken from
 * injected modules; the service publishes the list with setValue, and its observers copy new
 * values into local fields. The init block injects each Kapsule holder before the matching
 * delegated property is read, and onCreate creates the player before the queue starts processing.
 */
package com.torveno.dailypodcast.podcast_service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.torveno.common.debug
import com.torveno.common.notImplemented
import com.torveno.common.warn
import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.di.ContentModule
import com.torveno.dailypodcast.di.NetworkModule
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.podcast_service.models.EpisodeParams
import app.event.AppEvent
import app.event.Event
import app.event.EventBus
import app.event.EventFilter
import app.event.EventListener
import app.notification.NotificationHelper
import app.prefs.PrefsStore
import app.callback.ObservableState
import app.callback.ValueChangeListener
import com.torveno.queue.EventQueue
import com.torveno.queue.QueueProcessor
import space.traversal.kapsule.Kapsule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements both EventListener and EventFilter with the same tag test, so events this service or
 * its player posted themselves are never queued back into it.
 */
class PodcastService : Service(), EventListener, EventFilter {

    /**
     * Binding is not offered: any bind attempt throws, so commands arrive only through start
     * intents and bus events.
     */
    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        // The player is lateinit and is used by the queue processor and by startForeground, so it
        // has to exist before either runs.
        player = PodcastPlayer(this)
        eventQueue.start(EventQueueProcessor())
        eventBus.addListener(this)
        eventBus.registerSticky(this)
        player.startForeground()
    }

    override fun onDestroy() {
        debug("onDestroy")
        NotificationHelper.stopForegroundService(this)
        eventBus.removeListener(this)
        eventBus.unregisterSticky(this)
        player.destroy()
        player.retryHandler?.setActive(false) // its reloads run on their own scope
        eventQueue.stop()
        // Removes the observers added in init so the injected states stop calling back into a
        // destroyed service.
        musicListener.removeObserver(playbackStateListener)
        episodeParamsListener.removeObserver(episodeParamsObserver)
        super.onDestroy()
    }

    /**
     * Actions are matched ignoring case; a null intent, a null action or an unknown action does
     * nothing and still returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        debug("onStartCommand $intent")
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                debug("onStartCommand action $action")
                if (action.equals("com.torveno.dailypodcast.play_podcast_action", ignoreCase = true)) {
                    play()
                } else if (action.equals("com.torveno.dailypodcast.setup_podcast_action", ignoreCase = true)) {
                    // Expects at least one episode: the first is made current and loaded, and an
                    // empty episodes list makes the index below throw.
                    val extraParams = intent.getParcelableExtra<EpisodeParams>("com.torveno.dailypodcast.PodcastParams")
                    debug("onStartCommand: episodeParams is ${extraParams?.debugString}")
                    if (extraParams != null) {
                        episodeParams = extraParams.copy()
                        episodeParams?.let { params ->
                            val episode = params.episodes[0]
                            params.currentEpisode = episode
                            episodeParamsListener.setValue(params, episodeParamsObserver)
                            player.loadEpisode(episode.id)
                        }
                    }
                } else if (action.equals("com.torveno.dailypodcast.pause_podcast_action", ignoreCase = true)) {
                    pause()
                } else if (action.equals("com.torveno.dailypodcast.next_action", ignoreCase = true)) {
                    playNextEpisode()
                } else if (action.equals("com.torveno.dailypodcast.previous_action", ignoreCase = true)) {
                    playPreviousEpisode()
                } else if (action.equals("com.torveno.dailypodcast.next_15_action", ignoreCase = true)) {
                    // Start intents ignore the 15 or 30 second size and both use skipForward,
                    // while bus events with the same actions use addPosition with the exact
                    // offset.
                    seekForwardOrSkip()
                } else if (action.equals("com.torveno.dailypodcast.next_30_action", ignoreCase = true)) {
                    seekForwardOrSkip()
                } else if (action.equals("com.torveno.dailypodcast.previous_15_action", ignoreCase = true)) {
                    seekBackward()
                } else if (action.equals("com.torveno.dailypodcast.previous_30_action", ignoreCase = true)) {
                    seekBackward()
                } else if (action.equals("com.torveno.dailypodcast.quit_action", ignoreCase = true)) {
                    quit()
                } else if (action.equals("com.torveno.dailypodcast.toggle_action", ignoreCase = true)) {
                    // Resumes only when the player is prepared, so a toggle before any episode has
                    // loaded does nothing.
                    if (isPlaying()) {
                        pause()
                    } else if (player.isPrepared) {
                        play()
                    }
                }
            }
        }
        // START_STICKY lets Android restart the service with a null intent, which the null check
        // above absorbs.
        return Service.START_STICKY
    }

    override fun onEvent(event: AppEvent) {
        if (event is Event) {
            event.let {
                if ((PodcastService::class.java.name != it.getTag()) && (PodcastPlayer::class.java.name != it.getTag())) {
                    if (it.action != "com.torveno.dailypodcast.podcast_position_action") {
                        debug("onEvent $event")
                    }
                    // Position events are still queued; only their debug logging is skipped.
                    eventQueue.add(event)
                }
            }
        }
    }

    /**
     * Shared by onEvent and accept, drained by the EventQueueProcessor started in onCreate and
     * stopped in onDestroy.
     */
    private var eventQueue: EventQueue<Event> = EventQueue()

    /*
        EventFilter
     */
    override fun accept(event: AppEvent): Boolean {
        // Returns true only when the event was queued; non-Event values and self-tagged events
        // return false.
        if (event is Event) {
            event.let {
                if ((PodcastService::class.java.name != it.getTag()) && (PodcastPlayer::class.java.name != it.getTag())) {
                    if (it.action != "com.torveno.dailypodcast.podcast_position_action") {
                        debug("onEvent $event")
                    }
                    eventQueue.add(event)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var player: PodcastPlayer

    /**
     * Null until a setup intent, a set_params event or the shared state's observer supplies a
     * value; the episode-changing methods check for null before using it.
     */
    private var episodeParams: EpisodeParams? = null

    private var playbackState = PlaybackState()

    /**
     * Once the current episode has completed, a forward seek moves on to the next episode instead.
     */
    private fun seekForwardOrSkip() {
        if (player.isCompleted()) {
            playNextEpisode()
        } else {
            player.skipForward()
        }
    }

    private fun seekBackward() {
        // Seeks within the current episode; the episode position is left unchanged.
        player.skipPrevious()
    }

    /**
     * With three episodes, position 3 posts the error event and changes nothing, position 1 loads
     * episodes[1] and publishes the state, and position -1 is stored but nothing is loaded or
     * published.
     */
    private fun playEpisode(position: Int) {
        debug("playEpisode $position")
        // A null list and an empty list both fall through to the error branch below.
        episodeParams?.takeIf { it.episodes.isNotEmpty() }?.run {
            if (this.episodes.size <= position) {
                val error = Event("com.torveno.dailypodcast.error_event", "com.torveno.dailypodcast.show_error_action")
                error.putInt("ERROR_RESOURCE_ID", R.string.error_play_next)
                eventBus.postEvent(error)
                return
            }
            this.episodePosition = position
            if (this.episodePosition >= 0) {
                this.currentEpisode = this.episodes[this.episodePosition]
                this.currentEpisode?.let {
                    player.pause()
                    player.loadEpisode(it.id)
                }
                debug("playEpisode Updating State")
                episodeParamsListener.setValue(this, episodeParamsObserver)
            }
        } ?: run {
            warn("playEpisode: episodeParams is null or empty")
            val error = Event("com.torveno.dailypodcast.error_event", "com.torveno.dailypodcast.show_error_action")
            error.putInt("ERROR_RESOURCE_ID", R.string.error_play_next)
            eventBus.postEvent(error)
        }
    }

    fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    fun play() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    /**
     * Marks the current episode finished before checking whether a next one exists. With three
     * episodes at position 1, position becomes 2 and episodes[2] loads; at position 2 it becomes
     * 3, nothing loads, and the state is still published.
     */
    fun playNextEpisode() {
        debug("playNextEpisode")
        player.markCurrentEpisodeFinished()
        episodeParams?.also { params ->
            params.episodePosition = params.episodePosition + 1
            debug("playNextEpisode: Playing episode at ${params.episodePosition} with size: ${params.episodes.size}")
            if (params.episodePosition < params.episodes.size) {
                params.currentEpisode = params.episodes[params.episodePosition]
                debug("playNextEpisode: Playing episode ${params.currentEpisode?.title}")
                params.currentEpisode?.let {
                    player.pause()
                    player.loadEpisode(it.id)
                }
            } else {
                debug("playNextEpisode: episodePosition ${params.episodePosition} is greater than or equal to size: ${params.episodes.size}")
                // Going past the end is clamped to the list size, so a later previous goes back to
                // the last episode.
                params.episodePosition = params.episodes.size
            }
            episodeParamsListener.setValue(params, episodeParamsObserver)
        } ?: run {
            warn("playNextEpisode: episodeParams is null")
            val error = Event("com.torveno.dailypodcast.error_event", "com.torveno.dailypodcast.show_error_action")
            error.putInt("ERROR_RESOURCE_ID", R.string.error_play_next)
            eventBus.postEvent(error)
        }
    }

    /**
     * With a null list this returns silently and posts no error. From position 0 the position goes
     * to -1 and is reset to 0 with nothing loaded; from the clamped position 3 it goes to 2 and
     * reloads the last episode.
     */
    fun playPreviousEpisode() {
        debug("playPreviousEpisode")
        player.markCurrentEpisodeFinished()
        episodeParams?.also { params ->
            params.episodePosition = params.episodePosition - 1
            if (params.episodePosition >= 0) {
                params.currentEpisode = params.episodes[params.episodePosition]
                params.currentEpisode?.let {
                    player.pause()
                    player.loadEpisode(it.id)
                }
            } else {
                debug("playPreviousEpisode: episodePosition ${params.episodePosition} is less than 0. Num Episodes: ${params.episodes.size}")
                params.episodePosition = 0
            }
            episodeParamsListener.setValue(params, episodeParamsObserver)
        }
    }

    /**
     * Clears the saved EpisodeParams entry and posts the finished event before stopSelf, so
     * listeners hear of the quit before onDestroy runs.
     */
    fun quit() {
        debug("quit")
        prefs.remove("EpisodeParams")
        player.destroy()
        notifyFinished()
        stopSelf()
    }

    fun sendStartedEvent() {
        // Tagged with this class name so that, when the bus delivers it back, onEvent and accept
        // drop it instead of queuing a start_podcast_action.
        val podcastEvent = Event("com.torveno.dailypodcast.podcastplayerservice_started_type", "com.torveno.dailypodcast.start_podcast_action", playbackState)
        podcastEvent.setTag(PodcastService::class.java.name)
        eventBus.postEvent(podcastEvent)
    }

    private fun notifyFinished() {
        val podcastEvent = Event("com.torveno.dailypodcast.podcastplayerservice_finished_type", "com.torveno.dailypodcast.quit_action")
        podcastEvent.setTag(PodcastService::class.java.name)
        eventBus.postEvent(podcastEvent)
    }

    private fun setEpisodeParams(result: EpisodeParams?) {
        episodeParams = result
    }

    /**
     * Each Kapsule holder resolves its delegated property from the module injected in init.
     */
    private val episodeParamsHolder = Kapsule<ContentModule>()
    /**
     * The lambda reads episodeParams from the injected ContentModule, not this service's private
     * field.
     */
    val episodeParamsListener: ObservableState<EpisodeParams> by episodeParamsHolder.required { episodeParams }
    /**
     * Keeps the local episodeParams in step with the shared state, so the next, previous and
     * playEpisode handlers work on the latest list and position.
     */
    private val episodeParamsObserver = object : ValueChangeListener<EpisodeParams> {
        override fun onValueChanged(oldValue: EpisodeParams, newValue: EpisodeParams) {
            setEpisodeParams(newValue)
            debug("episodeParamsObserver: episodeParams is ${episodeParams}")
        }
    }

    private val musicHolder = Kapsule<NetworkModule>()
    /**
     * The playback state comes from the injected NetworkModule; its observer copies updates into
     * playbackState, which sendStartedEvent attaches to its event.
     */
    val musicListener: ObservableState<PlaybackState> by musicHolder.required { playbackState }
    private val playbackStateListener = object : ValueChangeListener<PlaybackState> {
        override fun onValueChanged(oldValue: PlaybackState, newValue: PlaybackState) {
            playbackState = newValue
        }
    }

    private val prefsHolder = Kapsule<PrefsComponent>()
    /**
     * The preferences store is taken from PodcastApp.prefsModule.
     */
    val prefs: PrefsStore by prefsHolder.required { prefs }
    private val eventBusHolder = Kapsule<EventBusComponent>()
    /**
     * The bus comes from PodcastApp.playerModule; onCreate registers this service on it and
     * onDestroy removes it.
     */
    val eventBus: EventBus by eventBusHolder.required { this.eventBus }

    /**
     * Items of any other event type are logged and dropped. Actions launched on
     * Dispatchers.Default run outside process, so they can finish after later queued items; the
     * rest run inside the call.
     */
    inner class EventQueueProcessor : QueueProcessor<Event>() {
        override fun process(item: Event) {
            debug("process item $item")
            if ("com.torveno.dailypodcast.play_podcasts_event" == item.eventType) {
                // Takes the handled event out of the bus's sticky events before acting on it.
                eventBus.removeStickyEvent(item)
                when (item.action) {
                    "com.torveno.dailypodcast.next_action" -> playNextEpisode()
                    "com.torveno.dailypodcast.previous_action" -> playPreviousEpisode()
                    "com.torveno.dailypodcast.set_params_action" -> {
                        val episodeParams = item.getValue("com.torveno.dailypodcast.PodcastParams") as EpisodeParams?
                        debug("EventQueueProcessor: episodeParams is ${episodeParams?.debugString}")
                        // Only replaces the local field with a copy; unlike the setup intent, it
                        // neither publishes the state nor loads an episode.
                        episodeParams?.also { setEpisodeParams(episodeParams.copy()) }
                    }
                    "com.torveno.dailypodcast.play_podcast_action" -> {
                        GlobalScope.launch(Dispatchers.Default) { play() }
                    }
                    "com.torveno.dailypodcast.pause_podcast_action" -> GlobalScope.launch(Dispatchers.Default) { player.userPaused() }
                    "com.torveno.dailypodcast.stop_podcast_action" -> GlobalScope.launch(Dispatchers.Default) { notImplemented() }
                    "com.torveno.dailypodcast.next_15_action" -> player.addPosition(15000L)
                    "com.torveno.dailypodcast.previous_15_action" -> player.addPosition(-15000L)
                    "com.torveno.dailypodcast.next_30_action" -> player.addPosition(30000L)
                    "com.torveno.dailypodcast.previous_30_action" -> player.addPosition(-30000L)
                    "com.torveno.dailypodcast.restart_action" -> {
                        // Rewinds to the start before resuming, so the current episode plays again
                        // from the beginning.
                        player.seekTo(0L)
                        GlobalScope.launch(Dispatchers.Default) { play() }
                    }
                    "com.torveno.dailypodcast.toggle_action" -> GlobalScope.launch(Dispatchers.Default) { player.toggle() }
                    "com.torveno.dailypodcast.quit_action" -> quit()
                    "com.torveno.dailypodcast.get_position_action" -> player.sendPodcastPositionInfo()
                    "com.torveno.dailypodcast.get_current_podcast_info_action" -> player.sendPodcastInfo()
                    "com.torveno.dailypodcast.play_episode_action" -> {
                        GlobalScope.launch(Dispatchers.Default) {
                            // The episode index is read inside the coroutine, and playEpisode
                            // checks it against the list size there.
                            val position = item.getInt("com.torveno.dailypodcast.position")
                            playEpisode(position)
                        }
                    }
                    "com.torveno.dailypodcast.seek_action" -> {
                        val position = item.getLong("com.torveno.dailypodcast.position")
                        // Absolute seek, unlike the next and previous actions, which shift the
                        // position by a fixed offset.
                        player.seekTo(position)
                    }
                    "com.torveno.dailypodcast.start_podcast_action" -> {
                        val episodeId = item.getLong("com.torveno.dailypodcast.episode_id")
                        // Loads by id without touching episodeParams, so the stored position and
                        // current episode are left as they were.
                        player.loadEpisode(episodeId)
                    }
                }
            }
        }

    }

    /**
     * Runs at construction, before onCreate, so the injected states and the bus are ready when
     * onCreate first uses them; the two observers added here are removed in onDestroy.
     */
    init {
        musicHolder.inject(PodcastApp.networkModule)
        musicListener.addObserver(playbackStateListener)
        episodeParamsHolder.inject(PodcastApp.contentModule)
        episodeParamsListener.addObserver(episodeParamsObserver)
        prefsHolder.inject(PodcastApp.prefsModule)
        eventBusHolder.inject(PodcastApp.playerModule)
    }
}
