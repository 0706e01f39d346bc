/*
 * Drives the podcast player screen: it shows the current episode, its progress and the queue, and
 * turns button, seek-bar and list taps into events on a shared event bus. Two injected value
 * listeners feed it. Playback-state changes update the progress views, and episode-parameter
 * changes are saved to preferences and mark the episode UI for a rebuild. When the view is not
 * attached, incoming values are only stored, and activate or onViewCreated applies them later
 * through loadEpisodeUi. Playback begins by starting PodcastService once; later starts send
 * parameter and start events instead, and quit resets the state and stops the service.
 */
package com.torveno.dailypodcast.player

import android.content.Intent
import android.media.AudioManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.callback.ValueChangeListener
import app.crash.datetime.DateFormats
import app.event.AppEvent
import app.event.Event
import app.event.EventListener

import com.torveno.dailypodcast.PodcastApp
import com.torveno.dailypodcast.R
import com.torveno.dailypodcast.ViewIds
import com.torveno.dailypodcast.base.BaseView
import com.torveno.dailypodcast.data.models.Episode
import com.torveno.dailypodcast.data.models.Podcast
import com.torveno.dailypodcast.di.AppComponent
import com.torveno.dailypodcast.di.ContentModule
import com.torveno.dailypodcast.di.EventBusComponent
import com.torveno.dailypodcast.di.NetworkModule
import com.torveno.dailypodcast.di.PrefsComponent
import com.torveno.dailypodcast.di.ServiceModule
import com.torveno.dailypodcast.episodes.EpisodeParamsStore
import com.torveno.dailypodcast.podcast_service.PodcastService
import com.torveno.dailypodcast.podcast_service.PlaybackState
import com.torveno.dailypodcast.podcast_service.models.EpisodeParams
import com.torveno.kotlin.utils.ui.adapters.DiffListAdapter
import com.torveno.kotlin.utils.ui.ItemHolder
import com.torveno.kotlin.utils.ui.dialog.ProgressFragmentHelper

import com.torveno.logging.Logger

import space.traversal.kapsule.Kapsule
import space.traversal.kapsule.Injects
import space.traversal.kapsule.required
import space.traversal.kapsule.inject

import java.text.MessageFormat
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PlayerView : BaseView(), Injects<AppComponent>, EventListener {
    /**
     * True once startService has launched PodcastService, and cleared by stopService; it decides
     * whether a start sends an intent or events.
     */
    private var serviceStarted = false
    /**
     * Set when loadEpisodeUi shows an episode and exposed through isEpisodeLoaded; nothing in this
     * class clears it.
     */
    private var episodeLoaded = false
    private var podcast: Podcast? = null

    private var episode: Episode? = null
    /**
     * Gate for loadEpisodeUi: it starts true, is set again whenever new episode parameters arrive,
     * and is cleared once the episode UI has been rebuilt.
     */
    private var pendingInit = true
    /**
     * Lets setupControls attach its click and seek listeners only on the first call.
     */
    private var needsControlSetup = true

    private val episodeAdapter = EpisodeAdapter()

    private val musicComponent = Kapsule<NetworkModule>()
    val musicListener by musicComponent.required { playbackState }
    private var playbackState = PlaybackState()
    /**
     * Hours use the optional-digit pattern and minutes and seconds are zero-padded to two digits,
     * so formatTime output looks like 1:02:05.
     */
    private var timeFormat = MessageFormat("{0,number,##}:{1,number,00}:{2,number,00}")

    private val playingComponent = Kapsule<ServiceModule>()
    val playingStateListener by playingComponent.required { playingState }

    /**
     * Stores every new playback state, even without a view, so later UI updates read the latest
     * value. It then redraws on the main thread according to the player state.
     */
    private val musicObserver = object : ValueChangeListener<PlaybackState> {
        override fun onValueChanged(oldValue: PlaybackState, newValue: PlaybackState) {
            playbackState = newValue
            if (view == null) return
            GlobalScope.launch(Dispatchers.Main) {
                Logger.info("musicObserver: state is ${playbackState}")
                when (playbackState.state) {
                    PlaybackState.PlayerState.STATE_PLAYING,
                    PlaybackState.PlayerState.STATE_PREPARED,
                    PlaybackState.PlayerState.STATE_INIT,
                    PlaybackState.PlayerState.STATE_PAUSED,
                    PlaybackState.PlayerState.STATE_STOPPED -> updateProgressViews()
                    PlaybackState.PlayerState.STATE_ERROR,
                    PlaybackState.PlayerState.STATE_LOADING -> resetProgress()
                    PlaybackState.PlayerState.STATE_COMPLETE -> showCompleteProgress()
                }
            }
        }
    }

    private val episodeParamsComponent = Kapsule<ContentModule>()
    val episodeParamsListener by episodeParamsComponent.required { episodeParams }

    /**
     * Makes the new parameters current and persists them, then flags pendingInit. Without a view
     * the rebuild waits for activate or onViewCreated, and otherwise it runs on the main thread.
     */
    private val episodeParamsObserver = object : ValueChangeListener<EpisodeParams> {
        override fun onValueChanged(oldValue: EpisodeParams, newValue: EpisodeParams) {
            episodeParams = newValue
            episode = episodeParams.currentEpisode
            saveEpisodeParams(episodeParams)
            pendingInit = true
            if (view == null) return
            GlobalScope.launch(Dispatchers.Main) {
                loadEpisodeUi()
            }
        }
    }

    var episodeParams = EpisodeParams()

    /**
     * Resolved from the class's own AppComponent injection, which init fills from the database
     * module.
     */
    private val localPodcastRepository by required { podcastRepository }

    private val prefsComponent = Kapsule<PrefsComponent>()
    val prefs by prefsComponent.required { prefs }
    private val eventBusComponent = Kapsule<EventBusComponent>()
    val eventBus by eventBusComponent.required { eventBus }

    /**
     * Each Kapsule component is injected before its delegated listener is read, because the
     * observers are attached right after injection. Saved episode parameters are then restored
     * only if the preferences hold the "EpisodeParams" key.
     */
    init {
        inject(PodcastApp.databaseModule)
        musicComponent.inject(PodcastApp.networkModule)
        prefsComponent.inject(PodcastApp.prefsModule)
        eventBusComponent.inject(PodcastApp.playerModule)
        musicListener.addObserver(musicObserver)

        playingComponent.inject(PodcastApp.serviceModule)

        episodeParamsComponent.inject(PodcastApp.contentModule)
        episodeParamsListener.addObserver(episodeParamsObserver)

        if (prefs.contains("EpisodeParams")) {
            EpisodeParamsStore.instance.loadEpisodeParams(prefs)?.let {
                episodeParams = it
                Logger.info("PlayerView Inject. getting episodeParams from storage ${episodeParams.debugString}")
            }
        }
    }

    val isEpisodeLoaded
        get() = episodeLoaded

    /**
     * Posts the previous-episode event and then refreshes the buttons from episodeParams as it
     * stands at that moment, before any reply arrives.
     */
    private fun sendPreviousEvent() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.previous_action")
        event.tag = PlayerView::class.java.name
        eventBus.postEvent(event)
        updateEpisodeButtons()
    }

    /**
     * Publishing empty parameters goes through episodeParamsObserver, which saves them and marks
     * the UI for a rebuild.
     */
    private fun resetEpisodeParams() {
        episodeParamsListener.setValue(EpisodeParams(), null)
    }

    /**
     * A forward or back preference of -1 or 0 selects the 15-second icons, and any other value
     * selects the 30-second icons. seekForward and sendRewindEvent use the same mapping to choose
     * which event to send.
     */
    private fun setupControls() {
        if (needsControlSetup) {
            val forwardPreference = prefs.getIntOrDefault("FORWARD_BUTTON_KEY")
            when (forwardPreference) {
                -1, 0 -> requireView().findViewById<ImageView>(ViewIds.ff30Button).setImageDrawable(activity.getDrawable(R.drawable.ic_forward_15))
                else -> requireView().findViewById<ImageView>(ViewIds.ff30Button).setImageDrawable(activity.getDrawable(R.drawable.ic_forward_30))
            }
            val rewindPreference = prefs.getIntOrDefault("BACK_BUTTON_KEY")
            when (rewindPreference) {
                -1, 0 -> requireView().findViewById<ImageView>(ViewIds.rewind30Button).setImageDrawable(activity.getDrawable(R.drawable.ic_back_15))
                else -> requireView().findViewById<ImageView>(ViewIds.rewind30Button).setImageDrawable(activity.getDrawable(R.drawable.ic_back_30))
            }
            requireView().findViewById<ImageView>(ViewIds.prevEpisodeButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sendPreviousEvent()
                }
            })
            requireView().findViewById<ImageView>(ViewIds.nextEpisodeButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sendNextEvent()
                }
            })
            requireView().findViewById<ImageView>(ViewIds.rewind30Button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    sendRewindEvent()
                }
            })
            requireView().findViewById<ImageView>(ViewIds.playButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    togglePlayback()
                }
            })
            requireView().findViewById<ImageView>(ViewIds.ff30Button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    seekForward()
                }

            })
            requireView().findViewById<SeekBar>(ViewIds.progress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // The position is written into the local playbackState before the seek event is
                // posted, so the state already holds the user's position before the next update
                // from the player.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    playbackState.position = seekBar.progress.toLong()
                    val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.seek_action")
                    event.putValue("com.torveno.dailypodcast.position", playbackState.position)
                    eventBus.postEvent(event)
                }
            })
        }
        // Cleared outside the if, so any later call skips both the icon choice and the listener
        // wiring.
        needsControlSetup = false
    }

    /**
     * Example: a stored BACK_BUTTON_KEY of 0 sends the previous_15 action, and a value of 30 sends
     * the previous_30 action.
     */
    private fun sendRewindEvent() {
        val rewindPreference = prefs.getIntOrDefault("BACK_BUTTON_KEY")
        when (rewindPreference) {
            -1, 0 -> sendRewind15Event()
            else -> sendRewind30Event()
        }
    }

    private fun sendRewind15Event() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.previous_15_action")
        event.tag = PlayerView::class.java.name
        eventBus.postEvent(event)
    }

    private fun sendRewind30Event() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.previous_30_action")
        event.tag = PlayerView::class.java.name
        eventBus.postEvent(event)
    }

    /**
     * Posted as a sticky event, unlike the seek and skip events, and tagged so this view's own
     * onEvent ignores it.
     */
    private fun sendPauseEvent() {
        Logger.info("sendPauseEvent")
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.pause_podcast_action")
        event.tag = PlayerView::class.java.name
        eventBus.postSticky(event)
    }

    /**
     * The pause icon shows only in the playing state; every other state, including paused and
     * loading, shows the play icon.
     */
    private fun updatePlayButton() {
        when (playbackState.state) {
            PlaybackState.PlayerState.STATE_PLAYING -> requireView().findViewById<ImageView>(ViewIds.playButton).setImageResource(R.drawable.ic_pause)
            else -> requireView().findViewById<ImageView>(ViewIds.playButton).setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * The progress is set before the maximum, and both text views are then formatted from the seek
     * bar's own values rather than from playbackState.
     */
    private fun updateProgressViews() {
        requireView().findViewById<SeekBar>(ViewIds.progress).setProgress(playbackState.position.toInt())
        requireView().findViewById<SeekBar>(ViewIds.progress).setMax(playbackState.endPosition.toInt())
        requireView().findViewById<TextView>(ViewIds.duration).text = formatTime(requireView().findViewById<SeekBar>(ViewIds.progress).max)
        requireView().findViewById<TextView>(ViewIds.currentProgress).text = formatTime(requireView().findViewById<SeekBar>(ViewIds.progress).progress)
        updatePlayButton()
    }

    /**
     * Fills the bar to its current maximum, which the last progress update set, and shows that
     * full time as the current progress.
     */
    private fun showCompleteProgress() {
        val seekBar = requireView().findViewById<SeekBar>(ViewIds.progress)
        seekBar.progress = seekBar.max
        requireView().findViewById<TextView>(ViewIds.currentProgress).text = formatTime(seekBar.progress)
    }

    /**
     * Used for error and loading states: the bar and the current-time text return to zero while
     * the duration text stays as it was.
     */
    private fun resetProgress() {
        val seekBar = requireView().findViewById<SeekBar>(ViewIds.progress)
        seekBar.progress = 0
        requireView().findViewById<TextView>(ViewIds.currentProgress).text = formatTime(seekBar.progress)
    }

    private fun updateEpisodeButtons() {
        val curEpisodeParams = episodeParams
        // Next is enabled while episodePosition is below the last index, and previous while it is
        // above 0. With an empty list both are off when the position is 0.
        requireView().findViewById<ImageView>(ViewIds.nextEpisodeButton).isEnabled = curEpisodeParams.episodePosition < curEpisodeParams.episodes.size - 1
        requireView().findViewById<ImageView>(ViewIds.prevEpisodeButton).isEnabled = curEpisodeParams.episodePosition > 0
    }

    /**
     * Does nothing unless pendingInit is set. If no episode is current but the list has entries,
     * the first entry becomes current at position 0 and is saved. The podcast is then fetched on a
     * background dispatcher, and its title, artwork and play bar are set back on the main thread.
     */
    private fun loadEpisodeUi() {
        if (pendingInit) {
            requireView().findViewById<ImageView>(ViewIds.podcastImage).setImageResource(R.drawable.albumart_mp_unknown)
            pendingInit = false
            if (episode == null) {
                if (episodeParams.episodes.isNotEmpty()) {
                    episode = episodeParams.episodes[0]
                    episodeParams.currentEpisode = episode
                    episodeParams.episodePosition = 0
                    saveEpisodeParams(episodeParams)
                }
            }
            // The cast requires episodeParams.episodes to be an ArrayList at run time.
            episodeAdapter.setItems(episodeParams.episodes as ArrayList<Episode>)
            episode?.let { episode ->
                episodeLoaded = true
                requireView().findViewById<TextView>(ViewIds.episodeTitle).text = episode.title
                episode.getDate()?.let{
                    requireView().findViewById<TextView>(ViewIds.episodeDate).text = DateFormats.format(it, DateFormats.longDatePattern)
                }
                mainView.setTitle(episode.title)
                GlobalScope.launch(Dispatchers.Default) {
                    podcast = localPodcastRepository.getItem(episode.podcastId)
                    GlobalScope.launch(Dispatchers.Main) {
                        podcast?.let {
                            requireView().findViewById<TextView>(ViewIds.podcastTitle).text = it.title
                        }

                        podcast?.let {
                            // Glide shows the placeholder while loading and the same drawable on
                            // error. The catch covers exceptions thrown while the request is being
                            // built.
                            if (it.remoteImagePath != null) {
                                try {
                                    Glide.with(activity).load(it.remoteImagePath)
                                            .placeholder(R.drawable.albumart_mp_unknown)
                                            .error(ContextCompat.getDrawable(activity, R.drawable.albumart_mp_unknown))
                                            .into(requireView().findViewById<ImageView>(ViewIds.podcastImage))
                                } catch (t: Exception) {
                                    Logger.error("PlayerView:Problems loading podcast Image ${t.message} ")
                                    requireView().findViewById<ImageView>(ViewIds.podcastImage).setImageResource(R.drawable.albumart_mp_unknown)
                                }
                            }
                        }
                        // Also true when no podcast was found, so a missing podcast falls back to
                        // the default artwork too.
                        if (podcast?.remoteImagePath == null) {
                            Logger.error("PlayerView:remoteImagePath is null ")
                            requireView().findViewById<ImageView>(ViewIds.podcastImage).setImageResource(R.drawable.albumart_mp_unknown)
                        }
                        // Runs whether or not the lookup found a podcast, so the play bar may
                        // receive a null podcast.
                        mainView.playBar.showEpisode(podcast, episode)
                    }
                }
            }
            updateEpisodeButtons()
        }
    }

    /**
     * Guarded by serviceStarted, so repeated calls stop the service only once.
     */
    private fun stopService() {
        if (serviceStarted) {
            Logger.info("stopService")
            serviceStarted = false
            val intent = Intent(activity, PodcastService::class.java)
            activity.stopService(intent)
        }
    }

    /**
     * Position events carry both values in milliseconds. The view is redrawn from them directly,
     * without touching playbackState.
     */
    private fun updateProgressFromEvent(event: Event) {
        val endPosition = event.getLong("com.torveno.dailypodcast.end_position")
        val position = event.getLong("com.torveno.dailypodcast.current_position")
        requireView().findViewById<SeekBar>(ViewIds.progress).setProgress(position.toInt())
        requireView().findViewById<SeekBar>(ViewIds.progress).setMax(endPosition.toInt())
        requireView().findViewById<TextView>(ViewIds.currentProgress).text = formatTime(requireView().findViewById<SeekBar>(ViewIds.progress).progress)
        requireView().findViewById<TextView>(ViewIds.duration).text = formatTime(requireView().findViewById<SeekBar>(ViewIds.progress).max)
    }

    private fun saveEpisodeParams(episodeParams: EpisodeParams) {
        EpisodeParamsStore.instance.saveEpisodeParams(episodeParams, prefs)
    }

    private fun sendSetParamsEvent(episodeParams: EpisodeParams) {
        Logger.info("sendParamsEvent")
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.set_params_action")
        event.tag = PlayerView::class.java.name
        event.putValue("com.torveno.dailypodcast.PodcastParams", episodeParams)
        eventBus.postSticky(event)
    }

    private fun sendStartEvent(episodeParams: EpisodeParams) {
        Logger.info("sendStartEvent")
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.start_podcast_action")
        event.tag = PlayerView::class.java.name
        event.putValue("com.torveno.dailypodcast.episode_id", episodeParams.episodes[0].id)
        eventBus.postSticky(event)
    }

    /**
     * The first call starts PodcastService as a foreground service, passing the parameters in the
     * setup intent. Later calls post sticky set-params and start events instead, and
     * sendStartEvent reads episodes[0], so the list must not be empty there.
     */
    private fun startService(episodeParams: EpisodeParams) {
        if (!serviceStarted) {
            Logger.info("startService")
            serviceStarted = true
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            val intent = Intent(activity, PodcastService::class.java)
            intent.action = "com.torveno.dailypodcast.setup_podcast_action"
            intent.putExtra("com.torveno.dailypodcast.PodcastParams", episodeParams)
            ContextCompat.startForegroundService(activity, intent)
        } else {
            sendSetParamsEvent(episodeParams)
            sendStartEvent(episodeParams)
        }
    }

    /**
     * A pause is posted first. A list payload becomes parameters with no current episode, which
     * loadEpisodeUi later resolves to the first entry. A single Episode becomes a one-item list
     * with that episode current. Any other payload only pauses.
     */
    fun startPlaying(event: Event) {
        Logger.info("startPlaying")
        sendPauseEvent()
        if (event.payload is List<*>) {
            val episodes = event.payload as List<Episode>
            val appParams = EpisodeParams(episodes)
            Logger.info("startPlaying episodeParams ${appParams.debugString}")
            saveEpisodeParams(appParams)
            episodeParamsListener.setValue(appParams, null)
            startService(appParams)
        } else if (event.payload is Episode) {
            val episode = event.payload as Episode

            val params = EpisodeParams(arrayListOf(episode), episode)
            Logger.info("startPlaying episodeParams ${params.debugString}")
            saveEpisodeParams(params)
            episodeParamsListener.setValue(params, null)
            startService(params)
        }
    }

    /**
     * Events tagged with this class's name are ignored, so the view does not react to its own
     * posts. Position updates are left out of the log. Handling runs on the main thread: a
     * finished-type quit event calls quit, and position and loading actions update the progress or
     * the loading dialog.
     */
    override fun onEvent(event: AppEvent) {
        if (event !is Event) return
        if (PlayerView::class.java.name == event.tag) return
        if (event.action != "com.torveno.dailypodcast.podcast_position_action") {
            Logger.info("onEvent $event")
        }
        GlobalScope.launch(Dispatchers.Main) {
            when (event.eventType) {
                "com.torveno.dailypodcast.podcastplayerservice_finished_type" -> {
                    when (event.action) {
                        "com.torveno.dailypodcast.quit_action" -> {
                            quit()
                        }
                    }
                }
            }
            when (event.action) {
                "com.torveno.dailypodcast.podcast_position_action" -> updateProgressFromEvent(event)
                "com.torveno.dailypodcast.podcast_loading_action" -> {
                    launch(Dispatchers.Main) {
                        loadingDialog.showProgressFragment(activity as FragmentActivity, activity.getString(R.string.loading))
                    }
                }
                "com.torveno.dailypodcast.podcast_finished_loading_action" -> {
                    launch(Dispatchers.Main) {
                        loadingDialog.hideProgressFragment(activity as FragmentActivity)
                    }
                }
            }
        }
    }

    /**
     * Removes this view from the bus so no events reach it while it is inactive.
     */
    override fun deactivate() {
        Logger.info("onPause")
        eventBus.removeListener(this)
    }

    /**
     * Registers for events, then applies any parameters that arrived while inactive and restores
     * the episode title.
     */
    override fun activate() {
        Logger.info("onResume")
        eventBus.addListener(this)
        loadEpisodeUi()
        episode?.let { mainView.setTitle(it.title) }
    }

    override fun getLayoutId(): Int
        = R.layout.podcast_player

    /**
     * Detaches the two observers added in init and unregisters the play bar.
     */
    override fun onDestroy() {
        musicListener.removeObserver(musicObserver)
        episodeParamsListener.removeObserver(episodeParamsObserver)
        mainView.playBar.unregister()
    }

    /**
     * Sets up the list and the controls before loadEpisodeUi, which fills the adapter and reads
     * the views.
     */
    override fun onViewCreated(createdView: View) {
        super.onViewCreated(createdView)
        requireView().findViewById<RecyclerView>(ViewIds.currentEpisodes).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(ViewIds.currentEpisodes).context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.currentEpisodes).adapter = episodeAdapter
        setupControls()
        loadEpisodeUi()
    }

    fun sendNext15Event() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.next_15_action")
        event.tag = PlayerView::class.java.name
        eventBus.postEvent(event)
    }

    fun sendNext30Event() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.next_30_action")
        event.tag = PlayerView::class.java.name
        eventBus.postEvent(event)
    }

    /**
     * Only the quit item is consumed here; every other item returns false so it is handled
     * elsewhere.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.quit -> {
                quit()
                return true
            }
        }
        return false
    }

    /**
     * Example: a stored FORWARD_BUTTON_KEY of -1 or 0 sends next_15, and any other value sends
     * next_30.
     */
    private fun seekForward() {
        val forwardPreference = prefs.getIntOrDefault("FORWARD_BUTTON_KEY")
        when (forwardPreference) {
            -1, 0 -> sendNext15Event()
            else -> sendNext30Event()
        }
    }


    /**
     * The event is marked as user-initiated. The icon is refreshed from playbackState, which this
     * call does not change, so it flips only when the observer receives the new state.
     */
    fun togglePlayback() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.toggle_action")
        event.tag = PlayerView::class.java.name
        event.putValue("USER_INITIATED_ACTION", true)
        eventBus.postEvent(event)
        updatePlayButton()
    }

    private fun sendNextEvent() {
        val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.next_action")
        event.tag = PlayerView::class.java.name
        eventBus.postEvent(event)
        updateEpisodeButtons()
    }

    // Formats a time given in milliseconds as hours:minutes:seconds
    private fun formatTime(time: Int): String {
        val seconds = time / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        return timeFormat.format(arrayOf(hours, minutes - hours * 60, seconds - minutes * 60))
    }

    /**
     * On a background dispatcher it marks playback as not playing, clears the episode parameters
     * and stops the service. It then posts a tagged quit event on the main thread, which this
     * view's own onEvent skips.
     */
    fun quit() {
        GlobalScope.launch(Dispatchers.Default) {
            playingStateListener.setValue(false, null)
            resetEpisodeParams()
            stopService()
            GlobalScope.launch(Dispatchers.Main) {
                val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.quit_action")
                event.tag = PlayerView::class.java.name
                eventBus.postEvent(event)
            }
        }
    }

    /**
     * Each row shows the episode title. A tap posts a play-episode event carrying the row's holder
     * position, and this view does not change its own state.
     */
    inner class EpisodeAdapter : DiffListAdapter<Episode>(R.layout.current_episode_item) {
        override fun View.bind(item: Episode, holder: ItemHolder) {
            holder.setText(R.id.episode, item.title)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val event = Event("com.torveno.dailypodcast.play_podcasts_event", "com.torveno.dailypodcast.play_episode_action")
                    event.putValue("com.torveno.dailypodcast.position", holder.getPosition())
                    event.tag = PlayerView::class.java.name
                    eventBus.postEvent(event)
                }

            })
        }
    }

    /**
     * Created once per view and shared by the loading and finished-loading branches of onEvent.
     */
    val loadingDialog = ProgressFragmentHelper()
}
