/*
 * Plays podcast episodes through an ExoPlayer instance for a host service. loadEpisode reads the
 * episode and its podcast from repositories, picks a local file or a remote URL, and prepares the
 * player; player callbacks then move the state through loading, prepared, playing, paused and
 * complete. A single PlaybackState object holds the shared state and position. It is pushed into
 * an observable whose change listener writes back into the same field, and it is broadcast as
 * event-bus events on each transition and every second while playing. Position is saved to the
 * repository only when positionDirty is set, so code that changes position sets that flag before
 * calling updateCurrentEpisode. The init block injects every Kapsule module before anything reads
 * the delegated fields, then calls create(); destroy() releases the player, and a later load
 * creates a new one.
 */
package com.torveno.dailypodcast.podcast_service

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils

import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.LoadEventInfo

import com.bumptech.glide.Glide

import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.db.repository.EpisodeRepository
import com.torveno.dailypodcast.db.repository.PodcastRepository
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.CoreModule
import com.torveno.dailypodcast.di.HttpClientProvider
import com.torveno.dailypodcast.di.NetworkModule
import com.torveno.dailypodcast.di.PhoneModule
import com.torveno.dailypodcast.di.ServiceModule
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.UtilsComponent
import com.torveno.dailypodcast.podcastparser.PodcastUtils

import app.event.Event
import app.event.EventBus
import com.torveno.kotlin.utils.events.EventDataHolder
import app.notification.NotificationHelper
import app.lifecycle.PhoneStateMonitor
import app.lifecycle.StartStopListener
import app.prefs.PrefsStore
import app.callback.ObservableState
import app.callback.ValueChangeListener

import com.torveno.logging.Logger

import com.torveno.stateservice.BooleanState
import com.torveno.stateservice.StateObserver
import com.torveno.stateservice.StateService

import space.traversal.kapsule.Kapsule

import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import kotlin.coroutines.CoroutineContext
import space.traversal.kapsule.Injects
import space.traversal.kapsule.inject
import space.traversal.kapsule.required

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

/**
 * Receives ExoPlayer player callbacks and serves as a coroutine scope whose job is a
 * SupervisorJob, so one failed child coroutine does not cancel the others.
 */
class PodcastPlayer(val podcastService: PodcastService) : MediaSourceEventListener, Player.EventListener, Injects<AppComponent>, CoroutineScope {
    /**
     * Read only in the STATE_READY branch: if it is set while the tracked state is playing,
     * playback resumes. Every STATE_READY clears it.
     */
    private var handlingError = false
    /**
     * Fetched with Glide in loadEpisode and handed to the notification and the media session. It
     * stays null when the podcast has no image URL or loading fails.
     */
    private var coverBitmap: Bitmap? = null
    /**
     * Holds at most one running timer, because play() always stops the old timer before starting a
     * new one.
     */
    private var positionTimer: Timer? = null
    /**
     * Stops destroy() from tearing down twice and makes onPlayerStateChanged ignore late reports.
     * create() resets it.
     */
    private var destroyed = false
    /**
     * Set by AudioFocusCallback.start() only when an interruption paused active playback; stop()
     * reads it and clears it.
     */
    protected var pendingResume = false
    /**
     * Non-null while a retry runs. STATE_READY stops the handler and clears the field, and
     * onPlayerError starts a new handler only when this is null.
     */
    var retryHandler: RetryAudioHandler? = null
    /**
     * Passed unchanged to the HTTP data source factory in create().
     */
    private var userAgent: String? = null
    /**
     * Built in create() and used only for http(s) sources in loadAudio, which dereferences it with
     * !!, so create() must have run first.
     */
    private var dataSourceFactory: com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory? = null
    /**
     * Created lazily by createMediaPlayer and set to null by destroy(), so every use goes through
     * a safe call.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * In case we get interrupted by say a phone call, let's remember we were playing
     */
    private var userPaused = false
    /**
     * Assigned on a background coroutine in loadEpisode. STATE_ENDED sets it to null after saving
     * the finished episode.
     */
    private var currentEpisode: Episode? = null
    private var currentPodcast: Podcast? = null
    /**
     * Gate for updateCurrentEpisode: without it set, no position is written and the player
     * position is not re-read.
     */
    protected var positionDirty = false
    /**
     * Replaced in create() and cancelled in destroy(), so a create() after a destroy() gets a
     * working scope again.
     */
    private var coroutineJob: Job = SupervisorJob()
    private val playingStateModule = Kapsule<ServiceModule>()
    /**
     * Playing/not-playing is published twice: through this observable and as BooleanState posts on
     * playingStateService.
     */
    val playingStateListener: ObservableState<Boolean> by playingStateModule.required { playingState }
    val playingStateService: StateService<Boolean> by playingStateModule.required { stateService }
    private val eventHolderModule = Kapsule<CoreModule>()
    val eventHolder: EventDataHolder by eventHolderModule.required { eventDataHolder }
    private val phoneModule = Kapsule<PhoneModule>()
    val phoneStateHandler: PhoneStateMonitor by phoneModule.required { phoneHandler }
    /**
     * The lazy helpers are built on first use. init forces notificationManager through
     * buildRemoteViews, which in turn creates mediaButtonIntentReceiver for its session manager.
     */
    private val headsetListener by lazy { HeadsetListener(podcastService, this) }
    private val audioFocus by lazy { AudioFocusHelper(podcastService, this) }
    private val mediaButtonIntentReceiver by lazy { MediaButtonIntentReceiver() }
    private val notificationManager by lazy { PlaybackNotificationManager(podcastService, mediaButtonIntentReceiver.mediaSessionManager) }
    /**
     * Resolved from the class's own Kapsule, which init injects with the database module.
     */
    private val localEpisodeRepository: EpisodeRepository by required { episodeRepository }
    private val localPodcastRepository: PodcastRepository by required { podcastRepository }
    /**
     * Set to the episode title when it loads and shown in media session updates.
     */
    protected var statusText = ""
    /**
     * Central tracked state. loadEpisode replaces it with a copy, EpisodeStateListener overwrites
     * it from the observable, and the timer thread writes its position.
     */
    private var playbackState = PlaybackState()
    private val utilsModule = Kapsule<UtilsComponent>()
    val podcastUtils: PodcastUtils by utilsModule.required { podcastUtils }
    private val prefsModule = Kapsule<PrefsComponent>()
    val prefs: PrefsStore by prefsModule.required { prefs }
    private val musicStateModule = Kapsule<NetworkModule>()
    val musicListener: ObservableState<PlaybackState> by musicStateModule.required { playbackState }
    /**
     * Passed as the second argument of every musicListener.setValue call and also added as an
     * observer in create(), so observable changes flow back into playbackState.
     */
    private val episodeStateListener = EpisodeStateListener()
    private val audioFocusCallback = AudioFocusCallback()
    private val eventBusModule = Kapsule<EventBusComponent>()
    val eventBus: EventBus by eventBusModule.required { eventBus }
    private val httpClientModule = Kapsule<HttpClientProvider>()
    val client: OkHttpClient by httpClientModule.required { client }
    /**
     * Coroutines launched by this class run on Dispatchers.Default under the current coroutineJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + coroutineJob


    /**
     * Order matters: every module must be injected before buildRemoteViews and create() run,
     * because create() reads phoneStateHandler and musicListener through the required delegates.
     */
    init {
        inject(PodcastApp.databaseModule)
        utilsModule.inject(PodcastApp.utilsModule)
        eventHolderModule.inject(PodcastApp.coreModule)
        musicStateModule.inject(PodcastApp.networkModule)
        playingStateModule.inject(PodcastApp.serviceModule)
        prefsModule.inject(PodcastApp.prefsModule)
        phoneModule.inject(PodcastApp.phoneModule)
        eventBusModule.inject(PodcastApp.playerModule)
        httpClientModule.inject(PodcastApp.imageModule)
        notificationManager.buildRemoteViews()
        create()
    }


    /**
     * Does nothing if a player already exists. On failure it only logs and leaves player null;
     * loadAudio then calls it again, and prepare is skipped by the safe call.
     */
    private fun createMediaPlayer() {
        Logger.d("createMediaPlayer")
        if (player == null) {
            try {
                // Adaptive track selection feeds a DefaultTrackSelector that is handed to the
                // player builder below.
                val trackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
                val trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory)
                // 1. Create a default LoadControl
                val loadControl = com.google.android.exoplayer2.DefaultLoadControl.Builder().createDefaultLoadControl()
                com.google.android.exoplayer2.DefaultLoadControl.Builder().setAllocator(com.google.android.exoplayer2.upstream.DefaultAllocator(true, com.google.android.exoplayer2.C.DEFAULT_BUFFER_SEGMENT_SIZE)).setBufferDurationsMs(240000, 1000000, com.google.android.exoplayer2.DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, com.google.android.exoplayer2.DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS).setTargetBufferBytes(com.google.android.exoplayer2.DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES).setPrioritizeTimeOverSizeThresholds(true).build()

                // 2. Instantiate the player.

                player = SimpleExoPlayer.Builder(podcastService, com.google.android.exoplayer2.DefaultRenderersFactory(podcastService)).setTrackSelector(trackSelector).setLoadControl(loadControl).build()
                // Registering here routes onPlayerStateChanged and onPlayerError to this class.
                // destroy() removes the listener before releasing the player.
                player?.addListener(this)
                // Driven from Dispatchers.Default, the queue thread and the timer (2.14.2 throws by default).
                player?.setThrowsWhenUsingWrongThread(false)
                Logger.d("createMediaPlayer:Player created")
            } catch (e: Exception) {
                Logger.e("createMediaPlayer", e)
            }
        }
    }

    /**
     * Reads the tracked state, not ExoPlayer, so it turns false as soon as pause() marks the state
     * paused, before any player callback arrives.
     */
    fun isPlaying(): Boolean {
        return playbackState.isPlaying()
    }

    /**
     * Always clears userPaused. The player is stopped only if the tracked state is playing, and
     * the state, notification, session and timer are updated only while the state is active. The
     * episode is saved before the pause event is sent and the timer is stopped.
     */
    fun pause() {
        userPaused = false
        Logger.d("Pause")
        if (isPlaying()) {
            player?.setPlayWhenReady(false)
        }
        if (playbackState.isActive()) {
            playbackState.markPaused()
            musicListener.setValue(playbackState, episodeStateListener)
            playingStateListener.setValue(false, null)
            playingStateService.post(BooleanState::class, BooleanState(false))
            notificationManager.showPlayNotification(currentPodcast?.title, currentEpisode?.title ?: "")
            updateCurrentEpisode()
            sendPausingMessage()
            stopTimer()
            mediaButtonIntentReceiver.updateSessionState(playbackState, playbackState.position, coverBitmap, statusText)
        }
    }

    /**
     * In case we get interrupted by say a phone call, let's remember we were playing
     */
    fun userPaused() {
        // pause() clears the flag, so it must be set after that call returns.
        pause()
        userPaused = true
    }

    /*** Lifecycle Stuff
     *
     */
    fun create() {
        Logger.d("create")
        // A fresh job is needed because destroy() cancels the previous one, and launching into a
        // cancelled scope would never run.
        coroutineJob = SupervisorJob()
        dataSourceFactory = com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent(userAgent)
        /**
         * Listen for play state. We can just be mostly event driven
         */
        phoneStateHandler.addPhoneListener(audioFocusCallback)
        // Paired with removeObserver in destroy(). Phone-listener registration is paired in the
        // same way.
        musicListener.addObserver(episodeStateListener)
        destroyed = false
    }

    /**
     * pause() runs first so the position is saved and the pause is broadcast while the player
     * still exists. The prefs flag and the job cancel below run even when already destroyed.
     */
    fun destroy() {
        Logger.d("destroy")
        if (!destroyed) {
            pause()
            unRegisterReceivers()
            notificationManager.hideNotification()
            musicListener.removeObserver(episodeStateListener)
            try {
                // make sure there aren't any other messages coming
                player?.removeListener(this)
                player?.stop()
                player?.release()
            } catch (e: Exception) {
                Logger.e("Problems stopping playyer", e)
            }
            // Clearing the reference lets the next loadEpisode or loadAudio build a new player.
            player = null
            phoneStateHandler.removePhoneListener(audioFocusCallback)
            destroyed = true
        }
        prefs.putBoolean("com.torveno.dailypodcast.is_playing", false)
        // Cancelling may stop unfinished work launched on this scope, such as repository writes
        // from updateCurrentEpisode, and any coroutine loadEpisode still has running.
        coroutineJob.cancel()
    }

    /*** END Lifecycle Stuff
     *
     */
    /*** Media Control
     *
     */
    fun isUserPaused(): Boolean {
        return userPaused
    }

    /**
     * True whenever the tracked state reports that it can resume, not only in the prepared state.
     */
    val isPrepared: Boolean
        get() = playbackState.canResume()

    fun isCompleted(): Boolean {
        return playbackState.isComplete()
    }

    /**
     * Forces the dirty flag so updateCurrentEpisode writes the current position even if nothing
     * else marked it.
     */
    fun saveEpisode() {
        Logger.d("saveEpisode")
        if (currentEpisode != null) {
            positionDirty = true
            updateCurrentEpisode()
        }
    }

    /**
     * The downloaded file is deleted, and the local path cleared, only when the podcast is known;
     * with no podcast only the finished flag is saved. Clearing the path makes a later load use
     * the enclosure URL.
     */
    fun markCurrentEpisodeFinished() {
        Logger.d("markCurrentEpisodeFinished")
        currentEpisode?.let {
            it.finished = true
            positionDirty = true
            currentPodcast?.let { podcast ->
                podcastUtils.deleteEpisodeFile(podcast, it)
                it.downloaded = false
                it.mp3LocalPath = null
            }
            updateCurrentEpisode()
        }
    }

    /**
     * Sends only while a player exists and the state is active. The state is sent as a copy, so
     * receivers do not see later changes to the shared object. Unlike the position event, this
     * event carries the episode id.
     */
    fun sendPodcastInfo() {
        Logger.d("sendPodcastInfo ")
        if (player != null && playbackState.isActive()) {
            val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.podcast_info_action")
            event.tag = PodcastPlayer::class.java.name
            event.putValue("com.torveno.dailypodcast.current_position", playbackState.position)
            event.putValue("com.torveno.dailypodcast.end_position", playbackState.endPosition)
            event.putValue("com.torveno.dailypodcast.episode_state", playbackState.copy())
            currentEpisode?.let { event.putValue("com.torveno.dailypodcast.episode_id", it.id) }
            eventBus.sendEvent(event)
        }
    }

    /**
     * Same payload as sendPodcastInfo but without the episode id, under the position action used
     * by the timer.
     */
    fun sendPodcastPositionInfo() {
        Logger.d("sendPodcastPositionInfo")
        if (player != null && playbackState.isActive()) {
            val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.podcast_position_action")
            event.putValue("com.torveno.dailypodcast.current_position", playbackState.position)
            event.putValue("com.torveno.dailypodcast.end_position", playbackState.endPosition)
            event.putValue("com.torveno.dailypodcast.episode_state", playbackState.copy())
            event.tag = PodcastPlayer::class.java.name
            eventBus.sendEvent(event)
        }
    }

    /**
     *
     * @param episodeId
     */
    fun loadEpisode(episodeId: Long) {
        Logger.d("loadEpisode: Episode $episodeId")
        // The loading event goes out synchronously, before any background work, so listeners can
        // show progress at once.
        val event = Event("com.torveno.dailypodcast.podcast_event", "com.torveno.dailypodcast.podcast_loading_action")
        event.tag = PodcastPlayer::class.java.name
        eventBus.sendEvent(event)
        // A new object in STATE_LOADING with position 0. The loading state is what later lets the
        // first STATE_READY mark it prepared and start playback automatically.
        playbackState = playbackState.copy(state = PlaybackState.PlayerState.STATE_LOADING, position = 0)
        // Repository reads and the blocking bitmap fetch run on Dispatchers.Default, off the
        // caller's thread.
        launch {
            createMediaPlayer()
            // If no episode is found, the block below is skipped and only the main-thread
            // notification at the end runs.
            currentEpisode = localEpisodeRepository.getItem(episodeId)
            currentEpisode?.let { episode ->
                Logger.d("loadEpisode: Loading $currentEpisode")
                statusText = episode.title
                currentPodcast = localPodcastRepository.getItem(episode.podcastId)
                currentPodcast?.let {
                    val url = it.remoteImagePath
                    url?.let {
                        try {
                            // submit().get() blocks this coroutine's thread until Glide delivers
                            // the bitmap. Any failure is logged and playback continues without
                            // art.
                            val futureTarget = Glide.with(podcastService).asBitmap().load(it).submit()
                            coverBitmap = futureTarget.get()
                            notificationManager.setPodcastArt(coverBitmap)
                        } catch (e: Exception) {
                            Logger.d("PodcastPlayer:Problems loading Bitmap. " + e.message)
                        }
                    }
                }
                // Restores the saved position. play() later seeks there if it is more than 5
                // seconds before the end.
                playbackState.position = episode.currentPosition
                // Uses the local path only when it is non-null and non-empty. For example, a path
                // of "" falls back to enclosureUrl.
                val mp3LocalPath = if (episode.mp3LocalPath != null && !TextUtils.isEmpty(episode.mp3LocalPath)) {
                    episode.mp3LocalPath!!
                } else {
                    episode.enclosureUrl
                }
                Logger.d("loadEpisode: trying to load $mp3LocalPath")
                // Returning from the launch also skips the main-thread notification at the end, so
                // the service gets no started event.
                if (TextUtils.isEmpty(mp3LocalPath)) {
                    return@launch
                }
                // The "http" prefix also matches https URLs. Anything else is treated as a file
                // path.
                if (mp3LocalPath.startsWith("http")) {
                    loadAudio(mp3LocalPath)
                } else { // Possible local stored file
                    Logger.d("Looking for local episode file $mp3LocalPath")
                    val file = File(mp3LocalPath)
                    if (file.exists()) {
                        Logger.d("Found and exists local episode file $mp3LocalPath")
                        loadAudio(mp3LocalPath)
                    } else {
                        Logger.e("Could not find episode file $mp3LocalPath")
                        // The stored path points to a missing file: clear it, save the episode,
                        // and fall back to streaming when an enclosure URL exists.
                        episode.mp3LocalPath = null
                        positionDirty = true
                        updateCurrentEpisode()
                        if (episode.enclosureUrl.isNotEmpty()) {
                            loadAudio(episode.enclosureUrl)
                        }
                    }
                }
            }
            // Runs on the main thread after the load path was chosen, even when the episode was
            // not found.
            GlobalScope.launch(Dispatchers.Main) {
                musicListener.setValue(playbackState, episodeStateListener)
                podcastService.sendStartedEvent()
            }
        }
    }

    /**
     * Builds a progressive source for a URL or a local file and prepares the player. On a missing
     * file or any thrown error it posts one error event and the player is not prepared.
     */
    fun loadAudio(audio: String) {
        Logger.d("loadAudio $audio")
        try {
            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory().setMp3ExtractorFlags(com.google.android.exoplayer2.extractor.mp3.Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING)
            val mediaSource: ProgressiveMediaSource
            if (audio.startsWith("http")) {
                mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory!!).createMediaSource(Uri.parse(audio))
                Logger.d("Creating Media Source for $audio")
            } else {
                val soundFile = File(audio)
                // A missing file is reported through the same error event as the catch below, then
                // the method returns without touching the player.
                if (!soundFile.exists()) {
                    Logger.e("File $audio doesn't exist")
                    val event = Event("com.torveno.dailypodcast.error_event", "com.torveno.dailypodcast.show_error_action")
                    event.tag = PodcastPlayer::class.java.name
                    event.putInt("ERROR_RESOURCE_ID", R.string.error_audio)
                    eventBus.sendEvent(event)
                    return
                }
                // Opening the file here checks that it can be read; any IOException goes to the
                // catch and produces the error event.
                val dataSpec = com.google.android.exoplayer2.upstream.DataSpec(Uri.fromFile(soundFile))
                val fileDataSource = com.google.android.exoplayer2.upstream.FileDataSource()
                fileDataSource.open(dataSpec)
                // Closed again at once, so the player's own open through the factory leaves no
                // handle behind. The factory hands back the same fileDataSource instance on every call.
                fileDataSource.close()
                // Returns the single FileDataSource created above, not a new one per call.
                val factory = object : com.google.android.exoplayer2.upstream.DataSource.Factory {
                    override fun createDataSource(): com.google.android.exoplayer2.upstream.FileDataSource {
                        return fileDataSource
                    }
                }
                mediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(dataSpec.uri)
                Logger.d("Creating Media Source for $audio")
            }
            // The player can be null here if destroy() ran, or if an earlier creation failed.
            if (player == null) {
                createMediaPlayer()
            }
            // Preparing is asynchronous; readiness arrives later in onPlayerStateChanged, which
            // marks the state prepared and calls play().
            player?.prepare(mediaSource)
        } catch (t: Throwable) {
            Logger.e("Problems loading $audio", t)
            val event = Event("com.torveno.dailypodcast.error_event", "com.torveno.dailypodcast.show_error_action")
            event.tag = PodcastPlayer::class.java.name
            event.putInt("ERROR_RESOURCE_ID", R.string.error_audio)
            eventBus.sendEvent(event)
        }
    }

    /**
     * Starts only from the complete, prepared or paused states. A call while loading, for example,
     * logs and returns without changes.
     */
    fun play() {
        Logger.d("play")
        if (!playbackState.isComplete() && !playbackState.isPrepared() && !playbackState.isPaused()) {
            Logger.e("play. Can't start Playing. musicState=" + playbackState.state)
            return
        }
        // The persisted flag stays true until destroy() clears it; pause() does not reset it.
        prefs.putBoolean("com.torveno.dailypodcast.is_playing", true)
        eventHolder.putBoolean("com.torveno.dailypodcast.is_playing", true)
        // Audio focus, headset and media-button receivers are registered on each play; only
        // destroy() unregisters them.
        registerReceivers()
        currentEpisode?.title?.let {
            notificationManager.showPauseNotification(currentPodcast?.title, it)
        }
        positionDirty = true
        if (player == null) {
            Logger.e("Player is null")
        }
        // Example with end 3,600,000: position 120,000 leaves more than 5000 ms, so the player
        // seeks there. Position 3,598,000 is within 5 s of the end and falls to the last branch,
        // which resets the position to 0 without seeking. A position past the end in the prepared
        // state seeks the player to 0.
        if (player != null && !playbackState.isComplete()) {
            Logger.d("play current: " + playbackState.position + " end: " + playbackState.endPosition + " musicState: " + playbackState.state)
            if (playbackState.position > 0 && playbackState.endPosition - playbackState.position > 5000) {
                Logger.d("play seeking to current Position")
                player?.seekTo(playbackState.position)
            } else if (playbackState.position > playbackState.endPosition && playbackState.isPrepared()) {
                Logger.d("play currentPosition > endPosition Starting position 0")
                playbackState.position = 0L
                player?.seekTo(0L)
            } else {
                Logger.d("play Starting position 0")
                playbackState.position = 0L
            }
        }
        // The state is marked playing only after the seek decision, and that decision reads the
        // prepared and complete checks before the state changes.
        playbackState.markPlaying()
        musicListener.setValue(playbackState, episodeStateListener)
        playingStateListener.setValue(true, null)
        // The first post carries a StateObserver that only logs old and new values; the second
        // posts the true state.
        playingStateService.post(BooleanState::class, StateObserver { old: Boolean?, new: Boolean? -> Logger.d("PodcastPlayer: Received oldvalue $old and new Value: $new") })
        playingStateService.post(BooleanState::class, BooleanState(true))
        player?.setPlayWhenReady(true)
        sendPlayingMessage()
        // Stopping before starting keeps a single once-per-second position broadcaster running.
        stopTimer()
        startTimer()
        mediaButtonIntentReceiver.updateSessionState(playbackState, playbackState.position, coverBitmap, statusText)
    }

    /**
     * Adds a signed offset (negative for skipPrevious) to the tracked position and seeks there.
     * Does nothing without a player.
     */
    fun addPosition(position: Long) {
        Logger.d("addPosition: position $position")
        positionDirty = true
        player?.let {
            playbackState.addPosition(position)
            seekTo(playbackState.position)
        }
    }

    /**
     * The player seek and the tracked position change at once; observers are told afterwards on
     * the main thread.
     */
    fun seekTo(to: Long) {
        Logger.d("seekTo $to")
        positionDirty = true
        player?.seekTo(to)
        playbackState.position = to
        GlobalScope.launch(Dispatchers.Main) {
            musicListener.setValue(playbackState, episodeStateListener)
        }
    }

    /**
     * Pauses during a phone interruption and resumes afterwards if we were playing
     */
    inner class AudioFocusCallback : StartStopListener {
        override fun start() {
            pendingResume = false
            if (isPlaying()) {
                pendingResume = true
                pause()
            }
        }

        override fun stop() {
            if (pendingResume) {
                play()
            }
            pendingResume = false
        }
    }

    /**
     * Listener for playback state changes
     */
    inner class EpisodeStateListener : ValueChangeListener<PlaybackState> {
        override fun onValueChanged(oldValue: PlaybackState, newValue: PlaybackState) {
            Logger.d("updated")
            // Replaces the field with the observable's new object, so later changes affect that
            // instance.
            playbackState = newValue
        }
    }

    /**
     * The tracked position is copied into the episode and saved before setMusicStatePosition
     * re-reads the player. The stored value is therefore the last tracked position, not the live
     * one.
     */
    fun updateCurrentEpisode() {
        Logger.d("updateCurrentEpisode")
        if (positionDirty) {
            currentEpisode?.let {
                it.currentPosition = playbackState.position
                launch {
                    localEpisodeRepository.updateItem(it)
                }
            }
            positionDirty = false
            setMusicStatePosition()
        }
    }

    /**
     * Update internal state with current player state
     */
    private fun setMusicStatePosition() {
        // Copies the player's duration and position into the tracked state. ExoPlayer reports
        // C.TIME_UNSET as the duration while it is unknown.
        Logger.d("setMusicStatePosition")
        player?.let {
            playbackState.endPosition = it.getDuration()
            playbackState.position = it.getCurrentPosition()
            GlobalScope.launch(Dispatchers.Main) {
                musicListener.setValue(playbackState, episodeStateListener)
            }
        }
    }

    // Send playing status
    private fun sendPlayingMessage() {
        // Refreshes the position from the player before sending, so the playing event carries a
        // live position. Nothing is sent without a player.
        Logger.d("sendPlayingMessage")
        player?.let {
            setMusicStatePosition()
            val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.server_play_podcast_action", playbackState.copy())
            event.tag = PodcastPlayer::class.java.name
            event.putValue("com.torveno.dailypodcast.current_position", playbackState.position)
            event.putValue("com.torveno.dailypodcast.end_position", playbackState.endPosition)
            eventBus.postEvent(event)
        }
    }

    // Send pausing status
    private fun sendPausingMessage() {
        Logger.d("sendPausingMessage")
        player?.let {
            // Re-reads the player position only if the tracked state still says playing. Otherwise
            // the event carries the last tracked position.
            if (isPlaying()) {
                playbackState.position = it.getCurrentPosition()
                GlobalScope.launch(Dispatchers.Main) {
                    musicListener.setValue(playbackState, episodeStateListener)
                }
                Logger.d("sendPausingMessage. currentPosition = " + playbackState.position)
            }
            val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.server_pause_action")
            event.tag = PodcastPlayer::class.java.name
            event.putValue("com.torveno.dailypodcast.current_position", playbackState.position)
            event.putValue("com.torveno.dailypodcast.end_position", playbackState.endPosition)
            eventBus.postEvent(event)
        }
    }

    /**
     * Media source event callbacks
     */
    override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: com.google.android.exoplayer2.source.MediaLoadData) {
        // Load callbacks are only logged; no state changes here.
        Logger.d("onLoadStarted")
    }

    override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: com.google.android.exoplayer2.source.MediaLoadData) {
        Logger.d("onLoadCompleted")
    }

    override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: com.google.android.exoplayer2.source.MediaLoadData, error: IOException, wasCanceled: Boolean) {
        Logger.e("onLoadError: ", error)
    }

    override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: com.google.android.exoplayer2.source.MediaLoadData) {
    }

    override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: com.google.android.exoplayer2.source.MediaLoadData) {
    }

    override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: com.google.android.exoplayer2.source.MediaLoadData) {
    }

    override fun onSeekProcessed() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * The Int parameter is named playbackState and shadows the property, so every use of the
     * tracked state in this method must go through this.playbackState. Reports are ignored once
     * destroy() has run. Only STATE_READY and STATE_ENDED are acted on; all others fall through silently.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Logger.d("onPlayerStateChanged playWhenReady:$playWhenReady playbackState:$playbackState")
        if (destroyed) {
            Logger.d("onPlayerStateChanged returning because destroyed")
            return
        }
        when (playbackState) {
            // ready
            Player.STATE_READY -> {
                // Reaching READY means the source recovered, so any running retry is stopped and
                // dropped.
                if (retryHandler != null) {
                    Logger.e("Stopping Retry Handler")
                    retryHandler?.setActive(false)
                    retryHandler = null
                }

                Logger.d("onPlayerStateChanged STATE_READY")
                if (handlingError && this.playbackState.isPlaying()) {
                    Logger.e("onPlayerStateChanged handling error. Playing")
                    player?.setPlayWhenReady(true)
                } else if (this.playbackState.isLoading()) {
                    Logger.d("onPlayerStateChanged setting to prepared")
                    this.playbackState.markPrepared()
                    this.playbackState.endPosition = player?.getDuration() ?: 0L
                    musicListener.setValue(this.playbackState, episodeStateListener)
                    val event = Event("com.torveno.dailypodcast.podcast_event", "com.torveno.dailypodcast.podcast_finished_loading_action")
                    event.tag = PodcastPlayer::class.java.name
                    eventBus.sendEvent(event)
                    play()
                } else if (!this.playbackState.isPlaying()) {
                    Logger.d("onPlayerStateChanged state is " + this.playbackState)
                }
                // Cleared on every READY, whichever branch ran.
                handlingError = false
            }
            // ended
            Player.STATE_ENDED -> {
                Logger.d("onPlayerStateChanged STATE_ENDED")
                // The state is marked complete before the episode is saved, so play() after this
                // takes the complete path instead of seeking.
                this.playbackState.markComplete()
                musicListener.setValue(this.playbackState, episodeStateListener)
                currentEpisode?.let {
                    // Position 0 is saved first; markCurrentEpisodeFinished then deletes the file
                    // and saves again with the path cleared.
                    it.currentPosition = 0L
                    it.finished = true
                    positionDirty = true
                    updateCurrentEpisode()
                    markCurrentEpisodeFinished() // removes its downloaded file, as next/previous do
                    // Dropped so that later saves do not touch the finished episode until the next
                    // load.
                    currentEpisode = null
                }
                val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.finish_action")
                event.tag = PodcastPlayer::class.java.name
                eventBus.sendEvent(event)
                // Advancing is left to the service, which is expected to load the next episode.
                podcastService.playNextEpisode()
            }
        }
    }

    /**
     * The position is saved before the error is inspected. Only a source error whose cause is
     * HttpDataSourceException starts a retry, with 10000L passed to the handler; any exception while inspecting the
     * error is swallowed.
     */
    override fun onPlayerError(error: com.google.android.exoplayer2.ExoPlaybackException) {
        // Saved before inspecting the error, so the position survives even when no retry starts.
        saveEpisode()
        if (error == null) {
            Logger.e("onPlayerError")
            return
        }
        try {
            when (error.type) {
                // source error
                com.google.android.exoplayer2.ExoPlaybackException.TYPE_SOURCE -> {
                    Logger.e("onPlayerError Source:" + error.getSourceException())
                    if (error.getSourceException() is HttpDataSource.HttpDataSourceException) {
                        Logger.e("Starting Retry Handler")
                        // Own scope: each reload's destroy() cancels this player's scope. A reload's own error
                        // does not start a second handler while one runs.
                        if (retryHandler == null) GlobalScope.launch(Dispatchers.Main) {
                            // The handler receives the current episode, this player and 10000L,
                            // and is started on the main thread.
                            retryHandler = RetryAudioHandler(currentEpisode!!, this@PodcastPlayer, 10000L)
                            retryHandler!!.start()
                        }
                    }
                }
                // renderer error
                com.google.android.exoplayer2.ExoPlaybackException.TYPE_RENDERER -> Logger.e("onPlayerError Renderer:" + error.getRendererException())
                // unexpected error
                com.google.android.exoplayer2.ExoPlaybackException.TYPE_UNEXPECTED -> Logger.e("onPlayerError Unexpected:" + error.getUnexpectedException())
            }
        } catch (e: Exception) {
        }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    /**
     * Called from play(); the matching unregister happens only in destroy().
     */
    private fun registerReceivers() {
        Logger.d("registerReceivers")
        audioFocus.requestFocus()
        headsetListener.register()
        mediaButtonIntentReceiver.register(podcastService, this)
    }

    private fun unRegisterReceivers() {
        Logger.d("unRegisterReceivers")
        audioFocus.abandonFocus()
        headsetListener.unregister()
        mediaButtonIntentReceiver.unregister(podcastService)
    }

    /**
     * Seek/timer Stuff
     */
    private fun startTimer() {
        Logger.d("startTimer")
        // Delay 0 and period 1000: the first tick runs at once on the Timer's own thread, then
        // every second. After three ticks about 2000 ms have passed, and each tick writes the live
        // position into playbackState.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                player?.let {
                    val position = it.getCurrentPosition()
                    val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.podcast_position_action")
                    playbackState.position = position
                    event.putValue("com.torveno.dailypodcast.current_position", playbackState.position)
                    event.putValue("com.torveno.dailypodcast.end_position", playbackState.endPosition)
                    event.putValue("com.torveno.dailypodcast.episode_state", playbackState.copy())
                    event.tag = PodcastPlayer::class.java.name
                    eventBus.sendEvent(event)
                }
            }
        }, 0, 1000)
        positionTimer = timer
    }

    private fun stopTimer() {
        Logger.d("stopTimer")
        // Cancelling stops future ticks; a tick already running still completes.
        positionTimer?.cancel()
        positionTimer = null
    }

    fun skipForward() {
        Logger.d("skipForward")
        // At the end of an episode, skipping forward moves to the next episode instead of seeking.
        if (playbackState.isComplete()) {
            podcastService.playNextEpisode()
            return
        }
        val skipType = prefs.getIntOrDefault("FORWARD_BUTTON_KEY")
        // A stored value of -1 or 0 gives 15000 ms; any other value gives 30000 ms. For example, 2
        // skips 30 s.
        val skipTime = if (skipType != -1 && skipType != 0) 30 * 1000L else 15 * 1000L
        addPosition(skipTime)
    }

    fun skipPrevious() {
        Logger.d("skipPrevious")
        if (playbackState.isComplete()) {
            podcastService.playPreviousEpisode()
            return
        }
        val skipType = prefs.getIntOrDefault("BACK_BUTTON_KEY")
        // Same rule as forward but negative: -15000 ms for -1 or 0, otherwise -30000 ms.
        val skipTime = if (skipType != -1 && skipType != 0) -30 * 1000L else -15 * 1000L
        addPosition(skipTime)
    }

    fun toggle() {
        Logger.d("toggle")
        // Decided by the tracked state, so a loading episode counts as not playing, and the play()
        // guard then refuses it.
        if (isPlaying()) {
            Logger.d("toggle:Pausing")
            pause()
        } else {
            Logger.d("toggle:Playing")
            play()
        }
    }

    fun startForeground() {
        // Starts the service in the foreground with the notification built by the playback
        // notification manager.
        NotificationHelper.startForegroundService(podcastService, 1004, notificationManager.buildNotification())
    }

    companion object
}
